package org.syrovan.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

/**
 * Our Media Controller
 *
 */
public class MCMediaController extends MediaController {
    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public MCMediaController(Context context, AttributeSet attrs) {
        // Used when the controller is inflated from a layout.
        super(context, attrs);
    } // end of MCMediaController

    /**
     * Constructor
     *
     * @param context
     * @param useFastForward
     */
    public MCMediaController(Context context, boolean useFastForward) {
        // Passing false hides the fast-forward and rewind buttons.
        super(context, useFastForward);
    } // end of MCMediaController

    /**
     * Constructor
     *
     * @param context
     */
    public MCMediaController(Context context) {
        // Same as passing true for useFastForward.
        super(context);
    } // end of MCMediaController

} // end of MCMediaController
