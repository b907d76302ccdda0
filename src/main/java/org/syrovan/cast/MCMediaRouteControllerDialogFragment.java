/*
 * Controller fragment that returns MCMediaRouteControllerDialog in place of the library's dialog.
 * onCreateDialog builds it through onCreateControllerDialog, using the host activity as the
 * context; the other overrides only log and call the superclass.
 */
package org.syrovan.cast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;

import org.syrovan.utils.Logger;

public class MCMediaRouteControllerDialogFragment extends MediaRouteControllerDialogFragment
{
    private static final String TAG = MCMediaRouteControllerDialogFragment.class.getSimpleName();

    private MediaRouteControllerDialog mediaRouteControllerDialog;

    public MCMediaRouteControllerDialogFragment()
    {
        Logger.debug(TAG, "MCMediaRouteControllerDialogFragment");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Logger.debug(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState)
    {
        Logger.debug(TAG, "onCreateControllerDialog");
        // The dialog records the router's selected route when constructed, so it follows whichever
        // route is selected at the moment the fragment creates its dialog.
        mediaRouteControllerDialog = new MCMediaRouteControllerDialog(context);
        return mediaRouteControllerDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Logger.debug(TAG, "onCreateDialog");

        final Activity activity = getActivity();
        // No selector or route is passed, because the dialog reads the selected route from the
        // router itself.
        return onCreateControllerDialog(activity, savedInstanceState);
    }

    @Override
    public void onStop()
    {
        Logger.debug(TAG, "onStop");
        super.onStop();
    }

}
