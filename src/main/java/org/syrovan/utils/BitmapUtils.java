/*
 * Bitmap helpers that overlay a small image on a larger one, cut a circular crop, scale to fit a
 * box and decode JPEG bytes. Each canvas target is allocated through createBitmap, which clamps
 * sizes to 64..1920 wide and 64..1080 high, so a larger source is cropped at the right and bottom.
 * JPEG decoding runs in two passes: a bounds-only pass feeds VideoUtils.calculateInSampleSize,
 * then the real decode uses that sample size.
 */
package org.syrovan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import org.syrovan.config.Config;
import org.syrovan.exception.MCBitmapException;

@SuppressWarnings("unused")
public class BitmapUtils {
	private static final String TAG = BitmapUtils.class.getSimpleName();

	/**
	 * Merge 2 bitmaps. The result will have the same width and height as background.
	 * Little bitmap image is displayed on the right bottom corner of background bitmap.
	 * Little bitmap image will be ignored if its dimensions are not smaller than background bitmap dimensions
	 */
	public static Bitmap mergeBitmap(Bitmap backGroundMap, Bitmap lilMap) {
		int bGWidth = backGroundMap.getWidth();
		int bGHeight = backGroundMap.getHeight();
		int LMWidth = lilMap.getWidth();
		int LMHeight = lilMap.getHeight();
		// Because createBitmap clamps the size, a background larger than 1920x1080 keeps only its
		// top-left part here.
		Bitmap mergeMap = BitmapUtils.createBitmap(bGWidth, bGHeight, backGroundMap.getConfig());
		Canvas canvas = new Canvas(mergeMap);
		canvas.drawBitmap(backGroundMap, 0, 0, null);
		if ((bGWidth > LMWidth) && (bGHeight > LMHeight))
			canvas.drawBitmap(lilMap, bGWidth - LMWidth, bGHeight - LMHeight, null);

		return mergeMap;
	}

	/**
	 * The overlay is first rescaled to a third of the background in each dimension, then drawn at
	 * the bottom-right. For example, a 900x600 background gets a 300x200 overlay placed at (600,
	 * 400).
	 */
	public static Bitmap createNotificationBitmap(Bitmap backGroundMap, Bitmap lilMap) {
		int bGWidth = backGroundMap.getWidth();
		int bGHeight = backGroundMap.getHeight();
		int LMWidth = bGWidth / 3;
		int LMHeight = bGHeight / 3;

		Bitmap newLittleMap = Bitmap.createScaledBitmap(lilMap, LMWidth, LMHeight, false);

		Bitmap mergeMap = BitmapUtils.createBitmap(bGWidth, bGHeight, backGroundMap.getConfig());
		Canvas canvas = new Canvas(mergeMap);
		canvas.drawBitmap(backGroundMap, 0, 0, null);
		if ((bGWidth > LMWidth) && (bGHeight > LMHeight))
			canvas.drawBitmap(newLittleMap, bGWidth - LMWidth, bGHeight - LMHeight, null);

		return mergeMap;
	}

	/**
	 * Scales the image to a scaleSize square when either side is larger (non-square images get
	 * stretched), centres it, then masks it with a circle of diameter scaleSize. Example: 400x300
	 * with scaleSize 300 becomes 300x300 with left 50 and top 0. It is drawn into (50,0)-(350,300)
	 * under a circle centred at (200,150) with radius 150.
	 */
	public static Bitmap roundedCroppedBitmap(Bitmap bitmap, int scaleSize) {

		if (bitmap == null) {
			return bitmap;
		}

		if (scaleSize < 0) {
			return bitmap;
		}

		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		Bitmap bitmap2;
		if ((bitmap.getWidth() > scaleSize) || (bitmap.getHeight() > scaleSize)) {
			bitmap2 = Bitmap.createScaledBitmap(bitmap, scaleSize, scaleSize, false);
		} else {
			bitmap2 = bitmap;
		}
		// Without scaling, bitmap2 is the input itself, so both offsets are 0 and the image fills
		// the output.
		final int left = (width - bitmap2.getWidth()) / 2;
		final int top = (height - bitmap2.getHeight()) / 2;

		Bitmap output = BitmapUtils.createBitmap(width, height);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		// Clearing to fully transparent leaves alpha 0 outside the circle after masking.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.parseColor("#000000"));
		canvas.drawCircle((width / 2), (height / 2), (scaleSize / 2), paint);

		// SRC_IN keeps the bitmap's pixels only where the circle was drawn; only the circle's
		// coverage matters, not its colour.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap2, new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight()), new Rect(left, top, width - left, height - top), paint);

		return output;
	}

