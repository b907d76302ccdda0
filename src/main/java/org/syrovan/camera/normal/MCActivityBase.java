/*
 * Loads and saves the app's configuration, thumbnails and notification history through MCStorage,
 * and shows a non-cancelable progress dialog while this happens. When storage permission is
 * granted the full storage path is used; without it, loads fall back to internal-only
 * deserialization and saves are skipped. Each task class opens the dialog in its constructor and
 * closes it in one of two places: onPostExecute when run through execute(), or right after
 * doInBackground when run via executeImmediate on the calling thread. All tasks of one activity
 * share the single configProgressDialog field, so creating a task replaces any dialog an earlier
 * one left open. NotificationHistory's static loaded and changed flags decide whether the history
 * is read or written.
 */
package org.syrovan.camera.normal;

import android.content.Context;
import android.content.res.Resources;

import org.syrovan.asyncct.AsyncTaskCT;
import org.syrovan.camera.ConfigBackupAgent;
import org.syrovan.camera.R;
import org.syrovan.camera.permissions.GrantPermissions;
import org.syrovan.config.Config;
import org.syrovan.config.MCStorage;
import org.syrovan.dialog.MCProgressDialog;
import org.syrovan.notification.NotificationHistory;
import org.syrovan.utils.Logger;
import org.syrovan.utils.Utils;

public abstract class MCActivityBase extends MCActivity {
    private final static String TAG = MCActivityBase.class.getSimpleName();
    /**
     * The one progress dialog this activity shows, or null when none is open; showProgressDialog
     * sets it and hideProgressDialog clears it.
     */
    private MCProgressDialog configProgressDialog = null;

