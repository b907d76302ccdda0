/*
 * Runnable that runs process(), logs any Exception, then calls notify() on itself so that a thread
 * blocked in wait() on this object resumes.
 */
package org.syrovan.camera.interfaces;

import org.syrovan.utils.Logger;

public abstract class UIRunnableWait implements Runnable {
	private static final String TAG = UIRunnableWait.class.getSimpleName();

	private String runnableName;

	public abstract void process();

	public UIRunnableWait(String runnableName) {
		this.runnableName = runnableName;
	}

	@Override 
	public void run() {
		try {
			process();
		} catch(Exception ex) {
			Logger.error(TAG, "Exception in "+runnableName, ex);
		}
		// Runs even after process has thrown, so a waiter is released either way; notify needs
		// this object's monitor, hence the synchronized block.
		try {
			// wake the thread waiting on this runnable
			synchronized (this) {
				notify();
			}
		} catch(Exception ex) {
			Logger.error(TAG, "Exception in "+runnableName, ex);
		}
	}

	public String toString() {
		return runnableName;
	}

}
