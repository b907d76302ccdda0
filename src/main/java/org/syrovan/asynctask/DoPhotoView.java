/*
 * Opens an MJPEG stream for a camera's photo in the background and starts it on a PhotoView, or
 * shows a text message on black when it cannot. doInBackground returns null for a null camera, an
 * RTSP photo source, an empty photo URL, or any exception; otherwise it optionally sends an
 * initialization request and returns a new stream. Because a null result carries no reason,
 * onPostExecute repeats the same three checks in the same order to choose a localized message.
 */
package org.syrovan.asynctask;

import android.content.Context;

import org.syrovan.asyncct.AsyncTaskCT;
import org.syrovan.camera.MjpegInputStream;
import org.syrovan.camera.PhotoView;
import org.syrovan.camera.R;
import org.syrovan.camera.interfaces.IMjpegInputStream;
import org.syrovan.camera.normal.MCActivity;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.httpclient.IHttpClient;
import org.syrovan.utils.CloseUtils;
import org.syrovan.utils.CreateHttpUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.StringsUtils;

/**
 * DoPhotoView Task
 */
public class DoPhotoView extends AsyncTaskCT<Camera, Void, IMjpegInputStream> {
	private final String TAG = DoPhotoView.class.getSimpleName();

	private Context context = null;
	private PhotoView photoView = null;
	/**
	 * Set in doInBackground; onPostExecute reads it both to start the show and to work out why a
	 * run failed.
	 */
	private Camera camera = null;

	/**
	 * Constructor of AsyncTask
	 */
	public DoPhotoView(MCActivity activity, PhotoView photoView1) {
		this.context = activity;
		this.photoView = photoView1;
	}

	@Override
	protected IMjpegInputStream doInBackground(Camera... aCameras) {
		try {
			// Only the first camera is used.
			camera = aCameras[0];
			if (camera == null) {
				Logger.debug(TAG, "Camera is null");
				return null;
			}
			Logger.debug(TAG, "Camera " + camera.getName());
			if (camera.isPhotoRtsp(Config.getInstanceInternetMode())) {
				Logger.debug(TAG, "Photo is RTSP");
				return null;
			}
			if (StringsUtils.isEmpty(camera.getPhotoUrl(Config.getInstanceInternetMode()))) {
				Logger.debug(TAG, "Camera Photo Url is empty");
				return null;
			}
			final String photoInitUrl = camera.getPhotoInitUrl(Config.getInstanceInternetMode());
			// An initialization URL triggers an HTTP connection that is opened and closed before
			// the stream is created.
			if (StringsUtils.isNotEmpty(photoInitUrl)) {
				Logger.debug(TAG, "Initialization Sequence " + photoInitUrl);
				final IHttpClient httpClient = CreateHttpUtils.createHttpForPhoto(context, camera);
				httpClient.open(true, Config.getInstanceInternetMode(), true);
				httpClient.close();
			}
			// On success the stream is handed to the view in onPostExecute rather than closed
			// here.
			return new MjpegInputStream(context, aCameras[0], false, Config.getInstanceInternetMode());
		} catch (Exception e1) {
			Logger.debug(TAG, "new MjpegInputStream : " + e1);
			CloseUtils.close((IMjpegInputStream)null);
			return null;
		}
	}

	@Override
	protected void onPostExecute(IMjpegInputStream result) {
		Logger.debug(TAG, "onPostExecute");
		// A null stream or a null camera takes the error branch.
		if (result != null && this.camera != null) {
			Logger.debug(TAG, "onPostExecute Photo");
			this.photoView.setDisplayMode(PhotoView.SIZE_BEST_FIT);
			this.photoView.startShow(result, this.camera);
		} else {
			Logger.debug(TAG, "Connection could not been established");
			// The checks follow the order used in doInBackground: null camera, then RTSP, then
			// empty photo URL.
			if (camera == null) {
				String msgError;
				msgError = StringsUtils.getString(context, R.string.cameraisnull);
				photoView.displayTextOnBlack(msgError);
			} else {
				if (camera.isPhotoRtsp(Config.getInstanceInternetMode())) {
					final String msgError = StringsUtils.getString(context, R.string.rtspphotonotsupported);
					photoView.displayTextOnBlack(msgError);
				} else {
					// If none of the three checks matches, as after an exception, nothing is
					// displayed and the view is left as it was.
					if (StringsUtils.isEmpty(camera.getPhotoUrl(Config.getInstanceInternetMode()))) {
						final String msgError = StringsUtils.getString(context, R.string.urlisempty);
						photoView.displayTextOnBlack(msgError);
					}
				}
			}
		}
	}
}
