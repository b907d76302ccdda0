/*
 * Shows the names of up to three discovered cast devices on three fixed buttons, one name per
 * button in list order. The constructor looks the buttons up in the activity's content.
 * displayButtons hides them all, then fills and reveals them only while no cast session is active.
 */
package org.syrovan.cast;

import android.view.View;
import android.widget.Button;

import com.google.android.gms.cast.framework.CastSession;

import java.util.List;

import org.syrovan.camera.R;
import org.syrovan.camera.compat.MCAppCompatActivity;
import org.syrovan.utils.Logger;

public class DeviceButtons {

    private static final String TAG = DeviceButtons.class.getSimpleName();

    private Button              castDevice1;
    private Button              castDevice2;
    private Button              castDevice3;
    private MCAppCompatActivity activity;

    public DeviceButtons(MCAppCompatActivity activity) {
        this.activity = activity;
        castDevice1 = (Button) this.activity.findViewById(R.id.castdevice1);
        if (castDevice1 == null) Logger.debug(TAG, "Button Device 1 is null");
        castDevice2 = (Button) this.activity.findViewById(R.id.castdevice2);
        if (castDevice2 == null) Logger.debug(TAG, "Button Device 2 is null");
        castDevice3 = (Button) this.activity.findViewById(R.id.castdevice3);
        if (castDevice3 == null) Logger.debug(TAG, "Button Device 3 is null");
    }

    /* Check integrity of this class ! */
    public boolean invalid() {
        // Any missing button makes the object invalid, and displayButtons then does nothing at
        // all, leaving the buttons as they were.
        if ((castDevice1 == null) || (castDevice2 == null) || (castDevice3 == null)) return (true);
        return (false);
    }

    public void displayButtons(CastSession castSession, List<String> devicesNames) {
        if ((castDevice1 != null) && (castDevice2 != null) && (castDevice3 != null)) {
            // Hiding all three first clears names from an earlier call, so a shorter list leaves
            // no stale buttons visible and an empty list leaves all hidden.
            castDevice1.setVisibility(View.INVISIBLE);
            castDevice2.setVisibility(View.INVISIBLE);
            castDevice3.setVisibility(View.INVISIBLE);
            if (castSession == null) {
                // devicesNames must be non-null here. Example: five names fill buttons 1 to 3 with
                // names 0 to 2, then index 3 breaks out, so the rest are dropped.
                for (int index = 0; index < devicesNames.size(); index++) {
                    if (index == 0) {
                        castDevice1.setText(devicesNames.get(index));
                        castDevice1.setVisibility(View.VISIBLE);
                    } else if (index == 1) {
                        castDevice2.setText(devicesNames.get(index));
                        castDevice2.setVisibility(View.VISIBLE);
                    } else if (index == 2) {
                        castDevice3.setText(devicesNames.get(index));
                        castDevice3.setVisibility(View.VISIBLE);
                    } else {
                        break;
                    }
                }
            }
        }
    }
}
