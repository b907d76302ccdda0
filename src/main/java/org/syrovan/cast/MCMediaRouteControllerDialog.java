/*
 * Shows a control dialog for the route that was selected when the dialog was built, with its name,
 * a volume slider and a disconnect button. While attached to a window it registers a callback
 * wrapper with the shared MediaRouter for unfiltered events. Route change and unselect events run
 * update, which dismisses the dialog once that route is no longer selected or is the default
 * route, and volume events resync the slider. Dragging the slider sends volume requests at once
 * but holds off resyncs until a short delay after the touch ends. onCreate must run before update
 * or updateVolume touch the views.
 */
package org.syrovan.cast;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import org.syrovan.camera.R;
import org.syrovan.camera.interfaces.BaseRunnable;
import org.syrovan.cast.interfaces.ICastMediaRouterCallback;
import org.syrovan.utils.Logger;

/**
 * Media route controller dialog based on MediaRouteControllerDialog.
 */
public class MCMediaRouteControllerDialog extends MediaRouteControllerDialog implements ICastMediaRouterCallback
{
    private static final String TAG = MCMediaRouteControllerDialog.class.getSimpleName();

    /**
     * Wait after the finger lifts before the slider is resynced from the route; the slider posts
     * it with postDelayed.
     */
    private static final int VOLUME_UPDATE_DELAY_MILLIS = 250;

    private MCCastMediaRouterCallback castMediaRouterCallback;
    private MediaRouter mediaRouter;
    /**
     * Captured once at construction and never reassigned, so the dialog keeps following this route
     * even after the router selects another.
     */
    private MediaRouter.RouteInfo route;
    private View mediaControlView;
    private LinearLayout volumeLayout;
    private SeekBar volumeSlider;
    /**
     * True from the start of a touch until the delayed runnable runs; while true, updateVolume
     * leaves the slider alone so router updates do not move the thumb under the finger.
     */
    private boolean volumeSliderChanged;
    /**
     * Set at the end of onCreate; before that, setVolumeControlEnabled only stores the flag.
     */
    private boolean created;
    private Button disconnectButton;
    /**
     * Defaults to true; isVolumeControlAvailable also requires the route to report variable
     * volume.
     */
    private boolean volumeControlEnabled = true;

    public MCMediaRouteControllerDialog(Context context)
    {
        super(context);
        Logger.debug(TAG, "MCMediaRouteControllerDialog");
        mediaRouter = MediaRouter.getInstance(context);
        castMediaRouterCallback = new MCCastMediaRouterCallback(this);
        route = mediaRouter.getSelectedRoute();
    }

