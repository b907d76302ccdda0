package org.syrovan.cast.interfaces;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastSession;

/**
 * Activities that cast to a device
 */
public interface ICastAppCompatActivity extends ICastMediaRouterCallback, ICastSessionManagerListener, ICastStateListener,
        ICastRemoteDisplayLocalServiceCallbacks, ICastListener, ICastConnectionCallbacks, ICastConnectionFailedListener {

    CastSession getCastSession();

    boolean isRemoteDisplaying();

    void showDevicesButtons();

    void selectDevice(int id);

    void startCastService(CastDevice castDevice);

    void disconnectService(boolean both);
}
