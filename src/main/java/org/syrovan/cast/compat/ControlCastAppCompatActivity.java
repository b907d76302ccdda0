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
import org.syrovan.camera.MCAppActivityControl;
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

public abstract class ControlCastAppCompatActivity extends MCAppActivityControl implements ICastAppCompatActivity
{
    final static private String TAG = "ControlCastAppCompatActivity";

    private CastContext castContext;
    private MediaRouteSelector mediaRouteSelector;
    protected Menu           menu;

    private MediaRouter mediaRouter;

    private MCCastMediaRouterCallback mediaRouterCallback;
    private MCCastSessionManagerListener castSessionManagerListener;
    private CastStateListener castStateListener;

    private MediaRouter router;

    private MediaRouter.RouteInfo route;

    private CastButtons castButtons;

    private DeviceButtons deviceButtons;

    public ControlCastAppCompatActivity(){
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        router = null;
        route = null;
        super.onCreate(savedInstanceState);
        castSessionManagerListener = new MCCastSessionManagerListener(this);
        castStateListener =          new MCCastStateListener(this);
        Logger.debug(TAG, "CastContext.getSharedInstance");
        String applicationId;
        try {
            castContext =      CastContext.getSharedInstance(this);
            String receiver =  getString(R.string.app_id);
            String receiver1 = Constantes.MEDIA_RECEIVER_APPLICATION_ID;
            applicationId = ApplicationId.APPLICATION_ID;
            Logger.debug(TAG, "Application Id :" + applicationId);
            mediaRouteSelector = new MediaRouteSelector.Builder()
               .addControlCategory(CastMediaControlIntent.categoryForCast(applicationId)).build();
            mediaRouter =        MediaRouter.getInstance(getApplicationContext());
            mediaRouterCallback = new MCCastMediaRouterCallback(this);
        }
        catch (Exception ex){
            Logger.error(TAG, "Exception :" + ex);
        }
    }

    public void createCastButtons() {
        castButtons = new CastButtons(this);
    }

