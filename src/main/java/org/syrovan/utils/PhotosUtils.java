/*
 * Saves camera snapshots as JPEG files and keeps a thumbnail for each camera in two places: the
 * app cache directory and an external directory from MCStorage. A thumbnail's file name is built
 * from the camera name alone. saveThumbNail, loadThumbNail and deleteThumbNail therefore all
 * address the same pair of files, each checking the two copies in a fixed order. Snapshots go to
 * the directory from getPhotoDirectory and are also added to the MediaStore image collection. The
 * save, load and delete methods return nothing and only log I/O failures.
 */
package org.syrovan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.config.MCStorage;

public class PhotosUtils {

    private static final String TAG = PhotosUtils.class.getSimpleName();

    /**
     * Picks the root for rootFolder. It uses the secondary storage root when
     * SDCardUtils.isSDCardAvailable agrees, which that method never does, and otherwise a
     * subfolder of the shared Pictures directory. The directory is returned even when it could not
     * be created, so callers can receive a path that does not exist.
     */
    public static File getPhotoDirectory(String rootFolder) {
        File photoDirectory = null;
        if (SDCardUtils.isSDCardAvailable(rootFolder)) {
            photoDirectory = SDCardUtils.getSDRootDirectory(rootFolder);
        } else {
            File dirPictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            photoDirectory = new File(dirPictures, rootFolder);
        }
        // mkdirs returns false when the path already exists. A directory that exists but fails
        // canWrite is therefore logged as not created, and its permissions stay as they are.
        if (photoDirectory.exists() == false || photoDirectory.canWrite() == false || photoDirectory.isDirectory() == false) {
            if (photoDirectory.mkdirs() == false) {
                Logger.error(TAG, "Directory not created :" + photoDirectory.getAbsolutePath());
            } else {
                // Passing false as ownerOnly asks for read and write permission for every user,
                // not only the owner; the boolean results are ignored.
                photoDirectory.setReadable(true, false);
                photoDirectory.setWritable(true, false);
            }
        } else {
            Logger.info(TAG, "Directory is OK :" + photoDirectory.getAbsolutePath());
            photoDirectory.setReadable(true, false);
            photoDirectory.setWritable(true, false);
        }
        return photoDirectory;
    }

