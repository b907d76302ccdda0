package org.syrovan.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.syrovan.camera.MediaFixtures.assertVideo;
import static org.syrovan.camera.MediaFixtures.files;
import static org.syrovan.camera.MediaFixtures.newFile;
import static org.syrovan.camera.MediaFixtures.run;
import static org.syrovan.camera.MediaFixtures.startWithSurface;
import static org.syrovan.camera.Fixtures.waitFor;

import android.content.Intent;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraDimension;
import org.syrovan.config.CameraDimensionList;
import org.syrovan.config.Config;
import org.syrovan.stubs.camera.StubCamera;
import org.syrovan.utils.MoviesUtils;

/** Issue 11 job 8 (and issue 7): VideoActivity's videorecorder encodes the MJPEG stream with x264 into a movie */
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
			if (dimension.getWidth() == StubCamera.WIDTH && dimension.getHeight() == StubCamera.HEIGHT) camera.setVideoDimension(dimension);
		}
		Fixtures.save();
		Config.setInstanceRecordingMode(false);
		Config.setInstanceFullScreen(false);
	}

	@After
	public void tearDown() {
		Config.setInstanceUseLibAV(true);
		stub.stop();
	}

	/** libAV path (useLibAV on): x264 output written by libavformat into an .mkv */
	@Test
	public void videoRecorderWritesAnMkv() throws Exception {
		assertTrue(assertVideo(record(".mkv")) >= 5);
	}

	/** mp4parser path (useLibAV off): x264 output in an .h264 file, muxed into an .mp4 */
	@Test
	public void videoRecorderWritesAnMp4() throws Exception {
		Config.setInstanceUseLibAV(false);
		Fixtures.save();
		assertTrue(assertVideo(record(".mp4")) >= 5);
	}

	/** records from VideoActivity's videorecorder for a few seconds; returns the new file */
	private static File record(String extension) throws Exception {
		File movies = new File(MoviesUtils.getMovieDirectory("MCIPCameraViewer"));
		List<String> before = files(movies, extension);
		VideoActivity viewer = Robolectric.buildActivity(VideoActivity.class).setup().get();
		shadowOf(viewer).clickMenuItem(R.id.videorecorder);
		Intent intent = shadowOf(viewer).getNextStartedActivityForResult().intent;
		assertTrue(Config.getInstanceRecordingMode());

		VideoActivity recorder = startWithSurface(VideoActivity.class, intent, R.id.mjpegView);
		run(4000);
		recorder.onBackPressed();
		File movie = newFile(movies, extension, before);
		waitFor(() -> files(movies, ".h264").isEmpty()); // the mp4 muxer deletes the .h264 once done
		return movie;
	}
}
