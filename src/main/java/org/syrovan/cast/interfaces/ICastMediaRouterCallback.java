package org.syrovan.cast.interfaces;

import androidx.mediarouter.media.MediaRouter;

/**
 * Route callbacks forwarded by MCCastMediaRouterCallback
 */
public interface ICastMediaRouterCallback {

    void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route);

    void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route);

    void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route);

    void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route);

    void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason);

    void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route);

    void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route);
}
