/*
 * Builds and posts the app's system notifications, either through a stock NotificationCompat style
 * or, while CUSTOM_NOTIFICATION is true, through custom RemoteViews layouts whose OK, clear and
 * picture areas fire broadcast intents. Many thin wrappers (error, backup, restore, save, load,
 * snapshot, share, welcome, FCM) resolve string resources, append a clock time, pick an icon and a
 * category index, then pass everything to the central send method. That method checks the global
 * enable flag and the per-category count, turns the category into a rotating notification id with
 * the shared static counters, records the item in NotificationHistory and posts it through a
 * channel created on API 26 and later. Pictures for FCM data messages are fetched synchronously
 * over HTTP or HTTPS into a fixed-size buffer.
 */
package org.syrovan.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.syrovan.camera.NotificationActivity;
import org.syrovan.camera.NotificationBroadcastReceiver;
import org.syrovan.camera.R;
import org.syrovan.camera.normal.MCActivity;
import org.syrovan.config.Config;
import org.syrovan.notification.NotificationHistory;
import org.syrovan.notification.NotificationItem;
import org.syrovan.notification.Notifications;

/**
 * All notification related code
 *
 */
public class NotificationUtils {
    private static final String TAG = NotificationUtils.class.getSimpleName();

    /**
     * Pattern appended to content text by addTimeToContentText, giving a suffix such as "
     * (09:05:07)".
     */
    private static String timeFormat = "HH:mm:ss";
    /**
     * Full timestamp pattern shown in the custom layouts' date field and stored in each
     * NotificationHistory item.
     */
    private static String timestampFormat = "yyyy.MM.dd HH:mm:ss";
    public static final int NOTIFICATION_MAX = 25;
    /**
     * Together these split the id space into one band of 100 ids per category index 0 to 9: slots
     * with an activity start at index*100 and slots without one start 50 higher, so the two kinds
     * stay apart only while the configured count is at most 50.
     */
    public static final int NOTIFICATION_OFFSET = 50;
    public static final int NOTIFICATION_RANGE = 100;

    /**
     * Side length in pixels to which sendStandard scales its large icon.
     */
    public static final int ICON_DIMENSION = 144;
    public static final int PICTURE_WIDTH = 320;
    public static final int PICTURE_HEIGHT = 160;

    /**
     * Extra keys under which both intent builders below store the notification id, category,
     * action, URL and message, both as direct extras and inside a Bundle.
     */
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    public static final String ORIGINAL_NOTIFICATION_ID = "ORIGINAL_NOTIFICATION_ID";
    public static final String FLAVOR_TYPE = "FLAVOR_TYPE";
    public static final String ACTION_TYPE = "ACTION_TYPE";
    public static final String URL_STRING = "URL_STRING";
    public static final String TITLE_STRING = "TITLE_STRING";
    public static final String MESSAGE_STRING = "MESSAGE_STRING";
    public static final String FILEID_STRING = "FILEID_STRING";
    public static final String BITMAP_INDEX_STRING = "BITMAP_INDEX_STRING";

    /**
     * Per-category counters, one slot for each index 0 to 9, bumped on every send with a non-null
     * activity; they are static, shared by every caller and only ever grow, and their value modulo
     * the configured count picks the slot inside the category band.
     */
    public static int [] notificationActivityCount = new int [10];
    /**
     * Same as notificationActivityCount but for sends without an activity, whose slots get the
     * extra NOTIFICATION_OFFSET.
     */
    public static int [] notificationContextCount = new int [10];
    private static LockUtils notificationUtilsLock = new LockUtils("notificationUtilsLock");
    /**
     * Channel id handed to every NotificationCompat.Builder; on API 26 and later
     * buildNotificationChannel replaces it with the channel_id string resource before the
     * notification is built.
     */
    private static String defaultChannelId = "default";

    /**
     * Creates the tap target for the stock-style OK action: an activity intent to
     * NotificationActivity carrying the id, category and message, with an empty URL. The Bundle
     * repeats the same keys and also maps the action name itself to the id. The request code is
     * the notification id, and FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same
     * id and intent, so a reused rotating id always gets fresh extras.
     */
    private static PendingIntent generatePendingIntent(Context context, String action, int id, int originalId, String message) {
        Intent notificationIntent = new Intent(context, NotificationActivity.class);
        notificationIntent.putExtra(NOTIFICATION_ID, id);
        notificationIntent.putExtra(ORIGINAL_NOTIFICATION_ID, originalId);
        notificationIntent.putExtra(FLAVOR_TYPE, "normal");
        notificationIntent.putExtra(ACTION_TYPE, action);
        notificationIntent.putExtra(URL_STRING, "");
        notificationIntent.putExtra(MESSAGE_STRING, message);
        Bundle bundle = new Bundle();
        bundle.putInt(action, id);
        bundle.putInt(NOTIFICATION_ID, id);
        bundle.putInt(ORIGINAL_NOTIFICATION_ID, originalId);
        bundle.putString(FLAVOR_TYPE, "normal");
        bundle.putString(ACTION_TYPE, action);
        bundle.putString(URL_STRING, "");
        bundle.putString(MESSAGE_STRING, message);
        notificationIntent.putExtras(bundle);
        PendingIntent intent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        return intent;
    }

