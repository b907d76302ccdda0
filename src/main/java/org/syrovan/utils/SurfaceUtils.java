/*
 * Drawing helpers for Android Surface and SurfaceHolder targets that overlay text on camera frames
 * or bitmaps. Each surface-level method locks a canvas on the given rectangle, draws a bitmap
 * and/or text, then posts the canvas in a finally block through the null-guarded
 * unlockCanvasAndPost. The canvas-level text methods build a monospace Paint sized from Config and
 * place the text centred horizontally, with its baseline one font height below the rectangle top.
 * The text is white with a black shadow. A separate path stamps the current date or time into a
 * mutable copy of a bitmap.
 */
package org.syrovan.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.syrovan.config.Config;

public class SurfaceUtils {
    private static final String TAG = SurfaceUtils.class.getSimpleName();

    /**
     * Multiplier applied to the measured text height to size the optional background band in
     * displayText.
     */
    private static float TEXT_RATIO = 1.75f;

    /**
     * The null checks let finally blocks call this even when lockCanvas threw and canvas is still
     * null; a failure while posting is logged and swallowed.
     */
    public static void unlockCanvasAndPost(SurfaceHolder holder, Canvas canvas) {
        if (holder != null && canvas != null) {
            try {
                holder.unlockCanvasAndPost(canvas);
            } catch (Exception opengl) {
                Logger.debug(TAG, "Exception :", opengl);
            }
        }
    }

    public static void unlockCanvasAndPost(Surface surface, Canvas canvas) {
        if (surface != null && canvas != null) {
            try {
                surface.unlockCanvasAndPost(canvas);
            } catch (Exception opengl) {
                Logger.debug(TAG, "Exception :", opengl);
            }
        }
    }

    /**
     * Builds a status string from the clock, the measured frame rate and the camera rate, and
     * draws it at the top of the rectangle; it always returns true.
     */
    public static boolean displayTimeAndFrame(Canvas canvas, Rect rectangle, int frames, int framesMax, int camerasFrameRate, long firstFrameTime, boolean videoMode, boolean smallText) {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String text = sdf.format(now);
        int width = rectangle.right - rectangle.left;

        if (videoMode) {
            // Frame rate is frames divided by whole seconds since firstFrameTime, and only after
            // more than 1000 ms, so early frames show "/<1"; e.g. 90 frames after 3500 ms gives
            // 90/3 = 30.
            long duration = System.currentTimeMillis() - firstFrameTime;
            long frameRate = 0;
            if (duration > 1000L) {
                duration = (System.currentTimeMillis() - firstFrameTime) / 1000L;
                if (duration > 0)
                    frameRate = (long) frames / duration;
            }

            if (frameRate >= 1) {
                // With framesMax 1250 and a rate of 30, this appends "/30/250", because only the
                // last three digits of framesMax are kept.
                if (framesMax > 0)
                    text += String.format("/%02d/%d", frameRate, framesMax % 1000);
                else
                    text += String.format("/%02d", frameRate);
            } else {
                text += "/<1";
            }
        } else {
            text += "/" + "  ";
        }

        // Callers pass -1 to leave out the camera rate segment.
        if (camerasFrameRate >= 0)
            text += String.format("/%02d", camerasFrameRate);

        Paint textPainter = new Paint();
        float fontHeight = Config.getInstanceTextSize();

        if (smallText)
            fontHeight = Config.getInstanceTextSmallSize();

        textPainter.setTextSize(fontHeight);
        textPainter.setTypeface(Typeface.MONOSPACE);
        textPainter.setTextAlign(Paint.Align.LEFT);

        Rect bounds = new Rect();
        textPainter.getTextBounds(text, 0, text.length(), bounds);

        int height;
        int top = bounds.bottom;
        height = bounds.bottom - bounds.top;

        int fontWidth = bounds.right - bounds.left;

        // Integer halves centre the text: width 640 and text width 201 give left + 320 - 100 =
        // left + 220.
        float x_pos = rectangle.left + width / 2 - fontWidth / 2;
        // drawText uses y as the baseline, so adding one font height keeps the glyphs inside the
        // top of the rectangle.
        float y_pos = rectangle.top + fontHeight;

        textPainter.setColor(Color.WHITE);
        // Shadow blur is half the font height and is offset up and left by a sixth; a 24 px font
        // gives radius 12 and offset -4, -4.
        textPainter.setShadowLayer(fontHeight / 2, -(fontHeight / 6), -(fontHeight / 6), Color.BLACK);

        canvas.drawText(text, x_pos, y_pos, textPainter);
        return true;
    }

