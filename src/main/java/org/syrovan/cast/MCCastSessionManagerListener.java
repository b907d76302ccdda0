/*
 * Tracks the current CastSession from SessionManager lifecycle events and tells an
 * ICastSessionManagerListener about starts and ends. Every callback records the session it was
 * given. Only start, end and resume also ask the receiver to refresh its cast menu, and only start
 * and end pass the event itself on. Other code reads the tracked session through getCastSession or
 * replaces it with setCastSession.
 */
package org.syrovan.cast;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

import org.syrovan.cast.interfaces.ICastSessionManagerListener;
import org.syrovan.utils.Logger;

public class MCCastSessionManagerListener implements SessionManagerListener<CastSession> {

    private final static String TAG = MCCastSessionManagerListener.class.getSimpleName();

    private ICastSessionManagerListener activity;
    private CastSession                 castSession;

    public MCCastSessionManagerListener(ICastSessionManagerListener activity) {
        Logger.debug(TAG, "MCCastSessionManagerListener");
        this.activity = activity;
        this.castSession = null;
    }

    /**
     * Seeds the tracked session, for example with one that is already running when the listener is
     * created.
     */
    public MCCastSessionManagerListener(ICastSessionManagerListener activity, CastSession castSession) {
        Logger.debug(TAG, "MCCastSessionManagerListener");
        this.activity = activity;
        this.castSession = castSession;
    }

    @Override
    public void onSessionStarting(CastSession castSession) {
        Logger.debug(TAG, "onSessionStarting");
        this.castSession = castSession;
    }

    @Override
    public void onSessionStarted(CastSession castSession, String sessionId) {
        Logger.debug(TAG, "onSessionStarted");
        // The session is stored before the receiver is called, so getCastSession already returns
        // it there; the menu is refreshed after the receiver has handled the start.
        this.castSession = castSession;
        activity.onSessionStarted(castSession, sessionId);
        activity.invalidateOptionsCastMenu();
    }

    @Override
    public void onSessionStartFailed(CastSession castSession, int error) {
        Logger.debug(TAG, "onSessionStartFailed");
        this.castSession = castSession;
    }

    @Override
    public void onSessionEnding(CastSession castSession) {
        Logger.debug(TAG, "onSessionEnding");
        this.castSession = castSession;
    }

    @Override
    public void onSessionEnded(CastSession castSession, int error) {
        Logger.debug(TAG, "onSessionEnded");
        // Reference comparison: with session A tracked, an end event for a different session B
        // leaves A in place, while an end for A clears it to null before the receiver runs.
        if (castSession == this.castSession) {
            this.castSession = null;
        }
        activity.onSessionEnded(castSession, error);
        activity.invalidateOptionsCastMenu();
    }

    @Override
    public void onSessionResuming(CastSession castSession, String sessionId) {
        Logger.debug(TAG, "onSessionResuming");
        this.castSession = castSession;
    }

    @Override
    public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
        Logger.debug(TAG, "onSessionResumed");
        this.castSession = castSession;
        activity.invalidateOptionsCastMenu();
    }

    @Override
    public void onSessionResumeFailed(CastSession castSession, int error) {
        Logger.debug(TAG, "onSessionResumeFailed");
        this.castSession = castSession;
    }

    @Override
    public void onSessionSuspended(CastSession castSession, int reason) {
        Logger.debug(TAG, "onSessionSuspended");
        this.castSession = castSession;
    }

    public CastSession getCastSession() {
        return castSession;
    }

    public void setCastSession(CastSession castSession) {
        this.castSession = castSession;
    }

}
