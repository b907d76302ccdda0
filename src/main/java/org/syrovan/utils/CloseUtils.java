package org.syrovan.utils;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;

public class CloseUtils {
	private static final String TAG = CloseUtils.class.getSimpleName();

	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Logger.debug(TAG, "close : " + e);
			}
		}
	}

	public static void close(HttpURLConnection connection) {
		if (connection != null) {
			connection.disconnect();
		}
	}
}
