package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;
import org.syrovan.config.Camera;
import org.syrovan.proxy.RTSPProxy;
import org.syrovan.stubs.camera.StubCamera;

/** RTSPActivity is in the manifest and opens on an rtsp URL intent, handing the camera's URL to the player */
@RunWith(RobolectricTestRunner.class)
public class RTSPActivityTest {

	@Test
	public void opensOnAnRtspIntent() throws Exception {
		StubCamera stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD).withRtsp();
		try {
			Camera camera = Fixtures.configure(stub, StubCamera.RTSP_MODEL, stub.rtspPort());
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(camera.getVideoUrl(false))).setClass(Fixtures.context(), RTSPActivity.class);
			assertNotNull(Fixtures.context().getPackageManager().resolveActivity(intent, 0));

			RTSPActivity activity = Robolectric.buildActivity(RTSPActivity.class, intent).setup().get();
			VideoView videoView = activity.findViewById(R.id.videoView);
			assertEquals(camera.getVideoUrl(false), shadowOf(videoView).getVideoURIString());
			assertFalse(activity.isFinishing());

			// full screen stops the player; back from it, the camera plays again
			shadowOf(activity).clickMenuItem(R.id.fullscreen);
			assertEquals(ShadowVideoView.STOP, shadowOf(videoView).getCurrentVideoState());
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
			assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
		} finally {
			stub.stop();
		}
	}

	/** the RTSP proxy answers each client on its own connection, also once a second client has connected */
	@Test
	public void proxyAnswersEachClientOnItsOwnConnection() throws Exception {
		StubCamera stub = StubCamera.start("", "").withRtsp();
		Camera camera = Fixtures.configure(stub, StubCamera.RTSP_MODEL, stub.rtspPort());
		RTSPProxy proxy = new RTSPProxy(camera, camera.getVideoUrl(false));
		try (Socket first = connect(); Socket second = connect()) {
			assertEquals("RTSP/1.0 200 OK", request(second, "OPTIONS"));
			assertEquals("RTSP/1.0 200 OK", request(first, "OPTIONS"));
		} finally {
			proxy.closeServer();
			stub.stop();
		}
	}

	/** a camera that refuses the password: the proxy sends its digest once and the refusal reaches the player */
	@Test
	public void proxyPassesOnARefusedPassword() throws Exception {
		StubCamera stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD).withRtsp();
		Camera camera = Fixtures.configure(stub, StubCamera.RTSP_MODEL, stub.rtspPort());
		camera.setPassword("wrong");
		RTSPProxy proxy = new RTSPProxy(camera, camera.getVideoUrl(false));
		try (Socket player = connect()) {
			assertEquals("RTSP/1.0 401 Unauthorized", request(player, "DESCRIBE"));
		} finally {
			proxy.closeServer();
			stub.stop();
		}
	}

	private static Socket connect() throws Exception {
		for (int i = 0; ; i++) {
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress("127.0.0.1", RTSPProxy.SERVERPORT));
				socket.setSoTimeout(10000);
				return socket;
			} catch (IOException e) {
				socket.close();
				if (i == 100) throw e;
				Thread.sleep(50);
			}
		}
	}

	/** sends the request as a player does and returns the first line of the answer */
	private static String request(Socket socket, String method) throws IOException {
		String request = method + " rtsp://localhost:" + RTSPProxy.SERVERPORT + "/videoMain RTSP/1.0\r\nCSeq: 1\r\n\r\n";
		socket.getOutputStream().write(request.getBytes(StandardCharsets.US_ASCII));
		return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine();
	}
}
