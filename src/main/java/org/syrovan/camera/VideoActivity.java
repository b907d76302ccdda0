/*
 * Plays a camera's MJPEG stream in an MjpegView, with a text overlay for errors and action buttons
 * positioned around the picture. After the first layout the view is sized to the root grid and the
 * stream starts, while taps toggle start and stop through the shared active flag. Full screen and
 * recorder modes open a second instance of this activity for a result, after setting Config flags
 * that the new instance reads in onCreate. onActivityResult and onBackPressed clear those flags
 * again. startCamera and stopCamera manage the keep-screen-on flag, show any pending error text
 * and stop earlier playback before a new DoVideo task runs.
 */
package org.syrovan.camera;

import android.content.Intent;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import org.syrovan.asynctask.DoVideo;
import org.syrovan.camera.intent.IntentRequests;
import org.syrovan.camera.normal.MCActionBar;
import org.syrovan.cast.normal.VideoCastActivity;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.listener.MCScaleListener;
import org.syrovan.utils.ActionsUtils;
import org.syrovan.utils.ActivityUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.PositionLineColumn;
import org.syrovan.utils.StyleUtils;
import org.syrovan.utils.VideoUtils;

public class VideoActivity extends VideoCastActivity {

    private static final String TAG = VideoActivity.class.getSimpleName();

    /**
     * Looked up in onCreate. Every start, stop, snapshot and reposition goes through this view.
     */
    private MjpegView mjpegView = null;

    private TextView textView;

    private Button recordButton;

    /**
     * Holds at most one pending message; displayError shows it and empties it.
     */
    private String errorMessage = "";

    /**
     * True after startCamera and false after stopCamera. Taps and the start, stop and mode actions
     * read it to decide whether playback must be stopped first.
     */
    private boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger.debug(TAG, "onCreate");

        // The configuration must be loaded before setTheme and the full-screen check read from it.
        loadConfigurationOnce(this, true, true);
        setTheme(StyleUtils.getStyle(this));

        super.onCreate(savedInstanceState);

        // requestWindowFeature is only accepted before setContentView, so the full-screen window
        // setup has to come before the layout is set.
        if (Config.getInstanceFullScreen()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_video);

        // The custom bar takes its title from the current camera. The standard bar starts with the
        // generic title and switches to the camera name when one is selected.
        if (Config.getInstanceUseCustomMenu()) {
            actionBar = new MCActionBar(this, this, R.layout.action_bar_video);
            actionBar.setTitleFromCurrentCamera();
        } else {
            actionBar = new MCActionBar(this);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);
            actionBar.setTitle(R.string.videotitle);
            actionBar.setIcon(R.drawable.ic_chonchon);

