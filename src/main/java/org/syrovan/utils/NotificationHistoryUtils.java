/*
 * Persists the notification history to the cache directory and restores it from there. Saving
 * writes one pipe-separated text line per item, in the order listDescending returns and capped at
 * the configured maximum, then one JPEG per item named by its position. Loading reads the lines in
 * the same order, pairs line i with image i, and passes each rebuilt item to addAtEnd. Both
 * methods hold the same lock, so within this class a save and a load never interleave.
 */
package org.syrovan.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

import org.syrovan.config.Config;
import org.syrovan.config.MCStorage;
import org.syrovan.notification.NotificationHistory;
import org.syrovan.notification.NotificationItem;

public class NotificationHistoryUtils
{
    private static final String TAG = NotificationHistoryUtils.class.getSimpleName();

    /**
     * This lock is shared by save and load, so a load cannot read the text and image files while a
     * save is part way through rewriting them.
     */
    private static LockUtils lock = new LockUtils(NotificationHistoryUtils.class.getSimpleName());

    public static void saveNotificationHistory(Context context)
    {
        synchronized (lock) {
            FileOutputStream fos = null;
            OutputStreamWriter fosw = null;
            BufferedWriter bw = null;
            File dir = MCStorage.getCacheDirectory(context);
            List<NotificationItem> notificationList = NotificationHistory.listDescending();
            try {
                File file = new File(dir, "NotificationHistory.txt");
                Logger.debug(TAG, "saveNotificationHistory Filepath :" + file.getAbsolutePath());
                fos = new FileOutputStream(file);
                fosw = new OutputStreamWriter(fos);
                bw = new BufferedWriter(fosw);
                // Fields are written in a fixed order: summary, text, date, id, url, title. Each
                // is followed by '|', which the loader splits on, so a '|' inside a value shifts
                // the fields after it. A null value is written as the text null.
                for (int i = 0 ; i < notificationList.size() && i < Config.getInstanceMaxNotificationHistory() ; i++) {
                    bw.write(notificationList.get(i).getContentSummary() + "|");
                    bw.write(notificationList.get(i).getContentText() + "|");
                    bw.write(notificationList.get(i).getDateString() + "|");
                    bw.write(notificationList.get(i).getOriginalId() + "|");
                    bw.write(notificationList.get(i).getUrl() + "|");
                    bw.write(notificationList.get(i).getTitle() + "|");
                    bw.newLine();
                }
            }
            catch (Exception ex) {
                // Any failure, including the text file not opening, is only logged, and the image
                // pass below still runs.
                Logger.debug(TAG, "Exception :" + ex);
            }
            finally {
                CloseUtils.close(bw);
                CloseUtils.close(fosw);
                CloseUtils.close(fos);
            }
            // Image i belongs to text line i. When an item has no bitmap, any image already at
            // that index is deleted so a later load cannot attach an old picture to it. Image
            // files at indices beyond the current list are left in place, but load stops with the
            // text lines and never reads them.
            for (int i = 0 ; i < notificationList.size() && i < Config.getInstanceMaxNotificationHistory() ; i++) {
                Bitmap bitmap = notificationList.get(i).getBitmap();
                String name = "NotificationHistory_" + i + ".jpg";
                File file = new File(dir, name);
                if (bitmap != null) {
                    Logger.debug(TAG, "saveNotificationHistory Filepath :" + file.getAbsolutePath());
                    try {
                        fos = new FileOutputStream(file);
                        // The image is stored at JPEG quality 100. Load reads back at most
                        // Config.getInstanceMaxJpegSize() bytes of it.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                        file.setReadable(true, false);
                        file.setWritable(true, false);
                        Logger.info(TAG, "saveNotificationHistory Filepath :" + file.getAbsolutePath() + " saved");
                    }
                    catch (Exception ex) {
                        Logger.debug(TAG, "Exception :" + ex);
                    }
                    finally {
                        CloseUtils.close(fos);
                    }
                } else {
                    if (file.exists()) {
                        file.delete();
                        Logger.info(TAG, "saveNotificationHistory Filepath :" + file.getAbsolutePath() + " deleted");
                    }
                }
            }
        }
    }

