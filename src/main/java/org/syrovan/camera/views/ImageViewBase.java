/*
 * Abstract image view base that keeps its constructor arguments for subclasses and can resize
 * itself by writing a width and height into its existing layout parameters.
 */
package org.syrovan.camera.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import org.syrovan.utils.Logger;

public abstract class ImageViewBase extends AppCompatImageView {
    private static final String TAG = ImageViewBase.class.getSimpleName();

    /**
     * Set by whichever constructor ran; attrs stays null and defStyleAttr stays 0 when a shorter
     * constructor was used.
     */
    protected Context context;
    protected AttributeSet attrs;
    protected int defStyleAttr;

    /* Constructors */
    public ImageViewBase(Context context) {
        super(context);
        Logger.debug(TAG, "ImageViewBase");
        this.context = context;
    }

    public ImageViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.debug(TAG, "ImageViewBase");
        this.context = context;
        this.attrs = attrs;
    }

    public ImageViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Logger.debug(TAG, "ImageViewBase");
        this.context = context;
        this.attrs = attrs;
        this.defStyleAttr = defStyleAttr;
    }

    /* Picture size */
    public void setPictureDimension(int width, int height) {
        // Requires layout parameters to be present, as after the view is added to a parent; the
        // values are written into that existing object in place.
        this.getLayoutParams().width = width;
        this.getLayoutParams().height = height;
    }
}
