/*
 * An IntentService that receives widget requests on its worker thread, reads the widget id extra
 * and, for a valid id, only logs the package name. The constructor and onStartCommand add logging
 * around the default IntentService queueing.
 */
package org.syrovan.camera;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import org.syrovan.utils.Logger;

public class MjpegWidgetService extends IntentService {
	private static final String TAG = "MjpegWidgetService";

	public MjpegWidgetService() {
		// The tag also becomes the name of the IntentService worker thread.
		super(MjpegWidgetService.TAG);
		Logger.debug(TAG, "MjpegWidgetService");
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		Logger.debug(TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	
	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.debug(TAG, "onHandleIntent");

		// An intent without the extra yields INVALID_APPWIDGET_ID, which skips the block below
		// entirely.
		int incomingAppWidgetId =
				intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,	AppWidgetManager.INVALID_APPWIDGET_ID);

		Logger.debug(TAG, "onHandleIntent incomingAppWidgetId : " + incomingAppWidgetId);

		if (incomingAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			try {
				Logger.debug(TAG, "updateAppWidget");
				Logger.debug(TAG, "PackageName : " + this.getPackageName());
			} catch (NullPointerException ex) {
				Logger.debug(TAG, "NullPointerException ! ", ex);
			}
		}
	}

}
