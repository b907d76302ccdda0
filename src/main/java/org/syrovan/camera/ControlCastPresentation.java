/*
 * Shows one camera's still image or live video on a secondary display, such as a Cast remote
 * display. onCreate inflates a layout that holds an MJPEG view, two live views and a text overlay.
 * It then records the root grid size once, after the first layout pass, clamped to the display
 * size. displayPhoto and displayVideo each stop all three views, choose the one to show, size it
 * against that recorded grid and start an async loader or an RTSP stream. stopCamera halts
 * everything. Because sizing reads the recorded grid size, these calls should come after the first
 * layout pass, or they size against 0 by 0.
 */
package org.syrovan.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.TextView;

import org.syrovan.asynctask.DoPhotoMjpegView;
import org.syrovan.asynctask.DoVideo;
import org.syrovan.camera.cast.CastPresentationBase;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraList;
import org.syrovan.config.Config;
import org.syrovan.live.LiveUtilsH264;
import org.syrovan.live.LiveView;
import org.syrovan.utils.DisplayUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.PositionLineColumn;
import org.syrovan.utils.VideoUtils;

public class ControlCastPresentation extends CastPresentationBase {

    private static final String TAG = ControlCastPresentation.class.getSimpleName();

    /**
     * Root grid size in pixels, captured once by the global layout listener and clamped to
     * displaySize; both stay 0 until that listener has run.
     */
    private int rootGridWidth;
    private int rootGridHeight;

    private MjpegView mjpegView = null;
    private LiveView liveView = null;
    private LiveView liveViewH264 = null;
    private TextView textView = null;

    private GridLayout rootGridLayout;
    /**
     * RTSP helper created lazily on the first RTSP video and then reused for later videos,
     * whichever of the two live views plays them.
     */
    private LiveUtilsH264 liveRtspObject;
    /**
     * Set to true when a photo or video is started and to false by stopCamera.
     */
    private boolean active = false;

    /**
     * Upper bound for the measured grid size; each constructor replaces this default with the real
     * display size.
     */
    private Point displaySize = new Point();

    public ControlCastPresentation(Context context, Display display) {
        super(context, display);
        Logger.debug(TAG, "ControlCastPresentation");
        // A display-specific context is built so the size comes from the target display's metrics
        // rather than from the caller's own display.
        Context displayContext = context.createDisplayContext(display);
        displaySize = DisplayUtils.getDisplaySize(display, displayContext);
    }

