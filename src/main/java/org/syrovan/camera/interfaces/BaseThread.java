/*
 * Thread subclass whose run calls process() and logs, rather than rethrows, any Exception under
 * the given name; start() puts process on the new thread.
 */
package org.syrovan.camera.interfaces;

import org.syrovan.utils.Logger;

public abstract class BaseThread extends Thread {

	private static final String TAG = BaseThread.class.getSimpleName();

	private String runnableName;

	public abstract void process();

	public BaseThread(String runnableName) {
		this.runnableName = runnableName;
	}

	@Override 
	public void run() {
		try {
			process();
		} catch(Exception ex) {
			Logger.error(TAG, "Exception in "+runnableName, ex);
		}
	}

	/**
	 * Replaces Thread's default toString with the bare name.
	 */
	public String toString() {
		return runnableName;
	}

}
