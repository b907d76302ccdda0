/*
 * Shows an MJPEG camera stream on a cast remote display. The constructors measure the target
 * display. onCreate inflates the views and waits for the first layout to read the grid size, clamp
 * it to the display size, place the MjpegView and its label, and start the current camera. The
 * owning service calls stopCamera and startCamera to pause and resume.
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

import org.syrovan.asynctask.DoVideo;
import org.syrovan.camera.cast.CastPresentationBase;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.utils.DisplayUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.PositionLineColumn;
import org.syrovan.utils.VideoUtils;

public class VideoCastPresentation extends CastPresentationBase {
    private static final String TAG = VideoCastPresentation.class.getSimpleName();

    private MjpegView mjpegView = null;
    private TextView textView = null;
    private GridLayout rootGridLayout;
    private int rootGridWidth;
    private int rootGridHeight;

    private boolean active=false;

    /**
     * Size of the remote display, used to clamp the grid size. A zero component turns off clamping
     * on that axis.
     */
    private Point displaySize= new Point();

    public VideoCastPresentation(Context serviceContext, Display display) {
        super(serviceContext, display);
        Logger.debug(TAG, "VideoCastPresentation");

        // A display context for the target display is used so that the measured size is the remote
        // display's and not the device's.
        Context displayContext = serviceContext.createDisplayContext(display);
        displaySize = DisplayUtils.getDisplaySize(display,displayContext);
    }

    public VideoCastPresentation(Context serviceContext, Display display, int theme) {
        super(serviceContext, display, theme);
        Logger.debug(TAG, "VideoCastPresentation");
        Context displayContext = serviceContext.createDisplayContext(display);
        displaySize = DisplayUtils.getDisplaySize(display,displayContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_cast_remote_display);

        textView = (TextView) findViewById(R.id.textView);

        mjpegView = (MjpegView) findViewById(R.id.mjpegView);

        if(mjpegView != null) {
            mjpegView.setMjpegViewName("mjpegView");
            // The view gets a fixed 640 by 480 picture dimension before any frame arrives.
            mjpegView.setPictureDimension(640, 480);
        }

        rootGridLayout = (GridLayout) findViewById(R.id.rootgridlayout);

        ViewTreeObserver vto = rootGridLayout.getViewTreeObserver();

        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logger.debug(TAG,"onGlobalLayout");
                    // One-shot: the grid size is only known after layout and is captured once.
                    rootGridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    rootGridWidth = rootGridLayout.getWidth();
                    rootGridHeight = rootGridLayout.getHeight();


                    // Example: a grid 1920 wide on a display 1280 wide becomes 1280 wide; with
                    // displaySize.x equal to 0, the 1920 is kept.
                    if(rootGridWidth > displaySize.x && displaySize.x > 0 ) {
                        rootGridWidth = displaySize.x;
                    }

                    if(rootGridHeight > displaySize.y  && displaySize.y > 0 ) {
                        rootGridHeight = displaySize.y;
                    }

                    Logger.info(TAG,"onGlobalLayout W/H :" + rootGridWidth + "/" + rootGridHeight);

                    Camera camera = Config.getInstanceCurrentCamera();

                    // Position MjpegView
                    VideoUtils.resizeAndPositionMjpegView(camera, true, rootGridWidth, rootGridHeight, mjpegView, PositionLineColumn.CENTER);

                    // The label is placed from the MjpegView's new bounds, so it must follow the
                    // MjpegView placement.
                    VideoUtils.resizeAndPositionTextView(textView, mjpegView);

                    // The stream starts only when a current camera is configured; otherwise the
                    // view stays positioned but idle.
                    if(camera != null ){
                        startCamera();
                    }
                }

            });
        } // alive

    }



    @Override
    public void onDisplayRemoved() {
        Logger.debug(TAG,"onDisplayRemoved");
        // The stream is stopped before the base class handles the removed display.
        stopCamera();
        super.onDisplayRemoved();
    }

    public void stopCamera(){
        if(mjpegView!=null) {
            mjpegView.stopPlay();
        }
        active=false;
    }

    /**
     * Returns false only when the view is missing. Otherwise it returns true, and sets active,
     * even when no camera is configured.
     */
    public boolean startCamera(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(mjpegView == null) {
            Logger.debug(TAG, "mjpegView is null");
            return false;
        }

        if(mjpegView!=null) {
            // Any running stream is stopped first, so each call restarts from the current camera.
            mjpegView.stopPlay();
        }

        Camera camera = Config.getInstanceCurrentCamera();
        if(camera != null ) {

            // onGlobalLayout calls this right after its CENTER placement, so SOUTH_EAST is the
            // placement that stays whenever a camera is set.
            VideoUtils.resizeAndPositionMjpegView(camera, true, rootGridWidth, rootGridHeight, mjpegView, PositionLineColumn.SOUTH_EAST);

            mjpegView.resetBitmap();

            VideoUtils.resizeAndPositionTextView(textView, mjpegView);

            // The DoVideo task receives the camera and feeds frames to mjpegView and text to
            // textView.
            new DoVideo(getServiceContext(), mjpegView, textView).execute(camera);
        }
        active=true;
        return true;
    }
}
