package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.syrovan.camera.MediaFixtures.assertVideo;
import static org.syrovan.camera.MediaFixtures.files;
import static org.syrovan.camera.MediaFixtures.newFile;
import static org.syrovan.camera.MediaFixtures.record;
import static org.syrovan.camera.MediaFixtures.startWithSurface;
import static org.syrovan.camera.Fixtures.waitFor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.live.LiveView;
import org.syrovan.stubs.camera.StubCamera;
import org.syrovan.utils.PhotosUtils;

/** LiveActivity shows and records the stand-in's RTSP/H.264 stream through the native client */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

	private StubCamera stub;
	private Camera camera;

	@Before
	public void setUp() throws Exception {
		// The RTSP model is configured at the RTSP port, not the HTTP one.
		stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD).withRtsp();
		camera = Fixtures.configure(stub, StubCamera.RTSP_MODEL, stub.rtspPort());
		// Recording mode is off so LiveActivity opens as a viewer. record() turns it on through
		// the menu.
		Config.setInstanceRecordingMode(false);
		Config.setInstanceFullScreen(false);
	}

	@After
	public void tearDown() {
		// Config is static and survives between tests. videoRecorderWritesAnMp4 turns libAV off,
		// so it is restored here.
		Config.setInstanceUseLibAV(true);
		stub.stop();
	}

	@Test
	public void liveViewDecodesTheStreamAndTakesASnapshot() throws Exception {
		camera.setUseVideoConversion(true);
		// This is saved because the screen reads the conversion flag from the file when it starts.
		Fixtures.save();
		File pictures = PhotosUtils.getPhotoDirectory("MCIPCameraViewer");
		// Existing files are listed first so the snapshot is found as the one file that was not
		// there before.
		List<String> before = files(pictures, ".jpg");
		LiveActivity activity = startWithSurface(LiveActivity.class, new Intent(Fixtures.context(), LiveActivity.class), R.id.liveView);
		LiveView liveView = activity.findViewById(R.id.liveView);
		// The result is not asserted. The assertions below report the actual size if no stream
		// came up.
		waitFor(() -> liveView.getLiveRtspObject() != null && liveView.getLiveRtspObject().getVideoWidth() > 0);
		assertEquals(StubCamera.WIDTH, liveView.getLiveRtspObject().getVideoWidth());
		assertEquals(StubCamera.HEIGHT, liveView.getLiveRtspObject().getVideoHeight());

		shadowOf(activity).clickMenuItem(R.id.photorecorder);
		File jpeg = newFile(pictures, ".jpg", before);
		activity.onBackPressed();
		byte[] bytes = Files.readAllBytes(jpeg.toPath());
		Bitmap snapshot = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertNotNull(snapshot);
		assertEquals(StubCamera.WIDTH, snapshot.getWidth());
		assertEquals(StubCamera.HEIGHT, snapshot.getHeight());
	}

	/** libAV path (useLibAV on): the H.264 passthrough written by libavformat into an .mkv */
	@Test
	public void videoRecorderWritesAnMkv() throws Exception {
		assertTrue(assertVideo(record(LiveActivity.class, R.id.liveView, ".mkv", 3000)) > 0);
	}

	/** mp4parser path (useLibAV off): the H.264 passthrough in an .h264 file, muxed into an .mp4 */
	@Test
	public void videoRecorderWritesAnMp4() throws Exception {
		// The setting is saved because the recorder screen loads the file when it starts.
		Config.setInstanceUseLibAV(false);
		Fixtures.save();
		assertTrue(assertVideo(record(LiveActivity.class, R.id.liveView, ".mp4", 3000)) > 0);
	}
}
