/*
 * Gives camera activities a common base that opens a popup menu, passes the menu choice back
 * through onClickId, and loads or saves the camera configuration through MCStorage while a
 * progress dialog is shown. Loading uses one of four task classes, chosen by whether permissions
 * are granted and whether the one-time ("Once") deserializer is wanted. Each task can run on the
 * calling thread through executeImmediate or be started with execute. Every task constructor shows
 * the progress dialog and every completion path hides it, so all tasks share the single
 * configProgressDialog field. onResume runs a one-time synchronous load, and onPause, onStop and
 * back press call the subclass hook stopActivity.
 */
package org.syrovan.camera.compat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.syrovan.asyncct.AsyncTaskCT;
import org.syrovan.camera.AboutActivity;
import org.syrovan.camera.ConfigBackupAgent;
import org.syrovan.camera.PopupDialogCommon;
import org.syrovan.camera.PopupDialogFragment;
import org.syrovan.camera.PopupDialogFragmentAX;
import org.syrovan.camera.R;
import org.syrovan.camera.SettingsActivity;
import org.syrovan.camera.intent.IntentRequests;
import org.syrovan.camera.interfaces.IOnClickId;
import org.syrovan.camera.interfaces.PopupDialogListener;
import org.syrovan.camera.normal.MCActivity;
import org.syrovan.camera.permissions.GrantPermissions;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraControlList;
import org.syrovan.config.CameraList;
import org.syrovan.config.CameraModelList;
import org.syrovan.config.Config;
import org.syrovan.config.MCStorage;
import org.syrovan.dialog.MCProgressDialogAX;
import org.syrovan.notification.NotificationHistory;
import org.syrovan.utils.Logger;
import org.syrovan.utils.Utils;

