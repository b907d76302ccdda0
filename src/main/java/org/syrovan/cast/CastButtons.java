/*
 * Switches a pair of cast controls, each an image button plus its surrounding layout, between
 * three states: all hidden, connect shown, or connected shown. The constructor looks the four
 * views up in the activity's current content and starts with all of them hidden. setVisibility
 * then picks a state from whether a cast session exists. Every setter skips views that were not
 * found, so missing views are tolerated rather than fatal.
 */
package org.syrovan.cast;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.cast.framework.CastSession;

import org.syrovan.camera.R;
import org.syrovan.camera.compat.MCAppCompatActivity;
import org.syrovan.utils.Logger;

public class CastButtons {

    private static final String TAG = CastButtons.class.getSimpleName();

    private ImageButton         castConnect;
    private ImageButton         castConnected;
    private LinearLayout        castConnectLayout;
    private LinearLayout        castConnectedLayout;
    private MCAppCompatActivity activity;

    public CastButtons(MCAppCompatActivity activity) {
        Logger.debug(TAG, "CastButtons");
        this.activity = activity;
        // findViewById only finds these views once the activity's content view is set, so
        // construct this after that; a missing view stays null and is only logged.
        castConnect = (ImageButton) activity.findViewById(R.id.castconnect);
        if (castConnect == null) Logger.debug(TAG, "CastButtons Connect is null");
        castConnected = (ImageButton) activity.findViewById(R.id.castconnected);
        if (castConnected == null) Logger.debug(TAG, "CastButtons Connected is null");
        castConnectLayout = (LinearLayout) activity.findViewById(R.id.castconnectLayout);
        if (castConnectLayout == null) Logger.debug(TAG, "CastButtons Connect Layout is null");
        castConnectedLayout = (LinearLayout) activity.findViewById(R.id.castconnectedLayout);
        if (castConnectedLayout == null) Logger.debug(TAG, "CastButtons Connected Layout is null");
        setBothInvisibile();
    }

    /* Check integrity of this class ! */
    public boolean invalid() {
        // Reports invalid when either button is missing; the two layouts are not checked here.
        if ((this.castConnect == null) || (this.castConnected == null)) return (true);
        return (false);
    }

    public void setBothInvisibile() {
        // INVISIBLE hides a view while it still takes its space in the layout, so the surrounding
        // arrangement does not shift between states.
        if (this.castConnect != null) this.castConnect.setVisibility(View.INVISIBLE);
        if (this.castConnected != null) this.castConnected.setVisibility(View.INVISIBLE);
        if (this.castConnectLayout != null) this.castConnectLayout.setVisibility(View.INVISIBLE);
        if (this.castConnectedLayout != null) this.castConnectedLayout.setVisibility(View.INVISIBLE);
    }

    public void setConnectVisibile() {
        if (this.castConnect != null) this.castConnect.setVisibility(View.VISIBLE);
        if (this.castConnected != null) this.castConnected.setVisibility(View.INVISIBLE);
        if (this.castConnectLayout != null) this.castConnectLayout.setVisibility(View.VISIBLE);
        if (this.castConnectedLayout != null) this.castConnectedLayout.setVisibility(View.INVISIBLE);
    }

    public void setConnectedVisibile() {
        if (this.castConnect != null) this.castConnect.setVisibility(View.INVISIBLE);
        if (this.castConnected != null) this.castConnected.setVisibility(View.VISIBLE);
        if (this.castConnectLayout != null) this.castConnectLayout.setVisibility(View.INVISIBLE);
        if (this.castConnectedLayout != null) this.castConnectedLayout.setVisibility(View.VISIBLE);
    }

    public void setVisibility(CastSession castSession) {
        // A non-null session means connected, so the connected controls show; with no session, the
        // connect controls show instead.
        if (castSession != null) {
            setConnectedVisibile();
        } else {
            setConnectVisibile();
        }
    }
}
