/*
 * Base for the app's normal activities: it routes menu ids to the popup menu, configuration
 * reload, save, settings and about screens, and ties configuration loading and saving to the
 * lifecycle. Subclasses supply startActivity and stopActivity. onResume loads the configuration
 * once, synchronously and with thumbnails. onPause, onStop and onBackPressed call stopActivity,
 * and onStop also saves the notification history. At most one PopupDialogFragment is held in a
 * field; it is created on demand and cleared whenever the menu is removed.
 */
package org.syrovan.camera.normal;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridLayout;

import java.util.ArrayList;

import org.syrovan.camera.AboutActivity;
import org.syrovan.camera.PopupDialogCommon;
import org.syrovan.camera.PopupDialogFragment;
import org.syrovan.camera.R;
import org.syrovan.camera.SettingsActivity;
import org.syrovan.camera.intent.IntentRequests;
import org.syrovan.camera.interfaces.IOnClickId;
import org.syrovan.camera.interfaces.PopupDialogListener;
import org.syrovan.config.CameraControlList;
import org.syrovan.config.CameraList;
import org.syrovan.config.CameraModelList;
import org.syrovan.config.Config;
import org.syrovan.utils.Logger;

public abstract class MCNormalActivityBase extends MCActivityBase implements View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, PopupDialogListener, IOnClickId {
    private static final String TAG = MCNormalActivityBase.class.getSimpleName();
    protected GridLayout rootGridLayout = null;
    protected int rootGridWidth = 0;
    protected int rootGridHeight = 0;
    protected MCActionBar actionBar = null;

    /**
     * Non-null while the popup menu is held; the null checks before creating it keep a second menu
     * from opening on top of the first.
     */
    private PopupDialogFragment popupDialogFragment = null;

    public abstract boolean startActivity();

    public abstract boolean stopActivity();

    @Override
    public boolean onClickId(int id) {
        Logger.debug(TAG, "onClickId : " + id);
        if (id == R.id.mainmenu || id == R.id.app_name || id == R.id.chonchon) {
            Logger.debug(TAG, "Menu Popup");
            if (popupDialogFragment == null) {
                popupDialogFragment = new PopupDialogFragment();
                popupDialogFragment.setMenu(this);
                popupDialogFragment.show(getFragmentManager(), PopupDialogFragment.class.getSimpleName());
            }
            return true;
        } else if (id == R.id.loadconfig) {
            Logger.info(TAG, "Reset Camera, Model and Control Settings");
            // Empties the camera, model and control lists and the widget camera index list, then
            // reloads synchronously with thumbnails, so the lists hold only what the load puts
            // back.
            CameraList.clear();
            Config.setInstanceWidgetCameraIndexList(new ArrayList<>());
            CameraModelList.clear();
            CameraControlList.clear();
            loadConfiguration(this, true, true);
            return true;
        } else if (id == R.id.save || id == R.id.saveconfig) {
            // Forced save with thumbnails, without forcing thumbnails, and with a backup request
            // (force=true, thumbnails=true, forceThumbnails=false, dataChanged=true).
            saveConfigurationForActivity(this, true, true, false, true);
            return true;
        } else if (id == R.id.settings) {
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            startActivityForResult(settingsIntent, IntentRequests.REQUEST_SETTINGS);
            return true;
        } else if (id == R.id.about) {
            Intent aboutIntent = new Intent(this, AboutActivity.class);
            startActivityForResult(aboutIntent, IntentRequests.REQUEST_ABOUT);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.debug(TAG, "onOptionsItemSelected : " + item.getItemId());
        // The home button opens the same popup menu as the menu ids in onClickId.
        if (item != null && item.getItemId() == android.R.id.home) {
            Logger.debug(TAG, "Menu Popup");
            if (popupDialogFragment == null) {
                popupDialogFragment = new PopupDialogFragment();
                popupDialogFragment.setMenu(this);
                popupDialogFragment.show(getFragmentManager(), PopupDialogFragment.class.getSimpleName());
            }
            return true;
        }
        return false;
    }

    /**
     * The field is cleared even if dismiss throws, so the next menu request can create a fresh
     * fragment.
     */
    public void removePopupDialogFragment() {
        Logger.debug(TAG, "removePopupDialogFragment");
        try {
            if (popupDialogFragment != null) {
                Logger.debug(TAG, "removePopupDialogFragment and reset");
                popupDialogFragment.dismiss();
            }
        } catch (Exception e) {
            Logger.debug(TAG, "removePopupDialogFragment Exception : " + e);
        }
        popupDialogFragment = null;
    }

    @Override
    public void onPopupDialogSelection(int id) {
        Logger.debug(TAG, "onPopupDialogSelection : " + id);
        // The fragment is removed before the id is forwarded. Picking a menu id such as mainmenu
        // therefore finds the field null and opens a new menu instead of being blocked by the old
        // one.
        removePopupDialogFragment();
        if (id != PopupDialogCommon.LEAVE) {
            onClickId(id);
        }
    }

    @Override
    public void onDetachFragment() {
        removePopupDialogFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume()");
        super.onResume();
        // Runs on every resume, on the UI thread, with thumbnails requested.
        loadConfigurationOnce(this, true, true);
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
        // stopActivity can run twice in one pause and stop sequence, since onStop calls it again.
        stopActivity();
    }

    @Override
    public void onStop() {
        Logger.debug(TAG, "onStop()");
        // The popup is removed before the activity stops, and the notification history is saved
        // after stopActivity.
        removePopupDialogFragment();
        super.onStop();
        stopActivity();
        saveNotificationForContext(this);
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Logger.debug(TAG, "onBackPressed");
        // Stops and finishes the activity directly, without calling super.onBackPressed.
        stopActivity();
        finish();
    }
}
