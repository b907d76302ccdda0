package org.syrovan.camera;

import android.content.Context;
import android.util.AttributeSet;

import org.syrovan.camera.views.ImageViewBase;
import org.syrovan.utils.Logger;

/**
 * Image View class for photos.
 */
public class PhotoImageView extends ImageViewBase {
    private static final String TAG = PhotoImageView.class.getSimpleName();

    /**
     * Constructor of this class.
     *
     * @param context Context of creating view.
     */
    public PhotoImageView(Context context) {
        // The three constructors match the standard View constructors. The view can be created
        // from code or inflated from XML, with or without a default style, and each path logs its
        // creation.
        super(context);
        Logger.debug(TAG, "PhotoImageView");
    }

    /**
     * Constructor of this class.
     *
     * @param context Context of creating view.
     * @param attrs   Attribute information.
     */
    public PhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.debug(TAG, "PhotoImageView");
    }

    /**
     * Constructor of this class.
     *
     * @param context  Context of creating view.
     * @param attrs    Attribute information.
     * @param defStyle Style attributes.
     */
    public PhotoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Logger.debug(TAG, "PhotoImageView");
    }
}
