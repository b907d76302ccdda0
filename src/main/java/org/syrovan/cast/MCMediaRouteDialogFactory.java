/*
 * Dialog factory that supplies the MC chooser and controller fragments, so the media route buttons
 * that use it open these custom dialogs. Each call creates a new fragment and keeps it in a field,
 * replacing the one from the call before.
 */
package org.syrovan.cast;

import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

import org.syrovan.utils.Logger;

/**
 * Factory for constructing the media route chooser and controller dialogs.
 */
public class MCMediaRouteDialogFactory extends MediaRouteDialogFactory
{
    private static final String TAG = MCMediaRouteDialogFactory.class.getSimpleName();

    /**
     * Each field holds the most recent fragment from its method; a new fragment is made on every
     * call rather than reused.
     */
    private MediaRouteChooserDialogFragment mediaRouteChooserDialogFragment;
    private MediaRouteControllerDialogFragment mediaRouteControllerDialogFragment;

    public MCMediaRouteDialogFactory()
    {
        Logger.debug(TAG, "MCMediaRouteDialogFactory");
    }

    @Override
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment()
    {
        Logger.debug(TAG, "onCreateChooserDialogFragment");
        mediaRouteChooserDialogFragment = new MCMediaRouteChooserDialogFragment();
        return mediaRouteChooserDialogFragment;
    }

    @Override
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment()
    {
        Logger.debug(TAG, "onCreateControllerDialogFragment");
        mediaRouteControllerDialogFragment = new MCMediaRouteControllerDialogFragment();
        return mediaRouteControllerDialogFragment;
    }

}
