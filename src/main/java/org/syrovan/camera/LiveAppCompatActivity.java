/*
 * Drives the phone-side control screen for casting live camera video. onCreate loads
 * configuration, builds the action bar, stops any cast service that is not the live kind, and
 * records the grid size after the first layout. Menu selections and view clicks both go through
 * onClickId. It pauses or plays through the running LiveCastRemoteDisplayLocalService, or launches
 * LiveActivity for local playback when no cast service instance exists. Choosing a device calls
 * startCastService, which starts that service; the service then builds the presentation that plays
 * Config's current camera on the remote display.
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
import org.syrovan.cast.compat.LiveCastAppCompatActivity;
import org.syrovan.cast.interfaces.ICastAppCompatActivity;
import org.syrovan.cast.interfaces.ICastService;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraList;
import org.syrovan.config.Config;
import org.syrovan.constantes.Constantes;
import org.syrovan.utils.Logger;

public class LiveAppCompatActivity extends LiveCastAppCompatActivity implements ICastAppCompatActivity {
    private final static String TAG = LiveAppCompatActivity.class.getSimpleName();

    /**
     * Kept as a field so the one-shot layout listener can read the grid's measured size.
     */
    private GridLayout rootgridlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG,"onCreate");

        // Configuration is loaded before anything below reads Config, such as the custom-menu
        // choice here and the current camera in onClickId.
        loadConfigurationOnce(this,true,true);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_cast);

        // actionBar must be assigned on both branches because onCreateOptionsMenu and the layout
        // listener read it. The custom-menu option uses the start/stop bar layout; otherwise a
        // standard bar is used, with up indicator, logo and icon.
        if (Config.getInstanceUseCustomMenu()) {
            actionBar = new MCAppCompatActionBar(this,this,R.layout.action_bar_start_stop);

            actionBar.setTitle(R.string.controlcasttitle);
        }
        else {
            actionBar = new MCAppCompatActionBar(this);
            // Display the logo, title, & subtitle to provide better context to the user.
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            actionBar.setDisplayHomeAsUpEnabled(true);
            //Icons
            actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);

            actionBar.setTitle(R.string.livetitle);
            actionBar.setIcon(R.drawable.ic_chonchon);
        }

        // Passing false stops a running cast service only when it is not a
        // LiveCastRemoteDisplayLocalService, so a live cast already playing survives reopening
        // this screen. The cast buttons are refreshed either way.
        disconnectService(false);

        TextView operationTextView = (TextView) findViewById(R.id.operation);
        if (operationTextView != null) {
            operationTextView.setText(getString(R.string.playvideo) + " - " + getCurrentTime());
        }

        rootgridlayout = (GridLayout)findViewById(R.id.rootgridlayout);
        if (rootgridlayout != null) {
            // Obtain the GridLayout and ViewTreeObserver
            ViewTreeObserver viewTreeObserver = rootgridlayout.getViewTreeObserver();

            // Implement ViewTreeObserver.OnGlobalLayoutListener to listen for layout changes
            if (viewTreeObserver.isAlive()) {
                // Width and height are zero until the first layout pass, so the size is read
                // inside a global layout listener.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Logger.debug(TAG, "onGlobalLayout");
                        // Now that we have the layout dimensions, store them
                        // and remove the listener to avoid duplicate calls.
                        rootgridlayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // rootGridWidth and rootGridHeight are not declared here, so they come
                        // from a superclass; they are stored before adjustButtons is handed this
                        // activity.
                        rootGridWidth = rootgridlayout.getWidth();
                        rootGridHeight = rootgridlayout.getHeight();

                        actionBar.adjustButtons(LiveAppCompatActivity.this);
                    }
                });
            }
        }
    }

    // Inflate the menu with buttons for this activity:
    // standard menu, or cast-only menu otherwise
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         if (actionBar.getStandardMenu()) {
            super.onCreateOptionsMenu(menu,R.layout.menu_live_cast);
        }
        //No standard menu: cast-only menu
        else {
            super.onCreateOptionsMenu(menu,R.layout.menu_cast_only);
        }

        // Both branches return true, so the inflated menu is always displayed.
        return true;
    }

    /**
     * Central dispatcher for both menu items and clicked views. Each id handled here returns true,
     * and any other id goes to the superclass so its own buttons keep working.
     */
    @Override
    public boolean onClickId(int id) {
        // The media-route item needs no action here; returning true only marks it as consumed.
        if (id == R.id.media_route_menu_item) {
            Logger.debug(TAG, "Menu : media_route_menu_item");
            return true;
        }

        // pause stops the video on the remote display
        else if ((id == R.id.stop) || (id == R.id.pause)) {
            Logger.debug(TAG, "Menu : pause");

            // Pause and stop both end up in the presentation's stopCamera. Any failure, including
            // a running service that is not the live type failing the cast, is logged and the
            // click still counts as handled.
            try {
                CastRemoteDisplayLocalService castService = CastRemoteDisplayLocalService.getInstance();
                if (castService != null) {
                    ((LiveCastRemoteDisplayLocalService) castService).pauseVideo();

                    TextView operationTextView = (TextView) findViewById(R.id.operation);
                    if (operationTextView != null) {
                        operationTextView.setText(getString(R.string.pausevideo) + " - " + getCameraName() + " - " + getCurrentTime());
                    }
                }
            } catch (Exception exception) {
                Logger.error(TAG, "Menu Pause Exception : " + exception);
            }

            return true;
        }

        // play starts the video, on the remote display or locally
        else if ((id == R.id.start) || (id == R.id.play)) {
            Logger.debug(TAG, "Menu : play");

            try {
                CastRemoteDisplayLocalService castService = CastRemoteDisplayLocalService.getInstance();
                if (castService != null) {
                    ((LiveCastRemoteDisplayLocalService) castService).playVideo();

                    TextView operationTextView = (TextView) findViewById(R.id.operation);
                    if (operationTextView != null) {
                        operationTextView.setText(getString(R.string.playvideo) + " - " + getCameraName() + " - " + getCurrentTime());
                    }
                }
                else {
                    // With no cast service instance, play falls back to local playback. The
                    // camera's index is looked up by its name and stored with the camera in
                    // Config. The intent carries no extras, so the selection reaches LiveActivity
                    // through Config.
                    Camera camera = Config.getInstanceCurrentCamera();
                    if (camera != null) {
                        Config.setInstanceCameraIndex(CameraList.getCameraIndex(camera.getName()));

                        Config.setInstanceCurrentCamera(camera);

                        Intent videoIntent = new Intent(this, LiveActivity.class);

                        // The result comes back to onActivityResult, which does nothing with it.
                        startActivityForResult(videoIntent, IntentRequests.REQUEST_LIVE);
                    }
                }

            } catch (Exception exception) {
                Logger.error(TAG, "Menu Play Exception : " + exception);
            }
            return true;
        }

        // connect to devices
        // the routes will be shown inside of the MediaRouteButton
        else if ((id == R.id.castconnect) || (id == R.id.castconnected)) {
            // menu comes from a superclass and is set once the options menu exists; while it is
            // null the click is ignored. Triggering the action provider's default action on the
            // media-route item stands in for a tap on its button.
            if (menu != null) {
                MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
                if (mediaRouteMenuItem != null) {
                    ActionProvider actionProvider = MenuItemCompat.getActionProvider(mediaRouteMenuItem);
                    if (actionProvider != null) {
                        actionProvider.onPerformDefaultAction();
                    }
                }
            }
            return true;
        }

        /**
         * Open last 3 video connected devices
         */
        else if ((id == R.id.castdevice1) || (id == R.id.castdevice2)  || (id == R.id.castdevice3)) {
            // The clicked id itself is passed on, so selectDevice can tell which of the three
            // recent devices was chosen.
            selectDevice(id);

            return true;
        }
        else {
            return super.onClickId(id);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the first chance at every item; only items it leaves unprocessed
        // reach onClickId.
        boolean processed = super.onOptionsItemSelected(item);

        if (processed) {
            return processed;
        }

        int id = item.getItemId();

        return onClickId(id);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // The boolean result is dropped because a click listener returns nothing.
        onClickId(id);
    }

    @Override
    public void onBackPressed() {
        Logger.debug(TAG,"onBackPressed");

        // Back only finishes the activity; no cast service is stopped in this method.
        finish();
    }

    @Override
    public void invalidateOptionsCastMenu() {
        Logger.debug(TAG,"invalidateOptionsCastMenu");
    }

    /**
     * Launched if Cast button is clicked
     *
     * @param selectedDevice the device to cast to
     */
    @Override
    public void startCastService(CastDevice selectedDevice) {
        Logger.debug(TAG, "startCastService Used");

        // The notification's pending intent reopens this activity. CLEAR_TOP with SINGLE_TOP
        // reuses an existing instance at the top of the stack instead of stacking a new one.
        Intent packageIntent = new Intent(this, LiveAppCompatActivity.class);
        packageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, packageIntent, 0);

        CastRemoteDisplayLocalService.NotificationSettings settings = new CastRemoteDisplayLocalService.NotificationSettings.Builder()
                .setNotificationPendingIntent(pendingIntent).build();

        String appId = getString(R.string.app_id);

        appId = Constantes.MEDIA_RECEIVER_APPLICATION_ID;
        appId = ApplicationId.APPLICATION_ID;

        Logger.debug(TAG, "Application Id :" + appId);

        // The service class given here is the type onClickId later casts getInstance to. The
        // callback wraps this activity so it hears from the service. The id passed is the last one
        // assigned above, ApplicationId.APPLICATION_ID.
        CastRemoteDisplayLocalService.startService(this,
                LiveCastRemoteDisplayLocalService.class, appId,
                selectedDevice,
                settings,
                new MCCastRemoteDisplayLocalServiceCallback(this));

        TextView operationTextView = (TextView) findViewById(R.id.operation);
        if (operationTextView != null) {
            operationTextView.setText(getString(R.string.playvideo) + " - " + getCameraName() + " - " + getCurrentTime());
        }
    }

    @Override
    public String getErrorMessage() {
        // Returns the single-space constant rather than a message text.
        return Constantes.ONE_SPACE;
    }

    @Override
    public void setErrorMessage(String string) {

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
    public void displayError() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * With forceDisconnection false, only a service that is not a
     * LiveCastRemoteDisplayLocalService is stopped; true stops whatever is running. When the
     * service implements ICastService, its presentation is dismissed before stopService, so its
     * camera stops first. Exceptions are logged, and the button refresh below still runs.
     */
    @Override
    public void disconnectService(boolean forceDisconnection) {
        Logger.debug(TAG,"disconnectService");

        try {
            CastRemoteDisplayLocalService castService = CastRemoteDisplayLocalService.getInstance();

            if ((castService != null) && (forceDisconnection || ! (castService instanceof LiveCastRemoteDisplayLocalService))) {
                if (castService instanceof ICastService) {
                    ((ICastService) castService).dismissPresentation();
                }

                CastRemoteDisplayLocalService.stopService();
            }
        } catch(Exception exception) {
            Logger.error(TAG,"disconnectService : " + exception);
        }

        // When casting is not possible both cast buttons are hidden; otherwise their visibility
        // follows the current cast session.
        if (! isCastPossible()) {
            getCastButtons().setBothInvisibile();
        }
        else {
            getCastButtons().setVisibility(getCastSession());
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch to the view's normal handling.
        return false;
    }
}
