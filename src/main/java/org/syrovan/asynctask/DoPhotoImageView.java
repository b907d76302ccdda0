/*
 * Fetches one still frame from a camera in the background and shows it in a PhotoImageView sized
 * to a grid cell, optionally saving it as a snapshot. doInBackground checks the camera (not null,
 * photo not RTSP, photo URL not empty), optionally sends an initialization request, then reads a
 * single JPEG frame through an MjpegInputStream and hands it to the camera. Errors travel through
 * the host context's IActivityErrorHandling slot, where Constantes.ONE_SPACE means no error:
 * doInBackground resets the slot to it first, and onPostExecute reports anything else.
 * onPostExecute then displays, resizes and positions the image, the text view and the action
 * buttons, and clears the snapshot flag.
 */
package org.syrovan.asynctask;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.TextView;

import org.syrovan.asyncct.AsyncTaskCT;
import org.syrovan.camera.MjpegInputStream;
import org.syrovan.camera.PhotoImageView;
import org.syrovan.camera.R;
import org.syrovan.camera.interfaces.IMjpegInputStream;
import org.syrovan.camera.normal.MCActivity;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.constantes.Constantes;
import org.syrovan.httpclient.IHttpClient;
import org.syrovan.utils.ActivityUtils;
import org.syrovan.utils.BitmapUtils;
import org.syrovan.utils.CloseUtils;
import org.syrovan.utils.CreateHttpUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.PhotosUtils;
import org.syrovan.utils.PositionLineColumn;
import org.syrovan.utils.StringsUtils;
import org.syrovan.utils.Utils;
import org.syrovan.utils.VideoUtils;
import org.syrovan.utils.ViewUtils;

/**
 * DoPhotoImageView Task
 */
public class DoPhotoImageView extends AsyncTaskCT<Camera, Void, Boolean> {
	private final String TAG = DoPhotoImageView.class.getSimpleName();

	private Context context = null;
	private PhotoImageView imageView = null;
	private TextView textView = null;
	private Camera camera = null;
	/**
	 * Written on the background thread and read in onPostExecute; it ends up holding the decoded
	 * frame, which may be null.
	 */
	private Bitmap pictureBitmap = null;

	// save the rect area to display on the photo view
	private int gridPhotoWidth;
	private int gridPhotoHeight;

	/**
	 * Constructor of AsyncTask
	 */
	public DoPhotoImageView(Context aContext, PhotoImageView photoImageView, TextView textView, int gridPhotoWidth, int gridPhotoHeight) {
		this.context = aContext;
		this.imageView = photoImageView;
		this.textView = textView;
		this.gridPhotoWidth = gridPhotoWidth;
		this.gridPhotoHeight = gridPhotoHeight;
	}

