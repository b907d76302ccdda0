package org.syrovan.camera;

import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.cast.CastRemoteDisplayLocalService;

import org.syrovan.cast.interfaces.ICastService;
import org.syrovan.utils.Logger;

/**
 * Cast service that hosts at most one PhotoCastPresentation at a time. The activity reaches it
 * through CastRemoteDisplayLocalService.getInstance.
 */
public class PhotoCastRemoteDisplayLocalService extends CastRemoteDisplayLocalService implements ICastService {
    private static final String TAG = PhotoCastRemoteDisplayLocalService.class.getSimpleName();
    private PhotoCastPresentation castPresentation;

    @Override
    public void onCreate() {
        Logger.debug(TAG, "onCreate");
        super.onCreate();
    }

    /**
     * Called when the Service should create a new {@link PhotoCastPresentation} on the given display.
     *
     * @param display The {@link  Display} on which the photo should be
     *                displayed.
     */
    @Override
    public void onCreatePresentation(Display display) {
        Logger.debug(TAG, "onCreatePresentation");
        createPresentation(display);
    }

    /**
     * Called when the Service should dismiss the current presentation.
     */
    @Override
    public void onDismissPresentation() {
        Logger.debug(TAG, "onDismissPresentation");
        dismissPresentation();
    }

    /*
     * Creates a new {@link PhotoCastPresentation} to be used for the specified {@link Display}.
     */
    private void createPresentation(Display display) {
        Logger.debug(TAG, "createPresentation");
        // Any existing presentation is dismissed first, so only one is ever attached.
        dismissPresentation();
        // Create new presentation
        castPresentation = new PhotoCastPresentation(this, display);
        try {
            Logger.debug(TAG, "createPresentation show");
            castPresentation.show();
        } catch (WindowManager.InvalidDisplayException ex) {
            Logger.error(TAG, "Unable to show presentation, displayValues was removed.", ex);
            dismissPresentation();
        }
    }

    /**
     * Dismiss the {@link PhotoCastPresentation} hosted by this instance.
     */
    @Override
    public void dismissPresentation() {
        Logger.debug(TAG, "dismissPresentation");
        try {
            if (castPresentation != null) {
                castPresentation.stopCamera();
                castPresentation.dismiss();
                // After clearing, displayPhoto does nothing. If stopCamera or dismiss throws, the
                // field stays set and the error is only logged.
                castPresentation = null;
            }
        } catch (Exception e) {
            Logger.error(TAG, "Exception : ", e);
        }
    }

    public void displayPhoto() {
        // Does nothing when no presentation exists yet or it has been dismissed.
        if (castPresentation != null) {
            castPresentation.displayPhoto();
        }
    }
}
