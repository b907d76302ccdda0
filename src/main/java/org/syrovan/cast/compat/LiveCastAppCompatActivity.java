/*
 * Ties an Android video screen to Google Cast discovery, sessions and remote display. onCreate
 * gets the shared CastContext and builds a route selector, the router and the router callback;
 * onStart and onStop add and remove that callback, while onResume and onPause add and remove the
 * cast-state and session listeners. Route events come back into this class: a selected route
 * passes the callback's CastDevice to startCastService, an unselected one calls disconnectService,
 * and a changed route records the router and refreshes the cast and device buttons. The router
 * from onRouteChanged, when present, is preferred over the one from onCreate for route listing and
 * selection.
 */
package org.syrovan.cast.compat;

import android.os.Bundle;
import android.view.Menu;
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
import org.syrovan.camera.LiveCastRemoteDisplayLocalService;
import org.syrovan.camera.MCAppCompatActivityVideo;
import org.syrovan.camera.R;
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
 * The listeners and the router callback are all built with this activity, so the route, session
 * and state methods below are the handlers they can reach.
 */
public abstract class LiveCastAppCompatActivity extends MCAppCompatActivityVideo implements ICastAppCompatActivity {


    /*
        Remote Live CAST 
    */
    
    private static final String TAG = "LiveCastAppCompatActivity";

    /**
     * Stays null, as do mediaRouteSelector and mediaRouterCallback, when
     * CastContext.getSharedInstance throws in onCreate, because all three are set later in the
     * same try block.
     */
    private MediaRouter mediaRouter;
    private MediaRouteSelector mediaRouteSelector;
    private MCCastMediaRouterCallback mediaRouterCallback;

    /**
     * Created outside the try block in onCreate, so getCastSession can use it even when
     * CastContext could not be obtained.
     */
    private MCCastSessionManagerListener castSessionManagerListener = null;
    private CastStateListener castStateListener = null;

    private CastContext castContext = null;

    private CastButtons castButtons;
    private DeviceButtons deviceButtons;

    /**
     * Router last reported by onRouteChanged; when non-null it replaces mediaRouter in
     * isCastPossible, showDevicesButtons and selectDevice.
     */
    private MediaRouter router = null;

    private MediaRouter.RouteInfo route = null;

    protected Menu menu;

    public LiveCastAppCompatActivity() {}
    
    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        
        // Cleared before the superclass runs, so lookups fall back to mediaRouter until a route
        // change supplies a router.
        router = null;
        route = null;

        super.onCreate(savedInstanceState);

        castSessionManagerListener = new MCCastSessionManagerListener(this);
        castStateListener = new MCCastStateListener(this);

        Logger.debug(TAG, "CastContext.getSharedInstance");
        
        // A failure anywhere here is only logged, leaving castContext and the routing fields null;
        // onStart and onResume check those fields for null.
        try {
        
	        // The CastContext
    	    castContext = CastContext.getSharedInstance(this);

        String receiverappid = getString(R.string.app_id);

        receiverappid = Constantes.MEDIA_RECEIVER_APPLICATION_ID;
        String applicationid = ApplicationId.APPLICATION_ID;
        
        Logger.debug(TAG, "Application Id :" + applicationid);

        // Limits discovery and the route button to Cast devices that support the receiver
        // application id from ApplicationId, not the string read above; onStart and
        // onCreateOptionsMenu use this same selector.
        mediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(applicationid))
                .build();

        mediaRouter =   MediaRouter.getInstance(getApplicationContext());
        
