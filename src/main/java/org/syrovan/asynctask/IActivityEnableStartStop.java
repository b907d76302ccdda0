package org.syrovan.asynctask;

public interface IActivityEnableStartStop {
	/**
	 * Enable or disable the start and stop buttons.
	 *
	 * @param startEnabled the start button state
	 * @param stopEnabled the stop button state
	 */
    void enableStartStopButtons(boolean startEnabled, boolean stopEnabled);
}
