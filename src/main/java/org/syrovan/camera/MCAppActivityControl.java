/*
 * Abstract control-screen base on the AppCompat activity base; it only combines error handling,
 * snapshot and click-id interfaces.
 */
package org.syrovan.camera;

import org.syrovan.asynctask.IActivityErrorHandling;
import org.syrovan.asynctask.IActivitySnapshot;
import org.syrovan.camera.compat.MCAppCompatActivityBase;
import org.syrovan.camera.interfaces.IOnClickId;

public abstract class MCAppActivityControl extends MCAppCompatActivityBase implements IActivityErrorHandling, IActivitySnapshot, IOnClickId {
    private static final String TAG = "MCAppActivityControl";
}
