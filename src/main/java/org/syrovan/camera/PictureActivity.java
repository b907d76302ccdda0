/*
 * Shows a still picture from the currently selected camera in an MjpegView, with a transparent
 * text overlay and movable action buttons. The first sizing and load wait for the root grid's
 * first layout pass, because the view is sized from the grid's measured width and height. Button
 * and menu ids go through onClickId, which either opens another activity (video, recorder, full
 * screen, cast) or re-lays out the view and reloads the picture. The static Config holds the
 * shared state: camera index, full-screen flag, recording flag and photo scale. Flags are set
 * before a child activity is launched and cleared again in onActivityResult or onBackPressed.
 */
package org.syrovan.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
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

import org.syrovan.asynctask.DoPhotoMjpegView;
import org.syrovan.camera.intent.IntentRequests;
import org.syrovan.camera.normal.MCActionBar;
import org.syrovan.cast.normal.PhotoCastActivity;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraList;
import org.syrovan.config.Config;
import org.syrovan.listener.MCScaleListener;
import org.syrovan.utils.ActionsUtils;
import org.syrovan.utils.ActivityUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.PositionLineColumn;
import org.syrovan.utils.StyleUtils;
import org.syrovan.utils.VideoUtils;

/**
 * Picture Activity
 */
public class PictureActivity extends PhotoCastActivity {

   private static final String TAG = "PictureActivity";

   private TextView textView;
   private MjpegView mjpegView;
   private ArrayList<Camera> cameraList;
   /**
    * Pending error text for the overlay; displayError shows it and then resets it, so each message
    * appears once.
    */
   private String errorMessage = "";
   /**
    * Cleared on every creation and set only by the photorecorder button; other code reads and
    * clears it through isTakeSnapshot and setTakeSnapshot.
    */
   private boolean takeSnapshot = false;

   /**
    * Creation of the Activity
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      Logger.debug(TAG, "onCreate");
      PictureActivity context = this;
      // The configuration must be loaded before setTheme because the style is taken from it, and
      // setTheme must come before super.onCreate so the window uses that theme.
      loadConfigurationOnce(context, true, true);
      this.setTheme(StyleUtils.getStyle(context));
      super.onCreate(savedInstanceState);

      if (Config.getInstanceFullScreen()) {
         // Android only accepts requestWindowFeature before setContentView, so this block must
         // stay above the layout inflation.
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }

      setContentView(R.layout.activity_picture);

      // The custom bar takes its title from the current camera; the standard bar starts from the
      // generic picture title and switches to the camera name only when a camera is selected.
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

         actionBar.setTitle(R.string.picturetitle);
         actionBar.setIcon(R.drawable.ic_chonchon);

         if (Config.getInstanceCurrentCamera() != null) {
            actionBar.setTitle(Config.getInstanceCurrentCamera().getName());
         }
      }
      // Get Parameters
      takeSnapshot = false;
      getIntent().getExtras();
      // Initialize Data
      cameraList = CameraList.getInstanceCameraList();
      // Initialize the ZoomInOut
      Config.setInstancePhotoScale(1.0F);

      // Display on the top
      textView = findViewById(R.id.textView);
      // Configure the TextView
      textView.setGravity(Gravity.LEFT);
      // Alignment follows the gravity set just above, so the text sits on the left.
      textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
      textView.setBackgroundColor(Color.TRANSPARENT);
      // Raising the elevation keeps the overlay drawn above sibling views at the default
      // elevation, such as the picture.
      textView.setZ(1.0F);

      /* MJPEG View */
      mjpegView = findViewById(R.id.mjpegView);
      if (mjpegView != null) {
         mjpegView.setMjpegViewName("mjpegView");
         // Width 640  Height 480
         mjpegView.setPictureDimension(640, 480);
      }

