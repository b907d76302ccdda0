/*
 * Drives a home-screen widget that shows one still picture from a configured camera and lets the
 * user step through cameras, refresh, save the configuration and switch between internet and
 * intranet addressing. Each overridden entry point first requests permissions if they are not yet
 * granted and loads the configuration, then redraws widgets, handles a button action or manages
 * alarms. Button presses and a repeating alarm arrive as broadcasts whose action is a prefix
 * constant followed by the widget id. onReceive parses that id back, maps it to a position in the
 * shared static widget list and redraws through updateOneWidget. Pictures come from a short-lived
 * BitmapThread that the caller waits on for at most the connect timeout.
 */
package org.syrovan.camera;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.syrovan.camera.interfaces.IMjpegInputStream;
import org.syrovan.camera.permissions.GrantPermissions;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraList;
import org.syrovan.config.Config;
import org.syrovan.config.MCStorage;
import org.syrovan.httpclient.IHttpClient;
import org.syrovan.utils.BitmapUtils;
import org.syrovan.utils.CloseUtils;
import org.syrovan.utils.CreateHttpUtils;
import org.syrovan.utils.LockUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.StringsUtils;
import org.syrovan.utils.ThreadUtils;

/**
 * MjpegWidgetProvider Process All Widgets
 */

public class MjpegWidgetProvider extends AppWidgetProvider {	
	private static String TAG = "MjpegWidgetProvider";

	/**
	 * Action prefixes. Each one sent in a broadcast is followed by the widget id (for example
	 * NEXT_PICTURE + 42). onReceive matches the actions it handles with startsWith, and
	 * getWidgetId parses the digits after the prefix.
	 */
	public static final String CURRENT_PICTURE = "org.syrovan.CURRENT_PICTURE_";
	public static final String SERVICE_PICTURE = "org.syrovan.SERVICE_PICTURE_";
	public static final String PREVIOUS_PICTURE = "org.syrovan.PREVIOUS_PICTURE_";
	public static final String NEXT_PICTURE = "org.syrovan.NEXT_PICTURE_";
	public static final String REFRESH_PICTURE = "org.syrovan.REFRESH_PICTURE_";
	public static final String PICTURE_UPDATE = "org.syrovan.PICTURE_UPDATE_";
	public static final String CONFIG_PICTURE = "org.syrovan.CONFIG_PICTURE_";
	public static final String SAVE_CONFIG = "org.syrovan.SAVE_CONFIG_";
	public static final String INTERNET_MODE = "org.syrovan.INTERNET_MODE_";
	
	/**
	 * Shared by every provider instance and created lazily by the constructor. It maps a widget's
	 * position in getAppWidgetIds to its stored camera index, so it must outlive any single
	 * broadcast.
	 */
	private static WidgetItemInfoList widgetInfoArrayList = null;

	/**
	 * Guards only the lazy creation of widgetInfoArrayList, so concurrent constructors cannot
	 * create two lists.
	 */
	private static LockUtils widgetSynchronize = new LockUtils("widgetSynchronize");
	
	/**
	 * Cached on first use by startAlarmManager or cancelAlarmManager and reused afterwards; it is
	 * read and written only under alarmManagerLock.
	 */
	private static AlarmManager alarmManager = null;

	/**
	 * Bookkeeping of started alarms: incremented on each start, decremented on each cancel and
	 * clamped at zero. It is touched only while holding alarmManagerLock.
	 */
	private static int widgetCount = 0;
	private static LockUtils alarmManagerLock = new LockUtils("alarmManagerLock");
	/**
	 * Holds the PICTURE_UPDATE actions of started alarms. An entry is added on each start and one
	 * matching entry is removed on each cancel.
	 */
	private static List<String> actionStringList = new ArrayList<String>();

	

	public MjpegWidgetProvider() {
		super();
		synchronized (widgetSynchronize) {
			if (widgetInfoArrayList == null)
				widgetInfoArrayList = new WidgetItemInfoList();
		}
		Logger.debug(TAG, "MjpegWidgetProvider");
	}

