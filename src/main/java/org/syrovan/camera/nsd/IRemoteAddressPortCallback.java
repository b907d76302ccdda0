/*
 * Receives a remote peer's address and port, with one method taking an MCActivity and one taking a
 * plain Context.
 */
package org.syrovan.camera.nsd;

import android.content.Context;

import java.net.InetAddress;

import org.syrovan.camera.normal.MCActivity;

public interface IRemoteAddressPortCallback
{
    public boolean remoteAddressPortA(MCActivity activity, InetAddress remoteAddress, int remotePort);
    public boolean remoteAddressPortC(Context context, InetAddress remoteAddress, int remotePort);
}
