package org.syrovan.utils;

import android.view.View;

import org.syrovan.asynctask.DoTwoActions;
import org.syrovan.camera.R;
import org.syrovan.camera.normal.MCActivity;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.config.ControlEnum;
import org.syrovan.listener.MCClickListener;

/**
 * The camera movement buttons (placed by VideoUtils.positionActionButtons) and the commands they send
 */
public class ActionsUtils {
	private static final String TAG = ActionsUtils.class.getSimpleName();

	private static final int[] BUTTON_IDS = {
			R.id.zoomin, R.id.zoomout, R.id.focusfar, R.id.focusnear, R.id.upward,
			R.id.downward, R.id.backward, R.id.forward, R.id.homeward, R.id.power };
	private static final ControlEnum[] BUTTON_CONTROLS = {
			ControlEnum.ZOOM_IN, ControlEnum.ZOOM_OUT, ControlEnum.FOCUS_FAR, ControlEnum.FOCUS_NEAR, ControlEnum.UP,
			ControlEnum.DOWN, ControlEnum.LEFT, ControlEnum.RIGHT, ControlEnum.HOME, ControlEnum.REBOOT };
	private static final LockUtils commandLock = new LockUtils("commandLock");

	private static ControlEnum getControl(int viewId) {
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			if (BUTTON_IDS[i] == viewId) {
				return BUTTON_CONTROLS[i];
			}
		}
		return null;
	}

	// Tasks run in parallel: the commands are sent one at a time, so a stop never overtakes its start
	private static void sendCommand(MCActivity activity, ControlEnum control, ControlEnum start, ControlEnum stop, Camera camera) {
		new DoTwoActions(activity, control, start, stop) {
			@Override
			protected Boolean doInBackground(Camera... cameras) {
				synchronized (commandLock) {
					return super.doInBackground(cameras);
				}
			}
		}.execute(camera);
	}

	/**
	 * In video mode a button moves the camera while it is held (start on press, stop on release);
	 * otherwise a click sends start then stop (doDoubleActions) and the picture is refreshed.
	 */
	public static void setListener(final MCActivity activity, View videoView, final Camera camera) {
		final boolean videoMode = Boolean.TRUE.equals(Config.getInstanceVideoMode());
		Logger.trace(TAG, "setListener : videoMode=" + videoMode + " " + videoView);
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			final View button = activity.findViewById(BUTTON_IDS[i]);
			if (button == null) {
				continue;
			}
			final ControlEnum control = BUTTON_CONTROLS[i];
			if (videoMode) {
				button.setOnTouchListener(new MCClickListener(activity, button) {
					@Override
					public void onClickDown(View view) {
						sendCommand(activity, control, ControlEnum.START, null, camera);
					}

					@Override
					public void onClickUp(View view) {
						sendCommand(activity, control, null, ControlEnum.STOP, camera);
					}
				});
			} else {
				button.setOnTouchListener(null);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						doDoubleActions(activity, camera, view.getId());
					}
				});
			}
		}
	}

	/**
	 * Show only the buttons whose command the camera has; a null camera hides them all
	 */
	public static void enableMovementButtons(MCActivity activity, Camera camera) {
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			View button = activity.findViewById(BUTTON_IDS[i]);
			if (button != null) {
				boolean enabled = camera != null && Boolean.TRUE.equals(camera.isMoveEnable(BUTTON_CONTROLS[i]));
				button.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	/**
	 * @return true when viewId is a movement button: start then stop are sent to the camera
	 */
	public static boolean doDoubleActions(MCActivity activity, Camera camera, int viewId) {
		ControlEnum control = getControl(viewId);
		if (control == null) {
			return false;
		}
		Logger.debug(TAG, "doDoubleActions : " + control.name());
		if (camera != null) {
			sendCommand(activity, control, ControlEnum.START, ControlEnum.STOP, camera);
		}
		return true;
	}
}
