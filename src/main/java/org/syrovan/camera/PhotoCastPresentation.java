/*
 * Shows the current camera's photo on a cast display. onCreate inflates the layout, then after the
 * first layout pass caps the grid size at the display size and sizes the MJPEG view and its
 * caption. displayPhoto stops any running decode, repositions the view and starts a
 * DoPhotoMjpegView task for Config's current camera. stopCamera halts playback, and
 * onDisplayRemoved calls it when the display goes away.
 */
package org.syrovan.camera;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.TextView;

import org.syrovan.asynctask.DoPhotoMjpegView;
import org.syrovan.camera.cast.CastPresentationBase;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.utils.DisplayUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.PositionLineColumn;
import org.syrovan.utils.VideoUtils;

public class PhotoCastPresentation extends CastPresentationBase {
    private static final String TAG = PhotoCastPresentation.class.getSimpleName();
    private int rootGridWidth;
    private int rootGridHeight;
    private GridLayout rootGridLayout;
    private MjpegView mjpegView = null;
    private TextView textView = null;
    private boolean active = false;
    /**
     * Display size in pixels, taken in each constructor through a display context; it caps the
     * grid size measured after layout.
     */
    private Point displaySize = new Point();

    public PhotoCastPresentation(Context serviceContext, Display display) {
        super(serviceContext, display);
        Logger.debug(TAG, "PhotoCastPresentation");
        displaySize = DisplayUtils.getDisplaySize(display, serviceContext.createDisplayContext(display));
    }

    public PhotoCastPresentation(Context serviceContext, Display display, int theme) {
        super(serviceContext, display, theme);
        Logger.debug(TAG, "PhotoCastPresentation");
        displaySize = DisplayUtils.getDisplaySize(display, serviceContext.createDisplayContext(display));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Get the view object from the layout file
        setContentView(R.layout.activity_photo_cast_remote_display);
        textView = (TextView) findViewById(R.id.textView);
        mjpegView = (MjpegView) findViewById(R.id.mjpegView);
        if (mjpegView != null) {
            mjpegView.setMjpegViewName("mjpegView");
            mjpegView.setPictureDimension(640, 480);
        }
        rootGridLayout = (GridLayout) findViewById(R.id.rootgridlayout);
        // Initialisation des variables avec les dimensions de la Gridlayour des widgets
        ViewTreeObserver observer = rootGridLayout.getViewTreeObserver();
        if (observer.isAlive()) {
            // The grid has no size until laid out, so sizing runs in a global-layout callback that
            // removes itself after its first call.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logger.debug(TAG,"onGlobalLayout");
                    rootGridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    rootGridWidth = rootGridLayout.getWidth();
                    rootGridHeight = rootGridLayout.getHeight();
                    // Ne peux pas être plus grand que l'affichage
                    if ((rootGridWidth > displaySize.x) && (displaySize.x > 0)) {
                        rootGridWidth = displaySize.x;
                    }
                    if ((rootGridHeight > displaySize.y) && displaySize.y > 0) {
                        rootGridHeight = displaySize.y;
                    }
                    Logger.info(TAG, "onGlobalLayout W/H :" + rootGridWidth + "/" + rootGridHeight);
                    Camera camera = Config.getInstanceCurrentCamera();
                    // This first pass centres the view, and is done even with no current camera;
                    // the displayPhoto call below then moves it to the south-east position.
                    VideoUtils.resizeAndPositionMjpegView(camera, false, rootGridWidth, rootGridHeight, mjpegView, PositionLineColumn.CENTER);
                    VideoUtils.resizeAndPositionTextView(textView, mjpegView);
                    if (camera != null) {
                        displayPhoto();
                    }
                }
            });
        }
    }

    @Override
    public void onDisplayRemoved() {
        Logger.debug(TAG, "onDisplayRemoved");
        // Playback stops before the base class handles the removed display.
        stopCamera();
        super.onDisplayRemoved();
    }

    /**
     * Called by the service before dismissing and by onDisplayRemoved; with no view it only clears
     * the active flag.
     */
    public void stopCamera() {
        if (mjpegView != null) {
            mjpegView.stopPlay();
        }
        active = false;
    }

    // Call by Activity Cast Service to Display one new Photo
    public boolean displayPhoto() {
        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Without the view nothing can be drawn, so false is returned; otherwise the result is
        // true even with no current camera, in which case no new task starts.
        if (mjpegView == null) {
            Logger.debug(TAG, "mjpegView is null");
            return false;
        }
        // stop existing decoding
        if (mjpegView != null) {
            // The old stream's decode is stopped before a new task starts on the same view.
            mjpegView.stopPlay();
        }
        Camera camera = Config.getInstanceCurrentCamera();
        if (camera != null) {
            VideoUtils.resizeAndPositionMjpegView(camera, false, rootGridWidth, rootGridHeight, mjpegView, PositionLineColumn.SOUTH_EAST);
            mjpegView.resetBitmap();
            // Display the text
            VideoUtils.resizeAndPositionTextView(textView, mjpegView);
            // Start Safe Asynchronous display
            DoPhotoMjpegView doPhotoMjpegView = new DoPhotoMjpegView(getServiceContext(), mjpegView, textView);
            // The photo is loaded by an asynchronous task that gets the view and caption to
            // update, so this method returns without waiting for it.
            doPhotoMjpegView.execute(camera);
        }
        active = true;
        return true;
    }
}
