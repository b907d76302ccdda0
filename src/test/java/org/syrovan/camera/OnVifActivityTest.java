package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.syrovan.camera.recycler.OnVifViewHolder;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraFoundList;
import org.syrovan.config.CameraList;
import org.syrovan.config.Config;
import org.syrovan.config.MCStorage;
import org.syrovan.stubs.camera.StubCamera;

/** OnVifActivity against the stand-in camera, whose discovery responder the discoveryAddress setting points at. */
@RunWith(RobolectricTestRunner.class)
public class OnVifActivityTest {

	private StubCamera stub;

	@Before
	public void setUp() throws Exception {
		stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD);
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	@Test
	public void scanFindsTheStandInAndAddAllCreatesCamerasWithWorkingUrls() throws Exception {
		saveConfiguration(false);
		OnVifActivity activity = scan(false);
		OnVifViewHolder row = row(activity);
		assertEquals("stubcamera", row.getName().getText().toString());
		String information = row.getInformation().getText().toString();
		// The row shows the http port and the picture size 320/240 it learned from the stub.
		assertTrue(information, information.contains("Ports: " + stub.httpPort() + " & ") && information.contains("W/H :320/240"));
		// The user and password typed in scan() appear as is in the snapshot query.
		String snapshot = "http://127.0.0.1:" + stub.httpPort() + "/cgi-bin/CGIProxy.fcgi?cmd=snapPicture2&usr=admin&pwd=secret";
		assertTrue(information, information.contains("JPG : " + snapshot));
		assertTrue(information, information.contains("HTTP Model : FOSCAM720(" + stub.httpPort() + ")"));
		assertTrue(stub.requests().contains("PROBE 127.0.0.1:3702"));

		row.getTesthttpcamera().performClick();
		assertEquals(TestCameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The tested camera is handed to TestCameraActivity through a static field, not through
		// the intent.
		assertEquals(snapshot, TestCameraActivity.temporaryCamera.getPhotoUrl(false));

		row.getAddall().performClick();
		// Adding runs in the background; the log line for the device marks it finished. Waits up
		// to 30 s.
		assertTrue(Fixtures.waitFor(() -> text(activity, R.id.logView).contains("OnVif Camera - Id:127.0.0.1"), 30000));
		// Add-all creates two cameras per device, named with the suffixes _H_O and _R_O.
		Camera camera = CameraList.getInstanceCameraByName("stubcamera_127.0.0.1_H_O");
		assertNotNull(CameraList.getInstanceCameraByName("stubcamera_127.0.0.1_R_O"));
		Bitmap photo = new MjpegInputStream(activity, camera, false, false).readJpegFrame();
		assertEquals(StubCamera.WIDTH, photo.getWidth());
		MjpegInputStream video = new MjpegInputStream(activity, camera, true, false);
		assertEquals(StubCamera.HEIGHT, video.readMjpegFrame().getHeight());
		video.close();
		// The added camera fetched its photo from the same path the row displayed.
		assertTrue(stub.requests().contains("GET " + snapshot.substring(snapshot.indexOf("/cgi-bin"))));
	}

	@Test
	public void ignoreExistingSkipsTheHttpCameraAlreadyInTheList() throws Exception {
		saveConfiguration(true);
		OnVifActivity activity = scan(true);
		row(activity).getAddall().performClick();
		assertTrue(Fixtures.waitFor(() -> text(activity, R.id.logView).contains("http://127.0.0.1:" + stub.httpPort() + " - Ignored"), 30000));
		assertNotNull(CameraList.getInstanceCameraByName("stubcamera_127.0.0.1_R_O"));
		assertNull(CameraList.getInstanceCameraByName("stubcamera_127.0.0.1_H_O"));
		// Two: the configured camera and the new _R_O one; no _H_O copy of the existing http
		// camera.
		assertEquals(2, CameraList.getCount());
	}

	/** The user's saved configuration: the discovery setting on the stand-in, and its camera or none */
	private void saveConfiguration(boolean withCamera) {
		CameraFoundList.clear();
		if (withCamera) {
			Fixtures.configure(stub);
		} else {
			// Without configure(), the permissions and the Config instance are set up here before
			// the list is emptied.
			Fixtures.grantPermissions();
			Config.getInstance();
			CameraList.clear();
		}
		Config.setInstanceDiscoveryAddress("127.0.0.1:" + stub.discoveryPort());
		// The activity starts from the saved configuration, so the discovery address must be in
		// the file.
		new MCStorage().serializeConfigurationForContext(Fixtures.context(), false);
	}

	private OnVifActivity scan(boolean ignoreExisting) throws InterruptedException {
		OnVifActivity activity = Robolectric.buildActivity(OnVifActivity.class).setup().get();
		((CheckBox) activity.findViewById(R.id.ignoreexisting)).setChecked(ignoreExisting);
		((TextView) activity.findViewById(R.id.usernameedit)).setText(Fixtures.USER);
		((TextView) activity.findViewById(R.id.passwordedit)).setText(Fixtures.PASSWORD);
		activity.findViewById(R.id.scan).performClick();
		RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
		// Scanning is asynchronous; a first row appears once a device was found. Waits up to 30 s.
		assertTrue(Fixtures.waitFor(() -> recyclerView.findViewHolderForAdapterPosition(0) != null, 30000));
		return activity;
	}

	private static OnVifViewHolder row(OnVifActivity activity) {
		return (OnVifViewHolder) ((RecyclerView) activity.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0);
	}

	private static String text(OnVifActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

}
