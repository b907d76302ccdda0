/*
 * Closeable source of Bitmap frames read as MJPEG or single JPEG, failing with MCHttpException or
 * MCBitmapException; callers should close it, for example with try-with-resources.
 */
package org.syrovan.camera.interfaces;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Closeable;

import org.syrovan.exception.MCBitmapException;
import org.syrovan.exception.MCHttpException;

public interface IMjpegInputStream extends Closeable {

	public Bitmap readMjpegFrame() throws MCHttpException, MCBitmapException;

	/**
	 * Overload that adds a BitmapFactory.Options to fill, a sample size, a target width and
	 * height, and a count, whose use is left to each implementation.
	 */
	public Bitmap readMjpegFrame(BitmapFactory.Options resultOptions, int targetInSampleSize, int targetWidth,
			int targetHeight, int count) throws MCHttpException, MCBitmapException;

	public Bitmap readJpegFrame() throws MCHttpException, MCBitmapException;

	public Bitmap readJpegFrame(BitmapFactory.Options resultOptions, int targetInSampleSize, int targetWidth,
			int targetHeight, int count) throws MCHttpException, MCBitmapException;

}
