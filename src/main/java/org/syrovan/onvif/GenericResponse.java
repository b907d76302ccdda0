/*
 * Holds the shared helper that pulls a zero-terminated, fixed-width text field out of a reply byte
 * array, for subclasses such as HedenResponse.
 */
package org.syrovan.onvif;

import org.syrovan.utils.Logger;

public class GenericResponse extends GenericRequest {
    private static final String TAG = GenericResponse.class.getSimpleName();

    /**
     * Returns an empty array for a null source, or for one shorter than offset plus size. With
     * size 13 and bytes "CAM",0,… it stops at the zero and copies 3 bytes.
     */
    public byte[] copyBytesForString(byte [] source, int sourceOffset, int size) {
        // Look for null after buffer, if found, use this as max
        int targetLength;

        if (source == null) {
            Logger.error(TAG, "copyBytes null source or target");
            return new byte[0];
        }

        if (source.length < sourceOffset + size) {
            Logger.error(TAG, "copyBytes length error");
            return new byte[0];
        }


        for (targetLength = 0; targetLength < size; targetLength++) {
            if (source[targetLength + sourceOffset] == 0) {
                break;
            }
        }

        byte[] target = new byte[targetLength];

        System.arraycopy(source, sourceOffset, target, 0, targetLength);

        // Remove bad chars
        for (int i = 0 ; i < targetLength ; i++) {
            // Java bytes are signed, so 0x80–0xFF are negative and are caught by this test; the
            // next test only catches 0x7F. Both cases become 0x2E, a dot.
            if (target[i] < 0x20) {
                target[i] = 0x2E;
            } else if (target[i] > 0x7E) {
                target[i] = 0x2E;
            }
        }

        return target;
    }

}
