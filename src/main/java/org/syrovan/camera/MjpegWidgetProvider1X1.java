/*
 * Provider for the 1x1 widget size. Each callback logs under its own tag and then hands off to
 * MjpegWidgetProvider. Because the parent uses getClass(), its id lookups, click intents and
 * alarms name this class, while the static widget list and alarm state stay shared with the
 * parent.
 */
package org.syrovan.camera;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import org.syrovan.utils.Logger;

/**
 * MjpegWidgetProvider1X1 Process All Widgets  with Size ==>  1 X 1
 */

public class MjpegWidgetProvider1X1 extends MjpegWidgetProvider {
	private static String TAG = "MjpegWidgetProvider1X1";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Logger.debug(TAG, "onUpdate");
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		Logger.debug(TAG, "onDisabled");
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		Logger.debug(TAG, "onEnabled");
		super.onEnabled(context);
	}

	@Override
	public void onRestored(Context context, int[] oldWidgetIds,
			int[] newWidgetIds) {
		Logger.debug(TAG, "onRestored");
		super.onRestored(context, oldWidgetIds, newWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug(TAG, "onReceive");
		// Custom button and alarm actions arrive here because the parent addressed them to this
		// class.
		super.onReceive(context, intent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Logger.debug(TAG, "onDeleted");
		super.onDeleted(context, appWidgetIds);
	}

}