    public static void loadNotificationHistory(Context context)
    {
        synchronized (lock) {
            FileInputStream fis = null;
            InputStreamReader fisr = null;
            BufferedReader br = null;
            File dir = MCStorage.getCacheDirectory(context);
            try {
                File file = new File(dir, "NotificationHistory.txt");
                Logger.debug(TAG, "loadNotificationHistory Filepath :" + file.getAbsolutePath());
                fis = new FileInputStream(file);
                fisr = new InputStreamReader(fis);
                br = new BufferedReader(fisr);
                String line;
                int i = 0;
                while (true) {
                    // A fresh item is built on every pass, even when readLine then returns null;
                    // in that case the item is dropped.
                    NotificationItem item = new NotificationItem();
                    line = br.readLine();
                    if (line != null) {
                        // split drops trailing empty strings, so the trailing '|' adds no field.
                        // For example, "a|b|c|d|e||", a line with an empty title, gives only 5
                        // fields, so the title stays unset. An empty line gives one empty field
                        // and sets only the summary.
                        String[] fields = line.split("\\|");
                        if (fields.length >= 1) item.setContentSummary(fields[0]);
                        if (fields.length >= 2) item.setContentText(fields[1]);
                        if (fields.length >= 3) item.setDateString(fields[2]);
                        if (fields.length >= 4) item.setOriginalId(fields[3]);
                        // The literal text null, which saving writes for a missing url or title,
                        // is not restored as text here. Summary, text, date and id get no such
                        // check, so a null saved there comes back as the string null.
                        if (fields.length >= 5 && !"null".equals(fields[4])) item.setUrl(fields[4]);
                        if (fields.length >= 6 && !"null".equals(fields[5])) item.setTitle(fields[5]);
                        String name = "NotificationHistory_" + i + ".jpg";
                        File bitmapFile = new File(dir, name);
                        if (bitmapFile.exists()) {
                            Logger.debug(TAG, "loadNotificationHistory Filepath :" + bitmapFile.getAbsolutePath());
                            // The buffer is sized to the configured maximum JPEG size, and one
                            // read call fills at most that many bytes. Bytes left unfilled stay
                            // zero when the buffer goes to BitmapUtils.loadBitmap.
                            byte[] buffer = new byte[Config.getInstanceMaxJpegSize()];
                            FileInputStream fisb = null;
                            try {
                                fisb = new FileInputStream(bitmapFile);
                                fisb.read(buffer, 0, Config.getInstanceMaxJpegSize());
                                fisb.close();
                                Bitmap bitmap = BitmapUtils.loadBitmap(buffer);
                                // If decoding gives no bitmap, the item is still added, just
                                // without an image.
                                if (bitmap != null) {
                                    item.setBitmap(bitmap);
                                    Logger.info(TAG, "loadNotificationHistory Filepath :" + bitmapFile.getAbsolutePath() + " loaded");
                                }
                            }
                            catch (Exception ex) {
                                Logger.debug(TAG, "Exception :" + ex);
                            }
                            finally {
                                CloseUtils.close(fisb);
                            }
                        }
                        // Items are passed to addAtEnd in file order, so line index and image
                        // index stay aligned through i.
                        NotificationHistory.addAtEnd(context, item);
                        i++;
                    }
                    // The loop ends at end of file or once the configured maximum number of items
                    // has been added. For example, with a maximum of 20 and a 30-line file, 20
                    // items are added and i ends at 20.
                    if (line == null) {
                        break;
                    }
                    if (i >= Config.getInstanceMaxNotificationHistory()) {
                        break;
                    }
                }
            }
            catch (Exception ex) {
                // A missing text file makes the FileInputStream constructor throw. That is only
                // logged, and no items are added.
                Logger.debug(TAG, "Exception :" + ex);
            }
            finally {
                CloseUtils.close(br);
                CloseUtils.close(fisr);
                CloseUtils.close(fis);
            }
        }
    }
}
