/*
 * Shows and edits one camera control at a time, chosen by an index held in Config: its name, its
 * description, and start/stop URL pairs for reboot, reset and each move, zoom and focus action.
 * displayValues copies the control at that index from CameraControlList into the form.
 * retrieveValues copies the form back into the same object, creating empty URL holders where none
 * exist. An MCInputWatcher attached to the fields records edits, so navigation, back and stop copy
 * the form back only when something changed. The back and next buttons move the index within the
 * list and save the configuration, and the save buttons and matching menu items write the form and
 * save with their own flags.
 */
package org.syrovan.camera;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import org.syrovan.camera.normal.MCActionBar;
import org.syrovan.camera.normal.MCNormalActivityBase;
import org.syrovan.config.CameraControl;
import org.syrovan.config.CameraControlList;
import org.syrovan.config.CameraControlMove;
import org.syrovan.config.CameraControlURL;
import org.syrovan.config.Config;
import org.syrovan.utils.Logger;
import org.syrovan.utils.StyleUtils;

/**
 * Keeps no control of its own: each display, retrieve and step reads the current index from
 * Config, so every method acts on whichever control that index names at the time of the call.
 */
public class CameraControlSettingsActivity extends MCNormalActivityBase {

    /**
     * Log tag, the simple class name, used by the debug calls in onCreate, the layout listener and
     * onClick.
     */
    private static final String TAG = CameraControlSettingsActivity.class.getSimpleName();

    /*=========================================================================
    Attributes
     =========================================================================*/

    /** Watches the inputs, to detect if something have changed. */
    private MCInputWatcher inputWatcher;

    /*=========================================================================
    Create & Lifecycle
     =========================================================================*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");

        // Configuration is loaded before anything else, since the custom menu choice and the
        // control index read later in onCreate come from Config.
        loadConfigurationOnce(this, true, true);

        // The theme is set before super.onCreate and setContentView, because Android applies a
        // theme only to views inflated after it is set.
        setTheme(StyleUtils.getStyle(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_control_settings);

        // Created before displayValues, which attaches this same watcher to the form fields.
        inputWatcher = new MCInputWatcher();

        // With a custom menu the action bar is built from its own layout and only given a title;
        // otherwise a standard bar is configured with home button, logo, up indicator and icon.
        if (Config.getInstanceUseCustomMenu()) {
            actionBar = new MCActionBar(this, this, R.layout.action_bar_control_settings);
            actionBar.setTitle(R.string.controlsettingstitle);
        } else {
            actionBar = new MCActionBar(this);
            actionBar.setDisplayShowHomeEnabled(true); // Icon displayed in action bar.
            actionBar.setDisplayUseLogoEnabled(true); // logo displayed in action bar.
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);
            actionBar.setTitle(R.string.controlsettingstitle);
            actionBar.setIcon(R.drawable.ic_chonchon);
        }
        // Button adjustment waits for the first global layout, when the grid has been measured;
        // addOnGlobalLayoutListener throws on an observer that is no longer alive, hence the
        // isAlive check.
        final GridLayout rootGridLayout = findViewById(R.id.rootgridlayout);
        ViewTreeObserver viewTreeObserver = rootGridLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logger.debug(TAG, "onGlobalLayout");
                    // The listener is removed through a freshly fetched observer, since the one
                    // captured above may have died, and removing it makes adjustButtons run once
                    // rather than on every later layout pass.
                    rootGridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    actionBar.adjustButtons(CameraControlSettingsActivity.this);
                }
            });
        }

        getIntent().getExtras();

        displayValues();

        // Switched on only after displayValues, so all the setText calls made while filling the
        // form happen before the watcher is told initialization is done.
        inputWatcher.setInitializationDone(true);
    }

    /**
     * Steps to the next control but stays at the last one: with getCount() of 3, index 1 becomes
     * 2, while index 2 stays 2. Pending edits are copied into the current control first, so they
     * belong to it and not to the control shown next. The change flag is cleared at the end
     * because those edits are now stored. The caller must refill the form afterwards, as onClickId
     * does.
     */
    public void incrementControlSettingsIndex() {
        if (inputWatcher.getInputHaveChanged()) {
            retrieveValues();
        }
        int controlSettingsIndex = Config.getInstanceControlSettingsIndex();
        if (controlSettingsIndex < (CameraControlList.getCount() - 1)) {
            controlSettingsIndex++;
            Config.setInstanceControlSettingsIndex(controlSettingsIndex);
        }
        // The save happens even at either end of the list, where the index did not move, so edits
        // copied in above are still written.
        saveConfigurationForActivity(this, false, false, false, false);
        inputWatcher.setInputHaveChanged(false);
    }