    /**
     * Creates an explicit broadcast to NotificationBroadcastReceiver for one button of the custom
     * layouts. Note the argument order (message before originalId), unlike generatePendingIntent.
     * Because the action string is part of intent matching, the OK, clear and show intents for the
     * same id stay separate PendingIntents, and FLAG_UPDATE_CURRENT replaces the extras of an
     * earlier one with the same id and action.
     */
    private static PendingIntent generateBroadcastIntent(Context context, String action, int id, String message, int originalId, String url) {

        Intent notificationIntent = new Intent();
        notificationIntent.setComponent(new ComponentName(context.getPackageName(), NotificationBroadcastReceiver.class.getName()));
        notificationIntent.setAction(action);
        notificationIntent.putExtra(NOTIFICATION_ID, id);
        notificationIntent.putExtra(ORIGINAL_NOTIFICATION_ID, originalId);
        notificationIntent.putExtra(FLAVOR_TYPE, "normal");
        notificationIntent.putExtra(ACTION_TYPE, action);
        notificationIntent.putExtra(URL_STRING, url);
        notificationIntent.putExtra(MESSAGE_STRING, message);
        Bundle bundle = new Bundle();
        bundle.putInt(action, id);
        bundle.putInt(NOTIFICATION_ID, id);
        bundle.putInt(ORIGINAL_NOTIFICATION_ID, originalId);
        bundle.putString(FLAVOR_TYPE, "normal");
        bundle.putString(ACTION_TYPE, action);
        bundle.putString(URL_STRING, url);
        bundle.putString(MESSAGE_STRING, message);
        notificationIntent.putExtras(bundle);
        // The application context is used, so the PendingIntent does not hold on to an activity
        // passed in as context.
        PendingIntent intent = PendingIntent.getBroadcast(context.getApplicationContext(), id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return intent;
    }

    /**
     * Wraps generatePendingIntent in a notification action button with the given icon and label;
     * titleId is already a resolved string, not a resource id.
     */
    private static NotificationCompat.Action generateAction(Context context, int icon, String titleId, String action, int id, int originalId, String message) {
        PendingIntent intent = generatePendingIntent(context, action, id, originalId, message);

        NotificationCompat.Action.Builder builder = new NotificationCompat.Action.Builder(icon, titleId, intent);
        return builder.build();
    }

    /**
     * Finishes the builder: on API 26 and later it creates (or re-registers) the app channel from
     * string resources with default importance, public lock-screen visibility, badge and vibration
     * on, and lights off, then points the builder at it. On older releases the builder is built
     * unchanged. Calling createNotificationChannel again with the same id does not create a
     * duplicate.
     */
    private static Notification buildNotificationChannel(Context context, MCActivity activity, NotificationManager notificationManager, NotificationCompat.Builder builder) {
        Notification notification;
        String id = null;
        String name = null;
        String description = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  // 8
            id = context.getString(R.string.channel_id);
            name = context.getString(R.string.channel_name);
            description = context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setDescription(description);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setShowBadge(true);
            channel.enableVibration(true);
            channel.enableLights(false);
            notificationManager.createNotificationChannel(channel);
            // Must run before build(), otherwise the notification would go to defaultChannelId
            // instead of the channel just registered.
            builder.setChannelId(id);
        }

        notification = builder.build();

        return notification;
    }

