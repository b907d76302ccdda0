package org.syrovan.applicationid;

/**
 * The real ids are not part of the sources: these placeholders stand in for them.
 */
public final class ApplicationId {
	/** Google Cast receiver application id (placeholder, same value as the app_id string resource) */
	public static final String APPLICATION_ID = "00000000";

	/** FCM server key (none: empty) */
	public static final String FCM_AUTH = "";

	private ApplicationId() {
	}
}
