/*
 * Deprecated adapter that logs GoogleApiClient connection callbacks and forwards each, with its
 * bundle or cause, to an ICastConnectionCallbacks receiver.
 */
package org.syrovan.cast;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import org.syrovan.cast.interfaces.ICastConnectionCallbacks;
import org.syrovan.utils.Logger;

@Deprecated
public class MCCastConnectionCallback implements GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = MCCastConnectionCallback.class.getSimpleName();

    private ICastConnectionCallbacks activity;

    public MCCastConnectionCallback(ICastConnectionCallbacks activity) {
        super();
        Logger.debug(TAG, "MCCastConnectionCallback");
        // The receiver must be non-null, because both callbacks call it without a check.
        this.activity = activity;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.debug(TAG, "onConnected");
        // The bundle is passed on as given and may be null when the service supplies no extra
        // data.
        activity.onConnected(bundle);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.debug(TAG, "onConnectionSuspended");
        activity.onConnectionSuspended(cause);
    }
}