    /**
     * Same layout as displayTimeAndFrame, but the string is only the clock followed by "/  ".
     */
    public static boolean displayTime(Canvas canvas, Rect rectangle, boolean smallText) {
        int width = rectangle.right - rectangle.left;

        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String text = sdf.format(now);

        text += "/" + "  ";

        Paint textPainter = new Paint();
        float fontHeight = Config.getInstanceTextSize();

        if (smallText)
            fontHeight = Config.getInstanceTextSmallSize();

        textPainter.setTextSize(fontHeight);
        textPainter.setTypeface(Typeface.MONOSPACE);
        textPainter.setTextAlign(Paint.Align.LEFT);

        Rect bounds = new Rect();
        textPainter.getTextBounds(text, 0, text.length(), bounds);

        int height;
        int top = bounds.bottom;
        height = bounds.bottom - bounds.top;

        int fontWidth = bounds.right - bounds.left;
        float x_pos = rectangle.left + width / 2 - fontWidth / 2;
        float y_pos = rectangle.top + fontHeight;

        textPainter.setColor(Color.WHITE);
        textPainter.setShadowLayer(fontHeight / 2, -(fontHeight / 6), -(fontHeight / 6), Color.BLACK);

        canvas.drawText(text, x_pos, y_pos, textPainter);
        return true;
    }

    /**
     * Returns false if locking or drawing throws; the finally block still runs and posts whatever
     * canvas was obtained.
     */
    public static boolean fillWithColor(Surface surface, Rect rectangle, int color) {
        Logger.debug(TAG, "fillWithColor :" + rectangle.width() + "/" + rectangle.height());
        Canvas canvas = null;

        try {
            Paint paint = new Paint();
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            canvas = surface.lockCanvas(rectangle);
            canvas.drawRect(rectangle, paint);
        } catch (Exception e) {
            Logger.debug(TAG, "Exception :", e);
            return false;
        } finally {
            SurfaceUtils.unlockCanvasAndPost(surface, canvas);
        }

        return true;
    }

    /**
     * Scales the whole bitmap into the rectangle and overlays time and frame rate; -1 suppresses
     * the camera rate. Returns false on a null bitmap or an exception.
     */
    public static boolean displayBitmapAndTime(Surface surface, Rect rectangle, Bitmap bitmap, int frames, int framesMax, long firstFrameTime, boolean videoMode, boolean smallText) {
        if (bitmap == null) return false;
        Canvas canvas = null;
        try {
            canvas = surface.lockCanvas(rectangle);
            canvas.drawBitmap(bitmap, null, rectangle, new Paint());

            // The overlay's result is computed before the finally block posts the canvas.
            return displayTimeAndFrame(canvas, rectangle, frames, framesMax, -1, firstFrameTime, videoMode, smallText);
        } catch (Exception opengl) {
            Logger.debug(TAG, "Exception :", opengl);
        } finally {
            SurfaceUtils.unlockCanvasAndPost(surface, canvas);
        }
        return false;
    }

    /**
     * Same as the overload above, but it passes the camera frame rate through to the overlay.
     */
    public static boolean displayBitmapAndTime(Surface surface, Rect rectangle, Bitmap bitmap, int frames, int framesMax, int camerasFrameRate, long firstFrameTime, boolean videoMode, boolean smallText) {
        if (bitmap == null) return false;
        Canvas canvas = null;
        try {
            canvas = surface.lockCanvas(rectangle);
            canvas.drawBitmap(bitmap, null, rectangle, new Paint());

            return displayTimeAndFrame(canvas, rectangle, frames, framesMax, camerasFrameRate, firstFrameTime, videoMode, smallText);
        } catch (Exception opengl) {
            Logger.debug(TAG, "Exception :", opengl);
        } finally {
            SurfaceUtils.unlockCanvasAndPost(surface, canvas);
        }
        return false;
    }

