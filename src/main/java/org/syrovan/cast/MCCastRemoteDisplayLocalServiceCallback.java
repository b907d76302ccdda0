/*
 * Adapts CastRemoteDisplayLocalService callbacks for an ICastRemoteDisplayLocalServiceCallbacks
 * receiver. Service creation and the start, error and end of a remote display session are logged
 * and forwarded with their service or Status argument. Mute state changes are only logged and
 * never reach the receiver.
 */
package org.syrovan.cast;

import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.google.android.gms.common.api.Status;

import org.syrovan.cast.interfaces.ICastRemoteDisplayLocalServiceCallbacks;
import org.syrovan.utils.Logger;

public class MCCastRemoteDisplayLocalServiceCallback implements CastRemoteDisplayLocalService.Callbacks {

    private static final String TAG = MCCastRemoteDisplayLocalServiceCallback.class.getSimpleName();

    private ICastRemoteDisplayLocalServiceCallbacks activity;

    public MCCastRemoteDisplayLocalServiceCallback(ICastRemoteDisplayLocalServiceCallbacks activity) {
        super();
        Logger.debug(TAG, "MCCastRemoteDisplayLocalServiceCallback");
        // The receiver must be non-null; the four forwarding callbacks call it without a check.
        this.activity = activity;
    }

    @Override
    public void onServiceCreated(CastRemoteDisplayLocalService service) {
        Logger.debug(TAG, "onServiceCreated");
        activity.onServiceCreated(service);
    }

    @Override
    public void onRemoteDisplaySessionStarted(CastRemoteDisplayLocalService service) {
        Logger.debug(TAG, "onRemoteDisplaySessionStarted");
        activity.onRemoteDisplaySessionStarted(service);
    }

    @Override
    public void onRemoteDisplaySessionError(Status error) {
        Logger.debug(TAG, "onRemoteDisplaySessionError");
        // Only the Status is available here, with no service reference, so the receiver gets just
        // the error.
        activity.onRemoteDisplaySessionError(error);
    }

    @Override
    public void onRemoteDisplaySessionEnded(CastRemoteDisplayLocalService service) {
        Logger.debug(TAG, "onRemoteDisplaySessionEnded");
        activity.onRemoteDisplaySessionEnded(service);
    }

    @Override
    public void onRemoteDisplayMuteStateChanged(boolean muted) {
        Logger.debug(TAG, "onRemoteDisplayMuteStateChanged");
    }
}
