/*
 * Chooser fragment that creates MCMediaRouteChooserDialog in place of the library's dialog and
 * passes the fragment's route selector to it when the dialog is created. The other overrides only
 * log and call the superclass.
 */
package org.syrovan.cast;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.mediarouter.app.MediaRouteChooserDialog;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.media.MediaRouteSelector;

import org.syrovan.utils.Logger;

public class MCMediaRouteChooserDialogFragment extends MediaRouteChooserDialogFragment
{
    private static final String TAG = MCMediaRouteChooserDialogFragment.class.getSimpleName();

    /**
     * Set each time onCreateChooserDialog builds a dialog.
     */
    private MediaRouteChooserDialog mediaRouteChooserDialog;

    public MCMediaRouteChooserDialogFragment()
    {
        Logger.debug(TAG, "MCMediaRouteChooserDialogFragment");
    }

    @Override
    public MediaRouteSelector getRouteSelector()
    {
        Logger.debug(TAG, "getRouteSelector");
        return super.getRouteSelector();
    }

    @Override
    public void setRouteSelector(MediaRouteSelector selector)
    {
        Logger.debug(TAG, "setRouteSelector");
        super.setRouteSelector(selector);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Logger.debug(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState)
    {
        Logger.debug(TAG, "onCreateChooserDialog");
        // Uses the one-argument constructor, so the dialog gets the default theme.
        mediaRouteChooserDialog = new MCMediaRouteChooserDialog(context);
        return mediaRouteChooserDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Logger.debug(TAG, "onCreateDialog");
        // Going through onCreateChooserDialog keeps any subclass override of that method in
        // effect.
        MediaRouteChooserDialog dialog = onCreateChooserDialog(getActivity(), savedInstanceState);
        // The selector is set before the dialog is shown, so the dialog already holds it when it
        // attaches to the window and starts scanning.
        dialog.setRouteSelector(getRouteSelector());
        return dialog;
    }

}
