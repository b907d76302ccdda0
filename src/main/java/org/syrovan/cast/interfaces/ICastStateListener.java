package org.syrovan.cast.interfaces;

/**
 * Cast state callback forwarded by MCCastStateListener
 */
public interface ICastStateListener {

    void onCastStateChanged(int state);
}
