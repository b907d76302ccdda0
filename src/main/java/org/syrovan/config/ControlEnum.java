package org.syrovan.config;

/*
 * A camera control action (REBOOT .. FOCUS_NEAR) and its phase (START / STOP)
 */
public enum ControlEnum {
	REBOOT,
	RESET,
	HOME,
	UP,
	DOWN,
	LEFT,
	RIGHT,
	ZOOM_IN,
	ZOOM_OUT,
	FOCUS_FAR,
	FOCUS_NEAR,
	START,
	STOP;
}
