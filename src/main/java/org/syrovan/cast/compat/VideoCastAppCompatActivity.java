/*
 * Base activity that connects a video screen to Cast device discovery, Cast sessions and a remote
 * display service. onCreate gets the shared Cast context and the media router, builds a route
 * selector for the app's receiver id, and creates the listener and callback objects. onStart and
 * onStop add and remove the router callback, and onResume and onPause attach and detach the Cast
 * state and session listeners. Route callbacks drive the service: selecting a route starts casting
 * to the device the callback recorded, unselecting disconnects, and route changes refresh the cast
 * and device buttons. The router saved by onRouteChanged, when present, is preferred over the one
 * from onCreate for every device lookup.
 */
package org.syrovan.cast.compat;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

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
import org.syrovan.camera.MCAppCompatActivityVideo;
import org.syrovan.camera.R;
import org.syrovan.camera.VideoCastRemoteDisplayLocalService;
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

public abstract class VideoCastAppCompatActivity extends MCAppCompatActivityVideo implements ICastAppCompatActivity
{
    /**
     * Log tag for every message here; several methods copy it into a local TAGMETHOD.
     */
    private final static String TAG = "VideoCastAppCompatActivity";
    /**
     * Router and route last reported by onRouteChanged; both stay null until then, so the lookups
     * fall back to mediaRouter.
     */
    private MediaRouter router = null;
    private MediaRouter.RouteInfo route = null;
    /**
     * Menu stored by the two-argument onCreateOptionsMenu and left visible to subclasses.
     */
    protected Menu menu;
    /**
     * Created on demand by getCastButtons and replaced whenever it reports itself invalid;
     * deviceButtons follows the same rule through getDeviceButtons.
     */
    private CastButtons castButtons;
    private DeviceButtons deviceButtons;
    /**
     * Stays null if the Cast setup in onCreate throws first, which makes onStart skip adding the
     * router callback.
     */
    private MediaRouteSelector mediaRouteSelector;
    private MCCastMediaRouterCallback mediaRouterCallback;
    private MCCastSessionManagerListener castSessionManagerListener;
    private CastStateListener castStateListener;
    private CastContext castContext;
    /**
     * Router from the application context, set in onCreate; distinct from router, which comes from
     * callbacks.
     */
    private MediaRouter mediaRouter;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        Logger.debug(TAG, "onCreate");
        // The saved route is cleared before super.onCreate so a recreated activity starts with the
        // fallback router.
        router = null;
        route = null;
        super.onCreate(savedInstanceState);
        // Both listeners are built outside the try, so they exist even when the Cast context
        // cannot be obtained.
        castSessionManagerListener = new MCCastSessionManagerListener(this);
        castStateListener = new MCCastStateListener(this);
        Logger.debug(TAG, "CastContext.getSharedInstance");
        // An exception in this block is only logged; every field assigned after the failing step
        // stays null, and later methods check for that.
        try
        {
            castContext = CastContext.getSharedInstance(this);
            String mediarec = getString(R.string.app_id);
            String mediarec2 = Constantes.MEDIA_RECEIVER_APPLICATION_ID;
            String appid = org.syrovan.applicationid.ApplicationId.APPLICATION_ID;
            Logger.debug(TAG, "Application Id :" + appid);
            // Only routes that support the Cast control category for this application id match;
            // the same selector filters discovery in onStart and the menu route button.
            mediaRouteSelector = new MediaRouteSelector.Builder().addControlCategory(
                    CastMediaControlIntent.categoryForCast(appid)).build();
            mediaRouter = MediaRouter.getInstance(getApplicationContext());
            mediaRouterCallback = new MCCastMediaRouterCallback(this);
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Exception :" + e);
        }

    }

    public void createCastButtons()
    {
        castButtons = new CastButtons(this);
    }

    public void createDeviceButtons()
    {
        deviceButtons = new DeviceButtons(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu, int menuactivity)
    {
        // The superclass call comes first; a failure in the Cast button setup below is only
        // logged, and the menu is still stored and shown.
        super.onCreateOptionsMenu(menu, menuactivity);
        Logger.debug(TAG, "onCreateOptionsMenu");
        try
        {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
            MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
            // The cast is to MediaRouteActionProvider; a ClassCastException from a different
            // provider lands in the catch above.
            MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteMenuItem);
            mediaRouteActionProvider.setRouteSelector(mediaRouteSelector);
            mediaRouteActionProvider.setDialogFactory(new MCMediaRouteDialogFactory());
        }
        catch (Exception e)
        {
            Logger.error(TAG, "setUpMediaRouteButton", e);
        }
        this.menu = menu;
        return true;
    }

    /**
     * Does no setup and keeps the menu shown; the route button is configured only through the
     * two-argument overload.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        Logger.debug(TAG, "onCreateOptionsMenu");
        return true;
    }

    @Override
    public void onStart()
    {
        Logger.debug(TAG, "onStart (addAtTop MediaRouter Callbacks)");
        super.onStart();
        try
        {
            if (mediaRouter != null && mediaRouteSelector != null && mediaRouterCallback != null)
            {
                // The discovery flag makes the router scan for matching devices while the callback
                // is registered, which ends at onStop.
                int options = MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY;
                mediaRouter.addCallback(mediaRouteSelector, mediaRouterCallback, options);
            }
        } catch (Exception e)
        {
            Logger.error(TAG, "Exception :" + e);
        }
    }

    @Override
    public void onResume()
    {
        String TAGMETHOD = TAG;
        Logger.debug(TAGMETHOD, "onResume");
        if (castContext != null)
        {
            Logger.debug(TAGMETHOD, "onResume Add Listener");
            // Registered before super.onResume and removed in onPause, so each visible period
            // holds one registration.
            castContext.addCastStateListener(castStateListener);
            castContext.getSessionManager().addSessionManagerListener(castSessionManagerListener, CastSession.class);
        }
        super.onResume();
        // Hides both cast buttons when no cast route is usable; otherwise their state follows the
        // current session, which may be null.
        if (! isCastPossible())
        {
            getCastButtons().setBothInvisibile();
        }
        else
        {
            getCastButtons().setVisibility(getCastSession());
        }
        // Device buttons are refreshed on every resume, after the cast buttons.
        showDevicesButtons();
    }

    @Override
    public void onPause()
    {
        String TAGMETHOD = TAG;
        Logger.debug(TAGMETHOD, "onPause");
        if (castContext != null)
        {
            Logger.debug(TAGMETHOD, "onPause Remove Listener");
            // Uses the same listener instances added in onResume, so removal matches the earlier
            // registration.
            castContext.removeCastStateListener(castStateListener);
            castContext.getSessionManager().removeSessionManagerListener(castSessionManagerListener, CastSession.class);
        }
        super.onPause();
    }

    @Override
    public void onStop()
    {
        Logger.debug(TAG, "onStop (remove MediaRouter Callbacks)");
        try
        {
            // Callback removal happens before super.onStop, mirroring onStart, which adds it after
            // super.onStart.
            if ((mediaRouter != null) && (mediaRouterCallback != null))
            {
                mediaRouter.removeCallback(mediaRouterCallback);
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Exception :" + e);
        }
        super.onStop();
    }

    /**
     * Takes the device that the router callback recorded and passes it to startCastService; when
     * the callback or device is null it only logs.
     */
    private void startCastVideoService()
    {
        Logger.debug(TAG, "startCastVideoService");
        if (mediaRouterCallback != null)
        {
            CastDevice selectedDevice = mediaRouterCallback.getCastDevice();
            if (selectedDevice != null)
            {
                Logger.debug(TAG, "startCastVideoService Start Cast Service");
                startCastService(selectedDevice);
            }
            else
            {
                Logger.debug(TAG, "startCastVideoService CastDevice is null.");
            }
        }
        else
        {
            Logger.debug(TAG, "startCastVideoService MediaRouterCallback is null.");
        }
    }

    @Override
    public void onRouteAdded(MediaRouter mediaRouter, MediaRouter.RouteInfo routeInfo)
    {
        Logger.debug(TAG, "onRouteAdded");
    }

    @Override
    public void onRouteRemoved(MediaRouter mediaRouter, MediaRouter.RouteInfo routeInfo)
    {
        Logger.debug(TAG, "onRouteRemoved");
    }

    @Override
    public void onRouteSelected(MediaRouter mediaRouter, MediaRouter.RouteInfo routeInfo)
    {
        Logger.debug(TAG, "onRouteSelected");
        // Selecting a route is the one path here that starts the cast video service.
        startCastVideoService();
    }

    @Override
    public void onRouteUnselected(MediaRouter mediaRouter, MediaRouter.RouteInfo routeInfo)
    {
        Logger.debug(TAG, "onRouteUnselected");
        // Disconnects with the flag set to true; the overload below does the same and ignores the
        // reason.
        disconnectService(true);
    }

    @Override
    public void onRouteUnselected(MediaRouter mediaRouter, MediaRouter.RouteInfo routeInfo, int reason)
    {
        Logger.debug(TAG, "onRouteUnselected");
        disconnectService(true);
    }

    @Override
    public void onRouteVolumeChanged(MediaRouter mediaRouter, MediaRouter.RouteInfo routeInfo)
    {
        Logger.debug(TAG, "onRouteVolumeChanged");
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        Logger.debug(TAG, "onConnected");
    }

    @Override
    public void onConnectionSuspended(int i)
    {
        Logger.debug(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        Logger.debug(TAG, "onConnectionFailed");
    }

    @Override
    public void onApplicationStatusChanged()
    {
        Logger.debug(TAG, "onApplicationStatusChanged");
    }

    @Override
    public void onVolumeChanged()
    {
        Logger.debug(TAG, "onVolumeChanged");
    }

    @Override
    public void onApplicationDisconnected(int i)
    {
        Logger.debug(TAG, "onApplicationDisconnected");
    }

    /**
     * Returns the session cached in the session manager listener; if none is cached, asks the Cast
     * session manager for the current one and stores that result back, even if null. Returns null
     * when the listener, the Cast context or the session manager is missing.
     */
    @Override
    public CastSession getCastSession()
    {
        String TAGMETHOD = TAG;
        Logger.debug(TAGMETHOD, "getCastSession");
        CastSession castSession = null;
        if (castSessionManagerListener != null)
        {
            castSession = castSessionManagerListener.getCastSession();
            if (castSession == null)
            {
                Logger.debug(TAGMETHOD, "getCastSession SessionManagerListener.getCastSession is null");
                if (castContext != null)
                {
                    SessionManager sessionManager = castContext.getSessionManager();
                    if (sessionManager != null)
                    {
                        castSession = sessionManager.getCurrentCastSession();
                        Logger.debug(TAGMETHOD, "getCastSession SessionManager getCurrentCastSession :" + castSession);
                        castSessionManagerListener.setCastSession(castSession);
                    }
                    else
                    {
                        Logger.debug(TAGMETHOD, "getCastSession SessionManager is null");
                    }
                }
                else
                {
                    Logger.debug(TAGMETHOD, "castContext is null");
                }
            }
        }
        else
        {
            Logger.debug(TAGMETHOD, "getCastSession SessionManagerListener is null");
        }
        return castSession;
    }

    @Override
    public void onSessionStarted(CastSession castSession, String sessionId)
    {
        Logger.debug(TAG, "onSessionStarted");
    }

    @Override
    public void onSessionEnded(CastSession castSession, int error)
    {
        Logger.debug(TAG, "onSessionEnded");
        try
        {
            // The static service instance is cast to VideoCastRemoteDisplayLocalService; a
            // ClassCastException from another subclass is caught and logged below.
            VideoCastRemoteDisplayLocalService castRemoteDisplayLocalService = (VideoCastRemoteDisplayLocalService) CastRemoteDisplayLocalService.getInstance();
            if (castRemoteDisplayLocalService != null)
            {
                // A session end pauses the remote video rather than stopping the service.
                castRemoteDisplayLocalService.pauseVideo();
                TextView topTextView = (TextView) findViewById(R.id.operation);
                if (topTextView != null)
                {
                    // The status line reads pause text, camera name and time separated by " - ",
                    // for example "<pausevideo> - Cam1 - 12:00".
                    topTextView.setText(getString(R.string.pausevideo) + " - " + getCameraName() + " - " + getCurrentTime());
                }
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Menu Pause Exception : " + e);
        }
    }

    @Override
    public void onCastStateChanged(int state)
    {
        // Only logs whether devices are available; buttons are not changed here.
        if (state == CastState.NO_DEVICES_AVAILABLE)
        {
            Logger.debug(TAG, "No Device Available");
        }
        else
        {
            Logger.debug(TAG, "Device(s) Available");
        }
    }

    // ICastAppCompatActivity

    @Override
    public boolean isRemoteDisplaying()
    {
        // Reports remote display as active exactly when the remote display service instance
        // exists.
        return CastRemoteDisplayLocalService.getInstance() != null;
    }

    @Override
    public void onServiceCreated(CastRemoteDisplayLocalService service)
    {
        Logger.debug(TAG, "onServiceCreated");
        // Switches the cast buttons to their connected state once the service exists.
        getCastButtons().setConnectedVisibile();
    }

    @Override
    public void onRemoteDisplaySessionStarted(CastRemoteDisplayLocalService service)
    {
        Logger.debug(TAG, "onServiceCreated");
        getCastButtons().setConnectedVisibile();
    }

    @Override
    public void onRemoteDisplaySessionEnded(CastRemoteDisplayLocalService service)
    {
    }

    @Override
    public void onRemoteDisplaySessionError(Status errorReason)
    {
        Logger.debug(TAG, "onRemoteDisplaySessionError");
        // A remote display error puts the cast buttons back to the connect state.
        getCastButtons().setConnectVisibile();
    }

    public CastButtons getCastButtons()
    {
        // A new instance is created on first use or when the held one is invalid, so callers never
        // get null.
        if ((castButtons == null) || (castButtons.invalid()))
        {
            createCastButtons();
        }
        return castButtons;
    }

    public DeviceButtons getDeviceButtons()
    {
        if ((deviceButtons == null) || (deviceButtons.invalid()))
        {
            createDeviceButtons();
        }
        return deviceButtons;
    }

    @Override
    public void onRouteChanged(MediaRouter mediaRouter, MediaRouter.RouteInfo routeInfo)
    {
        Logger.debug(TAG, "onRouteChanged");
        // Saving this router makes later isCastPossible, showDevicesButtons and selectDevice calls
        // use it instead of mediaRouter.
        this.router = mediaRouter;
        this.route = routeInfo;
        CastUtils.showCastRoute(mediaRouter, routeInfo);
        // Same button refresh as onResume, so a route change and a resume give the same button
        // state.
        if (! isCastPossible())
        {
            getCastButtons().setBothInvisibile();
        }
        else
        {
            getCastButtons().setVisibility(getCastSession());
        }
        showDevicesButtons();
    }

    public boolean isCastPossible()
    {
        Logger.debug(TAG, "isCastPossible");
        // Prefers the router from the last route change and otherwise uses the one from onCreate,
        // which may be null if the Cast setup failed.
        if (router != null)
        {
            return CastUtils.isCastPossible(router);
        }
        else
        {
            return CastUtils.isCastPossible(mediaRouter);
        }
    }

    @Override
    public void showDevicesButtons()
    {
        Logger.debug(TAG, "showDevicesButtons");
        List<String> castdevices;
        // The device name list comes from the same router choice as isCastPossible and is shown
        // with the current session.
        if (router != null)
        {
            castdevices = CastUtils.listDevices(router);
        }
        else
        {
            castdevices = CastUtils.listDevices(mediaRouter);
        }
        getDeviceButtons().displayButtons(getCastSession(), castdevices);
    }

    @Override
    public void selectDevice(int button)
    {
        String TAGMETHOD = TAG;
        Logger.debug(TAGMETHOD, "selectDevice :" + button);
        List<MediaRouter.RouteInfo> routes;
        // Routes are read fresh on each press, so the list reflects the router at click time.
        if (router != null)
        {
            routes = CastUtils.listRouteInfo(router);
        }
        else
        {
            routes = CastUtils.listRouteInfo(mediaRouter);
        }
        if (routes == null)
        {
            Logger.debug(TAGMETHOD, "selectDevice list is null");
            return;
        }
        MediaRouter.RouteInfo routeInfo = null;
        // Maps the three device button ids to list positions 0, 1 and 2; for example castdevice2
        // with two routes selects routes.get(1), while with one route it selects nothing. Any
        // other id also selects nothing.
        if (button == R.id.castdevice1)
        {
            if (routes.size() >= 1) routeInfo = routes.get(0);
        }
        else if (button == R.id.castdevice2)
        {
            if (routes.size() >= 2) routeInfo = routes.get(1);
        }
        else if (button == R.id.castdevice3)
        {
            if (routes.size() >= 3) routeInfo = routes.get(2);
        }
        if (routeInfo == null)
        {
            Logger.debug(TAGMETHOD, "selectDevice routeInfo is null");
            return;
        }
        // Asks the media router to select the chosen route.
        routeInfo.select();
    }
}
