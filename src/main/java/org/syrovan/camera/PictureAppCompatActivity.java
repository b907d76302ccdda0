/*
 * Shows the photo control screen for casting and turns its buttons into camera changes on a remote
 * display. onCreate loads configuration, builds the custom or standard action bar, stops any cast
 * service that is not the photo one, and measures the root grid once to size the bar's buttons.
 * onClickId handles both menu items and view clicks. For back, next and refresh it acts in one of
 * two ways. If a PhotoCastRemoteDisplayLocalService is running, the photo is redrawn on it.
 * Otherwise PhotoActivity is opened locally for the current camera. startCastService launches that
 * service for a chosen device.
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

public class PictureAppCompatActivity extends PhotoCastAppCompatActivity implements ICastAppCompatActivity {
    private static final String       TAG = PictureAppCompatActivity.class.getSimpleName();
    private GridLayout rootgridlayout;

    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        Logger.debug(TAG, "onCreate");

        // Runs before super.onCreate and before any Config read in this method, such as
        // getInstanceUseCustomMenu below.
        loadConfigurationOnce(this, true, true);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_cast);

        // The custom menu path inflates its own bar layout. The standard path uses the platform
        // bar with a home-as-up indicator and a logo.
        if (Config.getInstanceUseCustomMenu()) {
            actionBar = new MCAppCompatActionBar(this, this, R.layout.action_bar_photo_cast);
            actionBar.setTitle(R.string.controlcasttitle);
        } else {
            actionBar = new MCAppCompatActionBar(this);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);
            actionBar.setTitle(R.string.picturetitle);
            actionBar.setIcon(R.drawable.ic_chonchon);
        }

        // With force false, a running PhotoCastRemoteDisplayLocalService is kept, so an ongoing
        // photo cast survives entering this screen. Any other cast service is stopped.
        disconnectService(false);

        // When casting is not possible both cast buttons are hidden. Otherwise their visibility
        // follows the current cast session.
        if (!isCastPossible()) {
            getCastButtons().setBothInvisibile();
        } else {
            getCastButtons().setVisibility(getCastSession());
        }

        rootgridlayout = findViewById(R.id.rootgridlayout);
        if (rootgridlayout != null) {
            ViewTreeObserver vto = rootgridlayout.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Logger.debug(TAG, "onGlobalLayout");
                        // The listener removes itself on its first call, so the grid size is
                        // captured once. This happens after the first layout pass, when getWidth
                        // and getHeight are no longer zero.
                        rootgridlayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        rootGridWidth = rootgridlayout.getWidth();
                        rootGridHeight = rootgridlayout.getHeight();

                        // adjustButtons runs only after rootGridWidth and rootGridHeight are set,
                        // because those inherited fields are assigned just above.
                        actionBar.adjustButtons(PictureAppCompatActivity.this);
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu layout depends on whether the action bar reports a standard menu. The cast-only
        // layout is used for the custom bar.
        if (actionBar.getStandardMenu())
            super.onCreateOptionsMenu(menu, R.layout.menu_photo_cast);
        else
            super.onCreateOptionsMenu(menu, R.layout.menu_cast_only);

        return true;
    }

    @Override
    public boolean onClickId(int id) {
        // Returns true without doing anything, which marks the media route item as handled so it
        // does not fall through to the superclass.
        if (id == R.id.media_route_menu_item) {
            Logger.debug(TAG, "Menu : media_route_menu_item");
            return true;
        } else if (id == R.id.back) {
            Logger.debug(TAG, "Menu : back");

            // The camera index moves back by one before the service is looked up, so displayPhoto
            // or PhotoActivity sees the new camera.
            Config.decInstanceCameraIndex(1);

            try {
                // The cast is to PhotoCastRemoteDisplayLocalService. If another service type is
                // running, the ClassCastException is caught below and only logged.
                PhotoCastRemoteDisplayLocalService mService = (PhotoCastRemoteDisplayLocalService) CastRemoteDisplayLocalService.getInstance();
                if (mService != null) {
                    mService.displayPhoto();

                    // The operation label reads "showphoto - camera name - time" after each
                    // redraw.
                    TextView text = (TextView) findViewById(R.id.operation);
                    if (text != null)
                        text.setText(getString(R.string.showphoto) + " - " + getCameraName() + " - " + getCurrentTime());
                } else {
                    Camera currentCamera = Config.getInstanceCurrentCamera();
                    if (currentCamera != null) {
                        // Without a cast service, the index is recomputed from the current
                        // camera's name before PhotoActivity starts with REQUEST_PHOTO. Nothing
                        // happens if there is no current camera.
                        Config.setInstanceCameraIndex(CameraList.getCameraIndex(currentCamera.getName()));
                        Config.setInstanceCurrentCamera(currentCamera);

                        Intent intent = new Intent(PictureAppCompatActivity.this, PhotoActivity.class);
                        startActivityForResult(intent, IntentRequests.REQUEST_PHOTO);
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "Menu Back Exception : " + e);
            }

            return true;

        } else if (id == R.id.next) {
            Logger.debug(TAG, "Menu : next");

            // Same flow as back, but the index moves forward by one.
            Config.incInstanceCameraIndex(1);

            try {
                PhotoCastRemoteDisplayLocalService mService = (PhotoCastRemoteDisplayLocalService) CastRemoteDisplayLocalService.getInstance();
                if (mService != null) {
                    mService.displayPhoto();

                    TextView text = (TextView) findViewById(R.id.operation);
                    if (text != null)
                        text.setText(getString(R.string.showphoto) + " - " + getCameraName() + " - " + getCurrentTime());
                } else {
                    Camera currentCamera = Config.getInstanceCurrentCamera();
                    if (currentCamera != null) {
                        Config.setInstanceCameraIndex(CameraList.getCameraIndex(currentCamera.getName()));
                        Config.setInstanceCurrentCamera(currentCamera);

                        Intent intent = new Intent(PictureAppCompatActivity.this, PhotoActivity.class);
                        startActivityForResult(intent, IntentRequests.REQUEST_PHOTO);
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "Menu Next Exception : " + e);
            }

            return true;

        } else if (id == R.id.refresh) {
            Logger.debug(TAG, "Menu : Refresh");
            // Refresh changes no index and redraws the current camera. Unlike back and next it has
            // no try block, so an exception here reaches the caller.
            PhotoCastRemoteDisplayLocalService mService = (PhotoCastRemoteDisplayLocalService) CastRemoteDisplayLocalService.getInstance();
            if (mService != null) {
                mService.displayPhoto();

                TextView text = (TextView) findViewById(R.id.operation);
                if (text != null)
                    text.setText(getString(R.string.showphoto) + " - " + getCameraName() + " - " + getCurrentTime());
            } else {
                Camera currentCamera = Config.getInstanceCurrentCamera();
                if (currentCamera != null) {
                    Config.setInstanceCameraIndex(CameraList.getCameraIndex(currentCamera.getName()));
                    Config.setInstanceCurrentCamera(currentCamera);

                    Intent intent = new Intent(PictureAppCompatActivity.this, PhotoActivity.class);
                    startActivityForResult(intent, IntentRequests.REQUEST_PHOTO);
                }
            }

            return true;

        } else if (id == R.id.castconnected || id == R.id.castconnect) {
            // menu is held by the superclass. When the cast buttons are clicked, this performs the
            // default action of the media route item's action provider. It does nothing if the
            // menu or provider is absent.
            if (menu != null) {
                MenuItem item = menu.findItem(R.id.media_route_menu_item);
                if (item != null) {
                    ActionProvider actionProvider = MenuItemCompat.getActionProvider(item);
                    if (actionProvider != null) {
                        actionProvider.onPerformDefaultAction();
                    }
                }
            }

            return true;

        } else if (id == R.id.castdevice1 || id == R.id.castdevice2 || id == R.id.castdevice3) {
            // Each of the three device buttons is passed to selectDevice with its own view id.
            selectDevice(id);

            return true;

        } else
            return super.onClickId(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the item first. Only items it leaves unhandled reach onClickId.
        boolean ret = super.onOptionsItemSelected(item);
        if (ret)
            return ret;

        return onClickId(item.getItemId());
    }

    @Override
    public void onClick(View v) {
        // View clicks share the menu path, so a button and a menu item with the same id behave the
        // same.
        onClickId(v.getId());
    }

    @Override
    public void onBackPressed() {
        Logger.debug(TAG, "onBackPressed");

        // Calls finish directly instead of the superclass back handling.
        finish();
    }

    @Override
    public void invalidateOptionsCastMenu() {
        Logger.debug(TAG, "invalidateOptionsCastMenu");
    }

    @Override
    public void startCastService(CastDevice castDevice) {
        Logger.debug(TAG, "startCastService Used");

        Intent intent;
        intent = new Intent(PictureAppCompatActivity.this, PhotoAppCompatActivity.class);
        // CLEAR_TOP with SINGLE_TOP makes the notification reuse an existing
        // PhotoAppCompatActivity at the top of the task rather than stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        CastRemoteDisplayLocalService.NotificationSettings mSettings = new CastRemoteDisplayLocalService.NotificationSettings.Builder()
                .setNotificationPendingIntent(notificationPendingIntent).build();

        String receiverAppId;
        receiverAppId = getString(R.string.app_id);
        receiverAppId = ApplicationId.APPLICATION_ID;
        Logger.debug(TAG, "Application Id :" + receiverAppId);
        // Starts PhotoCastRemoteDisplayLocalService on the given device, using the receiver id in
        // receiverAppId. The callback wraps this activity so service events come back here.
        CastRemoteDisplayLocalService.startService(this, PhotoCastRemoteDisplayLocalService.class,
                receiverAppId, castDevice, mSettings, new MCCastRemoteDisplayLocalServiceCallback(this));

        TextView text = (TextView) findViewById(R.id.operation);
        if (text != null)
            text.setText(getString(R.string.showphoto) + " - " + getCameraName() + " - " + getCurrentTime());
    }

    @Override
    public String getErrorMessage() {
        // The error message is always a single space. setErrorMessage and displayError do nothing,
        // so errors are not kept.
        return(Constantes.ONE_SPACE);
    }

    @Override
    public void setErrorMessage(String message) {
    }

    @Override
    public boolean startActivity() {
        return(true);
    }

    @Override
    public boolean stopActivity() {
        return(true);
    }

    @Override
    public void displayError() {
    }

    @Override
    public boolean isTakeSnapshot() {
        return false;
    }

    @Override
    public void setTakeSnapshot(boolean takesnapshot) {
    }

    @Override
    public void disconnectService(boolean force) {
        Logger.debug(TAG, "disconnectService");

        try {
            CastRemoteDisplayLocalService mService = CastRemoteDisplayLocalService.getInstance();
            if (mService != null) {
                // force stops even the photo service. Without it, only services of another type
                // are stopped.
                if (force || !(mService instanceof PhotoCastRemoteDisplayLocalService)) {
                    // A service that implements ICastService has its presentation dismissed before
                    // stopService.
                    if (mService instanceof ICastService) {
                        ((ICastService)mService).dismissPresentation();
                    }

                    CastRemoteDisplayLocalService.stopService();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "disconnectService : " + e);
        }
    }

    /*
    * AdapterView.OnItemSelectedListener
    */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /*
* onActivityResult
*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /*
    * View.OnTouchListener
    */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves touch events unconsumed, so normal click handling still runs.
        return(false);
    }

}
