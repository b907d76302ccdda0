/*
 * Shows a screen for exchanging the app's configuration with another device on the local network.
 * onCreate builds the action bar, initializes service discovery through an NSDHelper and creates
 * an NSDBase bound to this activity. The Receive button starts the NSDBase server; the
 * local-address callbacks then show this device's address and port, start discovery and register
 * the service on that port. The remote-address callbacks show each peer found. Send hands the
 * helper's remote address to NSDBase and runs SendShareAsyncTask. onResume and onPause start and
 * stop discovery, and onDestroy tears both objects down.
 */
package org.syrovan.camera;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.TextView;

import java.net.InetAddress;

import org.syrovan.asyncct.AsyncTaskCT;
import org.syrovan.camera.interfaces.UIRunnableNoWait;
import org.syrovan.camera.normal.MCActionBar;
import org.syrovan.camera.normal.MCActivity;
import org.syrovan.camera.normal.MCNormalActivityBase;
import org.syrovan.camera.nsd.ILocalAddressPortCallback;
import org.syrovan.camera.nsd.IRemoteAddressPortCallback;
import org.syrovan.camera.nsd.NSDBase;
import org.syrovan.camera.nsd.NSDHelper;
import org.syrovan.camera.nsd.NSDUtils;
import org.syrovan.config.Config;
import org.syrovan.dialog.MCProgressDialog;
import org.syrovan.utils.Logger;
import org.syrovan.utils.StyleUtils;

