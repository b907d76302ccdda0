/*
 * Backs up and restores the app's configuration file through Android's backup service: onCreate
 * registers a file helper for that file, and onBackup and onRestore run the helper's work under a
 * shared static lock and then post a notification. dataChanged is the call other code makes to
 * request a backup pass.
 */
package org.syrovan.camera;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupHelper;
import android.app.backup.BackupManager;
import android.app.backup.FileBackupHelper;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import org.syrovan.config.MCStorage;
import org.syrovan.utils.LockUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.NotificationUtils;

public class ConfigBackupAgent extends BackupAgentHelper
{
    private static final String TAG = "ConfigBackupAgent";

    public static final String FILE_HELPER_KEY = "CONFIG_FILE";
    /**
     * Static, so any code synchronizing on this same object waits while a backup or restore runs.
     */
    public static LockUtils configBackupAgentLock = new LockUtils("ConfigBackupAgentLock");

    public static void dataChanged(Context context) {
        (new BackupManager(context)).dataChanged();
    }

    @Override
    public void onCreate() {
        Logger.info(TAG, "onCreate");

        String prefsFile = MCStorage.CONFIG_FILENAME;
        // FileBackupHelper resolves the name against the app's files directory, and its data is
        // stored under FILE_HELPER_KEY, the key also used to match it on restore.
        BackupHelper helper = new FileBackupHelper(this, prefsFile);
        addHelper(FILE_HELPER_KEY, helper);
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState,
                         BackupDataOutput data,
                         ParcelFileDescriptor newState) throws IOException
    {
        Logger.info(TAG, "onBackup");

        // Hold the backup agent lock while the backup runs
        synchronized (configBackupAgentLock) {
            super.onBackup(oldState, data, newState);

            // The notification is posted only after super.onBackup returns; an IOException skips
            // it and propagates to the backup service, and onRestore behaves the same way.
            NotificationUtils.sendBackupNotification(this,
                    null,
                    R.string.app_name,
                    R.string.backupdone,
                    2);
        }
    }

    @Override
    public void onRestore(BackupDataInput data,
                          int appVersionCode,
                          ParcelFileDescriptor newState) throws IOException
    {
        Logger.info(TAG, "onRestore");

        // Hold the backup agent lock while the restore runs
        synchronized (configBackupAgentLock) {
            super.onRestore(data, appVersionCode, newState);

            NotificationUtils.sendRestoreNotification(this,
                    null,
                    R.string.app_name,
                    R.string.restoredone,
                    3);
        }
    }
}
