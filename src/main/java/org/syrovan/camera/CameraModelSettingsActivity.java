/*
 * Edits camera model entries one at a time: name, description, and two URL groups, one for photos
 * and one for video, each holding an init URL, a URL, a width and a height. The entry is chosen by
 * Config's model settings index; displayValues writes the selected CameraModel into the form, and
 * retrieveValues writes the form back, building new CameraURL objects for both groups. An input
 * watcher attached to the fields records edits, and its flag decides whether the form is copied
 * back before moving to another model, going back, or stopping. Clicks on buttons and menu items
 * all go through onClickId.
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
import org.syrovan.config.CameraModel;
import org.syrovan.config.CameraModelList;
import org.syrovan.config.CameraURL;
import org.syrovan.config.Config;
import org.syrovan.utils.Logger;
import org.syrovan.utils.StyleUtils;

public class CameraModelSettingsActivity extends MCNormalActivityBase
{
	private static final String TAG = CameraModelSettingsActivity.class.getSimpleName();

    /**
     * Registered as a text change listener on all ten edit fields; its changed flag is checked
     * before navigation, back and stop, and cleared after each copy-back or save.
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

	    // Configuration is loaded before any Config getter below is read, such as the custom menu
	    // flag and the model settings index.
	    loadConfigurationOnce(this, true, true);

	    /* Special stuff for applying different styles at runtime */
	    setTheme(StyleUtils.getStyle(this));

		// Must follow setTheme, since a theme applied after super.onCreate and inflation would not
		// restyle these views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_model_settings);

        /* For tracking changes */
        inputWatcher = new MCInputWatcher();

        // The custom menu inflates the bar from its own layout and only sets a title; the other
        // branch configures the platform bar with a home-as-up button, indicator and icon.
        if (Config.getInstanceUseCustomMenu())
        {
	        actionBar = new MCActionBar(this, this, R.layout.action_bar_model_settings);
            actionBar.setTitle(R.string.modelsettingstitle);
        }
        else
        {
	        actionBar = new MCActionBar(this);
	        actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setHomeButtonEnabled(true);
	        actionBar.setDisplayHomeAsUpEnabled(true);

			actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);
	        actionBar.setTitle(R.string.modelsettingstitle);
			actionBar.setIcon(R.drawable.ic_chonchon);
        }

        // adjustButtons waits for the first global layout pass of the root grid; the listener
        // unregisters itself first, so later passes do not run it again.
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
                    actionBar.adjustButtons(CameraModelSettingsActivity.this);
                }
            });
        }
        
        getIntent().getExtras();
	
        // Populates the form from the model at the current index before the watcher is marked
        // initialized.
        displayValues();

        /* Value inputs past initial population */
        inputWatcher.setInitializationDone(true);
	}
	
	/**
	 * Copies pending edits into the current model, then steps forward, stopping at the last model:
	 * with 5 models and index 4 the index stays 4, but the configuration is still saved. The form
	 * shows the old model until the caller runs displayValues.
	 */
	public void incrementModelSettingsIndex()
	{	
	    if (inputWatcher.getInputHaveChanged())
	    {
            retrieveValues();
	    }
	    
        int modelSettingsIndex = Config.getInstanceModelSettingsIndex();
        // The last valid index is getCount() - 1; with an empty list that is -1, so index 0 is
        // never incremented.
        if (modelSettingsIndex < CameraModelList.getCount() - 1)
        {
            modelSettingsIndex++;
            Config.setInstanceModelSettingsIndex(modelSettingsIndex);
        }
        
        saveConfigurationForActivity(this, false, false, false, false);
        
        /* New values not retrieved yet */
        inputWatcher.setInputHaveChanged(false);
	}

	/**
	 * Reverse of the increment: edits are copied back, the index drops by one but not below 0, and
	 * the save happens even at the first model.
	 */
	public void decrementModelSettingsIndex()
	{
        if (inputWatcher.getInputHaveChanged())
        {
            retrieveValues();
        }        

        int modelSettingsIndex = Config.getInstanceModelSettingsIndex();
        if (modelSettingsIndex > 0)
        {
            modelSettingsIndex--;
            Config.setInstanceModelSettingsIndex(modelSettingsIndex);
        }

        saveConfigurationForActivity(this, false, false, false, false);
        
        /* New values not retrieved yet */
        inputWatcher.setInputHaveChanged(false);
	}

	/**
	 * Fetches the model at the current index and fills the form; a null lookup leaves every field
	 * with its current text.
	 */
	public void displayValues()
	{
		CameraModel instanceCameraModel = CameraModelList.getInstanceModelByNum(Config.getInstanceModelSettingsIndex()); 
		
		if (instanceCameraModel != null)
		{
		    TextView nameEdit = (TextView) this.findViewById(R.id.nameedit);
			nameEdit.setText(instanceCameraModel.getName());
			// A system-owned model is read-only: every edit field is disabled and the ownership
			// label is shown; a user model gets enabled fields and an empty label.
			if (instanceCameraModel.getOwnedBySystem())
			{
				nameEdit.setEnabled(false);
			}
			else
			{
				nameEdit.setEnabled(true);
			}
			// The action bar title tracks the model name.
			actionBar.setTitle(instanceCameraModel.getName());
			nameEdit.addTextChangedListener(inputWatcher);

	        TextView descriptionEdit = (TextView) this.findViewById(R.id.descriptionedit);
			descriptionEdit.setText(instanceCameraModel.getDescription());
			if (instanceCameraModel.getOwnedBySystem())
			{
				descriptionEdit.setEnabled(false);
			}
			else
			{
				descriptionEdit.setEnabled(true);
			}
            descriptionEdit.addTextChangedListener(inputWatcher);

	        TextView ownBySystemText = (TextView) this.findViewById(R.id.ownbythesystem);
			if (instanceCameraModel.getOwnedBySystem())
			{
			    ownBySystemText.setText(R.string.ownbythesystem);
			}
			else
			{
                ownBySystemText.setText("");
			}

			// The eight URL fields get their enabled state and listener here, but their text is
			// written only further down, once each URL group has been checked for null.
			TextView photoInitUrlEdit = (TextView) this.findViewById(R.id.photoiniturledit);
			if (instanceCameraModel.getOwnedBySystem())
			{
                photoInitUrlEdit.setEnabled(false);
			}
			else
			{
                photoInitUrlEdit.setEnabled(true);
			}
			photoInitUrlEdit.addTextChangedListener(inputWatcher);

			TextView photoUrlEdit = (TextView) this.findViewById(R.id.photourledit);
			if (instanceCameraModel.getOwnedBySystem())
			{
                photoUrlEdit.setEnabled(false);
			}
			else
			{
                photoUrlEdit.setEnabled(true);
			}
			photoUrlEdit.addTextChangedListener(inputWatcher);

			TextView photoWidthEdit = (TextView) this.findViewById(R.id.photowidthedit);
			if (instanceCameraModel.getOwnedBySystem())
			{
                photoWidthEdit.setEnabled(false);
			}
			else
			{
                photoWidthEdit.setEnabled(true);
			}
			photoWidthEdit.addTextChangedListener(inputWatcher);

			TextView photoHeightEdit = (TextView) this.findViewById(R.id.photoheightedit);
			if (instanceCameraModel.getOwnedBySystem())
			{
                photoHeightEdit.setEnabled(false);
			}
			else
			{
                photoHeightEdit.setEnabled(true);
			}
			photoHeightEdit.addTextChangedListener(inputWatcher);

			TextView videoInitUrlEdit = (TextView) this.findViewById(R.id.videoiniturledit);
			if (instanceCameraModel.getOwnedBySystem())
			{
                videoInitUrlEdit.setEnabled(false);
			}
			else
			{
                videoInitUrlEdit.setEnabled(true);
			}
			videoInitUrlEdit.addTextChangedListener(inputWatcher);

			TextView videoUrlEdit = (TextView) this.findViewById(R.id.videourledit);
			if (instanceCameraModel.getOwnedBySystem())
			{
                videoUrlEdit.setEnabled(false);
			}
			else
			{
                videoUrlEdit.setEnabled(true);
			}
			videoUrlEdit.addTextChangedListener(inputWatcher);

			TextView videoWidthEdit = (TextView) this.findViewById(R.id.videowidthedit);
			if (instanceCameraModel.getOwnedBySystem())
			{
                videoWidthEdit.setEnabled(false);
			}
			else
			{
                videoWidthEdit.setEnabled(true);
			}
			videoWidthEdit.addTextChangedListener(inputWatcher);

			TextView videoHeightEdit = (TextView) this.findViewById(R.id.videoheightedit);
			if (instanceCameraModel.getOwnedBySystem())
			{
                videoHeightEdit.setEnabled(false);
			}
			else
			{
                videoHeightEdit.setEnabled(true);
			}
			videoHeightEdit.addTextChangedListener(inputWatcher);

			// Text is written only for a group that exists; a model without a photo group leaves
			// the four photo fields with whatever they showed before, which after navigation is
			// the previous model's values.
			CameraURL cameraPhotoUrls = instanceCameraModel.getCameraPhotoUrls();
			if (cameraPhotoUrls != null)
			{
				photoInitUrlEdit.setText(cameraPhotoUrls.getInitUrl());
				photoUrlEdit.setText(cameraPhotoUrls.getUrl());
				// Width and height are objects turned into text with toString, e.g. 640 becomes
				// "640".
				photoWidthEdit.setText(cameraPhotoUrls.getWidth().toString());
				photoHeightEdit.setText(cameraPhotoUrls.getHeight().toString());
			}
			CameraURL cameraVideoUrls = instanceCameraModel.getCameraVideoUrls();
			if (cameraVideoUrls != null)
			{
				videoInitUrlEdit.setText(cameraVideoUrls.getInitUrl());
				videoUrlEdit.setText(cameraVideoUrls.getUrl());
				videoWidthEdit.setText(cameraVideoUrls.getWidth().toString());
				videoHeightEdit.setText(cameraVideoUrls.getHeight().toString());
			} 		    
		}
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The standard menu is inflated only when the action bar reports it in use; returning true
        // shows the menu either way.
        if (actionBar.getStandardMenu())
        {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.layout.menu_model_settings, menu);
        }

        return true;
    }

	/**
	 * Rebuilds the model at the current index from the form, disabled fields included. Both URL
	 * groups are always replaced by new CameraURL objects, so a model displayed without a group
	 * gains one on the first copy-back, filled from whatever the fields held.
	 */
	public void retrieveValues()
	{		
        CameraModel instanceCameraModel = CameraModelList.getInstanceModelByNum(Config.getInstanceModelSettingsIndex());
        
        if (instanceCameraModel != null)
        {               
            TextView nameEdit = (TextView) this.findViewById(R.id.nameedit);
            instanceCameraModel.setName(nameEdit.getText().toString());
            // The title is refreshed from the name just typed.
            actionBar.setTitle(instanceCameraModel.getName());
            nameEdit.addTextChangedListener(inputWatcher);

            TextView descriptionEdit = (TextView) this.findViewById(R.id.descriptionedit);
            instanceCameraModel.setDescription(descriptionEdit.getText().toString());
            descriptionEdit.addTextChangedListener(inputWatcher);
            
            String photoInitUrl = CameraModelList.PHOTONOURL;
            String photoUrl = CameraModelList.PHOTONOURL;
            // 640 and 480 are kept when a width or height field is empty, non-numeric such as
            // "64o", or beyond int range, since parseInt then throws and the catch leaves the
            // fallback.
            Integer photoWidth = 640;
            Integer photoHeight = 480;
            
            TextView photoInitUrlEdit = (TextView) this.findViewById(R.id.photoiniturledit);
            // URL text is taken exactly as typed, so an empty field yields an empty URL.
            photoInitUrl = photoInitUrlEdit.getText().toString();
            photoInitUrlEdit.addTextChangedListener(inputWatcher);

            TextView photoUrlEdit = (TextView) this.findViewById(R.id.photourledit);
            photoUrl = photoUrlEdit.getText().toString();
            photoUrlEdit.addTextChangedListener(inputWatcher);
            
            TextView photoWidthEdit = (TextView) this.findViewById(R.id.photowidthedit);
            try
            {
                photoWidth = Integer.parseInt(photoWidthEdit.getText().toString());
            }
            catch (Exception ex)
            {
                /* Keep the default value */
            }  
            photoWidthEdit.addTextChangedListener(inputWatcher);

            TextView photoHeightEdit = (TextView) this.findViewById(R.id.photoheightedit);
            try
            {
                photoHeight = Integer.parseInt(photoHeightEdit.getText().toString());
            }
            catch (Exception ex)
            {
                /* Keep the default value */
            }  
            photoHeightEdit.addTextChangedListener(inputWatcher);
            
            // Replaces the photo group as a whole rather than editing the old object.
            CameraURL instanceCameraPhotoUrl = new CameraURL(photoInitUrl, photoUrl, photoWidth, photoHeight);
            instanceCameraModel.setCameraPhotoUrls(instanceCameraPhotoUrl);
            
            String videoInitUrl = CameraModelList.VIDEONOURL;
            String videoUrl = CameraModelList.VIDEONOURL;
            // Video dimensions fall back to 640 and 480 the same way as the photo ones.
            Integer videoWidth = 640;
            Integer videoHeight = 480;
            
            TextView videoInitUrlEdit = (TextView) this.findViewById(R.id.videoiniturledit);
            videoInitUrl = videoInitUrlEdit.getText().toString();
            videoInitUrlEdit.addTextChangedListener(inputWatcher);

            TextView videoUrlEdit = (TextView) this.findViewById(R.id.videourledit);
            videoUrl = videoUrlEdit.getText().toString();
            videoUrlEdit.addTextChangedListener(inputWatcher);
            
            TextView videoWidthEdit = (TextView) this.findViewById(R.id.videowidthedit);
            try
            {
                videoWidth = Integer.parseInt(videoWidthEdit.getText().toString());
            }
            catch (Exception ex)
            {
                /* Keep the default value */
            }  
            videoWidthEdit.addTextChangedListener(inputWatcher);

            TextView videoHeightEdit = (TextView) this.findViewById(R.id.videoheightedit);
            try
            {
                videoHeight = Integer.parseInt(videoHeightEdit.getText().toString());
            }
            catch (Exception ex)
            {
                /* Keep the default value */
            }  
            videoHeightEdit.addTextChangedListener(inputWatcher);
            
            // The video group is likewise replaced by a new object built from the four video
            // fields.
            CameraURL instanceCameraVideoUrl = new CameraURL(videoInitUrl, videoUrl, videoWidth, videoHeight);
            instanceCameraModel.setCameraVideoUrls(instanceCameraVideoUrl);
        }
	}
 
    /**
     * Single dispatcher for buttons and menu items; returns true for the ids handled here and
     * passes any other id to the base class.
     */
    @Override
    public boolean onClickId(int viewId)
    {
        Boolean clickHandled = true;
 
        if ((viewId == R.id.back))
        {
            // Order matters: the index change copies pending edits into the old model first, reset
            // clears the watcher before displayValues rewrites the fields, and initialization is
            // marked done only after the new values are shown.
            decrementModelSettingsIndex();
            inputWatcher.reset();
            displayValues();
            inputWatcher.setInitializationDone(true);
        }
        else if (viewId == R.id.next)
        {
            incrementModelSettingsIndex();
            inputWatcher.reset();
            displayValues();
            inputWatcher.setInitializationDone(true);
        }
        else if ((viewId == R.id.saveconfig) || (viewId == R.id.save))
        {
            // Save always copies the form back, whether or not the watcher saw an edit, then saves
            // with a different flag set than navigation uses.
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
        // The base class handles the item first; only unhandled items are routed by id through
        // onClickId, so a menu item and a button with the same id act alike.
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
        // The handled result is dropped because onClick has no return value.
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
        // Pending edits go into the in-memory model before leaving; no save call is made here.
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
