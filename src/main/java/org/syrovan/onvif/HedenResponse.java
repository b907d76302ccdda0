/*
 * Reads a record whose addresses, ID, name, versions and credentials are stored as text in
 * fixed-width slots. Each slot is pulled out through copyBytesForString, which stops at the first
 * zero byte and turns non-printable bytes into dots. Only the port is binary: two bytes, low byte
 * first. The slots cover offsets 0 to 299 back to back, so a reply that ends before a slot's end
 * gives an empty string for that slot. Every getter works only on the array passed in.
 */
package org.syrovan.onvif;

import org.syrovan.utils.Logger;

public class HedenResponse extends GenericResponse {
    private static final String TAG = HedenResponse.class.getSimpleName();

    // Offsets and lengths for the response fields.

    public static final int RESPONSE_HEADER     = 0;    // Header, 4 bytes
    public static final int RESPONSE_HEADER_LEN  =  4;

    public static final int RESPONSE_IP         = 4;    // String, zero terminated, 16 bytes
    public static final int RESPONSE_IP_LEN      = 16;

    public static final int RESPONSE_SUBNET_MASK = 20;  // String, zero terminated, 16 bytes
    public static final int RESPONSE_SUBNET_MASK_LEN = 16;

    public static final int RESPONSE_DNS_1      = 36;   // String, zero terminated, 16 bytes
    public static final int RESPONSE_DNS_1_LEN   = 16;

    public static final int RESPONSE_DNS_2      = 52;   // String, zero terminated, 16 bytes
    public static final int RESPONSE_DNS_2_LEN   = 16;

    public static final int RESPONSE_GATEWAY    = 68;   // String, zero terminated, 16 bytes
    public static final int RESPONSE_GATEWAY_LEN =  16;

    public static final int RESPONSE_FILLER_1    = 84;   // Filler, 6 bytes
    public static final int RESPONSE_FILLER_1_LEN =  6;

    public static final int RESPONSE_PORT       = 90;   // Short, low byte then high byte
    public static final int RESPONSE_PORT_LEN    =  2;

    public static final int RESPONSE_ID         = 92;   // String, zero terminated, 32 bytes
    public static final int RESPONSE_ID_LEN      = 32;


    /**
     * The name has no stated terminator, but copyBytesForString still stops at a zero byte. If the
     * 80 bytes hold no zero, all 80 are kept.
     */
    public static final int RESPONSE_NAME       = 124;  // String, 80 bytes
    public static final int RESPONSE_NAME_LEN    = 80;

    public static final int RESPONSE_VERSION_1  = 204;  // String, zero terminated, 16 bytes
    public static final int RESPONSE_VERSION_1_LEN =   16;

    public static final int RESPONSE_VERSION_2  = 220;  // String, zero terminated, 16 bytes
    public static final int RESPONSE_VERSION_2_LEN =   16;

    public static final int RESPONSE_USERNAME   = 236;  // String, zero terminated, 32 bytes
    public static final int RESPONSE_USERNAME_LEN =   32;

    public static final int RESPONSE_PASSWORD   = 268;  // String, zero terminated, 32 bytes
    public static final int RESPONSE_PASSWORD_LEN =   32;

    /**
     * The reply must reach byte 123. Otherwise copyBytesForString logs an error and returns an
     * empty array, which gives an empty string.
     */
    public String getID(byte [] resp) {
        byte [] idBytes = copyBytesForString(resp, RESPONSE_ID, RESPONSE_ID_LEN);
        return new String(idBytes);
    }

    public String getName(byte [] resp) {
        byte [] nameBytes = copyBytesForString(resp, RESPONSE_NAME, RESPONSE_NAME_LEN);
        return new String(nameBytes);
    }

    public String getIP(byte [] resp) {
        byte [] ipBytes = copyBytesForString(resp, RESPONSE_IP, RESPONSE_IP_LEN);
        return new String(ipBytes);
    }

    public String getSubnetMask(byte [] resp) {
        byte [] maskBytes = copyBytesForString(resp, RESPONSE_SUBNET_MASK, RESPONSE_SUBNET_MASK_LEN);
        return new String(maskBytes);
    }

    public String getGateway(byte [] resp) {
        byte [] gatewayBytes = copyBytesForString(resp, RESPONSE_GATEWAY, RESPONSE_GATEWAY_LEN);
        return new String(gatewayBytes);
    }

    public String getDns1(byte [] resp) {
        byte [] dns1Bytes = copyBytesForString(resp, RESPONSE_DNS_1, RESPONSE_DNS_1_LEN);
        return new String(dns1Bytes);
    }

    public String getDns2(byte [] resp) {
        byte [] dns2Bytes = copyBytesForString(resp, RESPONSE_DNS_2, RESPONSE_DNS_2_LEN);
        return new String(dns2Bytes);
    }

    public String getVersion1(byte [] resp) {
        byte [] versionBytes = copyBytesForString(resp, RESPONSE_VERSION_1, RESPONSE_VERSION_1_LEN);
        return new String(versionBytes);
    }

    public String getVersion2(byte [] resp) {
        byte [] versionBytes = copyBytesForString(resp, RESPONSE_VERSION_2, RESPONSE_VERSION_2_LEN);
        return new String(versionBytes);
    }

    public String getUsername(byte [] resp) {
        byte [] usernameBytes = copyBytesForString(resp, RESPONSE_USERNAME, RESPONSE_USERNAME_LEN);
        return new String(usernameBytes);
    }

    public String getPassword(byte [] resp) {
        byte [] passwordBytes = copyBytesForString(resp, RESPONSE_PASSWORD, RESPONSE_PASSWORD_LEN);
        return new String(passwordBytes);
    }


    public int getPort(byte [] resp) {
        int port;
        // The bound 92 is the start of the ID slot and so the end of port bytes 90 and 91. A
        // shorter reply logs an error and gives 0.
        if (resp.length >= RESPONSE_ID) {
            port = resp[RESPONSE_PORT] & 0xFF;
            // Low byte first, the reverse of big-endian order: 90 1F gives 144 + 31*256 = 8080.
            port = port  + (resp[RESPONSE_PORT+1] & 0xFF)*256;
        } else {
            Logger.error(TAG, "getPort length error");
            port = 0;
        }

        return port;
    }

}
