package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowLooper;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraList;
import org.syrovan.config.Config;
import org.syrovan.config.MCStorage;
import org.syrovan.stubs.camera.StubCamera;

@RunWith(RobolectricTestRunner.class)
public class MjpegWidgetTest {
	private static final String SNAPSHOT = "GET /cgi-bin/CGIProxy.fcgi?cmd=snapPicture2";

	private StubCamera stub;
	private StubCamera stub2;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() throws Exception {
		stub = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD);
		Fixtures.configure(stub);
		Config.setInstanceWidgetCameraIndexList(new ArrayList<Integer>());
		widgets = shadowOf(AppWidgetManager.getInstance(Fixtures.context()));
	}

	@After
	public void tearDown() {
		stub.stop();
		if (stub2 != null) stub2.stop();
	}

	/** The launcher places the widget and runs its configuration screen; the widget shows the camera's snapshot. */
	@Test
	public void addedWidgetShowsSnapshotOfEachSize() throws Exception {
		Class<?>[] sizes = {MjpegWidgetProvider1X1.class, MjpegWidgetProvider2X1.class, MjpegWidgetProvider2X2.class,
				MjpegWidgetProvider3X2.class, MjpegWidgetProvider4X3.class};
		for (Class<?> size : sizes) {
			ActivityInfo receiver = Fixtures.context().getPackageManager().getReceiverInfo(
					new ComponentName(Fixtures.context(), size), PackageManager.GET_META_DATA);
			assertNotEquals(0, receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
			int id = widgets.createWidget(size.asSubclass(MjpegWidgetProvider.class), R.layout.widget_layout);
			Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
					.setClass(Fixtures.context(), MjpegWidgetConfiguration.class)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
			Activity activity = Robolectric.buildActivity(MjpegWidgetConfiguration.class, configure).setup().get();
			((TextView) activity.findViewById(R.id.refresheveryedit)).setText("600");
			activity.findViewById(R.id.okbutton).performClick();
			ShadowActivity shadow = shadowOf(activity);
			assertEquals(Activity.RESULT_OK, shadow.getResultCode());
			assertEquals(id, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
			assertEquals(600, (int) Config.getInstanceRefreshWidget());

			Bitmap picture = picture(id);
			assertEquals(size.getSimpleName(), StubCamera.WIDTH, picture.getWidth());
			assertEquals(StubCamera.HEIGHT, picture.getHeight());
			assertTrue(label(id).startsWith("stub (0) - "));
		}
		assertEquals(sizes.length, Fixtures.count(stub, SNAPSHOT));
	}

	/** next/back buttons switch the widget between two cameras, within the list; save keeps the choice in the file. */
	@Test
	public void nextAndPreviousSwitchCamera() throws Exception {
		stub2 = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD);
		CameraList.getInstanceAddCamera(new Camera("stub2", StubCamera.MODEL, StubCamera.CONTROL, "127.0.0.1",
				stub2.httpPort(), "127.0.0.1", stub2.httpPort(), Fixtures.USER, Fixtures.PASSWORD));
		new MCStorage().serializeConfigurationForContext(Fixtures.context(), false);
		int id = widgets.createWidget(MjpegWidgetProvider2X2.class, R.layout.widget_layout);
		assertTrue(label(id).startsWith("stub (0)"));

		click(id, R.id.next);
		assertTrue(label(id).startsWith("stub2 (1)"));
		assertEquals(1, Fixtures.count(stub2, SNAPSHOT));
		assertEquals(StubCamera.WIDTH, picture(id).getWidth());
		click(id, R.id.next);
		assertTrue(label(id).startsWith("stub2 (1)"));

		click(id, R.id.save);
		Config.setInstanceWidgetCameraIndexList(new ArrayList<Integer>());
		new MCStorage().deSerializeConfiguration(MCStorage.getInternalFilename(Fixtures.context(), false));
		assertEquals(1, Config.getInstanceWidgetCameraIndex(0));

		click(id, R.id.back);
		click(id, R.id.back);
		assertTrue(label(id).startsWith("stub (0)"));
		assertEquals(3, Fixtures.count(stub, SNAPSHOT));
	}

	/**
	 * the picture and refresh buttons fetch a new snapshot; the internet-mode button switches the mode and its label;
	 * the buttons keep working when the host builds the widget again from what it was last sent
	 */
	@Test
	public void refreshAndInternetModeButtons() throws Exception {
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		int id = widgets.createWidget(MjpegWidgetProvider4X3.class, R.layout.widget_layout);
		assertEquals("Intranet", text(id, R.id.internetModeText));
		click(id, R.id.photoImageView);
		click(id, R.id.refresh);
		assertEquals(3, Fixtures.count(stub, SNAPSHOT));

		click(id, R.id.internetModeButton);
		assertTrue(Config.getInstanceInternetMode());
		assertEquals("Internet", text(id, R.id.internetModeText));
		click(id, R.id.internetModeButton);
		assertEquals("Intranet", text(id, R.id.internetModeText));
	}

	/**
	 * a camera that does not answer gives a grey picture of its photo size, and while it is silent a refresh of its
	 * widgets leaves the main thread free; no camera at all is said on the label
	 */
	@Test
	public void widgetWithoutPicture() throws Exception {
		Camera camera = CameraList.getInstanceCameraByNum(0);
		widgets.createWidget(MjpegWidgetProvider1X1.class, R.layout.widget_layout);
		stub.stop();
		int id = widgets.createWidget(MjpegWidgetProvider1X1.class, R.layout.widget_layout);
		Bitmap grey = picture(id);
		assertEquals((int) camera.getPhotoWidth(), grey.getWidth());
		assertEquals((int) camera.getPhotoHeight(), grey.getHeight());
		assertEquals(Color.LTGRAY, grey.getPixel(0, 0));

		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			camera.setIntranetPhotoPort(silent.getLocalPort());
			long start = System.currentTimeMillis();
			widgets.getViewFor(id).findViewById(R.id.refresh).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(System.currentTimeMillis() - start < Config.getInstanceConnectTimeOutMillis());
		}
		updated();

		CameraList.clear();
		click(id, R.id.refresh);
		assertEquals("No camera selected (0)", label(id));
	}

	private void click(int id, int button) throws Exception {
		widgets.getViewFor(id).findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
		updated();
	}

	/** waits until the widgets' broadcasts that went on in the background have ended */
	private static void updated() throws Exception {
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			ShadowBroadcastReceiver receiver = shadowOf(wrapper.broadcastReceiver);
			if (receiver.wentAsync()) {
				Shadow.<ShadowBroadcastPendingResult>extract(receiver.getOriginalPendingResult()).getFuture().get(20, TimeUnit.SECONDS);
			}
		}
	}

	private Bitmap picture(int id) {
		ImageView image = widgets.getViewFor(id).findViewById(R.id.photoImageView);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	private String label(int id) {
		return text(id, R.id.labelview);
	}

	private String text(int id, int view) {
		return ((TextView) widgets.getViewFor(id).findViewById(view)).getText().toString();
	}

}
