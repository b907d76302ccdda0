/*
 * Shows a cast device chooser that lists the media router's routes which are enabled, are not the
 * default route and match the current selector. A callback wrapper built from this dialog is
 * registered with the shared MediaRouter, with active scanning, only while the dialog is attached
 * to a window. Route add, remove, change and unselect events rebuild the list through
 * refreshRoutes, and selecting a route closes the dialog. The list lives in routesList, which
 * exists only after onCreate, and the attachedToWindow flag gates both scanning and refreshing.
 */
package org.syrovan.cast;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.mediarouter.app.MediaRouteChooserDialog;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import java.util.ArrayList;
import java.util.List;

import org.syrovan.camera.R;
import org.syrovan.cast.interfaces.ICastMediaRouterCallback;
import org.syrovan.utils.Logger;

/**
 * Media route chooser dialog based on MediaRouteChooserDialog.
 */
public class MCMediaRouteChooserDialog extends MediaRouteChooserDialog implements ICastMediaRouterCallback
{
    private static final String TAG = MCMediaRouteChooserDialog.class.getSimpleName();

    /**
     * Starts as EMPTY, not null, so the equals check in setRouteSelector and the registration in
     * onAttachedToWindow always have a selector; it is replaced only by a non-null, different
     * selector.
     */
    private MediaRouteSelector mediaRouteSelector = MediaRouteSelector.EMPTY;
    private MediaRouter mediaRouter;
    private MCCastMediaRouterCallback castMediaRouterCallback;
    private MCRouteAdapter routeAdapter;
    private ArrayList<MediaRouter.RouteInfo> routesList;
    private ListView listView;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; while false, selector changes do
     * not re-register the callback and refreshRoutes does nothing.
     */
    private boolean attachedToWindow;

    /**
     * Kept so onCreate can hand it to the route adapter.
     */
    private Context context;

    public MCMediaRouteChooserDialog(Context context)
    {
        super(context);
        Logger.debug(TAG, "MCMediaRouteChooserDialog");
        this.context = context;
        // The wrapper is created once so the same object can be both added and removed on the
        // router.
        mediaRouter = MediaRouter.getInstance(context);
        castMediaRouterCallback = new MCCastMediaRouterCallback(this);
    }

