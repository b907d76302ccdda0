/*
 * Activity that hosts a WebView showing a bundled HTML page and gives the page's scripts a Java
 * bridge object. Configuration is loaded each time the activity resumes. The bridge's connected
 * value is reset with an empty string when the activity stops or the back button is pressed.
 */
package org.syrovan.camera;

import android.os.Bundle;
import android.webkit.WebView;

import org.syrovan.camera.javascript.Foscam720Javascript;
import org.syrovan.camera.normal.MCActivityBase;
import org.syrovan.utils.Logger;

public class Foscam720SetupWebActivity extends MCActivityBase {

    private static final String TAG = Foscam720SetupWebActivity.class.getSimpleName();

    private WebView webView;
    private Foscam720Javascript foscam720Javascript;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_web);

        webView = (WebView) findViewById(R.id.webview);

        // A minimal initial scale combined with overview mode and a wide viewport makes the page
        // start zoomed out to fit its content width.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        foscam720Javascript = new Foscam720Javascript(this);

        // The bridge is registered and JavaScript enabled before the page loads, so the page's
        // first scripts can already call it.
        webView.addJavascriptInterface(foscam720Javascript, "Foscam720");

        webView.getSettings().setJavaScriptEnabled(true);

        // local content
        webView.loadUrl("file:///android_asset/foscamindex.html");
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume()");
        super.onResume();
        // Runs on every resume, so configuration is refreshed each time the activity comes back to
        // the foreground.
        loadConfigurationOnce(this, true, true);
    }

    @Override
    public void onStop() {
        Logger.debug(TAG, "onStop()");
        super.onStop();
        if (foscam720Javascript != null) {
            // The reset happens both here and on back press, so leaving by either route clears the
            // bridge's connected value.
            foscam720Javascript.setConnected("");
        }
    }

    @Override
    public void onStart() {
        Logger.debug(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onPause() {
        Logger.debug(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Logger.debug(TAG, "onBackPressed");
        if (foscam720Javascript != null) {
            foscam720Javascript.setConnected("");
        }
        // finish is called directly, without the default back handling.
        finish();
    }

}
