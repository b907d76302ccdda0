package org.syrovan.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;

import androidx.appcompat.app.AppCompatActivity;

public class DisplayUtils {
	private static final String TAG = DisplayUtils.class.getSimpleName();

	/**
	 * @return the real size of the display in pixels (x = width, y = height), (0, 0) when unknown
	 */
	public static Point getDisplaySize(Display display, Context displayContext) {
		Point size = new Point();
		if (display != null) {
			display.getRealSize(size);
		}
		Logger.debug(TAG, "getDisplaySize : " + size.x + "/" + size.y);
		return size;
	}

	public static Point getDisplaySizeA(Activity activity) {
		return getDisplaySize(activity.getWindowManager().getDefaultDisplay(), activity);
	}

	public static Point getDisplaySizeACA(AppCompatActivity activity) {
		return getDisplaySizeA(activity);
	}
}
