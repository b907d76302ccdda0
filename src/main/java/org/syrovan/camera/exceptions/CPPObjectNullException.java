/*
 * Checked exception whose four constructors pass an optional message and cause straight to
 * Exception, so callers must catch or declare it.
 */
package org.syrovan.camera.exceptions;

public class CPPObjectNullException extends Exception {

	public CPPObjectNullException() { }

	public CPPObjectNullException(String detailMessage) {
		super(detailMessage);
	}

	public CPPObjectNullException(Throwable throwable) {
		super(throwable);
	}

	public CPPObjectNullException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
