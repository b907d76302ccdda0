/*
 * Abstract base for video screens built on the normal activity base, with error handling. Its menu
 * helper inflates the caller's menu resource and returns true, so that menu is shown.
 */
package org.syrovan.camera;

import android.view.Menu;
import android.view.MenuInflater;

import org.syrovan.asynctask.IActivityErrorHandling;
import org.syrovan.camera.normal.MCNormalActivityBase;

public abstract class MCActivityVideo extends MCNormalActivityBase implements IActivityErrorHandling {
    private static final String TAG = "MCActivityVideo";

    public boolean onCreateOptionsMenu(Menu menu,int menuActivity) {
        // Inflate the menu: possibly adds items to the action bar.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(menuActivity, menu);
        return true;
    }

}
