/*
 * Base activity that connects an activity's lifecycle to Google Cast route discovery and session
 * tracking, and keeps the cast and device buttons in step with the available routes and the
 * current session. onCreate builds the CastContext, a route selector for the receiver application
 * id, the MediaRouter and its callback object. onStart/onStop add and remove route discovery, and
 * onResume/onPause add and remove the cast state and session listeners. Route callbacks save the
 * reporting router, which then takes precedence over the onCreate router when checking
 * castability, listing device names and selecting a device. Selecting a route hands its CastDevice
 * to startCastService, and unselecting one calls disconnectService(true).
 */
package org.syrovan.cast.compat;

import android.os.Bundle;
import android.view.Menu;

import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

import java.util.List;

import org.syrovan.applicationid.ApplicationId;
import org.syrovan.camera.R;
import org.syrovan.camera.compat.MCAppCompatActivityBase;
import org.syrovan.cast.CastButtons;
import org.syrovan.cast.DeviceButtons;
import org.syrovan.cast.MCCastMediaRouterCallback;
import org.syrovan.cast.MCCastSessionManagerListener;
import org.syrovan.cast.MCCastStateListener;
import org.syrovan.cast.MCMediaRouteDialogFactory;
import org.syrovan.cast.interfaces.ICastAppCompatActivity;
import org.syrovan.constantes.Constantes;
import org.syrovan.utils.CastUtils;
import org.syrovan.utils.Logger;

/**
 * Each listener and callback object is built with this activity as its argument, and the route,
 * session and remote display handlers below only log or update the buttons.
 */
