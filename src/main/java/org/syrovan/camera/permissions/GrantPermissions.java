/*
 * Checks four Android permissions (read and write external storage, internet, network state) and
 * asks the user for any that are missing. A static flag, guarded by a shared lock object, caches
 * success. Once the flag is true, both overloads return at once without checking again. The
 * MCActivity overload requests permissions whenever any is missing. The Context overload requests
 * them only for an Activity for which no rationale is due. A request is asynchronous, so the call
 * returns false and setPermissionGranted lets callers record a later result.
 */
package org.syrovan.camera.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.syrovan.camera.normal.MCActivity;
import org.syrovan.utils.LockUtils;
import org.syrovan.utils.Logger;

public class GrantPermissions {

    private static final String TAG = GrantPermissions.class.getSimpleName();

    /**
     * Request code passed to requestPermissions, so the permission result can be matched to this
     * request.
     */
    public final static int MC_MANIFEST_PERMISSIONS = 1;

    /**
     * Process-wide cache; once true, neither overload checks permissions again.
     */
    private static Boolean permissionGranted = false;
    private static LockUtils grantPermissionsLock = new LockUtils("grantPermissionsLock");

    static public Boolean grantPermission(MCActivity activity) {

        Logger.debug(TAG, "grantPermission Activity");

        // Fast path: a cached grant skips all permission queries.
        synchronized (grantPermissionsLock) {
            if (permissionGranted)
                return permissionGranted;
        }

        // With no activity nothing can be checked, so the cached value is returned.
        if (null == activity) {
            return permissionGranted;
        }

        int permission_WRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission_READ_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permission_INTERNET = ContextCompat.checkSelfPermission(activity, Manifest.permission.INTERNET);
        int permission_ACCESS_NETWORK_STATE = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_NETWORK_STATE);
        // The request branch is taken if any one of the four is not granted.
        if (!(permission_WRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED &&
                permission_READ_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED &&
                permission_INTERNET == PackageManager.PERMISSION_GRANTED &&
                permission_ACCESS_NETWORK_STATE == PackageManager.PERMISSION_GRANTED)) {

            // In this overload the rationale flags are only logged; the request below is made
            // regardless.
            final boolean key_WRITE_EXTERNAL_STORAGE = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            final boolean key_READ_EXTERNAL_STORAGE = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            final boolean key_INTERNET = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.INTERNET);
            final boolean key_ACCESS_NETWORK_STATE = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_NETWORK_STATE);

            if (key_WRITE_EXTERNAL_STORAGE || key_READ_EXTERNAL_STORAGE || key_INTERNET || key_ACCESS_NETWORK_STATE) {
                Logger.debug(TAG, "grantPermission rationale due");
            }

            Logger.debug(TAG, "grantPermission requestPermissions");

            // Shows the system dialog asynchronously; this call returns false before the user
            // answers.
            ActivityCompat.requestPermissions(activity,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.INTERNET,
                            Manifest.permission.ACCESS_NETWORK_STATE
                    }, MC_MANIFEST_PERMISSIONS);
            return false;
        } else {

            Logger.info(TAG, "All permissions available");
            permissionGranted = true;
            return true;
        }
    }

    /**
     * Same check for any Context; only an Activity can trigger a request.
     */
    static public Boolean grantPermission(Context context) {

        Logger.debug(TAG, "grantPermission Context");

        synchronized (grantPermissionsLock) {
            if (permissionGranted)
                return permissionGranted;
        }

        if (null == context) {
            return permissionGranted;
        }

        int permission_WRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission_READ_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permission_INTERNET = ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET);
        int permission_ACCESS_NETWORK_STATE = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);

        if (permission_WRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED &&
                permission_READ_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED &&
                permission_INTERNET == PackageManager.PERMISSION_GRANTED &&
                permission_ACCESS_NETWORK_STATE == PackageManager.PERMISSION_GRANTED) {

            Logger.info(TAG, "All permissions available");

            // Sets the cache under the lock so concurrent readers through getPermissionGranted see
            // a consistent value.
            synchronized (grantPermissionsLock) {
                permissionGranted = true;
            }

            return true;
        }

        // Non-Activity contexts cannot request permissions, so they fall through to return false.
        if (context instanceof Activity) {

            Activity activity = (Activity) context;

            final boolean key_WRITE_EXTERNAL_STORAGE = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            final boolean key_READ_EXTERNAL_STORAGE = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            final boolean key_INTERNET = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.INTERNET);
            final boolean key_ACCESS_NETWORK_STATE = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_NETWORK_STATE);

            // Requests only when no rationale is due for any permission. For example, if storage
            // was denied once and a rationale is due, no dialog is shown and false is returned.
            if (!key_WRITE_EXTERNAL_STORAGE && !key_READ_EXTERNAL_STORAGE && !key_INTERNET && !key_ACCESS_NETWORK_STATE) {

                Logger.debug(TAG, "grantPermission requestPermissions");

                ActivityCompat.requestPermissions(activity,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.INTERNET,
                                Manifest.permission.ACCESS_NETWORK_STATE
                        }, MC_MANIFEST_PERMISSIONS);

            }
        }

        // False both when a request was just made and when none could be made.
        return false;
    }

    public static Boolean getPermissionGranted() {
        synchronized (grantPermissionsLock) {
            return permissionGranted;
        }
    }

    /**
     * Setting false makes the next grantPermission call query the permissions again.
     */
    public static void setPermissionGranted(Boolean permissionGranted) {
        synchronized (grantPermissionsLock) {
            GrantPermissions.permissionGranted = permissionGranted;
        }
    }

}
