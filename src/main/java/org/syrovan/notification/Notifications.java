/*
 * Holds three action name strings for notification handling, as public static fields that are not
 * final.
 */
package org.syrovan.notification;

public class Notifications {

	public static String ACTION_NOTIFICATION_CANCEL_ALL = "org.syrovan.NOTIFICATION.CANCEL.ALL";
	public static String ACTION_NOTIFICATION_OK = "org.syrovan.NOTIFICATION.OK";
	public static String ACTION_NOTIFICATION_SHOW = "org.syrovan.NOTIFICATION.SHOW";
}
