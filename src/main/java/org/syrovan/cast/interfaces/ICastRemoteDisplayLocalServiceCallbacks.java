package org.syrovan.cast.interfaces;

import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.google.android.gms.common.api.Status;

/**
 * Remote display callbacks forwarded by MCCastRemoteDisplayLocalServiceCallback
 */
public interface ICastRemoteDisplayLocalServiceCallbacks {

    void onServiceCreated(CastRemoteDisplayLocalService service);

    void onRemoteDisplaySessionStarted(CastRemoteDisplayLocalService service);

    void onRemoteDisplaySessionError(Status error);

    void onRemoteDisplaySessionEnded(CastRemoteDisplayLocalService service);
}
