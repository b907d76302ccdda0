package org.syrovan.camera;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraList;
import org.syrovan.config.Config;
import org.syrovan.config.MCStorage;
import org.syrovan.stubs.camera.StubCamera;

/** Test helper: points the app at the stand-in camera, as a user would have set it up and saved it. */
public final class Fixtures {

	public static final String USER = "admin";
	public static final String PASSWORD = "secret";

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
		Camera camera = new Camera("stub", model, StubCamera.CONTROL, "127.0.0.1", port, "127.0.0.1", port, USER, PASSWORD);
		CameraList.getInstanceAddCamera(camera);
		Config.setInstanceCameraIndex(0);
		Config.setInstanceInternetMode(false);
		save();
		return camera;
	}

	/** Saves the configuration file, as Settings do: the screens load it when they start */
	public static void save() {
		Config.setConfigurationHasChanged("Fixtures", true);
		new MCStorage().serializeConfigurationForContext(context(), false);
	}
}
