/*
 * Integer request codes for settings, capture, casting and information screens, kept in one place
 * so senders and receivers compare the same values.
 */
package org.syrovan.camera.intent;

public class IntentRequests {
	public static final int REQUEST_SETTINGS = 0;
	public static final int REQUEST_PANORAMA = 1;
	public static final int REQUEST_PHOTO = 2;
	public static final int REQUEST_VIDEO = 3;
	public static final int REQUEST_RTSP = 4;
	public static final int REQUEST_LIVE = 5;

	/**
	 * Values 6 to 8 are unassigned; every value here is distinct, and a new code must not reuse
	 * one already taken.
	 */
	public static final int REQUEST_ABOUT = 9;

	/**
	 * These int constants are compile-time constants that Java inlines into calling classes, so
	 * changing a value means recompiling every user.
	 */
	public static final int REQUEST_MODELS_SETTINGS = 10;
	public static final int REQUEST_CONTROLS_SETTINGS = 11;
	public static final int REQUEST_CAMERAS_SETTINGS = 12;
	public static final int REQUEST_FULL_SCREEN = 13;
	public static final int REQUEST_RECORDER= 14;
	public static final int REQUEST_ONVIF_SETTINGS= 15;
	public static final int REQUEST_PICTURE = 16;
	public static final int REQUEST_PHOTO_CAST = 17;
	public static final int REQUEST_VIDEO_CAST = 18;
	public static final int REQUEST_PICTURE_CAST = 19;
	public static final int REQUEST_RTSP_CAST = 20;
	public static final int REQUEST_LIVE_CAST = 21;
	public static final int REQUEST_RECORDER_CAST=22 ;
	public static final int REQUEST_PANORAMA_CAST = 23;
	public static final int REQUEST_CONTROL_CAST = 24;
	public static final int REQUEST_SHARE_CONFIGURATION = 25;
	public static final int REQUEST_TEST_CAMERA = 26;
	/**
	 * Lacks the REQUEST_ prefix of its neighbours but follows the same numbering, which runs
	 * without gaps from 10 to 35.
	 */
	public static final int SETUP_CAMERA = 27;

	public static final int REQUEST_SHOW_TEXT = 28;
	public static final int REQUEST_SHOW_WEB = 29;
	public static final int NOTIFICATION_HISTORY = 30;
	public static final int REQUEST_SHOW_BITMAP = 31;
	public static final int POLICIES = 32;
	public static final int REQUEST_DIMENSIONS_SETTINGS = 33;
	public static final int REQUEST_PLAYSTORE = 34;
	public static final int REQUEST_FTP = 35;
}
