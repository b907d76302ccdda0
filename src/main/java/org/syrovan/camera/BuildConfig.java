package org.syrovan.camera;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "org.syrovan.MCIPCameraViewer";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "normal";
    public static final int VERSION_CODE = 1480;
    public static final String VERSION_NAME = "3.3.7.8 . 2021-08-02 13-15-44";
    // Fields from product flavor: normal
    public static final String MCFLAVOR = "Standard Release (Hydrogen)";
}
