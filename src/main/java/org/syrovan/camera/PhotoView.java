/*
 * Shows JPEG frames from an MJPEG stream on a SurfaceView, either in one cell of a grid, as a
 * centred aspect-preserving rectangle, or stretched over the whole surface. startShow stores the
 * camera and stream, reuses or creates the worker thread, starts it and then joins it through
 * ThreadUtils.join with the configured connect timeout. The worker reads a frame, passes it to the
 * camera, picks the target rectangle from the display mode and draws it. The surface callbacks
 * feed this path: surfaceCreated sets the ready flag, surfaceChanged sends the surface size to the
 * thread, and surfaceDestroyed stops playback. The stream, the bitmap and the display size are
 * shared fields that both the caller's thread and the worker read and write.
 */
package org.syrovan.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import org.syrovan.camera.interfaces.IMjpegInputStream;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.exception.MCHttpException;
import org.syrovan.utils.BitmapUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.SurfaceUtils;
import org.syrovan.utils.ThreadUtils;
import org.syrovan.utils.Utils;

public class PhotoView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * A Java Thread can be started only once, so killThread and stopPlay set this to null and the
	 * next startShow or surfaceChanged builds a fresh one.
	 */
	private PhotoViewThread photoViewThread = null;
	private SurfaceHolder surfaceHolder;
	private Context savedContext;
	private Camera camera = null;
	// ==================================
	private IMjpegInputStream mjpegInputStream = null;

	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; run reads it only once, at its start,
	 * so a thread started before the surface exists draws nothing.
	 */
	private boolean surfaceReady = false;

	/**
	 * Zero-based grid cell and grid size, used only in SIZE_STANDARD; rowCount and columnCount
	 * must be nonzero or computeDisplayRect divides by zero.
	 */
	private int row = 0;
	private int column = 0;
	private int rowCount = 1;
	private int columnCount = 1;

	private String photoViewName;
	// ==================================
	public static final int SIZE_STANDARD = 1;
	/**
	 * Any displayMode other than these three makes computeDisplayRect return null.
	 */
	public static final int SIZE_BEST_FIT = 4;
	public static final int SIZE_FULLSCREEN = 8;
	private int displayMode; // SIZE_STANDARD;
	// Size of area : displayWidth/displayHeight is given on calling
	// surfaceChanged event
	private int displayWidth;
	/**
	 * Written by setSurfaceSize under the holder lock; init stores getWidth/getHeight, which are
	 * zero before the view has been laid out.
	 */
	private int displayHeight;
	// ==================================
	public int imageWidth = 640;
	/**
	 * Used to size the bitmap created when pictureBitmap is null and the rectangle in
	 * displayTextOnBlack, not to draw frames.
	 */
	public int imageHeight = 480;
	/**
	 * Replaced by each frame read in run and cleared by resetBitmap.
	 */
	private Bitmap pictureBitmap = null;
	// ------------------------------------------------------------------------
	private boolean active;

	public void setRowColumn(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public void setRowColumnCount(int rowCount, int columnCount) {
		this.rowCount = rowCount;
		this.columnCount = columnCount;
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		photoViewName = PhotoView.class.getSimpleName();
		init(context);
		Logger.debug(photoViewName, "PhotoView Contructor 2");
	}

	public PhotoView(Context context) {
		super(context);
		photoViewName = PhotoView.class.getSimpleName();
		init(context);
		Logger.debug(photoViewName, "PhotoView Contructor 1");
	}

	private void init(Context context) {
		surfaceHolder = getHolder();
		savedContext = context;
		surfaceHolder.addCallback(this);
		// ........................
		Logger.debug(photoViewName, "PhotoViewThread creation");
		// Created up front so that surfaceChanged can pass it a size before startShow runs.
		photoViewThread = new PhotoViewThread(surfaceHolder, context, false);
		setFocusable(true);
		displayMode = SIZE_STANDARD;
		// ........................
		displayWidth = this.getWidth();
		displayHeight = this.getHeight();
		Logger.debug(photoViewName, "init Width/Height : " + displayWidth + "/"
				+ displayHeight);
	}

	private void clearBackground(SurfaceHolder surfaceHolder) {
	}

	/**
	 * Interrupts without joining, then drops the reference so the next start gets a new thread.
	 */
	private void killThread() {
		if (photoViewThread != null) {
			try {
				photoViewThread.interrupt();
			} catch (Exception e) {
				Logger.debug(photoViewName, "Exception (interrupt):", e);
			}
		}
		photoViewThread = null;
	}

	/**
	 * A null stream leaves the view inactive and starts nothing; a null camera throws inside the
	 * try and is handled like any start failure, which clears active and drops the thread.
	 */
	public void startShow(IMjpegInputStream mjpegInputStreamSource, Camera cameraIn) {
		Logger.debug(photoViewName, "startShow");
		this.camera = cameraIn;
		active = true;
		// ..................
		clearBackground(surfaceHolder);

		mjpegInputStream = mjpegInputStreamSource;

		if (mjpegInputStreamSource != null) {
			// ..................
			if (photoViewThread == null) {
				Logger.debug(photoViewName, "PhotoViewThread creation");
				photoViewThread = new PhotoViewThread(surfaceHolder, savedContext, false);
			}
			// ..................
			try {
				photoViewThread.setCameraName(cameraIn.getName());
				photoViewThread.start();
				// Attend que l'epoque depasse
				ThreadUtils.join(photoViewThread, Config.getInstanceConnectTimeOutMillis().intValue());
			} catch (Exception e) {
				Logger.debug(photoViewName, "Exception :", e);
				active = false;
				killThread();
			}
		} else {
			active = false;
		}
	}

	// =======================================================
	public void stopPlay() {
		Logger.debug(photoViewName, "stopPlay");
		// On attend une fois le thread
		if (photoViewThread != null) {
			for (int ii = 1; ii > 0; ii--) {
				Logger.debug(photoViewName, "Waiting thread");
				ThreadUtils.join(photoViewThread, Config.getInstanceConnectTimeOutMillis().intValue());
				Logger.debug(photoViewName, "Waiting thread : End");
			}
			photoViewThread = null;
		}
		Utils.sleep(SLEEP_ON_STOP);
		// The worker may already have closed and nulled the stream; the null check covers both
		// orders.
		if (mjpegInputStream != null) {
			try {
				mjpegInputStream.close();
			} catch (IOException e) {
				Logger.debug(photoViewName, "IOException :" + e);
			}
			mjpegInputStream = null;
		}
		active = false;
	}

	// -------------
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The surface can change after stopPlay has nulled the thread, so a new one is made to
		// hold the size.
		if (photoViewThread == null) {
			photoViewThread = new PhotoViewThread(holder, savedContext, false);
		}
		if (photoViewThread != null) {
			Logger.debug(photoViewName, "surfaceChanged : " + width + "/" + height);
			photoViewThread.setSurfaceSize(width, height);
		} else {
			Logger.debug(photoViewName, "surfaceChanged not done: " + width + "/" + height);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.debug(photoViewName, "surfaceDestroyed");
		surfaceReady = false;
		// Drawing needs the surface, so losing it stops playback and closes the stream.
		stopPlay();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.debug(photoViewName, "surfaceCreated");
		surfaceReady = true;
	}

	public void setDisplayMode(int value) {
		this.displayMode = value;

	}

	// ----------------------------------------------------------
	public void setPictureDimension(int width, int height) {
		Logger.debug(photoViewName, "setPictureDimension");
		// Only the log depends on the change; the values are always stored and take effect when
		// the next bitmap is created.
		if (width != imageWidth || height != imageHeight) {
			Logger.debug(photoViewName, "setPictureDimension changed : " + width + "/" + height);
		}
		imageWidth = width;
		imageHeight = height;
	}

	// -----------------------------------
	public void resetBitmap() {
		Logger.debug(photoViewName, "resetBitmap");
		pictureBitmap = null;
	}

	public class PhotoViewThread extends Thread {
		private String cameraName;
		private SurfaceHolder threadSurfaceHolder;

		public PhotoViewThread(SurfaceHolder surfaceHolder, Context context, boolean unused) {
			// Only the holder is kept; the camera name stays "noname" until startShow sets it.
			this.threadSurfaceHolder = surfaceHolder;
			this.cameraName = "noname";
		}

		public void setSurfaceSize(int width, int height) {
			Logger.debug(photoViewName, "setSurfaceSize : " + width + "/" + height);
			// syncronized to make sure these all change atomically
			synchronized (threadSurfaceHolder) {
				displayWidth = width;
				displayHeight = height;
			}
		}

		private void setCameraName(String name) {
			this.cameraName = name;
		}
		// Determines the rectangle to draw the bitmap

		private Rect computeDisplayRect(int bitmapWidth, int bitmapHeight) {
			Rect displayRect = null;

			// The bitmap size is ignored and the frame is stretched into its cell, e.g. 1080x720
			// with 2 rows, 2 columns, row 1, column 0 gives w1 540, h1 360 and Rect(0, 360, 540,
			// 720).
			if (displayMode == SIZE_STANDARD) {
				int w1 = displayWidth / columnCount;
				int h1 = displayHeight / rowCount;
				int left = column * w1;
				int top = row * h1;
				int right = left + w1;
				int bottom = top + h1;
				Logger.debug(photoViewName, "Row / Column : " + row + "/" + column);
				Logger.debug(photoViewName, "displayRect : " + top + " , " + bottom + "/" + left + " , " + right);
				displayRect = new Rect(left, top, right, bottom);
			} else if (displayMode == SIZE_BEST_FIT) {
				// Fit to the width first and, if too tall, fit to the height, e.g. 640x480 on
				// 1080x720: ratio 1.333, height 810 is over 720, so 960x720, left 540-480=60, top
				// 0, Rect(60, 0, 1020, 720).
				float bmapImageRatio = (float) bitmapWidth / (float) bitmapHeight;
				int newWidth = displayWidth;
				int newHeight = (int) (displayWidth / bmapImageRatio);
				if (newHeight > displayHeight) {
					newHeight = displayHeight;
					newWidth = (int) (displayHeight * bmapImageRatio);
				}
				int halfNewWidth = newWidth / 2;
				int halfNewHeight = newHeight / 2;
				int halfScreenWidth = displayWidth / 2;
				int halfScreenHeight = displayHeight / 2;
				int left = halfScreenWidth - halfNewWidth;
				int top = halfScreenHeight - halfNewHeight;
				displayRect = new Rect(left, top, left + newWidth, top + newHeight);
			} else if (displayMode == SIZE_FULLSCREEN) {
				// Fills the surface and ignores the frame's aspect ratio.
				displayRect = new Rect(0, 0, displayWidth, displayHeight);
			}
			// -------------------------------------------------------------------------------
			return displayRect;
		}

		/**
		 * The reference is set to null only when close succeeds; after an IOException it keeps
		 * pointing at the stream.
		 */
		private void closeStream() {
			if (mjpegInputStream != null) {
				try {
					mjpegInputStream.close();
					mjpegInputStream = null;
				} catch (IOException e) {
					Logger.debug(photoViewName, "IOException :" + e);
				}
			}
		}

		// =========================================================================
		@Override
		public void run() {
			Logger.debug(photoViewName, "run()");
			PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
			Paint paint = new Paint();

			Config.getInstanceRecordingFrameRate().intValue();
			Config.getInstanceRecordingBuffers().intValue();
			Config.getInstanceRecordingFrameRate().intValue();
			Config.getInstanceRecordingBuffers().intValue();
			clearBackground(threadSurfaceHolder);

			// ------------------------------------------
			if (surfaceReady) {
				try {
					if (pictureBitmap == null) {
						pictureBitmap = BitmapUtils.createBitmap(imageWidth, imageHeight);
						Logger.debug(photoViewName, "Create Bitmap : " + imageWidth + "/" + imageHeight);
					}
					Logger.debug(photoViewName, "Read JPEG");
					// The frame read may be null; the camera gets it either way, but only a
					// non-null frame is drawn.
					pictureBitmap = mjpegInputStream.readJpegFrame();
					if (pictureBitmap != null) {
						Logger.debug(photoViewName, "readJpegFrame: " + pictureBitmap.getWidth() + "/"
								+ pictureBitmap.getHeight());
					}
					camera.setBitmap(pictureBitmap, false);

					if (pictureBitmap == null) {
						Logger.debug(photoViewName, "pictureBitmap is null");
					} else {
						Rect rectDisplay = computeDisplayRect(
								pictureBitmap.getWidth(),
								pictureBitmap.getHeight());
						SurfaceUtils.displayBitmapAndTime(threadSurfaceHolder, rectDisplay,
								pictureBitmap,
								0, 0, 0L, false, false);
					}
				} catch (MCHttpException e) {
					Logger.debug(photoViewName, "MCHttpException :" + e);
					closeStream();
				} catch (Exception e) {
					Logger.debug(photoViewName, "Exception :", e);
					closeStream();
				}

			}
			Logger.debug(photoViewName, "End Of Thread");
			// Runs on every path, so a finished worker always leaves the stream closed; active
			// stays as it was.
			closeStream();
		}
	}

	/**
	 * Draws on the caller's thread, sized from the image dimensions rather than the surface size.
	 */
	public void displayTextOnBlack(String msg) {
		boolean transparent = false;
		boolean black = true;
		Rect rectDisplay = new Rect(0, 0, imageWidth, imageHeight);
		SurfaceUtils.displayText(surfaceHolder, rectDisplay, msg, transparent, black);
	}

	// =======================================================
	private static final int SLEEP_ON_STOP = 10; // 10 millis
	private static final int MAX_ERROR = 10;

	public String getPhotoViewName() {
		return photoViewName;
	}

	/**
	 * Used as the log tag for every message this view and its thread write.
	 */
	public void setPhotoViewName(String photoViewName) {
		this.photoViewName = photoViewName;
	}

	public boolean isActive() {
		// True from startShow until a start failure or stopPlay, or until set by setActive.
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
