/*
 * Asks the Play Core AppUpdateManager about app updates. Every method starts an asynchronous
 * query, attaches only a success listener and returns at once, so a failed query leaves no log.
 * checkNewVersion and checkForDays only log when their conditions hold. startAnUpdate also
 * launches an immediate update flow on the given activity with request code 34, which the activity
 * can use to recognise the result.
 */
package org.syrovan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

public class VersionUtils {
	private static final String TAG = VersionUtils.class.getSimpleName();
	
	public static void checkNewVersion(Context context) {
		Logger.debug(TAG, "checkNewVarsion - Checking if new Version Available");
		AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
		appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
		    // Logs only when an update is available and the immediate update type is allowed.
		    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
		            // For a flexible update, use AppUpdateType.FLEXIBLE
		            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
		    	Logger.debug(TAG, "checkNewVarsion - New Version Available");
		    }
		});
	}

	public static void checkForDays(Context context, final int availabilityDuration) {
		Logger.debug(TAG, "checkForDays - Checking if new Version Available");
		AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
		appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
		    // clientVersionStalenessDays is an Integer that may be null, so it is checked before
		    // it is unboxed in the comparison. With availabilityDuration 3, staleness 2 logs
		    // nothing, while staleness 5 logs if the flexible type is allowed.
		    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE 
		        && appUpdateInfo.clientVersionStalenessDays() != null
		        // Available for at least availabilityDuration days
		        && appUpdateInfo.clientVersionStalenessDays() >= availabilityDuration
		        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
			    	Logger.debug(TAG, "checkForDays - New Version Available");
		    }
		});
	}
	
	public static void startAnUpdate(Activity activity) {
		Logger.debug(TAG, "startAnUpdate");
		AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
		appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
		    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
		            // For a flexible update, use AppUpdateType.FLEXIBLE
		            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
		    	Logger.debug(TAG, "startAnUpdate - New Version Available");
		        try {
					// The update info, the immediate type, the activity and request code 34 go to
					// the update flow; if launching its intent fails, SendIntentException is
					// logged and nothing else happens.
					appUpdateManager.startUpdateFlowForResult(
					        // Pass the intent that is returned by 'getAppUpdateInfo()'.
					        appUpdateInfo,
					        AppUpdateType.IMMEDIATE,
					        // The current activity making the update request.
					        activity,
					        // Include a request code to later monitor this update request.
					        34);
				} catch (IntentSender.SendIntentException e) {
			    	Logger.debug(TAG, "startAnUpdate - Exception :" + e);
				}
		    }
		});
	}
}
