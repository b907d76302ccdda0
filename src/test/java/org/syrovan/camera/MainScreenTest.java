package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraList;
import org.syrovan.config.Config;
import org.syrovan.stubs.camera.StubCamera;

/** the main screen (MjpegActivity) against stand-in cameras */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * The buttons follow camera indices. These tests use at most two cameras, so an index above 1
	 * would fall outside the array.
	 */
	private static final int[] BUTTONS = {R.id.button01, R.id.button02};

	@Test
	public void buttonsAndSpinnerSelectACameraShownInPhotoMode() throws Exception {
		try (StubCamera first = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD);
				StubCamera second = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Camera stub = Fixtures.configure(first);
			Camera yard = Fixtures.addCamera("yard", second);
			MjpegActivity activity = Fixtures.launch(MjpegActivity.class, new Intent(Intent.ACTION_MAIN));
			Spinner spinner = activity.findViewById(R.id.cameras);
			// Here stub is the Camera named "stub", not the StubCamera.
			assertTrue(Fixtures.waitFor(() -> stub.getBitmap() != null));

			activity.findViewById(BUTTONS[CameraList.getCameraIndex("yard")]).performClick();
			assertEquals("yard", Config.getInstanceCurrentCamera().getName());
			assertEquals("yard", spinner.getSelectedItem());
			assertTrue(Fixtures.waitFor(() -> yard.getBitmap() != null));
			assertEquals(StubCamera.WIDTH, yard.getBitmap().getWidth());
			// Exactly one snapshot reaches the second StubCamera: selecting yard fetches once.
			assertEquals(1, Fixtures.count(second, Fixtures.SNAPSHOT));
			assertEquals("yard", activity.getActionBar().getTitle());

			// The +1 means spinner positions run one ahead of camera indices.
			spinner.setSelection(CameraList.getCameraIndex("stub") + 1);
			// This compares identity: the current camera must be the same object that was
			// configured.
			assertTrue(Fixtures.waitFor(() -> Config.getInstanceCurrentCamera() == stub));
		}
	}

	@Test
	public void videoModeStreamsMjpegUntilStopAndStartAgain() throws Exception {
		try (StubCamera stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Camera camera = Fixtures.configure(stub);
			MjpegActivity activity = Fixtures.launch(MjpegActivity.class, new Intent(Intent.ACTION_MAIN));
			MjpegView view = activity.findViewById(R.id.mjpegView);
			// the screen opens in photo mode: its snapshot first, then the user ticks "Video"
			assertTrue(Fixtures.waitFor(() -> camera.getBitmap() != null));
			android.graphics.Bitmap frame = camera.getBitmap();
			activity.findViewById(R.id.videoMode).performClick();
			// The bitmap must be a new object and have different pixels, so a redelivered snapshot
			// does not count as a video frame.
			assertTrue(Fixtures.waitFor(() -> camera.getBitmap() != frame && !camera.getBitmap().sameAs(frame)));
			// Start is disabled while the stream runs.
			assertFalse(activity.findViewById(R.id.buttonstart).isEnabled());

			activity.findViewById(R.id.buttonstop).performClick();
			assertFalse(view.isStreaming());
			assertTrue(activity.findViewById(R.id.buttonstart).isEnabled());
			android.graphics.Bitmap stopped = camera.getBitmap();
			// No new bitmap for 600 ms shows that the stream has stopped, not just that drawing
			// paused.
			Thread.sleep(600);
			assertEquals(stopped, camera.getBitmap());

			activity.findViewById(R.id.buttonstart).performClick();
			assertTrue(Fixtures.waitFor(() -> camera.getBitmap() != stopped));
			// There are two MJPEG requests, one for ticking Video and one for Start.
			assertEquals(2, Fixtures.count(stub, Fixtures.MJPEG));
			activity.findViewById(R.id.buttonstop).performClick();
		}
	}

	@Test
	public void internetModeIsSavedAndRestartsTheApp() throws Exception {
		try (StubCamera stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Fixtures.configure(stub);
			MjpegActivity activity = Fixtures.launch(MjpegActivity.class, new Intent(Intent.ACTION_MAIN));
			activity.findViewById(R.id.internetMode).performClick();
			assertTrue(Config.getInstanceInternetMode());
			Intent restart = Shadows.shadowOf(activity).getNextStartedActivity();
			assertEquals(MjpegActivity.class.getName(), restart.getComponent().getClassName());
			// A launcher-category intent for the same activity is how the mode change restarts the
			// app.
			assertTrue(restart.hasCategory(Intent.CATEGORY_LAUNCHER));
		}
	}

	@Test
	public void generalPasswordGuardsTheCamera() throws Exception {
		try (StubCamera stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Fixtures.configure(stub);
			// The password is saved because the screen reads it from the file at launch.
			Config.setInstanceGeneralPassword("1234");
			Fixtures.save();
			try {
				// A wrong password makes no camera request and finishes the screen. The right one
				// makes exactly one request.
				assertEquals(0, enterPassword("4321", stub).size());
				assertEquals(1, enterPassword("1234", stub).size());
			} finally {
				// Config is static, so the password is cleared even when an assertion fails.
				Config.setInstanceGeneralPassword("");
			}
		}
	}

	/** A fresh start of the app (its password check is a static), the password typed in the prompt */
	private static List<String> enterPassword(String password, StubCamera stub) throws Exception {
		// passwordValid stays true after a right password, so it is reset by reflection to make
		// the prompt show again.
		Field valid = MjpegActivity.class.getDeclaredField("passwordValid");
		valid.setAccessible(true);
		valid.set(null, false);
		int before = stub.requests().size();
		MjpegActivity activity = Fixtures.launch(MjpegActivity.class, new Intent(Intent.ACTION_MAIN));
		// Dialogs from earlier launches remain in the shown list. The last one holding an EditText
		// is this launch's prompt.
		AlertDialog prompt = (AlertDialog) ShadowDialog.getShownDialogs().stream()
				.filter(dialog -> findEdit(dialog.getWindow().getDecorView()) != null).reduce((a, b) -> b).get();
		assertTrue(prompt.isShowing());
		// The condition never holds, so this waits a full second, proving no request is made
		// before the password is entered.
		Fixtures.waitFor(() -> false, 1000);
		assertEquals(before, stub.requests().size());
		findEdit(prompt.getWindow().getDecorView()).setText(password);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Fixtures.waitFor(() -> stub.requests().size() > before || activity.isFinishing());
		// A further second lets late requests into the returned list and lets a wrong password
		// finish the screen.
		Fixtures.waitFor(() -> false, 1000);
		assertEquals(!"1234".equals(password), activity.isFinishing());
		return stub.requests().subList(before, stub.requests().size());
	}

	private static EditText findEdit(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		// The loop condition also covers views that are not groups: they get zero iterations.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = findEdit(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void viewIntentOpensTheAppOnThatAddress() throws Exception {
		try (StubCamera stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Fixtures.configure(stub);
			CameraList.clear();
			// a camera saved without an address: only the VIEW intent's address can reach the stand-in
			CameraList.getInstanceAddCamera(new Camera("stub", StubCamera.MODEL, StubCamera.CONTROL, "", stub.httpPort(), "",
					stub.httpPort(), Fixtures.USER, Fixtures.PASSWORD));
			Config.setInstanceCameraIndex(0);
			// a link with a path, and one without as a browser hands it over
			for (String path : new String[] { "/index.html", "" }) {
				long before = Fixtures.count(stub, Fixtures.SNAPSHOT);
				// This is reset on each pass so the second link's assertion cannot pass on the
				// first link's address.
				Config.setInstanceIpAddress("");
				Fixtures.launch(MjpegActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:" + stub.httpPort() + path)));
				assertEquals("127.0.0.1", Config.getInstanceIpAddress());
				// The path names the failing pass. The empty path is the second pass.
				assertTrue(path, Fixtures.waitFor(() -> Fixtures.count(stub, Fixtures.SNAPSHOT) > before));
			}
		}
	}

	@Test
	public void wrongCameraPasswordShowsTheHttpError() throws Exception {
		// The stub expects "other", while the app sends Fixtures.PASSWORD, so the camera answers
		// 401.
		try (StubCamera stub = StubCamera.start(Fixtures.USER, "other")) {
			Fixtures.configure(stub);
			MjpegActivity activity = Fixtures.launch(MjpegActivity.class, new Intent(Intent.ACTION_MAIN));
			TextView text = activity.findViewById(R.id.textView);
			// The result is not asserted. The assertion below shows the text it got.
			Fixtures.waitFor(() -> text.getText().toString().trim().length() > 0);
			assertTrue(text.getText().toString(), text.getText().toString().contains("401"));
		}
	}
}
