/*
 * Displays a bitmap kept by the notification history, with the action bar titled from the
 * launching intent. onCreate applies the theme, builds the action bar and registers a one-time
 * layout listener. That listener adjusts the bar's buttons and then calls showBitmap, so the image
 * is set only after the first layout pass. Menu items and view clicks both go through onClickId.
 */
package org.syrovan.camera;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridLayout;

import org.syrovan.camera.normal.MCActionBar;
import org.syrovan.camera.normal.MCNormalActivityBase;
import org.syrovan.config.Config;
import org.syrovan.notification.NotificationHistory;
import org.syrovan.utils.Logger;
import org.syrovan.utils.NotificationUtils;
import org.syrovan.utils.StringsUtils;
import org.syrovan.utils.StyleUtils;
import org.syrovan.utils.ToastUtils;

public class ShowBitmapActivity extends MCNormalActivityBase {
    private final static String TAG = "ShowBitmapActivity";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Configuration and theme come before super.onCreate, so the style applies to the inflated
        // layout.
        loadConfigurationOnce(this, true, true);
        setTheme(StyleUtils.getStyle(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_bitmap);
        // The default bar is replaced when the custom menu is on, using a layout with no extra
        // buttons.
        actionBar = new MCActionBar(this);
        if (Config.getInstanceUseCustomMenu()) {
            actionBar = new MCActionBar(this, this, R.layout.action_bar_none);
            actionBar.setTitle(R.string.showbitmaptitle);
        } else {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);
            actionBar.setTitle(R.string.showbitmaptitle);
            actionBar.setIcon(R.drawable.ic_chonchon);
        }
        final GridLayout rootGridLayout = (GridLayout) findViewById(R.id.rootgridlayout);
        final ViewTreeObserver vto = rootGridLayout.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logger.debug(TAG, "onGlobalLayout");
                    rootGridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    actionBar.adjustButtons(ShowBitmapActivity.this);
                    // Called from inside the self-removing listener, so the bitmap is set once,
                    // after the picture view has been laid out.
                    showBitmap();
                }
            });
        }
        // A non-empty message extra replaces the default title. For example, "Alert" becomes the
        // title, while a missing or empty extra keeps showbitmaptitle.
        final Intent intent = getIntent();
        String stringToShow = intent.getStringExtra(NotificationUtils.MESSAGE_STRING);
        Logger.debug(TAG, "Title :" + stringToShow);
        if (StringsUtils.isNotEmpty(stringToShow)) {
            actionBar.setTitle(stringToShow);
        }
    }

    /**
     * A missing index extra gives -1, and nothing is shown. Any index of 0 or more shows the same
     * saved bitmap, because the index only gates the call. A null bitmap leaves the view
     * unchanged. Any exception, such as a failed cast of the picture view, is logged and
     * swallowed.
     */
    private void showBitmap() {
        try {
            int idx = getIntent().getIntExtra(NotificationUtils.BITMAP_INDEX_STRING, -1);
            if (idx >= 0) {
                Bitmap b = NotificationHistory.getSavedBitmap();
                if (b != null) {
                    PhotoImageView pImgView = (PhotoImageView) findViewById(R.id.picture);
                    pImgView.setImageBitmap(b);
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, "Exception :", e);
        }
    }

    public void copyContent() {
        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);
        ToastUtils.showLong(this, R.string.notimplemented);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The base class gets the menu item first. Unhandled items go to onClickId by their id.
        final boolean handled = super.onOptionsItemSelected(item);
        if (!handled) {
            return onClickId(item.getItemId());
        } else {
            return handled;
        }
    }

    /**
     * The content-copy id is handled here, and every other id falls through to the base class. The
     * result tells onOptionsItemSelected whether the item was consumed.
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
        // Button clicks share the menu dispatch. The returned flag is ignored here.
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
        // Inflates the empty menu only when the action bar uses the standard menu.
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
