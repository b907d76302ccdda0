/*
 * Wraps ImageViewBase with debug logging on construction and when the view is attached to or
 * detached from a window. All three constructors pass their arguments unchanged to the base, so
 * XML inflation with or without a default style works as it does for the base.
 */
package org.syrovan.camera;

import android.content.Context;
import android.util.AttributeSet;

import org.syrovan.camera.views.ImageViewBase;
import org.syrovan.utils.Logger;

public class PictureImageView extends ImageViewBase {
    private static final String TAG = PictureImageView.class.getSimpleName();

    public PictureImageView(Context context) {
        super(context);

        Logger.debug(TAG, "PictureImageView");
    }

    public PictureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Logger.debug(TAG, "PictureImageView");
    }

    public PictureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Logger.debug(TAG, "PictureImageView");
    }

    @Override
    protected void onAttachedToWindow() {
        // super runs first, so the log line follows the base's attach work.
        super.onAttachedToWindow();

        Logger.debug(TAG, "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Logger.debug(TAG, "onDetachedFromWindow");
    }
}
