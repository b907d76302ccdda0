package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraControl;
import org.syrovan.config.CameraControlList;
import org.syrovan.config.CameraDimension;
import org.syrovan.config.CameraDimensionList;
import org.syrovan.config.CameraList;
import org.syrovan.config.CameraModel;
import org.syrovan.config.CameraModelList;
import org.syrovan.config.Config;
import org.syrovan.config.MCStorage;
import org.syrovan.stubs.camera.StubCamera;

/** The model, control and dimension editors, reached from Settings' add buttons. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

	/** Clicks Settings' add button and starts the editor it opens, on the new last entry. */
	private static <T extends Activity> T add(SettingsActivity settings, int button, Class<T> editor) {
		settings.findViewById(button).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(editor.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(editor, intent).setup().get();
	}

	private static void type(Activity editor, int id, String text) {
		((TextView) editor.findViewById(id)).setText(text);
	}

	private static String shown(Activity editor, int id) {
		return ((TextView) editor.findViewById(id)).getText().toString();
	}

	/* back keeps the typed values and shows the previous entry; next comes back to them; save writes the file */
	private static void stepBackNextAndSave(Activity editor, String name) throws Exception {
		shadowOf(editor).clickMenuItem(R.id.back);
		assertNotEquals(name, shown(editor, R.id.nameedit));
		shadowOf(editor).clickMenuItem(R.id.next);
		assertEquals(name, shown(editor, R.id.nameedit));
		shadowOf(editor).clickMenuItem(R.id.saveconfig);
		File file = MCStorage.getInternalFilename(editor, false);
		assertTrue(Fixtures.waitFor(() -> Fixtures.read(file).contains("\"" + name + "\"")));
	}

	@Test
	public void modelControlAndDimensionEditorsEditStepAndSave() throws Exception {
		ConfigurationTest.launched();
		Config.getInstance();
		CameraList.clear();
		CameraModelList.clear();
		CameraControlList.clear();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		CameraModelSettingsActivity models = add(settings, R.id.addmodel, CameraModelSettingsActivity.class);
		assertEquals("MODEL_" + (CameraModelList.getCount() - 1), shown(models, R.id.nameedit));
		type(models, R.id.nameedit, "MY_MODEL");
		type(models, R.id.photourledit, "http://{host}:{port}/snap.jpg");
		type(models, R.id.videowidthedit, "1024");
		stepBackNextAndSave(models, "MY_MODEL");
		CameraModel model = CameraModelList.getInstanceModelByName("MY_MODEL");
		assertEquals("http://{host}:{port}/snap.jpg", model.getCameraPhotoUrls().getUrl());
		assertEquals(Integer.valueOf(1024), model.getCameraVideoUrls().getWidth());

		CameraControlSettingsActivity controls = add(settings, R.id.addcontrol, CameraControlSettingsActivity.class);
		type(controls, R.id.nameedit, "MY_CONTROL");
		type(controls, R.id.rebooturlstart, "http://{host}:{port}/reboot");
		type(controls, R.id.upurlstart, "http://{host}:{port}/up");
		stepBackNextAndSave(controls, "MY_CONTROL");
		CameraControl control = CameraControlList.getInstanceControlByName("MY_CONTROL");
		assertEquals("http://{host}:{port}/reboot", control.getCameraReboot().getStartUrl());
		assertEquals("http://{host}:{port}/up", control.getCameraMove().getCameraUp().getStartUrl());

		CameraDimensionSettingsActivity dimensions = add(settings, R.id.adddimension, CameraDimensionSettingsActivity.class);
		type(dimensions, R.id.nameedit, "DIM_1000x500");
		type(dimensions, R.id.widthedit, "1000");
		type(dimensions, R.id.heightedit, "500");
		stepBackNextAndSave(dimensions, "DIM_1000x500");
		CameraDimension dimension = CameraDimensionList.getInstanceDimensionByName("DIM_1000x500");
		assertEquals(Integer.valueOf(1000), dimension.getWidth());
		assertEquals(Integer.valueOf(500), dimension.getHeight());
		CameraDimensionList.getInstanceRemoveDimension("DIM_1000x500");
	}

	@Test
	public void testCameraFetchesThePhotoAndVideoAndShowsAnError() throws Exception {
		try (StubCamera stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Fixtures.configure(stub);
			Config.setInstanceCameraSettingsIndex(0);
			TestCameraActivity.temporaryCamera = new Camera("temporary", StubCamera.MODEL, StubCamera.CONTROL, "127.0.0.1", 9, "", 9, "", "");
			CameraSettingsActivity editor = Robolectric.buildActivity(CameraSettingsActivity.class).setup().get();
			editor.findViewById(R.id.testthecamera).performClick();
			Intent intent = shadowOf(editor).getNextStartedActivity();
			assertEquals(TestCameraActivity.class.getName(), intent.getComponent().getClassName());
			TestCameraActivity test = Robolectric.buildActivity(TestCameraActivity.class, intent).setup().get();

			test.findViewById(R.id.testphoto).performClick();
			assertTrue(Fixtures.waitFor(() -> Fixtures.count(stub, "cmd=snapPicture2") >= 2));
			assertEquals("", shown(test, R.id.message));
			assertEquals("", shown(test, R.id.testphotoresult));

			test.findViewById(R.id.testvideo).performClick();
			assertTrue(Fixtures.waitFor(() -> Fixtures.count(stub, "cmd=GetMJStream") >= 2));
			assertEquals("Init :ok", shown(test, R.id.testvideoresult).trim());
			assertEquals("", shown(test, R.id.message));
			test.stopCamera();

			CameraList.getCameraByNum(0).setIntranetPhotoPort(String.valueOf(closedPort()));
			test.findViewById(R.id.testphoto).performClick();
			assertTrue(Fixtures.waitFor(() -> shown(test, R.id.message).contains("ConnectException")));
			assertTrue(shown(test, R.id.message).startsWith("Exception :"));

			// a camera that accepts and stays silent: the buttons answer at once, the tests go on in the background
			try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
				CameraList.getCameraByNum(0).setIntranetPhotoPort(String.valueOf(silent.getLocalPort()));
				CameraList.getCameraByNum(0).setIntranetVideoPort(String.valueOf(silent.getLocalPort()));
				test.stopCamera();
				long start = System.currentTimeMillis();
				test.findViewById(R.id.testphoto).performClick();
				assertTrue(System.currentTimeMillis() - start < Config.getInstanceSocketTimeOutMillis());
				test.stopCamera();
				start = System.currentTimeMillis();
				test.findViewById(R.id.testvideo).performClick();
				assertTrue(System.currentTimeMillis() - start < Config.getInstanceSocketTimeOutMillis());
			}
			test.stopCamera();
		}
	}

	private static int closedPort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return socket.getLocalPort();
		}
	}
}
