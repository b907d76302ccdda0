package org.syrovan.camera.nsd;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.syrovan.utils.Logger;

public final class NSDUtils
{
    private static final String TAG = NSDUtils.class.getSimpleName();

    private NSDUtils()
    {
    }

    /**
     * @param useIPv4 true for the first IPv4 address, false for the first IPv6 address
     * @return the first non loopback address of this device, "" when there is none
     */
    public static String getLocalIPAddress(boolean useIPv4)
    {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress ia : Collections.list(nif.getInetAddresses())) {
                    String ipAddress = ia.getHostAddress();
                    // An address with no ':' counts as IPv4 and any other as IPv6. Loopback
                    // addresses are skipped either way, and the first match in enumeration order
                    // wins.
                    if (!ia.isLoopbackAddress() && useIPv4 == (ipAddress.indexOf(':') < 0)) {
                        return ipAddress;
                    }
                }
            }
        }
        catch (Exception e) {
            Logger.debug(TAG, "Exception :" + e);
        }
        return "";
    }
}
