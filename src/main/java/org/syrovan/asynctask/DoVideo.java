/*
 * Opens an MJPEG stream for a camera off the UI thread and hands it to an MjpegView when done.
 * doInBackground resets the activity's error message to a single-space marker, then optionally
 * opens the camera's video init URL, then builds the MjpegInputStream. Any failure stores a stack
 * trace as the error and yields null. onPostExecute then either starts playback and lays out the
 * optional title, text view and action buttons, or reports the error. Only contexts that implement
 * IActivityErrorHandling receive error messages.
 */
package org.syrovan.asynctask;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import org.syrovan.asyncct.AsyncTaskCT;
import org.syrovan.camera.MjpegInputStream;
import org.syrovan.camera.MjpegView;
import org.syrovan.camera.interfaces.IActionBar;
import org.syrovan.camera.interfaces.IMjpegInputStream;
import org.syrovan.camera.normal.MCActivity;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.constantes.Constantes;
import org.syrovan.httpclient.IHttpClient;
import org.syrovan.utils.ActivityUtils;
import org.syrovan.utils.CloseUtils;
import org.syrovan.utils.CreateHttpUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.Utils;
import org.syrovan.utils.VideoUtils;

public class DoVideo extends AsyncTaskCT<Camera, Void, IMjpegInputStream> {
	private final String TAG = DoVideo.class.getSimpleName();
	private Context context = null;
	private MjpegView mjpegView;
	private IActionBar actionBar;
	private TextView textView;
	private Camera camera = null;
	/**
	 * Passed to startPlay; only the five-argument constructor can set it to true.
	 */
	private boolean pictureMode = false;

	/**
	 * The two plain Context constructors leave actionBar null, so no title is set once playback
	 * starts.
	 */
	public DoVideo(Context context, MjpegView mjpegView) {
		this.mjpegView = mjpegView;
		this.actionBar = null;
		this.textView = null;
		this.context = context;
		pictureMode = false;
	}

	public DoVideo(Context context, MjpegView mjpegView, TextView textview1) {
		this.mjpegView = mjpegView;
		this.actionBar = null;
		this.textView = textview1;
		this.context = context;
		pictureMode = false;
	}

	public DoVideo(MCActivity context, MjpegView mjpegView, TextView textview, IActionBar actionBar) {
		this.context = context;
		this.mjpegView = mjpegView;
		this.actionBar = actionBar;
		this.textView = textview;
		pictureMode = false;
	}

	public DoVideo(MCActivity context, MjpegView mjpegView, TextView textview, IActionBar actionBar, boolean picture) {
		this.context = context;
		this.mjpegView = mjpegView;
		this.actionBar = actionBar;
		this.textView = textview;
		pictureMode = picture;
	}

	@Override
	protected IMjpegInputStream doInBackground(Camera... urlIncoming) {
		// ONE_SPACE marks "no error". onPostExecute compares against it to decide whether anything
		// must be shown on success.
		if (context instanceof IActivityErrorHandling) {
			((IActivityErrorHandling) context).setErrorMessage(Constantes.ONE_SPACE);
		}
		
		IMjpegInputStream returnStream = null;
		try {
			camera = urlIncoming[0];
			Logger.debug(TAG, "Camera " + camera.getName());

			String videoInitUrl = camera.getVideoInitUrl(Config.getInstanceInternetMode());

			// The init URL is optional. When present it is opened and then closed once before
			// streaming starts; no response is read here.
			if (videoInitUrl != null && !"".equals(videoInitUrl)) {
				Logger.debug(TAG, "Initialization Sequence " + videoInitUrl);
				IHttpClient httpClient = CreateHttpUtils.createHttpForVideo(context, camera);
				httpClient.open(true, Config.getInstanceInternetMode(), true);
				httpClient.close();
			}
			returnStream = new MjpegInputStream(context, camera, true, Config.getInstanceInternetMode());
		} catch (Exception e) {
			if (context instanceof IActivityErrorHandling) {
				((IActivityErrorHandling) context).setErrorMessage(Utils.getStacktrace(e));
			}
			Logger.debug(TAG, "new MjpegInputStream : " + e);
			CloseUtils.close(returnStream);
			returnStream = null;
		}
		return returnStream;
	}

	@Override
	protected void onPostExecute(final IMjpegInputStream result) {
		Logger.debug(TAG, "onPostExecute");
		// camera is only assigned in doInBackground, so this check also covers a task that failed
		// before reading its argument.
		if (result != null && camera != null) {
			Logger.debug(TAG, "onPostExecute Video");
			this.mjpegView.setDisplayMode(MjpegView.SIZE_BEST_FIT);
			this.mjpegView.startPlay(result, camera, pictureMode);
			if (actionBar != null) {
				actionBar.setTitle(camera.getName());
			}

			if (textView != null) {
				VideoUtils.resizeAndPositionTextView(textView, mjpegView);
			}

			if (context instanceof Activity) {
				VideoUtils.positionActionButtons((MCActivity) context, mjpegView);
			}

			if (context instanceof IActivityErrorHandling) {
				String errorMsg = ((IActivityErrorHandling) context).getErrorMessage();
				// On success, an error is shown only if something replaced the ONE_SPACE marker.
				if (!Constantes.ONE_SPACE.equals(errorMsg)) {
					((IActivityErrorHandling) context).displayError();
					ActivityUtils.errorNotifyOrToast(context, errorMsg);
				}
			}

		} else {

			// On failure the stored message is shown without checking it. It holds the stack trace
			// when doInBackground caught an exception.
			if (context instanceof IActivityErrorHandling) {
				String errorMsg = ((IActivityErrorHandling) context).getErrorMessage();
				((IActivityErrorHandling) context).displayError();
				ActivityUtils.errorNotifyOrToast(context, errorMsg);
			}

			Logger.debug(TAG, "Connection could not been established");
		}
	}
}
