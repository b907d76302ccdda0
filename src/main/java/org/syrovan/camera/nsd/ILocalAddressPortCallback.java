/*
 * Receives a listener's bound local address and port, with one method for an MCActivity and one
 * for a plain Context.
 */
package org.syrovan.camera.nsd;

import android.content.Context;

import java.net.InetAddress;

import org.syrovan.camera.normal.MCActivity;

public interface ILocalAddressPortCallback
{
    public boolean localAddressPortA(MCActivity activity, InetAddress address, int localPort);
    public boolean localAddressPortC(Context context, InetAddress address, int localPort);
}
