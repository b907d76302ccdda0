/*
 * Edits the stored camera entries one at a time: the entry picked by the shared config's camera
 * settings index is copied into the form by displayValues and copied back into that Camera object
 * by retrieveValues. onCreate fills the model, dimension and control spinners from the config
 * lists before displayValues selects entries in them, then marks the input watcher ready. The back
 * and next buttons fold any pending edits into the current camera, move the shared index within
 * bounds, save, and redraw the form. Saving, leaving and stopping all go through retrieveValues,
 * so the index must still point at the edited camera when it runs.
 */
package org.syrovan.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.syrovan.camera.intent.IntentRequests;
import org.syrovan.camera.normal.MCActionBar;
import org.syrovan.camera.normal.MCNormalActivityBase;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraControl;
import org.syrovan.config.CameraControlList;
import org.syrovan.config.CameraDimension;
import org.syrovan.config.CameraDimensionList;
import org.syrovan.config.CameraList;
import org.syrovan.config.CameraModel;
import org.syrovan.config.CameraModelList;
import org.syrovan.config.Config;
import org.syrovan.utils.Logger;
import org.syrovan.utils.StyleUtils;

public class CameraSettingsActivity extends MCNormalActivityBase
{
    private static final String TAG = "CameraSettingsActivity";

    /**
     * Tracks whether any text field or checkbox changed since the form was last filled or saved;
     * its changed flag decides whether navigation, back and stop copy the form into the camera
     * first.
     */
    private MCInputWatcher inputWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger.debug(TAG, "onCreate");

        // The configuration is loaded first so everything below reads current Config values, and
        // setTheme has to run before super.onCreate and setContentView to apply to the inflated
        // views.
        loadConfigurationOnce(this, true, true);
        setTheme(StyleUtils.getStyle(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_settings);

        inputWatcher = new MCInputWatcher();

        // The custom bar layout is used only when the config asks for it; onCreateOptionsMenu
        // later checks actionBar.getStandardMenu to decide whether to inflate the options menu.
        if (Config.getInstanceUseCustomMenu())
        {
            actionBar = new MCActionBar(this, this,  R.layout.action_bar_camera_settings);
            actionBar.setTitle(R.string.camerasettingstitle);
        }
        else
        {
            actionBar = new MCActionBar(this);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);
            actionBar.setTitle(R.string.camerasettingstitle);
            actionBar.setIcon(R.drawable.ic_chonchon);
        }