public abstract class PanoramaCastAppCompatActivity extends MCAppCompatActivityBase implements ICastAppCompatActivity {
    private final static String TAG = PanoramaCastAppCompatActivity.class.getSimpleName();
    private MCCastSessionManagerListener castSessionManagerListener;
    private CastStateListener castStateListener;
    /**
     * Created lazily by getCastButtons and rebuilt whenever it reports invalid().
     */
    private CastButtons castButtons;
    private DeviceButtons deviceButtons;
    private MediaRouteSelector mediaRouteSelector;
    private MediaRouter mediaRouter;
    private CastContext castContext;
    private MCCastMediaRouterCallback mediaRouterCallback;
    protected Menu menu;
    /**
     * Router and route from the most recent onRouteChanged; null until the first route change, and
     * then preferred over mediaRouter.
     */
    private MediaRouter router;
    private MediaRouter.RouteInfo route;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        // Cleared before anything else, so the castability and device list queries fall back to
        // mediaRouter until a route change arrives.
        router = null;
        route = null;
        super.onCreate(savedInstanceState);
        // Both listeners are built outside the try block, so they exist even when the Cast setup
        // below fails; getCastSession depends on the session listener being non-null.
        castSessionManagerListener = new MCCastSessionManagerListener(this);
        castStateListener = new MCCastStateListener(this);
        Logger.debug(TAG, "CastContext.getSharedInstance");
        // If any step throws, the fields assigned after it stay null, and onStart, onResume,
        // onPause and onStop each check for null before using them.
        try {
            castContext = CastContext.getSharedInstance(this);
            String carName = this.getString(R.string.app_id);
            String hardCodedName = Constantes.MEDIA_RECEIVER_APPLICATION_ID;
            String appName = ApplicationId.APPLICATION_ID;
            Logger.debug(TAG, "Application Id :" + appName);
            // Limits discovery to Cast routes that support the receiver application id from
            // ApplicationId.APPLICATION_ID.
            mediaRouteSelector = new MediaRouteSelector.Builder().
                    addControlCategory(CastMediaControlIntent.categoryForCast(appName)).build();
            mediaRouter = MediaRouter.getInstance(getApplicationContext());
            mediaRouterCallback = new MCCastMediaRouterCallback(this);
        } catch (Exception e) {
            Logger.error(TAG, "Exception :" + e);
        }
    }

    public void createCastButtons() {
        this.castButtons = new CastButtons(this);
    }

    public void createDeviceButtons() {
        this.deviceButtons = new DeviceButtons(this);
    }

    /**
     * Sets up the media route menu item with the selector from onCreate and the custom dialog
     * factory. Any failure, such as a missing item or a provider of another type, is logged, and
     * the menu is still stored and true is returned.
     */
    public boolean onCreateOptionsMenu(Menu menu, int menuActivity) {
        super.onCreateOptionsMenu(menu, menuActivity);
        Logger.debug(TAG, "onCreateOptionsMenu");
        try {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
            MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider)MenuItemCompat.getActionProvider(menu.findItem(R.id.media_route_menu_item));
            mediaRouteActionProvider.setRouteSelector(mediaRouteSelector);
            mediaRouteActionProvider.setDialogFactory(new MCMediaRouteDialogFactory());
        } catch (Exception e) {
            Logger.error(TAG, "setUpMediaRouteButton", e);
        }
        this.menu = menu;
        return true;
    }

    /**
     * Returns true without adding any items; only the two-argument overload sets up the media
     * route button.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.debug(TAG, "onCreateOptionsMenu");
        return true;
    }


    public void onStart() {
        Logger.debug(TAG, "onStart (addAtTop MediaRouter Callbacks)");
        super.onStart();
        try {
            // CALLBACK_FLAG_REQUEST_DISCOVERY asks for active scanning while the activity is
            // started; onStop removes the same callback object.
            if (mediaRouter != null && mediaRouteSelector != null && mediaRouterCallback != null)
                mediaRouter.addCallback(mediaRouteSelector, mediaRouterCallback,
                        MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        } catch (Exception e) {
            Logger.error(TAG, "Exception :" + e);
        }
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume");
        // Registers the same listener objects that onPause removes, so the add and remove calls
        // stay paired.
        if (castContext != null) {
            Logger.debug(TAG, "onResume Add Listener");
            castContext.addCastStateListener(castStateListener);
            castContext.getSessionManager().addSessionManagerListener(
                    castSessionManagerListener, CastSession.class);
        }
        super.onResume();
        // With no castable route both buttons are hidden; otherwise their visibility follows the
        // current session, which may be null.
        if (!isCastPossible()) {
            getCastButtons().setBothInvisibile();
        }
        else
        {
            getCastButtons().setVisibility(getCastSession());
        }
        showDevicesButtons();
    }

    @Override
    public void onPause() {
        Logger.debug(TAG, "onPause");
        if (castContext != null) {
            Logger.debug(TAG, "onPause Remove Listener");
            castContext.removeCastStateListener(castStateListener);
            castContext.getSessionManager().removeSessionManagerListener(
                    castSessionManagerListener, CastSession.class);
        }
        super.onPause();
    }

    public void onStop() {
        Logger.debug(TAG, "onStop (remove MediaRouter Callbacks)");
        try {
            // Removes the callback added in onStart before super.onStop.
            if (mediaRouter != null && mediaRouterCallback != null)
                mediaRouter.removeCallback(mediaRouterCallback);
        } catch (Exception e) {
            Logger.error(TAG, "Exception :" + e);
        }
        super.onStop();
    }


    /**
     * Uses the device held by the route callback; when the callback or its device is null, the
     * method only logs and starts nothing.
     */
    private void startCastPanoramaService() {
        Logger.debug(TAG, "startCastPanoramaService");
        MCCastMediaRouterCallback mediaRouterCallback = this.mediaRouterCallback;
        if (mediaRouterCallback != null) {
            CastDevice castDevice = mediaRouterCallback.getCastDevice();
            if (castDevice != null) {
                Logger.debug(TAG, "startCastPanoramaService Start Cast Service");
                startCastService(castDevice);
            }
            else
            {
                Logger.debug(TAG, "startCastPanoramaService CastDevice is null.");
            }
        }
        else
        {
            Logger.debug(TAG, "startCastPanoramaService MediaRouterCallback is null.");
        }
    }


    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
        Logger.debug(TAG, "onRouteAdded");
    }

    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
        Logger.debug(TAG, "onRouteRemoved");
    }

    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
        Logger.debug(TAG, "onRouteSelected");
        startCastPanoramaService();
    }

    /**
     * Both unselect overloads disconnect the service with the same argument, whatever the reason
     * code.
     */
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
        Logger.debug(TAG, "onRouteUnselected");
        disconnectService(true);
    }

    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
        Logger.debug(TAG, "onRouteUnselected");
        disconnectService(true);
    }

    public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route) {
        Logger.debug(TAG, "onRouteVolumeChanged");
    }


    /**
     * The connection and application callbacks below only log.
     */
    public void onConnected(Bundle bundle) {
        Logger.debug(TAG, "onConnected");
    }

    public void onConnectionSuspended(int cause) {
        Logger.debug(TAG, "onConnectionSuspended");
    }

    public void onConnectionFailed(ConnectionResult result) {
        Logger.debug(TAG, "onConnectionFailed");
    }

    public void onApplicationStatusChanged() {
        Logger.debug(TAG, "onApplicationStatusChanged");
    }

    public void onVolumeChanged() {
        Logger.debug(TAG, "onVolumeChanged");
    }

    public void onApplicationDisconnected(int errorCode) {
        Logger.debug(TAG, "onApplicationDisconnected");
    }


    /**
     * Returns the session cached in the session listener. If that is null, it asks the
     * SessionManager for the current session and stores the result back in the listener, even when
     * that result is null. Returns null when the listener or the context is missing, or when no
     * session is current.
     */
    public CastSession getCastSession() {
        Logger.debug(TAG, "getCastSession");
        CastSession castSession = null;
        if (this.castSessionManagerListener != null) {
            castSession = this.castSessionManagerListener.getCastSession();
            if (castSession == null) {
                Logger.debug(TAG, "getCastSession SessionManagerListener.getCastSession is null");
                CastContext castContext = this.castContext;
                if (castContext != null) {
                    SessionManager sessionManager = castContext.getSessionManager();
                    if (sessionManager != null) {
                        castSession = sessionManager.getCurrentCastSession();
                        Logger.debug(TAG, "getCastSession SessionManager getCurrentCastSession :" + castSession);
                        this.castSessionManagerListener.setCastSession(castSession);
                    } else {
                        Logger.debug(TAG, "getCastSession SessionManager is null");
                    }
                }
                else
                {
                    Logger.debug(TAG, "castContext is null");
                }
            }
        }
        else
        {
            Logger.debug(TAG, "getCastSession SessionManagerListener is null");
        }
        return castSession;
    }

    public void onSessionStarted(CastSession castSession, String s) {
        Logger.debug(TAG, "onSessionStarted");
    }

    public void onSessionEnded(CastSession castSession, int errorcode) {
        Logger.debug(TAG, "onSessionEnded");
        // After a session ends, the button offering a new connection is shown.
        getCastButtons().setConnectVisibile();
    }

    public void onCastStateChanged(int state) {
        if (state == CastState.NO_DEVICES_AVAILABLE) {
            Logger.debug(TAG, "No Device Available");
        } else {
            Logger.debug(TAG, "Device(s) Available");
        }
    }

    /**
     * True only while a CastRemoteDisplayLocalService instance exists, whatever the session state.
     */
    public boolean isRemoteDisplaying() {
        boolean remoteDisplaying = false;
        CastRemoteDisplayLocalService service = CastRemoteDisplayLocalService.getInstance();
        if (service != null) {
            remoteDisplaying = true;
        }
        return remoteDisplaying;
    }

    public void onServiceCreated(CastRemoteDisplayLocalService service) {
        Logger.debug(TAG, "onServiceCreated");
        // A created service and a started remote display session both switch the buttons to the
        // connected state.
        getCastButtons().setConnectedVisibile();
    }

    public void onRemoteDisplaySessionStarted(CastRemoteDisplayLocalService service) {
        Logger.debug(TAG, "onServiceCreated");
        getCastButtons().setConnectedVisibile();
    }

    public void onRemoteDisplaySessionError(Status status) {
        Logger.debug(TAG, "onRemoteDisplaySessionError");
        // On a remote display error the buttons go back to offering a connection.
        getCastButtons().setConnectVisibile();
    }

    /**
     * Makes no button change.
     */
    public void onRemoteDisplaySessionEnded(CastRemoteDisplayLocalService service) {
    }

    /**
     * The local copy serves only the check: a null or invalid() instance is replaced, and the
     * method returns the field, so callers always get the current instance.
     */
    public CastButtons getCastButtons() {
        CastButtons castButtons = this.castButtons;
        if ((castButtons == null) || (castButtons.invalid())) {
            createCastButtons();
        }
        return this.castButtons;
    }

    /**
     * Same lazy rebuild as getCastButtons, for the device buttons.
     */
    public DeviceButtons getDeviceButtons() {
        DeviceButtons deviceButtons = this.deviceButtons;
        if ((deviceButtons == null) || (deviceButtons.invalid())) {
            createDeviceButtons();
        }
        return this.deviceButtons;
    }

    public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
        Logger.debug(TAG, "onRouteChanged");
        // Saving the router here makes the later checks use the router from this callback instead
        // of the one from onCreate.
        this.router = router;
        this.route = route;
        CastUtils.showCastRoute(router, route);
        // Same visibility rules as onResume, applied again after every route change.
        if (!isCastPossible()) {
            getCastButtons().setBothInvisibile();
        }
        else
        {
            getCastButtons().setVisibility(getCastSession());
        }
        showDevicesButtons();
    }

    public boolean isCastPossible() {
        Logger.debug(TAG, "isCastPossible");
        boolean castPossible;
        // Prefers the router from the last route change and otherwise uses the onCreate router.
        if (router != null) {
            castPossible = CastUtils.isCastPossible(router);
        }
        else
        {
            castPossible = CastUtils.isCastPossible(mediaRouter);
        }
        return castPossible;
    }

    public void showDevicesButtons() {
        Logger.debug(TAG, "showDevicesButtons");
        List<String> devicesName;
        if (router != null) {
            devicesName = CastUtils.listDevices(router);
        }
        else
        {
            devicesName = CastUtils.listDevices(mediaRouter);
        }
        // Passes the current session with the names so the device buttons can reflect it.
        getDeviceButtons().displayButtons(getCastSession(), devicesName);
    }

    /**
     * Maps the three device button ids to positions 0, 1 and 2 of the route list. For example,
     * castdevice2 with a one-route list fails the size check (1 < 2), so routeInfo stays null and
     * only a log line is written; any other id also selects nothing.
     */
    public void selectDevice(int id) {
        Logger.debug(TAG, "selectDevice :" + id);
        List<MediaRouter.RouteInfo> devices = null;
        if (router != null) {
            devices = CastUtils.listRouteInfo(router);
        }
        else
        {
            devices = CastUtils.listRouteInfo(mediaRouter);
        }
        if (devices == null) {
            Logger.debug(TAG, "selectDevice list is null");
        }
        else
        {
            MediaRouter.RouteInfo routeInfo = null;

            if (id == R.id.castdevice1) {
                if (devices.size() >= 1) {
                    routeInfo = devices.get(0);
                }
            } else if (id == R.id.castdevice2) {
                if (devices.size() >= 2) {
                    routeInfo = devices.get(1);
                }
            } else if (id == R.id.castdevice3) {
                if (devices.size() >= 3) {
                    routeInfo = devices.get(2);
                }
            }
            if (routeInfo == null) {
                Logger.debug(TAG, "selectDevice routeInfo is null");
            }
            else
            {
                // Asks the MediaRouter to select this route.
                routeInfo.select();
            }
        }
    }
}
