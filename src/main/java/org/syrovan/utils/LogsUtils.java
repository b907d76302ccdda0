/*
 * Picks or creates a log directory that all users can read and write, then dumps messages pulled
 * from Logger into a new timestamped file there. getLogDirectory prefers the location SDCardUtils
 * gives for the folder. Otherwise it falls back to that folder under the public Documents
 * directory. saveLogs always uses the folder name MCIPCameraViewer.
 */
package org.syrovan.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogsUtils
{
    private static final String TAG = LogsUtils.class.getSimpleName();

    public static File getLogDirectory(String rootFolder)
    {
        File dir;
        if (SDCardUtils.isSDCardAvailable(rootFolder)) {
            dir = SDCardUtils.getSDRootDirectory(rootFolder);
        } else {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), rootFolder);
        }
        // An existing writable directory only gets its permissions widened. Otherwise mkdirs is
        // tried, and on failure the same path is still returned after logging, so callers can
        // receive a directory that does not exist.
        if (dir.exists() && dir.canWrite() && dir.isDirectory()) {
            Logger.info(TAG, "Directory is OK :" + dir.getAbsolutePath());
            // Passing ownerOnly as false grants the permission to every user, not just the owner.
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
        return dir;
    }

    public static void saveLogs(Context context)
    {
        File dir = getLogDirectory("MCIPCameraViewer");
        // The timestamp has one-second resolution, and FileOutputStream opens without append, so
        // two saves within the same second write to one file and the later overwrites the earlier.
        String filename = "MC.Log." + new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date()) + ".log";
        Logger.info(TAG, "Log Filename :" + filename);
        File file = new File(dir, filename);
        Logger.info(TAG, "Log Filepath :" + file.getAbsolutePath());
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Exactly 1000 pulls are made. A null result is skipped rather than ending the loop,
            // so the file holds at most 1000 lines, each ended with CRLF.
            for (int i = 0; i < 1000; i++) {
                String message = Logger.getNextMessage();
                if (message != null) {
                    out.write((message + "\r\n").getBytes());
                }
            }
            out.flush();
            out.close();
            file.setReadable(true, false);
            file.setWritable(true, false);
        }
        catch (FileNotFoundException ex) {
            Logger.debug(TAG, "FileNotFoundException :" + ex);
        }
        catch (IOException ex) {
            Logger.debug(TAG, "IOException :" + ex);
        }
        finally {
            CloseUtils.close(out);
        }
    }
}
