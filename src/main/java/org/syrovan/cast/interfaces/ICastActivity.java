package org.syrovan.cast.interfaces;

/**
 * Activities that discover the cast devices
 */
public interface ICastActivity extends ICastMediaRouterCallback, ICastSessionManagerListener, ICastStateListener {
}
