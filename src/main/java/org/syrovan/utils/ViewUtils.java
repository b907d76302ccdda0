package org.syrovan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

public class ViewUtils {
	private static final String TAG = ViewUtils.class.getSimpleName();
	private static final long FADE_MILLIS = 500;

	public static void displayBitmapInImageView(Context context, ImageView imageView, Rect rect, Bitmap bitmap) {
		displayBitmapInImageView(context, imageView, rect, bitmap, false);
	}

	/**
	 * Show the bitmap scaled to the rect (0, 0, width, height), fading in when animationFade is set
	 */
	public static void displayBitmapInImageView(Context context, ImageView imageView, Rect rect, Bitmap bitmap, boolean animationFade) {
		if (imageView == null || bitmap == null) {
			return;
		}
		showBitmap(imageView, BitmapUtils.ScaleBitmap(bitmap, rect.width(), rect.height()), animationFade);
	}

	public static void displayBlackInImageView(Context context, ImageView imageView, Rect rect) {
		if (imageView == null) {
			return;
		}
		showBitmap(imageView, blackBitmap(rect), false);
	}

	/**
	 * Write the text over the current picture, or over a black picture when cleanImageView is set
	 */
	public static void displayTextInImageView(Context context, ImageView imageView, Rect rect, String text, boolean animationFade, boolean cleanImageView) {
		if (imageView == null || text == null) {
			return;
		}
		Bitmap bitmap = null;
		Drawable drawable = imageView.getDrawable();
		if (!cleanImageView && drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			bitmap = BitmapUtils.ScaleBitmap(((BitmapDrawable) drawable).getBitmap(), rect.width(), rect.height());
		}
		if (bitmap == null || !bitmap.isMutable()) {
			bitmap = blackBitmap(rect);
		}
		SurfaceUtils.displayText(new Canvas(bitmap), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), text, false, false);
		showBitmap(imageView, bitmap, animationFade);
	}

	private static Bitmap blackBitmap(Rect rect) {
		Bitmap bitmap = BitmapUtils.createBitmap(rect.width(), rect.height());
		bitmap.eraseColor(Color.BLACK);
		return bitmap;
	}

	private static void showBitmap(ImageView imageView, Bitmap bitmap, boolean animationFade) {
		Logger.trace(TAG, "showBitmap : " + bitmap.getWidth() + "/" + bitmap.getHeight());
		imageView.setImageBitmap(bitmap);
		if (animationFade) {
			AlphaAnimation fade = new AlphaAnimation(0f, 1f);
			fade.setDuration(FADE_MILLIS);
			imageView.startAnimation(fade);
		}
	}
}
