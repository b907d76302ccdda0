package org.syrovan.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraList;
import org.syrovan.config.Config;
import org.syrovan.config.MCStorage;
import org.syrovan.stubs.camera.StubCamera;

/** Test helper: points the app at the stand-in camera, as a user would have set it up and saved it. */
public final class Fixtures {

	public static final String USER = "admin";
	public static final String PASSWORD = "secret";
	/**
	 * count() matches these as substrings, so a request with more query parameters after pwd still
	 * counts.
	 */
	public static final String SNAPSHOT = "GET /cgi-bin/CGIProxy.fcgi?cmd=snapPicture2&usr=" + USER + "&pwd=" + PASSWORD;
	public static final String MJPEG = "GET /cgi-bin/CGIStream.cgi?cmd=GetMJStream&usr=" + USER + "&pwd=" + PASSWORD;

	private Fixtures() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The runtime permissions the app asks for, granted as a user would. */
	public static void grantPermissions() {
		Shadows.shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);
	}

	/** Replaces the user's cameras with one camera of the stand-in's model at 127.0.0.1 and saves the configuration file. */
	public static Camera configure(StubCamera stub) {
		return configure(stub, StubCamera.MODEL, stub.httpPort());
	}

	/** The same with another of the stand-in's models, e.g. StubCamera.RTSP_MODEL at stub.rtspPort() */
	public static Camera configure(StubCamera stub, String model, int port) {
		grantPermissions();
		Config.getInstance();
		CameraList.clear();
		// The intranet and internet address and port are the same, so the stub is reached
		// whichever mode is active.
		Camera camera = new Camera("stub", model, StubCamera.CONTROL, "127.0.0.1", port, "127.0.0.1", port, USER, PASSWORD);
		CameraList.getInstanceAddCamera(camera);
		// The single camera after the clear is at index 0.
		Config.setInstanceCameraIndex(0);
		Config.setInstanceInternetMode(false);
		// This is cleared so an address left by an earlier VIEW intent does not carry over.
		Config.setInstanceIpAddress("");
		Config.setInstanceVideoMode(false);
		// This is saved last, after every setting above, because the screens load the file when
		// they start.
		save();
		return camera;
	}

	/** Saves the configuration file, as Settings do: the screens load it when they start */
	public static void save() {
		// The changed flag is set before serializing, in the same order Settings use.
		Config.setConfigurationHasChanged("Fixtures", true);
		new MCStorage().serializeConfigurationForContext(context(), false);
	}

	/** Adds another camera of the stand-in's model at 127.0.0.1 to the user's list */
	public static Camera addCamera(String name, StubCamera stub) {
		Camera camera = new Camera(name, StubCamera.MODEL, StubCamera.CONTROL, "127.0.0.1", stub.httpPort(),
				"127.0.0.1", stub.httpPort(), USER, PASSWORD);
		CameraList.getInstanceAddCamera(camera);
		return camera;
	}

	/** How many requests the stand-in received that contain this text */
	public static long count(StubCamera stub, String request) {
		return stub.requests().stream().filter(r -> r.contains(request)).count();
	}

	/**
	 * Starts a screen as the system does. Robolectric has no window compositor: the surfaces of the
	 * SurfaceViews are reported created before the screen shows, and sized once it is laid out.
	 */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
		View decor = controller.get().getWindow().getDecorView();
		// surfaceCreated fires before start and resume, so code run on resume already finds a
		// surface.
		surfaces(decor, true);
		controller.start().postCreate(null).resume().visible();
		// The idle lets layout run. Before it, the views measure 0×0, and surfaceChanged would
		// report that size.
		ShadowLooper.idleMainLooper();
		surfaces(decor, false);
		return controller.get();
	}

	private static void surfaces(View view, boolean created) {
		if (view instanceof SurfaceView) {
			SurfaceHolder holder = ((SurfaceView) view).getHolder();
			// Only callbacks registered by this point are called. A holder callback added later
			// receives neither call.
			for (SurfaceHolder.Callback callback : Shadows.shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
				if (created) {
					callback.surfaceCreated(holder);
				} else {
					callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				surfaces(((ViewGroup) view).getChildAt(i), created);
			}
		}
	}

	/** Runs the main looper until the condition holds, at most 20 s (slow machines); returns the condition */
	public static boolean waitFor(BooleanSupplier condition) {
		return waitFor(condition, 20000);
	}

	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// The condition is checked before each idle. A round costs one idle plus 20 ms, so the
		// deadline can be overrun by about one round.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				// The sleep gives background threads, such as network fetches, time to post
				// results between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt status is restored, and the wait still runs to the deadline.
				Thread.currentThread().interrupt();
			}
		}
		// One final idle runs callbacks posted near the deadline. On timeout this returns false
		// instead of failing, and the callers assert.
		ShadowLooper.idleMainLooper();
		return condition.getAsBoolean();
	}

	/** The text of the app's latest toast (ToastUtils shows it in its own layout), or null */
	public static String toast() {
		// The idle lets a toast posted to the main looper be shown before the latest one is read.
		ShadowLooper.idleMainLooper();
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toasttext)).getText().toString();
	}

	/** A file's text, "" when it cannot be read */
	public static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// An empty result for a missing file keeps callers that poll with contains() waiting
			// until the file appears.
			return "";
		}
	}
}
