package org.syrovan.camera;

import static org.junit.Assert.assertTrue;
import static org.syrovan.camera.MediaFixtures.assertVideo;
import static org.syrovan.camera.MediaFixtures.record;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraDimension;
import org.syrovan.config.CameraDimensionList;
import org.syrovan.config.Config;
import org.syrovan.stubs.camera.StubCamera;

/** VideoActivity's videorecorder encodes the MJPEG stream with x264 into a movie */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordingTest {

	private StubCamera stub;
	private Camera camera;

	@Before
	public void setUp() throws Exception {
		stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD);
		camera = Fixtures.configure(stub);
		// the user sets the camera's video size to the stand-in's pictures, which the recording is encoded at
		for (CameraDimension dimension : CameraDimensionList.getInstanceCameraDimensionList()) {
			// If no listed dimension equals StubCamera's size, the camera keeps its earlier video
			// dimension.
			if (dimension.getWidth() == StubCamera.WIDTH && dimension.getHeight() == StubCamera.HEIGHT) camera.setVideoDimension(dimension);
		}
		Fixtures.save();
		Config.setInstanceRecordingMode(false);
		Config.setInstanceFullScreen(false);
	}

	@After
	public void tearDown() {
		// The mp4 test switches libAV off; Config is shared, so it is turned back on for later
		// tests.
		Config.setInstanceUseLibAV(true);
		stub.stop();
	}

	/** libAV path (useLibAV on): x264 output written by libavformat into an .mkv */
	@Test
	public void videoRecorderWritesAnMkv() throws Exception {
		assertTrue(assertVideo(record(VideoActivity.class, R.id.mjpegView, ".mkv", 4000)) >= 5);
	}

	/** mp4parser path (useLibAV off): x264 output in an .h264 file, muxed into an .mp4 */
	@Test
	public void videoRecorderWritesAnMp4() throws Exception {
		Config.setInstanceUseLibAV(false);
		// Saved again after the flag changes, as setUp saved before it.
		Fixtures.save();
		assertTrue(assertVideo(record(VideoActivity.class, R.id.mjpegView, ".mp4", 4000)) >= 5);
	}
}
