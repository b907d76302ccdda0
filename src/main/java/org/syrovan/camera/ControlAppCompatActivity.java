/*
 * Android activity that lists the configured cameras in a vertical RecyclerView and sends a chosen
 * camera's photo or video either to a Cast remote display or, when no remote display service is
 * running, to a local full-screen activity. Toolbar buttons and menu items reach onClickId, which
 * looks up CastRemoteDisplayLocalService.getInstance() on each call and branches on whether a
 * service exists. The camera acted on is tracked in cameraIndex; before a local activity starts,
 * that index and the matching Camera from CameraList are stored in Config. startCastService
 * launches the remote display service, and disconnectService stops services of other types.
 */
package org.syrovan.camera;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;

import org.syrovan.applicationid.ApplicationId;
import org.syrovan.camera.compat.MCAppCompatActionBar;
import org.syrovan.camera.intent.IntentRequests;
import org.syrovan.camera.recycler.CameraAdapter;
import org.syrovan.camera.recycler.CameraRecyclerTouchListener;
import androidx.recyclerview.widget.DividerItemDecoration;
import org.syrovan.camera.recycler.IRecyclerActionListener;
import org.syrovan.camera.recycler.IRecyclerClickListener;
import org.syrovan.cast.MCCastRemoteDisplayLocalServiceCallback;
import org.syrovan.cast.compat.ControlCastAppCompatActivity;
import org.syrovan.cast.interfaces.ICastAppCompatActivity;
import org.syrovan.cast.interfaces.ICastService;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraList;
import org.syrovan.config.Config;
import org.syrovan.constantes.Constantes;
import org.syrovan.utils.DisplayUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.PhotosUtils;

/**
 * The activity is handed to CameraAdapter as its first two arguments and to
 * CameraRecyclerTouchListener, so recycler callbacks such as showPhoto, showVideo, clickPicture
 * and pause arrive here.
 */
