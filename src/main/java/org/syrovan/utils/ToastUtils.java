/*
 * Shows a custom toast with a message and the current time for three kinds of activity. Each show
 * overload drops null or empty text, then hands runOnUiThread a UIRunnableNoWait whose process()
 * builds a Toast. That toast inflates toast_layout through createView, fills the toasttext and
 * toastdate views when they exist, and shows at the bottom. The resource-id overload resolves the
 * string and delegates, and showShort and showLong only fix the duration.
 */
package org.syrovan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.syrovan.camera.R;
import org.syrovan.camera.compat.MCAppCompatActivity;
import org.syrovan.camera.interfaces.UIRunnableNoWait;
import org.syrovan.camera.normal.MCActivity;

public class ToastUtils {
	private static final String TAG = ToastUtils.class.getSimpleName();
	private static final int GRAVITY_BOTTOM_Y_OFFSET = 20;
	
	/**
	 * The root passed to inflate is the activity's own view with id toast_layout; findViewById
	 * gives null when the current content has no such view, and the layout is then inflated
	 * without a parent.
	 */
	public static View createView(Activity activity) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.toast_layout, (ViewGroup)activity.findViewById(R.id.toast_layout));
	}

	/**
	 * Same inflation as the Activity overload, for MCActivity callers.
	 */
	public static View createView(MCActivity mcactivity) {
		LayoutInflater inflater = (LayoutInflater) mcactivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.toast_layout, (ViewGroup)mcactivity.findViewById(R.id.toast_layout));
	}

	/**
	 * Same inflation as the Activity overload, for MCAppCompatActivity callers.
	 */
	public static View createView(MCAppCompatActivity appCompatActivity) {
		LayoutInflater inflater = (LayoutInflater) appCompatActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.toast_layout, (ViewGroup)appCompatActivity.findViewById(R.id.toast_layout));
	}

	public static void show(final Activity activity, final String text, final int duration) {
		// Nothing is posted for null or empty text; the call is only logged.
		if ((text == null) || (text.length() == 0)) {
			Logger.debug(TAG, "Toast without text :" + activity);
			return;
		}
		
		try {
			activity.runOnUiThread(new UIRunnableNoWait(TAG + ".show") {
				public void process() {
					// The toast is built with the application context, while the layout is still
					// inflated through the activity.
					Toast toast = new Toast(activity.getApplicationContext());
					// Bottom-centred, lifted 20 pixels above the bottom edge.
					toast.setGravity(Gravity.BOTTOM, 0, GRAVITY_BOTTOM_Y_OFFSET);
					toast.setDuration(duration);
			        View layout = ToastUtils.createView(activity);
	        
			        TextView tv = (TextView) layout.findViewById(R.id.toasttext);
			        // Null checks let a layout that lacks either id still show, just without that
			        // text.
			        if (tv != null) {
			        	tv.setText(text);
			        }
			         
			        TextView tvDate = (TextView) layout.findViewById(R.id.toastdate);
			        if (tvDate != null) {
		        	    Date date = new Date();
		        	    // Four-digit year, month and day separated by dots, then 24-hour time, in
		        	    // the device's default time zone.
		        	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		        	    String sDate = sdf.format(date);
			        	tvDate.setText(sDate);
			        }
			         
			        toast.setView(layout);
			        toast.show();
				}
			});		
		} catch (Exception e) {
			// Logs exceptions thrown while posting the work, or thrown by process() when the
			// caller is already on the UI thread and it runs at once.
			Logger.error(TAG, "Exception :" + e);
		}
	}

	/**
	 * Same steps as the Activity overload, for MCActivity callers.
	 */
	public static void show(final MCActivity mcactivity, final String text, final int duration) {
		if ((text == null) || (text.length() == 0)) {
			Logger.debug(TAG, "Toast without text :" + mcactivity);
			return;
		}

		try {
			mcactivity.runOnUiThread(new UIRunnableNoWait(TAG + ".show") {
				public void process() {
					Toast toast = new Toast(mcactivity.getApplicationContext());
					toast.setGravity(Gravity.BOTTOM, 0, GRAVITY_BOTTOM_Y_OFFSET);
					toast.setDuration(duration);
			        View layout = ToastUtils.createView(mcactivity);
	        
			        TextView tv = (TextView) layout.findViewById(R.id.toasttext);
			        if (tv != null) {
			        	tv.setText(text);
			        }
			         
			        TextView tvDate = (TextView) layout.findViewById(R.id.toastdate);
			        if (tvDate != null) {
		        	    Date date = new Date();
		        	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		        	    String sDate = sdf.format(date);
			        	tvDate.setText(sDate);
			        }
			         
			        toast.setView(layout);
			        toast.show();
				}
			});
		} catch (Exception e) {
			Logger.error(TAG, "Exception :" + e);
		}
	}

	/**
	 * Same steps as the Activity overload, for MCAppCompatActivity callers.
	 */
	public static void show(final MCAppCompatActivity appCompatActivity, final String text, final int duration) {
		if ((text == null) || (text.length() == 0)) {
			Logger.debug(TAG, "Toast without text :" + appCompatActivity);
			return;
		}

		try {
			appCompatActivity.runOnUiThread(new UIRunnableNoWait(TAG + ".show") {
				public void process() {
					Toast toast = new Toast(appCompatActivity.getApplicationContext());
					toast.setGravity(Gravity.BOTTOM, 0, GRAVITY_BOTTOM_Y_OFFSET);
					toast.setDuration(duration);
			        View layout = ToastUtils.createView(appCompatActivity);
	        
			        TextView tv = (TextView) layout.findViewById(R.id.toasttext);
			        if (tv != null) {
			        	tv.setText(text);
			        }
			         
			        TextView tvDate = (TextView) layout.findViewById(R.id.toastdate);
			        if (tvDate != null) {
		        	    Date date = new Date();
		        	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		        	    String sDate = sdf.format(date);
			        	tvDate.setText(sDate);
			        }
			         
			        toast.setView(layout);
			        toast.show();
				}
			});
		} catch (Exception e) {
			Logger.error(TAG, "Exception :" + e);
		}
	}

	/**
	 * An unknown resId throws inside getString; it is logged here and no toast is shown.
	 */
	public static void show(Activity activity, int resId, int duration) {
		try {
			Resources resources = activity.getResources();
			String message = resources.getString(resId);
			show(activity, message, duration);			
		} catch (Exception e) {
			Logger.error(TAG, "Exception :" + e);
		}
	}
	
	/**
	 * No show overload takes an MCActivity with an int, so this resolves to show(Activity, int,
	 * int), and the toast is built by the Activity overload.
	 */
	public static void showShort(MCActivity mcactivity, int resId) {
		show(mcactivity, resId, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Likewise resolves to show(Activity, int, int), so the toast is built by the Activity
	 * overload.
	 */
	public static void showShort(MCAppCompatActivity appCompatActivity, int resId) {
		show(appCompatActivity, resId, Toast.LENGTH_SHORT);
	}
	
	public static void showShort(Activity activity, String text) {
		show(activity, text, Toast.LENGTH_SHORT);
	}
	
	public static void showLong(Activity activity, int resId) {
		show(activity, resId, Toast.LENGTH_LONG);
	}
	
	/**
	 * Goes straight to the MCActivity text overload, which drops empty text.
	 */
	public static void showLong(MCActivity mcactivity, String text) {
		show(mcactivity, text, Toast.LENGTH_LONG);
	}
}
