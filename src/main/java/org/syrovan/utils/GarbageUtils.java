package org.syrovan.utils;

public class GarbageUtils {

	public static void invokeGarbageCollector() {
		System.gc();
	}
}