    /**
     * Mirror of incrementControlSettingsIndex that stops at 0: index 0 stays 0 and index 2 becomes
     * 1. Edits are copied back before the index changes, for the same reason.
     */
    public void decrementControlSettingsIndex() {
        if (inputWatcher.getInputHaveChanged()) {
            retrieveValues();
        }
        int controlSettingsIndex = Config.getInstanceControlSettingsIndex();
        if (controlSettingsIndex > 0) {
            controlSettingsIndex--;
            Config.setInstanceControlSettingsIndex(controlSettingsIndex);
        }
        saveConfigurationForActivity(this, false, false, false, false);
        inputWatcher.setInputHaveChanged(false);
    }

    /**
     * Fills the form from the control at the current index; if CameraControlList returns null for
     * it, nothing is touched and the previous contents stay. Each field is made read-only when the
     * control is owned by the system and editable otherwise, so moving from a system control to a
     * user one re-enables them.
     */
    public void displayValues() {
        CameraControl cameraControl = CameraControlList.getInstanceControlByNum(Config.getInstanceControlSettingsIndex());
        if (cameraControl != null) {
            EditText nameEdit = findViewById(R.id.nameedit);
            nameEdit.setText(cameraControl.getName());
            if (cameraControl.getOwnedBySystem()) {
                nameEdit.setEnabled(false);
            } else {
                nameEdit.setEnabled(true);
            }
            // The action bar title follows the control's name, replacing the fixed screen title
            // set in onCreate.
            actionBar.setTitle(cameraControl.getName());
            nameEdit.addTextChangedListener(inputWatcher);

            TextView descriptionEdit = findViewById(R.id.descriptionedit);
            descriptionEdit.setText(cameraControl.getDescription());
            if (cameraControl.getOwnedBySystem()) {
                descriptionEdit.setEnabled(false);
            } else {
                descriptionEdit.setEnabled(true);
            }
            descriptionEdit.addTextChangedListener(inputWatcher);

            // Only a label: it shows the owned-by-system text or is emptied, gets no watcher, and
            // is not read back by retrieveValues.
            TextView ownBySystemEdit = findViewById(R.id.ownbythesystem);
            if (cameraControl.getOwnedBySystem()) {
                ownBySystemEdit.setText(R.string.ownbythesystem);
            } else {
                ownBySystemEdit.setText("");
            }

            TextView rebootUrlstartEdit = findViewById(R.id.rebooturlstart);
            if (cameraControl.getOwnedBySystem()) {
                rebootUrlstartEdit.setEnabled(false);
            } else {
                rebootUrlstartEdit.setEnabled(true);
            }
            rebootUrlstartEdit.addTextChangedListener(inputWatcher);
            // Each URL field is cleared before the optional fill below, so a control with no
            // reboot URL, or with a null start or stop part, shows blank instead of text left over
            // from the previously shown control.
            rebootUrlstartEdit.setText("");

            TextView rebootUrlstopEdit = findViewById(R.id.rebooturlstop);
            if (cameraControl.getOwnedBySystem()) {
                rebootUrlstopEdit.setEnabled(false);
            } else {
                rebootUrlstopEdit.setEnabled(true);
            }
            rebootUrlstopEdit.addTextChangedListener(inputWatcher);
            rebootUrlstopEdit.setText("");

            // Reboot and reset URLs hang directly off the control; a null URL object or a null
            // part leaves the matching field empty.
            if (cameraControl.getCameraReboot() != null) {
                CameraControlURL cameraControlURL = cameraControl.getCameraReboot();

                if (cameraControlURL.getStartUrl() != null) {
                    rebootUrlstartEdit.setText(cameraControlURL.getStartUrl());
                }
                if (cameraControlURL.getStopUrl() != null) {
                    rebootUrlstopEdit.setText(cameraControlURL.getStopUrl());
                }
            }

            // Reset fields follow the reboot pattern exactly, using their own views and the object
            // from getCameraReset.
            TextView resetUrlstartEdit = findViewById(R.id.reseturlstart);
            if (cameraControl.getOwnedBySystem()) {
                resetUrlstartEdit.setEnabled(false);
            } else {
                resetUrlstartEdit.setEnabled(true);
            }
            resetUrlstartEdit.addTextChangedListener(inputWatcher);
            resetUrlstartEdit.setText("");

            TextView resetUrlstopEdit = findViewById(R.id.reseturlstop);
            if (cameraControl.getOwnedBySystem()) {
                resetUrlstopEdit.setEnabled(false);
            } else {
                resetUrlstopEdit.setEnabled(true);
            }
            resetUrlstopEdit.addTextChangedListener(inputWatcher);
            resetUrlstopEdit.setText("");

            if (cameraControl.getCameraReset() != null) {
                CameraControlURL cameraControlURL = cameraControl.getCameraReset();

                if (cameraControlURL.getStartUrl() != null) {
                    resetUrlstartEdit.setText(cameraControlURL.getStartUrl());
                }
                if (cameraControlURL.getStopUrl() != null) {
                    resetUrlstopEdit.setText(cameraControlURL.getStopUrl());
                }
            }


            TextView upurlstartEdit = findViewById(R.id.upurlstart);
            if (cameraControl.getOwnedBySystem()) {
                upurlstartEdit.setEnabled(false);
            } else {
                upurlstartEdit.setEnabled(true);
            }
            upurlstartEdit.addTextChangedListener(inputWatcher);
            upurlstartEdit.setText("");

            TextView upurlstopEdit = findViewById(R.id.upurlstop);
            if (cameraControl.getOwnedBySystem()) {
                upurlstopEdit.setEnabled(false);
            } else {
                upurlstopEdit.setEnabled(true);
            }
            upurlstopEdit.addTextChangedListener(inputWatcher);
            upurlstopEdit.setText("");

            // Move, zoom and focus URLs sit under a CameraControlMove, so both the move object and
            // the single direction must be non-null before the fields are filled; a null move
            // leaves all of these fields blank.
            if (cameraControl.getCameraMove() != null && cameraControl.getCameraMove().getCameraUp() != null) {
                CameraControlURL cameraControlURL = cameraControl.getCameraMove().getCameraUp();

                if (cameraControlURL.getStartUrl() != null) {
                    upurlstartEdit.setText(cameraControlURL.getStartUrl());
                }
                if (cameraControlURL.getStopUrl() != null) {
                    upurlstopEdit.setText(cameraControlURL.getStopUrl());
                }
            }


            TextView leftUrlstartEdit = findViewById(R.id.lefturlstart);
            if (cameraControl.getOwnedBySystem()) {
                leftUrlstartEdit.setEnabled(false);
            } else {
                leftUrlstartEdit.setEnabled(true);
            }
            leftUrlstartEdit.addTextChangedListener(inputWatcher);
            leftUrlstartEdit.setText("");

            TextView leftUrlstopEdit = findViewById(R.id.lefturlstop);
            if (cameraControl.getOwnedBySystem()) {
                leftUrlstopEdit.setEnabled(false);
            } else {
                leftUrlstopEdit.setEnabled(true);
            }
            leftUrlstopEdit.addTextChangedListener(inputWatcher);
            leftUrlstopEdit.setText("");

            if (cameraControl.getCameraMove() != null && cameraControl.getCameraMove().getCameraLeft() != null) {
                CameraControlURL cameraControlURL = cameraControl.getCameraMove().getCameraLeft();

                if (cameraControlURL.getStartUrl() != null) {
                    leftUrlstartEdit.setText(cameraControlURL.getStartUrl());
                }
                if (cameraControlURL.getStopUrl() != null) {
                    leftUrlstopEdit.setText(cameraControlURL.getStopUrl());
                }
            }

            TextView homeUrlstartEdit = findViewById(R.id.homeurlstart);
            if (cameraControl.getOwnedBySystem()) {
                homeUrlstartEdit.setEnabled(false);
            } else {
                homeUrlstartEdit.setEnabled(true);
            }
            homeUrlstartEdit.addTextChangedListener(inputWatcher);
            homeUrlstartEdit.setText("");

            TextView homeUrlstopEdit = findViewById(R.id.homeurlstop);
            if (cameraControl.getOwnedBySystem()) {
                homeUrlstopEdit.setEnabled(false);
            } else {
                homeUrlstopEdit.setEnabled(true);
            }
            homeUrlstopEdit.addTextChangedListener(inputWatcher);
            homeUrlstopEdit.setText("");

            if (cameraControl.getCameraMove() != null && cameraControl.getCameraMove().getCameraHome() != null) {
                CameraControlURL cameraControlURL = cameraControl.getCameraMove().getCameraHome();

                if (cameraControlURL.getStartUrl() != null) {
                    homeUrlstartEdit.setText(cameraControlURL.getStartUrl());
                }
                if (cameraControlURL.getStopUrl() != null) {
                    homeUrlstopEdit.setText(cameraControlURL.getStopUrl());
                }
            }


            TextView rightUrlstartEdit = findViewById(R.id.righturlstart);
            if (cameraControl.getOwnedBySystem()) {
                rightUrlstartEdit.setEnabled(false);
            } else {
                rightUrlstartEdit.setEnabled(true);
            }
            rightUrlstartEdit.addTextChangedListener(inputWatcher);
            rightUrlstartEdit.setText("");

            TextView rightUrlstopEdit = findViewById(R.id.righturlstop);
            if (cameraControl.getOwnedBySystem()) {
                rightUrlstopEdit.setEnabled(false);
            } else {
                rightUrlstopEdit.setEnabled(true);
            }
            rightUrlstopEdit.addTextChangedListener(inputWatcher);
            rightUrlstopEdit.setText("");

            if (cameraControl.getCameraMove() != null && cameraControl.getCameraMove().getCameraRight() != null) {
                CameraControlURL cameraControlURL = cameraControl.getCameraMove().getCameraRight();

                if (cameraControlURL.getStartUrl() != null) {
                    rightUrlstartEdit.setText(cameraControlURL.getStartUrl());
                }
                if (cameraControlURL.getStopUrl() != null) {
                    rightUrlstopEdit.setText(cameraControlURL.getStopUrl());
                }
            }

            TextView downurlstartEdit = findViewById(R.id.downurlstart);
            if (cameraControl.getOwnedBySystem()) {
                downurlstartEdit.setEnabled(false);
            } else {
                downurlstartEdit.setEnabled(true);
            }
            downurlstartEdit.addTextChangedListener(inputWatcher);
            downurlstartEdit.setText("");

            TextView downurlstopEdit = findViewById(R.id.downurlstop);
            if (cameraControl.getOwnedBySystem()) {
                downurlstopEdit.setEnabled(false);
            } else {
                downurlstopEdit.setEnabled(true);
            }
            downurlstopEdit.addTextChangedListener(inputWatcher);
            downurlstopEdit.setText("");

            if (cameraControl.getCameraMove() != null && cameraControl.getCameraMove().getCameraDown() != null) {
                CameraControlURL cameraControlURL = cameraControl.getCameraMove().getCameraDown();

                if (cameraControlURL.getStartUrl() != null) {
                    downurlstartEdit.setText(cameraControlURL.getStartUrl());
                }
                if (cameraControlURL.getStopUrl() != null) {
                    downurlstopEdit.setText(cameraControlURL.getStopUrl());
                }
            }


            // Zoom in and out are read from the same move object as the four directions and home.
            TextView zoomInUrlstartEdit = findViewById(R.id.zoominurlstart);
            if (cameraControl.getOwnedBySystem()) {
                zoomInUrlstartEdit.setEnabled(false);
            } else {
                zoomInUrlstartEdit.setEnabled(true);
            }
            zoomInUrlstartEdit.addTextChangedListener(inputWatcher);
            zoomInUrlstartEdit.setText("");

            TextView zoomInUrlstopEdit = findViewById(R.id.zoominurlstop);
            if (cameraControl.getOwnedBySystem()) {
                zoomInUrlstopEdit.setEnabled(false);
            } else {
                zoomInUrlstopEdit.setEnabled(true);
            }
            zoomInUrlstopEdit.addTextChangedListener(inputWatcher);
            zoomInUrlstopEdit.setText("");

            if (cameraControl.getCameraMove() != null && cameraControl.getCameraMove().getCameraZoomIn() != null) {
                CameraControlURL cameraControlURL = cameraControl.getCameraMove().getCameraZoomIn();

                if (cameraControlURL.getStartUrl() != null) {
                    zoomInUrlstartEdit.setText(cameraControlURL.getStartUrl());
                }
                if (cameraControlURL.getStopUrl() != null) {
                    zoomInUrlstopEdit.setText(cameraControlURL.getStopUrl());
                }
            }

            TextView zoomOutUrlstartEdit = findViewById(R.id.zoomouturlstart);
            if (cameraControl.getOwnedBySystem()) {
                zoomOutUrlstartEdit.setEnabled(false);
            } else {
                zoomOutUrlstartEdit.setEnabled(true);
            }
            zoomOutUrlstartEdit.addTextChangedListener(inputWatcher);
            zoomOutUrlstartEdit.setText("");

            TextView zoomOutUrlstopEdit = findViewById(R.id.zoomouturlstop);
            if (cameraControl.getOwnedBySystem()) {
                zoomOutUrlstopEdit.setEnabled(false);
            } else {
                zoomOutUrlstopEdit.setEnabled(true);
            }
            zoomOutUrlstopEdit.addTextChangedListener(inputWatcher);
            zoomOutUrlstopEdit.setText("");

            if (cameraControl.getCameraMove() != null && cameraControl.getCameraMove().getCameraZoomOut() != null) {
                CameraControlURL cameraControlURL = cameraControl.getCameraMove().getCameraZoomOut();

                if (cameraControlURL.getStartUrl() != null) {
                    zoomOutUrlstartEdit.setText(cameraControlURL.getStartUrl());
                }
                if (cameraControlURL.getStopUrl() != null) {
                    zoomOutUrlstopEdit.setText(cameraControlURL.getStopUrl());
                }
            }

            // Focus far and near also come from the move object, and they are the last fields
            // filled.
            TextView focusFarUrlstartEdit = findViewById(R.id.focusfarurlstart);
            if (cameraControl.getOwnedBySystem()) {
                focusFarUrlstartEdit.setEnabled(false);
            } else {
                focusFarUrlstartEdit.setEnabled(true);
            }
            focusFarUrlstartEdit.addTextChangedListener(inputWatcher);
            focusFarUrlstartEdit.setText("");

            TextView focusFarUrlstopEdit = findViewById(R.id.focusfarurlstop);
            if (cameraControl.getOwnedBySystem()) {
                focusFarUrlstopEdit.setEnabled(false);
            } else {
                focusFarUrlstopEdit.setEnabled(true);
            }
            focusFarUrlstopEdit.addTextChangedListener(inputWatcher);
            focusFarUrlstopEdit.setText("");

            if (cameraControl.getCameraMove() != null && cameraControl.getCameraMove().getCameraFocusFar() != null) {
                CameraControlURL cameraControlURL = cameraControl.getCameraMove().getCameraFocusFar();

                if (cameraControlURL.getStartUrl() != null) {
                    focusFarUrlstartEdit.setText(cameraControlURL.getStartUrl());
                }
                if (cameraControlURL.getStopUrl() != null) {
                    focusFarUrlstopEdit.setText(cameraControlURL.getStopUrl());
                }
            }

            TextView focusNearUrlstartEdit = findViewById(R.id.focusnearurlstart);
            if (cameraControl.getOwnedBySystem()) {
                focusNearUrlstartEdit.setEnabled(false);
            } else {
                focusNearUrlstartEdit.setEnabled(true);
            }
            focusNearUrlstartEdit.addTextChangedListener(inputWatcher);
            focusNearUrlstartEdit.setText("");

            TextView focusNearUrlstopEdit = findViewById(R.id.focusnearurlstop);
            if (cameraControl.getOwnedBySystem()) {
                focusNearUrlstopEdit.setEnabled(false);
            } else {
                focusNearUrlstopEdit.setEnabled(true);
            }
            focusNearUrlstopEdit.addTextChangedListener(inputWatcher);
            focusNearUrlstopEdit.setText("");

            if (cameraControl.getCameraMove() != null && cameraControl.getCameraMove().getCameraFocusNear() != null) {
                CameraControlURL cameraControlURL = cameraControl.getCameraMove().getCameraFocusNear();

                if (cameraControlURL.getStartUrl() != null) {
                    focusNearUrlstartEdit.setText(cameraControlURL.getStartUrl());
                }
                if (cameraControlURL.getStopUrl() != null) {
                    focusNearUrlstopEdit.setText(cameraControlURL.getStopUrl());
                }
            }
        }
    }

