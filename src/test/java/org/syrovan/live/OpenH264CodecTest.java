package org.syrovan.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.syrovan.camera.Fixtures;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.stubs.camera.StubCamera;

/** the native RTSP client registers the stand-in's H.264 stream and its decoder gives pictures of that size */
@RunWith(RobolectricTestRunner.class)
public class OpenH264CodecTest {

	private StubCamera stub;

	@Before
	public void setUp() throws Exception {
		stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD).withRtsp();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	@Test
	public void rtspStreamDecodesToPicturesOfItsSize() throws Exception {
		Camera camera = Fixtures.configure(stub, StubCamera.RTSP_MODEL, stub.rtspPort());
		LiveUtilsH264 rtsp = new LiveUtilsH264();
		OpenH264Codec codec = new OpenH264Codec(Fixtures.context(), rtsp, null, null, camera,
				camera.getVideoWidth(), camera.getVideoHeight(), camera.getVideoWidth(), camera.getVideoHeight());
		rtsp.liveStartRtsp(camera.getVideoUrl(false), camera.getRtspOverTCP(), 1, Config.getInstance().getRtspBufferSize(), true);
		// Polls every 50 ms for up to 10 s; on timeout the loop just ends and assertNotNull below
		// reports it.
		for (long end = System.currentTimeMillis() + 10000; rtsp.getBitmap() == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
		}
		// Stopped before the assertions, so a failing one still leaves no running stream behind.
		codec.stopPlay();
		rtsp.liveStopRtsp();
		rtsp.liveDeleteObject();

		assertEquals("H264", rtsp.getVideoCodecName());
		assertEquals(StubCamera.WIDTH, rtsp.getVideoWidth());
		assertEquals(StubCamera.HEIGHT, rtsp.getVideoHeight());
		Bitmap picture = rtsp.getBitmap();
		assertNotNull("no picture decoded", picture);
		assertEquals(StubCamera.WIDTH, picture.getWidth());
		assertEquals(StubCamera.HEIGHT, picture.getHeight());
		// The decoded picture is also handed to the camera.
		assertEquals(picture, camera.getBitmap());
	}
}
