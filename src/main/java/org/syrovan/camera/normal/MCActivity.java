/*
 * Empty Activity subclass, the type MCActionBar is built around.
 */
package org.syrovan.camera.normal;

import android.app.Activity;

public class MCActivity extends Activity {
    private static final String TAG = "MCActivity";
}
