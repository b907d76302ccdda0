/*
 * Reads one numeric field from a colon-separated time string; getHour, getMinute and getSecond ask
 * for fields 0, 1 and 2.
 */
package org.syrovan.utils;

public class TimeUtils {
	private static final String TAG = TimeUtils.class.getSimpleName();

	public static int split(String time, int index) {
		int result = 0;
		// With limit 3, any further colons stay inside the last field, and time must not be null.
		// Fields are counted from the left whatever their number, so for "05:30" getHour parses
		// "05", getMinute parses "30", and getSecond gets 0 because index 2 is out of range.
		String[] str = time.split(":",3);
		if (str.length == 3) {
			// Hours:Minutes:Seconds
			if (str.length > index) {
				result = IntegerUtils.parse(str[index]);
			}
		} else if (str.length == 2) {
			// Minutes:Seconds
			if (str.length > index) {
				result = IntegerUtils.parse(str[index]);
			}
		} else if (str.length == 1) {
			// Seconds
			if (str.length > index) {
				result = IntegerUtils.parse(str[index]);
			}
		} 
		return result;
	}
	
	public static int getHour(String time) {
		return split(time, 0);
	}
	
	public static int getMinute(String time) {
		return split(time, 1);
	}
	
	public static int getSecond(String time) {
		return split(time, 2);
	}
}
