/*
 * Tags each bridge subclass passes to JavaScriptSendRequestThread to mark its camera kind.
 */
package org.syrovan.camera.javascript;

	public enum HedenInstarFoscam
	{
		HEDEN576P,
		HEDEN720P,
		FOSCAM576P,
		FOSCAM720P;
	}
