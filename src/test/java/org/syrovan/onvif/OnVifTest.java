package org.syrovan.onvif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.syrovan.onvif.media.GetStreamUri;
import org.syrovan.stubs.camera.StubCamera;

@RunWith(RobolectricTestRunner.class)
public class OnVifTest {

	@Test
	public void digestGetsTheAnswerAndAWrongPasswordFailsAfterEveryTry() throws Exception {
		try (StubCamera stub = StubCamera.start("admin", "secret")) {
			String port = String.valueOf(stub.httpPort());
			GetStreamUri good = new GetStreamUri("127.0.0.1", port, "/", "admin", "secret", "HTTP", "Profile_1");
			good.startAndWait();
			assertEquals(OnVif.AuthenticationType.SOAP_DIGEST, good.getResultAuthenticationType());
			// The answer writes & as &amp;, which XML parsing turns back into &.
			assertEquals("http://127.0.0.1:" + port + "/cgi-bin/CGIStream.cgi?cmd=GetMJStream&usr=admin&pwd=secret",
					good.getValue("GetStreamUriResponse.MediaUri.Uri"));

			GetStreamUri bad = new GetStreamUri("127.0.0.1", port, "/", "admin", "wrong", "HTTP", "Profile_1");
			bad.startAndWait();
			assertEquals(OnVif.AuthenticationType.SOAP_ERROR, bad.getResultAuthenticationType());
			assertNull(bad.getValue("GetStreamUriResponse.MediaUri.Uri"));
			// good: plain then digest; bad: plain, digest, text
			assertEquals(5, Collections.frequency(stub.requests(), "POST /onvif/device_service GetStreamUri"));
		}
	}
}
