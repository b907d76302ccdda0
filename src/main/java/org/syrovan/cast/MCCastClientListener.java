/*
 * Adapts Cast.Listener callbacks to an ICastListener, logging each one and passing it straight on
 * with its arguments unchanged.
 */
package org.syrovan.cast;

import com.google.android.gms.cast.Cast;

import org.syrovan.cast.interfaces.ICastListener;
import org.syrovan.utils.Logger;

public class MCCastClientListener extends Cast.Listener {

    private static final String TAG = MCCastClientListener.class.getSimpleName();

    private ICastListener activity;

    public MCCastClientListener(ICastListener activity) {
        super();
        // Must be non-null, since every callback calls it without a check.
        this.activity = activity;
    }

    @Override
    public void onApplicationStatusChanged() {
        Logger.debug(TAG, "onApplicationStatusChanged");
        activity.onApplicationStatusChanged();
    }

    @Override
    public void onVolumeChanged() {
        Logger.debug(TAG, "onVolumeChanged");
        activity.onVolumeChanged();
    }

    @Override
    public void onApplicationDisconnected(int statusCode) {
        Logger.debug(TAG, "onApplicationDisconnected");
        // The status code is forwarded as received, with no interpretation here.
        activity.onApplicationDisconnected(statusCode);
    }
}
