package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.syrovan.camera.MediaFixtures.createSurface;
import static org.syrovan.camera.MediaFixtures.files;
import static org.syrovan.camera.MediaFixtures.newFile;
import static org.syrovan.camera.MediaFixtures.run;

import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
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

/** Issue 11 job 8 (and issue 7): VideoActivity's videorecorder encodes the MJPEG stream with x264 into a libAV .mkv */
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
		stub.stop();
	}

	@Test
	public void videoRecorderWritesAnMkvThatFfprobeReads() throws Exception {
		File movies = new File(MoviesUtils.getMovieDirectory("MCIPCameraViewer"));
		List<String> before = files(movies, ".mkv");
		VideoActivity viewer = Robolectric.buildActivity(VideoActivity.class).setup().get();
		shadowOf(viewer).clickMenuItem(R.id.videorecorder);
		Intent intent = shadowOf(viewer).getNextStartedActivityForResult().intent;
		assertTrue(Config.getInstanceRecordingMode());

		VideoActivity recorder = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		createSurface(recorder.findViewById(R.id.mjpegView));
		run(4000);
		recorder.onBackPressed();
		File mkv = newFile(movies, ".mkv", before);

		Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0", "-show_entries",
				"stream=codec_name,width,height,nb_read_frames", "-of", "csv=p=0", mkv.getPath()).redirectErrorStream(true).start();
		String output = new String(ffprobe.getInputStream().readAllBytes(), StandardCharsets.US_ASCII).trim();
		assertEquals(output, 0, ffprobe.waitFor());
		String[] stream = output.split(",");
		assertEquals("h264", stream[0]);
		assertEquals(StubCamera.WIDTH, Integer.parseInt(stream[1]));
		assertEquals(StubCamera.HEIGHT, Integer.parseInt(stream[2]));
		assertTrue("frames " + stream[3], Integer.parseInt(stream[3]) >= 5);
	}
}