        final GridLayout rootGridLayout = findViewById(R.id.rootgridlayout);
        ViewTreeObserver vto = rootGridLayout.getViewTreeObserver();
        if (vto.isAlive())
        {
            // The listener removes itself on its first callback, so adjustButtons runs once, after
            // the grid has been laid out and view sizes are known.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logger.debug(TAG, "onGlobalLayout");
                    rootGridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    actionBar.adjustButtons(CameraSettingsActivity.this);
                }
            });
        }

        getIntent().getExtras();
        // The spinner adapters must exist before displayValues, because it selects entries by
        // position; the watcher is marked ready only after every field holds the stored values.
        updateModelSpinner();
        updateDimensionSpinner(R.id.photodimensions);
        updateDimensionSpinner(R.id.videodimensions);
        updateControlSpinner();
        displayValues();

        inputWatcher.setInitializationDone(true);
    }

    @Override
    public boolean startActivity()
    {
        return true;
    }

    @Override
    public boolean stopActivity()
    {
        return true;
    }

    /**
     * Moves to the next camera, stopping at the last one: with three cameras and index 2 the index
     * stays 2, but the save still runs. Pending edits are copied first, while the index still
     * names the camera they belong to; doing it after the increment would write them into the next
     * camera. The changed flag is cleared because those edits are now part of the saved
     * configuration.
     */
    public void incrementCameraSettingsIndex()
    {
        if (inputWatcher.getInputHaveChanged())
            retrieveValues();

        int cameraSettingsIndex = Config.getInstanceCameraSettingsIndex();
        if (cameraSettingsIndex < (CameraList.getCount() - 1))
        {
            cameraSettingsIndex++;
            Config.setInstanceCameraSettingsIndex(cameraSettingsIndex);
        }

        saveConfigurationForActivity(this, false, false, false, false);
        inputWatcher.setInputHaveChanged(false);
    }

    /**
     * Mirror of incrementCameraSettingsIndex with a floor of 0: at index 0 the index is unchanged,
     * but pending edits are still retrieved and saved.
     */
    public void decrementCameraSettingsIndex()
    {
        if (inputWatcher.getInputHaveChanged())
            retrieveValues();

        int cameraSettingsIndex = Config.getInstanceCameraSettingsIndex();
        if (cameraSettingsIndex > 0)
        {
            cameraSettingsIndex--;
            Config.setInstanceCameraSettingsIndex(cameraSettingsIndex);
        }

        saveConfigurationForActivity(this, false, false, false, false);
        inputWatcher.setInputHaveChanged(false);
    }

    /**
     * Copies the camera at the current settings index into every form field and attaches the
     * watcher to each; nothing happens when no camera exists at that index. Spinner entries are
     * chosen by looking up each referenced object's name in its list, and a null object, a null
     * name or a name not found (negative index) leaves that spinner on its current selection.
     */
    public void displayValues()
    {
        int cameraSettingsIndex = Config.getInstanceCameraSettingsIndex();
        Camera camera = CameraList.getCameraByNum(cameraSettingsIndex);
        if (camera != null)
        {
            EditText name = findViewById(R.id.nameedit);
            name.setText(camera.getName());
            // The action bar title follows the camera name; retrieveValues updates it the same way
            // after the name is edited.
            actionBar.setTitle(camera.getName());
            name.addTextChangedListener(inputWatcher);

            CameraModel cameraModel = camera.getCameraModel();
            if (cameraModel != null && cameraModel.getName() != null)
            {
                int modelIndex = CameraModelList.getInstanceModelIndex(cameraModel.getName());
                if (modelIndex >= 0)
                {
                    Spinner modelsSpinner = findViewById(R.id.models);
                    modelsSpinner.setSelection(modelIndex);
                }
            }

            CameraDimension photoDimension = camera.getPhotoDimension();
            if (photoDimension != null && photoDimension.getName() != null)
            {
                int dimensionIndex = CameraDimensionList.getInstanceDimensionIndex(photoDimension.getName());
                if (dimensionIndex >= 0)
                {
                    Spinner dimensionsSpinner = findViewById(R.id.photodimensions);
                    dimensionsSpinner.setSelection(dimensionIndex);
                }
            }

            CameraDimension videoDimension = camera.getVideoDimension();
            if (videoDimension != null && videoDimension.getName() != null)
            {
                int dimensionIndex = CameraDimensionList.getInstanceDimensionIndex(videoDimension.getName());
                if (dimensionIndex >= 0)
                {
                    Spinner dimensionsSpinner = findViewById(R.id.videodimensions);
                    dimensionsSpinner.setSelection(dimensionIndex);
                }
            }

            CameraControl cameraControl = camera.getCameraControl();
            if (cameraControl != null && cameraControl.getName() != null)
            {
                int controlIndex = CameraControlList.getInstanceControlIndex(cameraControl.getName());
                if (controlIndex >= 0)
                {
                    Spinner controlsSpinner = findViewById(R.id.controls);
                    controlsSpinner.setSelection(controlIndex);
                }
            }

            TextView description = findViewById(R.id.descriptionedit);
            description.setText(camera.getDescription());
            description.addTextChangedListener(inputWatcher);

            TextView intranethostname = findViewById(R.id.intranethostnameedit);
            intranethostname.setText(camera.getIntranetHost());
            intranethostname.addTextChangedListener(inputWatcher);

            TextView intranetvideoport = findViewById(R.id.intranetvideoportedit);
            // Port values are shown through toString, so each port field holds text;
            // retrieveValues passes the edited text straight back to the Camera setters.
            intranetvideoport.setText(camera.getIntranetVideoPort().toString());
            intranetvideoport.addTextChangedListener(inputWatcher);

            TextView intranetphotoport = findViewById(R.id.intranetphotoportedit);
            intranetphotoport.setText(camera.getIntranetPhotoPort().toString());
            intranetphotoport.addTextChangedListener(inputWatcher);

            TextView intranetcontrolport = findViewById(R.id.intranetcontrolportedit);
            intranetcontrolport.setText(camera.getIntranetControlPort().toString());
            intranetcontrolport.addTextChangedListener(inputWatcher);

            TextView externalhostname = findViewById(R.id.internetnameedit);
            externalhostname.setText(camera.getInternetHost());
            externalhostname.addTextChangedListener(inputWatcher);

            TextView externalvideoport = findViewById(R.id.internetvideoportedit);
            externalvideoport.setText(camera.getInternetVideoPort().toString());
            externalvideoport.addTextChangedListener(inputWatcher);

            TextView externalphotoport = findViewById(R.id.internetphotoportedit);
            externalphotoport.setText(camera.getInternetPhotoPort().toString());
            externalphotoport.addTextChangedListener(inputWatcher);

            Logger.debug(TAG, "Internet Control Port :" + camera.getInternetControlPort());
            TextView externalcontrolport = findViewById(R.id.internetcontrolportedit);
            externalcontrolport.setText(camera.getInternetControlPort().toString());
            externalcontrolport.addTextChangedListener(inputWatcher);

            TextView username = findViewById(R.id.usernameedit);
            username.setText(camera.getUsername());
            username.addTextChangedListener(inputWatcher);

            TextView password = findViewById(R.id.passwordedit);
            password.setText(camera.getPassword());
            password.addTextChangedListener(inputWatcher);

            CheckBox rtspovertcpedit = findViewById(R.id.rtspovertcpedit);
            rtspovertcpedit.setChecked(camera.getRtspOverTCP());
            rtspovertcpedit.setOnCheckedChangeListener(inputWatcher);

            CheckBox rtspovertcpinternetedit = findViewById(R.id.rtspovertcpinternetedit);
            rtspovertcpinternetedit.setChecked(camera.getRtspOverTCPOnInternet());
            rtspovertcpinternetedit.setOnCheckedChangeListener(inputWatcher);

            // Live view is forced on when video conversion is off
            if (!camera.getUseVideoConversion())
                camera.setUseLiveView(true);

            // The rule above changes the Camera object itself, not only the form, so when video
            // conversion is off the live view box is always shown checked and the two boxes are
            // never both displayed unchecked.
            CheckBox uselive = findViewById(R.id.useLiveView);
            uselive.setChecked(camera.getUseLiveView());
            uselive.setOnCheckedChangeListener(inputWatcher);

            CheckBox usevideo = findViewById(R.id.useVideoConversion);
            usevideo.setChecked(camera.getUseVideoConversion());
            usevideo.setOnCheckedChangeListener(inputWatcher);

            CheckBox use360 = findViewById(R.id.onPanorama);
            use360.setChecked(camera.getOnPanorama());
            use360.setOnCheckedChangeListener(inputWatcher);

            CheckBox enableAudio = findViewById(R.id.enableAudio);
            enableAudio.setChecked(camera.getEnableAudio());
            enableAudio.setOnCheckedChangeListener(inputWatcher);

            CheckBox skipRtspFrames = findViewById(R.id.skipRtspFrames);
            skipRtspFrames.setChecked(camera.getSkipRtspFrames());
            skipRtspFrames.setOnCheckedChangeListener(inputWatcher);

            CheckBox useSSL = findViewById(R.id.useSSL);
            useSSL.setChecked(camera.getUseSSL());
            useSSL.setOnCheckedChangeListener(inputWatcher);
        }
    }

    /**
     * Builds the model spinner from the model names in list order, so spinner position i shows the
     * model at list index i; both displayValues and retrieveValues depend on that match. The
     * activity itself receives the selection events.
     */
    public void updateModelSpinner()
    {
        List<CameraModel> cameraModelList = CameraModelList.getInstanceCameraModelList();
        String[] cameraModelNames = new String[cameraModelList.size()];
        for (int i = 0; i < cameraModelList.size(); i++)
            cameraModelNames[i] = cameraModelList.get(i).getName();

        final Spinner spinner = findViewById(R.id.models);
        spinner.setEnabled(false);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, cameraModelNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setEnabled(true);
        spinner.setOnItemSelectedListener(this);
    }

    /**
     * Same construction as the model spinner, shared by the photo and video spinners, which
     * therefore offer the same dimension list.
     */
    public void updateDimensionSpinner(int spinnerId)
    {
        List<CameraDimension> cameraDimensionList = CameraDimensionList.getInstanceCameraDimensionList();
        String[] cameraDimensionNames = new String[cameraDimensionList.size()];
        for (int i = 0; i < cameraDimensionList.size(); i++)
            cameraDimensionNames[i] = cameraDimensionList.get(i).getName();

        final Spinner spinner = findViewById(spinnerId);
        spinner.setEnabled(false);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, cameraDimensionNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setEnabled(true);
        spinner.setOnItemSelectedListener(this);
    }

    /**
     * Same construction again for the camera control list, with positions matching the control
     * list order.
     */
    public void updateControlSpinner()
    {
        List<CameraControl> cameraControlList = CameraControlList.getInstanceCameraControlList();
        String[] cameraControlNames = new String[cameraControlList.size()];
        for (int i = 0; i < cameraControlList.size(); i++)
            cameraControlNames[i] = cameraControlList.get(i).getName();

        final Spinner spinner = findViewById(R.id.controls);
        spinner.setEnabled(false);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, cameraControlNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setEnabled(true);
        spinner.setOnItemSelectedListener(this);
    }

    /**
     * The options menu is inflated only when the action bar uses the standard menu; returning true
     * in both cases lets the framework show whatever the menu holds.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (actionBar.getStandardMenu())
        {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.layout.menu_camera_settings, menu);
        }

        return true;
    }

    /**
     * Writes every form field back into the camera at the current settings index, in memory only;
     * saving is left to callers such as the save button and the navigation methods. A missing
     * camera at that index makes this a no-op.
     */
    public void retrieveValues()
    {
        int cameraSettingsIndex = Config.getInstanceCameraSettingsIndex();
        Camera camera = CameraList.getCameraByNum(cameraSettingsIndex);
        if (camera != null)
        {
            TextView name = findViewById(R.id.nameedit);
            camera.setName(name.getText().toString());
            actionBar.setTitle(camera.getName());

            Spinner modelsSpinner = findViewById(R.id.models);
            // For an ArrayAdapter the item id is the item's position, so this is the list index
            // that getInstanceModelByNum receives, by the ordering set in updateModelSpinner; the
            // other three spinners work the same way.
            int modelId = (int) modelsSpinner.getSelectedItemId();
            CameraModel cameraModel = CameraModelList.getInstanceModelByNum(modelId);
            camera.setCameraModel(cameraModel);

            Spinner controlsSpinner = findViewById(R.id.controls);
            int controlId = (int) controlsSpinner.getSelectedItemId();
            CameraControl cameraControl = CameraControlList.getInstanceControlByNum(controlId);
            camera.setCameraControl(cameraControl);

            Spinner photoDimensionsSpinner = findViewById(R.id.photodimensions);
            int photoDimensionId = (int) photoDimensionsSpinner.getSelectedItemId();
            CameraDimension photoDimension = CameraDimensionList.getInstanceDimensionByNum(photoDimensionId);
            camera.setPhotoDimension(photoDimension);

            Spinner videoDimensionsSpinner = findViewById(R.id.videodimensions);
            int videoDimensionId = (int) videoDimensionsSpinner.getSelectedItemId();
            CameraDimension videoDimension = CameraDimensionList.getInstanceDimensionByNum(videoDimensionId);
            camera.setVideoDimension(videoDimension);

            TextView description = findViewById(R.id.descriptionedit);
            camera.setDescription(description.getText().toString());

            TextView intranethostname = findViewById(R.id.intranethostnameedit);
            camera.setIntranetHost(intranethostname.getText().toString());

            TextView intranetvideoport = findViewById(R.id.intranetvideoportedit);
            camera.setIntranetVideoPort(intranetvideoport.getText().toString());

            TextView intranetphotoport = findViewById(R.id.intranetphotoportedit);
            camera.setIntranetPhotoPort(intranetphotoport.getText().toString());

            TextView intranetcontrolport = findViewById(R.id.intranetcontrolportedit);
            camera.setIntranetControlPort(intranetcontrolport.getText().toString());

            TextView externalhostname = findViewById(R.id.internetnameedit);
            camera.setInternetHost(externalhostname.getText().toString());

            TextView externalvideoport = findViewById(R.id.internetvideoportedit);
            camera.setInternetVideoPort(externalvideoport.getText().toString());

            TextView externalphotoport = findViewById(R.id.internetphotoportedit);
            camera.setInternetPhotoPort(externalphotoport.getText().toString());

            TextView externalcontrolport = findViewById(R.id.internetcontrolportedit);
            camera.setInternetControlPort(externalcontrolport.getText().toString());

            TextView username = findViewById(R.id.usernameedit);
            camera.setUsername(username.getText().toString());

            TextView password = findViewById(R.id.passwordedit);
            camera.setPassword(password.getText().toString());

            CheckBox rtspOverTcpEdit = findViewById(R.id.rtspovertcpedit);
            camera.setRtspOverTCP(rtspOverTcpEdit.isChecked());

            CheckBox rtspOverTcpInternetEdit = findViewById(R.id.rtspovertcpinternetedit);
            camera.setRtspOverTCPOnInternet(rtspOverTcpInternetEdit.isChecked());

            CheckBox useLiveView = findViewById(R.id.useLiveView);
            camera.setUseLiveView(useLiveView.isChecked());

            CheckBox useVideoConversion = findViewById(R.id.useVideoConversion);
            camera.setUseVideoConversion(useVideoConversion.isChecked());

            CheckBox onPanorama = findViewById(R.id.onPanorama);
            camera.setOnPanorama(onPanorama.isChecked());

            CheckBox enableAudio = findViewById(R.id.enableAudio);
            camera.setEnableAudio(enableAudio.isChecked());

            CheckBox skipRtspFrames = findViewById(R.id.skipRtspFrames);
            camera.setSkipRtspFrames(skipRtspFrames.isChecked());

            CheckBox useSSL = findViewById(R.id.useSSL);
            camera.setUseSSL(useSSL.isChecked());
        }
    }

    /**
     * Dispatches clicks from views and menu items by id; ids not handled here go to the base
     * class.
     */
    @Override
    public boolean onClickId(int id)
    {
        if (id == R.id.back)
        {
            // The decrement saves any edits first; the watcher is then reset before displayValues
            // refills the form and marked ready again once the new camera is shown. The next
            // branch follows the same order.
            decrementCameraSettingsIndex();
            inputWatcher.reset();
            displayValues();
            inputWatcher.setInitializationDone(true);
            return true;
        }
        else if (id == R.id.next)
        {
            incrementCameraSettingsIndex();
            inputWatcher.reset();
            displayValues();
            inputWatcher.setInitializationDone(true);
            return true;
        }
        else if ((id == R.id.saveconfig) || (id == R.id.save))
        {
            // Unlike back and next, save copies the form whether or not the watcher saw a change,
            // and saves with its own set of flags.
            retrieveValues();
            saveConfigurationForActivity(this, true, true, false, true);
            inputWatcher.setInputHaveChanged(false);
            return true;
        }
        else if (id == R.id.useLiveView)
        {
            // Live view and video conversion act as exclusive options: checking one unchecks the
            // other, while unchecking one leaves the other unchanged.
            CheckBox useLiveView = findViewById(R.id.useLiveView);
            CheckBox useVideoConversion = findViewById(R.id.useVideoConversion);
            if (useLiveView.isChecked())
            {
                useVideoConversion.setChecked(false);
            }
            return true;
        }
        else if (id == R.id.useVideoConversion)
        {
            CheckBox useLiveView = findViewById(R.id.useLiveView);
            CheckBox useVideoConversion = findViewById(R.id.useVideoConversion);
            if (useVideoConversion.isChecked())
            {
                useLiveView.setChecked(false);
            }
            return true;
        }
        else if (id == R.id.testthecamera)
        {
            // Clears the static temporaryCamera shared with TestCameraActivity before starting it
            // for a result under REQUEST_TEST_CAMERA.
            TestCameraActivity.temporaryCamera = null;
            Intent intent = new Intent(this, TestCameraActivity.class);
            startActivityForResult(intent, IntentRequests.REQUEST_TEST_CAMERA);
            return true;
        }

        return super.onClickId(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The base class gets the first chance at the item; anything it declines goes through
        // onClickId, so a menu item and a button with the same id act the same.
        boolean onOptionItemSelected = super.onOptionsItemSelected(item);
        if (onOptionItemSelected)
            return onOptionItemSelected;

        return onClickId(item.getItemId());
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View container, int position, long id)
    {
        // Selection changes are only logged; the chosen entries are read from the spinners when
        // retrieveValues runs.
        Logger.debug(TAG, "onItemSelected");

        if (spinner instanceof Spinner)
        {
            int spinnerId = ((Spinner) spinner).getId();
            if (spinnerId == R.id.controls)
                Logger.debug(TAG, "onItemSelected controls");
            else if (spinnerId == R.id.models)
                Logger.debug(TAG, "onItemSelected models");
            else if (spinnerId == R.id.photodimensions)
                Logger.debug(TAG, "onItemSelected photodimensions");
            else if (spinnerId == R.id.videodimensions)
                Logger.debug(TAG, "onItemSelected videodimensions");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> spinner)
    {
        Logger.debug(TAG, "onNothingSelected");
    }

    @Override
    public void onClick(View v)
    {
        // View clicks use the same id dispatch as menu items.
        onClickId(v.getId());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returning false leaves every touch to the view's own handling.
        return false;
    }

    @Override
    public void onBackPressed()
    {
        // Pending edits are copied into the Camera object before leaving, but this method makes no
        // save call; onStop below does the same.
        if (inputWatcher.getInputHaveChanged())
            retrieveValues();

        super.onBackPressed();
    }

    @Override
    public void onStop()
    {
        if (inputWatcher.getInputHaveChanged())
            retrieveValues();

        super.onStop();
    }
}