	@Override
	protected Boolean doInBackground(Camera... aCameras) {
		// Resetting the slot to ONE_SPACE lets onPostExecute tell whether a new message was stored
		// after this point.
		if (context instanceof IActivityErrorHandling) {
			((IActivityErrorHandling)context).setErrorMessage(Constantes.ONE_SPACE);
		}
		IMjpegInputStream mjpegInputStream = null;
		try {
			// Only the first camera is used.
			camera = aCameras[0];
			if (camera == null) {
				final String msgError = StringsUtils.getString(context, R.string.cameraisnull);
				if (context instanceof IActivityErrorHandling) {
					((IActivityErrorHandling)context).setErrorMessage(msgError);
				}
				return false;
			}
			// RTSP photo sources are not read here; the run ends with a localized message in the
			// error slot.
			if (camera.isPhotoRtsp(Config.getInstanceInternetMode())) {
				Logger.debug(TAG, "Photo is RTSP");
				final String msgError = StringsUtils.getString(context, R.string.rtspphotonotsupported);
				if (context instanceof IActivityErrorHandling) {
					((IActivityErrorHandling)context).setErrorMessage(msgError);
				}
				return false;
			}
			if (StringsUtils.isEmpty(camera.getPhotoUrl(Config.getInstanceInternetMode()))) {
				Logger.debug(TAG, "Camera Photo Url is empty");
				final String msgError = StringsUtils.getString(context, R.string.urlisempty);
				if (context instanceof IActivityErrorHandling) {
					((IActivityErrorHandling)context).setErrorMessage(msgError);
				}
				return false;
			}
			pictureBitmap = BitmapUtils.createBitmap(camera.getPhotoWidth(),
			        camera.getPhotoHeight());

			// When the camera defines a photo init URL, an HTTP connection is opened and closed
			// before streaming; nothing is read from it here.
			final String photoInitUrl = camera.getPhotoInitUrl(Config.getInstanceInternetMode());
			if (photoInitUrl != null && !"".equals(photoInitUrl)) {
				if (camera != null) {
					Logger.debug(TAG, "Initialization Sequence " + photoInitUrl);
					final IHttpClient httpClient = CreateHttpUtils.createHttpForPhoto(context, camera);
					httpClient.open(true, Config.getInstanceInternetMode(), true);
					httpClient.close();
				}
			}
			// The finally block closes this stream whether the read succeeds, returns null, or
			// throws.
			mjpegInputStream = new MjpegInputStream(context, aCameras[0], false, Config.getInstanceInternetMode());
			// A null frame falls through to the final return false without setting a message, so
			// the slot still holds ONE_SPACE.
			pictureBitmap = mjpegInputStream.readJpegFrame();
			if (pictureBitmap != null) {
				camera.setBitmap(pictureBitmap, false);
				return true;
			}
		} catch (Exception e1) {
			// Any exception becomes a failure whose message is the full stack trace.
			if (context instanceof IActivityErrorHandling) {
				((IActivityErrorHandling)context).setErrorMessage(Utils.getStacktrace(e1));
			}
			Logger.debug(TAG, "new MjpegInputStream : " + e1);
			return false;
		}finally{
			CloseUtils.close(mjpegInputStream);
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Logger.debug(TAG, "onPostExecute Width/Height : " +
				this.gridPhotoWidth + "/" +
				this.gridPhotoHeight +
				" (" + result + ") : " +
		camera);
		// Success needs a true result, a camera and a bitmap together; otherwise the error branch
		// runs.
		if (result && camera != null && pictureBitmap != null) {
			// The display rectangle spans from the origin to the grid cell size, e.g. a 320 by 240
			// cell gives Rect(0, 0, 320, 240).
			final Rect rectView = new Rect(0, 0, this.gridPhotoWidth, this.gridPhotoHeight);
			ViewUtils.displayBitmapInImageView(context, imageView, rectView, pictureBitmap, false);
			// When a snapshot was requested, the displayed frame is also saved under the camera
			// name and announced, and the flag is cleared.
			if (context instanceof IActivitySnapshot && ((IActivitySnapshot)context).isTakeSnapshot()) {
				PhotosUtils.savePicture(context.getApplicationContext(), camera.getName(), pictureBitmap);
				ActivityUtils.snapshotNotifyOrToast(context, R.string.phototaken, pictureBitmap);
				((IActivitySnapshot)context).setTakeSnapshot(false);
			}

			// The image view is resized first because the text view and the action buttons are
			// then positioned relative to it.
			VideoUtils.resizeAndPositionImageView(camera, false, gridPhotoWidth, gridPhotoHeight, imageView, PositionLineColumn.DEFAULT);
			if (textView != null) {
				VideoUtils.resizeAndPositionTextView(textView, imageView);
			}
			if (context instanceof MCActivity){
				VideoUtils.positionActionButtons(((MCActivity)context), imageView);
			}
			if (context instanceof IActivityErrorHandling) {
				final String errorMessage = ((IActivityErrorHandling)context).getErrorMessage();
				// On success an error is shown only if the slot no longer holds ONE_SPACE, meaning
				// something stored a message after doInBackground cleared it.
				if (!Constantes.ONE_SPACE.equals(errorMessage)) {
					((IActivityErrorHandling)context).displayError();
					ActivityUtils.errorNotifyOrToast(context, errorMessage);
				}
			}
		} else {
			// On failure the stored message is displayed unconditionally, even when it is still
			// ONE_SPACE, as after a null frame.
			if (context instanceof IActivityErrorHandling) {
				final String errorMessage = ((IActivityErrorHandling)context).getErrorMessage();
				((IActivityErrorHandling)context).displayError();
				ActivityUtils.errorNotifyOrToast(context, errorMessage);
			}
			Logger.debug(TAG, "Connection could not been established");
		}
		// Runs on both paths, so a snapshot request is cleared even when the fetch failed.
		if (context instanceof IActivitySnapshot) {
			((IActivitySnapshot)context).setTakeSnapshot(false);
		}
	}
}
