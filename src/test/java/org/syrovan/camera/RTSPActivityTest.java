package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;
import org.syrovan.config.Camera;
import org.syrovan.stubs.camera.StubCamera;

/** RTSPActivity is in the manifest and opens on an rtsp URL intent, handing the camera's URL to the player */
@RunWith(RobolectricTestRunner.class)
public class RTSPActivityTest {

	@Test
	public void opensOnAnRtspIntent() throws Exception {
		StubCamera stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD).withRtsp();
		try {
			// Uses the RTSP model and the stub's RTSP port so getVideoUrl points at the stub.
			Camera camera = Fixtures.configure(stub, StubCamera.RTSP_MODEL, stub.rtspPort());
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(camera.getVideoUrl(false))).setClass(Fixtures.context(), RTSPActivity.class);
			// The class is set explicitly, so this only resolves if the manifest declares
			// RTSPActivity.
			assertNotNull(Fixtures.context().getPackageManager().resolveActivity(intent, 0));

			RTSPActivity activity = Robolectric.buildActivity(RTSPActivity.class, intent).setup().get();
			VideoView videoView = activity.findViewById(R.id.videoView);
			assertEquals(camera.getVideoUrl(false), shadowOf(videoView).getVideoURIString());
			assertFalse(activity.isFinishing());

			// full screen stops the player; back from it, the camera plays again
			shadowOf(activity).clickMenuItem(R.id.fullscreen);
			assertEquals(ShadowVideoView.STOP, shadowOf(videoView).getCurrentVideoState());
			// Feeds the full-screen activity's result back, which is what restarts the player.
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
			assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
		} finally {
			// Stopping in finally frees the stub even when an assertion fails.
			stub.stop();
		}
	}
}
