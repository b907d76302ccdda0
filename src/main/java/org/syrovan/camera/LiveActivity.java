/*
 * Shows a camera's live video in a LiveView and drives playback, snapshots, full screen, recording
 * and cast screens for the current camera taken from Config. onCreate loads the configuration and
 * theme before super.onCreate and applies full screen when Config asks for it. It then wires the
 * view, overlay text and record button. After the first layout it sizes the video to the root grid
 * and, for RTSP cameras, restarts playback. startPlay and stopPlay keep the active flag, the
 * keep-screen-on window flag and the LiveView's stream object in step. Full screen and recording
 * reopen this same activity for a result with Config flags set; when the result returns, the flags
 * are cleared and playback restarts.
 */
package org.syrovan.camera;

import android.content.Intent;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import org.syrovan.camera.intent.IntentRequests;
import org.syrovan.camera.normal.MCActionBar;
import org.syrovan.cast.normal.VideoCastActivity;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.constantes.Constantes;
import org.syrovan.listener.MCScaleListener;
import org.syrovan.live.LiveUtilsH264;
import org.syrovan.live.LiveView;
import org.syrovan.utils.ActionsUtils;
import org.syrovan.utils.ActivityUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.PositionLineColumn;
import org.syrovan.utils.StyleUtils;
import org.syrovan.utils.VideoUtils;

