package org.syrovan.cast.interfaces;

/**
 * Cast client callbacks forwarded by MCCastClientListener
 */
public interface ICastListener {

    void onApplicationStatusChanged();

    void onVolumeChanged();

    void onApplicationDisconnected(int statusCode);
}
