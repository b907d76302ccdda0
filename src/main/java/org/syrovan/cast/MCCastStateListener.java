package org.syrovan.cast;

import com.google.android.gms.cast.framework.CastStateListener;

import org.syrovan.cast.interfaces.ICastStateListener;

/**
 * Passes cast state changes to the activity unchanged.
 */
public class MCCastStateListener implements CastStateListener {

    private static final String TAG = MCCastStateListener.class.getSimpleName();

    private ICastStateListener activity;

    public MCCastStateListener(ICastStateListener activity) {
        this.activity = activity;
    }

    /**
     * Called when the CastState of a CastSession changes.
     * <p><b>Note: Since this method can be called from a Cast framework internal thread,
     * it is recommended that any UI updates are handled on the main thread's looper.</b></p>
     * @param state the new CastState
     */
    @Override
    public void onCastStateChanged(int state) {
        // Called on whatever thread the framework uses; the activity must post any UI work itself.
        activity.onCastStateChanged(state);
    }
}
