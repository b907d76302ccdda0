/*
 * Inspects the routes known to an androidx MediaRouter. It logs their details, reports whether any
 * route is a TV or speaker, and returns those routes or their names. The route-walking methods
 * skip a null router, a null route list and null entries, giving false or an empty list.
 */
package org.syrovan.utils;

import androidx.mediarouter.media.MediaRouter;

import java.util.ArrayList;
import java.util.List;

public class CastUtils {
    private static final String TAG = CastUtils.class.getSimpleName();

    /**
     * Logs the id, name, description, enabled state and device type of each non-null route, with
     * no device-type filter.
     */
    public static void showCastRoute(MediaRouter MRouter)
    {
        Logger.debug(TAG, "showCastRoute");
        if (MRouter != null) {
            Logger.debug(TAG, "Router : " + MRouter.toString());
            List<MediaRouter.RouteInfo> ri = MRouter.getRoutes();
            if(ri != null) {
                for (int i = 0; i < ri.size(); i++) {
                    MediaRouter.RouteInfo rinfo = ri.get(i);
                    if (rinfo != null) {
                        Logger.debug(TAG, "MediaRouter.RouteInfo          Id : " + rinfo.getId());
                        Logger.debug(TAG, "MediaRouter.RouteInfo        Name : " + rinfo.getName());
                        Logger.debug(TAG, "MediaRouter.RouteInfo Description : " + rinfo.getDescription());
                        Logger.debug(TAG, "MediaRouter.RouteInfo     Enabled : " + rinfo.isEnabled());
                        Logger.debug(TAG, "MediaRouter.RouteInfo Device Type : " + rinfo.getDeviceType());
                    }
                }
            }
        }
    }

    /**
     * Logs every route first, then the given route's string form when it is not null.
     */
    public static void showCastRoute(MediaRouter MRouter, MediaRouter.RouteInfo RInfo)
    {
        showCastRoute(MRouter);
        if (RInfo != null) {
            Logger.debug(TAG, "Router : " + RInfo.toString());
        }
    }

    /**
     * The loop does not stop at the first match, so every route is logged. The result is true when
     * at least one route is a TV or speaker.
     */
    public static boolean isCastPossible(MediaRouter MRouter)
    {
        Logger.debug(TAG, "isCastPossible");
        boolean retval = false;
        if (MRouter != null) {
            List<MediaRouter.RouteInfo> ri = MRouter.getRoutes();
            if(ri != null) {
                for (int i = 0; i < ri.size(); i++) {
                    MediaRouter.RouteInfo rinfo = ri.get(i);
                    if (rinfo != null) {
                            Logger.debug(TAG, "MediaRouter.RouteInfo - " + rinfo.getId() + " - " + rinfo.getName() + " - " + rinfo.getDescription());
                            if (isDeviceTypeValid(rinfo.getDeviceType())) {
                                retval = true;
                            }
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Names come back in the router's route order, and routes sharing a name produce duplicate
     * entries.
     */
    public static List<String> listDevices(MediaRouter MRouter)
    {
        Logger.debug(TAG, "listDevices");
        List<String> retval = new ArrayList<>();
        if (MRouter != null) {
            List<MediaRouter.RouteInfo> ri = MRouter.getRoutes();
            if(ri != null) {
                for (int i = 0; i < ri.size(); i++) {
                    MediaRouter.RouteInfo rinfo = ri.get(i);
                    if (rinfo != null) {
                        Logger.debug(TAG, "MediaRouter.RouteInfo - " + rinfo.getId() + " - " + rinfo.getName() + " - " + rinfo.getDescription());
                        if (isDeviceTypeValid(rinfo.getDeviceType())) {
                            retval.add(rinfo.getName());
                        }
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Applies the same filter as listDevices but returns the RouteInfo objects themselves instead
     * of their names.
     */
    public static List<MediaRouter.RouteInfo> listRouteInfo(MediaRouter MRouter)
    {
        Logger.debug(TAG, "listRouteInfo");
        List<MediaRouter.RouteInfo> retval = new ArrayList<>();
        if (MRouter != null) {
            List<MediaRouter.RouteInfo> ri = MRouter.getRoutes();
            if(ri != null) {
                for (int i = 0; i < ri.size(); i++) {
                    MediaRouter.RouteInfo rinfo = ri.get(i);
                    if (rinfo != null) {
                        Logger.debug(TAG, "MediaRouter.RouteInfo - " + rinfo.getId() + " - " + rinfo.getName() + " - " + rinfo.getDescription());
                        if (isDeviceTypeValid(rinfo.getDeviceType())) {
                            retval.add(rinfo);
                        }
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Only TV and speaker devices are accepted as cast targets.
     */
    public static boolean isDeviceTypeValid(int deviceType)
    {
        return ((deviceType == MediaRouter.RouteInfo.DEVICE_TYPE_SPEAKER) ||
                (deviceType == MediaRouter.RouteInfo.DEVICE_TYPE_TV)
                );
    }
}