	/**
	 * Strips the prefix and parses the rest as an int. With CURRENT_PICTURE and
	 * "org.syrovan.CURRENT_PICTURE_17" it returns 17. A non-numeric remainder, or an action
	 * shorter than the prefix, returns AppWidgetManager.INVALID_APPWIDGET_ID instead of throwing.
	 */
	private int getWidgetId(String workString, String currentString) {
		try  {
			int widgetID = Integer.parseInt(workString.substring(currentString.length()));
			return widgetID;
		} catch (Exception ex) {
			return AppWidgetManager.INVALID_APPWIDGET_ID;
		}
	}
	
	
	/**
	 * Runs the fetch on its own thread and waits at most the configured connect timeout. After the
	 * wait it returns whatever the thread has stored by then: null if run has not yet assigned
	 * anything or the fetch failed, the blank bitmap made at the start of run if the frame is
	 * still loading, or the decoded frame.
	 */
	private Bitmap getBitmap(final Context context, final Camera camera) {
		Logger.debug(TAG, "getBitmap");
		BitmapThread bitmapThread = new BitmapThread(context, camera);
	 
		bitmapThread.start();
		ThreadUtils.join(bitmapThread, Config.getInstanceConnectTimeOutMillis());
		return bitmapThread.getPictureBitmap();
	}
	
	/**
	 * this class read one picture
	 *
	 */
	public class BitmapThread extends Thread {
		/**
		 * Reads one JPEG frame from the camera into pictureBitmap. The caller reads it with
		 * getPictureBitmap after joining the thread.
		 */
		private String TAG = BitmapThread.class.getSimpleName();
		private Context context;
		private Bitmap pictureBitmap;
		private Camera camera;
			
		public BitmapThread(final Context context, final Camera camera) {
			super();
			this.context = context;
			this.camera = camera;
		}

