/*
 * Static helpers that launch the live screen for RTSP cameras and show error or snapshot messages
 * to the user. When Config enables notifications a message becomes a system notification;
 * otherwise it becomes a short toast. The context-based methods show a toast only when the context
 * is an MCActivity or MCAppCompatActivity. displayError also merges in a process-wide error
 * message kept by LiveUtils and then clears it, so that message is shown at most once.
 */
package org.syrovan.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import org.syrovan.camera.LiveActivity;
import org.syrovan.camera.compat.MCAppCompatActivity;
import org.syrovan.camera.intent.IntentRequests;
import org.syrovan.camera.normal.MCActivity;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.live.LiveUtils;

@SuppressWarnings("unused")
public class ActivityUtils {
    private static final String TAG = ActivityUtils.class.getSimpleName();

    /**
     * Returns false and launches nothing when the camera's video is not RTSP under the current
     * internet mode. Otherwise each branch below builds the same LiveActivity intent and starts it
     * for a result, so the caller receives requestCode in onActivityResult, and the method returns
     * true.
     */
    private static boolean startRtspActivity(MCActivity mcActivity, Camera camera, int requestCode) {
        if (!camera.isVideoRtsp(Config.getInstanceInternetMode())) {
            return false;
        }

        if(camera.getUseLiveView()) {
            Intent intent = new Intent(mcActivity, LiveActivity.class);
            mcActivity.startActivityForResult(intent, requestCode);
        } else {
            if (camera.getUseVideoConversion()) {
                Intent intent = new Intent(mcActivity, LiveActivity.class);
                mcActivity.startActivityForResult(intent, requestCode);
            } else {
                Intent intent = new Intent(mcActivity, LiveActivity.class);
                mcActivity.startActivityForResult(intent, requestCode);
            }
        }

        return true;
    }

    /**
     * Passes REQUEST_LIVE. The recorder variant below differs only in passing REQUEST_RECORDER,
     * which lets the calling activity tell the two results apart.
     */
    public static boolean startRtspActivity(MCActivity mcActivity, Camera camera) {
        return startRtspActivity(mcActivity, camera, IntentRequests.REQUEST_LIVE);
    }

    public static boolean startRtspRecorderActivity(MCActivity mcActivity, Camera camera) {
        return startRtspActivity(mcActivity, camera, IntentRequests.REQUEST_RECORDER);
    }

    public static void displayError(MCActivity mcActivity, TextView textView, String errorMessage) {

        // The global message is read and then reset to an empty string, so a later call sees ""
        // rather than the same text again.
        String errorMessage2 = LiveUtils.getGlobalErrorMessage();
        LiveUtils.setGlobalErrorMessage("");

        if (errorMessage == null) {
            errorMessage = "";
        }

        // Merging examples: caller "" with global "Timeout" gives "Timeout"; caller "Failed: "
        // with global "Timeout" gives "Failed: Timeout"; caller "" with global null stays "" and
        // nothing is shown.
        if ("".equals(errorMessage)) {
            if(errorMessage2 != null) {
                errorMessage = errorMessage2;
            }
        } else {
            if (errorMessage2 != null && !"".equals(errorMessage2)) {
                errorMessage = errorMessage + errorMessage2;
            }
        }

        // The text view takes priority; otherwise the activity sends a notification or shows a
        // toast. If both are null the message is dropped.
        if(!"".equals(errorMessage)) {
            if (textView != null) {
                textView.setText(errorMessage);
            } else if (mcActivity != null) {
                if (Config.getInstanceEnableNotifications()) {
                    NotificationUtils.sendErrorNotification(mcActivity, errorMessage);
                } else {
                    ToastUtils.showShort(mcActivity, errorMessage);
                }
            }
        }
    }

    /**
     * With notifications off and a context that is neither activity type, nothing is shown.
     */
    public static void errorNotifyOrToast(Context context, String text) {
        if (Config.getInstanceEnableNotifications()) {
            NotificationUtils.sendErrorNotification(context, text);

        } else {
            if (context instanceof MCActivity) {
                ToastUtils.showShort((MCActivity) context, text);

            } else if (context instanceof MCAppCompatActivity) {
                ToastUtils.showShort((MCAppCompatActivity) context, text);
            }
        }
    }

    public static void errorNotifyOrToast(Context context, int id) {

        if (Config.getInstanceEnableNotifications()) {
            NotificationUtils.sendErrorNotification(context, id);

        } else {
            if (context instanceof MCActivity) {
                ToastUtils.showShort((MCActivity) context, id);

            } else if (context instanceof MCAppCompatActivity) {
                ToastUtils.showShort((MCAppCompatActivity) context, id);
            }
        }
    }

    /**
     * The notification carries the bitmap, while the toast fallback shows only the string resource
     * text.
     */
    public static void snapshotNotifyOrToast(Context context, int id, Bitmap bitmap) {
        if (Config.getInstanceEnableNotifications()) {
            NotificationUtils.sendSnapshotNotification(context, id, bitmap);

        } else {
            if (context instanceof MCActivity) {
                ToastUtils.showShort((MCActivity) context, id);

            } else if (context instanceof MCAppCompatActivity) {
                ToastUtils.showShort((MCAppCompatActivity) context, id);
            }
        }
    }

    /**
     * Nothing happens here when notifications are enabled.
     */
    public static void toastIfNoNotification(MCActivity mcActivity, int id) {
        if (!Config.getInstanceEnableNotifications()) {
            ToastUtils.showShort(mcActivity, id);
        }
    }
}
