package org.syrovan.cast.interfaces;

import com.google.android.gms.cast.framework.CastSession;

/**
 * Session callbacks forwarded by MCCastSessionManagerListener
 */
public interface ICastSessionManagerListener {

    void onSessionStarted(CastSession castSession, String sessionId);

    void onSessionEnded(CastSession castSession, int error);

    void invalidateOptionsCastMenu();
}