/*----------------------------------------------------------
;
; class MCAppCompatActivityBase
;
; Base class for activities built on MCAppCompatActivity:
; menu popup, progress dialog and configuration load/save
;
;---------------------------------------------------------- */
public abstract class MCAppCompatActivityBase extends MCAppCompatActivity
        implements View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, PopupDialogListener, IOnClickId {

    /*
    * ********************************************************
    * Fields used by MCAppCompatActivityBase
    * ********************************************************
    */

    private static final String TAG = "MCAppCompatActivityBase";

    /*
     * ********************************************************
     * Dynamic Layout
     * ********************************************************
     */
    protected GridLayout rootGridLayout = null;
    protected int rootGridWidth = 0;
    protected int rootGridHeight = 0;
    protected MCAppCompatActionBar actionBar = null;

    /*
    * ********************************************************
    * Popup Dialogs Fragments
    * ********************************************************
    */

    private MCProgressDialogAX configProgressDialog;
    /**
     * Non-null while a popup menu fragment is held. onClickId and onOptionsItemSelected create a
     * fragment only when this is null, so repeated taps do not stack dialogs.
     * removePopupDialogFragment sets it back to null so the next request can open a fresh menu.
     */
    private PopupDialogFragmentAX popupDialogFragment = null;

    /**
     * rStringMessage is a string resource id, resolved through getResources. Any dialog already
     * held is hidden first, so the field refers to one dialog at a time. The dialog is marked not
     * cancelable and stays up until hideProgressDialog runs. Any exception is swallowed and never
     * reaches the caller. In that case the field may hold a dialog that was created but never
     * shown.
     */
    public void showProgressDialog(int rStringMessage) {

        try {
            if (configProgressDialog != null) {
                hideProgressDialog();
            }
            configProgressDialog = new MCProgressDialogAX(this);
            Resources res = getResources();
            String message;
            configProgressDialog.setTitle(R.string.app_name);
            message = res.getString(rStringMessage);
            configProgressDialog.setMessage(message);
            configProgressDialog.setCancelable(false);
            configProgressDialog.show();
        }
        catch (Exception exception)  { }
    }

    /**
     * Does nothing when no dialog is held. The field is cleared only after dismiss returns, so if
     * dismiss throws, the reference stays and the exception is swallowed.
     */
    public void hideProgressDialog() {

        try {
            if (configProgressDialog != null) {
                configProgressDialog.dismiss();
                configProgressDialog=null;
            }
        }
        catch (Exception exception)  { }

    }

    @Override  // Implement IOnClickId
    public boolean onClickId(int id) {

        Logger.debug(TAG, "onClickId : " + id);

        // Three different view ids all open the same popup menu.
        if ((id == R.id.mainmenu) || (id == R.id.app_name) || (id == R.id.chonchon)) {
            Logger.debug(TAG, "Menu Popup");

            // Create a new popupDialogFragment
            if (popupDialogFragment == null) {
                popupDialogFragment = new PopupDialogFragmentAX();
                popupDialogFragment.setMenu(this);   // set dialog content
                popupDialogFragment.show(getSupportFragmentManager(), PopupDialogFragment.class.getSimpleName());
            }
            return true;
        }
        else
        if (id == R.id.loadconfig) {
            // The camera, model and control lists are emptied and the widget camera index list is
            // replaced with a new empty list. Only then does a synchronous load with thumbnails
            // run, so the reload starts from emptied lists.
            Logger.info(TAG, "Reset Camera, Model and Control Settings");

            // Clear Camera, Models and Control Setting
            CameraList.clear();
            Config.setInstanceWidgetCameraIndexList(new ArrayList<>());
            CameraModelList.clear();
            CameraControlList.clear();
            // synchrone is true, so the deserialization has run on this thread before onClickId
            // returns true.
            this.loadConfiguration(this, true, true);
            return true;
        }
        else if ((id == R.id.save) || (id == R.id.saveconfig)) {
            // Both ids request a forced save with thumbnails and a backup notice, but without
            // forcing thumbnails. force marks the configuration as changed before the save task is
            // created.
            saveConfigurationForActivity(this, true, true, false, true);
            return true;
        }
        else if (id == R.id.settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            // The request codes let results from SettingsActivity and AboutActivity be told apart
            // when they return.
            startActivityForResult(intent, IntentRequests.REQUEST_SETTINGS);

            return true;
        }
        else if (id == R.id.about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivityForResult(intent, IntentRequests.REQUEST_ABOUT);
            return true;
        }

        // Ids not handled here return false, so a caller can fall back to its own handling.
        return false;
    }

    /* ********************************************************
     * Menu Button Settings
     *********************************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This override inflates nothing. The two-argument overload below inflates a given menu
        // resource.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Logger.debug(TAG, "onOptionsItemSelected : " + item.getItemId());
        // Only the action bar home item opens the popup menu, with the same null-field guard as
        // onClickId. Every other item returns false.
        if ((item != null) && (item.getItemId() == android.R.id.home))  {
            Logger.debug(TAG, "Menu Popup");

            // Create a new popupDialogFragment
            if (popupDialogFragment == null) {
                popupDialogFragment = new PopupDialogFragmentAX();
                popupDialogFragment.setMenu(this);   // set dialog content
                popupDialogFragment.show(getSupportFragmentManager(), PopupDialogFragment.class.getSimpleName());
            }
            return true;
        }

        return (false);
    }

    /**
     * menuActivity is a menu resource id, inflated into menu; the method then returns true.
     */
    public boolean onCreateOptionsMenu(Menu menu, int menuActivity) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(menuActivity, menu);
        return true;
    }

    /*
    * ******************************************************
    * Pop Up Dialog
    * ******************************************************
    */


    public void removePopupDialogFragment(){
        Logger.debug(TAG, "removePopupDialogFragment");

        // Remove popupDialogFragment
        try {
            // The field is set to null after this block even if dismiss throws, so a later menu
            // request can always build a new fragment.
            if (popupDialogFragment != null) {
                Logger.debug(TAG, "removePopupDialogFragment and reset");
                popupDialogFragment.dismiss();
            }
        }
        catch(Exception e) {
            Logger.debug(TAG, "removePopupDialogFragment Exception : "+ e);
        }
        popupDialogFragment = null;
    }

    /* ***************************************************************
    * PopupDialogListener
    * ***************************************************************
    */
    @Override
    public void onPopupDialogSelection(int selectedItem) {

        Logger.debug(TAG, "onPopupDialogSelection : " + selectedItem);

        this.removePopupDialogFragment();   // Fragment is dismissed and reset, so it can be created again

        // LEAVE means the menu closed without a choice. Any other value is treated as a view id
        // and run through onClickId. For example, selecting R.id.about starts AboutActivity.
        if(selectedItem != PopupDialogCommon.LEAVE) {
            onClickId(selectedItem);
        }
    }

    @Override
    public void onDetachFragment() {

        // When the fragment detaches without a selection, clearing the field here keeps the null
        // check in onClickId from refusing every later popup.
        this.removePopupDialogFragment();
    }

    /* ********************************************************
    * On Create
    *********************************************************** */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger.debug(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
    }

    /**
     * Subclass hooks. stopActivity is called from onPause, from onStop and from onBackPressed, so
     * a normal exit calls it more than once and it must tolerate repeat calls. startActivity is
     * not called anywhere in this class.
     */
    public abstract boolean startActivity();
    public abstract boolean stopActivity();

    /*
     * *****************************************************
     * LifeCycle
     * *****************************************************
     */

    public void loadConfiguration(final Activity activity, boolean thumbnails, boolean synchrone) {

        try {
            // With permissions granted, LoadAsyncTask reads through
            // deSerializeConfigurationForActivity. Without them, LoadInternalAsyncTask reads
            // through the Internal deserializer and skips thumbnails and notification history.
            if (GrantPermissions.getPermissionGranted()) {
                LoadAsyncTask loadAsyncTask = new LoadAsyncTask(activity, thumbnails);
                if ( synchrone ) {
                    // executeImmediate calls doInBackground directly on the current thread and
                    // then hides the dialog, so the configuration read is done before this
                    // returns. Thumbnails are still started as a separate task.
                    loadAsyncTask.executeImmediate();
                }
                else {
                    loadAsyncTask.execute();

                    // After execute, the method sleeps at most once for 100 ms when the task is
                    // not yet finished; it does not wait for completion. Exceptions from either
                    // path are only logged.
                    if (loadAsyncTask.getFinished() == false) {
                        Utils.sleep(100);
                    }
                }
            } else {
                Logger.warn(TAG, "loadConfiguration - Permissions not Granted");
                LoadInternalAsyncTask loadInternalAsyncTask = new LoadInternalAsyncTask(activity, thumbnails);
                if ( synchrone ) {
                    loadInternalAsyncTask.executeImmediate();
                }
                else {
                    loadInternalAsyncTask.execute();

                    if (loadInternalAsyncTask.getFinished() == false) {
                        Utils.sleep(100);
                    }
                }
            }
        }
        catch (Exception e) {
            Logger.warn(TAG, "loadConfiguration - Exception : "+e);
        }
    }

    /**
     * Same branching as loadConfiguration, but it uses the Once task variants, which call the
     * deSerialize…Once deserializers. onResume uses it with synchrone set to true.
     */
    public void loadConfigurationOnce(final Activity activity, boolean thumbnails, boolean synchrone) {

        try {
            if (GrantPermissions.getPermissionGranted()) {
                LoadOnceAsyncTask loadOnceAsyncTask = new LoadOnceAsyncTask(activity, thumbnails);
                if (synchrone) {
                    loadOnceAsyncTask.executeImmediate();
                }
                else {
                    loadOnceAsyncTask.execute();

                    if (loadOnceAsyncTask.getFinished() == false) {
                        Utils.sleep(100);
                    }
                }
            } else {
                Logger.warn(TAG, "loadConfigurationOnce - Permissions not Granted");
                LoadOnceInternalAsyncTask loadOnceInternalAsyncTask = new LoadOnceInternalAsyncTask(activity, thumbnails);
                if ( synchrone ) {
                    loadOnceInternalAsyncTask.executeImmediate();
                }
                else {
                    loadOnceInternalAsyncTask.execute();

                    if (loadOnceInternalAsyncTask.getFinished() == false) {
                        Utils.sleep(100);
                    }
                }
            }
        }
        catch (Exception e) {
            Logger.warn(TAG, "loadConfigurationOnce - Exception : "+e);
        }
    }

    /*
    * **************************************************************
    * Save Activity datas
    * **************************************************************
    */

    public void saveConfigurationForActivity(MCActivity activity, boolean force, boolean thumbnails,
                                             boolean forceThumbnails, boolean dataChanged) {

        // Without granted permissions nothing is saved, no task is built and no progress dialog
        // appears; only a warning is logged.
        if (GrantPermissions.getPermissionGranted()) {
            if (force) {
                // force only sets Config's changed flag, passing this method's name as the first
                // argument. The save task itself serializes whether or not force is set.
                Config.setConfigurationHasChanged("saveConfigurationForActivity", true);
            }
            SaveAsyncTask saveActivityAsyncTask = new SaveAsyncTask(activity, force, thumbnails, forceThumbnails, dataChanged);

            // The progress dialog is already on screen here, because the SaveAsyncTask constructor
            // shows it. After execute, the method sleeps once for 100 ms if the task is not
            // finished.
            saveActivityAsyncTask.execute();

            if (saveActivityAsyncTask.getFinished() == false) {
                Utils.sleep(100);
            }
         }
        else {
            Logger.warn(TAG, "saveConfigurationForContext - Permissions not Granted");
        }
    }

    /**
     * Same steps as the MCActivity overload above, for activities built on MCAppCompatActivity.
     */
    public void saveConfigurationForActivity(MCAppCompatActivity activity, boolean force, boolean thumbnails,
                                             boolean forceThumbnails, boolean dataChanged) {

        if (GrantPermissions.getPermissionGranted()) {
            if (force) {
                Config.setConfigurationHasChanged("saveConfigurationForActivity", true);
            }
            SaveAsyncTask saveActivityAsyncTask = new SaveAsyncTask(activity, force, thumbnails, forceThumbnails, dataChanged);

            saveActivityAsyncTask.execute();

            if (saveActivityAsyncTask.getFinished() == false) {
                Utils.sleep(100);
            }
        }
        else {
            Logger.warn(TAG, "saveConfigurationForContext - Permissions not Granted");
        }
    }

    /**
     * Saves the configuration for its activity. It optionally notifies ConfigBackupAgent and
     * writes thumbnails, and writes the notification history only when it has changed. The
     * progress dialog is shown as soon as the task is constructed, before execute or
     * executeImmediate, and is hidden by onPostExecute or executeImmediate.
     */
    public class SaveAsyncTask extends AsyncTaskCT<Void, Void, Boolean> {

        private Activity        activity;
        private boolean         force;
        private boolean         thumbnails;
        private boolean         forceThumbnails;
        private boolean         dataChanged;
        /**
         * Starts false and becomes true in onPostExecute or executeImmediate. Callers read it
         * through getFinished for their single short wait.
         */
        private Boolean         finished;

        public SaveAsyncTask(MCActivity activity, boolean force, boolean thumbnails,
                             boolean forceThumbnails, boolean dataChanged) {

            this.activity = activity;
            this.force = force;
            this.thumbnails = thumbnails;
            this.forceThumbnails = forceThumbnails;
            this.dataChanged = dataChanged;

            finished = false;

            showProgressDialog(R.string.saveconfig);
        }

        public SaveAsyncTask(MCAppCompatActivity activity, boolean force, boolean thumbnails,
                             boolean forceThumbnails, boolean dataChanged) {

            this.activity = activity;
            this.force = force;
            this.thumbnails = thumbnails;
            this.forceThumbnails = forceThumbnails;
            this.dataChanged = dataChanged;

            finished = false;

            showProgressDialog(R.string.saveconfig);
        }

        /**
         * Runs the background work on the caller's thread, then repeats the onPostExecute steps
         * inline: it hides the dialog and marks the task finished.
         */
        public void executeImmediate() {
            // Background Work
            doInBackground();

            // On Post Execute
            hideProgressDialog();
            finished = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            MCStorage mcStorage = new MCStorage();

            // The second argument is always true here, whatever force was given.
            mcStorage.serializeConfigurationForActivity(activity, true);

            if (dataChanged) {
                // Runs only when dataChanged is set, after the configuration is serialized.
                ConfigBackupAgent.dataChanged(activity);
            }

            if (thumbnails) {
                MCStorage.saveThumbNails(activity, forceThumbnails);
            }

            // The changed flag is cleared after the write, so later saves skip the history until
            // something marks it changed again.
            if (NotificationHistory.hasChanged())
            {
                MCStorage.saveNotificationHistory(activity);
                NotificationHistory.setChanged(false);
            }
            return true;
        }

        @Override // can use UI thread
        protected void onPostExecute(Boolean valid) {
            // finished is set before the dialog is hidden, in the reverse order from
            // executeImmediate.
            finished = true;
            hideProgressDialog();
        }

        public Boolean getFinished() {
            return (finished);
        }
    }

    /**
     * Load used when permissions are not granted. It reads through
     * deSerializeConfigurationForContextInternal and loads neither thumbnails nor notification
     * history. It shows and hides the shared progress dialog like the other tasks.
     */
    public class LoadInternalAsyncTask extends AsyncTaskCT<Void, Void, Boolean> {

        private Activity activity;
        private boolean thumbnails;
        private Boolean finished;

        public LoadInternalAsyncTask(Activity activity, boolean thumbnails) {

            this.activity = activity;
            this.thumbnails = thumbnails;
            finished = false;

            showProgressDialog(R.string.loadconfig);
        }

        public void executeImmediate() {
            // Background Work
            doInBackground();

            // On Post Execute
            hideProgressDialog();
            finished = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            MCStorage mcStorage = new MCStorage();

            // The second argument is always true.
            mcStorage.deSerializeConfigurationForContextInternal(activity, true);
            return true;
        }

        @Override // can use UI thread
        protected void onPostExecute(Boolean valid) {
            finished = true;
            hideProgressDialog();
        }

        public Boolean getFinished() {
            return (finished);
        }
    }

    /**
     * One-time load used when permissions are not granted. It reads through
     * deSerializeConfigurationForContextOnceInternal and has the same dialog and finished handling
     * as LoadInternalAsyncTask.
     */
    public class LoadOnceInternalAsyncTask extends AsyncTaskCT<Void, Void, Boolean> {

        private Activity activity;
        private boolean thumbnails;
        private Boolean finished;

        public LoadOnceInternalAsyncTask(Activity activity, boolean thumbnails) {

            this.activity = activity;
            this.thumbnails = thumbnails;
            finished = false;

            showProgressDialog(R.string.loadconfig);
        }

        public void executeImmediate() {
            // Background Work
            doInBackground();

            // On Post Execute
            hideProgressDialog();
            finished = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            MCStorage mcStorage = new MCStorage();

            mcStorage.deSerializeConfigurationForContextOnceInternal(activity, true);

            return null;
        }

        @Override // can use UI thread
        protected void onPostExecute(Boolean valid) {
            finished = true;
            hideProgressDialog();
        }

        public Boolean getFinished() {
            return (finished);
        }
    }

    /**
     * Full load with permissions granted. It deserializes the configuration, optionally starts a
     * separate thumbnail task, and reads the notification history the first time any full load
     * task gets to that step.
     */
    public class LoadAsyncTask extends AsyncTaskCT<Void, Void, Boolean> {

        private Activity activity;
        private boolean thumbnails;
        private Boolean finished;

        public LoadAsyncTask(Activity activity, boolean thumbnails) {

            this.activity = activity;
            this.thumbnails = thumbnails;
            finished = false;

            showProgressDialog(R.string.loadconfig);
        }

        public void executeImmediate() {
            // Background Work
            doInBackground();

            // On Post Execute
            hideProgressDialog();
            finished = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            MCStorage mcStorage = new MCStorage();

            mcStorage.deSerializeConfigurationForActivity(activity, true);

            if (thumbnails) {
                // Thumbnails load in their own task started with execute. This task's finished
                // flag and progress dialog do not wait for it.
                LoadThumbNailsAsyncTask loadThumbNailsAsyncTask = new LoadThumbNailsAsyncTask(activity);
                loadThumbNailsAsyncTask.execute();
            }

            if (NotificationHistory.isLoaded() == false) {
                // The loaded flag is set before the read, so a later load task checking it skips
                // the history. setChanged(false) afterwards keeps the next save from writing the
                // just-read history back unchanged.
                NotificationHistory.setLoaded(true);
                Logger.debug(TAG, "loadNotificationHistory");
                MCStorage.loadNotificationHistory(activity);
                NotificationHistory.setChanged(false);
            }

            return null;
        }

        @Override // can use UI thread
        protected void onPostExecute(Boolean valid) {
            finished = true;
            hideProgressDialog();
        }

        public Boolean getFinished() {
            return(finished);
        }
    }

    /**
     * One-time full load with permissions granted, used from onResume. It reads through
     * deSerializeConfigurationForContextOnce, then handles thumbnails and notification history
     * exactly as LoadAsyncTask does.
     */
    public class LoadOnceAsyncTask extends AsyncTaskCT<Void, Void, Boolean> {

        private Activity activity;
        private boolean thumbnails;
        private Boolean finished;

        public LoadOnceAsyncTask(Activity activity, boolean thumbnails) {

            this.activity = activity;
            this.thumbnails = thumbnails;
            finished = false;

            showProgressDialog(R.string.loadconfig);
        }

        public void executeImmediate() {
            // Background Work
            doInBackground();

            // On Post Execute
            hideProgressDialog();
            finished = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            MCStorage mcStorage = new MCStorage();

            mcStorage.deSerializeConfigurationForContextOnce(activity, true);

            if (thumbnails) {
                LoadThumbNailsAsyncTask loadThumbNailsAsyncTask = new LoadThumbNailsAsyncTask(activity);
                loadThumbNailsAsyncTask.execute();
            }

            if (NotificationHistory.isLoaded() == false) {
                NotificationHistory.setLoaded(true);
                Logger.debug(TAG, "loadNotificationHistory doInBackground");
                MCStorage.loadNotificationHistory(activity);
                NotificationHistory.setChanged(false);
            }
            return true;
        }

        @Override // can use UI thread
        protected void onPostExecute(Boolean valid) {
           finished = true;
           hideProgressDialog();
        }

        public Boolean getFinished() {
            return(finished);
        }
    }

    /**
     * Synchronous save. It does the same steps as SaveAsyncTask.doInBackground, but directly on
     * the calling thread, with serializeConfigurationForContext and no progress dialog. Without
     * permissions it only logs a warning.
     */
    public void saveConfigurationForContext(Context context, boolean force, boolean thumbnails,
                                            boolean forceThumbnails, boolean dataChanged) {

        if (GrantPermissions.getPermissionGranted()) {
            if (force) {
                Config.setConfigurationHasChanged("saveConfigurationForContext", true);
            }
            MCStorage m4jStorage = new MCStorage();

            m4jStorage.serializeConfigurationForContext(context, true);

            if (dataChanged) {
                ConfigBackupAgent.dataChanged(context);
            }

            if (thumbnails) {
                MCStorage.saveThumbNails(context, forceThumbnails);
            }

            if (NotificationHistory.hasChanged())
            {
                MCStorage.saveNotificationHistory(context);
                // The flag is cleared only after the write, so a later call skips the history
                // unless it changes again.
                NotificationHistory.setChanged(false);
            }
        }
        else {
            Logger.warn(TAG, "saveConfigurationForContext - Permissions not Granted");
        }
    }

    /**
     * Reads thumbnails through MCStorage.loadThumbNails with false as the second argument. It has
     * no onPostExecute and no finished flag, so nothing waits for it or reports its completion.
     */
    public class LoadThumbNailsAsyncTask extends AsyncTaskCT<Void, Void, Boolean> {

        private Activity activity;

        public LoadThumbNailsAsyncTask(Activity activity) {

            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Logger.debug(TAG, "loadThumbNails doInBackground");
            new MCStorage();

            MCStorage.loadThumbNails(activity, false);
            return true;
        }
    }

    /**
     * Writes only the notification history, and only when it has changed, with no configuration
     * save. onStop calls it so history changes are persisted each time the activity stops.
     */
    public void saveNotificationForContext(Context context) {

        Logger.debug(TAG, "saveConfigurationForContext");

        if (NotificationHistory.hasChanged())
        {
            MCStorage.saveNotificationHistory(context);
            NotificationHistory.setChanged(false);
        }
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume()");
        super.onResume();

        // Each resume runs a synchronous one-time load with thumbnails, so the configuration read
        // finishes before onResume returns.
        loadConfigurationOnce(this, true,true);
    }

    @Override
    public void onStart() {
        Logger.debug(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onPause() {
        Logger.debug(TAG, "onPause()");
        super.onPause();

        // The subclass stops its work on every pause.
        this.stopActivity();
    }

    @Override
    public void onStop() {
        Logger.debug(TAG, "onStop()");
        // The popup is dismissed before super.onStop, and the field is reset even if dismiss
        // fails, so a restarted activity can open a new menu.
        this.removePopupDialogFragment();
        super.onStop();

        // stopActivity runs again here after onPause already called it. The notification history
        // is then written if it changed.
        this.stopActivity();
        saveNotificationForContext(this);
    }

    @Override
    public void onBackPressed() {
        Logger.debug(TAG, "onBackPressed");
        // Calls stopActivity and finish instead of the default back handling. onPause and onStop
        // will call stopActivity again as the activity closes.
        this.stopActivity();

        finish();
    }

    public String getCameraName() {
        String name = "";

        // With no current camera, the name falls back to the localized "unknown" string resource.
        Camera camera = Config.getInstanceCurrentCamera();
        if (camera != null) {
            name = camera.getName();
        } else {
            name = getString(R.string.unknown);
        }
        return(name);
    }

    public String getCurrentTime() {

        String time;
        // The pattern gives zero-padded day, month and four-digit year, then 24-hour hours,
        // minutes and seconds. It uses the default locale and time zone, and a new formatter is
        // built on every call.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date currentTime = new Date();
        time = sdf.format(currentTime);

        return(time);
    }
}
