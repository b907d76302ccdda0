package org.syrovan.cast.interfaces;

import com.google.android.gms.common.ConnectionResult;

/**
 * Connection failure callback forwarded by MCCastConnectionFailedListener
 */
public interface ICastConnectionFailedListener {

    void onConnectionFailed(ConnectionResult connectionResult);
}
