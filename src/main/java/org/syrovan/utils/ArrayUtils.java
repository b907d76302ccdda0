/*
 * Byte-array helpers that grow one array or join two by copying into a newly allocated array,
 * leaving the inputs unchanged.
 */
package org.syrovan.utils;

@SuppressWarnings("unused")
public class ArrayUtils {
    private static final String TAG = ArrayUtils.class.getSimpleName();

    /**
     * Copies all input bytes; the nbAddedByes extra slots at the end stay zero. For example,
     * length 4 plus 3 gives 7 bytes with the last three set to 0. nbAddedByes must not be
     * negative.
     */
    public static byte[] arrayReallocate(byte[] inputArray, int nbAddedByes) {
        byte[] outputArray = new byte[inputArray.length + nbAddedByes];
        for (int i = 0; i < inputArray.length; i++) {
            outputArray[i] = inputArray[i];
        }
        return outputArray;
    }

    public static byte[] arrayConcatenate(byte[] inputArray1, byte[] inputArray2) {
        byte[] outputArray = new byte[inputArray1.length + inputArray2.length];
        for (int i = 0; i < inputArray1.length; i++) {
            outputArray[i] = inputArray1[i];
        }
        for (int i = 0; i < inputArray2.length; i++) {
            outputArray[inputArray1.length + i] = inputArray2[i];
        }
        return outputArray;
    }

    /**
     * Appends only the first inputArray2Len bytes of the second array; inputArray2Len must lie
     * between 0 and inputArray2.length.
     */
    public static byte[] arrayConcatenate(byte[] inputArray1, byte[] inputArray2, int inputArray2Len) {
        byte[] outputArray = new byte[inputArray1.length + inputArray2Len];
        for (int i = 0; i < inputArray1.length; i++) {
            outputArray[i] = inputArray1[i];
        }
        for (int i = 0; i < inputArray2Len; i++) {
            outputArray[inputArray1.length + i] = inputArray2[i];
        }
        return outputArray;
    }
}
