/*
 * Hosts the photo screen on the phone and drives the photo cast to a remote display. onCreate
 * loads configuration, builds the action bar, stops any cast service that is not the photo kind
 * and records the grid size once layout has happened. Taps on menu items and views all arrive at
 * onClickId. It moves Config's shared camera index, then either asks a running
 * PhotoCastRemoteDisplayLocalService to show the new photo or, with no service running, opens
 * PhotoActivity locally. startCastService starts that service for a chosen device, and
 * disconnectService stops it and resets the cast buttons.
 */
package org.syrovan.camera;

import android.app.PendingIntent;
import android.content.Intent;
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

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;

import org.syrovan.applicationid.ApplicationId;
import org.syrovan.camera.compat.MCAppCompatActionBar;
import org.syrovan.camera.intent.IntentRequests;
import org.syrovan.cast.MCCastRemoteDisplayLocalServiceCallback;
import org.syrovan.cast.compat.PhotoCastAppCompatActivity;
import org.syrovan.cast.interfaces.ICastAppCompatActivity;
import org.syrovan.cast.interfaces.ICastService;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraList;
import org.syrovan.config.Config;
import org.syrovan.constantes.Constantes;
import org.syrovan.utils.Logger;

/**
 * Most ICastAppCompatActivity hooks here answer with fixed values: the snapshot, error and
 * start/stop methods below do no work, so this screen keeps no snapshot or error state of its own.
 */
public class PhotoAppCompatActivity extends PhotoCastAppCompatActivity implements ICastAppCompatActivity {
    private static final String TAG = PhotoAppCompatActivity.class.getSimpleName();
    private GridLayout rootgridlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");

        // load config if needed before using it
        loadConfigurationOnce(this, true, true);
        // Configuration is loaded before the superclass is created and before
        // Config.getInstanceUseCustomMenu is read below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_cast);

