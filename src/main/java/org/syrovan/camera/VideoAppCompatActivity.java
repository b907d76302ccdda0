/*
 * Lets the user control casting camera video to a remote display. On creation it loads
 * configuration, builds one of two action bar styles, stops any remote display service that is not
 * the video one, and sizes the action bar buttons once layout is known. Menu items and view clicks
 * both go through onClickId. That method can pause or resume the running
 * VideoCastRemoteDisplayLocalService, open the media route chooser, or select a device; it starts
 * VideoActivity when no video service is running. startCastService starts that service for a
 * chosen device, with a notification that returns here. Several interface methods are empty or
 * return fixed values.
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
import org.syrovan.cast.compat.VideoCastAppCompatActivity;
import org.syrovan.cast.interfaces.ICastAppCompatActivity;
import org.syrovan.cast.interfaces.ICastService;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraList;
import org.syrovan.config.Config;
import org.syrovan.constantes.Constantes;
import org.syrovan.utils.Logger;

@SuppressWarnings("unused")
public class VideoAppCompatActivity extends VideoCastAppCompatActivity implements ICastAppCompatActivity {
    private static final String TAG = VideoAppCompatActivity.class.getSimpleName();
    /**
     * Kept as a field so the one-shot layout listener can read its size after layout.
     */
    private GridLayout rootgridlayout = null;

    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");

        // Runs before super.onCreate and before any Config value is read below, so those reads see
        // the loaded configuration.
        loadConfigurationOnce(this,true,true);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cast);

        // The custom menu setting picks a layout-based bar with start/stop buttons; otherwise a
        // standard bar with a home-as-up indicator and logo is used.
        if(Config.getInstanceUseCustomMenu()) {
            actionBar= new MCAppCompatActionBar(this, this, R.layout.action_bar_start_stop);
            actionBar.setTitle(R.string.controlcasttitle);
        } else {
            actionBar = new MCAppCompatActionBar(this);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);
            actionBar.setTitle(R.string.videotitle);
            actionBar.setIcon(R.drawable.ic_chonchon);
        }

        // With forced false, an already running VideoCastRemoteDisplayLocalService is left alone
        // and only other remote display services are stopped; the call also refreshes the cast
        // buttons.
        disconnectService(false);

        TextView video = (TextView)findViewById(R.id.operation);
        if(video!=null) {
            video.setText(getString(R.string.playvideo) + " - " + getCurrentTime());
        }

        rootgridlayout = (GridLayout) findViewById(R.id.rootgridlayout);

        if(rootgridlayout!=null) {
            ViewTreeObserver vto = rootgridlayout.getViewTreeObserver();
            // The listener is only attached while the observer is alive; otherwise the stored grid
            // size and button adjustment are never set.
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override

                    public void onGlobalLayout() {
                        Logger.debug(TAG, "onGlobalLayout");
                        // Removed on the first call, so the size is captured once rather than on
                        // every layout pass. The width and height are only non-zero after layout,
                        // which is why they are read here and not in onCreate.
                        rootgridlayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        rootGridWidth = rootgridlayout.getWidth();
                        rootGridHeight = rootgridlayout.getHeight();
                        actionBar.adjustButtons(VideoAppCompatActivity.this);
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The standard menu flag chooses between the full video menu and a menu holding only the
        // cast items.
        if(actionBar.getStandardMenu() ){
            super.onCreateOptionsMenu(menu, R.layout.menu_video_cast);
        } else {
            super.onCreateOptionsMenu(menu,R.layout.menu_cast_only);
        }
        return true;
    }


    /**
     * Central dispatcher for menu items and view clicks. It returns true for every id handled here
     * and passes any other id to the base class.
     */
    public boolean onClickId(int id) {
        Logger.debug(TAG,"onClickId :" + id);
        // The media route item is consumed without any action here.
        if (id == R.id.media_route_menu_item) {
            Logger.debug(TAG, "Menu : media_route_menu_item");
            return true;
        }

        else if (id == R.id.stop || id == R.id.pause) {
            // Stop and pause share this branch. Casting the instance to
            // VideoCastRemoteDisplayLocalService throws if a different service type is running;
            // that exception is caught and logged below, like any other.
            Logger.debug(TAG, "Menu : pause");

            try {
                VideoCastRemoteDisplayLocalService instance = (VideoCastRemoteDisplayLocalService) VideoCastRemoteDisplayLocalService.getInstance();

                // A null instance means no service is running, so nothing is paused and the label
                // is left unchanged.
                if (instance != null) {
                    instance.pauseVideo();

                    TextView operation = (TextView)findViewById(R.id.operation);
                    if(operation!=null) {
                        operation.setText(getString(R.string.pausevideo) + " - " + getCameraName() + " - " + getCurrentTime());
                    }
                }
            } catch (Exception e) {

                Logger.error(TAG, "Menu Pause Exception : " + e);
            }

            return true;
        } else if (id == R.id.start || id == R.id.play) {
            // Play and start resume the presentation's camera when the video service exists;
            // otherwise they fall back to opening VideoActivity.
            Logger.debug(TAG, "Menu : play");
            try {
                VideoCastRemoteDisplayLocalService instance = (VideoCastRemoteDisplayLocalService) VideoCastRemoteDisplayLocalService.getInstance();

                if (instance != null) {
                    instance.playVideo();

                    TextView operation = (TextView)findViewById(R.id.operation);
                    if(operation!=null) {
                        operation.setText(getString(R.string.playvideo) + " - " + getCameraName() + " - " + getCurrentTime());
                    }
                } else {
                    // With no service, the current camera is stored again together with the index
                    // found by its name, and only then is VideoActivity opened. A null camera
                    // leaves both untouched and opens nothing.
                    Camera camera = Config.getInstanceCurrentCamera();

                    if (camera != null) {
                        Config.setInstanceCameraIndex(CameraList.getCameraIndex(camera.getName()));
                        Config.setInstanceCurrentCamera(camera);

                        // The REQUEST_VIDEO result arrives in onActivityResult, which does nothing
                        // in this class.
                        startActivityForResult(new Intent(this, VideoActivity.class), IntentRequests.REQUEST_VIDEO);
                    }
                }
            } catch (Exception e) {

                Logger.error(TAG, "Menu Play Exception : " + e);
            }
            return true;
        } else if (id == R.id.castconnected || id == R.id.castconnect) {
            // The connect buttons trigger the default action of the media route item's action
            // provider, as if the route button were tapped. This is skipped while the menu, that
            // item or its provider is missing.
            if(menu!=null) {
                MenuItem item = menu.findItem(R.id.media_route_menu_item);
                if (item != null) {
                    ActionProvider actionProvider = MenuItemCompat.getActionProvider(item);
                    if (actionProvider != null) {
                        actionProvider.onPerformDefaultAction();
                    }
                }
            }
            return true;
        }
        else if (id == R.id.castdevice1
                || id == R.id.castdevice2
                || id == R.id.castdevice3
                ) {
            // The three fixed device buttons are all handed to selectDevice with their own id.
            selectDevice(id);
            return true;
        } else {
            return super.onClickId(id);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch event unconsumed.
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class sees the item first; only an item it does not consume reaches onClickId.
        boolean result=super.onOptionsItemSelected(item);
        if(!result) {
            return onClickId(item.getItemId());
        } else {
            return result;
        }
    }

    @Override
    public void onClick(View v) {
        // View clicks use the same dispatcher, and its boolean result is dropped.
        onClickId(v.getId());
    }

    @Override
    public void onBackPressed() {
        Logger.debug(TAG, "onBackPressed");

        // Finishes directly without calling super.onBackPressed.
        finish();
    }

    @Override
    public void invalidateOptionsCastMenu() {
        Logger.debug(TAG, "invalidateOptionsCastMenu");
    }

    @Override
    public boolean startActivity() {
        return true;
    }

    @Override
    public boolean stopActivity() {
        return true;
    }

    @Override
    public void startCastService(CastDevice castDevice) {
        String activityTAG=TAG;
        Logger.debug(activityTAG, "startCastService Used");

        // The notification reopens this activity. CLEAR_TOP with SINGLE_TOP reuses an existing
        // instance instead of stacking a new one.
        Intent notificationIntent = new Intent(this, VideoAppCompatActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        CastRemoteDisplayLocalService.NotificationSettings settings = new CastRemoteDisplayLocalService.NotificationSettings.Builder()
                .setNotificationPendingIntent(notificationPendingIntent).build();

        String app_id = getString(R.string.app_id);
        app_id = Constantes.MEDIA_RECEIVER_APPLICATION_ID;
        app_id = ApplicationId.APPLICATION_ID;
        Logger.debug(activityTAG,"Application Id :" + app_id);
        // Naming VideoCastRemoteDisplayLocalService makes the framework create that service, which
        // puts a VideoCastPresentation on the remote display. The callback wraps this activity.
        CastRemoteDisplayLocalService.startService(this, VideoCastRemoteDisplayLocalService.class, app_id, castDevice, settings, new MCCastRemoteDisplayLocalServiceCallback(this));

        TextView operation = (TextView) findViewById(R.id.operation);
        if (operation != null) {
            operation.setText(getString(R.string.playvideo) + " - " + getCameraName() + " - " + getCurrentTime());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void displayError() {

    }

    @Override
    public String getErrorMessage() {
        // Returns a constant instead of a stored message; setErrorMessage keeps nothing.
        return Constantes.ONE_SPACE;
    }

    @Override
    public void setErrorMessage(String errorMessage) {

    }

    @Override
    public void disconnectService(boolean forced) {
        Logger.debug(TAG, "disconnectService");
        try {

            CastRemoteDisplayLocalService instance = CastRemoteDisplayLocalService.getInstance();

            if (instance != null) {

                // Forced stops any running service. Otherwise only a service that is not a
                // VideoCastRemoteDisplayLocalService is stopped, so a running video cast survives
                // onCreate.
                boolean valid = false;
                if (forced) {
                    valid = true;
                } else {
                    if (!(instance instanceof VideoCastRemoteDisplayLocalService)) {
                        valid = true;
                    }
                }
                if (valid) {
                    // The presentation is dismissed before stopService; for the video service this
                    // stops the camera stream first.
                    if (instance instanceof ICastService) {
                        ((ICastService) instance).dismissPresentation();
                    }

                    CastRemoteDisplayLocalService.stopService();
                }
            }

        } catch (Exception e) {
            // Failures are only logged, so the cast button refresh below still runs.
            Logger.error(TAG, "disconnectService : " + e);
        }

        // Both cast buttons are hidden when casting is not possible; otherwise their visibility
        // follows the current cast session.
        if(! isCastPossible()) {
            getCastButtons().setBothInvisibile();
        } else {
            getCastButtons().setVisibility(getCastSession());
        }
    }
}
