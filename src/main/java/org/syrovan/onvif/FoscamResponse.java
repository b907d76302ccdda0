/*
 * Reads fields from a reply byte array at fixed offsets. ID and name come out as text through
 * copyBytesForString. IP, subnet mask, gateway, DNS and the two version fields are each four raw
 * bytes, written out in dotted decimal. The port is two bytes, high byte first. Each numeric
 * getter checks the array length against the offset of the field after its own, which is where its
 * own field ends. Every call works only on the array passed in and keeps no state between calls.
 */
package org.syrovan.onvif;

import org.syrovan.utils.Logger;

public class FoscamResponse extends FoscamRequest {
    private static final String TAG = FoscamResponse.class.getSimpleName();

    // Offsets and lengths for the response fields.

    public static final int RESPONSE_ID         = 23;   // ASCII 12 chars, zero terminated
    public static final int RESPONSE_ID_LEN     =  13;

    public static final int RESPONSE_NAME       = 36;   // ASCII 20 chars, zero terminated
    public static final int RESPONSE_NAME_LEN   =  21;

    public static final int RESPONSE_RESERVED_1      = 73;
    public static final int RESPONSE_RESERVED_1_LEN  =  4;

    public static final int RESPONSE_GATEWAY    = 65;   // 4 bytes
    public static final int RESPONSE_GATEWAY_LEN =  4;

    public static final int RESPONSE_DNS        = 69;   // 4 bytes
    public static final int RESPONSE_DNS_LEN     =  4;

    public static final int RESPONSE_DHCP       = 87;   // 1 byte
    public static final int RESPONSE_DHCP_LEN    =  1;

    public static final int RESPONSE_VERSION_1  = 77;   // 4 bytes
    public static final int RESPONSE_VERSION_1_LEN = 4;

    public static final int RESPONSE_VERSION_2  = 81;   // 4 bytes
    public static final int RESPONSE_VERSION_2_LEN = 4;

    public static final int RESPONSE_IP         = 57;   // 4 bytes
    public static final int RESPONSE_IP_LEN      = 4;

    public static final int RESPONSE_SUBNET_MASK = 61;  // 4 bytes
    public static final int RESPONSE_SUBNET_MASK_LEN = 4;

    public static final int RESPONSE_PORT        = 85;  // 2 bytes, big endian
    public static final int RESPONSE_PORT_LEN     = 2;

    /**
     * Takes up to 13 bytes from offset 23 through copyBytesForString. new String then decodes them
     * with the platform default charset.
     */
    public String getID(byte [] resp) {
        byte [] idBytes = copyBytesForString(resp, RESPONSE_ID, RESPONSE_ID_LEN);
        return new String(idBytes);
    }

    public String getName(byte [] resp) {
        byte [] nameBytes = copyBytesForString(resp, RESPONSE_NAME, RESPONSE_NAME_LEN);
        return new String(nameBytes);
    }

    public String getVersion1(byte [] resp) {
        String ip;

        // The field uses bytes 77–80, so the array must be at least 81 long, which is the start of
        // version two. If the offsets change, this bound must change with them.
        if (resp.length >= RESPONSE_VERSION_2) {
            // The & 0xFF turns Java's signed byte into 0–255: 0xC0 is -64 as a byte but prints as
            // 192, so C0 A8 01 64 becomes 192.168.1.100.
            int val1 = resp[RESPONSE_VERSION_1] & 0xFF;
            int val2 = resp[RESPONSE_VERSION_1 + 1] & 0xFF;
            int val3 = resp[RESPONSE_VERSION_1 + 2] & 0xFF;
            int val4 = resp[RESPONSE_VERSION_1 + 3] & 0xFF;
            ip = String.format("%d.%d.%d.%d", val1, val2, val3, val4);
        } else {
            Logger.error(TAG, "getIP length error");
            // A short reply logs an error and returns an empty string instead of throwing
            // ArrayIndexOutOfBoundsException.
            ip = "";
        }

        return ip;
    }

