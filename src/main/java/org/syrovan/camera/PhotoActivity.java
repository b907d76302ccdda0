/*
 * Displays a still picture from the current camera and lets the user zoom, drag, switch cameras
 * and open video, recorder, full-screen and cast screens. Depending on the camera's photo or video
 * URL, it shows the picture in one of three stacked views: an image view, an MJPEG view, or an
 * H.264 live view fed by a background thread. onCreate waits for the first layout pass to learn
 * the root grid size, then centers the views and calls showPhoto. Every display path first calls
 * stopPhoto, which joins the RTSP worker under a lock and stops whichever view viewKind marks as
 * active. Global state such as photo scale, full-screen, recording mode and camera index lives in
 * Config and is read and reset across screens.
 */
package org.syrovan.camera;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.syrovan.asynctask.DoPhotoImageView;
import org.syrovan.asynctask.DoVideo;
import org.syrovan.camera.intent.IntentRequests;
import org.syrovan.camera.interfaces.BaseThread;
import org.syrovan.camera.normal.MCActionBar;
import org.syrovan.cast.normal.PhotoCastActivity;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraList;
import org.syrovan.config.Config;
import org.syrovan.listener.MCScaleListener;
import org.syrovan.live.LiveUtilsH264;
import org.syrovan.live.LiveView;
import org.syrovan.utils.ActionsUtils;
import org.syrovan.utils.ActivityUtils;
import org.syrovan.utils.LockUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.PositionLineColumn;
import org.syrovan.utils.StringsUtils;
import org.syrovan.utils.StyleUtils;
import org.syrovan.utils.ThreadUtils;
import org.syrovan.utils.VideoUtils;
import org.syrovan.utils.ViewUtils;

