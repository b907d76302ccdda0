package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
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
	private static final long STREAM_MILLIS = 5000;

	@Test
	public void launcherShowsTheCameraAndDrawsItsMjpegFrames() throws Exception {
		try (StubCamera stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Camera configured = Fixtures.configure(stub);
			Context context = Fixtures.context();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Activity activity = Fixtures.launch(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
			// the main screen opens in photo mode; the user ticks "Video"
			activity.findViewById(R.id.videoMode).performClick();

			Bitmap[] frames = new Bitmap[2];
			int[] count = {0};
			long end = System.currentTimeMillis() + STREAM_MILLIS;
			Fixtures.waitFor(() -> {
				Bitmap bitmap = Config.getInstanceCurrentCamera().getBitmap();
				if (bitmap != null && bitmap != frames[1]) {
					frames[frames[0] == null ? 0 : 1] = bitmap;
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
			activity.findViewById(R.id.buttonstop).performClick();

			assertEquals(configured.getName(), title);
			assertEquals(View.VISIBLE, button.getVisibility());
			assertTrue(count[0] + " frames", count[0] > 1 && !frames[0].sameAs(frames[1]));
			assertTrue(stub.requests().contains(Fixtures.MJPEG));
			assertEquals("", error);
		}
	}

	/** The window as drawn; the system composes a SurfaceView's frame beneath it, here the last frame the view received */
	private static void saveWindow(Activity activity, Bitmap frame, File png) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap window = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(window);
		decor.draw(canvas);
		View view = activity.findViewById(R.id.mjpegView);
		if (frame != null) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			canvas.drawBitmap(frame, null, new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight()), null);
		}
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			window.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