    /**
     * Initialise the contents of the action bar menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // If there is no custom menu for action bar, inflate default menu.
        if (actionBar.getStandardMenu()) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.layout.menu_control_settings, menu);
        }
        // Returning true shows the menu even when nothing was inflated above, in which case it is
        // empty.
        return true;
    }

    /**
     * Copies the form back into the control at the current index, the reverse of displayValues,
     * changing that object in place; no save happens here. Fields are read even when they were
     * disabled for a system-owned control, so the values shown are written back. Any missing URL
     * holder or move object is first created empty, so after one call the control has a URL object
     * for every action, possibly holding empty strings, which a later displayValues shows as blank
     * just like null.
     */
    public void retrieveValues() {
        CameraControl cameraControl = CameraControlList.getInstanceControlByNum(Config.getInstanceControlSettingsIndex());
        if (cameraControl != null) {
            TextView nameTextView = findViewById(R.id.nameedit);
            cameraControl.setName(nameTextView.getText().toString());

            TextView descriptionTextView = findViewById(R.id.descriptionedit);
            cameraControl.setDescription(descriptionTextView.getText().toString());

            // A missing reboot URL is replaced by one with empty start and stop, so the setters
            // below always have an object to write to.
            if (cameraControl.getCameraReboot() == null) {
                cameraControl.setCameraReboot(new CameraControlURL("", ""));
            }
            CameraControlURL cameraControlURL = cameraControl.getCameraReboot();
            TextView rebootUrlstartTextView = findViewById(R.id.rebooturlstart);
            String rebootstartUrl = rebootUrlstartTextView.getText().toString();
            cameraControlURL.setStartUrl(rebootstartUrl);

            TextView rebootUrlstopTextView = findViewById(R.id.rebooturlstop);
            String rebootstopUrl = rebootUrlstopTextView.getText().toString();
            cameraControlURL.setStopUrl(rebootstopUrl);
            // Storing the object fetched above keeps the control pointing at it whether or not it
            // was just created.
            cameraControl.setCameraReboot(cameraControlURL);

            if (cameraControl.getCameraReset() == null) {
                cameraControl.setCameraReset(new CameraControlURL("", ""));
            }
            cameraControlURL = cameraControl.getCameraReset();
            TextView resetUrlstartTextView = findViewById(R.id.reseturlstart);
            String resetUrlstart = resetUrlstartTextView.getText().toString();
            cameraControlURL.setStartUrl(resetUrlstart);

            TextView resetUrlstopTextView = findViewById(R.id.reseturlstop);
            String resetUrlstop = resetUrlstopTextView.getText().toString();
            cameraControlURL.setStopUrl(resetUrlstop);
            cameraControl.setCameraReset(cameraControlURL);


        }
        // The move URLs are handled outside the block above, so this second check is what keeps a
        // null control from reaching them.
        if (cameraControl == null) {
            return;
        }
        // Creates the move holder when it is absent, so each direction, zoom and focus entry below
        // can be created and filled under it.
        if (cameraControl.getCameraMove() == null) {
            cameraControl.setCameraMove(new CameraControlMove());
        }

        CameraControlMove cameraControlMove = cameraControl.getCameraMove();
        if (cameraControlMove.getCameraUp() == null) {
            cameraControlMove.setCameraUp(new CameraControlURL("", ""));
        }
        // cameraControlURL is reused for each action in turn; every block fetches the object again
        // after its null check, so it writes into the one now stored in the move.
        CameraControlURL cameraControlURL = cameraControlMove.getCameraUp();
        TextView upUrlstartTextView = findViewById(R.id.upurlstart);
        String upstartUrl = upUrlstartTextView.getText().toString();
        cameraControlURL.setStartUrl(upstartUrl);

        TextView upUrlstopTextView = findViewById(R.id.upurlstop);
        String upstopUrl = upUrlstopTextView.getText().toString();
        cameraControlURL.setStopUrl(upstopUrl);
        cameraControlMove.setCameraUp(cameraControlURL);

        if (cameraControlMove.getCameraLeft() == null) {
            cameraControlMove.setCameraLeft(new CameraControlURL("", ""));
        }
        cameraControlURL = cameraControlMove.getCameraLeft();
        TextView leftUrlstartTextView = findViewById(R.id.lefturlstart);
        String leftstartUrl = leftUrlstartTextView.getText().toString();
        cameraControlURL.setStartUrl(leftstartUrl);

        TextView leftUrlstopTextView = findViewById(R.id.lefturlstop);
        String leftstopUrl = leftUrlstopTextView.getText().toString();
        cameraControlURL.setStopUrl(leftstopUrl);
        cameraControlMove.setCameraLeft(cameraControlURL);

        if (cameraControlMove.getCameraHome() == null) {
            cameraControlMove.setCameraHome(new CameraControlURL("", ""));
        }
        cameraControlURL = cameraControlMove.getCameraHome();
        TextView homeUrlstartTextView = findViewById(R.id.homeurlstart);
        String homestartUrl = homeUrlstartTextView.getText().toString();
        cameraControlURL.setStartUrl(homestartUrl);

        TextView homeUrlstopTextView = findViewById(R.id.homeurlstop);
        String homestopUrl = homeUrlstopTextView.getText().toString();
        cameraControlURL.setStopUrl(homestopUrl);
        cameraControlMove.setCameraHome(cameraControlURL);

        if (cameraControlMove.getCameraRight() == null) {
            cameraControlMove.setCameraRight(new CameraControlURL("", ""));
        }
        cameraControlURL = cameraControlMove.getCameraRight();
        TextView rightUrlstartTextView = findViewById(R.id.righturlstart);
        String rightstartUrl = rightUrlstartTextView.getText().toString();
        cameraControlURL.setStartUrl(rightstartUrl);

        TextView rightUrlstopTextView = findViewById(R.id.righturlstop);
        String rightstopUrl = rightUrlstopTextView.getText().toString();
        cameraControlURL.setStopUrl(rightstopUrl);
        cameraControlMove.setCameraRight(cameraControlURL);

        if (cameraControlMove.getCameraDown() == null) {
            cameraControlMove.setCameraDown(new CameraControlURL("", ""));
        }
        cameraControlURL = cameraControlMove.getCameraDown();
        TextView downUrlstartTextView = findViewById(R.id.downurlstart);
        String downstartUrl = downUrlstartTextView.getText().toString();
        cameraControlURL.setStartUrl(downstartUrl);

        TextView downUrlstopTextView = findViewById(R.id.downurlstop);
        String downstopUrl = downUrlstopTextView.getText().toString();
        cameraControlURL.setStopUrl(downstopUrl);
        cameraControlMove.setCameraDown(cameraControlURL);

        if (cameraControlMove.getCameraZoomIn() == null) {
            cameraControlMove.setCameraZoomIn(new CameraControlURL("", ""));
        }
        cameraControlURL = cameraControlMove.getCameraZoomIn();
        TextView zoomInUrlstartTextView = findViewById(R.id.zoominurlstart);
        String zoomInstartUrl = zoomInUrlstartTextView.getText().toString();
        cameraControlURL.setStartUrl(zoomInstartUrl);

        TextView zoomInUrlstopTextView = findViewById(R.id.zoominurlstop);
        String zoomInstopUrl = zoomInUrlstopTextView.getText().toString();
        cameraControlURL.setStopUrl(zoomInstopUrl);
        cameraControlMove.setCameraZoomIn(cameraControlURL);

        if (cameraControlMove.getCameraZoomOut() == null) {
            cameraControlMove.setCameraZoomOut(new CameraControlURL("", ""));
        }
        cameraControlURL = cameraControlMove.getCameraZoomOut();
        TextView zoomOutUrlstartTextView = findViewById(R.id.zoomouturlstart);
        String zoomOutstartUrl = zoomOutUrlstartTextView.getText().toString();
        cameraControlURL.setStartUrl(zoomOutstartUrl);

        TextView zoomOutUrlstopTextView = findViewById(R.id.zoomouturlstop);
        String zoomOutstopUrl = zoomOutUrlstopTextView.getText().toString();
        cameraControlURL.setStopUrl(zoomOutstopUrl);
        cameraControlMove.setCameraZoomOut(cameraControlURL);

        if (cameraControlMove.getCameraFocusFar() == null) {
            cameraControlMove.setCameraFocusFar(new CameraControlURL("", ""));
        }
        cameraControlURL = cameraControlMove.getCameraFocusFar();
        TextView focusFarUrlstartTextView = findViewById(R.id.focusfarurlstart);
        String focusFarstartUrl = focusFarUrlstartTextView.getText().toString();
        cameraControlURL.setStartUrl(focusFarstartUrl);

        TextView focusFarUrlstopTextView = findViewById(R.id.focusfarurlstop);
        String focusFarstopUrl = focusFarUrlstopTextView.getText().toString();
        cameraControlURL.setStopUrl(focusFarstopUrl);
        cameraControlMove.setCameraFocusFar(cameraControlURL);

        if (cameraControlMove.getCameraFocusNear() == null) {
            cameraControlMove.setCameraFocusNear(new CameraControlURL("", ""));
        }
        cameraControlURL = cameraControlMove.getCameraFocusNear();
        TextView focusNearUrlstartTextView = findViewById(R.id.focusnearurlstart);
        String focusNearstartUrl = focusNearUrlstartTextView.getText().toString();
        cameraControlURL.setStartUrl(focusNearstartUrl);

        TextView focusNearUrlstopTextView = findViewById(R.id.focusnearurlstop);
        String focusNearstopUrl = focusNearUrlstopTextView.getText().toString();
        cameraControlURL.setStopUrl(focusNearstopUrl);
        cameraControlMove.setCameraFocusNear(cameraControlURL);

        // Attaches the move object, which was already changed in place through cameraControlMove.
        cameraControl.setCameraMove(cameraControlMove);

    }