    /**
     * SurfaceHolder variant; drawing is done while holding the holder's monitor, so it is
     * serialized with any other code that synchronizes on the same holder.
     */
    public static boolean displayBitmapAndTime(SurfaceHolder holder, Rect rectangle, Bitmap bitmap, int frames, int framesMax, long firstFrameTime, boolean videoMode, boolean smallText) {
        if (bitmap == null) return false;
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas(rectangle);
            synchronized (holder) {
                canvas.drawBitmap(bitmap, null, rectangle, new Paint());
                return displayTimeAndFrame(canvas, rectangle, frames, framesMax, -1, firstFrameTime, videoMode, smallText);
            }
        } catch (Exception opengl) {
            Logger.debug(TAG, "Exception :", opengl);
        } finally {
            SurfaceUtils.unlockCanvasAndPost(holder, canvas);
        }
        return false;
    }

    /**
     * SurfaceHolder variant that also passes the camera frame rate; drawing runs under the
     * holder's monitor.
     */
    public static boolean displayBitmapAndTime(SurfaceHolder holder, Rect rectangle, Bitmap bitmap, int frames, int framesMax, int camerasFrameRate, long firstFrameTime, boolean videoMode, boolean smallText) {
        if (bitmap == null) return false;
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas(rectangle);
            synchronized (holder) {
                canvas.drawBitmap(bitmap, null, rectangle, new Paint());
                return displayTimeAndFrame(canvas, rectangle, frames, framesMax, camerasFrameRate, firstFrameTime, videoMode, smallText);
            }
        } catch (Exception opengl) {
            Logger.debug(TAG, "Exception :" + opengl);
        } finally {
            SurfaceUtils.unlockCanvasAndPost(holder, canvas);
        }
        return false;
    }

    /**
     * Draws a bitmap from BitmapUtils.createBitmap scaled over the rectangle, an optional band,
     * then the text centred at the top; it always returns true.
     */
    public static boolean displayText(Canvas canvas, Rect rectangle, String text, boolean smallText, boolean backGround) {

        int width = rectangle.right - rectangle.left;

        canvas.drawBitmap(BitmapUtils.createBitmap(rectangle.right, rectangle.bottom), null, rectangle, new Paint());

        Paint textPainter = new Paint();
        float fontHeight = Config.getInstanceTextSize();

        if (smallText)
            fontHeight = Config.getInstanceTextSmallSize();

        textPainter.setTextSize(fontHeight);
        textPainter.setTypeface(Typeface.MONOSPACE);
        textPainter.setTextAlign(Paint.Align.LEFT);

        Rect bounds = new Rect();
        textPainter.getTextBounds(text, 0, text.length(), bounds);

        int height;
        height = bounds.bottom - bounds.top;

        int fontWidth = bounds.right - bounds.left;
        float x_pos = rectangle.left + width / 2 - fontWidth / 2;
        float y_pos = rectangle.top + fontHeight;

        textPainter.setColor(Color.WHITE);
        textPainter.setShadowLayer(fontHeight / 2, -(fontHeight / 6), -(fontHeight / 6), Color.BLACK);

        if (backGround) {
            // The band height is 1.75 times the measured text height, so text 20 px tall gets a 35
            // px band spanning the rectangle's full width from its top.
            int radix = (int) (TEXT_RATIO * height);
            Rect backGroundRectangle = new Rect(rectangle.left, rectangle.top, rectangle.right, rectangle.top + radix);
            Paint pnt = new Paint();
            pnt.setColor(Color.BLACK);
            // The band is drawn before the text so the text stays on top of it.
            canvas.drawRect(backGroundRectangle, new Paint());
        }

        canvas.drawText(text, x_pos, y_pos, textPainter);
        return true;
    }

    /**
     * Locks, delegates to the canvas version and posts; the result is false on every path.
     */
    public static boolean displayText(Surface surface, Rect rectangle, String text, boolean smallText, boolean backGround) {
        Canvas canvas = null;
        try {
            canvas = surface.lockCanvas(rectangle);
            displayText(canvas, rectangle, text, smallText, backGround);
        } catch (Exception opengl) {
            Logger.debug(TAG, "Exception :", opengl);
        } finally {
            SurfaceUtils.unlockCanvasAndPost(surface, canvas);
        }
        return false;
    }

    /**
     * SurfaceHolder counterpart of the Surface version; it also returns false on every path.
     */
    public static boolean displayText(SurfaceHolder holder, Rect rectangle, String text, boolean smallText, boolean backGround) {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas(rectangle);
            displayText(canvas, rectangle, text, smallText, backGround);
        } catch (Exception opengl) {
            Logger.debug(TAG, "Exception :" + opengl);
        } finally {
            SurfaceUtils.unlockCanvasAndPost(holder, canvas);
        }
        return false;
    }

    /**
     * Draws the bitmap and then the text under the holder's monitor; any exception is logged, and
     * false is returned on every path.
     */
    public static boolean displayBitmapAndText(SurfaceHolder holder, Rect rectangle, Bitmap bitmap, String text, boolean smallText, boolean backGround) {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas(rectangle);
            synchronized (holder) {
                canvas.drawBitmap(bitmap, null, rectangle, new Paint());
                displayText(canvas, rectangle, text, smallText, backGround);
            }
        } catch (Exception opengl) {
            Logger.debug(TAG, "Exception :" + opengl);
        } finally {
            SurfaceUtils.unlockCanvasAndPost(holder, canvas);
        }
        return false;
    }

    /**
     * Returns a copy of sourceImage with the current time, formatted by sdf, drawn centred at the
     * top; the source bitmap itself is not drawn on. Returns null for a null source.
     */
    public static Bitmap drawDateTimeInBitmap(Bitmap sourceImage, int reductionFactor, SimpleDateFormat sdf) {
        if (sourceImage == null) return null;

        Date now = new Date();
        String text = sdf.format(now);
        int base = 0;

        TextPaint textPainter = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        float fontHeight = Config.getInstanceTextSize();
        // The Config text size is scaled down for smaller images; 40 with reductionFactor 2 gives
        // 20. Because this is float division, a factor of 0 yields an infinite size rather than an
        // exception.
        fontHeight = fontHeight / reductionFactor;

        textPainter.setTextSize(fontHeight);
        textPainter.setTypeface(Typeface.MONOSPACE);
        textPainter.setTextAlign(Paint.Align.LEFT);

        Rect bounds = new Rect();
        textPainter.getTextBounds(text, 0, text.length(), bounds);

        int height;
        int top = bounds.bottom;
        height = bounds.bottom - bounds.top;

        int fontWidth = bounds.right - bounds.left;

        Rect rectangle = new Rect();

        // base is 0, so the text is placed from the very top of the image.
        rectangle.top = base;
        rectangle.left = 0;
        rectangle.right = sourceImage.getWidth();
        rectangle.bottom = sourceImage.getHeight();

        int width = rectangle.right - rectangle.left;

        float x_pos = rectangle.left + width / 2 - fontWidth / 2;
        float y_pos = rectangle.top + fontHeight;

        textPainter.setColor(Color.WHITE);
        textPainter.setShadowLayer(fontHeight / 2, -(fontHeight / 6), -(fontHeight / 6), Color.BLACK);

        Bitmap.Config bitmapConfig = sourceImage.getConfig();
        // Bitmap.getConfig can return null for some pixel formats, so the copy falls back to
        // ARGB_8888.
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }

        // The copy is made mutable because a Canvas can only draw into a mutable bitmap.
        Bitmap bitmap = sourceImage.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, x_pos, y_pos, textPainter);

        return bitmap;
    }

    /**
     * Stamps only the clock time in "HH:mm:ss"; the null check avoids creating a formatter for a
     * missing image.
     */
    public static Bitmap drawTimeInBitmap(Bitmap sourceImage, int reductionFactor) {
        if (sourceImage == null) return null;

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        return drawDateTimeInBitmap(sourceImage, reductionFactor, timeFormat);
    }

    /**
     * Stamps the full day, month, year and time.
     */
    public static Bitmap drawDateAndTimeInBitmap(Bitmap sourceImage, int reductionFactor) {
        if (sourceImage == null) return null;

        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return drawDateTimeInBitmap(sourceImage, reductionFactor, dateTimeFormat);
    }
}
