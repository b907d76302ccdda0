package org.syrovan.cast.interfaces;

import android.os.Bundle;

/**
 * Connection callbacks forwarded by MCCastConnectionCallback
 */
public interface ICastConnectionCallbacks {

    void onConnected(Bundle bundle);

    void onConnectionSuspended(int cause);
}