    /**
     * Dismisses any open dialog first, then builds a new one titled with the app name and the text
     * of the given string resource. setCancelable(false) keeps it on screen until
     * hideProgressDialog runs. Exceptions are swallowed, so callers get no signal when the dialog
     * did not appear.
     */
    public void showProgressDialog(int stringID) {
        try {
            if (configProgressDialog != null) {
                hideProgressDialog();
            }
            configProgressDialog = null;
            configProgressDialog = new MCProgressDialog(this);
            Resources res = getResources();
            configProgressDialog.setTitle(R.string.app_name);
            String message = res.getString(stringID);
            configProgressDialog.setMessage(message);
            configProgressDialog.setCancelable(false);
            configProgressDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing when the field is already null. The field is cleared only after dismiss returns
     * without throwing.
     */
    public void hideProgressDialog() {
        try {
            if (configProgressDialog != null) {
                configProgressDialog.dismiss();
                configProgressDialog = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Full load used when permission is granted: reads the activity configuration, optionally
     * starts a thumbnail load, and reads the notification history if NotificationHistory says it
     * is not loaded yet.
     */
    public class LoadAsyncTask extends AsyncTaskCT<Void, Void, Boolean> {
        private MCActivity activity;
        private boolean thumbnails;
        /**
         * False from construction until onPostExecute or executeImmediate sets it; the load
         * methods read it through getFinished.
         */
        private Boolean finished;

        /**
         * The constructor itself opens the progress dialog, so creating the task already shows it,
         * before execute or executeImmediate is called.
         */
        public LoadAsyncTask(MCActivity activity, boolean thumbnails) {
            this.activity = activity;
            this.thumbnails = thumbnails;
            this.finished = false;
            showProgressDialog(R.string.loadconfig);
        }

        /**
         * Runs the load on the calling thread instead of through execute(), so it blocks until the
         * configuration is read. Because doInBackground is called directly, onPostExecute never
         * runs on this path, hence the explicit hide and finished update here.
         */
        public void executeImmediate() {
            this.doInBackground();
            hideProgressDialog();
            finished = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            MCStorage storage = new MCStorage();
            storage.deSerializeConfigurationForActivity(activity, true);
            if (thumbnails) {
                // Thumbnail loading is handed to its own LoadThumbnailsAsyncTask rather than done
                // inline.
                new LoadThumbnailsAsyncTask(activity).execute();
            }
            if (!NotificationHistory.isLoaded()) {
                // The loaded flag is set before the read, so another task that checks it in the
                // meantime skips the read instead of loading the history twice.
                NotificationHistory.setLoaded(true);
                Logger.debug(TAG, "loadNotificationHistory");
                MCStorage.loadNotificationHistory(activity);
                // Freshly read history matches storage, so it is marked unchanged; otherwise the
                // next save would write it straight back.
                NotificationHistory.setChanged(false);
            }
            // The result is null; onPostExecute ignores it.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            finished = true;
            hideProgressDialog();
        }

        public Boolean getFinished() {
            return finished;
        }
    }

    /**
     * Fallback load for when permission is not granted: only the internal configuration is
     * deserialized, with no thumbnail or notification history step.
     */
    public class LoadInternalAsyncTask extends AsyncTaskCT<Void, Void, Boolean> {
        private MCActivity activity;
        private boolean thumbnails;
        private Boolean finished;

        public LoadInternalAsyncTask(MCActivity activity, boolean thumbnails) {
            this.activity = activity;
            this.thumbnails = thumbnails;
            this.finished = false;
            showProgressDialog(R.string.loadconfig);
        }

        public void executeImmediate() {
            this.doInBackground();
            hideProgressDialog();
            finished = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            MCStorage storage = new MCStorage();
            storage.deSerializeConfigurationForContextInternal(activity, true);
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            finished = true;
            hideProgressDialog();
        }

        public Boolean getFinished() {
            return finished;
        }
    }

    /**
     * Same steps as LoadAsyncTask, but it reads through the once variant of deserialization and
     * passes false as its second argument.
     */
    public class LoadOnceAsyncTask extends AsyncTaskCT<Void, Void, Boolean> {
        private MCActivity activity;
        private boolean thumbnails;
        private Boolean finished;

        public LoadOnceAsyncTask(MCActivity activity, boolean thumbnails) {
            this.activity = activity;
            this.thumbnails = thumbnails;
            this.finished = false;
            showProgressDialog(R.string.loadconfig);
        }

        public void executeImmediate() {
            this.doInBackground();
            hideProgressDialog();
            finished = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            MCStorage storage = new MCStorage();
            storage.deSerializeConfigurationForContextOnce(activity, false);
            if (thumbnails) {
                new LoadThumbnailsAsyncTask(activity).execute();
            }
            if (!NotificationHistory.isLoaded()) {
                NotificationHistory.setLoaded(true);
                Logger.debug(TAG, "loadNotificationHistory");
                MCStorage.loadNotificationHistory(activity);
                NotificationHistory.setChanged(false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            finished = true;
            hideProgressDialog();
        }

        public Boolean getFinished() {
            return finished;
        }
    }

    /**
     * Permission-less counterpart of LoadOnceAsyncTask; it reads only through the once-internal
     * deserializer and returns true.
     */
    public class LoadOnceInternalAsyncTask extends AsyncTaskCT<Void, Void, Boolean> {
        private MCActivity activity;
        private boolean thumbnails;
        private Boolean finished;

        public LoadOnceInternalAsyncTask(MCActivity activity, boolean thumbnails) {
            this.activity = activity;
            this.thumbnails = thumbnails;
            this.finished = false;
            showProgressDialog(R.string.loadconfig);
        }

        public void executeImmediate() {
            this.doInBackground();
            hideProgressDialog();
            finished = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            MCStorage storage = new MCStorage();
            storage.deSerializeConfigurationForContextOnceInternal(activity, false);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            finished = true;
            hideProgressDialog();
        }

        public Boolean getFinished() {
            return finished;
        }
    }

    /**
     * Writes the configuration and, depending on its flags, requests a backup, saves thumbnails
     * and saves the notification history. Its dialog shows the saveconfig string.
     */
    public class SaveAsyncTask extends AsyncTaskCT<Void, Void, Boolean> {
        private MCActivity activity;
        private boolean force;
        private boolean thumbnails;
        private boolean forceThumbnails;
        private boolean dataChanged;
        private Boolean finished;

        public SaveAsyncTask(MCActivity activity, boolean force, boolean thumbnails, boolean forceThumbnails, boolean dataChanged) {
            this.activity = activity;
            this.force = force;
            this.thumbnails = thumbnails;
            this.forceThumbnails = forceThumbnails;
            this.dataChanged = dataChanged;
            this.finished = false;
            showProgressDialog(R.string.saveconfig);
        }

        public void executeImmediate() {
            this.doInBackground();
            hideProgressDialog();
            finished = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // forceSave stays false unless force is set. With force=true the configuration is
            // first flagged as changed, then true is passed to serializeConfigurationForActivity.
            boolean forceSave = false;
            if (force) {
                forceSave = true;
                Config.setConfigurationHasChanged("saveConfigurationForActivity", forceSave);
            }
            MCStorage storage = new MCStorage();
            storage.serializeConfigurationForActivity(activity, forceSave);
            if (dataChanged) {
                // Calls ConfigBackupAgent.dataChanged only when the caller asked for it.
                ConfigBackupAgent.dataChanged(activity);
            }
            if (thumbnails) {
                // forceThumbnails only takes effect when thumbnails is true, since it is passed to
                // saveThumbNails inside this check.
                MCStorage.saveThumbNails(activity, forceThumbnails);
            }
            // The history is written only when it is marked changed. The flag is then cleared, so
            // later saves skip it until it changes again.
            if (NotificationHistory.hasChanged()) {
                MCStorage.saveNotificationHistory(activity);
                NotificationHistory.setChanged(false);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            finished = true;
            hideProgressDialog();
        }

        public Boolean getFinished() {
            return finished;
        }
    }

    /**
     * Loads thumbnails with false as the force argument. It neither touches the progress dialog
     * nor keeps a finished flag.
     */
    public class LoadThumbnailsAsyncTask extends AsyncTaskCT<Void, Void, Boolean> {
        private MCActivity activity;

        public LoadThumbnailsAsyncTask(MCActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Logger.debug(TAG, "loadThumbNails doInBackground");
            MCStorage.loadThumbNails(activity, false);
            return true;
        }
    }

    /**
     * Picks the task by permission: LoadAsyncTask when granted, otherwise LoadInternalAsyncTask.
     * With synchrone=true the load runs on the calling thread and is complete when this returns.
     * Otherwise it is started with execute(), and if not finished yet the method sleeps 100 ms
     * once before returning. Exceptions are logged and not rethrown.
     */
    public void loadConfiguration(final MCActivity activity, boolean thumbnails, boolean synchrone) {
        try {
            if (GrantPermissions.getPermissionGranted()) {
                LoadAsyncTask load = new LoadAsyncTask(activity, thumbnails);
                if (synchrone) {
                    load.executeImmediate();
                } else {
                    load.execute();
                    if (!load.getFinished()) {
                        Utils.sleep(100);
                    }
                }
            } else {
                Logger.warn(TAG, "loadConfiguration - Permissions not Granted");
                LoadInternalAsyncTask load = new LoadInternalAsyncTask(activity, thumbnails);
                if (synchrone) {
                    load.executeImmediate();
                } else {
                    load.execute();
                    if (!load.getFinished()) {
                        Utils.sleep(100);
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, "loadConfiguration - Exception : " + e);
        }
    }

    /**
     * Same dispatch as loadConfiguration, but it uses the once variants: LoadOnceAsyncTask with
     * permission and LoadOnceInternalAsyncTask without.
     */
    public void loadConfigurationOnce(final MCActivity activity, boolean thumbnails, boolean synchrone) {
        try {
            if (GrantPermissions.getPermissionGranted()) {
                LoadOnceAsyncTask load = new LoadOnceAsyncTask(activity, thumbnails);
                if (synchrone) {
                    load.executeImmediate();
                } else {
                    load.execute();
                    if (!load.getFinished()) {
                        Utils.sleep(100);
                    }
                }
            } else {
                Logger.warn(TAG, "loadConfigurationOnce - Permissions not Granted");
                LoadOnceInternalAsyncTask load = new LoadOnceInternalAsyncTask(activity, thumbnails);
                if (synchrone) {
                    load.executeImmediate();
                } else {
                    load.execute();
                    if (!load.getFinished()) {
                        Utils.sleep(100);
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, "loadConfigurationOnce - Exception : " + e);
        }
    }

    /**
     * Saves only through SaveAsyncTask started with execute(), followed by at most one 100 ms
     * sleep. Without permission nothing is saved and only a warning is logged.
     */
    public void saveConfigurationForActivity(MCActivity activity, boolean force, boolean thumbnails, boolean forceThumbnails, boolean dataChanged) {
        Logger.debug(TAG, "saveConfigurationForActivity");
        if (GrantPermissions.getPermissionGranted()) {
            SaveAsyncTask save = new SaveAsyncTask(activity, force, thumbnails, forceThumbnails, dataChanged);
            try {
                save.execute();
                if (!save.getFinished()) {
                    Utils.sleep(100);
                }
            } catch (Exception e1) {
                Logger.warn(TAG, "saveConfigurationForActivity - Exception :" + e1);
            }
        } else {
            Logger.warn(TAG, "saveConfigurationForActivity - Permissions not Granted");
        }
    }

    /**
     * Counterpart of the activity save that takes any Context and saves on the calling thread with
     * no progress dialog. force turns notify on and flags the configuration as changed, so
     * force=true with notify=false still passes true to serializeConfigurationForContext.
     */
    public void saveConfigurationForContext(Context context, boolean force, boolean thumbnails, boolean forceThumbnails, boolean dataChanged, boolean notify) {
        if (GrantPermissions.getPermissionGranted()) {
            if (force) {
                notify = true;
                Config.setConfigurationHasChanged("saveConfigurationForContext", true);
            }
            MCStorage storage = new MCStorage();
            storage.serializeConfigurationForContext(context, notify);
            if (dataChanged) {
                ConfigBackupAgent.dataChanged(context);
            }
            if (thumbnails) {
                MCStorage.saveThumbNails(context, forceThumbnails);
            }
            if (NotificationHistory.hasChanged()) {
                MCStorage.saveNotificationHistory(context);
                NotificationHistory.setChanged(false);
            }
        } else {
            Logger.warn(TAG, "saveConfigurationForContext - Permissions not Granted");
        }
    }

    /**
     * Writes only the notification history, and only when permission is granted and the history is
     * marked changed. The changed flag is cleared afterwards.
     */
    public void saveNotificationForContext(Context context) {
        Logger.debug(TAG, "saveConfigurationForContext");
        if (GrantPermissions.getPermissionGranted()) {
            if (NotificationHistory.hasChanged()) {
                MCStorage.saveNotificationHistory(context);
                NotificationHistory.setChanged(false);
            }
        } else {
            Logger.warn(TAG, "saveConfigurationForContext - Permissions not Granted");
        }
    }
}
