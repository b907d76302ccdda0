/*
 * Lets the user step through the camera dimension entries one at a time and edit the name,
 * description, width and height of the entry selected by Config's dimension settings index.
 * displayValues copies the selected CameraDimension into the form, and retrieveValues copies the
 * form back into that same object; both look the entry up from the current index. The changed flag
 * in the shared inputWatcher decides whether edits are copied back before the index moves, before
 * going back, or on stop. Back and next buttons, save, and menu items all go through onClickId.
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
import android.widget.GridLayout;
import android.widget.TextView;

import org.syrovan.camera.normal.MCActionBar;
import org.syrovan.camera.normal.MCNormalActivityBase;
import org.syrovan.config.CameraDimension;
import org.syrovan.config.CameraDimensionList;
import org.syrovan.config.Config;
import org.syrovan.utils.Logger;
import org.syrovan.utils.StyleUtils;

public class CameraDimensionSettingsActivity extends MCNormalActivityBase
{
    private static final String TAG = CameraDimensionSettingsActivity.class.getSimpleName();

    /**
     * Attached to every editable field as a text change listener; its changed flag is read before
     * navigation, back and stop, and cleared after each copy-back or save.
     */
    private MCInputWatcher inputWatcher;
    
    /**
     * Start and stop do no work here and report success to the base class.
     */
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

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger.debug(TAG, "onCreate");

        // Configuration is loaded before any Config getter below is read, including the custom
        // menu flag and the settings index.
        loadConfigurationOnce(this, true, true);

        /* Special stuff for applying different styles at runtime */
        setTheme(StyleUtils.getStyle(this));

        // Runs only after setTheme, because a theme set after the views are inflated does not
        // restyle them.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_dimension_settings);

        /* For tracking changes */
        inputWatcher = new MCInputWatcher();
    
        // With the custom menu the bar is inflated from its own layout and only titled; otherwise
        // the platform bar gets a home-as-up button, indicator and icon.
        if (Config.getInstanceUseCustomMenu())
        {
            actionBar = new MCActionBar(this, this, R.layout.action_bar_model_settings);
            actionBar.setTitle(R.string.dimensionsettingstitle);
        }
        else
        {
            actionBar = new MCActionBar(this);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);
            actionBar.setTitle(R.string.dimensionsettingstitle);
            actionBar.setIcon(R.drawable.ic_chonchon);
        }

        // adjustButtons is deferred to the first global layout pass of the root grid; the listener
        // removes itself first, so later layout passes do not call it again.
        final GridLayout rootGridLayout = (GridLayout) findViewById(R.id.rootgridlayout);
        ViewTreeObserver viewTreeObserver = rootGridLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) 
        {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
            {
                @Override
                public void onGlobalLayout()
                {
                    Logger.debug(TAG, "onGlobalLayout");
                    rootGridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    actionBar.adjustButtons(CameraDimensionSettingsActivity.this);
                }
            });
        }
        
        getIntent().getExtras();
    
        // Fills the form for the entry at the current index; the watcher is marked initialized
        // only after this.
        displayValues();

        /* Value inputs past initial population */
        inputWatcher.setInitializationDone(true);
    }
    
    /**
     * Copies pending edits into the current entry, then moves forward, stopping at the last entry:
     * with 3 entries and index 2 the index stays 2, yet the configuration is still saved. The form
     * keeps the old values until the caller runs displayValues.
     */
    public void incrementDimensionSettingsIndex()
    {  
        if (inputWatcher.getInputHaveChanged())
        {
            retrieveValues();
        }
        
        int modelSettingsIndex = Config.getInstanceDimensionSettingsIndex();
        // getCount() - 1 is the last valid index; with zero entries it is -1, so index 0 is never
        // incremented.
        if (modelSettingsIndex < CameraDimensionList.getCount() - 1)
        {
            modelSettingsIndex++;
            Config.setInstanceDimensionSettingsIndex(modelSettingsIndex);
        }
        
        saveConfigurationForActivity(this, false, false, false, false);
        
        /* New values not retrieved yet */
        inputWatcher.setInputHaveChanged(false);
    }

    /**
     * Same steps as the increment in reverse: edits are copied back, the index steps down but
     * never below 0, and the save runs even when already at the first entry.
     */
    public void decrementDimensionSettingsIndex()
    {
        if (inputWatcher.getInputHaveChanged())
        {
            retrieveValues();
        }        

        int modelSettingsIndex = Config.getInstanceDimensionSettingsIndex();
        if (modelSettingsIndex > 0)
        {
            modelSettingsIndex--;
            Config.setInstanceDimensionSettingsIndex(modelSettingsIndex);
        }

        saveConfigurationForActivity(this, false, false, false, false);
        
        /* New values not retrieved yet */
        inputWatcher.setInputHaveChanged(false);
    }

    /**
     * Looks up the entry from the current index and writes each of its fields into the form; when
     * the lookup returns null nothing is touched, so the form keeps the text it already had.
     */
    public void displayValues()
    {
        CameraDimension instanceCameraDimension = CameraDimensionList.getInstanceDimensionByNum(Config.getInstanceDimensionSettingsIndex()); 
        
        if (instanceCameraDimension != null)
        {
            TextView nameEdit = (TextView) this.findViewById(R.id.nameedit);
            nameEdit.setText(instanceCameraDimension.getName());
            // System-owned entries are read-only: every edit field is disabled and the ownership
            // label is filled in; user entries get enabled fields and an empty label.
            if (instanceCameraDimension.getOwnedBySystem())
            {
                nameEdit.setEnabled(false);
            }
            else
            {
                nameEdit.setEnabled(true);
            }
            // The action bar title follows the entry name.
            actionBar.setTitle(instanceCameraDimension.getName());
            nameEdit.addTextChangedListener(inputWatcher);

            TextView descriptionEdit = (TextView) this.findViewById(R.id.descriptionedit);
            descriptionEdit.setText(instanceCameraDimension.getDescription());
            if (instanceCameraDimension.getOwnedBySystem())
            {
                descriptionEdit.setEnabled(false);
            }
            else
            {
                descriptionEdit.setEnabled(true);
            }
            descriptionEdit.addTextChangedListener(inputWatcher);

            TextView ownBySystemText = (TextView) this.findViewById(R.id.ownbythesystem);
            if (instanceCameraDimension.getOwnedBySystem())
            {
                ownBySystemText.setText(R.string.ownbythesystem);
            }
            else
            {
                ownBySystemText.setText("");
            }

            TextView widthEdit = (TextView) this.findViewById(R.id.widthedit);
            // Concatenating with an empty string turns the numeric width into text, e.g. 1280
            // becomes "1280".
            widthEdit.setText("" + instanceCameraDimension.getWidth());
            if (instanceCameraDimension.getOwnedBySystem())
            {
                widthEdit.setEnabled(false);
            }
            else
            {
                widthEdit.setEnabled(true);
            }
            widthEdit.addTextChangedListener(inputWatcher);

            TextView heightEdit = (TextView) this.findViewById(R.id.heightedit);
            heightEdit.setText("" + instanceCameraDimension.getHeight());
            if (instanceCameraDimension.getOwnedBySystem())
            {
                heightEdit.setEnabled(false);
            }
            else
            {
                heightEdit.setEnabled(true);
            }
            heightEdit.addTextChangedListener(inputWatcher);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The standard menu is inflated only when the action bar reports it in use; returning true
        // lets the menu show either way.
        if (actionBar.getStandardMenu())
        {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.layout.menu_model_settings, menu);
        }

        return true;
    }

    /**
     * Copies the form back into the entry at the current index, replacing its name, description,
     * width and height; disabled fields are copied too, holding what displayValues put there.
     */
    public void retrieveValues()
    {        
        CameraDimension instanceCameraDimension = CameraDimensionList.getInstanceDimensionByNum(Config.getInstanceDimensionSettingsIndex());
        
        if (instanceCameraDimension != null)
        {               
            TextView nameEdit = (TextView) this.findViewById(R.id.nameedit);
            instanceCameraDimension.setName(nameEdit.getText().toString());
            // The title is refreshed from the name just typed.
            actionBar.setTitle(instanceCameraDimension.getName());
            nameEdit.addTextChangedListener(inputWatcher);

            TextView descriptionEdit = (TextView) this.findViewById(R.id.descriptionedit);
            instanceCameraDimension.setDescription(descriptionEdit.getText().toString());
            descriptionEdit.addTextChangedListener(inputWatcher);
            
            // Fallbacks for a field that does not parse: an empty field, text like "12a", or a
            // number beyond int range makes parseInt throw, and the entry then gets 640 or 480.
            Integer widthValue = 640;
            Integer heightValue = 480;
            
            TextView widthEdit = (TextView) this.findViewById(R.id.widthedit);
            try
            {
                widthValue = Integer.parseInt(widthEdit.getText().toString());
            }
            catch (Exception ex)
            {
                /* Keep the default value */
            }  
            widthEdit.addTextChangedListener(inputWatcher);

            TextView heightEdit = (TextView) this.findViewById(R.id.heightedit);
            try
            {
                heightValue = Integer.parseInt(heightEdit.getText().toString());
            }
            catch (Exception ex)
            {
                /* Keep the default value */
            }  
            heightEdit.addTextChangedListener(inputWatcher);
            
            instanceCameraDimension.setWidth(widthValue);
            instanceCameraDimension.setHeight(heightValue);
        }
    }
 
    /**
     * Single dispatcher for buttons and menu items; returns true for the ids handled here and
     * defers any other id to the base class.
     */
    @Override
    public boolean onClickId(int viewId)
    {
        Boolean clickHandled = true;
 
        if ((viewId == R.id.back))
        {
            // Order matters: the index change first copies pending edits into the old entry, reset
            // clears the watcher before displayValues rewrites the fields, and initialization is
            // marked done only after the new values are in.
            decrementDimensionSettingsIndex();
            inputWatcher.reset();
            displayValues();
            inputWatcher.setInitializationDone(true);
        }
        else if (viewId == R.id.next)
        {
            incrementDimensionSettingsIndex();
            inputWatcher.reset();
            displayValues();
            inputWatcher.setInitializationDone(true);
        }
        else if ((viewId == R.id.saveconfig) || (viewId == R.id.save))
        {
            // Save copies the form back whether or not the watcher saw an edit, then saves with a
            // different flag set than navigation uses.
            retrieveValues();
            saveConfigurationForActivity(this, true, true, false, true);

            /* Config saved */
            inputWatcher.setInputHaveChanged(false);
        }
        else
        {
            clickHandled = super.onClickId(viewId);
        }
        return clickHandled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // The base class gets the first chance; only items it does not handle are routed by id
        // through onClickId, so a menu item and a button sharing an id behave the same.
        boolean handledSuper = super.onOptionsItemSelected(menuItem);
        if (handledSuper)
        {
            return handledSuper;
        }

        int viewId = menuItem.getItemId();
        return onClickId(viewId);
    }

    @Override
    public void onClick(View clickedView)
    {
        int viewId = clickedView.getId();
        // The handled result is dropped because onClick returns nothing.
        onClickId(viewId);
    }

    @Override
    public boolean onTouch(View touchedView, MotionEvent touchEvent)
    {
        // Returning false leaves the touch unconsumed, so normal handling of the event continues.
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        /* Nothing to do here */
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        /* Nothing to do here */
    }
    
    @Override
    public void onBackPressed()
    {   
        // Pending edits are copied into the in-memory entry before leaving; no save call is made
        // here.
        if (inputWatcher.getInputHaveChanged())
        {
            retrieveValues();
        }
        
        super.onBackPressed();
    }
    
    @Override
    public void onStop() 
    {
        // Same copy-back when the activity stops, again without a save call.
        if (inputWatcher.getInputHaveChanged())
        {
            retrieveValues();
        }

        super.onStop();
    }
}
