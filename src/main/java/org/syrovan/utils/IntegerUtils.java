package org.syrovan.utils;

public class IntegerUtils {
	private static final String TAG = IntegerUtils.class.getSimpleName();

	public static int parse(String value) {
		return parse(value, 0);
	}

	/**
	 * @return the integer in value, or defaultValue when value is null, empty or not a number
	 */
	public static int parse(String value, int defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			Logger.trace(TAG, "parse '" + value + "' : " + e);
			return defaultValue;
		}
	}
}