    /**
     * Stock-style path, used by send only while CUSTOM_NOTIFICATION is false. It runs the same
     * checks and id rotation as send, then uses BigPictureStyle when a bitmap is given and
     * BigTextStyle otherwise, each with one OK action that opens NotificationActivity. It records
     * nothing in NotificationHistory. Every exception after the checks is caught and logged, so a
     * failure never reaches the caller.
     */
    public static void sendStandard(Context context, MCActivity activity, String title, String contentText, int notificationIndex, int icon, Bitmap bitmap) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            // With notifications disabled globally, only categories 8 and 9 still pass; these are
            // the indices used by the two FCM senders, which do not check the flag themselves.
            if (notificationIndex != 8 && notificationIndex != 9) return;
        }

        //
        // Dummy context case
        //
        if (context == null) {
            // A null context ends the call silently, since resources and the notification service
            // both need it.
            return;
        }

        //
        // Empty text notifications
        //
        if (contentText == null || contentText.length() == 0) {
            // Empty or null text is logged and dropped rather than posted as a blank notification.
            Logger.debug(TAG, "Notification without text :" + activity + "/" + context);
            return;
        }

        //
        // Counter control
        //
        if (Config.getInstanceNotificationCount(notificationIndex) <= 0) {
            // A configured count of zero or less turns the category off; this also keeps the
            // modulo below from dividing by zero.
            return;
        }

        //
        // Compute Index
        //
        int index = notificationIndex;
        // Only indices 0 to 9 are mapped into bands and rotated; any other index is used unchanged
        // as the notification id and touches no counter.
        if (index >= 0 && index < 10) {
            index = notificationIndex * NOTIFICATION_RANGE;
            if (activity != null) {
                // Unique notification per activity
                notificationActivityCount[notificationIndex]++;
                // Example: category 4 with a count of 3 and an activity gives ids 401, 402, 400,
                // 401 and so on, so the fourth notification replaces the first instead of adding a
                // new one.
                index += notificationActivityCount[notificationIndex] % Config.getInstanceNotificationCount(notificationIndex);
            } else {
                notificationContextCount[notificationIndex]++;
                // Without an activity the same rotation is shifted by 50: category 4, count 3 and
                // counter 1 give 4*100 + 1 + 50 = 451.
                index += notificationContextCount[notificationIndex] % Config.getInstanceNotificationCount(notificationIndex) + NOTIFICATION_OFFSET;
            }
        }

        Logger.debug(TAG, "Send Notification");
        try {
            // The large icon is the app bitmap resource scaled to ICON_DIMENSION square, without
            // filtering; the icon argument is used only as the small icon.
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_chonchon_large);
            largeIcon = Bitmap.createScaledBitmap(largeIcon, ICON_DIMENSION, ICON_DIMENSION, false);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, defaultChannelId);
            builder.setLargeIcon(largeIcon);
            builder.setSmallIcon(icon);
            builder.setContentTitle(title);
            String title1 = StringsUtils.getString(context, R.string.ok);
            // Summary shown under the big text, for example "#451 - Context" without an activity
            // or "#401 - " plus the activity's runtime class name.
            String summary = "#" + index + " - Context";
            if (activity != null) {
                summary = "#" + index + " - " + activity.getClass().getSimpleName();
            }
            // With a picture, contentText becomes the summary line under the image and the
            // "#index" summary is not shown.
            if (bitmap != null) {
                try {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle.bigPicture(bitmap);
                    bigPictureStyle.setBigContentTitle(title);
                    bigPictureStyle.setSummaryText(contentText);
                    builder.setStyle(bigPictureStyle);
                } catch (Exception e) {
                    Logger.debug(TAG, "Send Notification Exception :" + e);
                }
                // Both branches add the same OK action, so the action does not depend on which
                // style was applied.
                builder.addAction(generateAction(context, R.drawable.ic_done_white_24dp, title1, Notifications.ACTION_NOTIFICATION_OK, index, notificationIndex, contentText));
            } else {
                try {
                    NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
                    textStyle.setBigContentTitle(title);
                    textStyle.setSummaryText(summary);
                    textStyle.bigText(contentText);
                    builder.setStyle(textStyle);
                } catch (Exception e) {
                    Logger.debug(TAG, "Send Notification Exception :" + e);
                }
                builder.addAction(generateAction(context, R.drawable.ic_done_white_24dp, title1, Notifications.ACTION_NOTIFICATION_OK, index, notificationIndex, contentText));
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = buildNotificationChannel(context, activity,notificationManager, builder);
            // The computed index is the notification id, so posting with an id that rotation has
            // already used replaces the earlier notification.
            notificationManager.notify(index, notification);
        } catch (Exception e) {
            Logger.debug(TAG, "Send Notification Exception :" + e);
        }
    }

    /**
     * Composes the large notification icon: the base app bitmap is rounded by BitmapUtils and
     * combined with the decoded icon resource. If the icon cannot be decoded, the null result is
     * only logged and still passed to createNotificationBitmap.
     */
    public static Bitmap getBitmapNormalWithIcon(Context context, int icon) {
            Bitmap chonchon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_chonchon);
            Bitmap drawable = BitmapFactory.decodeResource(context.getResources(), icon);
            if (drawable == null) {
                Logger.debug(TAG, "Cannot Find the icon for :" + icon);
            }
            chonchon = BitmapUtils.roundedNotificationBitmap(chonchon);
            Bitmap bitmap = BitmapUtils.createNotificationBitmap(chonchon, drawable);
            return bitmap;
    }

    /**
     * Chooses the drawable for a category index and composes it through getBitmapNormalWithIcon.
     * Index 0 gives the error icon, 2 and 3 backup/restore, 4 upload, 5 download, 6 camera, 7
     * share; 8 and 9 keep the bell set above; 1, negative and any other index fall to the default
     * paw icon.
     */
    public static Bitmap getBitmapNormalByNotification(Context context, int notificationIndex) {
        int drawable = R.drawable.ic_notifications_white_36dp;
        switch (notificationIndex) {
            case 0:
                drawable = R.drawable.ic_error_outline_white_36dp;
                break;
            case 2:
            case 3:
                drawable = R.drawable.ic_settings_backup_restore_white_36dp;
                break;
            case 4:
                drawable = R.drawable.ic_file_upload_white_36dp;
                break;
            case 5:
                drawable = R.drawable.ic_file_download_white_36dp;
                break;
            case 6:
                drawable = R.drawable.ic_camera_alt_white_36dp;
                break;
            case 7:
                drawable = R.drawable.ic_share_white_36dp;
                break;
            case 8:
            case 9:
                break;
            default:
                drawable = R.drawable.ic_pets_white_36dp;
                break;
        }
        Bitmap bitmap = getBitmapNormalWithIcon(context, drawable);
        return bitmap;
    }

    /**
     * Public switch read at the top of send: true selects the custom RemoteViews path, false hands
     * the call to sendStandard.
     */
    public static boolean CUSTOM_NOTIFICATION = true;
    /**
     * Five minutes (300000 ms), passed to setTimeoutAfter so the system removes a custom
     * notification that is still showing by then.
     */
    private static final int NOTIFICATION_TIMEOUT_MS = 5 * 60 * 1000;
    private static final boolean NOTIFICATION_AUTOCANCEL = false;
    private static final int ONE_MINUTE_IN_MILLIS = 60 * 1000;
    private static final int ONE_SECOND_IN_MILLIS = 1000;

    /**
     * Central sender that every wrapper reaches. It applies the same checks and id rotation as
     * sendStandard, then builds three RemoteViews (legacy content, collapsed custom, expanded
     * custom), wires their OK and clear areas to broadcasts, adds the item to NotificationHistory,
     * and posts through buildNotificationChannel. The picture layout and the show broadcast are
     * used only when a bitmap is supplied. url is carried in the broadcast extras and in the
     * history item. Exceptions inside the try are logged and not rethrown.
     */
    public static void send(Context context, MCActivity activity, String title, String contentText, int notificationIndex, int icon, Bitmap bitmap, String url) {
        // When the custom path is off, the url argument is dropped because sendStandard has no use
        // for it.
        if (!CUSTOM_NOTIFICATION) {
            sendStandard(context, activity, title, contentText, notificationIndex, icon, bitmap);
            return;
        }

        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            // Only the FCM categories 8 and 9 get past a disabled global flag, as in sendStandard.
            if (notificationIndex != 8 && notificationIndex != 9) return;
        }

        //
        // Dummy context case
        //
        if (context == null) {
            return;
        }

        //
        // Empty text notifications
        //
        if (contentText == null || contentText.length() == 0) {
            Logger.debug(TAG, "Notification without text :" + activity + "/" + context);
            return;
        }

        //
        // Counter control
        //
        if (Config.getInstanceNotificationCount(notificationIndex) <= 0) {
            return;
        }

        //
        // Compute Index
        //
        int index = notificationIndex;
        // Same banding as sendStandard, and it bumps the same shared counters, so both paths draw
        // from one rotation per category.
        if (index >= 0 && index < 10) {
            index = notificationIndex * NOTIFICATION_RANGE;
            if (activity != null) {
                // Unique notification per activity
                notificationActivityCount[notificationIndex]++;
                index += notificationActivityCount[notificationIndex] % Config.getInstanceNotificationCount(notificationIndex);
            } else {
                notificationContextCount[notificationIndex]++;
                index += notificationContextCount[notificationIndex] % Config.getInstanceNotificationCount(notificationIndex) + NOTIFICATION_OFFSET;
            }
        }

        // Resolved before the try and applied only when the category's sound setting is on.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Logger.debug(TAG, "Send Notification");
        try {
            // Unlike sendStandard, the large icon here is composed from the small icon resource,
            // so each category shows its own symbol.
            Bitmap largeIcon = getBitmapNormalWithIcon(context, icon);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, defaultChannelId);
            builder.setLargeIcon(largeIcon);
            builder.setSmallIcon(icon);
            builder.setContentTitle(title);
            // Placed in the summarytext field of the expanded views and stored in the history
            // item, for example "#600 - Context" for a snapshot without an activity.
            String summary = "#" + index + " - Context";
            if (activity != null) {
                summary = "#" + index + " - " + activity.getClass().getSimpleName();
            }
            // Both branches build the same fields; the picture branch uses the picture layout,
            // puts the bitmap in its picture view and adds a third broadcast, the show action on
            // that view.
            if (bitmap != null) {
                Date date = new Date();
                String datestring = new SimpleDateFormat(timestampFormat).format(date);
                // A new builder replaces the one configured above, so only the settings applied
                // from here on reach the posted notification.
                builder = new NotificationCompat.Builder(context, defaultChannelId);
                builder.setSmallIcon(icon);
                builder.setLargeIcon(largeIcon);
                if (Config.getInstanceNotificationVibrate(notificationIndex)) {
                    // Android vibration patterns start with a delay: wait 500 ms, then vibrate for
                    // 1000 ms.
                    builder.setVibrate(new long [] {500, 1000});
                }
                if (Config.getInstanceNotificationSound(notificationIndex)) {
                    builder.setSound(defaultSoundUri);
                }

                RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
                RemoteViews notificationViewCustom = new RemoteViews(context.getPackageName(), R.layout.notification_custom_layout);
                RemoteViews notificationViewCustomBig = new RemoteViews(context.getPackageName(), R.layout.notification_picture_layout);

                // All three broadcasts share the same request code (index); the different actions
                // keep them apart, while each one is refreshed for a reused id through
                // FLAG_UPDATE_CURRENT.
                PendingIntent okBroadcastIntent = generateBroadcastIntent(context, Notifications.ACTION_NOTIFICATION_OK, index, contentText, notificationIndex, url);
                PendingIntent cancelBroadcastIntent = generateBroadcastIntent(context, Notifications.ACTION_NOTIFICATION_CANCEL_ALL, index, contentText, notificationIndex, url);
                PendingIntent showBroadcastIntent = generateBroadcastIntent(context, Notifications.ACTION_NOTIFICATION_SHOW, index, contentText, notificationIndex, url);

                notificationView.setImageViewBitmap(R.id.chonchon, largeIcon);
                notificationView.setTextViewText(R.id.title, title);
                notificationView.setTextViewText(R.id.summarytext, summary);
                // The second write to summarytext replaces the first, so the collapsed views show
                // the content text and not the "#index" summary.
                notificationView.setTextViewText(R.id.summarytext, contentText);
                notificationView.setTextViewText(R.id.date, datestring);

                notificationViewCustom.setImageViewBitmap(R.id.chonchon, largeIcon);
                notificationViewCustom.setTextViewText(R.id.title, title);
                notificationViewCustom.setTextViewText(R.id.summarytext, summary);
                notificationViewCustom.setTextViewText(R.id.summarytext, contentText);
                notificationViewCustom.setTextViewText(R.id.date, datestring);
                notificationViewCustom.setOnClickPendingIntent(R.id.ok, okBroadcastIntent);
                notificationViewCustom.setOnClickPendingIntent(R.id.oktext, okBroadcastIntent);
                notificationViewCustom.setOnClickPendingIntent(R.id.clear, cancelBroadcastIntent);
                notificationViewCustom.setOnClickPendingIntent(R.id.cleartext, cancelBroadcastIntent);

                notificationViewCustomBig.setImageViewBitmap(R.id.chonchon, largeIcon);
                notificationViewCustomBig.setTextViewText(R.id.title, title);
                notificationViewCustomBig.setTextViewText(R.id.summarytext, summary);
                notificationViewCustomBig.setTextViewText(R.id.bigtext, contentText);
                notificationViewCustomBig.setImageViewBitmap(R.id.picture, bitmap);
                notificationViewCustomBig.setTextViewText(R.id.date, datestring);
                notificationViewCustomBig.setOnClickPendingIntent(R.id.ok, okBroadcastIntent);
                notificationViewCustomBig.setOnClickPendingIntent(R.id.oktext, okBroadcastIntent);
                notificationViewCustomBig.setOnClickPendingIntent(R.id.clear, cancelBroadcastIntent);
                notificationViewCustomBig.setOnClickPendingIntent(R.id.cleartext, cancelBroadcastIntent);
                // Tapping the picture sends the show broadcast carrying the same url, message and
                // ids as the OK button.
                notificationViewCustomBig.setOnClickPendingIntent(R.id.picture, showBroadcastIntent);

                // setContent fills the legacy content view, while the two custom setters supply
                // the collapsed and expanded views used by the compat builder.
                builder.setContent(notificationView);
                builder.setCustomContentView(notificationViewCustom);
                builder.setCustomBigContentView(notificationViewCustomBig);

                // Auto-cancel removes the notification when its body is tapped; the timeout below
                // removes it after five minutes if it is left alone.
                builder.setAutoCancel(true);
                builder.setTimeoutAfter(NOTIFICATION_TIMEOUT_MS);

                // The history entry keeps the category index rather than the rotated id, along
                // with the same summary, text, url and bitmap shown on screen.
                NotificationItem item = new NotificationItem();
                item.setOriginalId(notificationIndex);
                item.setDateString(datestring);
                item.setTitle(title);
                item.setContentSummary(summary);
                item.setContentText(contentText);
                item.setUrl(url);
                item.setBitmap(bitmap);
                // The item is stored before the notification is posted, so it stays in the history
                // even if building or posting later throws.
                NotificationHistory.addAtTop(context, item);
            } else {
                // Text-only variant: same views and broadcasts but with the big text layout, no
                // picture and no show action; the history item gets a null bitmap.
                Date date = new Date();
                String datestring = new SimpleDateFormat(timestampFormat).format(date);
                builder = new NotificationCompat.Builder(context, defaultChannelId);
                builder.setSmallIcon(icon);
                builder.setLargeIcon(largeIcon);
                if (Config.getInstanceNotificationVibrate(notificationIndex)) {
                    builder.setVibrate(new long [] {500, 1000});
                }
                if (Config.getInstanceNotificationSound(notificationIndex)) {
                    builder.setSound(defaultSoundUri);
                }

                RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
                RemoteViews notificationViewCustom = new RemoteViews(context.getPackageName(), R.layout.notification_custom_layout);
                // Expanded layout without a picture view, so contentText is shown in the bigtext
                // field.
                RemoteViews notificationViewCustomBig = new RemoteViews(context.getPackageName(), R.layout.notification_custom_big_layout);

                // Only OK and clear are wired here; with no picture there is no show target.
                PendingIntent okBroadcastIntent = generateBroadcastIntent(context, Notifications.ACTION_NOTIFICATION_OK, index, contentText, notificationIndex, url);
                PendingIntent cancelBroadcastIntent = generateBroadcastIntent(context, Notifications.ACTION_NOTIFICATION_CANCEL_ALL, index, contentText, notificationIndex, url);

                notificationView.setImageViewBitmap(R.id.chonchon, largeIcon);
                notificationView.setTextViewText(R.id.title, title);
                notificationView.setTextViewText(R.id.summarytext, summary);
                notificationView.setTextViewText(R.id.summarytext, contentText);
                notificationView.setTextViewText(R.id.date, datestring);

                notificationViewCustom.setImageViewBitmap(R.id.chonchon, largeIcon);
                notificationViewCustom.setTextViewText(R.id.title, title);
                notificationViewCustom.setTextViewText(R.id.summarytext, summary);
                notificationViewCustom.setTextViewText(R.id.summarytext, contentText);
                notificationViewCustom.setTextViewText(R.id.date, datestring);
                notificationViewCustom.setOnClickPendingIntent(R.id.ok, okBroadcastIntent);
                notificationViewCustom.setOnClickPendingIntent(R.id.oktext, okBroadcastIntent);
                notificationViewCustom.setOnClickPendingIntent(R.id.clear, cancelBroadcastIntent);
                notificationViewCustom.setOnClickPendingIntent(R.id.cleartext, cancelBroadcastIntent);

                notificationViewCustomBig.setImageViewBitmap(R.id.chonchon, largeIcon);
                notificationViewCustomBig.setTextViewText(R.id.title, title);
                notificationViewCustomBig.setTextViewText(R.id.summarytext, summary);
                notificationViewCustomBig.setTextViewText(R.id.bigtext, contentText);
                notificationViewCustomBig.setTextViewText(R.id.date, datestring);
                notificationViewCustomBig.setOnClickPendingIntent(R.id.ok, okBroadcastIntent);
                notificationViewCustomBig.setOnClickPendingIntent(R.id.oktext, okBroadcastIntent);
                notificationViewCustomBig.setOnClickPendingIntent(R.id.clear, cancelBroadcastIntent);
                notificationViewCustomBig.setOnClickPendingIntent(R.id.cleartext, cancelBroadcastIntent);

                builder.setContent(notificationView);
                builder.setCustomContentView(notificationViewCustom);
                builder.setCustomBigContentView(notificationViewCustomBig);

                builder.setAutoCancel(true);
                builder.setTimeoutAfter(NOTIFICATION_TIMEOUT_MS);

                NotificationItem item = new NotificationItem();
                item.setOriginalId(notificationIndex);
                item.setDateString(datestring);
                item.setTitle(title);
                item.setContentSummary(summary);
                item.setContentText(contentText);
                item.setUrl(url);
                item.setBitmap(bitmap);
                NotificationHistory.addAtTop(context, item);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = buildNotificationChannel(context, activity, notificationManager, builder);
            // As in sendStandard, the rotated index is the system notification id and any existing
            // notification with that id is replaced.
            notificationManager.notify(index, notification);
        } catch (Exception e) {
            Logger.debug(TAG, "Send Notification Exception :" + e);
        }
    }


    /**
     * Appends the current wall-clock time, for example "Saved" becomes "Saved (09:05:07)". Null or
     * empty text is returned unchanged, so send still drops it later. A new SimpleDateFormat is
     * created on each call.
     */
    public static String addTimeToContentText(String contentText) {
        if (StringsUtils.isNotEmpty(contentText)) {
            Date date = new Date();
            contentText += " (" + new SimpleDateFormat(timeFormat).format(date) + ")";
        }
        return contentText;
    }

    /**
     * Resolves the title and content string resources, adds the time to the content and forwards
     * to the central send. It returns early when notifications are off, so even categories 8 and 9
     * are blocked on this route.
     */
    public static void send(Context context, MCActivity activity, int titleId, int contentId, int notificationIndex, int icon, Bitmap bitmap, String url) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (context == null) {
            return;
        }

        send(context, activity, StringsUtils.getString(context, titleId), addTimeToContentText(StringsUtils.getString(context, contentId)), notificationIndex, icon, bitmap, url);
    }

    /**
     * Overload with no activity: the app name is the title, and the send goes to the context slots
     * of the category (offset by 50).
     */
    public static void send(Context context, int contentId, int notificationIndex, int icon, Bitmap bitmap, String url) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (context == null) {
            return;
        }

        send(context, null, StringsUtils.getString(context, R.string.app_name), addTimeToContentText(StringsUtils.getString(context, contentId)), notificationIndex, icon, bitmap, url);
    }

    /**
     * Activity overload: the activity serves both as Context and as the owner, so the send uses
     * the per-activity slots and the activity's class name in the summary.
     */
    public static void send(MCActivity activity, int contentId, int notificationIndex, int icon, Bitmap bitmap, String url) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (activity == null) {
            return;
        }

        send(activity, activity, StringsUtils.getString(activity, R.string.app_name), addTimeToContentText(StringsUtils.getString(activity, contentId)), notificationIndex, icon, bitmap, url);
    }

    /**
     * Takes literal content text; unlike the other short overloads it does not append the time.
     */
    public static void send(MCActivity activity, String contentText, int notificationIndex, int icon, Bitmap bitmap, String url) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (activity == null) {
            return;
        }

        send(activity, activity, StringsUtils.getString(activity, R.string.app_name), contentText, notificationIndex, icon, bitmap, url);
    }

    /**
     * Backup notification with the backup/restore icon, no picture and no URL; the caller chooses
     * the category index.
     */
    public static void sendBackupNotification(Context context, MCActivity activity, int titleId, int contentId, int notificationIndex) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (context == null) {
            return;
        }

        send(context, activity, StringsUtils.getString(context, titleId), addTimeToContentText(StringsUtils.getString(context, contentId)), notificationIndex, R.drawable.ic_settings_backup_restore_white_36dp, null, null);
    }

    public static void sendBackupNotification(Context context, int contentId) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (context == null) {
            return;
        }

        // Short forms use category 2 and the app name as title; this one has no activity, so the
        // context slots (offset 50) are used.
        sendBackupNotification(context, null, R.string.app_name, contentId, 2);
    }

    public static void sendBackupNotification(MCActivity activity, int contentId) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (activity == null) {
            return;
        }

        // Activity form of the category 2 backup notification.
        sendBackupNotification(activity, activity, R.string.app_name, contentId, 2);
    }

    /**
     * Restore notification; it shares the backup/restore icon but callers of the short forms use
     * category 3, so its id band (300s) is separate from backups.
     */
    public static void sendRestoreNotification(Context context, MCActivity activity, int titleId, int contentId, int notificationIndex) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (context == null) {
            return;
        }

        send(context, activity, StringsUtils.getString(context, titleId), addTimeToContentText(StringsUtils.getString(context, contentId)), notificationIndex, R.drawable.ic_settings_backup_restore_white_36dp, null, null);
    }

    public static void sendRestoreNotification(Context context, int contentId) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (context == null) {
            return;
        }

        // Category 3, app name title, context slots.
        sendRestoreNotification(context, null, R.string.app_name, contentId, 3);
    }

    public static void sendRestoreNotification(MCActivity activity, int contentId) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (activity == null) {
            return;
        }

        // Activity form of the category 3 restore notification.
        sendRestoreNotification(activity, activity, R.string.app_name, contentId, 3);
    }

    /**
     * Save notification with the upload icon; the short forms below use category 4.
     */
    public static void sendSaveNotification(Context context, MCActivity activity, int titleId, int contentId, int notificationIndex) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (context == null) {
            return;
        }

        send(context, activity, StringsUtils.getString(context, titleId), addTimeToContentText(StringsUtils.getString(context, contentId)), notificationIndex, R.drawable.ic_file_upload_white_36dp, null, null);
    }

    public static void sendSaveNotification(Context context, int contentId) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (context == null) {
            return;
        }

        // Category 4 without an activity, so ids fall in 450 onward.
        sendSaveNotification(context, null, R.string.app_name, contentId, 4);
    }

    public static void sendSaveNotification(MCActivity activity, int contentId) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (activity == null) {
            return;
        }

        // Activity form of category 4, so ids start at 400.
        sendSaveNotification(activity, activity, R.string.app_name, contentId, 4);
    }

    /**
     * Load notification with the download icon; the short forms below use category 5.
     */
    public static void sendLoadNotification(Context context, MCActivity activity, int titleId, int contentId, int notificationIndex) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (context == null) {
            return;
        }

        send(context, activity, StringsUtils.getString(context, titleId), addTimeToContentText(StringsUtils.getString(context, contentId)), notificationIndex, R.drawable.ic_file_download_white_36dp, null, null);
    }

    public static void sendLoadNotification(Context context, int contentId) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (context == null) {
            return;
        }

        // Category 5 without an activity.
        sendLoadNotification(context, null, R.string.app_name, contentId, 5);
    }

    public static void sendLoadNotification(MCActivity activity, int contentId) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (activity == null) {
            return;
        }

        // Activity form of category 5.
        sendLoadNotification(activity, activity, R.string.app_name, contentId, 5);
    }

    /**
     * Welcome notification with the paw icon; it has no short overload, so callers always give the
     * title, content and category.
     */
    public static void sendWelcomeNotification(Context context, MCActivity activity, int titleId, int contentId, int notificationIndex) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (context == null) {
            return;
        }

        send(context, activity, StringsUtils.getString(context, titleId), addTimeToContentText(StringsUtils.getString(context, contentId)), notificationIndex, R.drawable.ic_pets_white_36dp, null, null);
    }

    /**
     * Posts a data message as category 8, which still passes when notifications are disabled
     * because this method skips the enable check. A missing title becomes the app name and a
     * missing body the "unknown" string. Pictures are downloaded on the calling thread through
     * blocking network reads.
     */
    public static void sendFCMDataNotification(Context context, String title, String body, String [] url) {
        //
        // Dummy context case
        //
        if (context == null) {
            return;
        }

        String _title = null;
        String _body = null;
        Bitmap bitmap = null;
        String _url = null;

        if (StringsUtils.isEmpty(title)) {
            _title = StringsUtils.getString(context, R.string.app_name);
        } else {
            _title = title;
        }
        if (StringsUtils.isEmpty(body)) {
            _body = StringsUtils.getString(context, R.string.unknown);
        } else {
            _body = body;
        }
        // A URL array of exactly two entries is tried in order, first then second; null or any
        // other length means no picture.
        if (url != null && url.length == 2) {
            Logger.debug(TAG, "URL provided : " + url[0] + " ; " + url[1]);
            _url = url[0];
            // getBitmapfromUrl returns null on any failure, including a null entry, so the loop
            // can fall back to the second URL.
            bitmap = getBitmapfromUrl(_url);
            if (bitmap == null) {
                _url = url[1];
                bitmap = getBitmapfromUrl(_url);
            }
            // When neither URL gives a picture, the URL is cleared as well, so the notification
            // and history item carry neither a picture nor a link.
            if (bitmap == null) {
                _url = null;
            }
        } else {
            Logger.debug(TAG, "No URL provided");
        }

        // Category 8 with the bell icon; a non-null bitmap selects the picture layout and the show
        // action in send.
        send(context, null, _title, _body, 8, R.drawable.ic_notifications_white_36dp, bitmap, _url);
    }

    /**
     * Posts a plain message as category 9 with the same defaults for title and body; like the data
     * sender it skips the enable check and never attaches a picture or URL.
     */
    public static void sendFCMMessageNotification(Context context, String title, String body) {
        //
        // Dummy context case
        //
        if (context == null) {
            return;
        }
        String _title = null;
        String _body = null;
        if (StringsUtils.isEmpty(title)) {
            _title = StringsUtils.getString(context, R.string.app_name);
        } else {
            _title = title;
        }
        if (StringsUtils.isEmpty(body)) {
            _body = StringsUtils.getString(context, R.string.unknown);
        } else {
            _body = body;
        }
        send(context, null, _title, _body, 9, R.drawable.ic_notifications_white_36dp, null, null);
    }

    /**
     * Error notification from resource ids with the error icon; the short forms use category 0, so
     * ids fall between 0 and 99.
     */
    public static void sendErrorNotification(Context context, MCActivity activity, int titleId, int contentId, int notificationIndex) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (context == null) {
            return;
        }
        send(context, activity, StringsUtils.getString(context, titleId), addTimeToContentText(StringsUtils.getString(context, contentId)), notificationIndex, R.drawable.ic_error_outline_white_36dp, null, null);
    }

    /**
     * Same as above but with literal text; the time is still appended.
     */
    public static void sendErrorNotification(Context context, MCActivity activity, int titleId, String contentText, int notificationIndex) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (context == null) {
            return;
        }
        // Resolves only the title here; the content is already text.
        send(context, activity, StringsUtils.getString(context, titleId), addTimeToContentText(contentText), notificationIndex, R.drawable.ic_error_outline_white_36dp, null, null);
    }

    public static void sendErrorNotification(Context context, int contentId) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (context == null) {
            return;
        }

        // Category 0, app name title, context slots (ids 50 onward).
        sendErrorNotification(context, null, R.string.app_name, contentId, 0);
    }

    public static void sendErrorNotification(MCActivity activity, int contentId) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (activity == null) {
            return;
        }

        // Activity form of the category 0 error from a resource id.
        sendErrorNotification(activity, activity, R.string.app_name, contentId, 0);
    }

    /**
     * Literal-text error without an activity, category 0.
     */
    public static void sendErrorNotification(Context context, String contentText) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (context == null) {
            return;
        }

        sendErrorNotification(context, null, R.string.app_name, contentText, 0);
    }

    /**
     * Literal-text error tied to an activity, category 0.
     */
    public static void sendErrorNotification(MCActivity activity, String contentText) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (activity == null) {
            return;
        }

        sendErrorNotification(activity, activity, R.string.app_name, contentText, 0);
    }

    /**
     * Snapshot notification with the camera icon; the bitmap b is passed on, so a non-null
     * snapshot selects the picture layout and is stored in history.
     */
    public static void sendSnapshotNotification(Context context, MCActivity activity, int titleId, int contentId, int notificationIndex, Bitmap b) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (context == null) {
            return;
        }

        send(context, activity, StringsUtils.getString(context, titleId), addTimeToContentText(StringsUtils.getString(context, contentId)), notificationIndex, R.drawable.ic_camera_alt_white_36dp, b, null);
    }

    public static void sendSnapshotNotification(Context context, int contentId, Bitmap b) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (context == null) {
            return;
        }

        // Category 6 without an activity; the snapshot may be null, in which case the text layout
        // is used.
        sendSnapshotNotification(context, null, R.string.app_name, contentId, 6, b);
    }

    public static void sendSnapshotNotification(MCActivity activity, int contentId, Bitmap b) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (activity == null) {
            return;
        }

        // Activity form of the category 6 snapshot notification.
        sendSnapshotNotification(activity, activity, R.string.app_name, contentId, 6, b);
    }

    /**
     * Share notification with the share icon; the short forms use category 7.
     */
    public static void sendShareNotification(Context context, MCActivity activity, int titleId, int contentId, int notificationIndex) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (context == null) {
            return;
        }

        send(context, activity, StringsUtils.getString(context, titleId), addTimeToContentText(StringsUtils.getString(context, contentId)), notificationIndex, R.drawable.ic_share_white_36dp, null, null);
    }

    public static void sendShareNotification(Context context, int contentId) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (context == null) {
            return;
        }

        // Category 7 without an activity.
        sendShareNotification(context, null, R.string.app_name, contentId, 7);
    }

    public static void sendShareNotification(MCActivity activity, int contentId) {
        //
        // Notification are disabled
        //
        if (!Config.getInstanceEnableNotifications()) {
            return;
        }

        //
        // Dummy context case
        //
        if (activity == null) {
            return;
        }

        // Activity form of the category 7 share notification.
        sendShareNotification(activity, activity, R.string.app_name, contentId, 7);
    }

    /**
     * Removes every notification this app has posted; any exception, including one from a null
     * context, is logged and not rethrown.
     */
    public static void cancelNotifications(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            Logger.error(TAG, "Exception :" + e);
        }
    }

    /**
     * Removes the notification with the given id, which must be the rotated id and not the
     * category index; failures are logged.
     */
    public static void cancelNotification(Context context, int id) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(id);
        } catch (Exception e) {
            Logger.error(TAG, "Exception :" + e);
        }
    }

    public static Bitmap getBitmapfromUrl(String imageUrl) {
        Bitmap bitmap = null;
        InputStream input = null;
        HttpURLConnection connection = null;
        HttpsURLConnection httpsConnection = null;
        // The buffer is allocated at the configured maximum JPEG size before the scheme is
        // checked, and it bounds how many bytes are read; a longer response is cut at that size.
        byte readByte [] = new byte [Config.getInstanceMaxJpegSize()];
        int offset = 0;
        try {
            // Both branches are the same except for the connection class, chosen by the URL
            // prefix.
            if (imageUrl.startsWith("http://")) {
                URL url = new URL(imageUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(Config.getInstanceConnectTimeOutMillis());
                connection.setReadTimeout(Config.getInstanceConnexionRequestTimeOutMillis());
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();
                input = connection.getInputStream();
                // Read until the stream ends or the buffer is full
                while (true) {
                    // Each read asks for the remaining space. Example: with a 500000-byte buffer
                    // and a 120000-byte image, reads add up to 120000 until read returns -1 and
                    // the loop stops; a 600000-byte image stops when offset reaches 500000.
                    int nbyte = input.read(readByte, offset, readByte.length - offset);
                    if (nbyte > 0) offset += nbyte;
                    if (nbyte <= 0 || offset >= readByte.length) break;
                }
                // The whole buffer is handed to the decoder, including any unfilled tail after the
                // bytes that were read.
                bitmap = BitmapUtils.loadBitmap(readByte, 1280, 720);
                return bitmap;
            } else if (imageUrl.startsWith("https://")) {
                URL url = new URL(imageUrl);
                httpsConnection = (HttpsURLConnection) url.openConnection();
                httpsConnection.setConnectTimeout(Config.getInstanceConnectTimeOutMillis());
                httpsConnection.setReadTimeout(Config.getInstanceConnexionRequestTimeOutMillis());
                httpsConnection.setRequestMethod("GET");
                httpsConnection.setDoInput(true);
                httpsConnection.connect();
                input = httpsConnection.getInputStream();
                // Read until the stream ends or the buffer is full
                while (true) {
                    int nbyte = input.read(readByte, offset, readByte.length - offset);
                    if (nbyte > 0) offset += nbyte;
                    if (nbyte <= 0 || offset >= readByte.length) break;
                }
                bitmap = BitmapUtils.loadBitmap(readByte, 1280, 720);
                return bitmap;
            }
            return null;
        } catch (Exception e) {
            // Connection, read and decode failures all end here and fall through to the final
            // return of null.
            Logger.debug(TAG, "getBitmapfromUrl :" + e);
        } finally {
            // Runs after both returns and after the catch, so resources are released whether or
            // not a bitmap was produced.
            Logger.debug(TAG, "Closing");
            CloseUtils.close(input);
            CloseUtils.close(connection);
            CloseUtils.close(httpsConnection);
        }
        return null;
    }

}