        // Allow extended properties to customize behaviour of activity.
        if (Config.getInstanceUseCustomMenu()) {
            // Custom menu mode inflates its own action bar layout with its own buttons; the else
            // branch keeps the standard bar and turns the home button into an up indicator with a
            // reorder icon.
            actionBar = new MCAppCompatActionBar(this, this, R.layout.action_bar_photo_cast);
            actionBar.setTitle(R.string.phototitle);
        } else {
            actionBar = new MCAppCompatActionBar(this);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);
            actionBar.setTitle(R.string.phototitle);
            actionBar.setIcon(R.drawable.ic_chonchon);
        }

        // Stop and remove presentation if necessary
        disconnectService(false);

        // Set Text with operation Name and time
        TextView operation = (TextView) findViewById(R.id.operation);
        // With false, disconnectService above only stops a running cast service of another kind,
        // so a photo cast survives reopening this screen; the header here has no camera name,
        // unlike the updates made after a camera change or cast start.
        if (operation != null) {
            operation.setText(getString(R.string.showphoto) + " - " + getCurrentTime());
        }

        rootgridlayout = (GridLayout) findViewById(R.id.rootgridlayout);
        // Initialisation des variables avec les dimensions de la Gridlayour des widgets
        if (rootgridlayout != null) {
            ViewTreeObserver observer = rootgridlayout.getViewTreeObserver();
            if (observer.isAlive()) {
                // Width and height are zero until the first layout pass, so they are read in a
                // global-layout callback that removes itself on its first call; without the
                // removal it would rerun on every layout change. rootGridWidth, rootGridHeight and
                // actionBar are inherited fields.
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Logger.debug(TAG,"onGlobalLayout");
                        rootgridlayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        rootGridWidth = rootgridlayout.getWidth();
                        rootGridHeight = rootgridlayout.getHeight();
                        // Adjust Cast button according to size
                        actionBar.adjustButtons(PhotoAppCompatActivity.this);
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (actionBar.getStandardMenu()) {
            // Both branches build the menu through the inherited two-argument helper; only the
            // standard action bar gets the full photo menu, otherwise just the cast entries are
            // inflated.
            super.onCreateOptionsMenu(menu, R.layout.menu_photo_cast);
        } else {
            super.onCreateOptionsMenu(menu, R.layout.menu_cast_only);
        }
        return true;
    }

    @Override
    public boolean onClickId(int itemId) {
        // Menu items, view clicks and onOptionsItemSelected all route here, so each id is matched
        // in one place; true means the id was handled.
        if (itemId == R.id.media_route_menu_item) {
            Logger.debug(TAG, "Menu : media_route_menu_item");
            // Media Route Menu Item don't need to be handled.
            return true;
        } else if (itemId == R.id.back) {
            Logger.debug(TAG, "Menu : back");
            // change Camera to the previous one
            Config.decInstanceCameraIndex(1);
            // The index step above happens before the try, so it stays even if the refresh fails.
            // If a cast service of another type is running, the cast below throws; the catch only
            // logs it and the click still counts as handled.
            try {
                PhotoCastRemoteDisplayLocalService castService = (PhotoCastRemoteDisplayLocalService) CastRemoteDisplayLocalService.getInstance();
                // With a photo cast running only the remote screen is refreshed and the header
                // gains the camera name; otherwise the current camera is shown locally through
                // PhotoActivity, started with REQUEST_PHOTO.
                if (castService != null) {
                    // Refreshing remote presentation
                    castService.displayPhoto();
                    // Set Text with operation Name and time
                    TextView operation = (TextView) findViewById(R.id.operation);
                    if (operation != null) {
                        operation.setText(getString(R.string.showphoto) + " - " + getCameraName() + " - " + getCurrentTime());
                    }
                } else {
                    // Refreshing local presentation
                    Camera camera = Config.getInstanceCurrentCamera();
                    if (camera != null) {
                        // Resyncs the stored index with the position CameraList reports for this
                        // camera's name before PhotoActivity opens.
                        Config.setInstanceCameraIndex(CameraList.getCameraIndex(camera.getName()));
                        Config.setInstanceCurrentCamera(camera);
                        Intent intent = new Intent(this, PhotoActivity.class);
                        startActivityForResult(intent, IntentRequests.REQUEST_PHOTO);
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "Menu Back Exception : " + e);
            }
            return true;
        } else if (itemId == R.id.next) {
            Logger.debug(TAG, "Menu : next");
            // change Camera to the next one
            Config.incInstanceCameraIndex(1);
            // Same flow as back, with the index stepped forward by one instead.
            try {
                PhotoCastRemoteDisplayLocalService castService = (PhotoCastRemoteDisplayLocalService) CastRemoteDisplayLocalService.getInstance();
                if (castService != null) {
                    // Refreshing remote presentation
                    castService.displayPhoto();
                    // Set Text with operation Name and time
                    TextView operation = (TextView) findViewById(R.id.operation);
                    if (operation != null) {
                        operation.setText(getString(R.string.showphoto) + " - " + getCameraName() + " - " + getCurrentTime());
                    }
                } else {
                    // Refreshing local presentation
                    Camera camera = Config.getInstanceCurrentCamera();
                    if (camera != null) {
                        Config.setInstanceCameraIndex(CameraList.getCameraIndex(camera.getName()));
                        Config.setInstanceCurrentCamera(camera);
                        Intent intent = new Intent(this, PhotoActivity.class);
                        startActivityForResult(intent, IntentRequests.REQUEST_PHOTO);
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "Menu Next Exception : " + e);
            }
            return true;
        } else if (itemId == R.id.refresh) {
            Logger.debug(TAG, "Menu : Refresh");
            // Refresh leaves the index unchanged and reshows the current camera, remotely or
            // through PhotoActivity.
            PhotoCastRemoteDisplayLocalService castService = (PhotoCastRemoteDisplayLocalService) CastRemoteDisplayLocalService.getInstance();
            if (castService != null) {
                // Refreshing remote presentation
                castService.displayPhoto();
                // Set Text with operation Name and time
                TextView operation = (TextView) findViewById(R.id.operation);
                if (operation != null) {
                    operation.setText(getString(R.string.showphoto) + " - " + getCameraName() + " - " + getCurrentTime());
                }
            } else {
                // Refreshing local presentation
                Camera camera = Config.getInstanceCurrentCamera();
                if (camera != null) {
                    Config.setInstanceCameraIndex(CameraList.getCameraIndex(camera.getName()));
                    Config.setInstanceCurrentCamera(camera);
                    Intent intent = new Intent(this, PhotoActivity.class);
                    startActivityForResult(intent, IntentRequests.REQUEST_PHOTO);
                }
            }
            return true;
        } else if (itemId == R.id.castconnected || itemId == R.id.castconnect) {
            // Cast buttons are on the toolbar
            // R.id.castconnected might be not visible but R.id.castconnect will
            // Perform the default action for the corresponding menu item.
            if (menu != null) {
                // menu is inherited and may not exist yet; the toolbar cast buttons trigger the
                // media route item's action provider default action, as if that item were tapped.
                MenuItem item = menu.findItem(R.id.media_route_menu_item);
                if (item != null) {
                    ActionProvider provider = MenuItemCompat.getActionProvider(item);
                    if (provider != null) {
                        provider.onPerformDefaultAction();
                    }
                }
            }
            return true;
        } else if (itemId == R.id.castvideo) {
            Camera camera = Config.getInstanceCurrentCamera();
            if (camera != null) {
                // Cameras that report RTSP video for the current internet mode go to the live
                // screen, all others to the video screen, each with its own request code.
                if (camera.isVideoRtsp(Config.getInstanceInternetMode())) {
                    Intent intent = new Intent(this, LiveAppCompatActivity.class);
                    startActivityForResult(intent, IntentRequests.REQUEST_LIVE_CAST);
                } else {
                    Intent intent = new Intent(this, VideoAppCompatActivity.class);
                    startActivityForResult(intent, IntentRequests.REQUEST_VIDEO_CAST);
                }
            }
            return true;
        } else if (itemId == R.id.castdevice1 || itemId == R.id.castdevice2 || itemId == R.id.castdevice3) {
            // The three device entries pass their own id to the inherited selectDevice; any id not
            // matched here is left to the superclass.
            selectDevice(itemId);
            return true;
        } else {
            return super.onClickId(itemId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the first chance, so items it handles never reach onClickId.
        boolean setup = super.onOptionsItemSelected(item);
        if (setup) {
            return setup;
        } else {
            return onClickId(item.getItemId());
        }
    }

    @Override
    public void onClick(View view) {
        // View clicks reuse onClickId by view id, so a toolbar button and a menu item sharing an
        // id behave the same.
        onClickId(view.getId());
    }

    @Override
    public void startCastService(CastDevice castDevice) {
        Logger.debug(TAG, "startCastService Used");
        Intent notificationIntent = new Intent(this, PhotoAppCompatActivity.class);
        // CLEAR_TOP with SINGLE_TOP makes the cast notification return to an existing instance of
        // this activity instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        CastRemoteDisplayLocalService.NotificationSettings settings =
                new CastRemoteDisplayLocalService.NotificationSettings.Builder()
                        .setNotificationPendingIntent(notificationPendingIntent).build();
        getString(R.string.app_id);
        String appId = Constantes.MEDIA_RECEIVER_APPLICATION_ID;
        appId = ApplicationId.APPLICATION_ID;
        // The id passed to startService is ApplicationId.APPLICATION_ID, the value appId holds at
        // this point.
        Logger.debug(TAG, "Application Id :" + appId);
        // Starting PhotoCastRemoteDisplayLocalService means the remote display shows a
        // PhotoCastPresentation; the header then includes the camera name.
        CastRemoteDisplayLocalService.startService(this, PhotoCastRemoteDisplayLocalService.class, appId, castDevice,
                settings, new MCCastRemoteDisplayLocalServiceCallback(this));
        // Set Text with operation Name and time
        TextView operation = (TextView) findViewById(R.id.operation);
        if (operation != null) {
            operation.setText(getString(R.string.showphoto) + " - " + getCameraName() + " - " + getCurrentTime());
        }
    }

    @Override
    public boolean startActivity() {
        // Start and stop need no work on this screen; both report success.
        return true;
    }

    @Override
    public boolean stopActivity() {
        return true;
    }

    @Override
    public boolean isTakeSnapshot() {
        // Snapshots are not offered here, so the setter ignores its argument.
        return false;
    }

    @Override
    public void setTakeSnapshot(boolean takeSnaphot) {
    }

    @Override
    public void displayError() {
    }

    @Override
    public String getErrorMessage() {
        // No error state is kept: the message is always the single-space constant, while the
        // setter and displayError do nothing.
        return Constantes.ONE_SPACE;
    }

    @Override
    public void setErrorMessage(String errorMessage) {
    }

    /**
     * Disconnect remote service
     *
     * @param dismissService Immediate dismiss service or not
     */
    @Override
    public void disconnectService(boolean dismissService) {
        Logger.debug(TAG, "disconnectService");
        try {
            CastRemoteDisplayLocalService castService = CastRemoteDisplayLocalService.getInstance();
            if (castService != null) {
                // Example: false with a photo service running skips this block; false with another
                // service type, or true with any service, stops it, first dismissing its
                // presentation when it implements ICastService.
                if (dismissService || !(castService instanceof PhotoCastRemoteDisplayLocalService)) {
                    if (castService instanceof ICastService) {
                        ((ICastService) castService).dismissPresentation();
                    }
                    CastRemoteDisplayLocalService.stopService();
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so the cast buttons are still updated below: hidden when
            // casting is impossible, otherwise shown to match the current cast session.
            Logger.error(TAG, "disconnectService : " + e);
        }
        // In unused, propose pairing with a cast device
        if (!isCastPossible()) {
            // No more possible to cast
            getCastButtons().setBothInvisibile();
        } else {
            // Set to visible the media route button according to the possibility to connect to a device.
            getCastButtons().setVisibility(getCastSession());
        }
    }

    /**
     * @param parent   the AdapterView for this listener
     * @param view     the View for which this listener is being called (may be null)
     * @param position position of the user's selection
     * @param id       the row id of the user's selection
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Results from PhotoActivity and the live and video screens are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // do nothing
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves touch events unconsumed, so the view's own handling still runs.
        return false;
    }

    @Override
    public void onBackPressed() {
        Logger.debug(TAG, "onBackPressed");
        // Back closes this screen with finish rather than calling super.onBackPressed.
        finish();
    }

    /**
     * Invalidate Cast Options Menu
     */
    @Override
    public void invalidateOptionsCastMenu() {
        // Only logs; the cast menu is not rebuilt here.
        Logger.debug(TAG, "invalidateOptionsCastMenu");
    }
}
