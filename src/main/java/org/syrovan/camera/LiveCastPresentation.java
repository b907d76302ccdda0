/*
 * Renders the live camera stream on a cast display. The presentation inflates its layout and links
 * the overlay text view to the LiveView. It then waits for the first layout to learn the grid
 * size, caps that size at the display size, positions the views and starts Config's current
 * camera. The owning service also calls startCamera and stopCamera for play, pause and dismissal.
 * One LiveUtilsH264 object is created on the first start and reused on later restarts.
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

import org.syrovan.camera.cast.CastPresentationBase;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.live.LiveUtilsH264;
import org.syrovan.live.LiveView;
import org.syrovan.utils.DisplayUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.PositionLineColumn;
import org.syrovan.utils.VideoUtils;

public class LiveCastPresentation extends CastPresentationBase {
    private static final String TAG = LiveCastPresentation.class.getSimpleName();

    /**
     * Created lazily in startCamera and kept across restarts; stopCamera detaches it from the view
     * but keeps the reference.
     */
    private  LiveUtilsH264 liveRtspObject;

    private  LiveView liveView = null;
    private TextView textView = null;

    /**
     * Set by startCamera and cleared by stopCamera.
     */
    private boolean active = false;

    private GridLayout rootGridLayout;
    private int rootGridWidth;
    private int rootGridHeight;
    /**
     * Size of the cast display, measured in each constructor and used to cap the grid size. A zero
     * component turns off capping in that direction.
     */
    private Point displaySize = new Point();

    public LiveCastPresentation(Context context, Display display) {
        super(context, display);

        Logger.debug(TAG,"LiveCastPresentation");
        // The display context lets DisplayUtils measure the remote display rather than the phone
        // screen.
        displaySize = DisplayUtils.getDisplaySize(display,context.createDisplayContext(display));
    }

    public LiveCastPresentation(Context context, Display display, int theme) {
        super(context, display, theme);

        Logger.debug(TAG,"LiveCastPresentation");
        displaySize = DisplayUtils.getDisplaySize(display,context.createDisplayContext(display));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_cast_remote_display);

        textView = (TextView) findViewById(R.id.textView);

        textView = (TextView) findViewById(R.id.textView);
        if (textView != null) {
            // The overlay text is left aligned, transparent and raised to z = 1 so it draws above
            // the video.
            textView.setGravity(Gravity.LEFT);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setZ(1);
        }

        liveView = (LiveView)findViewById(R.id.liveView);

        if (liveView != null) {
            liveView.setTextView(textView);
        }

        //Based on rootgridlayout (real available video size)
        rootGridLayout = (GridLayout) findViewById(R.id.rootgridlayout);

        ViewTreeObserver viewTreeObserver = rootGridLayout.getViewTreeObserver();

        // Implement ViewTreeObserver.OnGlobalLayoutListener to listen for layout changes
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logger.debug(TAG, "onGlobalLayout");
                    // Now that we have the layout dimensions, we can adjust the video
                    // size accordingly and remove the listener to avoid duplicate calls.
                    rootGridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    rootGridWidth = rootGridLayout.getWidth();
                    rootGridHeight = rootGridLayout.getHeight();

                    // Limit the grid size to the display size when it is known
                    if ((rootGridWidth > displaySize.x) && (displaySize.x > 0)) {
                        rootGridWidth = displaySize.x;
                    }

                    if ((rootGridHeight > displaySize.y) && (displaySize.y > 0)) {
                        rootGridHeight = displaySize.y;
                    }

                    Logger.info(TAG,"onGlobalLayout W/H :" + rootGridWidth + "/" + rootGridHeight);

                    Camera camera = Config.getInstanceCurrentCamera();

                    // The view is first centred in the grid. Positioning runs even with no current
                    // camera, but playback starts only when a camera exists.
                    VideoUtils.resizeAndPositionLiveView(camera,true,rootGridWidth,rootGridHeight,liveView, PositionLineColumn.CENTER);
                    VideoUtils.resizeAndPositionTextView(textView,liveView);

                    if (camera != null) {
                        startCamera();
                    }
                }
            });
        }
    }

    @Override
    public void onDisplayRemoved() {
        Logger.debug(TAG,"onDisplayRemoved");

        stopCamera();

        super.onDisplayRemoved();
    }

    /**
     * Shutdowns the camera.
     */
    public void stopCamera() {
        // Stops playback and detaches the RTSP object, so the next startCamera attaches it again.
        if (liveView != null) {
            liveView.stopPlay();
            liveView.setLiveRtspObject(null);
        }

        active = false;
    }

    /**
     * Running playback is stopped first, so a play press restarts the stream. Returns false only
     * when there is no LiveView; with no current camera it returns true without starting playback.
     */
    public boolean startCamera() {
        // Prevent screen off
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (liveView == null) {
            Logger.debug(TAG,"mjpegView is null");

            return false;
        }

        if (liveView != null) {
            liveView.stopPlay();
            liveView.setLiveRtspObject(null);
        }

        // read current camera
        Camera camera = Config.getInstanceCurrentCamera();

        if (camera != null) {
            if (liveRtspObject == null) {
                liveRtspObject = new LiveUtilsH264();
            }

            int width = camera.getVideoWidth();
            int height = camera.getVideoHeight();

            liveView.setVideoDimension(width,height);

            // Unlike the centred placement in onCreate, a restarted stream is placed at the
            // south-east of the grid, using the size captured at first layout.
            VideoUtils.resizeAndPositionLiveView(camera,true,rootGridWidth,rootGridHeight,liveView, PositionLineColumn.SOUTH_EAST);

            VideoUtils.resizeAndPositionTextView(textView,liveView);

            liveView.setLiveRtspObject(liveRtspObject);

            Logger.debug(TAG,"startPlay :" +width + "/" +  height);

            active = true;

            liveView.startPlay(camera, liveRtspObject);
        }

        active = true;

        return true;
    }
}