    public void createDeviceButtons() {
        deviceButtons = new DeviceButtons(this);
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu, int menuActivity)
    {
        super.onCreateOptionsMenu(menu,menuActivity);

        Logger.debug(TAG, "onCreateOptionsMenu");
        try {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                menu,
                R.id.media_route_menu_item);

            MediaRouteActionProvider mediaRouteActionProvider =
                (MediaRouteActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.media_route_menu_item));
            mediaRouteActionProvider.setRouteSelector(mediaRouteSelector);
            // Dialog Box
            mediaRouteActionProvider.setDialogFactory(new  MCMediaRouteDialogFactory());
        }
        catch (Exception ex){
            Logger.error(TAG, "setUpMediaRouteButton",ex);
        }
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        Logger.debug(TAG, "onCreateOptionsMenu");
        return true;
    }

    @Override
    public void onStart() {
        Logger.debug(TAG, "onStart (addAtTop MediaRouter Callbacks)");
        super.onStart();
        // Link the router & the mediaRouteSelector
        try {
            if (mediaRouter != null)
                if (mediaRouteSelector != null)
                    if (mediaRouterCallback != null)
                        mediaRouter.addCallback(mediaRouteSelector,
                            mediaRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        }
        catch (Exception ex) {
            Logger.error(TAG,"Exception :" + ex);
        }
    }

    @Override
    public void onResume() {
        Logger.debug(TAG,"onResume");
        if (castContext != null) {
            Logger.debug(TAG,"onResume Add Listener");
            castContext.addCastStateListener(castStateListener);
            castContext.getSessionManager().addSessionManagerListener(
                    castSessionManagerListener, CastSession.class);
        }
        super.onResume();
        if (! isCastPossible()) {
            getCastButtons().setBothInvisibile();
        }
        else {
            getCastButtons().setVisibility(getCastSession());
        }
        this.showDevicesButtons();
    }

    @Override
    public void onPause() {
        Logger.debug(TAG,"onPause");
        if (castContext != null) {
            Logger.debug(TAG, "onPause Remove Listener");
            castContext.removeCastStateListener(castStateListener);
            castContext.getSessionManager().removeSessionManagerListener(
                castSessionManagerListener, CastSession.class);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.debug(TAG,"onStop (remove MediaRouter Callbacks)");
        try {
            if (mediaRouter != null)
                if (mediaRouterCallback != null)
                    mediaRouter.removeCallback(mediaRouterCallback);
        }
        catch (Exception ex) {
            Logger.error(TAG,"Exception :" + ex);
        }
        super.onStop();
    }

    /* Called only when a route is selected.
       Starts the cast service on the device of the selected route.
    */
    private void startCastControlService()
    {
        Logger.debug(TAG,"startCastControlService");
        if (mediaRouterCallback != null) {
            CastDevice castDevice = mediaRouterCallback.getCastDevice();
            if (castDevice != null) {
                Logger.debug(TAG, "startCastControlService Start Cast Service");
                startCastService(castDevice);
            }
            else
                Logger.debug(TAG, "startCastControlService CastDevice is null.");
        }
        else
            Logger.debug(TAG, "startCastControlService MediaRouterCallback is null.");
    }

    @Override
    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
        Logger.debug(TAG,"onRouteAdded");
    }

    @Override
    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
        Logger.debug(TAG,"onRouteRemoved");
    }

    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
        Logger.debug(TAG,"onRouteSelected");
        startCastControlService();
    }

    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
        Logger.debug(TAG,"onRouteUnselected");
        disconnectService(true);
    }

    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info, int reason) {
        Logger.debug(TAG,"onRouteUnselected");
        disconnectService(true);
    }

    @Override
    public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo info) {
        Logger.debug(TAG,"onRouteVolumeChanged");
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.debug(TAG,"onConnected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.debug(TAG,"onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.debug(TAG,"onConnectionFailed");
    }

    @Override
    public void onApplicationStatusChanged() {
        Logger.debug(TAG,"onApplicationStatusChanged");
    }

    @Override
    public void onVolumeChanged() {
        Logger.debug(TAG,"onVolumeChanged");
    }

    @Override
    public void onApplicationDisconnected(int statusCode) {
        Logger.debug(TAG,"onApplicationDisconnected");
    }

    @Override
    public CastSession getCastSession() {
        Logger.debug(TAG,"getCastSession");
        CastSession castSession = null;
        if (castSessionManagerListener != null) {
            castSession = castSessionManagerListener.getCastSession();
            if (castSession == null) {
                Logger.debug(TAG, "getCastSession SessionManagerListener.getCastSession is null");
                if (castContext != null) {
                    SessionManager sessionManager = castContext.getSessionManager();
                    if (sessionManager != null) {
                        castSession = sessionManager.getCurrentCastSession();
                        Logger.debug(TAG, "getCastSession SessionManager getCurrentCastSession :" + castSession);
                        castSessionManagerListener.setCastSession(castSession);
                    } else
                        Logger.debug(TAG, "getCastSession SessionManager is null");
                } else
                    Logger.debug(TAG, "castContext is null");
            }
        }
        else
            Logger.debug(TAG,"getCastSession SessionManagerListener is null");
        return castSession;

    }

    @Override
    public void onSessionStarted(CastSession castSession, String s) {
        Logger.debug(TAG,"onSessionStarted");
    }

    @Override
    public void onSessionEnded(CastSession castSession, int i) {
        Logger.debug(TAG,"onSessionEnded");
        getCastButtons().setConnectVisibile();
    }



    @Override
    public void onCastStateChanged(int state) {
        if (state == CastState.NO_DEVICES_AVAILABLE){
            Logger.debug(TAG, "No Device Available");
        }
        else {
            Logger.debug(TAG, "Device(s) Available");
        }
    }

    @Override
    public boolean isRemoteDisplaying() {
        return (CastRemoteDisplayLocalService.getInstance() != null);
    }

    @Override
    public void onServiceCreated(CastRemoteDisplayLocalService service){
        Logger.debug(TAG,"onServiceCreated");
        getCastButtons().setConnectedVisibile();
    }

    @Override
    public void onRemoteDisplaySessionStarted(CastRemoteDisplayLocalService service) {
        Logger.debug(TAG, "onServiceCreated");
        getCastButtons().setConnectedVisibile();
    }
    @Override
    public void onRemoteDisplaySessionError(Status errorReason){
        Logger.debug(TAG,"onRemoteDisplaySessionError");
        getCastButtons().setConnectVisibile();
    }

    @Override
    public void onRemoteDisplaySessionEnded(CastRemoteDisplayLocalService service){

    }

    public CastButtons getCastButtons() {
        if (castButtons == null || castButtons.invalid()) {
            createCastButtons();
        }
        return castButtons;
    }

    public DeviceButtons getDeviceButtons() {
        if (deviceButtons == null || deviceButtons.invalid()) {
            createDeviceButtons();
        }
        return deviceButtons;
    }

    @Override
    public void onRouteChanged(MediaRouter router,MediaRouter.RouteInfo routeInfo) {
        Logger.debug(TAG,"onRouteChanged");
        this.router = router;
        route = routeInfo;
        // Put breakpoint inside CastUtils source to check the result of listDevices
        CastUtils.showCastRoute(router,routeInfo);
        if (! isCastPossible()) {
            getCastButtons().setBothInvisibile();
        }
        else {
            getCastButtons().setVisibility(getCastSession());
        }
        this.showDevicesButtons();
    }

    public boolean isCastPossible(){
        Logger.debug(TAG,"isCastPossible");
        if ( router != null )
            return CastUtils.isCastPossible(router);
        else
            return CastUtils.isCastPossible(mediaRouter);
    }

    @Override
    public void showDevicesButtons() {
        Logger.debug(TAG,"showDevicesButtons");
        List<String> devices = null;
        if ( router != null )
            devices = CastUtils.listDevices(router);
        else
            devices = CastUtils.listDevices(mediaRouter);
        // Put breakpoint here to view the result of CastUtils.listDevices
        getDeviceButtons().displayButtons(getCastSession(),devices);
    }

    @Override
    public void selectDevice(int id) {
        Logger.debug(TAG,"selectDevice :" + id);
        List<MediaRouter.RouteInfo> listRoutes = null;
        if ( router != null )
            listRoutes = CastUtils.listRouteInfo(router);
        else
            listRoutes = CastUtils.listRouteInfo(mediaRouter);
        if ( listRoutes == null ) {
            Logger.debug(TAG, "selectDevice list is null");
            return;
        }
        MediaRouter.RouteInfo candidate = null;
        // Find the appropriate routeInfo
        // Hard configuration
        if (id == R.id.castdevice1) {
            if (listRoutes.size() >= 1)
                candidate = listRoutes.get(0);
        }
        else if (id == R.id.castdevice2){
            if (listRoutes.size() >= 2)
                candidate = listRoutes.get(1);
        }
        else if (id == R.id.castdevice3){
            if (listRoutes.size() >= 3)
                candidate = listRoutes.get(2);
        }
        if ( candidate == null ) {
            Logger.debug(TAG, "selectDevice routeInfo is null");
            return;
        }
        // Select the appropriate Route
        candidate.select();
    }

}
