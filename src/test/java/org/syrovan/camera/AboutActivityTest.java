package org.syrovan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.syrovan.live.LiveUtilsBase;
import org.syrovan.notification.NotificationHistory;
import org.syrovan.notification.NotificationItem;
import org.syrovan.utils.Logger;
import org.syrovan.utils.LogsUtils;

/** The About screen, reached from Settings' menu: versions, the in-memory log and the notification history. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void aboutShowsVersionsAndLogsSavesClearsAndOpensTheHistory() throws Exception {
		Fixtures.grantPermissions();
		Logger.info("AboutActivityTest", "a line for the log view");
		NotificationItem item = new NotificationItem();
		item.setTitle("door");
		item.setContentText("someone at the door");
		// The history is emptied first, so the only entry is this test's item.
		NotificationHistory.clean();
		NotificationHistory.addAtTop(Fixtures.context(), item);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		shadowOf(settings).clickMenuItem(R.id.about);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		String shown = ((TextView) about.findViewById(R.id.aboutView)).getText().toString();
		// The About text uses "\r\n" line endings, which the expected strings must match exactly.
		assertTrue(shown.contains("Version Name :" + version + "\r\n"));
		String library = new LiveUtilsBase().getVersion();
		// This check keeps the contains check below from passing on an empty version.
		assertFalse(library.isEmpty());
		assertTrue(shown.contains("JNI Library  :" + library + "\r\n"));
		TextView log = about.findViewById(R.id.logView);
		assertTrue(log.getText().toString().contains("a line for the log view"));

		File dir = LogsUtils.getLogDirectory("MCIPCameraViewer");
		about.findViewById(R.id.logviewid).performClick();
		// Saved logs are named MC.Log.*.log. Expecting exactly one means the directory must hold
		// no earlier saved log.
		File[] saved = dir.listFiles((d, name) -> name.startsWith("MC.Log.") && name.endsWith(".log"));
		assertEquals(1, saved.length);
		assertTrue(Fixtures.read(saved[0]).contains("a line for the log view"));
		assertEquals(about.getString(R.string.logsaved), Fixtures.toast());

		about.findViewById(R.id.clearlogid).performClick();
		assertEquals("", log.getText().toString());
		shadowOf(about).clickMenuItem(R.id.refresh);
		// After a refresh the line is still gone, so clearing empties the in-memory log and not
		// only the view.
		assertFalse(log.getText().toString().contains("a line for the log view"));

		about.findViewById(R.id.notificationhistory).performClick();
		Intent history = shadowOf(about).getNextStartedActivity();
		assertEquals(NotificationHistoryActivity.class.getName(), history.getComponent().getClassName());
		NotificationHistoryActivity list = Robolectric.buildActivity(NotificationHistoryActivity.class, history).setup().get();
		RecyclerView recycler = list.findViewById(R.id.recyclerView);
		assertEquals(NotificationHistory.listDescending().size(), recycler.getAdapter().getItemCount());
		// The recycler creates its row views only once it is measured and laid out. The 1000x4000
		// size leaves room for every history row.
		recycler.measure(0, 0);
		recycler.layout(0, 0, 1000, 4000);
		// Rows follow listDescending order, so the item's index there is its child index.
		int row = NotificationHistory.listDescending().indexOf(item);
		assertEquals("someone at the door", ((TextView) recycler.getChildAt(row).findViewById(R.id.bigtext)).getText().toString());
	}
}
