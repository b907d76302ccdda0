/*
 * Finds a secondary storage root from the SECONDARY_STORAGE environment variable and reports the
 * external storage mount state. isSDCardAvailable returns false for every folder, so
 * PhotosUtils.getPhotoDirectory falls back to the shared Pictures directory.
 */
package org.syrovan.utils;

import android.os.Environment;

import java.io.File;

public class SDCardUtils {

    private static final String TAG = SDCardUtils.class.getSimpleName();

    private static final boolean ENABLE_SD_CARD = false;

    private static final String SECONDARY_STORAGE = "SECONDARY_STORAGE";

    public static File getSDRoot() {
        // When the variable is unset, this returns null and so do getSDPath and
        // getSDRootDirectory.
        String path = System.getenv(SECONDARY_STORAGE);
        Logger.info(TAG, "SD Path :" + path);
        if (path == null) {
            return null;
        }
        return new File(path);
    }

    public static String getSDPath(String rootFolder) {
        File sd = getSDRoot();
        if (sd == null) {
            return null;
        }
        return sd.getAbsolutePath() + File.separator + rootFolder;
    }

    public static File getSDRootDirectory(String rootFolder) {
        File sd = getSDRoot();
        if (sd == null) {
            return null;
        }
        return new File(sd, rootFolder);
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Writable requires MEDIA_MOUNTED, while readable below also accepts
        // MEDIA_MOUNTED_READ_ONLY.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public static boolean isSDCardAvailable(String rootFolder) {
        return false;
    }
}