    /**
     * Same setup as the two-argument constructor, but with a theme passed to the base class.
     */
    public ControlCastPresentation(Context context, Display display, int theme) {
        super(context, display, theme);
        Logger.debug(TAG, "ControlCastPresentation");
        Context displayContext = context.createDisplayContext(display);
        displaySize = DisplayUtils.getDisplaySize(display, displayContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_cast_remote_display);

        // Each view lookup is null-checked because the layout may lack it; the overlay text sits
        // above the video (Z of 1) on a transparent background.
        textView = (TextView) findViewById(R.id.textView);
        if (textView != null) {
            textView.setGravity(Gravity.LEFT);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setZ(1);
        }

        mjpegView = (MjpegView) findViewById(R.id.mjpegView);
        if (mjpegView != null) {
            mjpegView.setMjpegViewName("mjpegView");
            // Starting picture size only; the resize helpers reshape the view before each photo or
            // video.
            mjpegView.setPictureDimension(640, 480);
        }

        liveView = (LiveView) findViewById(R.id.liveView);
        if (liveView != null) {
            // Both live views write status text into the same shared overlay.
            liveView.setTextView(textView);
        }

        liveViewH264 = (LiveView) findViewById(R.id.liveViewH264);
        if (liveViewH264 != null) {
            liveViewH264.setTextView(textView);
        }

        rootGridLayout = (GridLayout) findViewById(R.id.rootgridlayout);
        // The listener removes itself on its first call, so the grid size is captured only once;
        // later layout changes do not update it.
        final ViewTreeObserver vto = rootGridLayout.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logger.debug(TAG, "onGlobalLayout");
                    rootGridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    rootGridWidth = rootGridLayout.getWidth();
                    rootGridHeight = rootGridLayout.getHeight();
                    // clamp the measured grid size to the display size
                    if ((rootGridWidth > displaySize.x) && (displaySize.x > 0)) {
                        // For example, a measured width of 2000 on a display reporting 1920
                        // becomes 1920; a reported display width of 0 leaves the measured value
                        // unchanged.
                        rootGridWidth = displaySize.x;
                    }
                    if ((rootGridHeight > displaySize.y) && (displaySize.y > 0)) {
                        rootGridHeight = displaySize.y;
                    }
                    Logger.info(TAG, "onGlobalLayout W/H :" + rootGridWidth + "/" + rootGridHeight);
                }
            });
        }
    }

    @Override
    public void onDisplayRemoved() {
        Logger.debug(TAG, "onDisplayRemoved");
        // Streams are stopped before the base class handles the removal, so no loader keeps
        // feeding views whose display has gone.
        stopCamera();
        super.onDisplayRemoved();
    }

    /**
     * Stops all three views and detaches the RTSP helper from both live views. Missing views are
     * skipped, so repeated calls are harmless.
     */
    public void stopCamera() {
        if (mjpegView != null) {
            mjpegView.stopPlay();
        }
        if (liveView != null) {
            liveView.stopPlay();
            liveView.setLiveRtspObject(null);
        }
        if (liveViewH264 != null) {
            liveViewH264.stopPlay();
            liveViewH264.setLiveRtspObject(null);
        }
        active = false;
    }

    public boolean displayPhoto(int cameraIndex) {
        Logger.debug(TAG, "displayPhoto Index : " + cameraIndex);
        // The keep-screen-on flag is added before validation, so it remains set even when false is
        // returned; nothing in this class clears it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Camera camera = CameraList.getCameraByNum(cameraIndex);
        // Returns false and leaves the views untouched when the index matches no camera or any of
        // the three views is missing.
        if (camera == null) {
            Logger.debug(TAG, "Camera is null");
            return false;
        }
        if (mjpegView == null) {
            Logger.debug(TAG, "mjpegView is null");
            return false;
        }
        if (liveView == null) {
            Logger.debug(TAG, "liveView is null");
            return false;
        }
        if (liveViewH264 == null) {
            Logger.debug(TAG, "liveViewH264 is null");
            return false;
        }
        // Every view is stopped first so that only one source draws at a time.
        if (mjpegView != null) {
            mjpegView.stopPlay();
            liveView.setLiveRtspObject(null);
        }
        if (liveView != null) {
            liveView.stopPlay();
            liveView.setLiveRtspObject(null);
        }
        if (liveViewH264 != null) {
            liveViewH264.stopPlay();
            liveViewH264.setLiveRtspObject(null);
        }

        mjpegView.setVisibility(View.VISIBLE);
        liveView.setVisibility(View.INVISIBLE);
        liveViewH264.setVisibility(View.INVISIBLE);

        // Sized against the grid captured in onGlobalLayout; before that pass both dimensions are
        // 0.
        VideoUtils.resizeAndPositionMjpegView(camera, false, rootGridWidth, rootGridHeight, mjpegView, PositionLineColumn.SOUTH_EAST);

        mjpegView.resetBitmap();

        {
            // The overlay is positioned relative to the MJPEG view, so it must follow that view's
            // resize.
            VideoUtils.resizeAndPositionTextView(textView, mjpegView);
            // The image loads asynchronously: true means the task was started, not that a picture
            // has arrived.
            new DoPhotoMjpegView(getServiceContext(), mjpegView, textView).execute(camera);
        }
        active = true;
        return true;
    }

    /**
     * Chooses the player from the camera and the current internet mode. An RTSP camera goes to
     * liveView when it uses the live view and to liveViewH264 otherwise; any other camera streams
     * MJPEG through DoVideo. The false returns match displayPhoto's.
     */
    public boolean displayVideo(int cameraIndex) {
        Logger.debug(TAG, "displayVideo Index : " + cameraIndex);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Camera camera = CameraList.getCameraByNum(cameraIndex);
        if (camera == null) {
            Logger.debug(TAG, "Camera is null");
            return false;
        }
        if (mjpegView == null) {
            Logger.debug(TAG, "mjpegView is null");
            return false;
        }
        if (liveView == null) {
            Logger.debug(TAG, "liveView is null");
            return false;
        }
        if (liveViewH264 == null) {
            Logger.debug(TAG, "liveView is null");
            return false;
        }

        // The camera is given to both live views before anything stops, whichever of them ends up
        // playing.
        liveView.setCamera(camera);
        liveViewH264.setCamera(camera);

        if (mjpegView != null) {
            mjpegView.stopPlay();
        }
        if (liveView != null) {
            liveView.stopPlay();
            liveView.setLiveRtspObject(null);
        }
        if (liveViewH264 != null) {
            liveViewH264.stopPlay();
            liveViewH264.setLiveRtspObject(null);
        }

        Logger.debug(TAG, "displayVideo Camera  " + camera.getName());

        // The check depends on Config's internet mode, so the same camera can play as RTSP in one
        // mode and as MJPEG in another.
        if (camera.isVideoRtsp(Config.getInstanceInternetMode())) {
            mjpegView.setVisibility(View.INVISIBLE);
            int videoWidth = camera.getVideoWidth();
            int videoHeight = camera.getVideoHeight();
            if (liveRtspObject == null) {
                liveRtspObject = new LiveUtilsH264();
            }
            // Only one live view becomes visible; the other stays stopped and hidden.
            if (camera.getUseLiveView()) {
                liveView.setVisibility(View.VISIBLE);
                liveViewH264.setVisibility(View.INVISIBLE);
                liveView.setVideoDimension(videoWidth, videoHeight);
                VideoUtils.resizeAndPositionLiveView(camera, true, rootGridWidth, rootGridHeight, liveView, PositionLineColumn.SOUTH_EAST);
                VideoUtils.resizeAndPositionTextView(textView, liveView);
                // The helper is attached to the view before startPlay, which also receives it.
                liveView.setLiveRtspObject(liveRtspObject);
                Logger.debug(TAG, "startPlay :" + videoWidth + "/" + videoHeight);
                liveView.startPlay(camera, liveRtspObject);
            } else {
                liveView.setVisibility(View.INVISIBLE);
                liveViewH264.setVisibility(View.VISIBLE);
                liveViewH264.setVideoDimension(videoWidth, videoHeight);
                VideoUtils.resizeAndPositionLiveView(camera, true, rootGridWidth, rootGridHeight, liveViewH264, PositionLineColumn.SOUTH_EAST);
                VideoUtils.resizeAndPositionTextView(textView, liveViewH264);
                liveViewH264.setLiveRtspObject(liveRtspObject);
                Logger.debug(TAG, "startPlay :" + videoWidth + "/" + videoHeight);
                liveViewH264.startPlay(camera, liveRtspObject);
            }
        } else {
            mjpegView.setVisibility(View.VISIBLE);
            liveView.setVisibility(View.INVISIBLE);
            liveViewH264.setVisibility(View.INVISIBLE);
            VideoUtils.resizeAndPositionMjpegView(camera, true, rootGridWidth, rootGridHeight, mjpegView, PositionLineColumn.SOUTH_EAST);

            mjpegView.resetBitmap();

            {
                VideoUtils.resizeAndPositionTextView(textView, mjpegView);
                // Unlike the photo path, the video task is not given the overlay text view.
                new DoVideo(getServiceContext(), mjpegView).execute(camera);
            }
        }
        active = true;
        return true;
    }
}
