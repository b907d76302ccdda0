/*
 * Shows the privacy policy from the bundled asset privacy_policy.html in a WebView, zoomed out to
 * fit its width. The lifecycle overrides only log and delegate to MCActivityBase, apart from
 * onResume, which also loads the configuration.
 */
package org.syrovan.camera;

import android.os.Bundle;
import android.webkit.WebView;

import org.syrovan.camera.normal.MCActivityBase;
import org.syrovan.utils.Logger;

public class PoliciesWebActivity extends MCActivityBase {
    private static final String TAG = PoliciesWebActivity.class.getSimpleName();

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        Logger.debug(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup_web);

        webView = (WebView)findViewById(R.id.webview);
        // An initial scale of 1 together with overview mode and a wide viewport starts the page
        // zoomed out so its full width fits the screen.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.loadUrl("file:///android_asset/privacy_policy.html");
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume()");

        super.onResume();

        // Runs on every resume, after super.onResume.
        loadConfigurationOnce(this, true, true);
    }

    @Override
    public void onStop() {
        Logger.debug(TAG, "onStop()");

        super.onStop();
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

        super.onBackPressed();
    }
}
