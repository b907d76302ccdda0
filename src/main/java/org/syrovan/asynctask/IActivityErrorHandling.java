package org.syrovan.asynctask;

/**
 * Implemented by activities that hold one error message for async tasks to set, read and display.
 */
public interface IActivityErrorHandling {
	/**
	 * Display error.
	 */
    void displayError();

	/**
	 * Get error message.
	 *
	 * @return the error message
	 */
    String getErrorMessage();

	/**
	 * Set error message.
	 *
	 * @param errorMessage the error message
	 */
    void setErrorMessage(String errorMessage);
}