	public static Bitmap roundedCroppedBitmap(Bitmap bitmap) {

		if (bitmap == null) {
			return bitmap;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int scaleSize = Math.min(width,height);

		return roundedCroppedBitmap(bitmap, scaleSize);
	}

	public static Bitmap roundedNotificationBitmap(Bitmap bitmap) {

		if (bitmap == null) {
			return bitmap;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The diameter is 90% of the shorter side, so 200x100 gives 90 pixels and leaves a margin.
		int scaleSize = Math.min(width,height) * 90 / 100;

		return roundedCroppedBitmap(bitmap, scaleSize);
	}

	/**
	 * Scales uniformly to fit inside newWidth x newHeight, enlarging as well as shrinking.
	 * Example: 1920x1080 into 640x640 uses min(0.333, 0.593) = 0.333 and returns 640x360.
	 * Non-positive targets or a null source return the source unchanged.
	 */
	public static Bitmap ScaleDownBitmap(Bitmap source, int newWidth, int newHeight, boolean filter) {
		if ((newWidth > 0) && (newHeight > 0) && (source != null)) {
			Logger.debug(TAG, "ScaleDown Bitmap(1) W/H:" + source.getWidth() + "/" + source.getHeight());
			final float densityMultiplier = Math.min((float) newWidth / source.getWidth(), (float) newHeight / source.getHeight());

			int w = Math.round(densityMultiplier * source.getWidth());
			int h = Math.round(densityMultiplier * source.getHeight());
			Logger.debug(TAG, "ScaleDown Bitmap(2) W/H:" + w + "/" + h);

			Bitmap dest = Bitmap.createScaledBitmap(source, w, h, filter);
			source = dest;
		}
		return source;
	}

	/**
	 * Unlike ScaleDownBitmap, the result is the full requested box within createBitmap's limits.
	 * The image is scaled by the smaller ratio and drawn from the top-left, so 1920x1080 into
	 * 640x640 fills the top 640x360 and leaves the rest transparent.
	 */
	public static Bitmap ScaleBitmap(Bitmap source, int newWidth, int newHeight) {
		if ((newWidth > 0) && (newHeight > 0) && (source != null)) {
			Bitmap dest = BitmapUtils.createBitmap(newWidth, newHeight);
			Canvas canvas = new Canvas(dest);
			Matrix matrix = new Matrix();

			float sx = (float) newWidth / source.getWidth();
			float sy = (float) newHeight / source.getHeight();
			float ratio = Math.min(sx, sy);
			matrix.setScale(ratio, ratio);
			Logger.debug(TAG, "ScaleBitmap Ratio W/H:" + sx + "/" + sy);

			Paint paint = new Paint();
			canvas.drawBitmap(source, matrix, paint);
			return dest;
		} else {
			return source;
		}
	}

	/**
	 * Limits are forced into 64..1920 by 64..1080, and the byte count is capped at Config's
	 * maximum JPEG size, in which case only that prefix is decoded. Exceptions are wrapped in
	 * MCBitmapException, while data BitmapFactory cannot decode yields null.
	 */
	public static Bitmap loadBitmap(byte[] jpeg_data, int jpeg_data_size,
									int maxWidth, int maxHeight) throws MCBitmapException {

		if(maxWidth <= 0) {
			maxWidth = 64;
		}
		if(maxHeight <= 0) {
			maxHeight = 64;
		}
		if(maxWidth > 1920) {
			maxWidth = 1920;
		}
		if(maxHeight > 1080) {
			maxHeight = 1080;
		}

		if(jpeg_data_size > Config.getInstanceMaxJpegSize()) {
			jpeg_data_size = Config.getInstanceMaxJpegSize();
		}

		Bitmap bitmap = null;
		BitmapFactory.Options options = null;

		try {
			// Decode bitmap with inSampleSize set
			options = new BitmapFactory.Options();
			// This pass reads only the header, filling outWidth and outHeight without allocating
			// pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(jpeg_data, 0, jpeg_data_size, options);
			options.inSampleSize = VideoUtils.calculateInSampleSize(options, maxWidth, maxHeight);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeByteArray(jpeg_data, 0, jpeg_data_size, options);
		} catch (Exception e) {
			throw new MCBitmapException(e);
		}
		return bitmap;
	}

	public static Bitmap loadBitmap(byte[] jpeg_data, int jpeg_data_size)  throws MCBitmapException {
		int current_width = 1920;
		int current_height = 1080;
		return loadBitmap(jpeg_data, jpeg_data_size, current_width, current_height);
	}

	public static Bitmap loadBitmap(byte[] jpeg_data, int current_width, int current_height)  throws MCBitmapException {
		return loadBitmap(jpeg_data, jpeg_data.length, current_width, current_height);
	}

	public static Bitmap loadBitmap(byte[] jpeg_data)  throws MCBitmapException {
		return loadBitmap(jpeg_data, jpeg_data.length);
	}

	/**
	 * A non-positive side becomes 64, a width above 1920 becomes 1920 and a height above 1080
	 * becomes 1080. For example, 2560x0 yields a 1920x64 bitmap.
	 */
	public static Bitmap createBitmap(int witdh, int height, Bitmap.Config config)  {

		if(witdh <= 0) {
			witdh = 64;
		}

		if(height <= 0) {
			height = 64;
		}

		if(height > 1080) {
			height = 1080;
		}

		if(witdh > 1920) {
			witdh = 1920;
		}

		return Bitmap.createBitmap(witdh, height, config);
	}


	public static Bitmap createBitmap(int witdh, int height)  {
		return createBitmap(witdh, height,Bitmap.Config.ARGB_8888);
	}
}