		public void run() {   
			Logger.debug(TAG, "BitmapThread Run");
			IMjpegInputStream is = null;
			try {
				// Stores a blank bitmap of the camera's photo size first. A caller whose join
				// times out while the frame is still being read then gets a correctly sized image
				// instead of null.
				pictureBitmap = BitmapUtils.createBitmap(camera.getPhotoWidth(), camera.getPhotoHeight());
				String photoInitUrl = camera.getPhotoInitUrl(Config.getInstanceInternetMode());
				// When the camera has a non-empty init URL for the current mode, that URL is
				// opened and closed once before the stream is opened.
				if (photoInitUrl != null && !"".equals(photoInitUrl)) {
					Logger.debug(TAG, "Initialization Sequence " + photoInitUrl);
					IHttpClient httpClient = CreateHttpUtils.createHttpForPhoto(context, camera);
					httpClient.open(true, Config.getInstanceInternetMode(), true);
					httpClient.close();
				}
				is = new MjpegInputStream(context, camera, false, Config.getInstanceInternetMode());
				// Replaces the blank placeholder with the decoded frame. Only this single frame is
				// read, then the stream is closed in finally.
				pictureBitmap = is.readJpegFrame();
			} catch (Exception ex) {
				Logger.debug(TAG, "new MjpegInputStream : " + ex);
				// Null tells updateOneWidget to draw a light-gray placeholder instead.
				pictureBitmap = null;
			} finally {
				CloseUtils.close(is);
			}
		}
		public Bitmap getPictureBitmap() {
			return pictureBitmap;
		}

	}

	
	/**
	 * Fills remoteViews for one widget but does not push them; each caller decides whether to send
	 * a partial or full update. The widget is registered at widgetIndex with -1 as the third
	 * argument, and the camera index stored for that position is then read back. A null camera
	 * only changes the label, so the previous image stays.
	 */
	private void updateOneWidget(Context context, AppWidgetManager appWidgetManager, RemoteViews remoteViews, int widgetId, int widgetIndex ) {
		appWidgetManager.getAppWidgetOptions(widgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1);
		widgetInfoArrayList.addWidgetItemInfo(widgetId, widgetIndex, -1);
		
		int cameraIndex = widgetInfoArrayList.getWidgetItemInfo(widgetIndex).getCameraIndex();
		Logger.debug(TAG, "updateOneWidget Camera Index : " + cameraIndex);
		
		Camera camera = CameraList.getInstanceCameraByNum(cameraIndex);
		if (camera != null) {

			// RTSP photo sources are not fetched here: the image is hidden and a not-supported
			// message is shown in its place.
			if (camera.isPhotoRtsp(false)) {
				remoteViews.setViewVisibility(R.id.photoImageView, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.textview, View.VISIBLE);
				remoteViews.setTextViewText(R.id.textview, StringsUtils.getString(context, R.string.rtspphotonotsupported));
			} else {
				Bitmap bitmap = getBitmap(context, camera);
				remoteViews.setViewVisibility(R.id.photoImageView, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.textview, View.INVISIBLE);
				if (bitmap != null)  {
					remoteViews.setImageViewBitmap(R.id.photoImageView, bitmap);
				} else {
					// On a failed or timed-out fetch, a bitmap of the camera's photo size filled
					// with light gray keeps the widget layout the same size.
					Bitmap empty_bitmap = BitmapUtils.createBitmap(camera.getPhotoWidth(), camera.getPhotoHeight());
					empty_bitmap.eraseColor(Color.LTGRAY);
					remoteViews.setImageViewBitmap(R.id.photoImageView, empty_bitmap);
				}
			}
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			String currentDateandTime = sdf.format(new Date());
			// Label reads as name, index in parentheses, then the local time of this redraw, e.g.
			// "Door (2) - 14:05:09".
			remoteViews.setTextViewText(R.id.labelview, camera.getName() + " (" + cameraIndex + ") - " +
					currentDateandTime);
		} else {
			Logger.warn(TAG, "Camera is null :" +  widgetId + " - index :" + widgetIndex);
			remoteViews.setTextViewText(R.id.labelview, StringsUtils.getString(context, R.string.cameraisnull) + " (" + cameraIndex + ")");
		}

	}

