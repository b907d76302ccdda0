package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.config.ControlEnum;
import org.syrovan.stubs.camera.StubCamera;

/** the main screen's movement, zoom, focus and power buttons send the model's start URL, then its stop URL */
@RunWith(RobolectricTestRunner.class)
public class PtzTest {
	/**
	 * BUTTONS and CONTROLS are parallel: the button at index i drives the control at index i.
	 */
	private static final int[] BUTTONS = {R.id.zoomin, R.id.zoomout, R.id.focusfar, R.id.focusnear, R.id.upward,
			R.id.downward, R.id.backward, R.id.forward, R.id.homeward, R.id.power};
	private static final ControlEnum[] CONTROLS = {ControlEnum.ZOOM_IN, ControlEnum.ZOOM_OUT, ControlEnum.FOCUS_FAR,
			ControlEnum.FOCUS_NEAR, ControlEnum.UP, ControlEnum.DOWN, ControlEnum.LEFT, ControlEnum.RIGHT, ControlEnum.HOME,
			ControlEnum.REBOOT};

	@Test
	public void photoModeClickSendsStartThenStop() throws Exception {
		try (StubCamera stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Camera camera = Fixtures.configure(stub);
			MjpegActivity main = Fixtures.launch(MjpegActivity.class, new Intent(Intent.ACTION_MAIN));
			for (int i = 0; i < BUTTONS.length; i++) {
				View button = main.findViewById(BUTTONS[i]);
				assertEquals(CONTROLS[i].name(), View.VISIBLE, button.getVisibility());
				List<String> expected = commands(camera, CONTROLS[i]);
				int before = stub.requests().size();
				button.performClick();
				// Only this control's requests count, in order, so snapshot requests in between do
				// not spoil the match.
				assertTrue(CONTROLS[i].name(), Fixtures.waitFor(() -> sent(stub, before, expected).equals(expected)));
			}
		}
	}

	@Test
	public void videoModePressSendsStartAndReleaseSendsStop() throws Exception {
		try (StubCamera stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Camera camera = Fixtures.configure(stub);
			MjpegActivity main = Fixtures.launch(MjpegActivity.class, new Intent(Intent.ACTION_MAIN));
			assertTrue(Fixtures.waitFor(() -> Config.getInstanceCurrentCamera().getBitmap() != null)); // the photo-mode snapshot
			main.findViewById(R.id.videoMode).performClick();
			View up = main.findViewById(R.id.upward);
			List<String> expected = commands(camera, ControlEnum.UP);
			int before = stub.requests().size();
			long t = SystemClock.uptimeMillis();
			up.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
			// Pressing sends the start request only.
			assertTrue(Fixtures.waitFor(() -> sent(stub, before, expected).equals(expected.subList(0, 1))));
			// Still only start after 300 ms: the stop waits for the release.
			Thread.sleep(300);
			assertEquals(expected.subList(0, 1), sent(stub, before, expected));
			up.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 5, 5, 0));
			assertTrue(Fixtures.waitFor(() -> sent(stub, before, expected).equals(expected)));
			main.findViewById(R.id.buttonstop).performClick();
		}
	}

	/** The model's start and stop requests for the control, as the stand-in records them (an empty stop is not sent) */
	private static List<String> commands(Camera camera, ControlEnum control) throws Exception {
		List<String> commands = new ArrayList<>();
		for (ControlEnum startStop : new ControlEnum[] {ControlEnum.START, ControlEnum.STOP}) {
			String url = camera.getControlUrl(false, control, startStop);
			// A model whose stop URL is empty sends only the start.
			if (!url.isEmpty()) {
				// getFile gives path and query, the form the stub records after "GET ".
				commands.add("GET " + new URL(url).getFile());
			}
		}
		return commands;
	}

	private static List<String> sent(StubCamera stub, int from, List<String> commands) {
		List<String> requests = stub.requests();
		// Filtering by the expected requests drops snapshots and any other traffic.
		return requests.subList(from, requests.size()).stream().filter(commands::contains).collect(Collectors.toList());
	}
}
