/*
 * Hosts a WebView that shows a bundled HTML page and exposes a Heden720Javascript object to that
 * page's scripts under the name Heden720. onCreate sizes the view, registers the interface and
 * enables JavaScript, all before loading the page. The configuration is loaded on each resume.
 * When the activity stops, or back is pressed, the bridge's connected value is set to an empty
 * string.
 */
package org.syrovan.camera;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import org.syrovan.camera.javascript.Heden720Javascript;
import org.syrovan.camera.normal.MCActivityBase;
import org.syrovan.utils.Logger;

//------------------------------------------------------------------------------------------------
public class Heden720SetupWebActivity extends MCActivityBase {
//-------------------------------------------------------------------------------------------------
  static final private String TAG = "Heden720SetupWebActivity";
//-------------------------------------------------------------------------------------------------
  private Heden720Javascript heden720Javascript;
  /**
   * Kept as a field so the view found in onCreate stays referenced for the activity's lifetime.
   */
  private WebView webView;
  //-------------------------------------------------------------------------------------------------
  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    Logger.debug(TAG, "onCreate");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setup_web);
    webView = (WebView)findViewById(R.id.webview);
    // An initial scale of 1 with overview mode and a wide viewport makes the page start zoomed out
    // so its full width fits on screen.
    webView.setInitialScale(1);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(true);
    //-----------------------------------------------------------------------------------------------
    // We add a Javascript interface into this activity
    heden720Javascript = new Heden720Javascript(this);
    // The interface is registered before loadUrl, so scripts in the page can reach it under the
    // Heden720 name as soon as they run.
    webView.addJavascriptInterface(heden720Javascript, "Heden720");
    //-----------------------------------------------------------------------------------------------
    // Enabling Javascript
    webView.getSettings().setJavaScriptEnabled(true);
    //-----------------------------------------------------------------------------------------------
    // Loading the page from the asset folder
    webView.loadUrl("file:///android_asset/hedenhdindex.html");
  }
  //-------------------------------------------------------------------------
  @Override
  public void onResume() {
    Logger.debug(TAG, "onResume()");
    super.onResume();
    // Configuration is loaded after super.onResume on every resume, not in onCreate.
    loadConfigurationOnce(this, true, true);
  }
  //-----------------------------------------------------------------------------------------------
  /**
   * invocked when the system makes this Activity no longer visible.
   */
  @Override
  public void onStop() {
    Logger.debug(TAG, "onStop()");
    super.onStop();
    // The bridge's connected value is cleared each time the activity stops.
    if (heden720Javascript != null)
      heden720Javascript.setConnected("");
  }
  //-------------------------------------------------------------------------
  @Override
  public void onStart() {
    Logger.debug(TAG, "onStart()");
    super.onStart();
  }
  //-----------------------------------------------------------------------------------------------
  @Override
  public void onPause() {
    Logger.debug(TAG, "onPause()");
    super.onPause();
  }
  //-----------------------------------------------------------------------------------------------
  /**
   * invocked when the activity is about to be destroyed.
   */
  @Override
  public void onDestroy() {
    Logger.debug(TAG, "onDestroy()");
    super.onDestroy();
  }
  //-------------------------------------------------------------------------
  @Override
  public void onBackPressed() {
    Logger.debug(TAG, "onBackPressed");
    if (heden720Javascript != null)
      heden720Javascript.setConnected("");
    // finish is called instead of super.onBackPressed. The resulting onStop then clears the
    // connected value a second time.
    finish();
  }
//----------------------------------------------
}
//------------------------------------------------------------------------------------------------
