/*
 * Hosts at most one PanoramaCastPresentation on the cast display the framework supplies, and
 * relays panorama and photo commands to it. A new presentation always dismisses the previous one
 * first, and each relay method does nothing while no presentation exists.
 */
package org.syrovan.camera;

import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.cast.CastRemoteDisplayLocalService;

import org.syrovan.cast.interfaces.ICastService;
import org.syrovan.utils.Logger;

public class PanoramaCastRemoteDisplayLocalService extends CastRemoteDisplayLocalService implements ICastService {
	private final static String TAG = PanoramaCastRemoteDisplayLocalService.class.getSimpleName();

	/**
	 * Null until onCreatePresentation runs and set back to null by a successful
	 * dismissPresentation; every command checks it before use.
	 */
	private PanoramaCastPresentation castPresentation;

    @Override
    public void onCreate() {
        Logger.debug(TAG, "onCreate");
        super.onCreate();
    }

    @Override
    public void onCreatePresentation(Display display) {
        Logger.debug(TAG, "onCreatePresentation");
        createPresentation(display);
    }

    @Override
    public void onDismissPresentation() {
        Logger.debug(TAG, "onDismissPresentation");
        dismissPresentation();
    }

    private void createPresentation(Display display) {
    	Logger.debug(TAG, "createPresentation");
        // Dismissing first keeps a repeated onCreatePresentation from leaving an earlier
        // presentation on screen.
        dismissPresentation();
        castPresentation = new PanoramaCastPresentation(this, display);
    	try {
    		Logger.debug(TAG, "createPresentation show");
    		castPresentation.show();
    	} catch (WindowManager.InvalidDisplayException ex) {
    		// show() throws this when the display vanished before showing; dismissing clears the
    		// field so later commands become no-ops.
    		Logger.error(TAG, "Unable to show presentation, displayValues was removed.", ex);
            dismissPresentation();
    	}
    }

    @Override
    public void dismissPresentation() {
    	Logger.debug(TAG, "dismissPresentation");
    	// If dismiss() throws, the exception is only logged and the field keeps its old value.
    	try {
    	    if (castPresentation != null) {
    	        castPresentation.dismiss();
    	        castPresentation = null;
    		}
    	} catch (Exception ex) {
    		Logger.error(TAG, "Exception : ", ex);
    	}
    }
    
    /**
     * Show
     */
    public void showPanorama() {
		if (castPresentation != null) {
			castPresentation.showPanorama();
		}
    }
    
    /**
     * Previous Panorama
     */
    public void previousPanorama() {
		if (castPresentation != null) {
			castPresentation.previousPanorama();
		}
    }
    
    /**
     * Next Panorama
     */
    public void nextPanorama() {
		if (castPresentation != null) {
			castPresentation.nextPanorama();
		}
    }
    
    /**
     *  Show photo for a camera
     *
     * @param cameraIndex index of the camera in the camera list having a photoUrl
     */
    public void showPhoto(final int cameraIndex) {
		// The index goes unchanged to the presentation, which looks it up in its own camera list.
		if (castPresentation != null) {
			castPresentation.showPhoto(cameraIndex);
		}
    }
}
