package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.syrovan.camera.permissions.GrantPermissions;
import org.syrovan.config.Config;
import org.syrovan.config.MCStorage;
import org.syrovan.notification.NotificationHistory;
import org.syrovan.notification.NotificationItem;
import org.syrovan.notification.Notifications;
import org.syrovan.stubs.camera.StubCamera;
import org.syrovan.stubs.push.StubPushServer;
import org.syrovan.utils.NotificationUtils;

/** Push notifications: FCM message to notification and history, its buttons, the history screen, the token's publication. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static final String SNAPSHOT = "/cgi-bin/CGIProxy.fcgi?cmd=snapPicture2&usr=" + Fixtures.USER + "&pwd=" + Fixtures.PASSWORD;
	private static final String NOWHERE = "http://127.0.0.1:1";

	private final Context context = Fixtures.context();
	private final NotificationManager manager = context.getSystemService(NotificationManager.class);

	@Before
	public void setUp() {
		Config.getInstance();
		Config.setInstanceFcmPicture(true);
		Config.setInstanceInternetMode(false);
		Config.setInstanceSaveNotificationEvery(10);
		manager.cancelAll();
		NotificationHistory.clean();
		NotificationHistory.setChanged(false);
		NotificationHistory.setLoaded(true);
		MCStorage.saveNotificationHistory(context);
	}

	/** The bundle Firebase hands over: data keys, and the notification part when text is given */
	private static RemoteMessage message(String title, String intranet, String internet, String picture, String text) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("body", title + " body");
		bundle.putString("intranet", intranet);
		bundle.putString("internet", internet);
		bundle.putString("picture", picture);
		if (text != null) {
			bundle.putString("gcm.n.e", "1");
			bundle.putString("gcm.n.title", text);
			bundle.putString("gcm.n.body", text + " body");
		}
		return new RemoteMessage(bundle);
	}

	private static void receive(RemoteMessage message) {
		Robolectric.setupService(MCFirebaseCloudMessagingService.class).onMessageReceived(message);
	}

	/** A new process: nothing in memory, the history to be loaded from the cache again */
	private static void restart() {
		NotificationHistory.clean();
		NotificationHistory.setChanged(false);
		NotificationHistory.setLoaded(false);
	}

	private List<String> titles(List<NotificationItem> items) {
		List<String> titles = new ArrayList<>();
		for (NotificationItem item : items) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	/** The expanded view of a posted notification, as the status bar shows it */
	private View expanded(StatusBarNotification posted) {
		return posted.getNotification().bigContentView.apply(context, new FrameLayout(context));
	}

	private StatusBarNotification posted(String title) {
		for (StatusBarNotification posted : manager.getActiveNotifications()) {
			if (title.equals(((TextView) expanded(posted).findViewById(R.id.title)).getText().toString())) {
				return posted;
			}
		}
		return null;
	}

	private static int width(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void fcmMessageBecomesNotificationsAndJoinsTheStoredHistory() throws Exception {
		try (StubCamera camera = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Config.setInstanceSaveNotificationEvery(1);
			Fixtures.configure(camera);
			String intranet = "http://127.0.0.1:" + camera.httpPort();
			NotificationUtils.sendFCMMessageNotification(context, "Older", "from an earlier run");
			manager.cancelAll();
			restart();

			receive(message("Door", intranet, NOWHERE, SNAPSHOT, "Text"));

			assertEquals(2, manager.getActiveNotifications().length);
			View door = expanded(posted("Door"));
			assertEquals("Door body", ((TextView) door.findViewById(R.id.bigtext)).getText().toString());
			assertEquals(StubCamera.WIDTH, width((ImageView) door.findViewById(R.id.picture)));
			assertTrue(camera.requests().contains("GET " + SNAPSHOT));
			View text = expanded(posted("Text"));
			assertEquals("Text body", ((TextView) text.findViewById(R.id.bigtext)).getText().toString());
			assertNull(text.findViewById(R.id.picture));

			restart();
			MCStorage.loadNotificationHistory(context);
			List<NotificationItem> history = NotificationHistory.listDescending();
			assertEquals(List.of("Text", "Door", "Older"), titles(history));
			assertEquals(intranet + SNAPSHOT, history.get(1).getUrl());
			assertEquals(StubCamera.WIDTH, history.get(1).getBitmap().getWidth());
			assertEquals(8, history.get(1).getOriginalId());
			assertNull(history.get(0).getUrl());
		}
	}

	@Test
	public void notificationButtonsAndNotificationActivityActOnTheNotifications() throws Exception {
		try (StubCamera camera = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Fixtures.configure(camera);
			String intranet = "http://127.0.0.1:" + camera.httpPort();
			receive(message("One", intranet, NOWHERE, SNAPSHOT, null));
			receive(message("Two", intranet, NOWHERE, SNAPSHOT, null));

			expanded(posted("One")).findViewById(R.id.ok).performClick();
			ShadowLooper.idleMainLooper();
			assertNull(posted("One"));
			assertNotNull(posted("Two"));

			expanded(posted("Two")).findViewById(R.id.picture).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(0, manager.getActiveNotifications().length);
			Intent show = shadowOf((Application) context).getNextStartedActivity();
			assertEquals(ShowWebActivity.class.getName(), show.getComponent().getClassName());
			assertEquals(intranet + SNAPSHOT, show.getStringExtra("URL_STRING"));

			receive(message("Three", intranet, NOWHERE, SNAPSHOT, "Four"));
			expanded(posted("Three")).findViewById(R.id.clear).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(0, manager.getActiveNotifications().length);

			receive(message("Five", intranet, NOWHERE, SNAPSHOT, "Six"));
			int id = posted("Five").getId();
			Activity activity = Robolectric.buildActivity(NotificationActivity.class, new Intent(context, NotificationActivity.class)
					.putExtra(NotificationUtils.FLAVOR_TYPE, "normal").putExtra(NotificationUtils.NOTIFICATION_ID, id)
					.putExtra(NotificationUtils.ACTION_TYPE, Notifications.ACTION_NOTIFICATION_OK)).create().get();
			assertTrue(activity.isFinishing());
			assertNull(posted("Five"));
			assertNotNull(posted("Six"));
			activity = Robolectric.buildActivity(NotificationActivity.class, new Intent(context, NotificationActivity.class)
					.putExtra(NotificationUtils.FLAVOR_TYPE, "normal").putExtra(NotificationUtils.NOTIFICATION_ID, id)
					.putExtra(NotificationUtils.ACTION_TYPE, Notifications.ACTION_NOTIFICATION_CANCEL_ALL)).create().get();
			assertTrue(activity.isFinishing());
			assertEquals(0, manager.getActiveNotifications().length);
		}
	}

	/** About > notification history, the way the app opens it */
	private ActivityController<NotificationHistoryActivity> openHistory() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.notificationhistory).performClick();
		Intent intent = shadowOf(about).getNextStartedActivity();
		return Robolectric.buildActivity(NotificationHistoryActivity.class, intent).setup();
	}

	private static View row(Activity activity, int position) {
		RecyclerView list = activity.findViewById(R.id.recyclerView);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** the history screen opens while an entry's picture server is silent, and shows the picture once it comes */
	@Test
	public void historyScreenDoesNotWaitForAPicture() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			NotificationItem item = new NotificationItem();
			item.setTitle("Slow");
			item.setUrl("http://127.0.0.1:" + server.getLocalPort() + SNAPSHOT);
			NotificationHistory.addAtTop(context, item);
			long start = System.currentTimeMillis();
			NotificationHistoryActivity screen = openHistory().get();
			assertTrue(System.currentTimeMillis() - start < Config.getInstanceConnectTimeOutMillis());
			assertEquals("Slow", text(row(screen, 0), R.id.title));

			byte[] jpeg = StubCamera.frame(1);
			try (Socket client = server.accept()) {
				client.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				client.getOutputStream().write(jpeg);
			}
			assertTrue(Fixtures.waitFor(() -> ((ImageView) row(screen, 0).findViewById(R.id.picture)).getDrawable() != null));
		}
	}

	@Test
	public void historyScreenListsTheEntriesAfterARestartAndOpensThem() throws Exception {
		try (StubCamera camera = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Fixtures.configure(camera);
			GrantPermissions.grantPermission(context);
			String intranet = "http://127.0.0.1:" + camera.httpPort();
			receive(message("Garden", intranet, NOWHERE, SNAPSHOT, null));
			receive(message("Gate", intranet, NOWHERE, SNAPSHOT, "Note"));
			openHistory().pause().stop();				// onStop saves the history
			new File(MCStorage.getCacheDirectory(context), "NotificationHistory_2.jpg").delete();	// Garden's picture left the cache
			restart();

			ActivityController<NotificationHistoryActivity> controller = openHistory();
			NotificationHistoryActivity screen = controller.get();
			assertEquals(3, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
			View note = row(screen, 0);
			assertEquals("Note", text(note, R.id.title));
			assertEquals("Note body", text(note, R.id.bigtext));
			assertTrue(text(note, R.id.date).matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d"));
			View gate = row(screen, 1);
			assertEquals("Gate", text(gate, R.id.title));
			gate.findViewById(R.id.picture).performClick();
			Intent bitmap = shadowOf(screen).getNextStartedActivity();
			assertEquals(ShowBitmapActivity.class.getName(), bitmap.getComponent().getClassName());
			assertEquals(StubCamera.WIDTH, NotificationHistory.getSavedBitmap().getWidth());
			assertTrue(Fixtures.waitFor(() -> ((ImageView) row(screen, 2).findViewById(R.id.picture)).getDrawable() != null));
			View garden = row(screen, 2);
			assertEquals("Garden", text(garden, R.id.title));
			garden.findViewById(R.id.picture).performClick();
			Intent web = shadowOf(screen).getNextStartedActivity();
			assertEquals(ShowWebActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(intranet + SNAPSHOT, web.getStringExtra("URL_STRING"));

			receive(message("Later", intranet, NOWHERE, "", null));
			screen.onClickId(R.id.refresh);
			ShadowLooper.idleMainLooper();
			assertEquals("Later", text(row(screen, 0), R.id.title));
			controller.pause().stop();

			ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
			about.get().findViewById(R.id.cleannotificationhistory).performClick();
			about.pause().stop();
			restart();
			MCStorage.loadNotificationHistory(context);
			assertTrue(NotificationHistory.listDescending().isEmpty());
		}
	}

	@Test
	public void settingsPublishesTheTokenToThePushServer() throws Exception {
		try (StubPushServer server = StubPushServer.start()) {
			Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
			Robolectric.setupService(MCFirebaseCloudMessagingService.class).onNewToken("token:1/2");
			SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			assertEquals("token:1/2", ((TextView) settings.findViewById(R.id.fcmtoken)).getText().toString());
			((TextView) settings.findViewById(R.id.pushserverurl)).setText(server.url() + "?token={token}&id={id}&fcm={fcm}&version={version}");
			settings.onClickId(R.id.saveconfig);

			settings.findViewById(R.id.publishfcmtoken).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(context.getString(R.string.tokenpublished), Fixtures.toast());
			Map<String, String> form = server.forms().get(0);
			assertEquals("token:1/2", form.get("token"));
			assertEquals("0123456789abcdef", form.get("id"));
			assertEquals("notUsed", form.get("fcm"));
			assertEquals("normal", form.get("version"));
			assertEquals(android.os.Build.MODEL, form.get("md"));
			assertFalse(form.containsKey("auth"));

			settings.findViewById(R.id.publishfcmtoken).performLongClick();
			ShadowLooper.idleMainLooper();
			assertTrue(server.forms().get(1).get("json1").startsWith("{\"registration_ids\":[\"$token\"]"));
			assertEquals("", server.forms().get(1).get("auth"));

			settings.findViewById(R.id.unregisterfcmtoken).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals("true", server.forms().get(2).get("unregister"));
			assertFalse(server.forms().get(2).containsKey("md"));
			assertEquals(context.getString(R.string.tokenunpublished), Fixtures.toast());

			settings.findViewById(R.id.fcmtokencopy).performClick();
			String copied = context.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
			assertTrue(copied.startsWith("FCM Token: token:1/2\n"));
			assertTrue(copied.contains("\\\"registration_ids\\\":[\\\"token:1/2\\\"]"));

			settings.findViewById(R.id.fcmexample).performClick();
			Intent example = shadowOf(settings).getNextStartedActivity();
			assertEquals(ShowTextActivity.class.getName(), example.getComponent().getClassName());
			assertEquals(R.raw.registerfcm, example.getIntExtra("FILEID_STRING", 0));
		}
	}

	@Test
	public void pictureComesFromTheAddressThatAnswersInTheCurrentModeFirst() throws Exception {
		try (StubCamera home = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD); StubCamera away = StubCamera.start(Fixtures.USER, Fixtures.PASSWORD)) {
			Fixtures.configure(home);
			String intranet = "http://127.0.0.1:" + home.httpPort();
			String internet = "http://127.0.0.1:" + away.httpPort();
			receive(message("Fallback", NOWHERE, internet, SNAPSHOT, null));
			Config.setInstanceInternetMode(true);
			receive(message("Internet", intranet, internet, SNAPSHOT, null));
			receive(message("None", NOWHERE, NOWHERE, SNAPSHOT, null));
			Config.setInstanceFcmPicture(false);
			receive(message("Off", intranet, internet, SNAPSHOT, null));

			List<NotificationItem> history = NotificationHistory.listDescending();
			assertEquals(List.of("Off", "None", "Internet", "Fallback"), titles(history));
			assertEquals(internet + SNAPSHOT, history.get(3).getUrl());
			assertEquals(internet + SNAPSHOT, history.get(2).getUrl());
			assertTrue(home.requests().isEmpty());
			assertEquals(2, away.requests().size());
			for (int i = 0; i < 2; i++) {
				assertNull(history.get(i).getUrl());
				assertNull(history.get(i).getBitmap());
				assertNull(expanded(posted(history.get(i).getTitle())).findViewById(R.id.picture));
			}
		}
	}

	@Test
	public void publishingNeedsATokenAndAnHttpServerUrl() throws Exception {
		try (StubPushServer server = StubPushServer.start()) {
			Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
			Robolectric.setupService(MCFirebaseCloudMessagingService.class).onNewToken("");
			Config.setInstancePushServerUrl(server.url() + "?token={token}&id={id}");
			SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			settings.findViewById(R.id.publishfcmtoken).performClick();
			ShadowLooper.idleMainLooper();
			assertNull(ShadowToast.getLatestToast());

			Config.setInstanceFcmToken("token");
			Config.setInstancePushServerUrl("/cgi-bin/registerfcm.cgi?token={token}&id={id}");
			settings.findViewById(R.id.publishfcmtoken).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(context.getString(R.string.tokenpublisherror), Fixtures.toast());

			Config.setInstancePushServerUrl(server.url());
			settings.findViewById(R.id.unregisterfcmtoken).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(context.getString(R.string.tokenpublisherror), Fixtures.toast());
			assertTrue(server.forms().isEmpty());
		}
	}
}
