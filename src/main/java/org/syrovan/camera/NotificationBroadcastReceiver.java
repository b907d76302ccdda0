/*
 * Reacts to notification action broadcasts. Only intents carrying extras, the normal flavor and a
 * notification id other than -1 are acted on: OK cancels that notification, cancel-all clears
 * every notification, and show cancels it and, when a non-empty URL was supplied, opens that URL
 * together with the message in ShowWebActivity. Unknown action types are ignored.
 */
package org.syrovan.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.syrovan.notification.Notifications;
import org.syrovan.utils.Logger;
import org.syrovan.utils.NotificationUtils;
import org.syrovan.utils.StringsUtils;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "NotificationBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug(TAG, "Action Received :" + intent.getAction());

		Bundle extras = intent.getExtras();
		if (extras != null) {
			String actionType = extras.getString(NotificationUtils.ACTION_TYPE);
			String flavorType = extras.getString(NotificationUtils.FLAVOR_TYPE);
			String urlString = extras.getString(NotificationUtils.URL_STRING);
			String messageString = extras.getString(NotificationUtils.MESSAGE_STRING);
			// -1 marks a missing id, and the check below then makes the receiver ignore the
			// broadcast.
			int notificationId = extras.getInt(NotificationUtils.NOTIFICATION_ID, -1);
			int originalNotificationId = extras.getInt(NotificationUtils.ORIGINAL_NOTIFICATION_ID, -1);
			
			Logger.debug(TAG, "Action Type  :" + actionType);
			Logger.debug(TAG, "Url          :" + urlString);
			Logger.debug(TAG, "Notification :" + notificationId);
			Logger.debug(TAG, "Original     :" + originalNotificationId);
			Logger.debug(TAG, "Flavor Type  :" + flavorType);
			
			if ("normal".equals(flavorType)) {
				if (notificationId != -1) {
					if (Notifications.ACTION_NOTIFICATION_OK.equals(actionType)) {
						NotificationUtils.cancelNotification(context, notificationId);
					} else if (Notifications.ACTION_NOTIFICATION_CANCEL_ALL.equals(actionType)) {
						NotificationUtils.cancelNotifications(context);
					} else if (Notifications.ACTION_NOTIFICATION_SHOW.equals(actionType)) {
						NotificationUtils.cancelNotification(context, notificationId);

						if (StringsUtils.isNotEmpty(urlString)) {
							Intent webIntent = new Intent(context, ShowWebActivity.class);
							// A receiver context has no activity task of its own, so starting an
							// activity from it needs FLAG_ACTIVITY_NEW_TASK.
							webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							webIntent.putExtra(NotificationUtils.URL_STRING, urlString);
							webIntent.putExtra(NotificationUtils.MESSAGE_STRING, messageString);
							context.startActivity(webIntent);
						}
					}
				}
			}
		}
	}
}