public class ShareActivity extends MCNormalActivityBase implements ILocalAddressPortCallback,
        IRemoteAddressPortCallback {
    /**
     * Runs one send in the background. The constructor runs on the thread that creates the task,
     * and shows the dialog before execute is called. It stores the dialog in the outer
     * shareProgressDialog field, so onPostExecute dismisses that same dialog. The dialog cannot be
     * cancelled, so it stays up until sending returns.
     */
    public class SendShareAsyncTask extends AsyncTaskCT<Void, Void, Boolean> {

        private MCActivity activity;

        public SendShareAsyncTask(MCActivity activity) {
            this.activity = activity;
            shareProgressDialog = new MCProgressDialog(this.activity);
            final Resources res = getResources();
            shareProgressDialog.setTitle(R.string.app_name);
            final String message = res.getString(R.string.shareconfiguration);
            shareProgressDialog.setMessage(message);
            shareProgressDialog.setCancelable(false);
            shareProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Logger.info(TAG, "Share Configuration");
            // nsdBase must already hold the remote address, which onClick sets just before it
            // executes this task. The Boolean result is not read: onPostExecute only dismisses the
            // dialog.
            nsdBase.startSending();
            return null;
        }

        @Override
        protected void onPostExecute(final Boolean valid) {
            shareProgressDialog.dismiss();
        }
    }

    private static final String TAG = "ShareActivity";

    /**
     * Created and initialized in onCreate. It runs discovery, registers the service on the listen
     * port and holds the remote address used for sending.
     */
    private NSDHelper nsdHelper;

    /**
     * Created with this activity in onCreate. It runs the listen server and the sending, and it is
     * set to null in onDestroy after tearDown.
     */
    private NSDBase nsdBase;

    /**
     * Set by each SendShareAsyncTask constructor and dismissed by its onPostExecute.
     */
    private MCProgressDialog shareProgressDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Configuration and theme are applied before super.onCreate and setContentView, so the
        // chosen style is in effect when the layout is inflated.
        loadConfigurationOnce(this, true, true);
        setTheme(StyleUtils.getStyle(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // A default action bar is built first. With the custom menu it is replaced by one built
        // from the share action-bar layout. Otherwise the default bar is set up with the
        // home-as-up indicator, logo and icon.
        actionBar = new MCActionBar(this);
        if (Config.getInstanceUseCustomMenu()) {
            actionBar = new MCActionBar(this, this, R.layout.action_bar_share);
            actionBar.setTitle(R.string.sharetitle);
        } else {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);
            actionBar.setTitle(R.string.sharetitle);
            actionBar.setIcon(R.drawable.ic_chonchon);
        }
        final GridLayout rootView = (GridLayout) findViewById(R.id.rootgridlayout);
        // The listener removes itself on its first call, so adjustButtons runs once, after the
        // grid has been measured.
        final ViewTreeObserver vto = rootView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logger.debug(TAG, "onGlobalLayout");
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    actionBar.adjustButtons(ShareActivity.this);
                }
            });
        }
        // Discovery is only initialized here. It is started in onResume and again in the
        // local-address callbacks.
        nsdHelper = new NSDHelper(this);
        nsdHelper.initializeNsd();
        nsdBase = new NSDBase(this);
    }

    @Override
    public boolean onClickId(final int id) {
        return super.onClickId(id);
    }

    @Override
    public boolean localAddressPortA(final MCActivity activity, final InetAddress inetAddress, final int listenPort) {
        Logger.debug(TAG, "localAddressPortA Activity");
        activity.runOnUiThread(new UIRunnableNoWait(TAG + ".localAddressPortA") {
            @Override
            public void process() {
                final TextView addressTV = (TextView) findViewById(R.id.receiveraddress);
                if (addressTV != null) {
                    addressTV.setText(NSDUtils.getLocalIPAddress(true) + ":" + listenPort);
                }
            }
        });
        // These two calls run on the calling thread, right after the post. They do not wait for
        // the text to be updated.
        nsdHelper.discoverServices();
        nsdHelper.registerService(listenPort);
        return true;
    }

    @Override
    public boolean localAddressPortC(final Context context, final InetAddress inetAddress, final int listenPort) {
        Logger.debug(TAG, "localAddressPortC Context");
        this.runOnUiThread(new UIRunnableNoWait(TAG + ".localAddressPortC") {
            @Override
            public void process() {
                final TextView addressTV = (TextView) findViewById(R.id.receiveraddress);
                if (addressTV != null) {
                    addressTV.setText(NSDUtils.getLocalIPAddress(true) + ":" + listenPort);
                }
            }
        });
        nsdHelper.discoverServices();
        nsdHelper.registerService(listenPort);
        return true;
    }


    @Override
    public boolean remoteAddressPortA(final MCActivity activity, final InetAddress inetAddress,
                                      final int remotePort) {
        Logger.debug(TAG, "remoteAddressPortA Activity");
        activity.runOnUiThread(new UIRunnableNoWait(TAG + ".remoteAddressPortA") {
            @Override
            public void process() {
                String alladdresses;
                final TextView addressTV = (TextView) findViewById(R.id.destinationaddress);
                if (addressTV != null) {
                    addressTV.setText(inetAddress.getHostAddress() + ":" + remotePort);
                }
                final TextView allAdressesTV = (TextView) findViewById(R.id.alladdresses);
                if (allAdressesTV != null) {
                    alladdresses = allAdressesTV.getText().toString();
                    if (!alladdresses.contains(inetAddress.getHostAddress())) {
                        allAdressesTV.setText(alladdresses + "\n" + inetAddress.getHostAddress() + ":" + remotePort);
                    }
                }
            }
        });

        return true;
    }


    @Override
    public boolean remoteAddressPortC(final Context context, final InetAddress inetAddress,
                                      final int remotePort) {
        Logger.debug(TAG, "remoteAddressPortC Context");
        this.runOnUiThread(new UIRunnableNoWait(TAG + ".remoteAddressPortC") {
            @Override
            public void process() {
                String alladdresses;
                final TextView addressTV = (TextView) findViewById(R.id.destinationaddress);
                if (addressTV != null) {
                    addressTV.setText(inetAddress.getHostAddress() + ":" + remotePort);
                }
                final TextView allAdressesTV = (TextView) findViewById(R.id.alladdresses);
                if (allAdressesTV != null) {
                    alladdresses = allAdressesTV.getText().toString();
                    if (!alladdresses.contains(inetAddress.getHostAddress())) {
                        allAdressesTV.setText(alladdresses + "\n" + inetAddress.getHostAddress() + ":" + remotePort);
                    }
                }
            }
        });
        return true;
    }

    public void onClick(final View view) {
        Logger.debug(TAG, "onClick");
        final int id = view.getId();
        switch (id) {
            case R.id.receive: {
                Logger.debug(TAG, "onClick Receive");
                // The server starts only when the save-share setting is on and no listen thread
                // exists yet, so repeated taps do not start a second server.
                if (Config.getInstanceSaveShareConfiguration()) {
                    if (nsdBase.getListenSocketThread() == null) {
                        nsdBase.startServer(this);
                    }
                }
                break;
            }

            case R.id.send: {
                Logger.debug(TAG, "onClick Send");
                // The address the helper currently holds is copied into nsdBase before the task
                // calls startSending. Both objects are null-checked because onDestroy sets nsdBase
                // to null.
                if (nsdBase != null && nsdHelper != null) {
                    nsdBase.setRemoteAddressPort(nsdHelper.getRemoteAddressPort());
                    new SendShareAsyncTask(this).execute();
                }
                break;
            }
            default : {
                // Other view ids go to onClickId, which here defers to the base class.
                onClickId(view.getId());
                break;
            }
        }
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
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The base class gets the menu item first. Unhandled items are dispatched by id through
        // onClickId, the same path view clicks use.
        final boolean handled = super.onOptionsItemSelected(item);
        if (!handled) {
            return onClickId(item.getItemId());
        } else {
            return handled;
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy()");
        // nsdBase is torn down and cleared. nsdHelper is torn down but its field is kept. Both
        // happen before super.onDestroy.
        if (nsdBase != null) {
            nsdBase.tearDown();
            nsdBase = null;
        }

        if (nsdHelper != null) {
            nsdHelper.tearDown();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume()");
        super.onResume();
        // Discovery restarts each time the screen becomes visible and is stopped again in onPause.
        if (nsdHelper != null) {
            nsdHelper.discoverServices();
        }
    }

    @Override
    public void onPause() {
        Logger.debug(TAG, "onPause()");
        super.onPause();
        if (nsdHelper != null) {
            nsdHelper.stopDiscovery();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The menu is inflated only when the action bar reports a standard menu. The method
        // returns true either way.
        if (actionBar.getStandardMenu()) getMenuInflater().inflate(R.layout.menu_share, menu);
        return true;
    }

    @Override
    public boolean startActivity() {
        return true;
    }

    @Override
    public boolean stopActivity() {
        return true;
    }
}
