package org.syrovan.utils;

import org.syrovan.config.ConfigBase;

public class DumpUtils {
	private static final String TAG = DumpUtils.class.getSimpleName();
	private static final int BYTES_PER_LINE = 16;

	/**
	 * Hexadecimal and ASCII dump of the first length bytes, only when a debug level is set
	 */
	public static void dump(byte[] data, int length) {
		Integer debugLevel = ConfigBase.getDebugLevel();
		if (data == null || debugLevel == null || debugLevel <= 0) {
			return;
		}
		int size = Math.min(length, data.length);
		for (int offset = 0; offset < size; offset += BYTES_PER_LINE) {
			StringBuilder hexa = new StringBuilder();
			StringBuilder ascii = new StringBuilder();
			for (int i = offset; i < offset + BYTES_PER_LINE; i++) {
				if (i < size) {
					int b = data[i] & 0xFF;
					hexa.append(String.format("%02X ", b));
					ascii.append(b >= 0x20 && b < 0x7F ? (char) b : '.');
				} else {
					hexa.append("   ");
				}
			}
			Logger.debug(TAG, String.format("%08X  ", offset) + hexa + " " + ascii);
		}
	}
}