public class ControlAppCompatActivity extends ControlCastAppCompatActivity
    implements ICastAppCompatActivity, IRecyclerClickListener, IRecyclerActionListener {
  private static final String TAG = ControlAppCompatActivity.class.getSimpleName();
  private RecyclerView recyclerView;
  private CameraAdapter cameraAdapter;
  private GridLayout rootgridlayout;
  /**
   * Position in CameraList of the camera that start, pause and refresh act on; set to 0 in
   * onCreate and overwritten by showPhoto, showVideo and clickPicture.
   */
  private int cameraIndex;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Logger.debug(TAG, "onCreate");
    // Runs before super.onCreate, so the configuration is loaded before the parent's creation and
    // before Config.getInstanceUseCustomMenu is read below.
    loadConfigurationOnce(this, true, true);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_control_cast);

    // The real display size is passed to the adapter, presumably for sizing its item views.
    Point realSize = DisplayUtils.getDisplaySizeACA(this);
    int displayHeight = realSize.y;
    int displayWidth = realSize.x;

    cameraIndex = 0;
    recyclerView = findViewById(R.id.recyclerView);
    cameraAdapter = new CameraAdapter(this, this, displayWidth, displayHeight);
    RecyclerView.LayoutManager mLayoutManager =
        new LinearLayoutManager(getApplicationContext());
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.addItemDecoration(
        new DividerItemDecoration(ControlAppCompatActivity.this, LinearLayoutManager.VERTICAL));
    recyclerView.addOnItemTouchListener(
        new CameraRecyclerTouchListener(getApplicationContext(), recyclerView, this));
    recyclerView.setAdapter(cameraAdapter);
    // Keeps up to 8 off-screen rows without rebinding them when they scroll back.
    recyclerView.setItemViewCacheSize(8);

    // build custom menu
    if (Config.getInstanceUseCustomMenu()) {
      actionBar = new MCAppCompatActionBar(this, this, R.layout.action_bar_start_stop);
      actionBar.setTitle(R.string.controlcasttitle);
    } else {
      actionBar = new MCAppCompatActionBar(this);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setDisplayUseLogoEnabled(true);
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);
      actionBar.setTitle(R.string.controlcasttitle);
      actionBar.setIcon(R.drawable.ic_chonchon);
    }

    // With false, a running ControlCastRemoteDisplayLocalService is kept, so casting started
    // earlier continues when this activity opens; a service of any other class is stopped. The
    // call also refreshes the cast buttons.
    disconnectService(false);

    TextView operation = findViewById(R.id.operation);

    if (operation != null) {
      String strOperation;
      // No camera name yet, so the initial status shows only the action and the time.
      String time = getCurrentTime();
      strOperation = getString(R.string.showphoto) + " - " + time;
      operation.setText(strOperation);
    }
    rootgridlayout = findViewById(R.id.rootgridlayout);

    if (rootgridlayout != null) {
      ViewTreeObserver vto = rootgridlayout.getViewTreeObserver();
      // The listener is registered only while the observer is alive; a dead observer would throw
      // on add.
      if (vto.isAlive())
        vto.addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {

              @Override
              public void onGlobalLayout() {
                Logger.debug(TAG, "onGlobalLayout");
                ViewTreeObserver obs = rootgridlayout.getViewTreeObserver();
                // Removed on its first call, so the grid size is recorded once and adjustButtons
                // does not rerun on every later layout pass.
                obs.removeOnGlobalLayoutListener(this);

                // rootGridWidth and rootGridHeight are inherited fields; they are only meaningful
                // after this first layout, not during onCreate.
                rootGridWidth = rootgridlayout.getWidth();
                rootGridHeight = rootgridlayout.getHeight();

                actionBar.adjustButtons(ControlAppCompatActivity.this);
              }
            });
    }
  }

  /*
   * ************************ ACTIVITY :: SYSTEM ACTIVITY :: SYSTEM ACTIVITY :: SYSTEM ACTIVITY :: SYSTEM
   * ************************
   */

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The standard menu gets the full control menu; otherwise only the cast items are inflated.
    if (actionBar.getStandardMenu()) {
      super.onCreateOptionsMenu(menu, R.layout.menu_control_cast);
    } else {
      super.onCreateOptionsMenu(menu, R.layout.menu_cast_only);
    }
    return true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
  }

  /*
   * ************************ MENU :: MENU MENU :: MENU ************************
   */

  @Override
  public boolean onClickId(int id) {
    Logger.debug(TAG, "onClickId :" + id);
    // The media route item is driven by its action provider, so the click is only consumed here.
    if (id == R.id.media_route_menu_item) {
      Logger.debug(TAG, "Menu : media_route_menu_item");
      return true;
    }
    // Pause and stop both stop the camera on the remote service; with no service the click is
    // consumed and nothing else happens. The cast throws ClassCastException when the running
    // service is another class, which the catch below logs.
    if (id == R.id.pause || id == R.id.stop) {
      Logger.debug(TAG, "Menu : pause");
      try {
        ControlCastRemoteDisplayLocalService mService =
            (ControlCastRemoteDisplayLocalService)
                CastRemoteDisplayLocalService.getInstance();
        if (mService != null) {
          mService.stopCamera();
          TextView operation = (TextView) findViewById(R.id.operation);
          if (operation != null) {
            String strOperation;
            String cameraName = getCameraName();
            String time = getCurrentTime();
            strOperation = getString(R.string.pause) + " - " + cameraName + " - " + time;
            operation.setText(strOperation);
          }
        }
      } catch (Exception e) {
        Logger.error(TAG, "Menu pause Exception : " + e);
      }
      return true;
    }
    // With a remote service the video of cameraIndex is cast. Without one, Config receives the
    // index and camera, and the camera's RTSP check for the current internet mode picks
    // LiveActivity or VideoActivity. A null camera starts nothing, yet Config is still updated
    // with it.
    if (id == R.id.start || id == R.id.play) {
      Logger.debug(TAG, "Menu : start");
      try {
        ControlCastRemoteDisplayLocalService mService =
            (ControlCastRemoteDisplayLocalService)
                CastRemoteDisplayLocalService.getInstance();
        if (mService != null) {
          mService.displayVideo(cameraIndex);
          TextView operation = (TextView) findViewById(R.id.operation);
          if (operation != null) {
            String strOperation;
            String cameraName = getCameraName();
            String time = getCurrentTime();
            strOperation = getString(R.string.start) + " - " + cameraName + " - " + time;
            operation.setText(strOperation);
          }
        } else {
          Camera currentCamera = CameraList.getCameraByNum(cameraIndex);
          Config.setInstanceCameraIndex(cameraIndex);
          Config.setInstanceCurrentCamera(currentCamera);
          if (currentCamera != null) {
            if (currentCamera.isVideoRtsp(Config.getInstanceInternetMode())) {
              Intent intent = new Intent(this, LiveActivity.class);
              this.startActivityForResult(intent, IntentRequests.REQUEST_LIVE);
            } else {
              Intent intent = new Intent(this, VideoActivity.class);
              this.startActivityForResult(intent, IntentRequests.REQUEST_VIDEO);
            }
          }
        }
      } catch (Exception e) {
        Logger.error(TAG, "Menu start Exception : " + e);
      }
      return true;
    }
    // With no remote service, PhotoActivity is started even when getCameraByNum returns null,
    // unlike the video branch.
    if (id == R.id.refresh) {
      Logger.debug(TAG, "Menu : Refresh");

      ControlCastRemoteDisplayLocalService mService =
          (ControlCastRemoteDisplayLocalService)
              CastRemoteDisplayLocalService.getInstance();
      if (mService != null) {
        mService.displayPhoto(cameraIndex);
        TextView operation = (TextView) findViewById(R.id.operation);
        if (operation != null) {
          String strOperation;
          String cameraName = getCameraName();
          String time = getCurrentTime();
          strOperation =
              getString(R.string.showphoto) + " - " + cameraName + " - " + time;
          operation.setText(strOperation);
        }
      } else {
        Camera currentCamera = CameraList.getCameraByNum(cameraIndex);
        Config.setInstanceCameraIndex(cameraIndex);
        Config.setInstanceCurrentCamera(currentCamera);
        Intent intent = new Intent(this, PhotoActivity.class);
        this.startActivityForResult(intent, IntentRequests.REQUEST_PHOTO);
      }
      return true;
    }

    // The connect buttons trigger the default action of the media route item's action provider;
    // menu is inherited and stays null until the options menu has been created.
    if (id == R.id.castconnect || id == R.id.castconnected) {
      if (menu != null) {
        MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
        if (mediaRouteMenuItem != null) {
          ActionProvider actionProvider = MenuItemCompat.getActionProvider(mediaRouteMenuItem);
          if (actionProvider != null) {
            actionProvider.onPerformDefaultAction();
          }
        } else {
          Logger.debug(TAG, "mediaRouteMenuItem is null");
        }
      } else {
        Logger.debug(TAG, "Menu is null");
      }
      return true;
    }
    // Each of the three device buttons is resolved by selectDevice from its id.
    if (id == R.id.castdevice1 || id == R.id.castdevice2 || id == R.id.castdevice3) {
      selectDevice(id);
      return true;
    }
    // Ids not listed here fall through to the parent's handling.
    return super.onClickId(id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The parent gets the first chance; only items it leaves unhandled are routed to onClickId.
    boolean ret = super.onOptionsItemSelected(item);
    if (ret) {
      return ret;
    }
    return onClickId(item.getItemId());
  }

  @Override
  public void onClick(View v) {
    onClickId(v.getId());
  }

  @Override
  public void onBackPressed() {
    Logger.debug(TAG, "onBackPressed");
    // Finishes directly instead of running the default back handling.
    finish();
  }

  @Override
  public void invalidateOptionsCastMenu() {
    Logger.debug(TAG, "invalidateOptionsCastMenu");
  }

  /*
   * ************************ TRANSMISSION TO SECOND SCREEN :: TRANSMISSION TO SECOND SCREEN
   * :: TRANSMISSION TO SECOND SCREEN ************************
   */
  @Override
  public void startCastService(CastDevice castDevice) {
    Logger.debug(TAG, "startCastService Used");
    // SINGLE_TOP with CLEAR_TOP makes a notification tap return to the existing instance of this
    // activity rather than stacking a new one.
    Intent notificationIntent = new Intent(this, ControlAppCompatActivity.class);
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    PendingIntent notificationPendingIntent =
        PendingIntent.getActivity(this, 0, notificationIntent, 0);

    CastRemoteDisplayLocalService.NotificationSettings settings =
        new CastRemoteDisplayLocalService.NotificationSettings.Builder()
            .setNotificationPendingIntent(notificationPendingIntent)
            .build();

    // The id passed to startService is the last value assigned, ApplicationId.APPLICATION_ID.
    String applicationId = getString(R.string.app_id);
    applicationId = Constantes.MEDIA_RECEIVER_APPLICATION_ID;
    applicationId = ApplicationId.APPLICATION_ID;
    Logger.debug(TAG, "Application Id :" + applicationId);

    // ControlCastRemoteDisplayLocalService is the class that the other methods cast getInstance()
    // to; the callback receives this activity.
    CastRemoteDisplayLocalService.startService(
        this,
        ControlCastRemoteDisplayLocalService.class,
        applicationId,
        castDevice,
        settings,
        new MCCastRemoteDisplayLocalServiceCallback(this));

    // Status line after starting: the photo action, the current camera name and the time.
    TextView operation = (TextView) findViewById(R.id.operation);
    if (operation != null) {
      String strOperation;
      String cameraName = getCameraName();
      String time = getCurrentTime();
      strOperation = getString(R.string.showphoto) + " - " + cameraName + " - " + time;
      operation.setText(strOperation);
    }
  }

  @Override
  public void disconnectService(boolean both) {
    Logger.debug(TAG, "disconnectService");
    try {
      CastRemoteDisplayLocalService mService = CastRemoteDisplayLocalService.getInstance();
      if (mService != null) {
        // With both true any running service is stopped; with false only a service that is not a
        // ControlCastRemoteDisplayLocalService. For example onCreate passes false, so its own
        // service survives. A presentation is dismissed before the service stops when the service
        // implements ICastService.
        if (both || (!(mService instanceof ControlCastRemoteDisplayLocalService))) {
          if (mService instanceof ICastService) {
            ((ICastService) mService).dismissPresentation();
          }
          CastRemoteDisplayLocalService.stopService();
        }
      }
    } catch (Exception e) {
      Logger.error(TAG, "disconnectService : " + e);
    }
    // The cast buttons are updated even when stopping failed: hidden when casting is not possible,
    // otherwise shown according to the current cast session.
    if (!isCastPossible()) {
      getCastButtons().setBothInvisibile();
    } else {
      getCastButtons().setVisibility(getCastSession());
    }
  }

  /**
   * Row taps and long presses are only logged; the actions arrive through showPhoto, showVideo,
   * clickPicture and pause.
   */
  @Override
  public void onClick(View view, final int position) {
    Logger.debug(TAG, "onClick Position :" + position);
  }

  @Override
  public void onLongClick(View view, int position) {
    Logger.debug(TAG, "onLongClick Position :" + position);
  }

  /**
   * Casts the photo of the given position if a remote service runs; otherwise stores position and
   * camera in Config and opens PhotoActivity. cameraIndex is updated first, so later start or
   * pause acts on this camera even if the call fails.
   */
  public void showPhoto(int position) {
    Logger.debug(TAG, "showPhoto Position :" + position);
    cameraIndex = position;

    try {
      ControlCastRemoteDisplayLocalService mService =
          (ControlCastRemoteDisplayLocalService)
              CastRemoteDisplayLocalService.getInstance();
      if (mService != null) {
        cameraIndex = position;
        mService.displayPhoto(position);
      } else {
        Camera currentCamera = CameraList.getCameraByNum(position);
        Config.setInstanceCameraIndex(position);
        Config.setInstanceCurrentCamera(currentCamera);
        Intent intent = new Intent(this, PhotoActivity.class);
        this.startActivityForResult(intent, IntentRequests.REQUEST_PHOTO);
      }
    } catch (Exception e) {
      Logger.debug(TAG, "showPhoto Position Exception :" + e);
    }
  }

  /**
   * Same routing as start in onClickId, but for an explicit position: remote video if a service
   * runs, otherwise LiveActivity for an RTSP camera or VideoActivity; nothing opens for a null
   * camera.
   */
  public void showVideo(int position) {
    Logger.debug(TAG, "showVideo Position :" + position);
    cameraIndex = position;
    try {
      ControlCastRemoteDisplayLocalService mService =
          (ControlCastRemoteDisplayLocalService)
              CastRemoteDisplayLocalService.getInstance();
      if (mService != null) {
        cameraIndex = position;
        mService.displayVideo(position);
      } else {
        Camera currentCamera = CameraList.getCameraByNum(position);
        Config.setInstanceCameraIndex(position);
        Config.setInstanceCurrentCamera(currentCamera);
        if (currentCamera != null) {
          if (currentCamera.isVideoRtsp(Config.getInstanceInternetMode())) {
            Intent intent = new Intent(this, LiveActivity.class);
            this.startActivityForResult(intent, IntentRequests.REQUEST_LIVE);
          } else {
            Intent intent = new Intent(this, VideoActivity.class);
            this.startActivityForResult(intent, IntentRequests.REQUEST_VIDEO);
          }
        }
      }
    } catch (Exception e) {
      Logger.debug(TAG, "showVideo Position Exception :" + e);
    }
  }

  /**
   * Always opens PhotoActivity locally, even while casting. The camera's cached bitmap and stored
   * thumbnail are cleared first; when the position has no camera only cameraIndex changes.
   */
  public void clickPicture(int position) {
    Logger.debug(TAG, "clickPicture Position :" + position);
    cameraIndex = position;
    Camera currentCamera = CameraList.getCameraByNum(position);
    if (currentCamera != null) {
      currentCamera.resetBitmap();
      PhotosUtils.deleteThumbNail(this, currentCamera);
      Config.setInstanceCameraIndex(position);
      Config.setInstanceCurrentCamera(currentCamera);
      Intent intent = new Intent(this, PhotoActivity.class);
      this.startActivityForResult(intent, IntentRequests.REQUEST_PHOTO);
    }
  }

  @Override
  public void pause() {
    try {
      ControlCastRemoteDisplayLocalService mService =
          (ControlCastRemoteDisplayLocalService)
              CastRemoteDisplayLocalService.getInstance();
      if (mService != null) {
        mService.stopCamera();
      }
    } catch (Exception e) {
      Logger.debug(TAG, "showVideo Position Exception :" + e);
    }
  }

  /* ***********************************************************
   * AdapterView.OnItemSelectedListener
   * *********************************************************** */
  public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
  }

  public void onNothingSelected(AdapterView<?> parent) {
  }

  /**
   * startActivity and stopActivity report success without doing any work; the other methods below
   * either do nothing or return fixed values.
   */
  public boolean startActivity() {
    return true;
  }

  public boolean stopActivity() {
    return true;
  }

  public void displayError() {
  }

  /**
   * Returns Constantes.ONE_SPACE rather than an empty string.
   */
  public String getErrorMessage() {
    return Constantes.ONE_SPACE;
  }

  public void setErrorMessage(String error) {
  }

  /**
   * Returning false leaves the touch event unconsumed, so it continues to other handlers.
   */
  public boolean onTouch(final View v, MotionEvent event) {
    return false;
  }

  public boolean isTakeSnapshot() {
    return false;
  }

  public void setTakeSnapshot(boolean snaphot) {
  }

  @Override
  public void onResume() {
    // Only logs; all resume behaviour comes from the parent class.
    Logger.debug(TAG, "onResume");
    super.onResume();
  }
}
