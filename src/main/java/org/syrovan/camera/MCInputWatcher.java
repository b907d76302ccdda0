package org.syrovan.camera;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;

import org.syrovan.utils.Logger;

/**
 * MC Input Watcher is use to detect if user make some changed on input
 *
 */
public class MCInputWatcher implements TextWatcher, CompoundButton.OnCheckedChangeListener {
    /** LOG TAG **/
    private static final String TAG = "MCInputWatcher";

    /** HAS something change in input data **/
    private Boolean inputHaveChanged;

    /** IS the layout initialization is done ? **/
    private Boolean initializationDone;

    /**
     * constructor
     */
    public MCInputWatcher() {
        // Until setInitializationDone(true) is called, every change event is ignored. This way,
        // filling the form programmatically does not mark it as changed.
        inputHaveChanged = false;
        initializationDone = false;
    }

    /**
     * After Text change
     */
    @Override
    public void afterTextChanged(Editable s) {
        // If data is completely loaded
        if (initializationDone) {
            Logger.debug(TAG, "afterTextChanged - Data Have Changed");
            inputHaveChanged = true;
        } // end of if
    } // end of afterTextChanged

    /**
     * Before text change
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    /**
     * On text change
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * On check change
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // If data is completely loaded
        if (initializationDone) {
            Logger.debug(TAG, "onCheckedChanged - Data Have Changed");
            inputHaveChanged = true;
        } // end of if
    } // end of onCheckedChanged

    /**
     * Get the inputHaveChanged information
     */
    public Boolean getInputHaveChanged() {
        return inputHaveChanged;
    } // end of getInputHaveChanged

    /**
     * Say that there is some change
     */
    public void setInputHaveChanged(Boolean inputHaveChanged) {
        // If data is completely loaded
        if (initializationDone) {
            // Before initialization, even a false value is ignored. Use reset() to clear the flag
            // at that stage.
            this.inputHaveChanged = inputHaveChanged;

            if (this.inputHaveChanged) {
                Logger.debug(TAG, "setInputHaveChanged - Data Have Changed");
            }
        } // end of if

    } // end of setInputHaveChanged

    /**
     * return true if MC Input Watcher is initialize
     */
    public Boolean getInitializationDone() {
        return initializationDone;
    } // end of getInitializationDone

    /**
     * Say that initialization is done
     */
    public void setInitializationDone(Boolean initializationDone) {
        this.initializationDone = initializationDone;
        if (initializationDone) {
            Logger.debug(TAG, "setInitializationDone - Initialization is Done");
        }
    } // end of setInitializationDone

    /**
     * Reset Flag
     */
    public void reset() {
        // Both flags are cleared. The next layout load must call setInitializationDone(true) again
        // before changes are tracked.
        inputHaveChanged = initializationDone = false;
    } // end of reset
} // end of MCInputWatcher
