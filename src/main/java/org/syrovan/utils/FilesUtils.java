package org.syrovan.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FilesUtils {
	private static final String TAG = FilesUtils.class.getSimpleName();
	private static long lastMillis = 0;

	/**
	 * @return "<name>.<yyyy.MM.dd.HH.mm.ss.SSS><extension>", unique per call; extension includes the dot (".jpg")
	 */
	public static synchronized String makeFilename(String name, String extension) {
		long millis = Math.max(System.currentTimeMillis(), lastMillis + 1);
		lastMillis = millis;
		String cleanName = (name == null ? "" : name).trim().replaceAll("[^A-Za-z0-9._-]", "_");
		String filename = cleanName + "." + new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss.SSS").format(new Date(millis)) + extension;
		Logger.debug(TAG, "makeFilename : " + filename);
		return filename;
	}
}
