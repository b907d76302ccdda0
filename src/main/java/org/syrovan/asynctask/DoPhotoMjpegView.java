/*
 * Opens a continuous MJPEG stream for a camera in the background and hands it to an MjpegView to
 * play. doInBackground resets the host's error slot to ONE_SPACE, optionally sends an
 * initialization request, and returns a new MjpegInputStream, or null after storing the stack
 * trace on failure. onPostExecute starts the show in best-fit mode, marking it as a snapshot when
 * the host asked for one, then updates the title, the text overlay and the action buttons and
 * reports any stored error. The three constructors differ only in which optional views they
 * receive; the text view and action bar stay null when not given and are then skipped.
 */
package org.syrovan.asynctask;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import org.syrovan.asyncct.AsyncTaskCT;
import org.syrovan.camera.MjpegInputStream;
import org.syrovan.camera.MjpegView;
import org.syrovan.camera.R;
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

/**
 * DoPhotoMjpegView Task
 */
public class DoPhotoMjpegView extends AsyncTaskCT<Camera, Void, IMjpegInputStream> {
	private final String TAG = DoPhotoMjpegView.class.getSimpleName();
	private Context context = null;
	private IActionBar actionBar = null;
	private MjpegView mjpegView = null;
	private TextView textView = null;
	/**
	 * Set in doInBackground and read in onPostExecute to decide whether the stream can be shown.
	 */
	private Camera camera = null;

	/**
	 * Constructor of AsyncTask
	 */
	public DoPhotoMjpegView(Context aContext, MjpegView mjpegView1) {
		this.context = aContext;
		this.mjpegView = mjpegView1;
		this.textView = null;
		this.actionBar = null;
	}

	/**
	 * Constructor of AsyncTask
	 */
	public DoPhotoMjpegView(Context aContext, MjpegView mjpegView1, TextView textView) {
		this.context = aContext;
		this.mjpegView = mjpegView1;
		this.textView = textView;
		this.actionBar = null;
	}

	/**
	 * Constructor of AsyncTask
	 */
	public DoPhotoMjpegView(MCActivity activity, MjpegView mjpegView1, TextView textView, IActionBar iActionBar) {
		this.context = activity;
		this.mjpegView = mjpegView1;
		this.textView = textView;
		this.actionBar = iActionBar;
	}

	@Override
	protected IMjpegInputStream doInBackground(Camera... aCameras) {
		if (context instanceof IActivityErrorHandling) {
			Logger.debug(TAG, "Clear Error Message");
			((IActivityErrorHandling)context).setErrorMessage(Constantes.ONE_SPACE);
		}
		try {
			// Only the first camera is used.
			camera = aCameras[0];
			// A null camera throws here; the catch stores the stack trace and returns null.
			Logger.debug(TAG, "Camera " + camera.getName());
			final String photoInitUrl = camera.getPhotoInitUrl(Config.getInstanceInternetMode());
			if (photoInitUrl != null && !"".equals(photoInitUrl)) {
				if (camera != null) {
					Logger.debug(TAG, "Initialization Sequence " + photoInitUrl);
					final IHttpClient httpClient = CreateHttpUtils.createHttpForPhoto(context, camera);
					httpClient.open(true, Config.getInstanceInternetMode(), true);
					httpClient.close();
				}
			}
			// The returned stream is not closed here; onPostExecute passes it to the view through
			// startShow.
			return new MjpegInputStream(context, aCameras[0], false, Config.getInstanceInternetMode());
		} catch (Exception e1) {
			if (context instanceof IActivityErrorHandling) {
				Logger.debug(TAG, "Set Error Message");
				((IActivityErrorHandling)context).setErrorMessage(Utils.getStacktrace(e1));
			}
			Logger.debug(TAG, "new MjpegInputStream : " + e1);
			CloseUtils.close((IMjpegInputStream)null);
			return null;
		}
	}

	@Override
	protected void onPostExecute(IMjpegInputStream result) {
		Logger.debug(TAG, "onPostExecute");
		// A null stream or a null camera takes the error branch.
		if (result != null && camera != null) {
			Logger.debug(TAG, "onPostExecute Photo");
			this.mjpegView.setDisplayMode(MjpegView.SIZE_BEST_FIT);
			// startShow gets true when the host requested a snapshot; MCActivity hosts also get a
			// "photo taken" toast unless a notification is used.
			if (context instanceof IActivitySnapshot && ((IActivitySnapshot)context).isTakeSnapshot()) {
				this.mjpegView.startShow(result, camera, true);
				if (context instanceof MCActivity){
					ActivityUtils.toastIfNoNotification((MCActivity)context, R.string.phototaken);
				}
			} else{
				this.mjpegView.startShow(result, camera, false);
			}
			Logger.debug(TAG, "onPostExecute Photo End");
			if (actionBar != null) {
				actionBar.setTitle(camera.getName());
			}
			if (textView != null) {
				VideoUtils.resizeAndPositionTextView(textView, mjpegView);
			}
			if (context instanceof MCActivity){
				VideoUtils.positionActionButtons(((MCActivity)context), mjpegView);
			}
			// The snapshot flag is cleared on this success path only; after a failure it stays
			// set.
			if (context instanceof IActivitySnapshot) {
				((IActivitySnapshot)context).setTakeSnapshot(false);
			}
			if (context instanceof IActivityErrorHandling) {
				final String errorMessage = ((IActivityErrorHandling)context).getErrorMessage();
				// An error is shown only if the slot no longer holds ONE_SPACE, i.e. a message was
				// stored after doInBackground cleared it.
				if (!Constantes.ONE_SPACE.equals(errorMessage)) {
					((IActivityErrorHandling)context).displayError();
					ActivityUtils.errorNotifyOrToast(context, errorMessage);
				}
			}
		} else {
			if (context instanceof IActivityErrorHandling) {
				final String errorMessage = ((IActivityErrorHandling)context).getErrorMessage();
				((IActivityErrorHandling)context).displayError();
				ActivityUtils.errorNotifyOrToast(context, errorMessage);
			}
			Logger.debug(TAG, "Connection could not been established : " + result + "/" + camera);
		}
		// Runs on both paths, calling enableStartStopButtons with true and false.
		if (context instanceof IActivityEnableStartStop) {
			((IActivityEnableStartStop)context).enableStartStopButtons(true, false);
		}
	}
}
