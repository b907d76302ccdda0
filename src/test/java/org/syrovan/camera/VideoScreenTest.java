package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.stubs.camera.StubCamera;

/** VideoActivity, opened by the main screen's full screen in video mode: MJPEG with stop and start */
@RunWith(RobolectricTestRunner.class)
public class VideoScreenTest {

	@Test
	public void videoStreamsMjpegStopsAndStartsAgain() throws Exception {
		try (StubCamera stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Camera camera = Fixtures.configure(stub);
			MjpegActivity main = Fixtures.launch(MjpegActivity.class, new Intent(Intent.ACTION_MAIN));
			assertTrue(Fixtures.waitFor(() -> Config.getInstanceCurrentCamera().getBitmap() != null)); // the photo-mode snapshot
			main.findViewById(R.id.videoMode).performClick();
			assertTrue(Fixtures.waitFor(() -> ((MjpegView) main.findViewById(R.id.mjpegView)).isStreaming()));
			Shadows.shadowOf(main).clickMenuItem(R.id.fullscreen);
			// Robolectric only records the started intent; the test launches VideoActivity itself
			// below.
			Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
			assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
			// Requests made so far by the main screen, so the next checks count only
			// VideoActivity's.
			int streams = (int) Fixtures.count(stub, Fixtures.MJPEG);

			VideoActivity video = Fixtures.launch(VideoActivity.class, intent);
			MjpegView view = video.findViewById(R.id.mjpegView);
			assertTrue(Fixtures.waitFor(() -> Fixtures.count(stub, Fixtures.MJPEG) == streams + 1 && view.isStreaming()));
			Bitmap[] frame = {camera.getBitmap()};
			// First any new bitmap, then one whose pixels differ too, so the stream is moving.
			assertTrue(Fixtures.waitFor(() -> camera.getBitmap() != frame[0]));
			frame[0] = camera.getBitmap();
			assertTrue(Fixtures.waitFor(() -> camera.getBitmap() != frame[0] && !camera.getBitmap().sameAs(frame[0])));
			assertEquals(StubCamera.WIDTH, camera.getBitmap().getWidth());

			Shadows.shadowOf(video).clickMenuItem(R.id.stop);
			assertFalse(view.isStreaming());
			Bitmap stopped = camera.getBitmap();
			// No new bitmap for 600 ms shows the stream really stopped.
			Thread.sleep(600);
			assertEquals(stopped, camera.getBitmap());

			Shadows.shadowOf(video).clickMenuItem(R.id.start);
			assertTrue(Fixtures.waitFor(() -> camera.getBitmap() != stopped));
			// Restarting opens a second new MJPEG request: streams + 2.
			assertEquals(streams + 2, Fixtures.count(stub, Fixtures.MJPEG));
			Shadows.shadowOf(video).clickMenuItem(R.id.stop);
		}
	}
}
