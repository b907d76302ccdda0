/*
 * Resolves a movie folder and returns its absolute path. It uses the location SDCardUtils gives
 * for the folder when one is reported available, and otherwise that folder under the public Movies
 * directory. The folder is created if missing and opened for reading and writing by all users. The
 * path is returned even when creation fails.
 */
package org.syrovan.utils;

import android.os.Environment;

import java.io.File;

public class MoviesUtils
{
    private static final String TAG = MoviesUtils.class.getSimpleName();

    public static String getMovieDirectory(String rootFolder)
    {
        File dir;
        if (SDCardUtils.isSDCardAvailable(rootFolder)) {
            dir = SDCardUtils.getSDRootDirectory(rootFolder);
        } else {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), rootFolder);
        }
        if (dir.exists() && dir.canWrite() && dir.isDirectory()) {
            Logger.info(TAG, "Directory is OK :" + dir.getAbsolutePath());
            dir.setReadable(true, false);
            dir.setWritable(true, false);
        } else {
            if (!dir.mkdirs()) {
                Logger.error(TAG, "Directory not created :" + dir.getAbsolutePath());
            } else {
                dir.setReadable(true, false);
                dir.setWritable(true, false);
            }
        }
        return dir.getAbsolutePath();
    }
}
