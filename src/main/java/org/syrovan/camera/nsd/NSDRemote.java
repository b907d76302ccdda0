package org.syrovan.camera.nsd;

import java.net.InetAddress;

/**
 * Address and port of a resolved remote service
 */
public class NSDRemote
{
    private InetAddress remoteAddress;
    private int remotePort;

    public NSDRemote(InetAddress remoteAddress, int remotePort)
    {
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
    }

    public InetAddress getRemoteAddress()
    {
        return remoteAddress;
    }

    public int getRemotePort()
    {
        return remotePort;
    }
}