    public MCMediaRouteChooserDialog(Context context, int theme)
    {
        super(context, theme);
        Logger.debug(TAG, "MCMediaRouteChooserDialog");
        this.context = context;
        mediaRouter = MediaRouter.getInstance(context);
        castMediaRouterCallback = new MCCastMediaRouterCallback(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger.debug(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mc_media_route_chooser_dialog);
        setTitle(R.string.castonndevice);

        routesList = new ArrayList<>();
        // The adapter reads this same list object; refreshRoutes changes it in place and notifies,
        // so it must not be replaced with a new list.
        routeAdapter = new MCRouteAdapter(this, context, 0, routesList);

        listView = findViewById(R.id.media_route_list);
        listView.setAdapter(routeAdapter);
        // The adapter also serves as the row click listener.
        listView.setOnItemClickListener(routeAdapter);
        listView.setEmptyView(findViewById(android.R.id.empty));

        Button button = (Button)findViewById(R.id.cancel);
        // The cancel button is wired only if the layout provides one.
        if(button != null)
        {
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            });
        }
    }

    @Override
    public MediaRouteSelector getRouteSelector()
    {
        Logger.debug(TAG, "getRouteSelector");
        return mediaRouteSelector;
    }

    @Override
    public void setRouteSelector(MediaRouteSelector selector)
    {
        Logger.debug(TAG, "setRouteSelector");
        // The superclass gets every selector, null included, before the local checks run.
        super.setRouteSelector(selector);
        if(selector != null)
        {
            // An equal selector is ignored, so the dialog does not re-register or rescan.
            if(!mediaRouteSelector.equals(selector))
            {
                mediaRouteSelector = selector;
                // When detached, only the field changes; onAttachedToWindow registers with the new
                // selector later.
                if(attachedToWindow)
                {
                    // Removing first matters because addCallback with an already registered
                    // callback adds the selector to the ones it monitors; this makes the new
                    // selector replace the old one.
                    mediaRouter.removeCallback(castMediaRouterCallback);
                    mediaRouter.addCallback(selector, castMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
                }
                // Safe to call while detached, because refreshRoutes does nothing then.
                refreshRoutes();
            }
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        Logger.debug(TAG, "onAttachedToWindow");

        super.onAttachedToWindow();
        attachedToWindow = true;
        // Active scanning asks route providers to search for devices while the chooser is on
        // screen.
        mediaRouter.addCallback(mediaRouteSelector, castMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        // The first fill happens here, because router events only report changes made after
        // registration.
        refreshRoutes();
    }

    @Override
    public void onDetachedFromWindow()
    {
        Logger.debug(TAG, "onDetachedFromWindow");
        // Once hidden, scanning stops and later events no longer rebuild the list.
        attachedToWindow = false;
        mediaRouter.removeCallback(castMediaRouterCallback);
        super.onDetachedFromWindow();
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId)
    {
        Logger.debug(TAG, "onProvideKeyboardShortcuts");
        super.onProvideKeyboardShortcuts(data, menu, deviceId);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture)
    {
        Logger.debug(TAG, "onPointerCaptureChanged");
        super.onPointerCaptureChanged(hasCapture);
    }

    public boolean onFilterRoute(MediaRouter.RouteInfo route)
    {
        Logger.debug(TAG, "onFilterRoute");
        // A route is kept only if it is not the default route, is enabled and matches the
        // selector; for example, a disabled cast device is left out until a change event shows it
        // enabled.
        return !route.isDefault() && route.isEnabled() && route.matchesSelector(mediaRouteSelector);
    }

    public void onFilterRoutes(List<MediaRouter.RouteInfo> routes)
    {
        Logger.debug(TAG, "onFilterRoutes");
        // The loop walks backward so that removing index i does not shift entries still to be
        // checked; with 3 routes it visits 2, 1, then 0.
        for(int i = routes.size(); i-- > 0; )
        {
            if(!onFilterRoute(routes.get(i)))
                routes.remove(i);
        }
    }

    public void refreshRoutes()
    {
        Logger.debug(TAG, "refreshRoutes");
        if(attachedToWindow)
        {
            routesList.clear();
            // The list is rebuilt from a fresh copy of the router's routes on every refresh, not
            // patched.
            routesList.addAll(mediaRouter.getRoutes());
            onFilterRoutes(routesList);
            routeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setTitle(CharSequence title)
    {
        Logger.debug(TAG, "setTitle");
        super.setTitle(title);
    }

    @Override
    public void setTitle(int titleId)
    {
        Logger.debug(TAG, "setTitle");
        super.setTitle(titleId);
    }

    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route)
    {
        Logger.debug(TAG, "onRouteSelected");
        // Choosing any route closes the chooser.
        dismiss();
    }

    /**
     * Unselect, add, remove and change events each rebuild the whole filtered list, since any of
     * them can change which routes pass onFilterRoute.
     */
    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info)
    {
        Logger.debug(TAG, "onRouteUnselected");
        refreshRoutes();
    }

    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason)
    {
        Logger.debug(TAG, "onRouteUnselected");
        refreshRoutes();
    }

    @Override
    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route)
    {
        Logger.debug(TAG, "onRouteAdded");
        refreshRoutes();
    }

    @Override
    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info)
    {
        Logger.debug(TAG, "onRouteRemoved");
        refreshRoutes();
    }

    @Override
    public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route)
    {
        Logger.debug(TAG, "onRouteChanged");
        refreshRoutes();
    }

    @Override
    public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route)
    {
        // Volume changes do not affect which routes are listed, so the list is not refreshed.
        Logger.debug(TAG, "onRouteVolumeChanged");
    }

}