@SuppressWarnings("all")
public class PhotoActivity
    extends PhotoCastActivity {
    /**
     * Used as the log tag and as the prefix of the RTSP worker thread's name.
     */
    private static final String TAG = PhotoActivity.class.getSimpleName();
    /**
     * Guards liveViewH264Thread. Both showRtspPhoto and stopPhoto take this lock, so a new worker
     * is never created while an older one is still being joined.
     */
    private final LockUtils liveViewH264ThreadLock = new LockUtils("liveViewH264ThreadLock");
    private TextView textView;
    /**
     * Pending error text. displayError shows it and then resets it to an empty string, so each
     * message is displayed once.
     */
    private String errorMessage = "";
    private ArrayList<Camera> cameraList;
    private PhotoImageView imageView;
    private MjpegView mjpegView;
    private LiveUtilsH264 liveRtspObject;
    private LiveView liveViewH264;
    /**
     * Records which of the three views last received content. stopPhoto reads it to decide which
     * player to stop; it is reassigned only by the show methods.
     */
    private ViewKind viewKind = ViewKind.IMAGE_VIEW;
    /**
     * Non-null from the moment an RTSP worker is started until stopPhoto has joined it. While it
     * is non-null, showRtspPhoto refuses to start another worker.
     */
    private Thread liveViewH264Thread = null;
    /**
     * Set to true by the photo-recorder action just before showPhoto runs, and exposed through
     * isTakeSnapshot and setTakeSnapshot.
     */
    private boolean takeSnapshot;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        // Configuration is loaded before the theme is chosen, and the theme is set before
        // super.onCreate so the style applies to the window.
        loadConfigurationOnce(this, true, true);
        setTheme(StyleUtils.getStyle(this));
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is why the full-screen check
        // comes first.
        if (Config.getInstanceFullScreen()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_photo);
        // A custom action bar layout replaces the standard bar's home, logo and icon setup. The
        // title falls back to the generic photo title when there is no current camera.
        if (Config.getInstanceUseCustomMenu()) {
            actionBar = new MCActionBar(this, this, R.layout.action_bar_photo);
            actionBar.setTitleFromCurrentCamera();
        } else {
            actionBar = new MCActionBar(this);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);
            actionBar.setTitle(R.string.phototitle);
            actionBar.setIcon(R.drawable.ic_chonchon);
            if (Config.getInstanceCurrentCamera() != null) {
                actionBar.setTitle(Config.getInstanceCurrentCamera().getName());
            }
        }
        takeSnapshot = false;
        android.os.Bundle bundle = this.getIntent().getExtras();
        cameraList = CameraList.getInstanceCameraList();
        // Resetting the shared scale to 1.0 makes the matrix built just below an unscaled identity
        // for the image view.
        Config.setInstancePhotoScale(1.0f);
        textView = (TextView) findViewById(R.id.textView);
        textView.setGravity(Gravity.LEFT);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setZ(1.0f);
        imageView = (PhotoImageView) findViewById(R.id.photoImageView);
        android.graphics.Matrix m = new android.graphics.Matrix();
        float currentZoom = Config.getInstancePhotoScale();
        m.setScale(currentZoom, currentZoom);
        imageView.setImageMatrix(m);
        mjpegView = (MjpegView) findViewById(R.id.mjpegView);
        liveViewH264 = (LiveView) findViewById(R.id.liveViewH264);
        rootGridLayout = (GridLayout) findViewById(R.id.rootgridlayout);
        // View sizes are still zero during onCreate. Sizing, listener binding and the first
        // showPhoto therefore wait until the root grid has been laid out.
        android.view.ViewTreeObserver vto = rootGridLayout.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logger.debug(TAG, "onGlobalLayout");
                    // The listener removes itself so this block runs only after the first layout.
                    // Without this, every later layout pass would re-center the views and restart
                    // the photo.
                    rootGridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    rootGridHeight = rootGridLayout.getHeight();
                    rootGridWidth = rootGridLayout.getWidth();
                    Logger.debug(TAG, "Root Width/Height : " + rootGridWidth + "/" + rootGridHeight);
                    actionBar.adjustButtons(PhotoActivity.this);
                    resizeToCenter(imageView);
                    resizeToCenter(liveViewH264);
                    resizeToCenter(mjpegView);
                    Camera currentCamera = Config.getInstanceCurrentCamera();
                    ActionsUtils.setListener(PhotoActivity.this, imageView, currentCamera);
                    ActionsUtils.setListener(PhotoActivity.this, mjpegView, currentCamera);
                    ActionsUtils.setListener(PhotoActivity.this, liveViewH264, currentCamera);
                    ActionsUtils.enableMovementButtons(PhotoActivity.this, currentCamera);
                    // Nothing is loaded when no camera is selected. The views stay centered and
                    // listeners are still bound with a null camera.
                    if (currentCamera != null) {
                        showPhoto();
                    }
                }
            });
        }
        // Each content view gets its own pinch, drag and tap handling; see setOnTouchListener.
        setOnTouchListener(imageView);
        setOnTouchListener(mjpegView);
        setOnTouchListener(liveViewH264);
    }

    /**
     * Picks the resize helper by the view's runtime type, checked in order: ImageView, then
     * MjpegView, then LiveView. The first match wins, and a view of none of these types is not
     * resized. In every case the text overlay and action buttons are then moved to follow the
     * view. Uses the root grid size measured after the first layout.
     */
    public void resizeToPosition(android.view.View v, PositionLineColumn position) {
        Camera currentCamera = Config.getInstanceCurrentCamera();
        if (v instanceof ImageView) {
            VideoUtils.resizeAndPositionImageView(currentCamera, false,
                rootGridWidth, rootGridHeight, (ImageView) v, position);
        } else {
            if (v instanceof org.syrovan.camera.MjpegView) {
                VideoUtils.resizeAndPositionMjpegView(currentCamera, false,
                    rootGridWidth, rootGridHeight, (MjpegView) v, position);
            } else {
                if (v instanceof org.syrovan.live.LiveView) {
                    VideoUtils.resizeAndPositionLiveView(currentCamera, false,
                        rootGridWidth, rootGridHeight, (LiveView) v,  position);
                }
            }
        }
        VideoUtils.resizeAndPositionTextView(textView, v);
        VideoUtils.positionActionButtons(this, v);
    }

    public void resizeToCenter(android.view.View v) {
        resizeToPosition(v, PositionLineColumn.CENTER);
    }

    public void resizeToDefault(android.view.View v) {
        resizeToPosition(v, PositionLineColumn.DEFAULT);
    }

    /**
     * Wraps the view in an MCScaleListener subclass whose four callbacks handle pinch zoom in and
     * out, drag and tap. All of them share the global photo scale in Config.
     */
    private void setOnTouchListener(android.view.View v) {
        android.view.View.OnTouchListener listener = new MCScaleListener(this, v) {
            @Override
            public void onZoomIn(android.view.View v, float xFactorIn, float yFactorIn, float x, float y, float translatedx, float translatedy) {
                Logger.debug(TAG, "onZoomIn :" + xFactorIn + "/" + yFactorIn);
                // Takes the smaller axis factor and only ever lowers the stored scale. For
                // example, with a stored scale of 1.0, factors 0.8/0.9 store 0.8, while factors
                // 1.2/1.1 give 1.1, which is not lower, so 1.0 stays.
                float inverseFactor = Math.min(xFactorIn, yFactorIn);
                if (inverseFactor < Config.getInstancePhotoScale()) {
                    Config.setInstancePhotoScale(inverseFactor);
                }
                android.graphics.Matrix m = new android.graphics.Matrix();
                float currentZoom = Config.getInstancePhotoScale();
                m.setScale(currentZoom, currentZoom);
                // Only an ImageView has an image matrix to scale; other views are scaled only
                // through their layout size below.
                if (v instanceof ImageView) {
                    ((ImageView) v).setImageMatrix(m);
                }
                Logger.debug(TAG, "onZoomOut rootGridLayout :" + rootGridWidth + "/" + rootGridHeight);
                // The root grid and the view are both set to the measured root size times the
                // scale, truncated to int. For example, 1080x720 at 0.8 becomes 864x576.
                rootGridLayout.getLayoutParams().height = (int) (rootGridHeight * currentZoom);
                rootGridLayout.getLayoutParams().width = (int) (rootGridWidth * currentZoom);
                rootGridLayout.invalidate();
                v.getLayoutParams().height = (int) (rootGridHeight * currentZoom);
                v.getLayoutParams().width = (int) (rootGridWidth * currentZoom);
                v.requestLayout();
                float x1 = v.getX();
                float y1 = v.getY();
                v.invalidate();
                // The text overlay and action buttons are moved after the view changes size, so
                // they stay attached to it.
                VideoUtils.resizeAndPositionTextView(textView, v);
                VideoUtils.positionActionButtons(PhotoActivity.this, v);
            }

            @Override
            public void onZoomOut(android.view.View v, float xFactorOut, float yFactorOut, float x, float y, float translatedx, float translatedy) {
                Logger.debug(TAG, "onZoomOut :" + xFactorOut + "/" + yFactorOut);
                // The mirror of onZoomIn: it takes the larger axis factor and only ever raises the
                // stored scale. For example, a stored 0.8 with factors 1.1/0.9 becomes 1.1.
                float inverseFactor = Math.max(xFactorOut, yFactorOut);
                if (inverseFactor > Config.getInstancePhotoScale()) {
                    Config.setInstancePhotoScale(inverseFactor);
                }
                android.graphics.Matrix m = new android.graphics.Matrix();
                float currentZoom = Config.getInstancePhotoScale();
                m.setScale(currentZoom, currentZoom);
                if (v instanceof ImageView) {
                    ((ImageView) v).setImageMatrix(m);
                }
                Logger.debug(TAG, "onZoomOut rootGridLayout :" + rootGridWidth + "/" + rootGridHeight);
                // Applies the same size rule as onZoomIn: root size times the current scale, cast
                // to int.
                rootGridLayout.getLayoutParams().height = (int) (rootGridHeight * currentZoom);
                rootGridLayout.getLayoutParams().width = (int) (rootGridWidth * currentZoom);
                rootGridLayout.invalidate();
                v.getLayoutParams().height = (int) (rootGridHeight * currentZoom);
                v.getLayoutParams().width = (int) (rootGridWidth * currentZoom);
                v.requestLayout();
                float x1 = v.getX();
                float y1 = v.getY();
                v.invalidate();
                VideoUtils.resizeAndPositionTextView(textView, v);
                VideoUtils.positionActionButtons(PhotoActivity.this, v);
            }

            @Override
            public void onMove(android.view.View v, float xMoveRate, float yMoveRate) {
                Logger.debug(TAG, "onMove :" + xMoveRate + "/" + yMoveRate);
                // Dragging is ignored in full-screen mode or when moving is disabled in Config.
                // The view is instead snapped back to its default position and the photo reloaded.
                if (Config.getInstanceFullScreen() ||
                        !Config.getInstanceEnableMovePicture()) {
                    resizeToDefault(v);
                    showPhoto();
                    return;
                }
                // Move rates are offsets added to the current position, so each event is relative.
                // For example, x = 100 with a rate of -15 moves the view to 85.
                float X = v.getX() + xMoveRate;
                float Y = v.getY() + yMoveRate;
                v.setX(X);
                v.setY(Y);
                v.invalidate();
                VideoUtils.resizeAndPositionTextView(textView, v);
                VideoUtils.positionActionButtons(PhotoActivity.this, v);
            }

            // A tap restores the default position and reloads the picture, discarding any drag.
            // The stored zoom scale is left unchanged.
            @Override
            public void onClick(android.view.View v) {
                resizeToDefault(v);
                showPhoto();
            }
        };
        v.setOnTouchListener(listener);
    }

    /**
     * Moves the view's top-left corner back to the parent's origin without touching its size.
     */
    public void resetOrigin(android.view.View v) {
        v.setX(0);
        v.setY(0);
    }

    /**
     * Resets the global scale to 1.0 and applies the matching matrix to the image view only. The
     * root grid size is restored separately by the reposition action.
     */
    public void resetScaleOfTheImageView(PhotoImageView imageView) {
        android.graphics.Matrix m = new android.graphics.Matrix();
        Config.setInstancePhotoScale(1.0f);
        float currentZoom = Config.getInstancePhotoScale();
        m.setScale(currentZoom, currentZoom);
        imageView.setImageMatrix(m);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource is inflated only when the action bar uses the standard menu. Returning
        // true still lets the system show the menu.
        if (actionBar.getStandardMenu())
            super.onCreateOptionsMenu(menu, R.layout.menu_photo);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        stopPhoto();
        resizeToDefault(imageView);
        resizeToDefault(mjpegView);
        resizeToDefault(liveViewH264);
        Camera currentCamera = Config.getInstanceCurrentCamera();
        ActionsUtils.setListener(this, imageView, currentCamera);
        ActionsUtils.setListener(this, mjpegView, currentCamera);
        ActionsUtils.setListener(this, liveViewH264, currentCamera);
        ActionsUtils.enableMovementButtons(this, currentCamera);
        switch (requestCode) {
            case IntentRequests.REQUEST_VIDEO:
                Logger.debug(TAG, "REQUEST_VIDEO");
                // Cameras that take photos through RTSP video are not restarted automatically. A
                // "click to refresh" text is shown instead, and a tap then reloads through
                // onClick.
                if (currentCamera != null && !currentCamera.isPhotoThruVideoRtsp(Config.getInstanceInternetMode())) {
                    showPhoto();
                } else if (currentCamera != null) {
                    showClickToRefresh(currentCamera);
                }
                break;
            case IntentRequests.REQUEST_LIVE:
                Logger.debug(TAG, "REQUEST_LIVE");
                if (currentCamera != null && !currentCamera.isPhotoThruVideoRtsp(Config.getInstanceInternetMode())) {
                    showPhoto();
                } else if (currentCamera != null) {
                    showClickToRefresh(currentCamera);
                }
                break;
            case IntentRequests.REQUEST_RTSP:
                Logger.debug(TAG, "REQUEST_RTSP");
                if (currentCamera != null && !currentCamera.isPhotoThruVideoRtsp(Config.getInstanceInternetMode())) {
                    showPhoto();
                } else if (currentCamera != null) {
                    showClickToRefresh(currentCamera);
                }
                break;
            case IntentRequests.REQUEST_FULL_SCREEN:
                Logger.debug(TAG, "REQUEST_FULL_SCREEN");
                // Clears the full-screen flag that was set before the full-screen copy of this
                // screen was launched.
                Config.setInstanceFullScreen(false);
                if (currentCamera != null && !currentCamera.isPhotoThruVideoRtsp(Config.getInstanceInternetMode())) {
                    showPhoto();
                } else if (currentCamera != null) {
                    showClickToRefresh(currentCamera);
                }
                break;
            case IntentRequests.REQUEST_RECORDER:
                Logger.debug(TAG, "REQUEST_RECORDER");
                // Recording and full-screen flags were both set before the recorder launched, so
                // both are cleared here.
                Config.setInstanceRecordingMode(false);
                Config.setInstanceFullScreen(false);
                if (currentCamera != null && !currentCamera.isPhotoThruVideoRtsp(Config.getInstanceInternetMode())) {
                    showPhoto();
                } else if (currentCamera != null) {
                    showClickToRefresh(currentCamera);
                }
                break;
            default:
                // Any other request code, including the cast requests, only clears the two flags
                // and shows nothing new.
                Config.setInstanceRecordingMode(false);
                Config.setInstanceFullScreen(false);
        }
    }

    @Override
    public boolean onClickId(int id) {
        if (id == R.id.seevideo) {
            Logger.debug(TAG, "Start Video");
            stopPhoto();
            Camera currentCamera = Config.getInstanceCurrentCamera();
            if (currentCamera != null) {
                // RTSP video cameras open through the activity helper. All others open
                // VideoActivity with REQUEST_VIDEO, which comes back through onActivityResult.
                if (currentCamera.isVideoRtsp(Config.getInstanceInternetMode())) {
                    ActivityUtils.startRtspActivity(this, currentCamera);
                } else {
                    startActivityForResult(new Intent(this, VideoActivity.class), IntentRequests.REQUEST_VIDEO);
                }
            }
            return true;
        } else if (id == R.id.videorecorder) {
            Logger.debug(TAG, "Start Recorder");
            stopPhoto();
            // Both flags are set before launching and are cleared again in onActivityResult.
            Config.setInstanceRecordingMode(true);
            Config.setInstanceFullScreen(true);
            org.syrovan.config.Camera currentCamera = Config.getInstanceCurrentCamera();
            if (currentCamera != null) {
                if (currentCamera.isVideoRtsp(Config.getInstanceInternetMode())) {
                    ActivityUtils.startRtspRecorderActivity(this, currentCamera);
                } else {
                    startActivityForResult(new Intent(this, VideoActivity.class), IntentRequests.REQUEST_RECORDER);
                }
            }
            return true;
        } else if (id == R.id.photorecorder) {
            Logger.debug(TAG, "Take Photo");
            stopPhoto();
            // The snapshot flag is raised before showPhoto so the loading path can read it through
            // isTakeSnapshot.
            takeSnapshot = true;
            if (Config.getInstanceCurrentCamera() != null) {
                resizeToDefault(imageView);
                resizeToDefault(mjpegView);
                resizeToDefault(liveViewH264);
                showPhoto();
            }
            return true;
        } else if (id == R.id.fullscreen) {
            stopPhoto();
            Logger.debug(TAG, "Full Screen");
            Config.setInstanceFullScreen(true);
            // Opens another instance of this same screen. Its onCreate sees the full-screen flag
            // and drops the title bar before setting its layout.
            startActivityForResult(new Intent(this, PhotoActivity.class), IntentRequests.REQUEST_FULL_SCREEN);
            return true;
        } else if (id == R.id.reposition) {
            stopPhoto();
            // Restores the root grid to its first measured size and the image scale to 1.0,
            // undoing any pinch zoom, then re-centers all views.
            rootGridLayout.getLayoutParams().height = rootGridHeight;
            rootGridLayout.getLayoutParams().width = rootGridWidth;
            rootGridLayout.invalidate();
            resetScaleOfTheImageView(imageView);
            if (Config.getInstanceCurrentCamera() != null) {
                resizeToCenter(imageView);
                resizeToCenter(mjpegView);
                resizeToCenter(liveViewH264);
                showPhoto();
            }
            return true;
        } else if (id == R.id.refresh) {
            stopPhoto();
            if (Config.getInstanceCurrentCamera() != null) {
                resizeToDefault(imageView);
                resizeToDefault(mjpegView);
                resizeToDefault(liveViewH264);
                showPhoto();
            }
            return true;
        } else if (id == R.id.back) {
            stopPhoto();
            // Steps the global camera index back by one, then re-centers the views and rebinds
            // listeners for the newly selected camera.
            Config.decInstanceCameraIndex(1);
            Bundle bundle = this.getIntent().getExtras();
            org.syrovan.config.Camera currentCamera = Config.getInstanceCurrentCamera();
            if (currentCamera != null) {
                resizeToCenter(imageView);
                resizeToCenter(mjpegView);
                resizeToCenter(liveViewH264);
                ActionsUtils.setListener(this, imageView, currentCamera);
                ActionsUtils.setListener(this, mjpegView, currentCamera);
                ActionsUtils.setListener(this, liveViewH264, currentCamera);
                ActionsUtils.enableMovementButtons(this, currentCamera);
                showPhoto();
            }
            return true;
        } else if (id == R.id.next) {
            stopPhoto();
            // Same as the back action, but steps the index forward.
            Config.incInstanceCameraIndex(1);
            Bundle bundle = this.getIntent().getExtras();
            org.syrovan.config.Camera currentCamera = Config.getInstanceCurrentCamera();
            if (currentCamera != null) {
                resizeToCenter(imageView);
                resizeToCenter(mjpegView);
                resizeToCenter(liveViewH264);
                ActionsUtils.setListener(this, imageView, currentCamera);
                ActionsUtils.setListener(this, mjpegView, currentCamera);
                ActionsUtils.setListener(this, liveViewH264, currentCamera);
                ActionsUtils.enableMovementButtons(this, currentCamera);
                showPhoto();
            }
            return true;
        } else if (id == R.id.castphoto) {
            stopPhoto();
            startActivityForResult(new Intent(this, PhotoAppCompatActivity.class), IntentRequests.REQUEST_PHOTO_CAST);
            return true;
        } else if (id == R.id.castvideo) {
            stopPhoto();
            org.syrovan.config.Camera currentCamera = Config.getInstanceCurrentCamera();
            if (currentCamera != null) {
                // RTSP video goes to the live cast screen, and any other video goes to the video
                // cast screen. With no camera, nothing is launched.
                if (currentCamera.isVideoRtsp(Config.getInstanceInternetMode())) {
                    startActivityForResult(new Intent(this, LiveAppCompatActivity.class), IntentRequests.REQUEST_LIVE_CAST);
                } else {
                    startActivityForResult(new Intent(this, VideoAppCompatActivity.class), IntentRequests.REQUEST_VIDEO_CAST);
                }
            }
            return true;
        }
        return super.onClickId(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the first chance at the item. onClickId is tried only when the
        // superclass returns false.
        boolean result = super.onOptionsItemSelected(item);
        if (result) return result;
        return onClickId(item.getItemId());
    }

    @Override
    public boolean startActivity() {
        // Nothing needs starting here; the photo is started by layout and user actions.
        return true;
    }

    @Override
    public boolean stopActivity() {
        stopPhoto();
        return true;
    }

    /**
     * Starts the H.264 picture path under the worker lock. It returns false without side effects
     * if a worker is already running or the camera is null. A single LiveUtilsH264 instance is
     * reused across calls; its previous bitmap is cleared and it is switched into picture mode
     * before the live view is shown.
     */
    private boolean showRtspPhoto(final Camera currentCamera) {
        synchronized (liveViewH264ThreadLock) {
            if (liveViewH264Thread != null) {
                return false;
            }
            if (currentCamera == null) {
                return false;
            }
            if (liveRtspObject == null) {
                liveRtspObject = new LiveUtilsH264();
            }
            liveRtspObject.setBitmap(null);
            liveRtspObject.setModePicture(true);
            viewKind = ViewKind.LIVE_H264_VIEW;
            imageView.setVisibility(android.view.View.INVISIBLE);
            mjpegView.setVisibility(android.view.View.INVISIBLE);
            liveViewH264.setVisibility(android.view.View.VISIBLE);
            String sUrl = currentCamera.getPhotoUrl(Config.getInstanceInternetMode());
            int width = currentCamera.getPhotoWidth();
            int height = currentCamera.getPhotoHeight();
            // With no photo URL, the RTSP address came from the video URL, so the video dimensions
            // are used instead of the photo dimensions.
            if (StringsUtils.isEmpty(sUrl)) {
                width = currentCamera.getVideoWidth();
                height = currentCamera.getVideoHeight();
            }
            liveViewH264.setVideoDimension(width, height);
            liveViewH264.setViewDimension(rootGridWidth, rootGridHeight);
            liveViewH264.setLiveRtspObject(liveRtspObject);
            Logger.debug(TAG, "startPlay :" + width  + "/" + height);
            if (liveViewH264Thread == null) {
                // The worker starts the picture, blocks in waitPhoto until it completes, then
                // stops playback and detaches the RTSP object. stopPhoto joins this thread before
                // anything else is shown.
                liveViewH264Thread = new BaseThread(TAG + ".showRtspPhoto") {
                    @Override
                    public void process() {
                        liveViewH264.startPhoto(currentCamera, liveRtspObject);
                        liveViewH264.waitPhoto();
                        liveViewH264.stopPlay();
                        liveViewH264.setLiveRtspObject(null);
                    }
                };
                liveViewH264Thread.start();
            }
        }
        return true;
    }

    /**
     * Shows the camera name followed by the urlisempty string resource, drawn into the image view
     * across the root grid area. It returns false to report that no picture was loaded.
     */
    private boolean showEmptyPhoto(final Camera currentCamera) {
        if (currentCamera == null) {
            return false;
        }
        viewKind = ViewKind.IMAGE_VIEW;
        imageView.setVisibility(android.view.View.VISIBLE);
        mjpegView.setVisibility(android.view.View.INVISIBLE);
        liveViewH264.setVisibility(android.view.View.INVISIBLE);
        Rect displayRect = new Rect(0, 0, rootGridWidth, rootGridHeight);
        Logger.debug(TAG, "Width and Height : " + rootGridWidth  + "/" + rootGridHeight);
        Resources res = this.getResources();
        String sUrl = currentCamera.getName() + " - " + res.getString(R.string.urlisempty);
        ViewUtils.displayTextInImageView(this, imageView, displayRect, sUrl, false, true);
        return false;
    }

    /**
     * Shows the same kind of text panel as showEmptyPhoto but with the clicktorefresh string. It
     * also returns false.
     */
    private boolean showClickToRefresh(final Camera currentCamera) {
        if (currentCamera == null) {
            return false;
        }
        viewKind = ViewKind.IMAGE_VIEW;
        imageView.setVisibility(android.view.View.VISIBLE);
        mjpegView.setVisibility(android.view.View.INVISIBLE);
        liveViewH264.setVisibility(android.view.View.INVISIBLE);
        Rect displayRect = new Rect(0, 0, rootGridWidth, rootGridHeight);
        Logger.debug(TAG, "Width and Height : " + rootGridWidth  + "/" + rootGridHeight);
        Resources res = this.getResources();
        String sUrl = currentCamera.getName() + " - " + res.getString(R.string.clicktorefresh);
        ViewUtils.displayTextInImageView(this, imageView, displayRect, sUrl, false, true);
        return false;
    }

    /**
     * Tries the photo URL first, loaded asynchronously into the image view. If that is empty, it
     * streams the video URL into the MJPEG view. If both are empty, it shows the empty-URL text.
     * An exception while starting the MJPEG task is only logged, and the method still returns
     * true.
     */
    private boolean showMjpegPhoto(final Camera currentCamera) {
        if (currentCamera == null) {
            return false;
        }
        String sUrl = currentCamera.getPhotoUrl(Config.getInstanceInternetMode());
        if (StringsUtils.isNotEmpty(sUrl)) {
            viewKind = ViewKind.IMAGE_VIEW;
            imageView.setVisibility(android.view.View.VISIBLE);
            mjpegView.setVisibility(android.view.View.INVISIBLE);
            liveViewH264.setVisibility(android.view.View.INVISIBLE);
            Logger.debug(TAG, "showMjpegPhoto : Width/Height : " + rootGridWidth  + "/" + rootGridHeight);
            new DoPhotoImageView(this, imageView, textView, rootGridWidth, rootGridHeight).execute(new Camera[]{currentCamera});
            return true;
        }
        sUrl = currentCamera.getVideoUrl(Config.getInstanceInternetMode());
        if (StringsUtils.isNotEmpty(sUrl)) {
            viewKind = ViewKind.MJPEG_VIEW;
            imageView.setVisibility(android.view.View.INVISIBLE);
            mjpegView.setVisibility(android.view.View.VISIBLE);
            liveViewH264.setVisibility(android.view.View.INVISIBLE);
            try {
                new DoVideo(this, mjpegView, textView, actionBar, true).execute(new Camera[]{Config.getInstanceCurrentCamera()});
            } catch (Exception e) {
                Logger.error(TAG, "Exception :" + e);
            }
            return true;
        }
        return showEmptyPhoto(currentCamera);
    }

    public boolean showPhoto(Camera currentCamera) {
        if (currentCamera == null) {
            return false;
        }
        actionBar.setTitle(currentCamera.getName() + " #" + CameraList.getCameraIndex(currentCamera.getName()));
        String sUrl = currentCamera.getPhotoUrl(Config.getInstanceInternetMode());
        if (StringsUtils.isEmpty(sUrl)) {
            sUrl = currentCamera.getVideoUrl(Config.getInstanceInternetMode());
        }
        boolean isRtsp = sUrl.startsWith("rtsp://");
        if (!isRtsp && StringsUtils.isNotEmpty(sUrl)) {
            return showMjpegPhoto(currentCamera);
        } else if (isRtsp) {
            return showRtspPhoto(currentCamera);
        } else if (StringsUtils.isEmpty(sUrl)) {
            return showEmptyPhoto(currentCamera);
        } else {
            return true;
        }
    }


    /**
     * Shows any pending error and stops the previous display before looking up the camera by the
     * global index. It returns false when that index has no camera.
     */
    public boolean showPhoto() {
        Logger.debug(TAG, "showPhoto");
        displayError();
        stopPhoto();
        org.syrovan.config.Camera currentCamera = CameraList.getCameraByNum(Config.getInstanceCameraIndex());
        if (currentCamera == null) {
            return false;
        }
        return showPhoto(currentCamera);
    }

    /**
     * Shows any pending error, then waits for the RTSP worker to finish while holding the lock,
     * which blocks the caller until the worker returns. After that it stops the player that
     * viewKind marks as active. viewKind itself is not changed, so a second call stops the same
     * view again.
     */
    public boolean stopPhoto() {
        Logger.debug(TAG, "stopCamera");
        displayError();
        synchronized (liveViewH264ThreadLock) {
            if (liveViewH264Thread != null) {
                ThreadUtils.join(liveViewH264Thread);
                liveViewH264Thread = null;
            }
        }
        // The MJPEG player is stopped only when it reports itself active.
        if (ViewKind.MJPEG_VIEW.equals(viewKind)) {
            if ((mjpegView != null) && (mjpegView.isActive())) {
                mjpegView.stopPlay();
            }
        }
        if (ViewKind.LIVE_H264_VIEW.equals(viewKind)) {
            if (liveViewH264 != null) {
                liveViewH264.stopPlay();
                liveViewH264.setLiveRtspObject(null);
            }
        }
        return true;
    }

    @Override
    public void onStop() {
        Logger.debug(TAG, "onStop");
        // Stops the display before the superclass stop so no worker or stream outlives the visible
        // screen.
        stopPhoto();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        Logger.debug(TAG, "onBackPressed");
        stopPhoto();
        Config.setInstanceFullScreen(false);
        Config.setInstanceRecordingMode(false);
        Config.setInstancePhotoScale(1.0f);
        finish();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Nothing to do
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Nothing to do
    }

    /**
     * Returning false leaves the event unconsumed, so the listeners installed on the content views
     * still receive their own touches.
     */
    @Override
    public boolean onTouch(View v, MotionEvent m) {
        return false;
    }

    @Override
    public void onClick(View v) {
        VideoUtils.resizeAndPositionTextView(textView, imageView);
        VideoUtils.positionActionButtons(this, imageView);
        if (onClickId(v.getId())) return;
        showPhoto();
    }

    @Override
    public void displayError() {
        ActivityUtils.displayError(this, textView, errorMessage);
        errorMessage = "";
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public boolean isTakeSnapshot() {
        return takeSnapshot;
    }

    @Override
    public void setTakeSnapshot(boolean takeSnapshot) {
        this.takeSnapshot = takeSnapshot;
    }

}
