/*
 * Shows a web page or a picture whose address comes from the launching intent, usually a
 * notification. The page is loaded only after the first layout pass has measured the root grid, so
 * the action bar buttons are sized first. Addresses ending in .png or .jpg are wrapped in an HTML
 * template held as a raw resource. Other addresses go straight to the WebView. Both kinds get a
 * timestamp query parameter. A menu or toolbar action copies the intent's address to the
 * clipboard, and both menu items and button clicks go through onClickId.
 */
package org.syrovan.camera;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.regex.Matcher;

import org.syrovan.camera.normal.MCActionBar;
import org.syrovan.camera.normal.MCNormalActivityBase;
import org.syrovan.config.Config;
import org.syrovan.utils.Logger;
import org.syrovan.utils.NotificationUtils;
import org.syrovan.utils.StringsUtils;
import org.syrovan.utils.StyleUtils;
import org.syrovan.utils.ToastUtils;

/**
 * The action bar and the root grid size fields are used here but not declared in this class; the
 * base class supplies them and onClickId, which this class extends with the copy action.
 */
public class ShowWebActivity extends MCNormalActivityBase {
    private static final String TAG = ShowWebActivity.class.getSimpleName();

    /**
     * Only selects which debug message is logged before loading; both load paths below run
     * whatever its value.
     */
    private static final boolean USE_HTML = true;
    /**
     * Starts false and is not changed here, so SSL errors are settled by the picture-extension
     * rule rather than by asking the user.
     */
    private boolean showSslErrorDialog = false;

