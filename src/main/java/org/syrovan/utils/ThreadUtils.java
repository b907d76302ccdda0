package org.syrovan.utils;

public class ThreadUtils {
	private static final String TAG = ThreadUtils.class.getSimpleName();

	public static void join(Thread thread) {
		join(thread, 0);
	}

	/**
	 * Waits for the thread to end, at most millis milliseconds (0 = no limit)
	 */
	public static void join(Thread thread, long millis) {
		if (thread != null) {
			try {
				thread.join(millis);
			} catch (InterruptedException e) {
				Logger.debug(TAG, "join : " + e);
				Thread.currentThread().interrupt();
			}
		}
	}
}
