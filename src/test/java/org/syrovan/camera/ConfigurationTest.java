package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupHelper;
import android.app.backup.BackupManager;
import android.os.ParcelFileDescriptor;
import android.content.Context;
import android.widget.Spinner;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupManager;
import org.robolectric.util.ReflectionHelpers;
import org.syrovan.camera.permissions.GrantPermissions;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraControl;
import org.syrovan.config.CameraControlList;
import org.syrovan.config.CameraControlURL;
import org.syrovan.config.CameraDimension;
import org.syrovan.config.CameraDimensionList;
import org.syrovan.config.CameraList;
import org.syrovan.config.CameraModel;
import org.syrovan.config.CameraModelList;
import org.syrovan.config.Config;
import org.syrovan.config.MCStorage;
import org.syrovan.notification.NotificationHistory;
import org.syrovan.stubs.camera.StubCamera;

/** Saving, loading and importing MCIPCameraViewer.xml, through MCStorage and the app's menus. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

	/** The runtime permissions granted, and taken note of as the launcher (MjpegActivity) does: the app saves only then. */
	static void launched() {
		Fixtures.grantPermissions();
		GrantPermissions.grantPermission(Fixtures.context());
	}

	/** Two cameras, one of them on a user model, control and dimension. */
	private static void buildConfiguration() {
		// The permissions must be granted first, or the app does not save.
		launched();
		Config.getInstance();
		clearLists();
		// A user model whose init and snap URLs, video height 768 and audio flag are read back by
		// assertConfiguration.
		CameraModelList.getInstanceAddModel(new CameraModel("MY_MODEL", "my model", "http://{host}:{port}/init",
				"http://{host}:{port}/snap.jpg", 800, 600, "", "rtsp://{host}:{port}/live", 1024, 768, true, false));
		CameraControl control = new CameraControl("MY_CONTROL", "my control");
		control.setCameraReboot(new CameraControlURL("http://{host}:{port}/reboot", ""));
		CameraControlList.getInstanceAddControl(control);
		CameraDimensionList.getInstanceAddDimension(new CameraDimension("DIM_800x450", "Width : 800 / Height : 450", 800, 450));
		Camera first = new Camera("garden", "MY_MODEL", "MY_CONTROL", "192.168.1.20", 8081, "garden.example.org", 9081, "bob", "pw1");
		first.setPhotoDimension(CameraDimensionList.getInstanceDimensionByName("DIM_800x450"));
		first.setOnPanorama(false);
		CameraList.getInstanceAddCamera(first);
		// This camera uses the stub's model and control. clearLists keeps those, so they survive a
		// reset.
		CameraList.getInstanceAddCamera(new Camera("door", StubCamera.MODEL, StubCamera.CONTROL, "192.168.1.21", 88, "door.example.org", 8888, "ann", "pw2"));
		Config.setInstancePushServerUrl("http://127.0.0.1/cgi-bin/registerfcm.cgi?token={token}");
		Config.setInstancePanoramaColumns(3);
		// The count for index 6 is set to 7. resetValues sets it to 1, so only a load can bring 7
		// back.
		Config.setInstanceNotificationCount(6, 7);
	}

	/* the user's cameras, models, controls and dimension; the system's stay, as in the app's reset */
	private static void clearLists() {
		CameraList.clear();
		CameraModelList.clear();
		CameraControlList.clear();
		// Only the user's dimension is removed by name. The system dimensions stay.
		CameraDimensionList.getInstanceRemoveDimension("DIM_800x450");
	}

	/**
	 * Each value checked here differs from what resetValues leaves, so a field that fails to load
	 * makes this fail.
	 */
	private static void assertConfiguration() {
		assertEquals(2, CameraList.getCount());
		Camera garden = CameraList.getCameraByName("garden");
		assertEquals("192.168.1.20", garden.getIntranetHost());
		assertEquals(Integer.valueOf(9081), garden.getInternetVideoPort());
		assertEquals("bob", garden.getUsername());
		assertEquals("pw1", garden.getPassword());
		assertFalse(garden.getOnPanorama());
		assertEquals("MY_MODEL", garden.getCameraModel().getName());
		assertEquals("http://{host}:{port}/snap.jpg", garden.getCameraModel().getCameraPhotoUrls().getUrl());
		assertEquals("http://{host}:{port}/init", garden.getCameraModel().getCameraPhotoUrls().getInitUrl());
		assertEquals(Integer.valueOf(768), garden.getCameraModel().getCameraVideoUrls().getHeight());
		assertTrue(garden.getCameraModel().getEnableAudio());
		assertEquals("http://{host}:{port}/reboot", garden.getCameraControl().getCameraReboot().getStartUrl());
		assertEquals(Integer.valueOf(800), garden.getPhotoWidth());
		assertEquals(Integer.valueOf(450), garden.getPhotoHeight());
		Camera door = CameraList.getCameraByName("door");
		assertEquals(Integer.valueOf(8888), door.getInternetVideoPort());
		assertEquals(StubCamera.CONTROL, door.getCameraControl().getName());
		assertNotNull(door.getCameraModel().getCameraVideoUrls());
		assertEquals("http://127.0.0.1/cgi-bin/registerfcm.cgi?token={token}", Config.getInstancePushServerUrl());
		assertEquals(3, Config.getInstancePanoramaColumns());
		assertEquals(7, Config.getInstanceNotificationCount(6));
	}

	private static void resetValues() {
		clearLists();
		Config.setInstancePushServerUrl("");
		Config.setInstancePanoramaColumns(1);
		Config.setInstanceNotificationCount(6, 1);
	}

	@Test
	public void savedConfigurationLoadsBack() {
		Context context = Fixtures.context();
		buildConfiguration();
		// The flag is set before saving, so its being false after the load shows that loading
		// clears it.
		Config.setConfigurationHasChanged("test", true);
		new MCStorage().serializeConfigurationForContext(context, false);
		assertTrue(Fixtures.read(MCStorage.getInternalFilename(context, false)).contains("garden"));
		resetValues();
		// Reset removed the user model, so the load must create it again.
		assertNull(CameraModelList.getInstanceModelByName("MY_MODEL"));

		new MCStorage().deSerializeConfigurationForContextInternal(context, false);

		assertConfiguration();
		assertFalse(Config.getConfigurationHasChanged());
	}

	@Test
	public void settingsImportsTheReceivedCopy() throws Exception {
		Context context = Fixtures.context();
		buildConfiguration();
		File shared = MCStorage.getInternalSharedFilename(context, false);
		// The configuration is written where a received copy is kept, as if it had come from
		// another device.
		new MCStorage().serializeConfiguration(shared);
		resetValues();
		// These old entries must be replaced by the import, not merged with it.
		CameraModelList.getInstanceAddModel(new CameraModel("OLD_MODEL", "", "", "", 1, 1, "", "", 1, 1, false, false));
		CameraList.getInstanceAddCamera(new Camera("old", StubCamera.MODEL, StubCamera.CONTROL, "10.0.0.1", 80, "", 80, "", ""));
		Config.setInstanceShareConfiguration(true);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		shadowOf(settings).clickMenuItem(R.id.importconfig);

		assertConfiguration();
		assertNull(CameraList.getCameraByName("old"));
		assertNull(CameraModelList.getInstanceModelByName("OLD_MODEL"));
		assertFalse(shared.exists());
		// The backup file keeps the configuration from before the import, including camera "old".
		assertTrue(Fixtures.read(MCStorage.getExternalBackupFilename(false)).contains("\"old\""));
		assertEquals(settings.getString(R.string.configurationimported), Fixtures.toast());
		// The spinner shows the two imported cameras, so the screen is refreshed after the import.
		assertEquals(2, ((Spinner) settings.findViewById(R.id.cameras)).getCount());
	}

	@Test
	public void mainMenuSavesAndReloadsAndTheBackupAgentBacksUp() throws Exception {
		try (StubCamera stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Context context = Fixtures.context();
			Fixtures.configure(stub);
			File file = MCStorage.getInternalFilename(context, false);
			ShadowBackupManager backup = Shadow.extract(new BackupManager(context));
			MjpegActivity main = Robolectric.buildActivity(MjpegActivity.class).setup().get();

			CameraList.getCameraByNum(0).setName("saved");
			shadowOf(main).clickMenuItem(R.id.saveconfig);
			// Saving may finish after the click returns, so the test polls the file.
			assertTrue(Fixtures.waitFor(() -> Fixtures.read(file).contains("\"saved\"")));
			// Saving also reports changed data to BackupManager.
			assertTrue(backup.isDataChanged());

			CameraList.getCameraByNum(0).setName("not saved");
			// Loading discards the unsaved rename and restores the saved name.
			shadowOf(main).clickMenuItem(R.id.loadconfig);
			assertEquals(1, CameraList.getCount());
			assertEquals("saved", CameraList.getCameraByNum(0).getName());

			// the agent's file helper names the file the app writes (its native copy does not run here), and onBackup reports it
			ConfigBackupAgent agent = BackupAgentController.of(new ConfigBackupAgent()).create().get();
			// These are private fields of the platform's backup helper classes, read by
			// reflection. The test depends on those field names.
			Map<String, BackupHelper> helpers = ReflectionHelpers.getField(ReflectionHelpers.getField(agent, "mDispatcher"), "mHelpers");
			String[] files = ReflectionHelpers.getField(helpers.get(ConfigBackupAgent.FILE_HELPER_KEY), "mFiles");
			assertEquals(file, new File(agent.getFilesDir(), files[0]));
			ParcelFileDescriptor state = ParcelFileDescriptor.open(new File(context.getCacheDir(), "backup.state"),
					ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
			// onBackup must add a notification whose text starts with the backupdone string.
			agent.onBackup(null, BackupDataOutputFactory.newInstance(), state);
			assertTrue(NotificationHistory.listDescending().get(0).getContentText().startsWith(context.getString(R.string.backupdone)));
		}
	}
}
