/*
 * Abstract video-screen base on the AppCompat base, combining error handling and click-id
 * interfaces but no snapshot interface.
 */
package org.syrovan.camera;

import org.syrovan.asynctask.IActivityErrorHandling;
import org.syrovan.camera.compat.MCAppCompatActivityBase;
import org.syrovan.camera.interfaces.IOnClickId;

public abstract class MCAppCompatActivityVideo extends MCAppCompatActivityBase implements IActivityErrorHandling, IOnClickId {
    private static final String TAG = "MCAppCompatActivityVideo";
}
