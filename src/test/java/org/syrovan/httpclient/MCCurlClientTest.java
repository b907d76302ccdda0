package org.syrovan.httpclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.syrovan.camera.Fixtures;
import org.syrovan.config.Camera;
import org.syrovan.exception.MCHttpException;
import org.syrovan.stubs.camera.StubCamera;

/** the native curl object delivers snapshots and MJPEG parts to MCCurlClient */
@RunWith(RobolectricTestRunner.class)
public class MCCurlClientTest {

	private StubCamera stub;
	private Camera camera;

	@Before
	public void setUp() throws Exception {
		stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD);
		camera = Fixtures.configure(stub);
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/** the stand-in numbers its pictures 1, 2, 3...: the snapshot is picture 1, the stream goes on from 2 */
	@Test
	public void snapshotAndMjpegFramesAreTheServedJpegs() throws Exception {
		// Picture numbers are shared by both clients: the snapshot must come first to get 1,
		// leaving 2 to 4 for the stream.
		MCCurlClient photo = new MCCurlClient(Fixtures.context(), camera);
		photo.open(false, false, false);
		MCHttpResponse snapshot = photo.getResponse("image/jpeg");
		photo.close();
		assertArrayEquals(StubCamera.frame(1), snapshot.getBinary());
		assertEquals(snapshot.getBinary().length, snapshot.getContentLength());

		MCCurlClient video = new MCCurlClient(Fixtures.context(), camera);
		video.open(true, false, false);
		// The first response carries the multipart headers; the JPEG parts follow.
		assertTrue(video.getResponse("multipart").getContentType().contains("multipart/x-mixed-replace"));
		for (int n = 2; n <= 4; n++) {
			MCHttpResponse part = video.getResponse("image/jpeg");
			assertArrayEquals("frame " + n, StubCamera.frame(n), part.getBinary());
			assertEquals(part.getBinary().length, part.getContentLength());
		}
		video.close();
	}

	@Test
	public void notFoundIsTheStatusError() throws Exception {
		// Another model makes the client ask /snapshot.cgi, which StubCamera answers with 404.
		Camera other = new Camera("other", "FOSCAM576", StubCamera.CONTROL, "127.0.0.1", stub.httpPort(),
				"127.0.0.1", stub.httpPort(), Fixtures.USER, Fixtures.PASSWORD);
		MCCurlClient client = new MCCurlClient(Fixtures.context(), other);
		client.open(false, false, false);
		try {
			client.getResponse("image/jpeg");
			fail("a 404 is no picture");
		} catch (MCHttpException e) {
			// The message is the status line without the HTTP version.
			assertEquals("404 Not Found", e.getMessage());
		} finally {
			// Closed in finally so a failed assertion still releases the client.
			client.close();
		}
		assertTrue(stub.requests().get(0).startsWith("GET /snapshot.cgi?"));
	}
}
