package org.syrovan.utils;

public class FloatUtils {

	public static boolean floatEqualsTwoDecimal(float a, float b) {
		return Math.round(a * 100f) == Math.round(b * 100f);
	}
}