//-------------------------------------------------------------------------------------------------
public class LiveActivity extends VideoCastActivity {
//-------------------------------------------------------------------------------------------------
  private static final String TAG = "LiveActivity";
//-------------------------------------------------------------------------------------------------
  private TextView textView;
  private Button recordButton;
  private LiveView liveView;
  /**
   * Created once and reused across starts. LiveView is handed it on each startPlay and has it
   * cleared on stopPlay.
   */
  private LiveUtilsH264 liveRtspObject;
  /**
   * A boxed Boolean. It is set to false in onCreate, before onClick or onClickId read it, since
   * unboxing a null would throw.
   */
  private Boolean active;
  //-------------------------------------------------------------------------------------------------
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    Logger.debug(TAG, "onCreate");
    // Doit être avant les autres initialisations
    loadConfigurationOnce(this, true, true);
    // La feuille de style doit être défini avant le onCreate
    setTheme(StyleUtils.getStyle(this));
    super.onCreate(savedInstanceState);
    // manage full screen mode
    if (Config.getInstanceFullScreen()) {
      // requestWindowFeature must run before setContentView, which is why full screen is applied
      // here, ahead of the layout.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(
          WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN
          );
    }
    setContentView(R.layout.activity_live);
    textView = (TextView)findViewById(R.id.textView);
    // The overlay text is left-aligned, transparent and raised to a Z of 1 so it is drawn above
    // the video.
    textView.setGravity(Gravity.LEFT);
    textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
    textView.setBackgroundColor(Color.TRANSPARENT);
    textView.setZ(1.0f);
    recordButton = (Button)findViewById(R.id.recordButton);
    liveView = (LiveView)findViewById(R.id.liveView);
    liveView.setTextView(textView);
    liveView.setRecordButton(recordButton);
    if (recordButton != null) {
      Logger.debug(TAG, "onCreate RecordButton set Invisible");
      // The record button is visible only in recording mode, which the recorder action sets before
      // reopening this activity.
      if (Config.getInstanceRecordingMode()) recordButton.setVisibility(View.VISIBLE);
      else recordButton.setVisibility(View.INVISIBLE);
    }
    else Logger.debug(TAG, "onCreate recordButton is null");
    actionBar = new MCActionBar(this);
    if (Config.getInstanceUseCustomMenu()) {
      // With the custom menu, a second action bar built from the live layout replaces the one just
      // created and takes the current camera's name as its title.
      actionBar = new MCActionBar(this, this, R.layout.action_bar_live);
      actionBar.setTitleFromCurrentCamera();
    }
    else {
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setDisplayUseLogoEnabled(true);
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);
      actionBar.setTitle(R.string.livetitle);
      actionBar.setIcon(R.drawable.ic_chonchon);
      //------------------------------------------------------------------------
      if (Config.getInstanceCurrentCamera() != null) {
        // When a camera is selected, its name replaces the generic live title.
        actionBar.setTitle(Config.getInstanceCurrentCamera().getName());
      }
    }
    getSharedPreferences("SAVED_VALUES", MODE_PRIVATE);
    rootGridLayout = (GridLayout)findViewById(R.id.rootgridlayout);
    // Ensure resize buttons and resize Picture also when oncreate().
    final ViewTreeObserver viewTreeObserver = rootGridLayout.getViewTreeObserver();
    // active starts false, so the first click on the live view starts playback.
    active = false;
    if (liveRtspObject == null) liveRtspObject = new LiveUtilsH264();
    if (viewTreeObserver.isAlive()) {
      viewTreeObserver.addOnGlobalLayoutListener(
          new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
              Logger.debug(TAG, "onGlobalLayout");
              rootGridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
              // The root grid size is only known after layout. It is stored here for startPlay and
              // the reposition action, which both fit the video into it.
              rootGridWidth  = rootGridLayout.getWidth();
              rootGridHeight = rootGridLayout.getHeight();
              actionBar.adjustButtons(LiveActivity.this);
              final Camera currentCamera = Config.getInstanceCurrentCamera();
              // The live view is scaled to the camera and centred in the grid. The text overlay
              // and the action-button margins are then placed relative to it, so this order
              // matters.
              VideoUtils.resizeAndPositionLiveView(currentCamera, true, rootGridWidth, rootGridHeight, liveView, PositionLineColumn.CENTER);
              VideoUtils.resizeAndPositionTextView(textView, liveView);
              VideoUtils.marginActionButtons(LiveActivity.this, liveView);
              ActionsUtils.setListener(LiveActivity.this, liveView, currentCamera);
              ActionsUtils.enableMovementButtons(LiveActivity.this, currentCamera);
              // For an RTSP camera, playback is stopped and then started so it runs with the sizes
              // just measured. This listener does not start other cameras.
              if ((currentCamera != null) && (currentCamera.isVideoRtsp(Config.getInstanceInternetMode()))) {
                stopPlay();
                startPlay();
              }
            }
          }
          );
    }
    // Zoom gestures and taps on the video are only logged. Drags move the view when moving is
    // enabled.
    liveView.setOnTouchListener(new MCScaleListener(this, liveView) {
      @Override
      public void onZoomIn(final View v, final float rateX, final float rateY,
          final float beginX, final float beginY, final float currentX, final float currentY) {
        Logger.debug(TAG, "onZoomIn :"+rateX+"/"+rateY);
      }
      //----------------------------------------------------------------------------------------------------
      @Override
      public void onZoomOut(final View v, final float rateX, final float rateY,
          final float beginX, final float beginY, final float currentX, final float currentY) {
        Logger.debug(TAG, "onZoomOut :"+rateX+"/"+rateY);
      }
      //----------------------------------------------------------------------------------------------------
      @Override
      public void onMove(final View v, final float dx, final float dy) {
        Logger.debug(TAG, "onMove :"+dx+"/"+dy);
        // In full screen the picture stays where it is.
        if (Config.getInstanceFullScreen()) return;
        if (Config.getInstanceEnableMovePicture()) {
          // The view is shifted by the drag delta: a view at x 100 dragged by dx 15 moves to 115.
          // The overlay and button margins are then recomputed to follow it.
          final float sx = liveView.getX() + dx;
          final float sy = liveView.getY() + dy;
          liveView.setX(sx);
          liveView.setY(sy);
          liveView.invalidate();
          VideoUtils.resizeAndPositionTextView(textView, liveView);
          VideoUtils.marginActionButtons(LiveActivity.this, liveView);
        }
      }
      //----------------------------------------------------------------------------------------------------
      @Override
      public void onClick(final View v) {
        Logger.debug(TAG, "onClick");
      }
      //----------------------------------------------------------------------------------------------------
    });
  }
  //-------------------------------------------------------------------------
  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    // The menu layout is passed to the base class only when the action bar reports the standard
    // menu.
    if (actionBar.getStandardMenu())
      super.onCreateOptionsMenu(menu, R.layout.menu_live);
    return true;
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    Config.getInstanceCurrentCamera();
    // The result code and data are not read; only the request code selects a branch. Every branch
    // clears full screen and restarts playback. Recorder and any other request, including the cast
    // requests, also clear recording mode.
    switch (requestCode) {
    case IntentRequests.REQUEST_FULL_SCREEN:
      Logger.debug(TAG, "REQUEST_FULL_SCREEN");
      Config.setInstanceFullScreen(false);
      // Here only full screen is cleared, and the recording flag is left as it is.
      startPlay();
      break;
    case IntentRequests.REQUEST_RECORDER:
      Logger.debug(TAG, "REQUEST_RECORDER");
      Config.setInstanceRecordingMode(false);
      Config.setInstanceFullScreen(false);
      startPlay();
      break;
    default:
      Config.setInstanceRecordingMode(false);
      Config.setInstanceFullScreen(false);
      startPlay();
    }
  }

  @Override
  public boolean onClickId(final int id) {
    // The current camera is read once and used by the snapshot and reposition branches.
    final Camera currentCamera = Config.getInstanceCurrentCamera();
    if (id == R.id.photorecorder) {
      Logger.debug(TAG, "Take Photo");
      // A snapshot needs the view, a camera and snapshot support in the current internet mode;
      // otherwise an error is notified or toasted. The success toast appears only when setSnapshot
      // returns true.
      if ((liveView != null) && (currentCamera != null) &&
          (currentCamera.isSnapshotEnabled(Config.getInstanceInternetMode()))) {
        liveView.setCamera(currentCamera);
        if (liveView.setSnapshot(true)) {
          ActivityUtils.toastIfNoNotification(this, R.string.phototaken);
        }
      }
      else ActivityUtils.errorNotifyOrToast(this, R.string.nosnapshot);
      return true;
    }
    else if (id == R.id.reposition) {
      // The grid size is read again, so a view moved by dragging is re-centred at the current
      // size.
      rootGridWidth  = rootGridLayout.getWidth();
      rootGridHeight = rootGridLayout.getHeight();
      VideoUtils.resizeAndPositionLiveView(currentCamera, true, rootGridWidth, rootGridHeight, liveView, PositionLineColumn.CENTER);
      VideoUtils.resizeAndPositionTextView(textView, liveView);
      VideoUtils.marginActionButtons(this, liveView);
      return true;
    }
    else if (id == R.id.start) {
      // Start and stop act only from the opposite state, so repeated presses do nothing.
      if (!active) startPlay();
      return true;
    }
    else if (id == R.id.stop) {
      if (active) stopPlay();
      return true;
    }
    else if (id == R.id.fullscreen) {
      // Playback stops before the new instance opens, so only that instance plays. The flag set
      // here is what its onCreate reads to go full screen.
      if (active) stopPlay();
      Config.setInstanceFullScreen(true);
      // Appel de LiveActivity
      final Intent myIntent = new Intent(LiveActivity.this, LiveActivity.class);
      LiveActivity.this.startActivityForResult(myIntent, IntentRequests.REQUEST_FULL_SCREEN);
      return true;
    }
    else if (id == R.id.videorecorder) {
      Logger.debug(TAG, "Start Recorder");
      if (active) stopPlay();
      // Recording sets both flags, so the new instance is full screen with the record button
      // visible.
      Config.setInstanceRecordingMode(true);
      Config.setInstanceFullScreen(true);
      // Appel de LiveActivity
      final Intent myIntent = new Intent(LiveActivity.this, LiveActivity.class);
      LiveActivity.this.startActivityForResult(myIntent, IntentRequests.REQUEST_RECORDER);
      return true;
    }
    else if (id == R.id.castphoto) {
      // Playback stops before either cast screen opens, and the restart happens in
      // onActivityResult when it returns.
      if (active) stopPlay();
      final Intent myIntent = new Intent(LiveActivity.this, PhotoAppCompatActivity.class);
      LiveActivity.this.startActivityForResult(myIntent, IntentRequests.REQUEST_PHOTO_CAST);
      return true;
    }
    else if (id == R.id.castvideo) {
      if (active) stopPlay();
      final Intent myIntent = new Intent(LiveActivity.this, LiveAppCompatActivity.class);
      LiveActivity.this.startActivityForResult(myIntent, IntentRequests.REQUEST_LIVE_CAST);
      return true;
    }
    return super.onClickId(id);
  }
  //-------------------------------------------------------------------------
  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // The base class handles the item first, and only a false result passes the id on to
    // onClickId.
    final boolean result = super.onOptionsItemSelected(item);
    if (result) return result;
    if (onClickId(item.getItemId())) return true;
    else return false;
  }
  //-------------------------------------------------------------------------
  //
  //-------------------------------------------------------------------------
  @Override
  public boolean startActivity() {
    return true;
  }
  //-------------------------------------------------------------------------
  // Perform stopActivity
  //-------------------------------------------------------------------------
  @Override
  public boolean stopActivity() {
    // Stopping the activity also stops the stream.
    stopPlay();
    return true;
  }
  //-------------------------------------------------------------------------
  //
  //-------------------------------------------------------------------------
  public void startPlay() {
    // The screen is kept on while playing, and stopPlay clears the flag.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    final Camera currentCamera = Config.getInstanceCurrentCamera();
    if (currentCamera != null) {
      if (liveRtspObject == null) liveRtspObject = new LiveUtilsH264();
      final int liveWidth  = currentCamera.getVideoWidth();
      final int liveHeight = currentCamera.getVideoHeight();
      liveView.setVideoDimension(liveWidth, liveHeight);
      // Resize picture if necessary
      final Rect rect = VideoUtils.resizePicture(rootGridWidth, rootGridHeight, liveWidth, liveHeight);
      liveView.setViewDimension(rect.width(), rect.height());
      liveView.setLiveRtspObject(liveRtspObject);
      Logger.debug(TAG, "startPlay :"+liveWidth+"/"+liveHeight);
      // active is set before LiveView starts, so a click during start-up is treated as a stop.
      active = true;
      liveView.startPlay(currentCamera, liveRtspObject);
    }
  }
  //-------------------------------------------------------------------------
  // Perform stopPlay
  //-------------------------------------------------------------------------
  public void stopPlay() {
    Logger.debug(TAG, "On Click Rtsp Stop");
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // active is cleared even when liveView is null, so the next toggle always tries to start.
    active = false;
    if (liveView !=  null) {
      liveView.stopPlay();
      // The stream object is detached from the view; this activity keeps its own reference for the
      // next startPlay.
      liveView.setLiveRtspObject(null);
    }
  }
  //-------------------------------------------------------------------------
  //
  //-------------------------------------------------------------------------
  @Override
  public void onBackPressed() {
    Logger.debug(TAG, "onBackPressed");
    // Both flags are cleared before finishing, so a parent instance that started this one for a
    // result resumes in normal mode. Its onActivityResult also restarts playback.
    Config.setInstanceFullScreen(false);
    Config.setInstanceRecordingMode(false);
    stopPlay();
    finish();
  }
  //-------------------------------------------------------------------------
  @Override
  public void onClick(final View v) {
    // A click on the live view toggles playback; other views go through the shared id dispatch.
    if (v.getId()== R.id.liveView) {
      if (active) stopPlay();
      else startPlay();
    }
    else onClickId(v.getId());
  }
  //-------------------------------------------------------------------------
  @Override
  public boolean onTouch(final View v, final MotionEvent event) {
    // Returning false leaves touch events to the views and the scale listener.
    return false;
  }

  @Override
  public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
  }

  @Override
  public void onNothingSelected(final AdapterView<?> parent) {
  }

//----------------------------------------------
  @Override
  public String getErrorMessage() {
    // The error message is always Constantes.ONE_SPACE. setErrorMessage discards what it is given,
    // and displayError does nothing.
    return Constantes.ONE_SPACE;
  }

  @Override
  public void displayError() {
  }

  @Override
  public void setErrorMessage(final String errorMessage) {
  }

}
//------------------------------------------------------------------------------------------------