            if (Config.getInstanceCurrentCamera() != null) {
                actionBar.setTitle(Config.getInstanceCurrentCamera().getName());
            }
        }

        textView = (TextView) findViewById(R.id.textView);
        textView.setGravity(Gravity.LEFT);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        textView.setBackgroundColor(Color.TRANSPARENT);
        // Raising the Z value keeps the error text drawn above the video view.
        textView.setZ(1);

        mjpegView = (MjpegView) findViewById(R.id.mjpegView);

        if (mjpegView != null) {
            mjpegView.setMjpegViewName("mjpegView");
            // A placeholder picture size until startCamera sets the selected camera's video
            // dimensions.
            mjpegView.setPictureDimension(640, 480);
        }

        //
        // RecordButton is only visible in recording mode
        //
        recordButton = (Button) findViewById(R.id.recordButton);

        if (recordButton != null) {
            Logger.debug(TAG, "onCreate RecordButton set Invisible");
            // Recording mode is set by the caller before it launches this instance, so the
            // recorder instance shows the button and the normal one hides it.
            if (Config.getInstanceRecordingMode()) {
                recordButton.setVisibility(View.VISIBLE);
            } else {
                recordButton.setVisibility(View.INVISIBLE);
            }
        } else {
            Logger.debug(TAG, "onCreate recordButton is null");
        }

        // A new instance starts as not playing even when Config still holds a mode from before.
        active = false;

        //
        // Since onCreate occurs before onResume, adjust the Contents at the end
        //
        rootGridLayout = (GridLayout) findViewById(R.id.rootgridlayout);

        final ViewTreeObserver vto = rootGridLayout.getViewTreeObserver();

        if (vto.isAlive()) {

            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logger.debug(TAG, "onGlobalLayout");
                    // Removing the listener first makes the sizing and the automatic start run
                    // once, on the first layout that gives real sizes.
                    rootGridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    rootGridWidth = rootGridLayout.getWidth();
                    rootGridHeight = rootGridLayout.getHeight();

                    actionBar.adjustButtons(VideoActivity.this);

                    Logger.debug(TAG, "onGlobalLayout W/H :" + rootGridWidth + "/" + rootGridHeight);

                    Camera currentCamera = Config.getInstanceCurrentCamera();

                    // The picture is fitted to the measured grid and centred, then the text and
                    // action buttons are placed relative to it. The listeners and movement buttons
                    // are then set up for the camera.
                    VideoUtils.resizeAndPositionMjpegView(currentCamera, true, rootGridWidth, rootGridHeight, mjpegView, PositionLineColumn.CENTER);
                    VideoUtils.resizeAndPositionTextView(textView, mjpegView);
                    VideoUtils.positionActionButtons(VideoActivity.this, mjpegView);
                    ActionsUtils.setListener(VideoActivity.this, mjpegView, currentCamera);
                    ActionsUtils.enableMovementButtons(VideoActivity.this, currentCamera);

                    // With no selected camera the views are still laid out, but playback is not
                    // started.
                    if (currentCamera != null) {
                        showVideo();
                    }
                }
            });
        }

        // One touch listener handles pinch, drag and tap. The zoom callbacks only log; drag and
        // tap change the view.
        mjpegView.setOnTouchListener(new MCScaleListener(VideoActivity.this, mjpegView) {
            @Override
            public void onZoomIn(View v, float xScale, float yScale, float xBegin, float yBegin, float xCurrent, float yCurrent) {
                Logger.debug(TAG, "onZoomIn :" + xScale + "/" + yScale);
            }

            @Override
            public void onZoomOut(View v, float xScale, float yScale, float xBegin, float yBegin, float xCurrent, float yCurrent) {
                Logger.debug(TAG, "onZoomOut :" + xScale + "/" + yScale);
            }

            @Override
            public void onMove(View v, float deltaX, float deltaY) {
                Logger.debug(TAG, "onMove :" + deltaX + "/" + deltaY);

                // A full-screen instance ignores drags. Otherwise the view moves only when moving
                // the picture is enabled.
                if (Config.getInstanceFullScreen()) {
                    // Nothing to do here
                } else if (Config.getInstanceEnableMovePicture()) {
                    // The drag offset is added to the current position; for example x 100 and
                    // deltaX 15 move the view to x 115. The overlay and buttons then follow the
                    // picture.
                    float deltaNewX = mjpegView.getX() + deltaX;
                    float deltaNewY = mjpegView.getY() + deltaY;
                    mjpegView.setX(deltaNewX);
                    mjpegView.setY(deltaNewY);
                    mjpegView.invalidate();
                    VideoUtils.resizeAndPositionTextView(textView, mjpegView);
                    VideoUtils.positionActionButtons(VideoActivity.this, mjpegView);

                }
            }

            @Override
            public void onClick(View v) {

                Logger.debug(TAG, "onClick");

                // In recording mode a tap does nothing, so a recording stream cannot be toggled by
                // touch.
                if (!Config.getInstanceRecordingMode()) {
                    VideoUtils.resizeAndPositionTextView(textView, mjpegView);
                    VideoUtils.positionActionButtons(VideoActivity.this, mjpegView);

                    if (active) {
                        stopCamera();
                    } else {
                        startCamera();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The video menu is added only for the standard action bar. Returning true in every case
        // keeps the options menu enabled.
        if (actionBar.getStandardMenu()) {
            super.onCreateOptionsMenu(menu, R.layout.menu_video);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Called when a child instance or a cast screen returns. The layout is rebuilt with the
        // default position, not centred, before the mode flags are reset.
        Camera currentCamera = Config.getInstanceCurrentCamera();

        VideoUtils.resizeAndPositionMjpegView(currentCamera, true, rootGridWidth, rootGridHeight, mjpegView, PositionLineColumn.DEFAULT);
        VideoUtils.resizeAndPositionTextView(textView, mjpegView);
        VideoUtils.positionActionButtons(VideoActivity.this, mjpegView);

        ActionsUtils.setListener(this, mjpegView, currentCamera);
        ActionsUtils.enableMovementButtons(VideoActivity.this, currentCamera);

        // Both mode flags are cleared here, so this instance goes back to normal mode.
        switch (requestCode) {

            case IntentRequests.REQUEST_FULL_SCREEN: {

                Logger.debug(TAG, "REQUEST_FULL_SCREEN");
                Config.setInstanceFullScreen(false);
                // After full screen or recording the stream is started again. For other results,
                // such as the cast screens, playback stays stopped as it was before those screens
                // were opened.
                startCamera();
                break;
            }
            case IntentRequests.REQUEST_RECORDER: {
                Logger.debug(TAG, "REQUEST_RECORDER");
                Config.setInstanceRecordingMode(false);
                Config.setInstanceFullScreen(false);
                startCamera();
                break;
            }
            default: {
                Config.setInstanceRecordingMode(false);
                Config.setInstanceFullScreen(false);
                break;
            }
        }
    }

    @Override
    public boolean onClickId(int id) {
        // A snapshot is requested from the view, and the toast is shown only when the view accepts
        // the request.
        if (id == R.id.photorecorder) {
            Logger.debug(TAG, "Take Photo");

            if (mjpegView != null) {
                boolean result = mjpegView.setSnapshot(true);

                if (result) {
                    ActivityUtils.toastIfNoNotification(this, R.string.phototaken);
                }
            }

            return true;
        } else if (id == R.id.reposition) {

            // The grid is reset to the size measured at first layout, then the picture is centred
            // again and the overlay and buttons follow it.
            rootGridLayout.getLayoutParams().height = rootGridHeight;
            rootGridLayout.getLayoutParams().width = rootGridWidth;
            rootGridLayout.invalidate();

            VideoUtils.resizeAndPositionMjpegView(Config.getInstanceCurrentCamera(), true, rootGridWidth, rootGridHeight, mjpegView, PositionLineColumn.CENTER);
            VideoUtils.resizeAndPositionTextView(textView, mjpegView);
            VideoUtils.positionActionButtons(VideoActivity.this, mjpegView);

            return true;
        } else if (id == R.id.start) {
            // Start always restarts: a running stream is stopped first, then a new one is started.
            if (active) {
                stopCamera();
            }
            startCamera();
            return true;
        } else if (id == R.id.stop) {
            if (active) {
                stopCamera();
            }
            return true;
        } else if (id == R.id.fullscreen) {

            Logger.debug(TAG, "Full Screen");
            if (active) {
                stopCamera();
            }
            // The flag has to be set before the child instance is created, because the child's
            // onCreate reads it to choose the full-screen window.
            Config.setInstanceFullScreen(true);
            Intent intent = new Intent(this, VideoActivity.class);
            startActivityForResult(intent, IntentRequests.REQUEST_FULL_SCREEN);
            return true;
        } else if (id == R.id.videorecorder) {
            Logger.debug(TAG, "Start Recorder");
            if (active) {
                stopCamera();
            }
            // Recorder mode sets both flags, so the child shows the record button and runs full
            // screen. Both flags are cleared again in onActivityResult.
            Config.setInstanceRecordingMode(true);
            Config.setInstanceFullScreen(true);
            Intent intent = new Intent(this, VideoActivity.class);
            startActivityForResult(intent, IntentRequests.REQUEST_RECORDER);

            return true;
        } else if (id == R.id.castphoto) {
            // The stream here is stopped before either cast screen opens and is not restarted when
            // that screen returns.
            if (active) {
                stopCamera();
            }
            Intent intent = new Intent(this, PhotoAppCompatActivity.class);
            startActivityForResult(intent, IntentRequests.REQUEST_PHOTO_CAST);

            return true;
        } else if (id == R.id.castvideo) {
            if (active) {
                stopCamera();
            }
            Intent intent = new Intent(this, VideoAppCompatActivity.class);
            startActivityForResult(intent, IntentRequests.REQUEST_VIDEO_CAST);

            return true;
        }

        return super.onClickId(id);
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Nothing Specific to do be done here but to keep onItemSelected in Superclass
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Nothing Specific to do be done here but to keep onNothingSelected in Superclass
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Note by default don't do anything in onTouch, as this is configured from onCreate
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);

        if (result) {
            return result;
        }

        int id = item.getItemId();

        return onClickId(id);
    }

    /**
     * Unlike the web screen, both lifecycle hooks report true, and a stop request from outside
     * stops the stream.
     */
    @Override
    public boolean startActivity() {
        return true;
    }

    @Override
    public boolean stopActivity() {
        stopCamera();
        return true;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * The stored message is shown in the overlay and then emptied, so each message is displayed
     * only once.
     */
    @Override
    public void displayError() {
        ActivityUtils.displayError(this, textView, errorMessage);

        errorMessage = "";
    }

    @Override
    public void onClick(View view) {
        // The overlay and buttons are placed again before every click is handled.
        VideoUtils.resizeAndPositionTextView(textView, mjpegView);
        VideoUtils.positionActionButtons(VideoActivity.this, mjpegView);

        int id = view.getId();

        if (id == R.id.mjpegView) {
            // A click on the video view toggles playback outside recording mode. Any other id goes
            // to the shared onClickId dispatch.
            if (!Config.getInstanceRecordingMode()) {
                if (active) {
                    stopCamera();
                } else {
                    startCamera();
                }
            }
        } else {
            onClickId(id);
        }
    }

    @Override
    public void onBackPressed() {
        Logger.debug(TAG, "onBackPressed");

        // Both mode flags are cleared before finishing, so the calling instance and later screens
        // do not inherit full screen or recording mode.
        stopCamera();
        Config.setInstanceFullScreen(false);
        Config.setInstanceRecordingMode(false);
        finish();
    }

    /**
     * Only used after the first layout; it starts playback the same way as a tap would.
     */
    public void showVideo() {
        startCamera();
    }

    public boolean stopCamera() {
        // The screen may sleep again once playback stops; startCamera adds this flag back.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A pending error message appears when playback stops or starts.
        displayError();

        if (mjpegView != null) {
            mjpegView.stopPlay();
        }

        active = false;

        return true;
    }

    public boolean startCamera() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        displayError();

        // With no video view it returns false, and active is left as it was.
        if (mjpegView == null) {
            Logger.debug(TAG, "mjpegView is null");
            return false;
        }

        //
        // Stop any running playback before starting a new one
        //
        if (mjpegView != null) {
            // Earlier playback is stopped first, so restarting never leaves two streams writing to
            // the same view.
            mjpegView.stopPlay();
        }

        Camera currentCamera = Config.getInstanceCurrentCamera();

        if (currentCamera != null) {
            actionBar.setTitle(currentCamera.getName());

            // The view takes the camera's video size, and the previous bitmap is reset before the
            // DoVideo task starts streaming into it.
            mjpegView.setPictureDimension(currentCamera.getVideoWidth(), currentCamera.getVideoHeight());
            mjpegView.resetBitmap();

            VideoUtils.resizeAndPositionTextView(textView, mjpegView);
            VideoUtils.positionActionButtons(this, mjpegView);

            new DoVideo(this, mjpegView, textView, actionBar).execute(currentCamera);
        }

        // Set even when no camera is selected and no task was started, so the next tap calls
        // stopCamera rather than startCamera.
        active = true;

        return true;
    }
}
