/*
 * Sends one or two camera control commands in the background. The start action for a control goes
 * first, then a configured pause, then the stop action. Each command is retried, with a fresh HTTP
 * client for every attempt. The constructor fixes the control and the actions, and doInBackground
 * takes the camera as its first argument. When a stop action is given, the camera view is
 * restarted afterwards unless video mode is on.
 */
package org.syrovan.asynctask;

import org.syrovan.asyncct.AsyncTaskCT;
import org.syrovan.camera.normal.MCActivity;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.config.ConfigBase;
import org.syrovan.config.ControlEnum;
import org.syrovan.exception.MCHttpException;
import org.syrovan.httpclient.IHttpClient;
import org.syrovan.utils.CloseUtils;
import org.syrovan.utils.CreateHttpUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.PositionLineColumn;
import org.syrovan.utils.Utils;

public class DoTwoActions extends AsyncTaskCT<Camera, Void, Boolean> {
	private final String TAG = DoTwoActions.class.getSimpleName();
	private MCActivity activity = null;
	private Camera camera = null;
	/**
	 * The control being driven. When it is null, no command is sent and the task returns false.
	 * start and stop are each optional, so either one can be sent alone.
	 */
	private ControlEnum control;
	private ControlEnum start;
	private ControlEnum stop;

	public DoTwoActions(MCActivity activity, ControlEnum control, ControlEnum start, ControlEnum stop) {
		super();
		this.activity = activity;
		this.control = control;
		this.start = start;
		this.stop = stop;
	}

	@Override
	protected Boolean doInBackground(Camera... urlIncoming) {
		Boolean returnStatus = false;
		camera = urlIncoming[0];

		// This only logs which combination was requested; the guards below decide what is actually
		// sent.
		if (control != null && start != null && stop != null) {
			Logger.debug(TAG, "Control Both  : " + start.name() + " " + stop.name() + " " + control.name());
		} else if (control != null && start != null) {
			Logger.debug(TAG, "Control Start : " + start.name() + " Only " + control.name());
		} else if (control != null && stop != null) {
			Logger.debug(TAG, "Control Stop  : " + stop.name() + " Only " + control.name());
		}

		if (control != null && start != null && camera != null) {
			int retry = 0;
			// Success sets retry to the maximum to end the loop. On MCHttpException the wait grows
			// with the attempt number: the first failure sleeps one SLEEP_ON_HTTP_ERROR, the
			// second sleeps two, and so on.
			while (retry < ConfigBase.HTTP_ERROR_RETRY_MAX) {
				retry++;
				Logger.debug(TAG, "Control Start :" + start.name() + " " + control.name());
				// A new client is made for each attempt and closed in finally, whether the command
				// succeeds or fails.
				IHttpClient httpClient = CreateHttpUtils.createHttpForControl(activity, camera);
				try {
					httpClient.sendCommand(Config.getInstanceVideoMode(), Config.getInstanceInternetMode(), control, start);
					returnStatus = true;

					retry = ConfigBase.HTTP_ERROR_RETRY_MAX;
				} catch (MCHttpException e) {
					Logger.warn(TAG, "doInBackground : " + e);
					Utils.sleep(retry * ConfigBase.SLEEP_ON_HTTP_ERROR);
				} finally {
					CloseUtils.close(httpClient);
				}
			}
			// Pauses between start and stop. The pause happens even if every start attempt failed.
			if (stop != null) {
				Utils.sleep(Config.getInstanceSleepOnMove());
			}
		}

		if (control != null && stop != null && camera != null) {
			// the result reflects the stop command only
			returnStatus = false;
			int retry = 0;
			while (retry < ConfigBase.HTTP_ERROR_RETRY_MAX) {
				retry++;
				Logger.debug(TAG, "Control Stop :" + stop.name() + " " + control.name());
				IHttpClient httpClient = CreateHttpUtils.createHttpForControl(activity, camera);
				try {
					httpClient.sendCommand(Config.getInstanceVideoMode(), Config.getInstanceInternetMode(), control, stop);
					returnStatus = true;

					retry = ConfigBase.HTTP_ERROR_RETRY_MAX;
				} catch (MCHttpException e) {
					Logger.warn(TAG, "doInBackground : " + e);
					Utils.sleep(retry * ConfigBase.SLEEP_ON_HTTP_ERROR);
				} finally {
					CloseUtils.close(httpClient);
				}
			}
			// Pauses only after a stop that succeeded.
			if (returnStatus) {
				Utils.sleep(Config.getInstanceSleepOnMove());
			}
		}

		return returnStatus;
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		// The result is ignored here. The current camera from Config is restarted only when a stop
		// action was given, video mode is off and the activity implements IActivityStartCamera.
		if (stop != null) {
			if (!Config.getInstanceVideoMode()) {
				Camera camera = Config.getInstanceCurrentCamera();
				if (activity instanceof IActivityStartCamera) {
					((IActivityStartCamera) activity).startCamera(camera, PositionLineColumn.DEFAULT);
				}
			}
		}
	}

	@Override
	protected void onCancelled(Boolean result) {
	}
}
