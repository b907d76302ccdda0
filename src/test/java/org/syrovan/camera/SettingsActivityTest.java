package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraList;
import org.syrovan.config.CameraModelList;
import org.syrovan.config.Config;
import org.syrovan.config.MCStorage;
import org.syrovan.utils.StyleUtils;

/** The Settings screen: general options, the camera list and its camera editor, and the mistakes it checks for. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Builds the Settings screen over a fresh camera list made from name and host pairs. An odd
	 * count of arguments would index past the end. Every camera gets model FOSCAM720 and port 88,
	 * which later checks rely on.
	 */
	private static SettingsActivity settings(String... cameras) {
		ConfigurationTest.launched();
		Config.getInstance();
		CameraList.clear();
		for (int i = 0; i < cameras.length; i += 2) {
			CameraList.getInstanceAddCamera(new Camera(cameras[i], "FOSCAM720", "FOSCAM_HD_PTZ", cameras[i + 1], 88, "", 88, "", ""));
		}
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private static void set(SettingsActivity settings, int id, String text) {
		((TextView) settings.findViewById(id)).setText(text);
	}

	private static String text(SettingsActivity settings, int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	private static List<String> names() {
		List<String> names = new ArrayList<>();
		for (Camera camera : CameraList.getInstanceCameraList()) {
			names.add(camera.getName());
		}
		return names;
	}

	private static void click(SettingsActivity settings, int id, int position) {
		((Spinner) settings.findViewById(R.id.cameras)).setSelection(position);
		settings.findViewById(id).performClick();
	}

	/**
	 * Confirms the newest dialog, then idles the main looper so whatever the click posted runs
	 * before the next assertion.
	 */
	private static void yes() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void optionsAreShownAndSavedBackAndAThemeChangeIsApplied() throws Exception {
		// Config is a shared singleton, so the values are set before the screen is built to prove
		// it shows them.
		Config.getInstance();
		Config.setInstanceConnectTimeOutMillis(3210);
		Config.setInstanceUseLibCurl(false);
		Config.setInstancePanoramaColumns(2);
		Config.setInstanceNotificationCount(3, 4);
		Config.setInstanceThemeName(StyleUtils.DEFAULT);
		float textSize = Config.getInstanceTextSize();
		SettingsActivity settings = settings();
		assertEquals("3210", text(settings, R.id.connecttimeoutedit));
		assertFalse(((CheckBox) settings.findViewById(R.id.uselibcurl)).isChecked());
		assertEquals("2", text(settings, R.id.castpanoramacoledit));
		// Slot 3 was given 4 above.
		assertEquals("4", text(settings, R.id.notification3));
		// Locale.US with one decimal keeps the point as the separator, e.g. 30.5 shows as "30.5".
		assertEquals(String.format(Locale.US, "%.1f", Config.getInstanceTextSize()), text(settings, R.id.textsizeedit));

		set(settings, R.id.connecttimeoutedit, "4321");
		((CheckBox) settings.findViewById(R.id.uselibcurl)).setChecked(true);
		set(settings, R.id.pushserverurl, "http://127.0.0.1:1/cgi-bin/registerfcm.cgi?token={token}");
		set(settings, R.id.notification3, "99");
		set(settings, R.id.textsizeedit, "30.5");
		set(settings, R.id.recordingframeedit, "12");
		shadowOf(settings).clickMenuItem(R.id.saveconfig);
		assertEquals(Integer.valueOf(4321), Config.getInstanceConnectTimeOutMillis());
		assertTrue(Config.getInstanceUseLibCurl());
		// 99 was typed, but 25 is expected, so the saved count is capped at 25.
		assertEquals(25, Config.getInstanceNotificationCount(3));
		assertEquals(30.5f, Config.getInstanceTextSize(), 0.01f);
		assertEquals(Integer.valueOf(12), Config.getInstanceRecordingFrameRate());
		File file = MCStorage.getInternalFilename(settings, false);
		// The file is written asynchronously, so the test polls for both the timeout and the
		// unescaped {token} placeholder.
		assertTrue(Fixtures.waitFor(() -> Fixtures.read(file).contains("connectTimeOutMillis=\"4321\"")
				&& Fixtures.read(file).contains("registerfcm.cgi?token={token}")));

		((Spinner) settings.findViewById(R.id.themes)).setSelection(3);
		// Idling lets the selection listener run and raise the restart dialog that yes() confirms.
		ShadowLooper.idleMainLooper();
		yes();
		assertTrue(Fixtures.waitFor(() -> Fixtures.read(file).contains(StyleUtils.THEME_MATERIAL_DARK)));
		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(MjpegActivity.class.getName(), restart.getComponent().getClassName());
		MjpegActivity main = Robolectric.buildActivity(MjpegActivity.class, restart).setup().get();
		assertEquals(R.style.AppMaterialDarkTheme, (int) shadowOf(main).callGetThemeResId());
		// Restores the global theme and text size so later tests do not start with this test's
		// values.
		Config.setInstanceThemeName(StyleUtils.DEFAULT);
		Config.setInstanceTextSize(textSize);
	}

	@Test
	public void camerasAreAddedEditedCopiedMovedSortedAndRemoved() throws Exception {
		SettingsActivity settings = settings("b", "10.0.0.9", "a", "10.0.0.10");

		settings.findViewById(R.id.addcamera).performClick();
		Intent edit = shadowOf(settings).getNextStartedActivity();
		assertEquals(CameraSettingsActivity.class.getName(), edit.getComponent().getClassName());
		// The new camera takes index 2, after the two seeded cameras at 0 and 1.
		assertEquals(2, Config.getInstanceCameraSettingsIndex());
		CameraSettingsActivity editor = Robolectric.buildActivity(CameraSettingsActivity.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.nameedit)).setText("c");
		((EditText) editor.findViewById(R.id.intranethostnameedit)).setText("10.0.0.1");
		((EditText) editor.findViewById(R.id.intranetvideoportedit)).setText("8554");
		shadowOf(editor).clickMenuItem(R.id.saveconfig);
		Camera added = CameraList.getCameraByNum(2);
		assertEquals("c", added.getName());
		assertEquals("10.0.0.1", added.getIntranetHost());
		assertEquals(Integer.valueOf(8554), added.getIntranetVideoPort());
		File file = MCStorage.getInternalFilename(settings, false);
		assertTrue(Fixtures.waitFor(() -> Fixtures.read(file).contains("intranetVideoPort=\"8554\"")));

		click(settings, R.id.editcamera, 1);
		assertEquals(1, Config.getInstanceCameraSettingsIndex());
		assertEquals(CameraSettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// Copying "c" at position 2 appends a camera named CAMERA_#3 that keeps c's host.
		click(settings, R.id.copycamera, 2);
		assertEquals("10.0.0.1", CameraList.getCameraByName("CAMERA_#3").getIntranetHost());
		// Moving position 1 up swaps it with position 0: b,a becomes a,b.
		click(settings, R.id.upcamera, 1);
		assertEquals(List.of("a", "b", "c", "CAMERA_#3"), names());
		click(settings, R.id.downcamera, 0);
		assertEquals(List.of("b", "a", "c", "CAMERA_#3"), names());
		click(settings, R.id.sortbyname, 0);
		// The expected order puts the upper-case CAMERA_#3 ahead of the lower-case names.
		assertEquals(List.of("CAMERA_#3", "a", "b", "c"), names());
		click(settings, R.id.sortbyip, 0);
		assertEquals(List.of("CAMERA_#3", "c", "a", "b"), names());
		click(settings, R.id.removecamera, 0);
		yes();
		assertEquals(List.of("c", "a", "b"), names());
		assertEquals(settings.getString(R.string.cameradeleted), Fixtures.toast());
		// The spinner must be refilled after the removal, not just the list.
		assertEquals(3, ((Spinner) settings.findViewById(R.id.cameras)).getCount());

		set(settings, R.id.newinternetaddress, "home.example.org");
		settings.findViewById(R.id.changeinternetaddress).performClick();
		assertEquals("home.example.org", CameraList.getCameraByName("a").getInternetHost());
		settings.findViewById(R.id.resetinternetaddress).performClick();
		assertEquals("10.0.0.10", CameraList.getCameraByName("a").getInternetHost());

		settings.findViewById(R.id.adddemocamera).performClick();
		assertNotNull(CameraList.getCameraByName("TRACKFIELD"));
		assertNotNull(CameraModelList.getInstanceModelByName("OREGON800"));
		settings.findViewById(R.id.deldemocamera).performClick();
		assertNull(CameraList.getCameraByName("TRACKFIELD"));
		// Removing the demo camera must leave the other cameras and their order untouched.
		assertEquals(List.of("c", "a", "b"), names());
	}

	@Test
	public void harmlessMistakesGiveTheAppsOwnMessages() throws Exception {
		SettingsActivity settings = settings("a", "10.0.0.10");
		// Import is tried twice: with sharing off, then with sharing on but no shared file. Each
		// gives its own message.
		Config.setInstanceShareConfiguration(false);
		shadowOf(settings).clickMenuItem(R.id.importconfig);
		assertEquals(settings.getString(R.string.shareconfnotenabled), Fixtures.toast());
		Config.setInstanceShareConfiguration(true);
		MCStorage.getInternalSharedFilename(settings, false).delete();
		shadowOf(settings).clickMenuItem(R.id.importconfig);
		assertEquals(settings.getString(R.string.nothingtoimport), Fixtures.toast());

		String password = Config.getInstanceGeneralPassword();
		set(settings, R.id.generalpasswordedit, "one");
		set(settings, R.id.generalpasswordconfirmedit, "two");
		shadowOf(settings).clickMenuItem(R.id.saveconfig);
		// A password and confirmation that differ leave the stored password as it was.
		assertEquals(settings.getString(R.string.passwordnotchanged), Fixtures.toast());
		assertEquals(password, Config.getInstanceGeneralPassword());

		Spinner models = settings.findViewById(R.id.models);
		models.setSelection(CameraModelList.getInstanceModelIndex("FOSCAM720"));
		// The seeded camera uses FOSCAM720, and the removal is expected to be refused with a
		// message.
		settings.findViewById(R.id.removemodel).performClick();
		yes();
		assertEquals(settings.getString(R.string.modelnotdeleted), Fixtures.toast());
		assertNotNull(CameraModelList.getInstanceModelByName("FOSCAM720"));

		Config.setInstanceCameraSettingsIndex(0);
		// Without an intent, the editor opens the camera at the Config index set just above.
		CameraSettingsActivity editor = Robolectric.buildActivity(CameraSettingsActivity.class).setup().get();
		((EditText) editor.findViewById(R.id.intranetvideoportedit)).setText("");
		shadowOf(editor).clickMenuItem(R.id.saveconfig);
		// An empty port field keeps the port the camera already had, 88.
		assertEquals(Integer.valueOf(88), CameraList.getCameraByName("a").getIntranetVideoPort());
	}
}