    public static void savePicture(Context context, String cameraName, Bitmap bitmap) {
        // The name comes from FilesUtils.makeFilename with a .jpg suffix, and FileOutputStream
        // overwrites any existing file of that name.
        File photoDirectory = PhotosUtils.getPhotoDirectory("MCIPCameraViewer");
        String filename = FilesUtils.makeFilename(cameraName, ".jpg");
        Logger.info(TAG, "Snaphot Filename :" + filename);
        File photoFilepath = new File(photoDirectory , filename);
        Logger.info(TAG, "Snaphot Filepath :" + photoFilepath.getAbsolutePath());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(photoFilepath);
            // Quality 100 is the highest JPEG setting. The stream is flushed and closed before the
            // permission changes and the MediaStore insert, so the file is complete when it is
            // read again.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            photoFilepath.setReadable(true, false);
            photoFilepath.setWritable(true, false);

            // Adds an entry built from the saved file to the shared image collection, using the
            // file name as both title and description. A FileNotFoundException from this call
            // lands in the first catch.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), photoFilepath.getAbsolutePath(), photoFilepath.getName(), photoFilepath.getName());
        } catch (FileNotFoundException e) {
            Logger.debug(TAG, "FileNotFoundException :" + e);
        } catch (IOException e) {
            Logger.debug(TAG, "IOException :" + e);
        } finally {
            CloseUtils.close(fos);
        }
    }

    /**
     * Writes the camera's bitmap as TN_<camera name>.jpg with spaces turned into underscores, so a
     * camera named Front Door gives TN_Front_Door.jpg. Without force an existing file is kept. A
     * null camera or bitmap writes nothing.
     */
    public static void saveThumbNail(Context context, Camera camera, boolean force) {
        if (camera == null) {
            return;
        }
        Bitmap bitmap = camera.getBitmap();
        if (bitmap == null) {
            return;
        }
        File external = MCStorage.getExternalDirectory("MCIPCameraViewer");
        File cache = MCStorage.getCacheDirectory(context);
        String filename = ("TN_" + camera.getName() + ".jpg").replace(' ', '_');
        File cacheFile = new File(cache, filename);
        FileOutputStream fos = null;
        // When the cache copy exists and force is false, this block is skipped and control reaches
        // the external write, which then creates the external copy if it is missing.
        if (force || !cacheFile.exists()) {
            Logger.debug(TAG, "saveThumbNail Filepath :" + cacheFile.getAbsolutePath());
            try {
                // fos is shared by both blocks; the finally below closes it before the external
                // write reassigns it.
                fos = new FileOutputStream(cacheFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                cacheFile.setReadable(true, false);
                cacheFile.setWritable(true, false);
                Logger.info(TAG, "saveThumbNail Filepath :" + cacheFile.getAbsolutePath() + " saved");
                // the external copy is only written when the cache copy fails
                return;
            } catch (FileNotFoundException e) {
                Logger.debug(TAG, "FileNotFoundException :" + e);
            } catch (IOException e) {
                Logger.debug(TAG, "IOException :" + e);
            } catch (Exception e) {
                Logger.debug(TAG, "Exception :" + e);
            } finally {
                CloseUtils.close(fos);
            }
        }
        File extFile = new File(external, filename);
        if (force || !extFile.exists()) {
            Logger.debug(TAG, "saveThumbNail Filepath :" + extFile.getAbsolutePath());
            try {
                fos = new FileOutputStream(extFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                extFile.setReadable(true, false);
                extFile.setWritable(true, false);
                Logger.info(TAG, "saveThumbNail Filepath :" + extFile.getAbsolutePath() + " saved");
            } catch (FileNotFoundException e) {
                Logger.debug(TAG, "FileNotFoundException :" + e);
            } catch (IOException e) {
                Logger.debug(TAG, "IOException :" + e);
            } catch (Exception e) {
                Logger.debug(TAG, "Exception :" + e);
            } finally {
                CloseUtils.close(fos);
            }
        }
    }

    /**
     * Restores a camera's bitmap from its thumbnail, trying the cache copy first and the external
     * copy second, with the same name rule as saveThumbNail. force is passed unchanged to
     * Camera.setBitmap.
     */
    public static void loadThumbNail(Context context, Camera camera, boolean force) {
        if (camera == null) {
            return;
        }
        File external = MCStorage.getExternalDirectory("MCIPCameraViewer");
        File cache = MCStorage.getCacheDirectory(context);
        String filename = ("TN_" + camera.getName() + ".jpg").replace(' ', '_');
        FileInputStream fis = null;
        File cacheFile = new File(cache, filename);
        if (cacheFile.exists()) {
            Logger.debug(TAG, "loadThumbNail Filepath :" + cacheFile.getAbsolutePath());
            int count = 0;
            // A single read call of up to this many bytes fills the buffer, and count is what that
            // call returned. A file longer than the limit is cut at the limit, and an empty file
            // gives -1.
            int max = Config.getInstanceMaxJpegSize();
            byte[] buf = new byte[max];
            try {
                fis = new FileInputStream(cacheFile);
                count = fis.read(buf, 0, max);
                fis.close();
                Bitmap bitmap = BitmapUtils.loadBitmap(buf, count);
                // A thumbnail that fails to decode leaves the camera unchanged. The method still
                // returns below, without trying the external copy.
                if (bitmap != null) {
                    camera.setBitmap(bitmap, force);
                    Logger.info(TAG, "loadThumbNail Filepath :" + cacheFile.getAbsolutePath() + " loaded");
                }
                // the external copy is only read when the cache copy fails
                return;
            } catch (FileNotFoundException e) {
                Logger.debug(TAG, "FileNotFoundException :" + e);
            } catch (IOException e) {
                Logger.debug(TAG, "IOException :" + e);
            } catch (Exception e) {
                Logger.debug(TAG, "Exception :" + e);
            } finally {
                CloseUtils.close(fis);
            }
        }
        // Reached when there is no cache file or reading it threw an exception.
        File extFile = new File(external, filename);
        if (extFile.exists()) {
            Logger.debug(TAG, "loadThumbNail Filepath :" + extFile.getAbsolutePath());
            int count = 0;
            int max = Config.getInstanceMaxJpegSize();
            byte[] buf = new byte[max];
            try {
                fis = new FileInputStream(extFile);
                count = fis.read(buf, 0, max);
                CloseUtils.close(fis);
                Bitmap bitmap = BitmapUtils.loadBitmap(buf, count);
                if (bitmap != null) {
                    camera.setBitmap(bitmap, force);
                    Logger.info(TAG, "loadThumbNail Filepath :" + extFile.getAbsolutePath() + " loaded");
                }
            } catch (FileNotFoundException e) {
                Logger.debug(TAG, "FileNotFoundException :" + e);
            } catch (IOException e) {
                Logger.debug(TAG, "IOException :" + e);
            } catch (Exception e) {
                Logger.debug(TAG, "Exception :" + e);
            } finally {
                CloseUtils.close(fis);
            }
        }
    }

    /**
     * Removes both thumbnail copies for the camera, external first and then cache, using the same
     * name rule as saveThumbNail; a missing copy is skipped.
     */
    public static void deleteThumbNail(Context context, Camera camera) {
        if (camera == null) {
            return;
        }
        File external = MCStorage.getExternalDirectory("MCIPCameraViewer");
        File cache = MCStorage.getCacheDirectory(context);
        String filename = ("TN_" + camera.getName() + ".jpg").replace(' ', '_');
        File extFile = new File(external, filename);
        if (extFile.exists()) {
            Logger.info(TAG, "deleteThumbNail Filepath :" + extFile.getAbsolutePath());
            try {
                extFile.delete();
                Logger.info(TAG, "deleteThumbNail Filepath :" + extFile.getAbsolutePath() + " deleted");
            } catch (Exception e) {
                Logger.debug(TAG, "Exception :" + e);
            }
        }
        File cacheFile = new File(cache, filename);
        if (cacheFile.exists()) {
            Logger.info(TAG, "deleteThumbNail Filepath :" + cacheFile.getAbsolutePath());
            try {
                cacheFile.delete();
                Logger.info(TAG, "deleteThumbNail Filepath :" + cacheFile.getAbsolutePath() + " deleted");
            } catch (Exception e) {
                Logger.debug(TAG, "Exception :" + e);
            }
        }
    }
}
