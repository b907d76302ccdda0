/*
 * Base for Cast presentations that load and save the app's shared configuration through MCStorage,
 * choosing the path by whether permissions are granted. Loading swallows any exception as a
 * warning. Saving writes the configuration, then may notify the backup agent, and writes
 * notification history only when it is flagged as changed. The context and display given at
 * construction are kept in fields that the setters can replace.
 */
package org.syrovan.camera.cast;

import android.content.Context;
import android.view.Display;

import com.google.android.gms.cast.CastPresentation;

import org.syrovan.camera.ConfigBackupAgent;
import org.syrovan.camera.permissions.GrantPermissions;
import org.syrovan.config.Config;
import org.syrovan.config.MCStorage;
import org.syrovan.notification.NotificationHistory;
import org.syrovan.utils.Logger;

public abstract class CastPresentationBase extends CastPresentation {
	private final static String TAG = CastPresentationBase.class.getSimpleName();
	private Context serviceContext = null;
	private Display display = null;

	public CastPresentationBase(Context serviceContext, Display display) {
		super(serviceContext, display);
		this.serviceContext = serviceContext;
		this.display = display;
	}

	public CastPresentationBase(Context serviceContext, Display display, int theme) {
		super(serviceContext, display, theme);
		this.serviceContext = serviceContext;
		this.display = display;
	}		


	/**
	 * Reads through the internal variant whatever the permission state; any exception is logged
	 * and swallowed, so callers get no failure signal.
	 */
	public void loadConfiguration(Context context) {
		try {
			new MCStorage().deSerializeConfigurationForContextInternal(context,true);
		} catch (Exception e) {
			Logger.warn(TAG, "loadConfiguration - Exception : "+e);
		}
	}
	
	/**
	 * With permissions granted, reads through the once variant; otherwise it logs a warning and
	 * falls back to the internal once variant. Exceptions are logged and not rethrown.
	 */
	public void loadConfigurationOnce(Context context) {
		try {
			if (GrantPermissions.getPermissionGranted()) {
				new MCStorage().deSerializeConfigurationForContextOnce(context,true);
			}
			else {
				Logger.warn(TAG, "loadConfigurationOnce - Permissions not Granted");
				new MCStorage().deSerializeConfigurationForContextOnceInternal(context,true);
			}
		} catch (Exception e) {
			Logger.warn(TAG, "loadConfigurationOnce - Exception : "+e);
		}
	}
	
	/**
	 * Only logs when permissions are not granted. Otherwise it serializes first, then handles the
	 * backup notice, then the notification history, in that order.
	 */
	public void saveConfiguration(Context context, boolean force, boolean dataChanged) {
		if (GrantPermissions.getPermissionGranted()) {
			// Force to save the configuration
			if (force) {
				Config.setConfigurationHasChanged("saveConfiguration", true);
			}

			new MCStorage().serializeConfigurationForContext(context, true);

			// Notify the backup agent
			if (dataChanged) {
				ConfigBackupAgent.dataChanged(context);
			}

			// Only for Notification
			if (NotificationHistory.hasChanged()) {
				MCStorage.saveNotificationHistory(context);
				// Clearing the flag after the write stops the same history from being saved again
				// on the next call.
				NotificationHistory.setChanged(false);
			}		  
		}
		else {
			Logger.warn(TAG, "saveConfigurationForContext - Permissions not Granted");
		}	
	}
	
	public void saveNotificationForContext(Context context) {
		if (GrantPermissions.getPermissionGranted()) {
			// Only for Notification
			if (NotificationHistory.hasChanged()) {
				new MCStorage().saveNotificationHistory(context);
				NotificationHistory.setChanged(false);
			}		  
		}
		else {
			Logger.warn(TAG, "saveConfigurationForContext - Permissions not Granted");
		}			
	}	

	public Context getServiceContext() {
		return serviceContext;
	}

	public void setServiceContext(Context serviceContext) {
		this.serviceContext = serviceContext;
	}

	/**
	 * Returns the stored field, so a display passed to setDisplay replaces the one given to the
	 * constructor.
	 */
	@Override
	public Display getDisplay() {
		return display;
	}

	public void setDisplay(Display display) {
		this.display = display;
	}
	
}