    /*=========================================================================
    Buttons
     =========================================================================*/

    @Override
    public boolean onClickId(int id) {
        // Shared handler for buttons and menu items. returnValue is still true in the back and
        // next branches, so it also serves as the true passed to setInitializationDone there.
        Boolean returnValue = true;
        // Back and next first move the index, which stores pending edits and saves. They then
        // reset the watcher before refilling the form, and mark initialization done once the
        // fields hold the new control.
        if (id == R.id.back) {
            decrementControlSettingsIndex();
            inputWatcher.reset();
            displayValues();
            inputWatcher.setInitializationDone(returnValue);
        } else if (id == R.id.next) {
            incrementControlSettingsIndex();
            inputWatcher.reset();
            displayValues();
            inputWatcher.setInitializationDone(returnValue);
        } else if ((id == R.id.saveconfig) || (id == R.id.save)) {
            retrieveValues();
            saveConfigurationForActivity(this, true, true, false, true);
            inputWatcher.setInputHaveChanged(false);
        } else {
            // Ids this screen does not handle go to the base activity, and its answer is returned.
            returnValue = super.onClickId(id);
        }
        return returnValue;
    }

    /**
     * Gives the base activity the first chance at a menu item. Only when the base reports the item
     * unhandled is its id passed to onClickId, so menu entries using the back, next or save ids
     * act like the matching buttons.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // Let the base class handle the item first
        Boolean returnValue = super.onOptionsItemSelected(menuItem);
        if (returnValue) {
            return returnValue;
        }

        // Call generic method for all menus
        returnValue = onClickId(menuItem.getItemId());

        return returnValue;
    }

    /**
     * Does nothing and always returns true.
     */
    public boolean startActivity() {
        return true;
    }

    /**
     * Does nothing and always returns true.
     */
    public boolean stopActivity() {
        return true;
    }

    /**
     * Returns false for every touch, so no touch event is reported as handled here.
     */
    public boolean onTouch(View v, MotionEvent e) {
        return false;
    }

    /**
     * View clicks use the same id dispatch as menu items, through onClickId; its boolean result is
     * dropped.
     */
    @Override
    public void onClick(View v) {
        v.getId();
        Logger.debug(TAG, "onClick");
        onClickId(v.getId());
    }

    /**
     * Selection events from adapter views are ignored on this screen.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    }

    /**
     * Nothing happens when a selection is cleared.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Unsaved edits are copied into the in-memory control before leaving, so the list holds them;
     * this method itself makes no save call.
     */
    public void onBackPressed() {
        if (inputWatcher.getInputHaveChanged()) {
            retrieveValues();
        }
        super.onBackPressed();
    }

    /**
     * Does the same copy-back on stop, which also covers leaving the screen by means other than
     * the back key; as with onBackPressed, nothing here saves.
     */
    public void onStop() {
        if (inputWatcher.getInputHaveChanged()) {
            retrieveValues();
        }
        super.onStop();
    }

}
