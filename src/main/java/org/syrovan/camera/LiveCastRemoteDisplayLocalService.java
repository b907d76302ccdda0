/*
 * Hosts the cast presentation as a remote-display service. The cast library calls
 * onCreatePresentation with the remote display and onDismissPresentation when the display ends,
 * and both paths work on one LiveCastPresentation field. Creating a presentation replaces any
 * existing one, and dismissing stops its camera before closing it. pauseVideo and playVideo come
 * from the control activity; they forward to stopCamera and startCamera and do nothing while no
 * presentation exists.
 */
package org.syrovan.camera;

import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.cast.CastRemoteDisplayLocalService;

import org.syrovan.cast.interfaces.ICastService;
import org.syrovan.utils.Logger;

public class LiveCastRemoteDisplayLocalService extends CastRemoteDisplayLocalService implements ICastService {

    private static final String TAG = LiveCastRemoteDisplayLocalService.class.getSimpleName();

    private LiveCastPresentation castPresentation;

    @Override
    public void onCreate() {
        Logger.debug(TAG,"onCreate");

        super.onCreate();
    }

    @Override
    public void onCreatePresentation(Display display) {
        Logger.debug(TAG,"onCreatePresentation");

        createPresentation(display);
    }

    @Override
    public void onDismissPresentation() {
        Logger.debug(TAG,"onDismissPresentation");
        dismissPresentation();
    }

    /**
     * Creates and shows the presentation for the given display.
     */
    private void createPresentation(Display display) {
        Logger.debug(TAG,"createPresentation");

        // Dismissing first keeps at most one presentation alive and stops the old one's camera.
        dismissPresentation();

        castPresentation = new LiveCastPresentation(this, display);

        try {
            Logger.debug(TAG,"createPresentation show");

            castPresentation.show();
        } catch (WindowManager.InvalidDisplayException ex) {
            Logger.error(TAG, "Unable to show presentation, displayValues was removed.", ex);

            // If the display is gone before show, the new presentation is dismissed and cleared,
            // so later calls find none.
            dismissPresentation();
        }
    }

    /**
     * Dismiss the presentation.
     */
    @Override
    public void dismissPresentation() {
        Logger.debug(TAG,"dismissPresentation");

        try {
            if (castPresentation != null) {
                castPresentation.stopCamera();

                castPresentation.dismiss();
                // The field is cleared only after stopCamera and dismiss return without an
                // exception.
                castPresentation = null;
            }
        } catch (Exception exception) {
            Logger.error(TAG,"Exception : " , exception);
        }
    }

    public void pauseVideo() {
        if (castPresentation != null) {
            castPresentation.stopCamera();
        }
    }

    public void playVideo() {
        if (castPresentation != null) {
            castPresentation.startCamera();
        }
    }
}