      // Wait for the layout to know the dimensions of the root grid
      rootGridLayout = findViewById(R.id.rootgridlayout);
      // The grid reports zero width and height until it has been laid out, so sizing and the first
      // load are deferred to a layout listener.
      ViewTreeObserver vto = rootGridLayout.getViewTreeObserver();
      if (vto.isAlive()) {
         vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
               Logger.debug(TAG, "onGlobalLayout");
               // The listener removes itself first so it runs once; otherwise each later layout
               // pass would resize the view and start another load.
               rootGridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
               // The measured size is stored before resizeTheViewRight, which reads these fields;
               // onClickId also reuses them to restore the grid later.
               rootGridHeight = rootGridLayout.getHeight();
               rootGridWidth = rootGridLayout.getWidth();
               Logger.debug(TAG, "Root Width/Height : " + rootGridWidth + "/" + rootGridHeight);
               actionBar.adjustButtons(PictureActivity.this);
               Camera currentCamera = Config.getInstanceCurrentCamera();
               // Resize The View
               resizeTheViewRight(currentCamera);
	            ActionsUtils.setListener(PictureActivity.this, mjpegView, currentCamera);
               ActionsUtils.enableMovementButtons(PictureActivity.this, currentCamera);
               showPhoto();
            }
         });
      }

      // Create the ZoomInOutListener
      mjpegView.setOnTouchListener(new MCScaleListener(this, mjpegView) {
         // Zoom gestures are only logged here.
         @Override
         public void onZoomIn(View view, float scalex, float scaley, float deltaX, float deltaY, float minScaleX, float minScaleY) {
            Logger.debug(TAG, "onZoomIn :" + scalex + "/" + scaley);
         }

         @Override
         public void onZoomOut(View view, float scalex, float scaley, float deltaX, float deltaY, float maxScaleX, float maxScaleY) {
            Logger.debug(TAG, "onZoomOut :" + scalex + "/" + scaley);
         }

         // When not in full screen and moving is allowed, the drag offsets move the view, for
         // example x 100 with deltaX 15 gives 115. The text and buttons then follow the view. In
         // every other case the gesture is treated like a tap and reloads the picture.
         @Override
         public void onMove(View view, float deltaX, float deltaY) {
            Logger.debug(TAG, "onMove :" + deltaX + "/" + deltaY);
            boolean fullscreen = Config.getInstanceFullScreen();
            if (!fullscreen) {
               if (Config.getInstanceEnableMovePicture()) {
                  float newOrigineX = mjpegView.getX() + deltaX;
                  float newOrigineY = mjpegView.getY() + deltaY;
                  mjpegView.setX(newOrigineX);
                  mjpegView.setY(newOrigineY);
                  mjpegView.invalidate();
                  VideoUtils.resizeAndPositionTextView(textView, mjpegView);
                  VideoUtils.positionActionButtons(PictureActivity.this, mjpegView);
               } else {
                  Logger.debug(TAG, "onClick");
                  showPhoto();
               }
            } else {
               Logger.debug(TAG, "onClick");
               showPhoto();
            }
         }

         // In video mode a reload happens only when the view is not playing, so a running stream
         // is not restarted; in photo mode every tap reloads.
         @Override
         public void onClick(View view) {
            Logger.debug(TAG, "onClick");
            Camera currentCamera = Config.getInstanceCurrentCamera();
            ActionsUtils.enableMovementButtons(PictureActivity.this, currentCamera);
            boolean isVideo = Config.getInstanceVideoMode();
            if (isVideo) {
               // reload the picture if needed
               if (mjpegView != null && !mjpegView.isActive()) {
                  showPhoto();
               }
            } else {
               showPhoto();
            }
         }
      });
   }

   /*
    * Reset the Origin of the ImageView
    */
   public void resetOriginOfTheImageView(ImageView imageView) {
      // Moves the view to the top-left corner of its parent, undoing any drag offset.
      float newOriginX = 0;
      float newOriginY = 0;
      imageView.setX(newOriginX);
      imageView.setY(newOriginY);
   }

   /*
    * this is the only way to rest the Scale for the ImageView
    */
   public void resetScaleOfTheImageView(ImageView imageView) {
      // Resets the shared photo scale to 1 first and then reads it back, so the matrix applied is
      // the identity scale.
      Matrix matrix = new Matrix();
      Config.setInstancePhotoScale(1.0F);
      float scale = Config.getInstancePhotoScale();
      matrix.setScale(scale, scale);
      imageView.setImageMatrix(matrix);
   }

   /**
    * Inflate the menu; this adds items to the action bar if it is present.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // The photo menu is inflated only for the standard bar; returning true lets the menu be
      // shown either way.
      if (actionBar.getStandardMenu()) {
         MenuInflater menuInflater = getMenuInflater();
         menuInflater.inflate(R.layout.menu_photo, menu);
      }
      return true;
   }

   // *****************************************************************************
   //
   // onActivityResult
   //
   // *****************************************************************************
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {

      // Every returning child triggers a re-layout and re-binding of listeners for the camera that
      // Config now points to, before any request-specific handling.
      Camera currentCamera = Config.getInstanceCurrentCamera();

      // Re size the View
      resizeTheViewRight(currentCamera);
      ActionsUtils.setListener(this, mjpegView, currentCamera);
      ActionsUtils.enableMovementButtons(this, currentCamera);

      // switch REQUEST
      switch (requestCode) {
         case IntentRequests.REQUEST_VIDEO:
            Logger.debug(TAG, "REQUEST_VIDEO");
            showPhoto();
            break;
         case IntentRequests.REQUEST_RTSP:
            Logger.debug(TAG, "REQUEST_RTSP");
            showPhoto();
            break;
         case IntentRequests.REQUEST_FULL_SCREEN:
            Logger.debug(TAG, "REQUEST_FULL_SCREEN");
            // The child was a full-screen copy of this activity; clearing the flag here returns
            // this instance to normal mode.
            Config.setInstanceFullScreen(false);
            showPhoto();
            break;
         case IntentRequests.REQUEST_LIVE:
            Logger.debug(TAG, "REQUEST_LIVE");
            showPhoto();
            break;
         // Both flags were set when the recorder was launched, so both are cleared before
         // reloading.
         case IntentRequests.REQUEST_RECORDER:
            Logger.debug(TAG, "REQUEST_RECORDER");
            Config.setInstanceRecordingMode(false);
            Config.setInstanceFullScreen(false);
            showPhoto();
            break;
         // Any other request code clears both flags without reloading the picture.
         default:
            Config.setInstanceRecordingMode(false);
            Config.setInstanceFullScreen(false);
            break;
      }
   }

   @Override
   public boolean onClickId(int id) {
      boolean action = false;
      if (id == R.id.seevideo) {
         Logger.debug(TAG, "Start Video");
         Camera currentCamera = Config.getInstanceCurrentCamera();
         // With no camera selected nothing is opened.
         if (currentCamera == null) {
            // no camera to show
         } else if (currentCamera.isVideoRtsp(Config.getInstanceInternetMode())) {
            // Open RTSP
            ActivityUtils.startRtspActivity(this, currentCamera);
         } else {
            // Open VideoActivity
            Intent intent = new Intent(this, VideoActivity.class);
            startActivityForResult(intent, IntentRequests.REQUEST_VIDEO);
         }
         action = true;
      } else if (id == R.id.videorecorder) {
         Logger.debug(TAG, "Start Recorder");
         // The flags are set before the camera check so the launched activity sees recording and
         // full-screen mode; with no camera they are rolled back straight away.
         Config.setInstanceRecordingMode(true);
         Config.setInstanceFullScreen(true);
         Camera currentCamera = Config.getInstanceCurrentCamera();
         if (currentCamera == null) {
            Config.setInstanceRecordingMode(false);
            Config.setInstanceFullScreen(false);
         } else if (currentCamera.isVideoRtsp(Config.getInstanceInternetMode())) {
            // Open RTSP
            ActivityUtils.startRtspRecorderActivity(this, currentCamera);
         } else {
            // Open VideoActivity
            Intent intent = new Intent(this, VideoActivity.class);
            startActivityForResult(intent, IntentRequests.REQUEST_RECORDER);
         }
         action = true;
      } else if (id == R.id.photorecorder) {
         Logger.debug(TAG, "Take Photo");
         // The snapshot flag is set before the reload. This path uses default positioning instead
         // of the south-east placement.
         takeSnapshot = true;
         Camera currentCamera = Config.getInstanceCurrentCamera();
         // Resize The View
         resizeTheViewNone(currentCamera);
	      // Enable
	      ActionsUtils.setListener(this, mjpegView, currentCamera);
	      ActionsUtils.enableMovementButtons(this, currentCamera);
	      showPhoto();
         action = true;
      } else if (id == R.id.fullscreen) {
         Logger.debug(TAG, "Full Screen");
         // The flag is set before launching a new instance of this activity, whose onCreate reads
         // it to hide the title; REQUEST_FULL_SCREEN in onActivityResult clears it again.
         Config.setInstanceFullScreen(true);
         Intent intent = new Intent(this, PictureActivity.class);
         startActivityForResult(intent, IntentRequests.REQUEST_FULL_SCREEN);
         action = true;
      } else if (id == R.id.reposition) {
         // Reset the Layout
         rootGridLayout.getLayoutParams().height = rootGridHeight;
         rootGridLayout.getLayoutParams().width = rootGridWidth;
         rootGridLayout.invalidate();
         Camera currentCamera = Config.getInstanceCurrentCamera();
         // Resize The View
         resizeTheViewRight(currentCamera);
	      ActionsUtils.setListener(this, mjpegView, currentCamera);
	      ActionsUtils.enableMovementButtons(this, currentCamera);
	      showPhoto();
	      action = true;
      } else if (id == R.id.refresh) {
         Camera currentCamera = Config.getInstanceCurrentCamera();
         // Resize The View
         resizeTheViewNone(currentCamera);
	      ActionsUtils.setListener(this, mjpegView, currentCamera);
	      ActionsUtils.enableMovementButtons(this, currentCamera);
	      showPhoto();
         action = true;
      } else if (id == R.id.back) {
         // The shared index moves back by one and showPhoto reads it again, so the previous camera
         // is loaded. The next branch does the same forward.
         Config.decInstanceCameraIndex(1);
         getIntent().getExtras();
         Camera currentCamera = Config.getInstanceCurrentCamera();
         // Re size the View
         resizeTheViewRight(currentCamera);
	      ActionsUtils.setListener(this, mjpegView, currentCamera);
	      ActionsUtils.enableMovementButtons(this, currentCamera);
	      showPhoto();
         action = true;
      } else if (id == R.id.next) {
         Config.incInstanceCameraIndex(1);
         getIntent().getExtras();
         Camera currentCamera = Config.getInstanceCurrentCamera();
         // Re size the View
         resizeTheViewRight(currentCamera);
	      ActionsUtils.setListener(this, mjpegView, currentCamera);
	      ActionsUtils.enableMovementButtons(this, currentCamera);
	      showPhoto();
         action = true;
      } else if (id == R.id.castphoto) {
         // Casting the picture is delegated to another activity; its result reaches the default
         // branch of onActivityResult.
         Intent intent = new Intent(this, PictureAppCompatActivity.class);
         startActivityForResult(intent, IntentRequests.REQUEST_PICTURE_CAST);
         action = true;
      } else if (id == R.id.castvideo) {
         // A live cast is chosen when the camera streams RTSP in the current internet mode,
         // otherwise a video cast; with no camera nothing starts.
         Camera currentCamera = Config.getInstanceCurrentCamera();
         if (currentCamera != null) {
            if (currentCamera.isVideoRtsp(Config.getInstanceInternetMode())) {
               Intent intent = new Intent(this, LiveAppCompatActivity.class);
               startActivityForResult(intent, IntentRequests.REQUEST_LIVE_CAST);
            } else {
               Intent intent = new Intent(this, VideoAppCompatActivity.class);
               startActivityForResult(intent, IntentRequests.REQUEST_VIDEO_CAST);
            }
         }
         action = true;
      } else {
         action = super.onClickId(id);
      }
      return action;
   }

   /**
    * Handle action bar item clicks here. The action bar will
    * automatically handle clicks on the Home/Up button, so long
    * as you specify a parent activity in AndroidManifest.xml.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // The superclass gets the item first, for example the Home button; only items it leaves
      // unhandled are matched against this activity's ids.
      boolean action = super.onOptionsItemSelected(item);
      if (!action) {
         int id = item.getItemId();
         action = onClickId(id);
      }
      return action;
   }

   /**
    * Does nothing when there is no camera or view. Otherwise it sizes the view for the south-east
    * position, clears the old bitmap, and then places the text and buttons, which are positioned
    * relative to the newly sized view.
    */
   private void resizeTheViewRight(Camera currentCamera) {
      // Set the right dimSension of the Mjpeg View
      if (currentCamera != null && mjpegView != null) {
         VideoUtils.resizeAndPositionMjpegView(currentCamera, Config.getInstanceVideoMode(), rootGridWidth, rootGridHeight, mjpegView, PositionLineColumn.SOUTH_EAST);
         // before new image, reset the bitmap
         mjpegView.resetBitmap();
         // resize TextView
         VideoUtils.resizeAndPositionTextView(textView, mjpegView);
         // position the ActionsButtons
         VideoUtils.positionActionButtons(this, mjpegView);
      }
   }

   // *****************************************************************************
   //
   // resizeTheView ImageView && TextView && resizeActionsButtons
   //
   // *****************************************************************************
   private void resizeTheViewNone(Camera currentCamera) {
      // Set the right dimension of the Mjpeg View
      if (currentCamera != null && mjpegView != null) {
         // Same sequence as resizeTheViewRight, but with the default position.
         VideoUtils.resizeAndPositionMjpegView(currentCamera, Config.getInstanceVideoMode(), rootGridWidth, rootGridHeight, mjpegView, PositionLineColumn.DEFAULT);
         // before new image, reset the bitmap
         mjpegView.resetBitmap();
         // resize TextView
         VideoUtils.resizeAndPositionTextView(textView, mjpegView);
         // position the ActionsButtons
         VideoUtils.positionActionButtons(this, mjpegView);
      }
   }

   /**
    * Start The Photo
    */
   public void showPhoto() {
      Logger.debug(TAG, "showPhoto");
      // mjpegView stops
      if (mjpegView != null && mjpegView.isActive()) {
         // Any playing stream is stopped first so it does not keep drawing into the view while the
         // new load starts.
         mjpegView.stopPlay();
      }
      // Show the Errors if any
      displayError();
      // The camera is taken from the list by the shared index, which the back and next buttons
      // change.
      Camera currentCamera = CameraList.getCameraByNum(Config.getInstanceCameraIndex());
      if (currentCamera != null) {
         // The title shows the camera name followed by the index that the list returns for that
         // name.
         int camIndex = CameraList.getCameraIndex(currentCamera.getName());
         actionBar.setTitle(currentCamera.getName() + " #" + camIndex);
         // Cameras whose photo source is RTSP get a message on a black background instead of a
         // load.
         boolean isRtspPhoto = CameraList.isRTSPPhoto(Config.getInstanceCameraIndex(), Config.getInstanceInternetMode());
         if (!isRtspPhoto) {
            Logger.debug(TAG, "showPhoto : Width / Height : " + rootGridWidth + "/" + rootGridHeight);
	         // The asynchronous task receives the view, overlay and action bar to fill in with the
	         // picture for this camera.
	         new DoPhotoMjpegView(this, mjpegView, textView, actionBar).execute(currentCamera);
         } else {
            Rect dsb = new Rect(0, 0, rootGridWidth, rootGridHeight);
            Logger.debug(TAG, "Width and Height : " + rootGridWidth + "/" + rootGridHeight);
            String text = getResources().getString(R.string.rtspphotonotsupported);
            mjpegView.displayTextOnBlack(text);
         }
      }
   }

   /*
    * onBackPressed
    */
   @Override
   public void onBackPressed() {
      Logger.debug(TAG, "onBackPressed");
      // Clears the shared flags and scale so the activity underneath returns to normal mode.
      // finish without setResult reports a cancelled result to the caller.
      Config.setInstanceFullScreen(false);
      Config.setInstanceRecordingMode(false);
      // Reset the Scale
      Config.setInstancePhotoScale(1.0F);
      finish();
   }

   /**
    * The text and buttons are repositioned around the view first; any id that onClickId does not
    * handle reloads the picture.
    */
   @Override
   public void onClick(View button) {
      // resize TextView
      VideoUtils.resizeAndPositionTextView(textView, mjpegView);
      // position the Buttons
      VideoUtils.positionActionButtons(this, mjpegView);
      // get the actions
      int id = button.getId();
      if (!onClickId(id)) {
         // see the image if no button pressed
         showPhoto();
      }
   }

   /**
    * Display the Errors and reset the Error Message
    */
   @Override
   public void displayError() {
      // Shows the pending message and then empties it, so the next call does not show it again.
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

   /*
    * getters and setters
    */
   @Override
   public boolean isTakeSnapshot() {
      return takeSnapshot;
   }

   @Override
   public void setTakeSnapshot(boolean takeSnapshot) {
      this.takeSnapshot = takeSnapshot;
   }

   /**
    * Adapter selections are ignored.
    */
   @Override
   public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
   }

   @Override
   public void onNothingSelected(AdapterView<?> parent) {
   }

   /**
    * Returning false leaves the touch event unconsumed, so other listeners still receive it.
    */
   @Override
   public boolean onTouch(View view, MotionEvent motionEvent) {
      return false;
   }

   /**
    * Both lifecycle hooks report success without doing anything.
    */
   @Override
   public boolean startActivity() {
      return true;
   }

   @Override
   public boolean stopActivity() {
      return true;
   }


}