	/**
	 * A targetWidgetIndex of -1 redraws every widget; any other value redraws only the widget at
	 * that position in getAppWidgetIds, so a value that matches no position redraws nothing.
	 */
	private void updateAllWidget(final Context context, final int targetWidgetIndex) {
		Logger.debug(TAG, "updateAllWidget targetWidgetIndex :" + targetWidgetIndex);
		// the pictures are fetched off the main thread; the broadcast ends once they are shown
		final PendingResult pendingResult = goAsync();
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MjpegWidgetProvider.this.getClass()));
				for (int widgetIndex = 0; widgetIndex < allWidgetIds.length; widgetIndex++) {
					Logger.debug(TAG, "updateAllWidget Widget Index :" + widgetIndex);
					if ((targetWidgetIndex == widgetIndex) || (targetWidgetIndex == -1)) {
						int widgetId = allWidgetIds[widgetIndex];
						Logger.debug(TAG, "updateAllWidget : " +  widgetId + " - Object :" + MjpegWidgetProvider.this);
						RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
						updateOneWidget(context, appWidgetManager, remoteViews, widgetId, widgetIndex);
						// A partial update keeps the click handlers that onUpdate set with the
						// full update, while replacing the image and texts.
						appWidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
					}
				}
				// Ends the broadcast kept alive by goAsync, and only after every selected widget
				// has been pushed.
				pendingResult.finish();
			}
		}).start();
	}

	/**
	 * Only the mode label is changed. Pictures are not fetched again, so the next picture refresh
	 * uses the new mode.
	 */
	private void updateInternetMode(Context context) {
		Logger.debug(TAG, "updateInternetMode");
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
		for (int widgetIndex = 0; widgetIndex < allWidgetIds.length; widgetIndex++) {
			int widgetId = allWidgetIds[widgetIndex];
			Logger.debug(TAG, "updateInternetMode : " +  widgetId + " - Object :" + this);
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			
			remoteViews.setTextViewText(R.id.internetModeText, 
					(Config.getInstanceInternetMode()
							? StringsUtils.getString(context, R.string.internet)
								: StringsUtils.getString(context, R.string.intranet)));

			appWidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
		}
	}

	/**
	 * Registers one broadcast per button. The request code is 0 for all of them, but each action
	 * carries its own prefix and the widget id. That makes each PendingIntent distinct per widget
	 * and per button, and FLAG_UPDATE_CURRENT refreshes the extra of an existing one.
	 */
	private void addOnClick(Context context, int widgetId, RemoteViews remoteViews) {
		Logger.debug(TAG, "addOnClick");
		

		/// Current Picture
		Intent currentPictureIntent = new Intent(context, getClass());
		currentPictureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		currentPictureIntent.setAction(CURRENT_PICTURE + widgetId);
		PendingIntent currentPicturePendingIntent = PendingIntent.getBroadcast(context, 0, currentPictureIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.photoImageView, currentPicturePendingIntent);

		Intent previousPictureIntent = new Intent(context, getClass());
		previousPictureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		previousPictureIntent.setAction(PREVIOUS_PICTURE + widgetId);
		PendingIntent previousPicturePendingIntent = PendingIntent.getBroadcast(context, 0, previousPictureIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.back, previousPicturePendingIntent);
		
		Intent nextPictureIntent = new Intent(context, getClass());
		nextPictureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		nextPictureIntent.setAction(NEXT_PICTURE + widgetId);
		PendingIntent nextPicturePendingIntent = PendingIntent.getBroadcast(context, 0, nextPictureIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.next, nextPicturePendingIntent);
		
		Intent refreshPictureIntent = new Intent(context, getClass());
		refreshPictureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		refreshPictureIntent.setAction(REFRESH_PICTURE + widgetId);
		PendingIntent refreshPicturePendingIntent = PendingIntent.getBroadcast(context, 0, refreshPictureIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.refresh, refreshPicturePendingIntent);
		
		Intent saveConfigIntent = new Intent(context, getClass());
		saveConfigIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		saveConfigIntent.setAction(SAVE_CONFIG + widgetId);
		PendingIntent saveConfigPendingIntent = PendingIntent.getBroadcast(context, 0, saveConfigIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.save, saveConfigPendingIntent);
		
		Intent internetModeIntent = new Intent(context, getClass());
		internetModeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		internetModeIntent.setAction(INTERNET_MODE + widgetId);
		PendingIntent internetModePendingIntent = PendingIntent.getBroadcast(context, 0, internetModeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.internetModeButton, internetModePendingIntent);
	
	}
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Logger.debug(TAG, "onUpdate");
		if (!GrantPermissions.getPermissionGranted()) {  
			GrantPermissions.grantPermission(context);
		}
		// Configuration must be loaded before updateOneWidget looks up cameras and before the
		// refresh interval is read for the alarm.
		deSerializeConfiguration(context);
		ComponentName componentName = new ComponentName(context, getClass());
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
		// Perform this loop procedure for each Widget that belongs to this
		// provider
		for (Integer widgetIndex = 0; 
				widgetIndex < allWidgetIds.length; widgetIndex++) {
			int appWidgetId = allWidgetIds[widgetIndex];
			// Not forced, so no cancel runs first; each update adds one to widgetCount and one
			// entry to actionStringList.
			startAlarmManager(getClass(), context, appWidgetId, false);
			Logger.debug(TAG, "updateOneWidget : " +  appWidgetId + " - Object :" + this);
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			updateOneWidget(context, appWidgetManager, remoteViews, appWidgetId, widgetIndex);
			
			Logger.debug(TAG, "onUpdate - Register Actions Widjet Index #" + widgetIndex + " - Widtget Id :"  +appWidgetId);

			addOnClick(context, appWidgetId, remoteViews);
			
			remoteViews.setTextViewText(R.id.internetModeText, 
					(Config.getInstanceInternetMode()
							? StringsUtils.getString(context, R.string.internet)
								: StringsUtils.getString(context, R.string.intranet)));
			
			// Tell the widget manager
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		} 
	}

	@Override
	public void onDisabled(Context context) {
		Logger.debug(TAG, "onDisabled");
		if (!GrantPermissions.getPermissionGranted()) {
			GrantPermissions.grantPermission(context);
		}
		deSerializeConfiguration(context);
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		Logger.debug(TAG, "onEnabled");
		if (!GrantPermissions.getPermissionGranted()) {
			GrantPermissions.grantPermission(context);
		}
		deSerializeConfiguration(context);
		super.onEnabled(context);
	}

	@Override
	public void onRestored(Context context, int[] oldWidgetIds,
			int[] newWidgetIds) {
		Logger.debug(TAG, "onRestored");
		if (!GrantPermissions.getPermissionGranted()) {
			GrantPermissions.grantPermission(context);
		}
		deSerializeConfiguration(context);
		super.onRestored(context, oldWidgetIds, newWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug(TAG, "onReceive");
		if (!GrantPermissions.getPermissionGranted()) {
			GrantPermissions.grantPermission(context);
		}
		deSerializeConfiguration(context);
		super.onReceive(context, intent);
		int widgetId = intent.getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		Logger.debug(TAG, "onReceive EXTRA_APPWIDGET_ID : " + widgetId);
		Logger.debug(TAG, "onReceive Action : " + intent.getAction());
		if (intent.getAction().startsWith(CURRENT_PICTURE)) {
			widgetId = getWidgetId(intent.getAction(), CURRENT_PICTURE);
			int widgetIndex = widgetInfoArrayList.getIndexByWidgetId(widgetId);
			Logger.debug(TAG, "onReceive CURRENT_PICTURE : " + widgetIndex);
			// The parsed id is mapped to its position in the shared list. Passing -1 from that
			// lookup would redraw all widgets, as updateAllWidget treats -1 as every widget.
			updateAllWidget(context, widgetIndex); 
		} else if (intent.getAction().startsWith(PREVIOUS_PICTURE)) {
			widgetId = getWidgetId(intent.getAction(), PREVIOUS_PICTURE);
			int widgetIndex = widgetInfoArrayList.getIndexByWidgetId(widgetId);
			Logger.debug(TAG, "onReceive PREVIOUS_PICTURE : " + widgetIndex);
			// The stored camera index is changed before the redraw, so the widget shows the
			// previous camera.
			widgetInfoArrayList.decrementCameraIndexInWidget(widgetIndex);
			updateAllWidget(context, widgetIndex); 
		} else  if (intent.getAction().startsWith(NEXT_PICTURE)) {
			widgetId = getWidgetId(intent.getAction(), NEXT_PICTURE);
			int widgetIndex = widgetInfoArrayList.getIndexByWidgetId(widgetId);
			Logger.debug(TAG, "onReceive NEXT_PICTURE : " + widgetIndex);
			widgetInfoArrayList.incrementCameraIndexInWidget(widgetIndex);
			updateAllWidget(context, widgetIndex); 
		} else  if (intent.getAction().startsWith(REFRESH_PICTURE)) {
			widgetId = getWidgetId(intent.getAction(), REFRESH_PICTURE);
			// A refresh button and the alarm's PICTURE_UPDATE both redraw all widgets, not only
			// the one that sent the broadcast.
			updateAllWidget(context, -1); 
		} else  if (intent.getAction().startsWith(PICTURE_UPDATE)) {
			widgetId = getWidgetId(intent.getAction(), PICTURE_UPDATE);
			updateAllWidget(context, -1); 
		} else if (intent.getAction().startsWith(SAVE_CONFIG)) {
			// Writes the current configuration, including the widget camera choices, but only when
			// permissions are granted.
			serializeConfiguration(context);
		} else if (intent.getAction().startsWith(SERVICE_PICTURE)) {
			// nothing to do
		} else if (intent.getAction().startsWith(INTERNET_MODE)) {
			widgetId = getWidgetId(intent.getAction(), INTERNET_MODE);
			// Toggles the shared mode flag, then relabels all widgets. Later picture fetches read
			// the flag through Config.getInstanceInternetMode().
			if (Config.getInstanceInternetMode()) {  // internet
				Config.setInstanceInternetMode(false);
			} else {  // intranet
				Config.setInstanceInternetMode(true);
			}
			updateInternetMode(context);
		} else if (intent.getAction().equals(
				AppWidgetManager.ACTION_APPWIDGET_ENABLED)) { 
			Logger.debug(TAG, "onReceive Enabled : " + intent.getAction()); 
		} else if (intent.getAction().equals(
				AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
			Logger.debug(TAG, "onReceive Deleted : " + intent.getAction()); 
		} else if (intent.getAction().equals(
				AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
			Logger.debug(TAG, "onReceive Disabled : " + intent.getAction()); 
		} else if (intent.getAction().equals(
				AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			Logger.debug(TAG, "onReceive Update : " + intent.getAction()); 
		} else if (intent.getAction().equals(
				AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
			Logger.debug(TAG, "onReceive Options : " + intent.getAction()); 
		} else {
			Logger.debug(TAG, "onReceive Options : " + intent.getAction() + " Unknown"); 
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Logger.debug(TAG, "onDeleted");
		if (!GrantPermissions.getPermissionGranted()) {
			GrantPermissions.grantPermission(context);
		}
		deSerializeConfiguration(context);
		super.onDeleted(context, appWidgetIds);
		// Perform this loop procedure for each deleted App Widget
		for (int widgetIndex = 0; widgetIndex < appWidgetIds.length; widgetIndex++) {
			int appWidgetId = appWidgetIds[widgetIndex];
			Logger.debug(TAG, "onDeleted WidgetId : " + appWidgetId);
			cancelAlarmManager(getClass(), context, appWidgetId, true);
			int widgetIdIndex = widgetInfoArrayList.getIndexByWidgetId(appWidgetId);
			if (widgetIdIndex >= 0)
				widgetInfoArrayList.removeWidgetItemInfo(widgetIdIndex);
		} 
	}

	/**
	 * Create repeating Alarm - like timer
	 * @param widgetClass
	 * @param context
	 * @param widgetID
	 * @param _force - cancel the existing alarm first
	 */
	private void startAlarmManager(Class widgetClass, Context context, int widgetID, boolean _force) {
		// Interval comes from the refresh setting in seconds; any value under 60 falls back to 300
		// seconds. A setting of 30 gives 300000 ms, and 120 gives 120000 ms.
		Logger.debug(TAG, "startAlarmManager : " + widgetID);
		if (_force) {
			cancelAlarmManager(widgetClass, context, widgetID, false);
		}
		synchronized (alarmManagerLock) {
			// This action, class and request code 0 are the same ones that cancelAlarmManager
			// builds, so its equal PendingIntent cancels this alarm.
			String actionString = PICTURE_UPDATE + widgetID;
			actionStringList.contains(actionString);
			if (alarmManager == null)
				alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			long repeatingSeconds = Config.getInstanceRefreshWidget();
			 if (repeatingSeconds < 60) 
				 repeatingSeconds = 5 * 60 ;  // in seconds
			 long repeating = repeatingSeconds * 1000L;
			 Logger.debug(TAG, "startAlarmManager : " + repeatingSeconds);
			widgetCount++;
			actionStringList.add(actionString);
			Uri data = new Uri.Builder( ).appendPath( PICTURE_UPDATE + widgetID).build(); 
			Intent intent = new Intent(context, widgetClass);
			intent.setAction(actionString);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
			PendingIntent pending = null;
			if (context instanceof Activity)
				pending = PendingIntent.getBroadcast((Activity)context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			else  
				pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// first trigger aligned to a multiple of the repeat interval
			long time = System.currentTimeMillis() + repeating;
			// With repeating = 300000 and a current time of 1000000 ms, time is 1300000, time /
			// repeating is 4, and next is 1500000. The first alarm therefore fires between one and
			// two intervals from now.
			long next  = (time / repeating + 1)  * repeating;
			try {
				// RTC_WAKEUP fires on wall-clock time even while the device sleeps. A failure is
				// only logged, and widgetCount and actionStringList stay incremented.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next, repeating, pending);
				Date startAt = new Date(next);
				Logger.debug(TAG, "startAlarmManager after " + startAt.toString() + " repeating :" + repeating / 1000 + "s for '" + actionString + "'");
			} catch (Exception e) {
				Logger.debug(TAG, "startAlarmManager :" + e);
			}
		}
	}

	/**
	 * Cancels the alarm for one widget by rebuilding an equal PendingIntent, and undoes one start
	 * in the bookkeeping. widgetCount is clamped at zero so cancelling a widget that never started
	 * an alarm cannot drive it negative.
	 */
	private void cancelAlarmManager(Class widgetClass, Context context, int widgetID, boolean _force) {
		Logger.debug(TAG, "cancelAlarmManager : " + widgetID);
		synchronized (alarmManagerLock) {
			String actionString = PICTURE_UPDATE + widgetID;
			actionStringList.contains(actionString);
			if (alarmManager == null)
				alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			actionStringList.remove(actionString);
			widgetCount--;
			if (widgetCount <= 0)
				widgetCount = 0;
			Intent intent = new Intent(context, widgetClass);
			intent.setAction(actionString);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
			PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			try {
				// A failure is only logged; the bookkeeping above has already been decremented.
				alarmManager.cancel(pending);
			} catch (Exception e) {
				Logger.debug(TAG, "cancleAlarmManager :" + e);
			}
			Logger.debug(TAG, "cancelAlarmManager - canceled :'" + actionString + "'");
		}
	}
	
	/**
	 * With permissions granted the configuration is loaded through
	 * deSerializeConfigurationForContextOnce; without them,
	 * deSerializeConfigurationForContextOnceInternal is used instead.
	 */
	private void deSerializeConfiguration(Context context) {
		if (GrantPermissions.getPermissionGranted()) {
			new MCStorage().deSerializeConfigurationForContextOnce(context, true);
		} else {
			Logger.warn(TAG, "deSerializeConfigurationForActivity - Permissions not Granted");
			new MCStorage().deSerializeConfigurationForContextOnceInternal(context, true);
		}
	}
	
	/**
	 * Without granted permissions nothing is written and only a warning is logged, so a save
	 * button press then has no effect.
	 */
	private void serializeConfiguration(Context context) {
		if (GrantPermissions.getPermissionGranted()) {
			new MCStorage().serializeConfigurationForContext(context, true);
		} else {
			Logger.warn(TAG, "serializeConfigurationForContext - Permissions not Granted");
		}
	}	
	
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		Logger.debug(TAG, "onAppWidgetOptionsChanged appWidgetId :" + appWidgetId);
		if (!GrantPermissions.getPermissionGranted()) {
			GrantPermissions.grantPermission(context);
		}
		deSerializeConfiguration(context);
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				newOptions);
		// The explicit cancel then start replaces the widget's alarm so that the current refresh
		// setting takes effect. Start is called unforced because the cancel already ran.
		cancelAlarmManager(getClass(), context, appWidgetId, false);
		startAlarmManager(getClass(), context, appWidgetId, false);
		
	}


}
