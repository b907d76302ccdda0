package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.exception.MCHttpException;
import org.syrovan.stubs.camera.StubCamera;

/** the Java http path (useLibCurl off): MjpegInputStream over MCHttpClientSE */
@RunWith(RobolectricTestRunner.class)
public class MjpegInputStreamTest {

	private StubCamera stub;
	private Camera camera;

	@Before
	public void setUp() throws Exception {
		stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD);
		camera = Fixtures.configure(stub);
		// useLibCurl off selects the Java http path this class tests.
		Config.setInstanceUseLibCurl(false);
		Config.setInstanceUseHttpThread(false);
	}

	@After
	public void tearDown() {
		// Only libcurl is set back to on; the http-thread setting stays off after the test.
		Config.setInstanceUseLibCurl(true);
		stub.stop();
	}

	private static void assertPicture(int n, Bitmap bitmap) throws Exception {
		byte[] jpeg = StubCamera.frame(n);
		assertEquals(StubCamera.WIDTH, bitmap.getWidth());
		assertEquals(StubCamera.HEIGHT, bitmap.getHeight());
		// sameAs compares pixels, so the frame must be exactly picture n, not just a picture of
		// the right size.
		assertTrue("picture " + n, bitmap.sameAs(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length)));
	}

	/** the stand-in numbers its pictures 1, 2, 3...: the snapshot is picture 1, the stream's parts follow */
	@Test
	public void snapshotAndSuccessiveParts() throws Exception {
		MjpegInputStream photo = new MjpegInputStream(Fixtures.context(), camera, false, false);
		assertPicture(1, photo.readJpegFrame());
		photo.close();

		// The stub keeps numbering across connections, so after the snapshot the stream's first
		// part is picture 2.
		MjpegInputStream video = new MjpegInputStream(Fixtures.context(), camera, true, false);
		for (int n = 2; n <= 4; n++) {
			assertPicture(n, video.readMjpegFrame());
		}
		video.close();
	}

	/** a password with a dollar sign goes into the address as it was typed */
	@Test
	public void passwordWithADollarSign() throws Exception {
		try (StubCamera other = StubCamera.start(Fixtures.USER, "pa$1")) {
			Camera dollar = new Camera("dollar", StubCamera.MODEL, StubCamera.CONTROL, "127.0.0.1", other.httpPort(),
					"127.0.0.1", other.httpPort(), Fixtures.USER, "pa$1");
			assertPicture(1, new MjpegInputStream(Fixtures.context(), dollar, false, false).readJpegFrame());
		}
	}

	@Test
	public void statusOtherThan200IsAnMCHttpException() throws Exception {
		// Model FOSCAM576 against this stub's port gets a 404, reported as "name - error :
		// status".
		Camera other = new Camera("other", "FOSCAM576", StubCamera.CONTROL, "127.0.0.1", stub.httpPort(),
				"127.0.0.1", stub.httpPort(), Fixtures.USER, Fixtures.PASSWORD);
		try {
			new MjpegInputStream(Fixtures.context(), other, false, false).readJpegFrame();
			fail("a 404 is no picture");
		} catch (MCHttpException e) {
			assertEquals("other - " + Fixtures.context().getString(R.string.error) + " : 404", e.getMessage());
		}
	}
}
