package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Presentation;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.SurfaceHolder;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.CastRemoteDisplayLocalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.syrovan.camera.recycler.CameraViewHolder;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.stubs.camera.StubCamera;

/** the Chromecast twins without Play services, and a cast presentation on a stand-in TV display */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

	/** main menu's cast opens the control twin; with no cast session its row buttons open the local viewers */
	@Test
	public void controlTwinFallsBackToLocalScreens() throws Exception {
		try (StubCamera stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Fixtures.configure(stub);
			// This is set before the activity is built, so the menu is created with it off.
			Config.setInstanceUseCustomMenu(false);
			MjpegActivity main = Robolectric.buildActivity(MjpegActivity.class).setup().get();
			shadowOf(main).clickMenuItem(R.id.cast);
			ShadowActivity.IntentForResult cast = shadowOf(main).getNextStartedActivityForResult();
			// The request codes checked here are the ones the app passes. A change to them in the
			// app must be made here too.
			assertEquals(24, cast.requestCode);

			ControlAppCompatActivity control = Robolectric.buildActivity(ControlAppCompatActivity.class, cast.intent).setup().get();
			assertEquals(R.style.AppCompatTheme, (int) shadowOf(control).callGetThemeResId());
			// With no remote display service running, there is no cast session, so the row buttons
			// must start the local VideoActivity and PhotoActivity.
			assertNull(CastRemoteDisplayLocalService.getInstance());
			RecyclerView list = control.findViewById(R.id.recyclerView);
			// Rows are bound after setup returns, so the test waits for the first row before
			// reading it.
			Fixtures.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
			CameraViewHolder row = (CameraViewHolder) list.findViewHolderForAdapterPosition(0);
			assertEquals("stub", row.getCameraNameView().getText().toString());

			row.getVideoButton().performClick();
			ShadowActivity.IntentForResult video = shadowOf(control).getNextStartedActivityForResult();
			assertEquals(VideoActivity.class.getName(), video.intent.getComponent().getClassName());
			assertEquals(3, video.requestCode);
			row.getPhotoButton().performClick();
			ShadowActivity.IntentForResult photo = shadowOf(control).getNextStartedActivityForResult();
			assertEquals(PhotoActivity.class.getName(), photo.intent.getComponent().getClassName());
			assertEquals(2, photo.requestCode);
		}
	}

	/** the video service's presentation on a second display plays the stand-in's MJPEG stream until paused */
	@Test
	public void videoPresentationPlaysTheStandInOnASecondDisplay() throws Exception {
		try (StubCamera stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Camera camera = Fixtures.configure(stub);
			// This qualifier string adds a 1280x720 dp display at mdpi.
			int displayId = ShadowDisplayManager.addDisplay("w1280dp-h720dp-mdpi");
			Display tv = Fixtures.context().getSystemService(DisplayManager.class).getDisplay(displayId);
			// the Cast SDK's remote display is a private presentation display
			shadowOf(tv).setFlags(Display.FLAG_PRIVATE | Display.FLAG_PRESENTATION);

			VideoCastRemoteDisplayLocalService service = Robolectric.buildService(VideoCastRemoteDisplayLocalService.class).create().get();
			service.onCreatePresentation(tv);
			Dialog presentation = ShadowDialog.getLatestDialog();
			assertTrue(presentation instanceof VideoCastPresentation);
			assertTrue(presentation.isShowing());
			assertEquals(displayId, ((Presentation) presentation).getDisplay().getDisplayId());

			MjpegView view = presentation.findViewById(R.id.mjpegView);
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
			// The test calls each registered surfaceCreated callback itself. That call is what
			// starts the view streaming.
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				callback.surfaceCreated(holder);
			}
			// Frames are decoded on another thread, so the test waits until the camera holds one.
			Fixtures.waitFor(() -> camera.getBitmap() != null);
			Bitmap frame = camera.getBitmap();
			assertNotNull(frame);
			assertEquals(StubCamera.WIDTH, frame.getWidth());
			assertEquals(StubCamera.HEIGHT, frame.getHeight());
			// The request log shows the frame came from the stub's MJPEG stream command, not from
			// a snapshot.
			assertTrue(stub.requests().stream().anyMatch(r -> r.contains("cmd=GetMJStream")));
			assertTrue(view.isStreaming());

			// Pausing must stop the stream before the presentation is dismissed.
			service.pauseVideo();
			assertFalse(view.isStreaming());
			service.dismissPresentation();
			assertFalse(presentation.isShowing());
		}
	}
}
