package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.stubs.camera.StubCamera;

/**
 * The start command (README "Start"): the stand-in camera, the configuration a user saved for it, then the app's
 * LAUNCHER activity streaming it for a few seconds; prints what the main screen shows and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
	/**
	 * Frames are counted this long; at least two distinct ones must arrive within it.
	 */
	private static final long STREAM_MILLIS = 5000;

	@Test
	public void launcherShowsTheCameraAndDrawsItsMjpegFrames() throws Exception {
		try (StubCamera stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Camera configured = Fixtures.configure(stub);
			Context context = Fixtures.context();
			// Follows whatever activity the manifest marks LAUNCHER; with none,
			// getLaunchIntentForPackage gives null and the next line fails.
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Activity activity = Fixtures.launch(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
			// the main screen opens in photo mode with the camera's snapshot; the user ticks "Video"
			assertTrue(Fixtures.waitFor(() -> Config.getInstanceCurrentCamera().getBitmap() != null));
			activity.findViewById(R.id.videoMode).performClick();

			// the first and the last frame the view received after the snapshot
			Bitmap[] frames = {null, Config.getInstanceCurrentCamera().getBitmap()};
			int[] count = {0};
			long end = System.currentTimeMillis() + STREAM_MILLIS;
			// True only after STREAM_MILLIS, so polling counts frames for that whole span; the
			// result is not checked.
			Fixtures.waitFor(() -> {
				Bitmap bitmap = Config.getInstanceCurrentCamera().getBitmap();
				// Compared by reference; frames[1] starts as the snapshot, so the snapshot is
				// never counted.
				if (bitmap != null && bitmap != frames[1]) {
					frames[0] = frames[0] == null ? bitmap : frames[0];
					frames[1] = bitmap;
					count[0]++;
				}
				return System.currentTimeMillis() > end;
			});

			String title = String.valueOf(activity.getActionBar().getTitle());
			Button button = activity.findViewById(R.id.button01);
			String error = ((TextView) activity.findViewById(R.id.textView)).getText().toString().trim();
			File png = new File("target", "start.png");
			saveWindow(activity, frames[1], png);
			System.out.println("Main screen: camera '" + title + "' (button '" + button.getText() + "'), video mode, "
					+ count[0] + " frames received" + (frames[1] == null ? "" : " (" + frames[1].getWidth() + "x" + frames[1].getHeight() + ")")
					+ ", error text '" + error + "'");
			System.out.println("Stand-in camera received: " + stub.requests());
			System.out.println("Window saved: " + png.getAbsolutePath());
			// Stopped before the assertions, since a failing one would skip this line.
			activity.findViewById(R.id.buttonstop).performClick();

			assertEquals(configured.getName(), title);
			assertEquals(View.VISIBLE, button.getVisibility());
			// count > 1 comes first, so frames[0] is non-null for sameAs; differing pixels show
			// the picture changes.
			assertTrue(count[0] + " frames", count[0] > 1 && !frames[0].sameAs(frames[1]));
			assertTrue(stub.requests().contains(Fixtures.SNAPSHOT));
			assertTrue(stub.requests().contains(Fixtures.MJPEG));
			assertEquals("", error);
		}
	}

	/**
	 * The window as drawn. The system composes a SurfaceView's frames at its place beneath the views that follow it;
	 * Robolectric has no compositor, so the last frame the view received is laid there as the view's overlay.
	 */
	private static void saveWindow(Activity activity, Bitmap frame, File png) throws Exception {
		View decor = activity.getWindow().getDecorView();
		View view = activity.findViewById(R.id.mjpegView);
		BitmapDrawable surface = new BitmapDrawable(activity.getResources(), frame);
		// Overlay drawables paint in the view's own coordinates.
		surface.setBounds(0, 0, view.getWidth(), view.getHeight());
		if (frame != null) {
			view.getOverlay().add(surface);
			view.setWillNotDraw(false);
		}
		Bitmap window = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// Ends state animations left by the clicks, so the picture shows their final state.
		decor.jumpDrawablesToCurrentState();
		decor.draw(new Canvas(window));
		view.getOverlay().remove(surface);
		view.setWillNotDraw(true);
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality 100 is ignored.
			window.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