        mediaRouterCallback = new MCCastMediaRouterCallback(this);
        
	    }catch (Exception e) {
	    	Logger.error(TAG, "Exception :" + e);	    
    	}		
    }

    /**
     * Called lazily from getCastButtons whenever the current instance is missing or reports itself
     * invalid.
     */
    public void createCastButtons() {
        castButtons = new CastButtons(this);
    }

    public void createDeviceButtons() {
        deviceButtons = new DeviceButtons(this);
    }

    @Override 
    public boolean onCreateOptionsMenu(Menu menu, int inflate) {
    
        super.onCreateOptionsMenu(menu, inflate);

        Logger.debug(TAG, "onCreateOptionsMenu");
        
        try {
            // CastButtonFactory configures the item from the CastContext, so the lines after it
            // override that setup with this activity's selector and its own dialog factory;
            // swapping the order would let the factory's setup overwrite them.
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
            MediaRouteActionProvider provider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.media_route_menu_item));
            provider.setRouteSelector(mediaRouteSelector);
            provider.setDialogFactory(new MCMediaRouteDialogFactory());

        } catch (Exception ex) {
            Logger.error(TAG, "setUpMediaRouteButton", ex);
        }

        // Kept for subclasses, which can reach it through the protected field.
        this.menu = menu;

        return true;
    }

    @Override 
    public boolean onCreateOptionsMenu(Menu menu) {

        Logger.debug(TAG, "onCreateOptionsMenu");

        return true;
    }

    @Override 
    public void onStart() {
    
        Logger.debug(TAG, "onStart (addAtTop MediaRouter Callbacks)");
        
        super.onStart();
        
        try {
        
	        // Each field may be null when onCreate's try block failed; discovery is requested only
	        // when all three exist.
	        if (mediaRouter != null) {
	            if (mediaRouteSelector != null) {
	                if(mediaRouterCallback != null)
    	                mediaRouter.addCallback(mediaRouteSelector, mediaRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        	    }
	        }
	    }catch (Exception e) {
	    	Logger.error(TAG, "Exception :" + e);	    
	    }
	}

    @Override 
    public void onResume() {
    
        Logger.debug(TAG, "onResume");
        
        // Listeners are attached here and detached in onPause, so events only arrive while the
        // screen is in the foreground.
        if(castContext != null) {
            Logger.debug(TAG, "onResume Add Listener");
            castContext.addCastStateListener(castStateListener);
            castContext.getSessionManager().addSessionManagerListener(castSessionManagerListener, CastSession.class);
        }
        
        super.onResume();
                
        // With no usable cast route both buttons are hidden; otherwise their state follows whether
        // a CastSession currently exists.
        if(!isCastPossible()) {
            getCastButtons().setBothInvisibile();
            
        }else{
            getCastButtons().setVisibility(getCastSession());    
        }

        showDevicesButtons();
    }

    @Override 
    public void onPause() {
    
        Logger.debug(TAG, "onPause");
                
        // Mirrors onResume, removing the same two listener instances that were added there.
        if (castContext != null) {
            Logger.debug(TAG, "onPause Remove Listener");
            castContext.removeCastStateListener(castStateListener);
            castContext.getSessionManager().removeSessionManagerListener(castSessionManagerListener, CastSession.class);
        }
        
        super.onPause();
    }

    @Override 
    public void onStop() {
    
        Logger.debug(TAG, "onStop (remove MediaRouter Callbacks)");
        
        try {
        
	        // Removes the discovery callback added in onStart so routes are not scanned while the
	        // activity is stopped.
	        if(mediaRouter != null) {
	            if(mediaRouterCallback != null) {
	                mediaRouter.removeCallback(mediaRouterCallback);
        	    }
            }
        }catch (Exception e) {
            
            Logger.error(TAG, "Exception :" + e);
        }
        super.onStop();
    }

    /**
     * Proceeds only when the router callback holds a CastDevice; in every other case it logs and
     * returns without starting anything.
     */
    private void startCastLiveService() {
    
        Logger.debug(TAG, "startCastLiveService");
        
        if(mediaRouterCallback == null) {
        
            Logger.debug(TAG, "startCastLiveService MediaRouterCallback is null.");
            return;
        }

        CastDevice castDevice = mediaRouterCallback.getCastDevice();
        
        if(castDevice != null) {
        
            Logger.debug(TAG, "startCastLiveService Start Cast Service");
            
			startCastService(castDevice);
	    }else{
	    
		    Logger.debug(TAG, "startCastLiveService CastDevice is null.");
		    return;
	   	}
	}

    @Override 
    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
    
        Logger.debug(TAG, "onRouteAdded");
        return;
    }

    @Override 
    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
    
        Logger.debug(TAG, "onRouteRemoved");
        return;
    }

    @Override 
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
    
        Logger.debug(TAG, "onRouteSelected");
        
        // Route selection, whether from the system dialog or selectDevice, is what hands the
        // device to startCastService.
        startCastLiveService();
    }

    @Override 
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
    
        Logger.debug(TAG, "onRouteUnselected");
        
        // Both unselect overloads do the same thing, and the reason code in the three-argument one
        // is ignored.
        disconnectService(true);
    }

    @Override 
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
    
        Logger.debug(TAG, "onRouteUnselected");
        
        disconnectService(true);
    }

    @Override 
    public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route) {
    
        Logger.debug(TAG, "onRouteVolumeChanged");
        return;
    }

    @Override 
    public void onConnected(Bundle connectionHint) {
    
        Logger.debug(TAG, "onConnected");
        return;
    }

    @Override 
    public void onConnectionSuspended(int cause) {
    
        Logger.debug(TAG, "onConnectionSuspended");
        return;
    }

    @Override 
    public void onConnectionFailed(ConnectionResult result) {
    
        Logger.debug(TAG, "onConnectionFailed");
        return;
    }

    @Override 
    public void onApplicationStatusChanged() {
    
        Logger.debug(TAG, "onApplicationStatusChanged");
        return;
    }

    @Override 
    public void onVolumeChanged() {
    
        Logger.debug(TAG, "onVolumeChanged");
        return;
    }

    @Override 
    public void onApplicationDisconnected(int errorCode) {
    
        Logger.debug(TAG, "onApplicationDisconnected");
        return;
    }

    @Override
    public CastSession getCastSession()
    {
        // Prefers the session held by the listener; when that is null it asks the SessionManager
        // and stores the answer back in the listener, even if that answer is null. For example,
        // just after resume with a live session, the first call fetches it from the
        // SessionManager, and later calls return the listener's copy without querying again.
        Logger.debug(TAG, "getCastSession");
        
        CastSession castSession = null;
        
        if(castSessionManagerListener != null) {
            castSession = castSessionManagerListener.getCastSession();
            
            if(castSession == null) {
                Logger.debug(TAG, "getCastSession SessionManagerListener.getCastSession is null");
                
                if(castContext != null) {
                SessionManager sessionManager = castContext.getSessionManager();

                if(sessionManager != null) {
                castSession =  sessionManager.getCurrentCastSession();
                
                Logger.debug(TAG, "getCastSession SessionManager getCurrentCastSession :" + castSession);
                
                castSessionManagerListener.setCastSession(castSession);
                
                }else{
                    Logger.debug(TAG, "getCastSession SessionManager is null");
                }
                }else{
                    Logger.debug(TAG, "castContext is null");
                }
            }
        }else{
            Logger.debug(TAG, "getCastSession SessionManagerListener is null");
        }

        return castSession;
    }

    @Override 
    public void onSessionStarted(CastSession castsession, String sessionid) {
    
        Logger.debug(TAG, "onSessionStarted");
        return;
    }

    @Override 
    public void onSessionEnded(CastSession castsession, int error) {
    
        // Ending the session does not stop the remote display; it pauses the running service and
        // shows a status line such as pause text, camera name and time joined by " - ".
        Logger.debug(TAG, "onSessionEnded");
        
        try {        
            // A service instance of another CastRemoteDisplayLocalService subclass makes this cast
            // throw, which the catch below logs.
            LiveCastRemoteDisplayLocalService castRemoteDisplayLocalService = (LiveCastRemoteDisplayLocalService)CastRemoteDisplayLocalService.getInstance();
            
            if (castRemoteDisplayLocalService != null) {
                castRemoteDisplayLocalService.pauseVideo();
                
                TextView operation = (TextView) findViewById(R.id.operation);
                if(operation != null) {
                    operation.setText(getString(R.string.pausevideo) + " - " + getCameraName() + " - " + getCurrentTime());
                }
            }
            
        }catch(Exception e) {
            Logger.error(TAG, "Menu Pause Exception : " + e);
        }
    }

    @Override 
    public void onCastStateChanged(int state) {
        
        // Only logs the state; button visibility is updated elsewhere, in onResume and
        // onRouteChanged.
        switch(state) {
            
            case CastState.NO_DEVICES_AVAILABLE:
                {
                Logger.debug(TAG, "No Device Available");
	            }
                break;
                
            default:
                 {
                 Logger.debug(TAG, "Device(s) Available");
                 }
		}
    }

    @Override 
    public boolean isRemoteDisplaying() {
    
        // True whenever a CastRemoteDisplayLocalService instance exists, independent of any
        // CastSession.
        CastRemoteDisplayLocalService castRemoteDisplayLocalService = CastRemoteDisplayLocalService.getInstance();
    
        return(castRemoteDisplayLocalService != null);
    }

    @Override 
    public void onServiceCreated(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
    
        Logger.debug(TAG, "onServiceCreated");
        // Service creation and the start of a remote display session both switch the cast buttons
        // to their connected state.
        getCastButtons().setConnectedVisibile();
    }

    @Override 
    public void onRemoteDisplaySessionStarted(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
    
        Logger.debug(TAG, "onServiceCreated");
        getCastButtons().setConnectedVisibile();		
    }

    /**
     * Leaves the buttons as they are when the remote display ends.
     */
    @Override 
    public void onRemoteDisplaySessionEnded(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {}

    @Override 
    public void onRemoteDisplaySessionError(Status status) {
    
        Logger.debug(TAG, "onRemoteDisplaySessionError");
        // On error the buttons return to the state that offers a new connection.
        getCastButtons().setConnectVisibile();
    }

    /**
     * Gets the cast button.
     *
     * @return the cast buttons
     */
    public CastButtons getCastButtons() {
        // Always go through this getter rather than the field, because it rebuilds the buttons
        // when they are missing or invalid.
        if (castButtons == null || castButtons.invalid()) {
            createCastButtons();
        }

        return castButtons;
    }

    public DeviceButtons getDeviceButtons() {
        // Same lazy rebuild rule as getCastButtons, applied to the device buttons.
        if (deviceButtons == null || deviceButtons.invalid()) {
            createDeviceButtons();
        }

        return deviceButtons;
    }

    @Override
    public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route)
    {

        Logger.debug(TAG, "onRouteChanged");

        // Stored so later lookups use the router that reported this change instead of the one
        // obtained in onCreate.
        this.router = router;

        this.route = route;

        CastUtils.showCastRoute(router, route);

        // Repeats the refresh done in onResume so buttons track route changes while the screen is
        // visible.
        if(!isCastPossible()) {
        
            getCastButtons().setBothInvisibile();

        }else{
            getCastButtons().setVisibility(getCastSession());
        }

        showDevicesButtons();
    }
    
    
    public boolean isCastPossible() {
    
        Logger.debug(TAG, "isCastPossible");
        
        // The router from the last route change wins; before any change, the router from onCreate
        // is used, which may be null if setup failed.
        if(router != null) {
        
            return CastUtils.isCastPossible(router);
	    }
	    
		return CastUtils.isCastPossible(mediaRouter);
	}
    
    @Override
    public void showDevicesButtons() {
    
        List<String> devices = null;
        
        Logger.debug(TAG, "showDevicesButtons");
                
        // Device names come from the same router choice as isCastPossible, and the device buttons
        // receive them together with the current session.
        if(router != null) {
            devices = CastUtils.listDevices(router);
        }else{
            devices = CastUtils.listDevices(mediaRouter);
        }

        getDeviceButtons().displayButtons(getCastSession(), devices);
    }

    @Override
    public void selectDevice(int id)
    {
        Logger.debug(TAG, "selectDevice :" + id);
        
        MediaRouter.RouteInfo routeinfo = null;
        
        List<MediaRouter.RouteInfo> routes = null;
        
        // Uses the same router choice as showDevicesButtons, so a button's position can match the
        // route listed at that position.
        if(router != null) {
        
            routes = CastUtils.listRouteInfo(router);
            
        }else{
	        
    	    routes = CastUtils.listRouteInfo(mediaRouter);
    	}
        
        if(routes == null) {
        
           Logger.debug(TAG, "selectDevice list is null");
            return;
        }
        
        // Buttons map to routes by position: castdevice1 to index 0, castdevice2 to index 1 and
        // castdevice3 to index 2. For example, pressing castdevice2 with only one route found
        // leaves routeinfo null, so nothing is selected; any other id also selects nothing.
        switch(id)
        {
            case R.id.castdevice1:
            {
                if(routes.size() >= 1) {
                    
					routeinfo = routes.get(0);
            		}
				}
                break;
				
            case R.id.castdevice2:
            {
                if(routes.size() >= 2) {
                
                    routeinfo = routes.get(1);
                }
            }
            break;
            
            case R.id.castdevice3:
            {
                if(routes.size() >= 3) {
                
                   routeinfo = routes.get(2);
       		    }
			}
			break;

            default:
                break;
        }

        if(routeinfo == null) {
        
           Logger.debug(TAG, "selectDevice routeInfo is null");
            return;
		}
        // Selecting the route makes MediaRouter report it to registered callbacks, which is how
        // the selection reaches onRouteSelected.
        routeinfo.select();
    }
}