    /**
     * Reads the raw resource line by line and adds a newline after each line, so the result always
     * ends with a newline unless the resource is empty. An IOException is logged and the lines
     * read so far are returned.
     */
    public static String readRawTextFile(Context ctx, int resId) {
        InputStream inputStream = ctx.getResources().openRawResource(resId);

        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();

        try {
            while ((line = buffreader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            Logger.error(TAG, "readRawTextFile", e);
        }
        return text.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The configuration is loaded before setTheme because the style is chosen from it, and the
        // theme has to be set before super.onCreate creates any views.
        loadConfigurationOnce(this, true, true);
        setTheme(StyleUtils.getStyle(this));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_web);

        // A default action bar is built first; with a custom menu it is replaced below by one
        // using the empty action bar layout.
        actionBar = new MCActionBar(this);

        if (Config.getInstanceUseCustomMenu()) {
            actionBar = new MCActionBar(this, this, R.layout.action_bar_none);
            actionBar.setTitle(R.string.showwebtitle);
        } else {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);
            actionBar.setTitle(R.string.showwebtitle);
            actionBar.setIcon(R.drawable.ic_chonchon);
        }

        //
        // Since onCreate occurs before onResume, adjust the Contents at the end
        //
        final GridLayout rootGridLayout = (GridLayout) findViewById(R.id.rootgridlayout);

        final ViewTreeObserver vto = rootGridLayout.getViewTreeObserver();

        // Only a live observer accepts listeners. If it is not alive, no listener is added and
        // showWebUrl is never reached from here.
        if (vto.isAlive()) {

            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logger.debug(TAG, "onGlobalLayout");
                    // The listener removes itself first, so the sizing and the page load below run
                    // once even though layout passes repeat.
                    rootGridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // These sizes are zero before layout. That is why adjustButtons and the load
                    // wait for this callback instead of running in onCreate.
                    rootGridWidth = rootGridLayout.getWidth();
                    rootGridHeight = rootGridLayout.getHeight();

                    Logger.debug(TAG, "Width / Height : " + rootGridWidth + "/" + rootGridHeight);

                    actionBar.adjustButtons(ShowWebActivity.this);

                    showWebUrl();
                }
            });
        }

        Intent i = getIntent();

        String title = i.getStringExtra(NotificationUtils.MESSAGE_STRING);

        // A non-empty message extra replaces the default title. The same extra is the picture page
        // title in showWebUrl.
        if (StringsUtils.isNotEmpty(title)) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Does nothing when the URL extra is empty or missing. Otherwise it configures the WebView,
     * installs the client callbacks, and loads either the image template or the URL itself, each
     * with a timestamp parameter.
     */
    private void showWebUrl() {
        Intent i = getIntent();

        final String url = i.getStringExtra(NotificationUtils.URL_STRING);

        final String title = i.getStringExtra(NotificationUtils.MESSAGE_STRING);

        Logger.debug(TAG, "Url : " + url);

        if (StringsUtils.isNotEmpty(url)) {

            final WebView webView = (WebView) findViewById(R.id.webview);

            // Scale 1 together with overview mode and a wide viewport makes the page start zoomed
            // out to fit the view width.
            webView.setInitialScale(1);

            webView.getSettings().setJavaScriptEnabled(true);

            webView.getSettings().setLoadWithOverviewMode(true);

            webView.getSettings().setUseWideViewPort(true);

            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

            // Together with the timestamp parameter this makes every open fetch the resource again
            // rather than show a cached copy.
            webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);

            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            webView.setScrollbarFadingEnabled(false);

            webView.setWebViewClient(new WebViewClient() {

                public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                    Logger.debug(TAG, "onPageStarted : " + url);
                }

                public void onPageFinished(WebView view, String url) {
                    Logger.debug(TAG, "onPageFinished : " + url);

                    WebView webView = (WebView) findViewById(R.id.webview);

                    Logger.debug(TAG, "onPageFinished W/H : " + webView.getWidth() + "/" + webView.getHeight());
                }


                // The page continues without a client certificate instead of waiting for the
                // request to be answered.
                public void onReceivedClientCertRequest(WebView view, final ClientCertRequest request) {
                    Logger.debug(TAG, "Ignore Certificate Request");
                    request.ignore();
                }

                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Logger.error(TAG, "onReceivedError : " + errorCode + " - " + description);
                }

                // Turns the primary error code into a name for the dialog. Codes not listed keep
                // the name SSL_ERROR_OTHER.
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    String errorString = "SSL_ERROR_OTHER";

                    switch (error.getPrimaryError()) {
                        case SslError.SSL_DATE_INVALID:
                            errorString = "SSL_DATE_INVALID";
                            break;
                        case SslError.SSL_EXPIRED:
                            errorString = "SSL_EXPIRED";
                            break;
                        case SslError.SSL_IDMISMATCH:
                            errorString = "SSL_IDMISMATCH";
                            break;
                        case SslError.SSL_INVALID:
                            errorString = "SSL_INVALID";
                            break;
                        case SslError.SSL_NOTYETVALID:
                            errorString = "SSL_NOTYETVALID";
                            break;
                        case SslError.SSL_UNTRUSTED:
                            errorString = "SSL_UNTRUSTED";
                            break;
                    }

                    if (showSslErrorDialog) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(ShowWebActivity.this);

                        builder.setTitle(R.string.showwebtitle);

                        builder.setMessage(errorString);

                        builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.proceed();
                            }
                        });

                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });

                        final AlertDialog dialog = builder.create();

                        dialog.show();

                    } else if ((url.endsWith(".png")) || (url.endsWith(".jpg"))) {
                        // The url tested here is the notification address captured from
                        // showWebUrl, not the URL of the failing request. So for a picture
                        // notification every SSL error in that WebView goes ahead.
                        Logger.info(TAG, "SSL Error Ignored for Pictures:" + error);
                        handler.proceed();
                    } else {
                        // Any other SSL error cancels the load; it shows up only in the log.
                        Logger.info(TAG, "SSL Error Not Ignored:" + error);
                        handler.cancel();
                    }
                }

            });

            Logger.debug(TAG, USE_HTML ? "load[DataWithBase]URL from Notification" : "loadURL from Notification");

            Date timestamp = new Date();

            long sinceJan70 = timestamp.getTime();

            String tsUrl = url + "?timestamp=" + sinceJan70;

            // The same extension test as the SSL handler, so picture URLs both get the template
            // and have their SSL errors passed.
            if ((url.endsWith(".png")) || (url.endsWith(".jpg"))) {
                try {
                    // The {url} and {title} placeholders are replaced in the template. The title
                    // is HTML-escaped and then passed through quoteReplacement, so characters such
                    // as $ or \ in it are inserted literally rather than read as group references.
                    String html = readRawTextFile(getApplicationContext(), R.raw.templateimg).replaceAll("\\{url\\}", tsUrl).replaceAll("\\{title\\}", Matcher.quoteReplacement(TextUtils.htmlEncode(title)));

                    Logger.debug(TAG, "Html Document " + html);

                    // A null base URL loads the generated document with no origin of its own. The
                    // image inside it is fetched from the absolute timestamped address.
                    webView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "UTF-8", null);

                    Logger.debug(TAG, "loadDataWithBaseURL has been done");

                } catch (Exception e) {
                    Logger.error(TAG, "loadDataWithBaseURL", e);
                }
            } else {
                try {
                    webView.loadUrl(tsUrl);

                    Logger.debug(TAG, "loadUrl has been done");

                } catch (Exception e) {
                    Logger.error(TAG, "loadUrl", e);
                }

            }
        }
    }

    /**
     * Copies the untimestamped URL extra as plain text under the label MCURL and shows a long
     * toast. A missing extra puts null text on the clipboard.
     */
    public void copyContent() {

        Intent i = getIntent();

        String url = i.getStringExtra(NotificationUtils.URL_STRING);

        final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clipData = ClipData.newPlainText("MCURL", url);

        clipboard.setPrimaryClip(clipData);

        ToastUtils.showLong(ShowWebActivity.this, R.string.copiedtoclipboard);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The base class gets the item first. Only items it does not consume are passed to
        // onClickId.
        boolean result = super.onOptionsItemSelected(item);

        if (result) {
            return result;
        }

        int id = item.getItemId();

        return onClickId(id);
    }

    @Override
    public boolean onClickId(int id) {

        // Copy is the only id handled here; every other id falls through to the base
        // implementation.
        if (id == R.id.contentcopy) {
            copyContent();
            return true;
        }

        return super.onClickId(id);
    }

    /**
     * Both lifecycle hooks return false here, where the video screen returns true and stops its
     * stream.
     */
    @Override
    public boolean stopActivity() {
        return false;
    }

    @Override
    public boolean startActivity() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Button clicks from the custom action bar go through the same dispatch as menu items.
        onClickId(view.getId());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Logger.debug(TAG, "onTouch");

        // Returning false leaves the touch event to other handlers, so the WebView still scrolls
        // and zooms.
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        Logger.debug(TAG, "onItemSelected");
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        Logger.debug(TAG, "onNothingSelected");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The empty menu is inflated only for the standard action bar. Returning true in every
        // case still lets the options menu be shown.
        if (actionBar.getStandardMenu()) {
            MenuInflater inflater = getMenuInflater();

            inflater.inflate(R.layout.menu_none, menu);
        }
        return true;
    }
}
