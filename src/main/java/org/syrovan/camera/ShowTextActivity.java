/*
 * Displays a raw text resource chosen by the launching intent and copies it to the clipboard as
 * soon as the screen opens. onCreate applies the theme and action bar and takes the title from the
 * message extra. It then reads the resource through readRawTextFile into the text view.
 * copyContent reads the view's current text, so it must run after the text is set. The
 * content-copy menu item or button runs the same copy again through onClickId.
 */
package org.syrovan.camera;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.syrovan.camera.normal.MCActionBar;
import org.syrovan.camera.normal.MCNormalActivityBase;
import org.syrovan.config.Config;
import org.syrovan.utils.CloseUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.NotificationUtils;
import org.syrovan.utils.StringsUtils;
import org.syrovan.utils.StyleUtils;
import org.syrovan.utils.ToastUtils;

public class ShowTextActivity extends MCNormalActivityBase {
    private final static String TAG = "ShowTextActivity";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Configuration and theme are applied before super.onCreate, so the style reaches the
        // inflated layout.
        loadConfigurationOnce(this, true, true);
        setTheme(StyleUtils.getStyle(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_text);
        actionBar = new MCActionBar(this);
        if (Config.getInstanceUseCustomMenu()) {
            actionBar = new MCActionBar(this, this, R.layout.action_bar_none);
            actionBar.setTitle(R.string.showtexttitle);
        } else {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);
            actionBar.setTitle(R.string.showtexttitle);
            actionBar.setIcon(R.drawable.ic_chonchon);
        }
        final GridLayout rootGridLayout = (GridLayout) findViewById(R.id.rootgridlayout);
        final ViewTreeObserver vto = rootGridLayout.getViewTreeObserver();
        if (vto.isAlive()) {
            // The listener removes itself on its first call, so adjustButtons runs once after
            // layout.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logger.debug(TAG, "onGlobalLayout");
                    rootGridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    actionBar.adjustButtons(ShowTextActivity.this);
                }
            });
        }
        final Intent intent = getIntent();
        // Without the file-id extra, the unknown raw resource is shown.
        final int fileId = intent.getIntExtra(NotificationUtils.FILEID_STRING, R.raw.unknown);
        String stringToShow = intent.getStringExtra(NotificationUtils.MESSAGE_STRING);
        // A non-empty message extra replaces the default showtexttitle.
        if (StringsUtils.isNotEmpty(stringToShow)) {
            actionBar.setTitle(stringToShow);
        }
        Logger.debug(TAG, "File Id:" + fileId);
        // stringToShow is reused. After the title is set, it holds the file text instead of the
        // message.
        stringToShow = readRawTextFile(this, fileId);
        final TextView textView = (TextView) findViewById(R.id.textView);
        textView.setText(stringToShow);
        // Runs after setText, because copyContent takes its text from the view.
        copyContent();
    }

    /**
     * Reads the resource line by line and ends every line with '\n'. For example, "a\r\nb" yields
     * "a\nb\n", and an empty resource yields "". An exception while reading returns the
     * exception's text, which is then shown and copied like file content. openRawResource is
     * outside the try, so an invalid resId throws Resources.NotFoundException to the caller.
     */
    public static String readRawTextFile(final Context ctx, final int resId) {
        final InputStream inputStream = ctx.getResources().openRawResource(resId);
        final InputStreamReader inputreader = new InputStreamReader(inputStream);
        final BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        final StringBuilder text = new StringBuilder();
        try {
            while ((line = buffreader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (Exception e) {
            return e.toString();
        } finally {
            // The finally block closes the readers on both the normal and the exception path.
            CloseUtils.close(buffreader);
            CloseUtils.close(inputreader);
        }
        return text.toString();
    }


    /**
     * Copies whatever the text view currently shows, labelled "MCText", as the primary clip. This
     * replaces the previous clip, and a toast confirms the copy.
     */
    public void copyContent() {
        final TextView tV= (TextView) findViewById(R.id.textView);
        String text = tV.getText().toString();
        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("MCText", text);
        clipboard.setPrimaryClip(clip);
        ToastUtils.showLong(this, R.string.copiedtoclipboard);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The base class gets the menu item first. Unhandled items go to onClickId.
        final boolean handled = super.onOptionsItemSelected(item);
        if (!handled) {
            return onClickId(item.getItemId());
        } else {
            return handled;
        }
    }

    /**
     * The content-copy id copies the text again, and all other ids go to the base class. The
     * result tells the caller whether the item was consumed.
     */
    public boolean onClickId(final int id) {
        boolean handled = false;
        switch (id) {
            case R.id.contentcopy: {
                handled = true;
                copyContent();
                break;
            }
            default: {
                handled = super.onClickId(id);
                break;
            }
        }
        return handled;
    }

    public void onClick(final View view) {
        // View clicks reuse the same id dispatch. The result is discarded.
        onClickId(view.getId());
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        Logger.debug(TAG, "onTouch");
        return false;
    }

    public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
        Logger.debug(TAG, "onItemSelected");
    }

    public void onNothingSelected(final AdapterView<?> parent) {
        Logger.debug(TAG, "onNothingSelected");
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflates the empty menu only for the standard action bar, and returns true either way.
        if (actionBar.getStandardMenu()) getMenuInflater().inflate(R.layout.menu_none, menu);
        return true;
    }

    @Override
    public boolean startActivity() {
        return false;
    }

    @Override
    public boolean stopActivity() {
        return false;
    }
}
