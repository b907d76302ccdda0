/*
 * Constructor accepts a camera list and performs no work with it.
 */
package org.syrovan.config;

import java.util.ArrayList;

public class CameraInitUtils {

    private static final String TAG = CameraInitUtils.class.getSimpleName();


    public CameraInitUtils(ArrayList<Camera> cameraList) {
    }
}
