/*
 * Deprecated adapter that logs a failed GoogleApiClient connection and hands the ConnectionResult
 * unchanged to an ICastConnectionFailedListener.
 */
package org.syrovan.cast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.syrovan.cast.interfaces.ICastConnectionFailedListener;
import org.syrovan.utils.Logger;

@Deprecated
public class MCCastConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = MCCastConnectionFailedListener.class.getSimpleName();

    private ICastConnectionFailedListener activity;

    public MCCastConnectionFailedListener(ICastConnectionFailedListener activity) {
        // Must be non-null, since onConnectionFailed calls it without a check.
        this.activity = activity;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.debug(TAG, "onConnectionFailed");
        activity.onConnectionFailed(connectionResult);
    }
}
