/*
 * Listens to MediaRouter provider and route events, logging all of them. It forwards route
 * additions, changes, removals, selection changes and volume changes to an
 * ICastMediaRouterCallback, while provider events and presentation display changes stop at the
 * log. It also remembers the CastDevice of the route last selected, reading it from the route's
 * extras on selection and clearing it on the two-argument unselect, so the receiver can read it
 * through getCastDevice.
 */
package org.syrovan.cast;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import org.syrovan.cast.interfaces.ICastMediaRouterCallback;
import org.syrovan.utils.Logger;

/**
 * Discoveries devices
 */
public class MCCastMediaRouterCallback extends MediaRouter.Callback {

    private static final String TAG = MCCastMediaRouterCallback.class.getSimpleName();

    private ICastMediaRouterCallback activity;
    // Device of the currently selected route, null when none is selected
    private CastDevice               castDevice;

    public MCCastMediaRouterCallback(ICastMediaRouterCallback activity) {
        // The receiver must be non-null for the forwarded events, which call it without a check.
        this.activity = activity;
    }

    @Override
    public void onProviderAdded(MediaRouter router, MediaRouter.ProviderInfo provider) {
        // Each override calls the MediaRouter.Callback version first, then logs, then forwards
        // where it forwards at all.
        super.onProviderAdded(router, provider);
        Logger.debug(TAG, "onProviderAdded - Router : " + router + " - Provider : " + provider);
    }

    @Override
    public void onProviderChanged(MediaRouter router, MediaRouter.ProviderInfo provider) {
        super.onProviderChanged(router, provider);
        Logger.debug(TAG, "onProviderChanged - Router : " + router + " - Provider : " + provider);
    }

    @Override
    public void onProviderRemoved(MediaRouter router, MediaRouter.ProviderInfo provider) {
        super.onProviderRemoved(router, provider);
        Logger.debug(TAG, "onProviderRemoved - Router : " + router + " - Provider : " + provider);
    }

    @Override
    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
        super.onRouteAdded(router, route);
        Logger.debug(TAG, "onRouteAdded - Router : " + router + " - Route : " + route);
        activity.onRouteAdded(router, route);
    }

    @Override
    public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
        super.onRouteChanged(router, route);
        Logger.debug(TAG, "onRouteChanged - Router : " + router + " - Route : " + route);
        activity.onRouteChanged(router, route);
    }

    @Override
    public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo route) {
        super.onRoutePresentationDisplayChanged(router, route);
        Logger.debug(TAG, "onRoutePresentationDisplayChanged - Router : " + router + " - Route : " + route);
    }

    @Override
    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
        super.onRouteRemoved(router, route);
        Logger.debug(TAG, "onRouteRemoved - Router : " + router + " - Route : " + route);
        activity.onRouteRemoved(router, route);
    }

    /**
     * @param router MediaRouter
     * @param route  RouteInfo
     */
    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
        super.onRouteSelected(router, route);
        Logger.debug(TAG, "onRouteSelected - Router : " + router + " - Route : " + route);

        // The device is read before forwarding, so the receiver can already get it from
        // getCastDevice inside its own onRouteSelected.
        castDevice = CastDevice.getFromBundle(route.getExtras());
        Logger.debug(TAG, "onRouteSelected CastDevice : " + castDevice);

        route.getId();

        activity.onRouteSelected(router, route);
    }

    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
        super.onRouteUnselected(router, route);
        Logger.debug(TAG, "onRouteUnselected - Router : " + router + " - Route : " + route);

        // Cleared before forwarding, so during onRouteUnselected the receiver sees getCastDevice
        // return null.
        castDevice = null;

        activity.onRouteUnselected(router, route);
    }

    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
        super.onRouteUnselected(router, route, reason);
        Logger.debug(TAG, "onRouteUnselected - Router : " + router + " - Route : " + route + " - Reason : " + reason);
        // This overload with a reason forwards to the receiver's three-argument method and leaves
        // castDevice unchanged, unlike the two-argument form.
        activity.onRouteUnselected(router, route, reason);
    }

    @Override
    public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route) {
        super.onRouteVolumeChanged(router, route);
        Logger.debug(TAG, "onRouteVolumeChanged - Router : " + router + " - Route : " + route);
        activity.onRouteVolumeChanged(router, route);
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    public void setCastDevice(CastDevice castDevice) {
        // Lets other code replace or clear the remembered device outside route callbacks; the next
        // select or two-argument unselect overwrites it.
        this.castDevice = castDevice;
    }

}