    public String getVersion2(byte [] resp) {
        String ip;

        // A bound of 85, the port offset, covers bytes 81–84.
        if (resp.length >= RESPONSE_PORT) {
            int val1 = resp[RESPONSE_VERSION_2] & 0xFF;
            int val2 = resp[RESPONSE_VERSION_2 + 1] & 0xFF;
            int val3 = resp[RESPONSE_VERSION_2 + 2] & 0xFF;
            int val4 = resp[RESPONSE_VERSION_2 + 3] & 0xFF;
            ip = String.format("%d.%d.%d.%d", val1, val2, val3, val4);
        } else {
            Logger.error(TAG, "getIP length error");
            ip = "";
        }

        return ip;
    }

    public String getIP(byte [] resp) {
        String ip;

        // A bound of 61, the mask offset, covers bytes 57–60.
        if (resp.length >= RESPONSE_SUBNET_MASK) {
            int val1 = resp[RESPONSE_IP] & 0xFF;
            int val2 = resp[RESPONSE_IP + 1] & 0xFF;
            int val3 = resp[RESPONSE_IP + 2] & 0xFF;
            int val4 = resp[RESPONSE_IP + 3] & 0xFF;
            ip = String.format("%d.%d.%d.%d", val1, val2, val3, val4);
        } else {
            Logger.error(TAG, "getIP length error");
            ip = "";
        }

        return ip;
    }

    public String getSubnetMask(byte [] resp) {
        String mask;

        // A bound of 65, the gateway offset, covers bytes 61–64.
        if (resp.length >= RESPONSE_GATEWAY) {
            int val1 = resp[RESPONSE_SUBNET_MASK] & 0xFF;
            int val2 = resp[RESPONSE_SUBNET_MASK + 1] & 0xFF;
            int val3 = resp[RESPONSE_SUBNET_MASK + 2] & 0xFF;
            int val4 = resp[RESPONSE_SUBNET_MASK + 3] & 0xFF;
            mask = String.format("%d.%d.%d.%d", val1, val2, val3, val4);
        } else {
            Logger.error(TAG, "getSubnetMask length error");
            mask = "";
        }

        return mask;
    }

    public String getGateway(byte [] resp) {
        String gateway;

        // A bound of 69, the DNS offset, covers bytes 65–68.
        if (resp.length >= RESPONSE_DNS) {
            int val1 = resp[RESPONSE_GATEWAY] & 0xFF;
            int val2 = resp[RESPONSE_GATEWAY + 1] & 0xFF;
            int val3 = resp[RESPONSE_GATEWAY + 2] & 0xFF;
            int val4 = resp[RESPONSE_GATEWAY + 3] & 0xFF;
            gateway = String.format("%d.%d.%d.%d", val1, val2, val3, val4);
        } else {
            Logger.error(TAG, "getGateway length error");
            gateway = "";
        }

        return gateway;
    }

    public String getDns(byte [] resp) {
        String dns1;

        // A bound of 73, the reserved offset, covers bytes 69–72.
        if (resp.length >= RESPONSE_RESERVED_1) {
            int val1 = resp[RESPONSE_DNS] & 0xFF;
            int val2 = resp[RESPONSE_DNS + 1] & 0xFF;
            int val3 = resp[RESPONSE_DNS + 2] & 0xFF;
            int val4 = resp[RESPONSE_DNS + 3] & 0xFF;
            dns1 = String.format("%d.%d.%d.%d", val1, val2, val3, val4);
        } else {
            Logger.error(TAG, "getDns1 length error");
            dns1 = "";
        }

        return dns1;
    }

    public int getPort(byte [] resp) {
        int port;
        // A bound of 87 covers both port bytes, 85 and 86. A return of 0 means the reply was too
        // short.
        if (resp.length >= RESPONSE_DHCP) {
            port = resp[RESPONSE_PORT] & 0xFF;
            // High byte first: 1F 90 gives 31*256 + 144 = 8080.
            port = port*256 + (resp[RESPONSE_PORT+1] & 0xFF);
        } else {
            Logger.error(TAG, "getPort length error");
            port = 0;
        }

        return port;
    }

}