    public MCMediaRouteControllerDialog(Context context, int theme)
    {
        super(context, theme);
        Logger.debug(TAG, "MCMediaRouteControllerDialog");
        mediaRouter = MediaRouter.getInstance(context);
        castMediaRouterCallback = new MCCastMediaRouterCallback(this);
        route = mediaRouter.getSelectedRoute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger.debug(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mc_media_route_controller_dialog);

        volumeLayout = findViewById(R.id.media_route_volume_layout);
        volumeSlider = findViewById(R.id.media_route_volume_slider);

        TextView textView = findViewById(R.id.devicename);
        if(textView != null)
        {
            if(route != null)
            {
                textView.setText(route.getName());
            }
        }

        Button button = (Button)findViewById(R.id.cancel);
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

        volumeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            // One runnable instance is used so onStartTrackingTouch can cancel the exact pending
            // post.
            private final Runnable stopTrackingTouch = new BaseRunnable(TAG + ".onCreate")
            {
                @Override
                public void process()
                {
                    // The flag is cleared before updateVolume, which would otherwise skip the
                    // resync.
                    if(volumeSliderChanged)
                    {
                        volumeSliderChanged = false;
                        updateVolume();
                    }
                }
            };

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                // If a new touch begins within 250 ms of the last release, the flag is still set,
                // so the pending resync is cancelled and the slider is not reset mid-drag;
                // otherwise the flag is set.
                if(volumeSliderChanged)
                    volumeSlider.removeCallbacks(stopTrackingTouch);
                else
                    volumeSliderChanged = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Wait a bit, then request a final volume update.
                volumeSlider.postDelayed(stopTrackingTouch, VOLUME_UPDATE_DELAY_MILLIS);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser)
            {
                // Only user moves send volume requests; setProgress in updateVolume also reaches
                // this listener with isFromUser false, so a resync does not echo a request back to
                // the route.
                if(isFromUser)
                    route.requestSetVolume(progress);
            }
        });

        disconnectButton = findViewById(R.id.media_route_disconnect_button);
        disconnectButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The route is disconnected by selecting the default route, and only if this route
                // is still selected; the dialog closes either way.
                if(route.isSelected())
                {
                    MediaRouter.RouteInfo defaultRoute = mediaRouter.getDefaultRoute();
                    defaultRoute.select();
                }
                dismiss();
            }
        });

        // From here on, setVolumeControlEnabled may update the views.
        created = true;

        // update dismisses the dialog and returns false if the route is already unselected or is
        // the default, and then the control frame is left unset.
        if(update())
        {
            // This class returns null here, so the frame is hidden unless a subclass supplies a
            // view.
            mediaControlView = onCreateMediaControlView(savedInstanceState);
            FrameLayout controlFrame = findViewById(R.id.media_route_control_frame);
            if(mediaControlView != null)
            {
                controlFrame.addView(mediaControlView);
                controlFrame.setVisibility(View.VISIBLE);
            }
            else
            {
                controlFrame.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View getMediaControlView()
    {
        Logger.debug(TAG, "getMediaControlView");
        return mediaControlView;
    }

    @Override
    public MediaSessionCompat.Token getMediaSession()
    {
        Logger.debug(TAG, "getMediaSession");
        return super.getMediaSession();
    }

    @Override
    public MediaRouter.RouteInfo getRoute()
    {
        Logger.debug(TAG, "getRoute");
        return route;
    }

    @Override
    public boolean isVolumeControlEnabled()
    {
        Logger.debug(TAG, "isVolumeControlEnabled");
        return volumeControlEnabled;
    }

    @Override
    public void setVolumeControlEnabled(boolean volumeControlEnabled)
    {
        Logger.debug(TAG, "setVolumeControlEnabled");
        // Only an actual change does anything; before onCreate the new value is just stored, and
        // the update in onCreate applies it.
        if(this.volumeControlEnabled != volumeControlEnabled)
        {
            this.volumeControlEnabled = volumeControlEnabled;
            if(created)
            {
                updateVolume();
            }
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        Logger.debug(TAG, "onAttachedToWindow");

        super.onAttachedToWindow();
        // The EMPTY selector with unfiltered events makes the wrapper receive events for every
        // route, not only those matching a selector.
        mediaRouter.addCallback(MediaRouteSelector.EMPTY, castMediaRouterCallback, MediaRouter.CALLBACK_FLAG_UNFILTERED_EVENTS);
        // Checked again on attach, because the route may have been unselected between construction
        // and showing.
        update();
    }

    @Override
    public View onCreateMediaControlView(Bundle savedInstanceState)
    {
        Logger.debug(TAG, "onCreateMediaControlView");
        return null;
    }

    @Override
    public void onDetachedFromWindow()
    {
        Logger.debug(TAG, "onDetachedFromWindow");
        mediaRouter.removeCallback(castMediaRouterCallback);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Logger.debug(TAG, "onKeyDown");
        if((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP))
        {
            // Volume keys step the route by one unit, down -1 and up +1, and return true so the
            // key is not passed on to the superclass.
            route.requestUpdateVolume(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? -1 : 1);
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        Logger.debug(TAG, "onKeyUp");
        if((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP))
        {
            // The matching key-up is consumed too, so it is not handled further either.
            return true;
        }
        else
        {
            return super.onKeyUp(keyCode, event);
        }
    }

    private boolean update()
    {
        Logger.debug(TAG, "update");

        // For example, after the disconnect button selects the default route, this route is no
        // longer selected, so the next update dismisses the dialog.
        if(route.isSelected() && !route.isDefault())
        {
            // Title and name label are refreshed, since onRouteChanged may bring a new route name.
            setTitle(route.getName());

            TextView textView = findViewById(R.id.devicename);
            if(textView != null)
            {
                if(route != null)
                {
                    textView.setText(route.getName());
                }
            }

            updateVolume();
            return true;
        }
        else
            dismiss();
        return false;
    }

    private void updateVolume()
    {
        Logger.debug(TAG, "updateVolume");

        // Skipped while the user is dragging or during the delay after release.
        if(!volumeSliderChanged)
        {
            if(isVolumeControlAvailable())
            {
                volumeLayout.setVisibility(View.VISIBLE);
                // The max is set before the progress so the progress is not clamped by an old max;
                // with max 20 and volume 15, setting progress first under an old max of 10 would
                // leave the thumb at 10.
                volumeSlider.setMax(route.getVolumeMax());
                volumeSlider.setProgress(route.getVolume());
            }
            else
            {
                volumeLayout.setVisibility(View.GONE);
            }
        }
    }

    private boolean isVolumeControlAvailable()
    {
        // A fixed-volume route, or disabled volume control, hides the volume row.
        return volumeControlEnabled && (route.getVolumeHandling() == MediaRouter.RouteInfo.PLAYBACK_VOLUME_VARIABLE);
    }

    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route)
    {
        Logger.debug(TAG, "onRouteSelected");
    }

    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info)
    {
        Logger.debug(TAG, "onRouteUnselected");
        update();
    }

    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason)
    {
        Logger.debug(TAG, "onRouteUnselected");
        update();
    }

    /**
     * Add and remove events are ignored; only changes to the tracked route matter here.
     */
    @Override
    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route)
    {
        Logger.debug(TAG, "onRouteAdded");
    }

    @Override
    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info)
    {
        Logger.debug(TAG, "onRouteRemoved");
    }

    @Override
    public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route)
    {
        Logger.debug(TAG, "onRouteChanged");
        update();
    }

    @Override
    public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route)
    {
        Logger.debug(TAG, "onRouteVolumeChanged");
        // A reference comparison, so volume events for any other RouteInfo object are ignored.
        if(route == this.route)
        {
            updateVolume();
        }
    }

}
