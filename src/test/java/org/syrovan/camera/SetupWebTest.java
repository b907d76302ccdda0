package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.syrovan.camera.javascript.CameraJavascript;
import org.syrovan.camera.javascript.Foscam720Javascript;
import org.syrovan.camera.javascript.Heden720Javascript;
import org.syrovan.stubs.camera.StubCamera;

/** The camera setup pages with their JavaScript bridges, the privacy policy and the raw text screen. */
@RunWith(RobolectricTestRunner.class)
public class SetupWebTest {

	/** Starts the activity that clicking the button of the given screen starts, and returns it. */
	private static <T extends Activity> T follow(Activity from, int buttonId, Class<T> type) {
		from.findViewById(buttonId).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Checks the target before building it, so a wrong activity fails here with a clear
		// message.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String asset(String name) throws Exception {
		try (InputStream in = Fixtures.context().getAssets().open(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The page's bridge object as the WebView holds it; the page's connect() and send() as JavaScript would run them. */
	private static CameraJavascript bridge(Activity setup, String name, String page) throws Exception {
		WebView webView = setup.findViewById(R.id.webview);
		assertEquals("file:///android_asset/" + page, shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		// The page must bind cam to the same name the activity registers; otherwise its calls
		// reach no bridge.
		assertTrue(asset(page).contains("var cam = window." + name + ";"));
		return (CameraJavascript) shadowOf(webView).getJavascriptInterface(name);
	}

	@Test
	public void foscamSetupPageSendsItsRequestsToTheCamera() throws Exception {
		try (StubCamera stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Fixtures.configure(stub);
			SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			Foscam720SetupWebActivity setup = follow(settings, R.id.setupfoscamhdcamera, Foscam720SetupWebActivity.class);
			Foscam720Javascript cam = (Foscam720Javascript) bridge(setup, "Foscam720", "foscamindex.html");

			// A JSON array holding the one configured camera, named "stub".
			assertEquals("[\"stub\"]", cam.getCameraList());
			String host = cam.getCameraAddress("stub");
			String port = cam.getCameraPort("stub");
			assertEquals(String.valueOf(stub.httpPort()), port);
			String url = "http://" + host + ":" + port + "/cgi-bin/CGIProxy.fcgi?cmd=ptzMoveUp&usr=admin&pwd=secret";
			// Credentials in the URL must reach the stub unchanged, as checked at the end.
			assertEquals("ok", cam.sendRequest("ptzMoveUp", host, port, url, "ptzMoveUp", "2", Fixtures.USER, Fixtures.PASSWORD, "1"));

			String async = url.replace("ptzMoveUp", "ptzStopRun");
			// The async call returns at once; its status and result are looked up by the request
			// URL.
			cam.sendRequestAsync("ptzStopRun", host, port, async, "ptzStopRun", "2", Fixtures.USER, Fixtures.PASSWORD, "1");
			String status = "";
			// Polls every 100 ms for up to 100 rounds, about 10 s, and stops early on 200 or 400.
			for (int i = 0; i < 100 && !"200".equals(status) && !"400".equals(status); i++) {
				Thread.sleep(100);
				status = cam.getStatusFromQueueMap(async);
			}
			assertEquals("200", status);
			assertEquals("ok", cam.getResultFromResultMap(async));
			assertTrue(stub.requests().toString().contains("cmd=ptzMoveUp&usr=admin&pwd=secret"));
			assertTrue(stub.requests().toString().contains("cmd=ptzStopRun"));
		}
	}

	@Test
	public void hedenSetupPageSendsItsRequestsToTheCamera() throws Exception {
		try (StubCamera stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Fixtures.configure(stub);
			SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			Heden720SetupWebActivity setup = follow(settings, R.id.setuphedenhdcamera, Heden720SetupWebActivity.class);
			Heden720Javascript cam = (Heden720Javascript) bridge(setup, "Heden720", "hedenhdindex.html");

			String url = "http://127.0.0.1:" + stub.httpPort() + "/cgi-bin/hi3510/param.cgi?cmd=getserverinfo&-usr=admin&-pwd=secret";
			String answer = cam.sendRequest("getserverinfo", "127.0.0.1", String.valueOf(stub.httpPort()), url, "getserverinfo", "2",
					Fixtures.USER, Fixtures.PASSWORD, "1");
			// The expected answer is the camera's body followed by error code '0' and an empty
			// error message.
			assertEquals("var name=\"stub\";; var jsErrorCode='0'; var jsErrorMessage=''; ", answer);
			assertTrue(stub.requests().toString().contains("cmd=getserverinfo"));
		}
	}

	@Test
	public void policiesAndRawTextAreShownAndCopied() throws Exception {
		Fixtures.grantPermissions();
		MjpegActivity main = Robolectric.buildActivity(MjpegActivity.class).setup().get();
		PoliciesWebActivity policies = follow(main, R.id.policies, PoliciesWebActivity.class);
		WebView webView = policies.findViewById(R.id.webview);
		assertEquals("file:///android_asset/privacy_policy.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(asset("privacy_policy.html").toLowerCase().contains("privacy"));

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ShowTextActivity text = follow(settings, R.id.fcmexample, ShowTextActivity.class);
		String shown = ((TextView) text.findViewById(R.id.textView)).getText().toString();
		assertTrue(shown.contains("registerfcm.pl"));
		shadowOf(text).clickMenuItem(R.id.contentcopy);
		ClipboardManager clipboard = (ClipboardManager) text.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard must hold exactly the text shown, not a reformatted copy.
		assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(text.getString(R.string.copiedtoclipboard), Fixtures.toast());
	}
}
