package org.syrovan.camera;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import org.syrovan.config.Config;
import org.syrovan.config.MCStorage;
import org.syrovan.notification.NotificationHistory;
import org.syrovan.utils.Logger;
import org.syrovan.utils.NotificationUtils;
import org.syrovan.utils.StringsUtils;

/**
 * Service for Firebase
 *
 */
public class MCFirebaseCloudMessagingService extends FirebaseMessagingService {
    /** Log Tag **/
    private static final String TAG = "MCFirebaseCloudMessagingService";

    /** Wake up time when we get a message **/
    private static final int WAKELOCK_TIMEOUT = 10000;

    /**
     * Acquire and return the WakeLock
     *
     * @return a WakeLock, or null if the device does not need to be woken up
     */
    private WakeLock wakeLockAcquire() {
        // Stays null when device waking is off or the current time is outside the configured
        // window.
        WakeLock wakeLock = null;

        if (Config.getInstanceWakeDevice()) {
            Date date = new Date();
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(date);

            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);

            // Both ends of the window are inclusive. With a window of 8:30 to 22:15, a message at
            // 8:29 or 22:16 gets no lock, while 8:30 and 22:15 get one. A window that crosses
            // midnight (from-hour later than until-hour) matches no hour at all.
            Logger.debug(TAG, "Current Hour :" + currentHour);
            // See if we are in appropriate time

            if (currentHour < Config.getInstanceWakeDeviceFromHour() || currentHour > Config.getInstanceWakeDeviceUntilHour()) {
                return null;
            }

            // Minutes only matter in the boundary hours; any hour strictly between from and until
            // always passes.
            if (currentHour == Config.getInstanceWakeDeviceFromHour()) {
                if (currentMinute < Config.getInstanceWakeDeviceFromMinute()) {
                    return null;
                }
            }
            if (currentHour == Config.getInstanceWakeDeviceUntilHour()) {
                if (currentMinute > Config.getInstanceWakeDeviceUntilMinute()) {
                    return null;
                }
            }
            try {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK,
                        TAG);
                // The timed acquire releases the lock by itself after 10 s, even if
                // wakeLockRelease is never reached.
                wakeLock.acquire(WAKELOCK_TIMEOUT);

            } // end of try
            catch (Exception ex) {
                // Any failure gives no lock, and the message is still handled without one.
                Logger.error(TAG, "wakeLockAcquire Exception : " + ex);
                return null;
            }
        }

        return wakeLock;
    } // end of wakeLockAcquire

    /**
     * Release the WakeLock
     *
     * @param wakeLock The lock to release
     */
    private void wakeLockRelease(WakeLock wakeLock) {
        // Null means no lock was taken, so there is nothing to release.
        if (null != wakeLock) {
            try {
                // This can throw if the 10 s timeout has already released the lock; the error is
                // logged and ignored.
                wakeLock.release();
            } // end of try
            catch (Exception ex) {
                Logger.error(TAG, "wakeLockRelease Exception : " + ex);
            }
        }
    } // end of wakeLockRelease

    /**
     * Receive the message from google
     */
    @Override
    public void onMessageReceived(final RemoteMessage message) {
        Logger.debug(TAG, "onMessageReceived : " + message);

        // The configuration must be loaded before any Config getter below is read.
        MCStorage mcStorage = new MCStorage();
        mcStorage.deSerializeConfigurationForContextOnce(this, false);
        // The history is loaded only once per process. Changed is cleared afterwards so the load
        // itself does not count as a change.
        if (!NotificationHistory.isLoaded()) {
            NotificationHistory.setLoaded(true);
            MCStorage.loadNotificationHistory(this);
            NotificationHistory.setChanged(false);
        }

        if (message != null) {
            Logger.debug(TAG, "From: " + message.getFrom());
            // May be null. It is always handed to wakeLockRelease in the finally block.
            WakeLock wakeLock = wakeLockAcquire();

            try
            {
                // Check if message contains a data payload.
                if (message.getData() != null && message.getData().size() > 0) {
                    Logger.debug(TAG, "Message data");
                    Map<String, String> data = message.getData();

                    String body = data.get("body");
                    String title = data.get("title");
                    String intranet = data.get("intranet");
                    String internet = data.get("internet");
                    String picture = data.get("picture");
                    // Stays null when FCM pictures are off, so the notification gets no URLs.
                    String[] fcmUrls = null;

                    if (Config.getInstanceFcmPicture()) {
                        // The URL of the current mode comes first, the other one second
                        String primaryUrl = "";
                        String secondaryUrl = "";

                        // With no picture name, both URLs stay empty strings. For example, in
                        // internet mode with intranet "a/", internet "b/" and picture "p.jpg", the
                        // array is {"b/p.jpg", "a/p.jpg"}.
                        if (StringsUtils.isNotEmpty(picture)) {
                            if (Config.getInstanceInternetMode()) {
                                primaryUrl = internet + picture;
                                secondaryUrl = intranet + picture;
                            } else {
                                primaryUrl = intranet + picture;
                                secondaryUrl = internet + picture;
                            }
                        }

                        fcmUrls = new String[] {primaryUrl, secondaryUrl};
                    } else {
                        Logger.debug(TAG, "Message Notification Ignore picture");
                    }

                    // Compute a notification
                    NotificationUtils.sendFCMDataNotification(this, title, body, fcmUrls);
                }

                // Check if message contains a notification payload.
                if (message.getNotification() != null) {
                    Logger.debug(TAG, "Message Notification");
                    String body = message.getNotification().getBody();

                    NotificationUtils.sendFCMMessageNotification(this, message.getNotification().getTitle(), body);
                }
            } // end of try
            catch (Exception ex) {
                // Errors are only logged, so one bad message does not stop the service. The lock
                // is still released.
                Logger.error(TAG, "onMessageReceived Exception : " + ex);
            } // end of catch
            finally {
                // Release Locker
                wakeLockRelease(wakeLock);
            } // end of finally
        } // end of if
    } // end of onMessageReceived

    /**
     * onNewToken
     *
     * @param token the new registration token
     */
    @Override
    public void onNewToken(String token) {
        Logger.debug(TAG, "onNewToken : " + token);
        // The configuration is loaded first so the token is set on the loaded Config.
        new MCStorage().deSerializeConfigurationForContextOnce(this, false);
        Config.setInstanceFcmToken(token);
    } // end of onNewToken

} // end of MCFirebaseCloudMessagingService
