/*
 * Empty base type that holds only a private log tag; GenericResponse builds on it.
 */
package org.syrovan.onvif;

public class GenericRequest {
    private static final String TAG = GenericRequest.class.getSimpleName();

}
