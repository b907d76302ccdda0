package org.syrovan.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

import org.syrovan.asyncct.AsyncTaskCT;
import org.syrovan.asynctask.DoPhotoMjpegView;
import org.syrovan.asynctask.DoVideo;
import org.syrovan.asynctask.IActivityEnableStartStop;
import org.syrovan.asynctask.IActivitySnapshot;
import org.syrovan.asynctask.IActivityStartCamera;
import org.syrovan.camera.intent.IntentRequests;
import org.syrovan.camera.interfaces.BaseRunnable;
import org.syrovan.camera.interfaces.BaseThread;
import org.syrovan.camera.normal.MCActionBar;
import org.syrovan.camera.permissions.GrantPermissions;
import org.syrovan.cast.normal.VideoCastActivity;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraControlList;
import org.syrovan.config.CameraFoundList;
import org.syrovan.config.CameraList;
import org.syrovan.config.CameraModelList;
import org.syrovan.config.Config;
import org.syrovan.constantes.Constantes;
import org.syrovan.listener.MCScaleListener;
import org.syrovan.live.ILiveUtils;
import org.syrovan.live.LiveUtilsBase;
import org.syrovan.live.LiveUtilsH264;
import org.syrovan.live.LiveView;
import org.syrovan.utils.ActionsUtils;
import org.syrovan.utils.ActivityUtils;
import org.syrovan.utils.LockUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.PositionLineColumn;
import org.syrovan.utils.StringsUtils;
import org.syrovan.utils.StyleUtils;
import org.syrovan.utils.ThreadUtils;
import org.syrovan.utils.VersionUtils;
import org.syrovan.utils.VideoUtils;

/**
 * Besides the listener hooks inherited from VideoCastActivity, it implements the callbacks that
 * the async photo and video tasks use to report errors, toggle the start/stop buttons, restart a
 * camera and read the snapshot flag. It also implements the dialog dismiss and cancel hooks that
 * enforce the password dialog.
 */
public class MjpegActivity extends VideoCastActivity implements
        IActivityStartCamera,
        IActivityEnableStartStop,
        IActivitySnapshot,
        DialogInterface.OnDismissListener,
        DialogInterface.OnCancelListener {
    private static final String TAG = "MjpegActivity";
    /**
     * With this true, toggling the internet-mode checkbox relaunches the app through its launch
     * intent; with it false, onClick only rebuilds the camera buttons.
     */
    private final boolean RESTART_APPLICATION = true ;
    /**
     * While true, startRtspVideoCamera always streams into one of the live views; if it were
     * false, RTSP video would fall back to the single-photo grab in startRtspPhotoCamera.
     */
    private static final boolean USE_LIVE = true ;

    /**
     * Guards liveViewH264Thread, so that startRtspPhotoCamera's check-and-create and stopCamera's
     * join-and-clear cannot interleave.
     */
    private final LockUtils liveViewH264ThreadLock = new LockUtils("liveViewH264ThreadLock");
    /**
     * Static, so it outlives activity recreation: VersionUtils.checkNewVersion runs at most once
     * per process, even when the app relaunches itself after a permission grant.
     */
    private static boolean checkNewVersionDone;

    /**
     * Static, so a correct password stays accepted across activity restarts within the same
     * process; onCreate sets it when no password is configured, and the dialog's OK handler sets
     * it after a matching entry.
     */
    private static boolean passwordValid ;
    /**
     * Holds the last text typed in the password dialog; onDismiss and onCancel compare it with the
     * configured password to decide whether to leave the screen.
     */
    private static String passwordEntered;

    /**
     * Position i in this array is bound to camera i of CameraList: initCameraButtons labels the
     * buttons in this order, and onClick turns a pressed button back into index i. Its length, 21,
     * caps how many cameras get a quick button.
     */
    private Integer[] buttonArray = {
            R.id.button01,
            R.id.button02,
            R.id.button03,
            R.id.button04,
            R.id.button05,
            R.id.button06,
            R.id.button07,
            R.id.button08,
            R.id.button09,
            R.id.button10,
            R.id.button11,
            R.id.button12,
            R.id.button13,
            R.id.button14,
            R.id.button15,
            R.id.button16,
            R.id.button17,
            R.id.button18,
            R.id.button19,
            R.id.button20,
            R.id.button21,
    };

    /**
     * The three views overlap in the layout, and each start path makes exactly one of them
     * visible; startCamera refuses to run if any of the three is missing from the layout.
     */
    private MjpegView mjpegView = null;
    private LiveView liveView = null;
    private LiveView liveViewH264 = null;
    /**
     * Created lazily and reused by both RTSP paths; setModePicture switches it between a one-frame
     * grab and continuous video rather than creating a new object per start.
     */
    private LiveUtilsH264 liveRtspObject ;

    /**
     * Records which view the last start path used. startCamera and stopCamera read it to decide
     * which view to stop, so a start path that returns without setting it leaves the previous kind
     * in charge.
     */
    private ViewKind viewKind = ViewKind.MJPEG_VIEW;
    private AlertDialog passwordDialog ;

    /**
     * Filled through setErrorMessage by the background tasks; displayError shows it and then
     * resets it to a single space, so each message appears once.
     */
    private String errorMessage = "";
    /**
     * Set by the photo button in photo mode just before the camera is restarted; the tasks read it
     * back through isTakeSnapshot and can clear it through setTakeSnapshot.
     */
    private boolean takeSnapshot = false;
    /**
     * Lowered while the spinner is rebuilt or moved from code, and raised again once that is done.
     */
    private boolean initializationDone = false;
    /**
     * Non-null from the moment a single RTSP photo grab is started until stopCamera joins and
     * clears it; while it is set, startRtspPhotoCamera refuses to start another grab.
     */
    private Thread liveViewH264Thread = null;

    /**
     * Overlay for error and status text, drawn above the video views (Z of 1) and moved with
     * whichever view is dragged.
     */
    private TextView textView;

    public MjpegActivity() {
        super();
    }


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Configuration is loaded before the theme is chosen and before super.onCreate, because a
        // theme only affects views inflated after setTheme and the style comes from StyleUtils.
        Logger.debug(TAG, "onCreate");

        GrantPermissions.grantPermission(this);
        loadConfigurationOnce(this, true, true);

        // An empty general password counts as already valid, which makes showPasswordDialog return
        // at once and lets the layout listener start the camera; a non-empty password leaves the
        // static flag as it was.
        String generalPassword = Config.getInstanceGeneralPassword();
        if(StringsUtils.isEmpty(generalPassword)) {
            Logger.debug(TAG, "No Password so it is valid");
            passwordValid = true ;
        }

        int style = StyleUtils.getStyle(this) ;
        this.setTheme( style );

        super.onCreate(savedInstanceState);

        // An ACTION_VIEW intent with an http or https URL sets the configured IP address to the
        // bare host. Any other action, such as a normal launcher start, clears it to an empty
        // string. A VIEW intent with another scheme leaves the address unchanged.
        Intent intent = getIntent();
        if(intent != null) {
            String action = intent.getAction() ;
            if(action != null && action.compareTo(Intent.ACTION_VIEW) == 0) {
                String scheme = intent.getScheme();
                Logger.debug(TAG, "ACTION_VIEW scheme : " + scheme);

                Uri uri = intent.getData();
                String url = uri.toString();
                Logger.debug(TAG, "URI : " + url);

                if((scheme.compareTo("http") == 0) || (scheme.compareTo("https") == 0)) {
                    String ip_address = scheme + "://" ;
                    String address = correctAddress(url, ip_address) ;
                    Config.setInstanceIpAddress(address);
                }
            } else {
                Logger.debug(TAG, "Resetting IP Address") ;
                Config.setInstanceIpAddress("");
            }
        }

        // Version
        ILiveUtils liveRtspType = new LiveUtilsBase();
        String version = liveRtspType.getVersion();
        Logger.info(TAG, "Version :" + version);

        takeSnapshot = false;
        // The layout must be inflated here, before the findViewById calls below; otherwise those
        // calls would find no views.
        this.setContentView(R.layout.main);

        liveRtspType.liveSetDebugTrace(Config.getDebugLevel(), Config.getTraceLevel());

        // With a custom menu, MCActionBar inflates its own bar layout; otherwise the standard
        // action bar gets a home-as-up drawer icon and the app logo.
        if(Config.getInstanceUseCustomMenu()) {
            // Custom
            actionBar = new MCActionBar(this, this, R.layout.action_bar_main);
            actionBar.setTitle(R.string.app_name);
        } else {
            // Regular Operation
            actionBar = new MCActionBar(this);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);
            actionBar.setTitle(R.string.app_name);
            actionBar.setIcon(R.drawable.ic_chonchon);
        }

        getSharedPreferences("SAVED_VALUES", 0);

        viewKind = ViewKind.MJPEG_VIEW;
        // The cast assumes that R.id.mjpegView is an MjpegView; a missing view only skips the
        // setup here, and startCamera later refuses to start.
        mjpegView = (MjpegView) findViewById(R.id.mjpegView);
        if(mjpegView != null) {
            mjpegView.setMjpegViewName("mjpegView");
            // Temporary dimensions
            mjpegView.setPictureDimension(640, 480);
        }

        liveView = (LiveView) findViewById(R.id.liveView);
        liveViewH264 = (LiveView) findViewById(R.id.liveViewH264);

        // The buttons and the spinner are filled from CameraList, which loadConfigurationOnce has
        // just populated.
        initCameraButtons();
        updateCameraSpinner();

        boolean startButton = true;
        // Start is enabled and Stop disabled until some start path actually begins a stream.
        enableStartStopButtons(startButton, false);

        textView= (TextView) findViewById(R.id.textView) ;
        // Left gravity, a transparent background and a Z above the video views let the error text
        // overlay the picture without hiding it.
        textView.setGravity(Gravity.LEFT);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setZ(1.0f);

        CheckBox internetMode = (CheckBox) findViewById(R.id.internetMode);
        boolean bInternetMode = Config.getInstanceInternetMode();
        // The checkbox starts from the saved mode because startCamera reads the checkbox, not
        // Config, to decide which URL to use.
        internetMode.setChecked(bInternetMode);

        // rootGridWidth and rootGridHeight are still zero before the first layout pass, so sizing
        // and the first camera start wait for this listener.
        rootGridLayout = (GridLayout) findViewById(R.id.rootgridlayout);
        ViewTreeObserver viewTreeObserver = rootGridLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logger.debug(TAG, "onGlobalLayout");
                    // The listener removes itself first, so the sizing and the automatic camera
                    // start run only for the first layout pass and not on every later relayout.
                    rootGridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    traceCameraButtons();
                    rootGridWidth = rootGridLayout.getWidth();
                    rootGridHeight = rootGridLayout.getHeight();

                    // Adjust size of buttons according to the number of button
                    actionBar.adjustButtons(MjpegActivity.this);

                    // With at least one camera configured, the current camera is sized into the
                    // south-east position and started only if the password is already valid;
                    // otherwise the password dialog's OK handler starts it.
                    int cameraCount = CameraList.getCount();
                    if (cameraCount > 0) {
                        Camera camera = Config.getInstanceCurrentCamera() ;

                        resizeTheViewSouthEast(camera);
                        ActionsUtils.setListener(MjpegActivity.this, mjpegView, camera);
                        ActionsUtils.setListener(MjpegActivity.this, liveView, camera);
                        ActionsUtils.setListener(MjpegActivity.this, liveViewH264, camera);

                        ActionsUtils.enableMovementButtons(MjpegActivity.this, camera);

                        if (camera != null) {
                            if (passwordValid) {
                                // Start the current selected camera
                                startCamera(camera, PositionLineColumn.SOUTH_EAST);
                            }
                        }
                    } else {
                        // With no cameras and permissions granted, the user is offered an ONVIF
                        // network search; the dialog cannot be dismissed by touching outside it,
                        // and "no" simply closes it.
                        if (GrantPermissions.getPermissionGranted()) {
                            Camera camera = Config.getInstanceCurrentCamera();

                            ActionsUtils.setListener(MjpegActivity.this, mjpegView, camera);
                            ActionsUtils.setListener(MjpegActivity.this, liveView, camera);
                            ActionsUtils.setListener(MjpegActivity.this, liveViewH264, camera);

                            ActionsUtils.enableMovementButtons(MjpegActivity.this, null);

                            new AlertDialog.Builder(MjpegActivity.this, StyleUtils.getAlertSyle(MjpegActivity.this))
                                    .setTitle(R.string.searchcameras)
                                    .setMessage(R.string.nocamerafound)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            Logger.debug(TAG, "AlertDialog :" + id);
                                            Logger.debug(TAG, "onvif");

                                            // The list of found cameras is emptied so that the
                                            // search screen only shows results from this run;
                                            // onActivityResult then rebuilds the buttons and
                                            // spinner for REQUEST_ONVIF_SETTINGS.
                                            CameraFoundList.clear();

                                            Intent myIntent = new Intent(MjpegActivity.this, OnVifActivity.class);
                                            // Onvif search request
                                            startActivityForResult(myIntent, IntentRequests.REQUEST_ONVIF_SETTINGS);
                                        }
                                    })
                                    .setNegativeButton(R.string.no, null)
                                    .show();
                        } else
                            Logger.warn(TAG, "onCreate - Permissions not Granted");
                    }
                }
            });
        }

        // Each view gets a listener that handles drags, pinches and taps; a null view is skipped
        // inside setOnTouchListener.
        setOnTouchListener(mjpegView);
        setOnTouchListener(liveView);
        setOnTouchListener(liveViewH264);


        // Firebase setup is wrapped so that any exception is only logged and never aborts
        // onCreate; the token arrives asynchronously and is stored in Config when the task
        // succeeds.
        try {
            // Try to manage Firebase
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);

            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        Logger.warn(TAG, "getInstanceId failed", task.getException());
                        return;
                    }

                    // Get the FCM token
                    String token = task.getResult() ;
                    Config.setInstanceFcmToken(token);
                    Logger.info(TAG, "FCM Token received");
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, "Firebase Exception :"  + e);
        }

        // Only logs whether each known network uses Wi-Fi; the result does not affect which camera
        // address is used.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            Network[] networks = connectivityManager.getAllNetworks();
            if(networks != null) {
                for(Network network : networks) {
                    NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network) ;
                    if(nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)){
                        Logger.info(TAG, "Connected to WIFI");
                    } else {
                        Logger.info(TAG, "Not Connected to WIFI");
                    }
                }
            } else {
                Logger.info(TAG, "No Network found") ;
            }
        } catch (Exception e) {
            Logger.error(TAG, "ConnectivityManager Exception :"  + e);
        }

        // The version check is done after the password dialog so that both can appear on a first
        // start; the static flag limits it to one check per process.
        initializationDone = true;

        // First start
        showPasswordDialog();

        if(checkNewVersionDone == false) {
            VersionUtils.checkNewVersion(this);
            checkNewVersionDone = true ;
        }
    }

    /**
     * Returns at once when the password is already valid. Otherwise it builds a masked-input
     * dialog, whose OK starts the current camera on a match or leaves the screen on a mismatch.
     * Cancel and back both cancel the dialog, which reaches onCancel and onDismiss; these leave
     * the screen unless the stored entry matches.
     */
    private void showPasswordDialog() {
        Logger.debug(TAG, "passwordDialog");

        if(passwordValid == true)
            return ;

        AlertDialog.Builder builder;

        // On Lollipop and later the dialog uses the app's alert style; older platforms get the
        // default builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, StyleUtils.getAlertSyle(this));
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle(R.string.passwordtitle);
        builder.setMessage(R.string.password);

        // Cleared before each showing, so onDismiss and onCancel compare against what is typed
        // this time and not against an earlier entry.
        passwordEntered = "";

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(input);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is copied into the static field before the comparison because the
                // dismiss listener, which runs after this click, checks the same field.
                passwordEntered = input.getText().toString();

                String password = Config.getInstanceGeneralPassword() ;
                if(passwordEntered != null && passwordEntered.equals(password)) {
                    passwordValid = true ;
                    Camera camera = Config.getInstanceCurrentCamera();
                    if (camera != null) {
                        // Start the current selected camera
                        startCamera(camera, PositionLineColumn.SOUTH_EAST);
                    }
                } else {
                    Logger.debug(TAG, "Password do not match") ;
                    onBackPressed();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setIcon(R.drawable.ic_chonchon);

        // The activity itself is registered as both dismiss and cancel listener; those callbacks
        // test the dialog reference against passwordDialog, so other dialogs using this activity
        // as listener are ignored.
        builder.setOnDismissListener(this);
        builder.setOnCancelListener(this);

        // show() returns the created dialog, whose reference onDismiss and onCancel need for their
        // identity test.
        passwordDialog = builder.show();
    }

    /**
     * Attaches a scale/move/click listener to a video view. Zoom gestures are only logged. Moves
     * drag the view when full screen is off and picture moving is enabled. A tap refreshes the
     * action listeners and may restart the camera.
     */
    private void setOnTouchListener(View view) {
        if(view == null)
            return ;

        view.setOnTouchListener(new MCScaleListener(this, view) {
            @Override
            public void onZoomIn(View view, float fRatioX, float fRatioY, float fBeginX, float fBeginY, float fCurrentX, float fCurrentY) {
                Logger.debug(TAG, "onZoomIn :" + fRatioX + "/" + fRatioY);
            }

            @Override
            public void onZoomOut(View view, float fRatioX, float fRatioY, float fBeginX, float fBeginY, float fCurrentX, float fCurrentY) {
                Logger.debug(TAG, "onZoomOut :" + fRatioX + "/" + fRatioY);
            }

            @Override
            public void onMove(View view, float fDx, float fDy) {
                Logger.debug(TAG, "onMove :" + fDx + "/" + fDy);
                // Example: a view at x=100 dragged with fDx=15 moves to x=115; the text overlay
                // and action buttons are then re-placed around the view's new position.
                boolean bFullScreen = Config.getInstanceFullScreen();
                if (bFullScreen == false) {
                    boolean enableMovePicture = Config.getInstanceEnableMovePicture();
                    if (enableMovePicture) {
                        float oldX = view.getX();
                        float oldY = view.getY();
                        float newX = oldX + fDx;
                        float newY = oldY + fDy;
                        view.setX(newX);
                        view.setY(newY);
                        view.invalidate();

                        // Adjust size of TextView to move relatively to the new photo location
                        VideoUtils.resizeAndPositionTextView(textView, view);
                        VideoUtils.positionActionButtons(MjpegActivity.this, view);
                    }
                }
            }

            @Override
            public void onClick(View view) {
                Logger.debug(TAG, "onClick");
                Camera camera = Config.getInstanceCurrentCamera() ;

                ActionsUtils.setListener(MjpegActivity.this, mjpegView, camera);
                ActionsUtils.setListener(MjpegActivity.this, liveView, camera);
                ActionsUtils.setListener(MjpegActivity.this, liveViewH264, camera);

                ActionsUtils.enableMovementButtons(MjpegActivity.this, camera);

                // In video mode a tap only restarts the camera when the view of the current kind
                // is idle (the MJPEG view is not active, or a live view has no RTSP object), so
                // tapping a running stream does not interrupt it. In photo mode every tap fetches
                // a fresh picture.
                if(Config.getInstanceVideoMode()) {
                    if (mjpegView != null && ViewKind.MJPEG_VIEW.equals(viewKind) && (mjpegView.isActive() == false)) {
                        startCamera(camera, PositionLineColumn.DEFAULT) ;
                    } else if (liveView != null && ViewKind.LIVE_VIEW.equals(viewKind) && (liveView.getLiveRtspObject() == null)) {
                        startCamera(camera, PositionLineColumn.DEFAULT) ;
                    } else if (liveViewH264 != null && ViewKind.LIVE_H264_VIEW.equals(viewKind) && (liveViewH264.getLiveRtspObject() == null)) {
                        startCamera(camera, PositionLineColumn.DEFAULT) ;
                    }
                } else {
                    startCamera(camera, PositionLineColumn.DEFAULT) ;
                }
            }
        });
    }

    public String correctAddress(String strUrl, String ip_address) {
        Logger.debug(TAG, "Address : " + strUrl + " is OK");

        strUrl = strUrl.replace(ip_address, "");
        int pos_slash = strUrl.indexOf('/');
        int pos_colon = strUrl.indexOf(':');
        if ((pos_colon > 0) && ((pos_slash < 0) || (pos_colon < pos_slash)))
            strUrl = strUrl.substring(0, pos_colon);
        else if (pos_slash > 0)
            strUrl = strUrl.substring(0, pos_slash);

        Logger.debug(TAG, "Address Corrected : " + strUrl);
        return strUrl;
    }

    /**
     * Only the app's own permission request is handled, and only its first result decides. On a
     * grant, the configuration is reloaded and the app is relaunched through its launch intent
     * with CLEAR_TOP, so that the screen is rebuilt with the new permissions. A denial is only
     * logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case GrantPermissions.MC_MANIFEST_PERMISSIONS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GrantPermissions.setPermissionGranted(true);
                    Logger.info(TAG, "onRequestPermissionsResult : Permission Granted");

                    // Reload Configuration
                    boolean requestPermissions = true;
                    loadConfigurationOnce(this, true, requestPermissions);

                    // Restart Activity
                    Context baseContext = getBaseContext();
                    PackageManager packageManager = baseContext.getPackageManager();
                    String packageName = baseContext.getPackageName();
                    Intent i = packageManager.getLaunchIntentForPackage(packageName);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else {
                    Logger.info(TAG, "onRequestPermissionsResult : Permission Denied");
                }
                return;
            }
        }
    }

    /**
     * Position 0 of the spinner is a blank entry, so spinner position = camera index + 1
     * throughout the class. Example: cameras "A" and "B" give ["", "A", "B"], and selecting "B"
     * (position 2) corresponds to index 1.
     */
    public void updateCameraSpinner() {
        initializationDone = false;

        ArrayList<Camera> cameraList = CameraList.getInstanceCameraList() ;

        String[] spinnerArray = new String[cameraList.size() + 1];
        spinnerArray[0] = "";
        for (int i = 0; i < cameraList.size(); i++) {
            int index = i + 1;
            Camera camera = cameraList.get(i);
            spinnerArray[index] = camera.getName();
        }

        Spinner spinner = (Spinner) findViewById(R.id.cameras);
        // The spinner is disabled while its adapter is replaced and re-enabled afterwards.
        spinner.setEnabled(false);

        //create an adapter to describe how the items are displayed, adapters are used in several places in android.
        //There are multiple variations of this, but this is the basic variant.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);

        //set the spinners adapter to the previously created one.
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);

        spinner.setEnabled(true);

        //if you want to set any action you can do in this listener
        spinner.setOnItemSelectedListener(this);

        //if you want to set any action when touch of spinner
        spinner.setOnTouchListener(this);
        initializationDone = true;
    }

    @Override
    public void displayError() {
        ActivityUtils.displayError(this, textView, errorMessage);
        errorMessage = Constantes.ONE_SPACE;
    }

    /**
     * Clears first and then shows, the reverse of displayError, so the overlay is blanked
     * immediately; startCamera calls this before every start.
     */
    public void displayNoError() {
        errorMessage = Constantes.ONE_SPACE;

        ActivityUtils.displayError(this, textView, errorMessage);
    }

    /**
     * Logs the screen position, size and visibility of every camera button. The values are
     * meaningful only after layout, which is why onCreate calls it from the global layout
     * listener.
     */
    public void traceCameraButtons() {
        for(int i = 0 ; i < buttonArray.length ; i++) {
            Button button = (Button) findViewById(buttonArray[i]);
            if (button != null) {
                int[] location = new int[2] ;
                button.getLocationOnScreen(location);

                Logger.debug(TAG, "Button Position #" + i +
                        " - X=" + location[0] +
                        " - Y=" + location[1] +
                        " - W=" + button.getWidth() +
                        " - H=" + button.getHeight() +
                        " - " + button.getVisibility());
            }
        }
    }

    /**
     * Labels one button per camera with the uppercased first letter of its name, in italics when
     * the camera's URL for the current internet mode is RTSP. It stops after 21 buttons. nbButton
     * counts only buttons found in the layout, so visibility is applied to that many.
     */
    public void initCameraButtons() {
        Logger.debug(TAG, "initCameraButtons");

        int nbButton = 0 ;
        ArrayList<Camera> cameraList = CameraList.getInstanceCameraList() ;
        if(cameraList != null){
            for (int i = 0 ; i < cameraList.size() ; i++) {
                Camera camera = cameraList.get(i);
                // Cameras beyond the 21st get no button and can only be chosen from the spinner.
                if (nbButton >= buttonArray.length)
                    break;

                Button button = (Button) findViewById(buttonArray[nbButton]);
                if (button != null) {
                    String text = camera.getName();
                    // Example: "garden" becomes "G"; a one-letter name is kept and an empty name
                    // leaves the button blank.
                    if (text.length() > 1)
                        text = text.substring(0, 1);

                    if (camera.isVideoRtsp(Config.getInstanceInternetMode())) {
                        // RTSP cameras are shown in italic
                        button.setTypeface(null, Typeface.ITALIC);
                        button.setText(text.toUpperCase());
                    } else
                        button.setText(text.toUpperCase());

                    nbButton++ ;
                }
            }
        }

        // Buttons in use are shown; the rest are made INVISIBLE rather than GONE, so they keep
        // their grid slots and the layout does not shift.
        for(int i = 0 ; i < nbButton ; i++) {
            Button button = (Button) findViewById(buttonArray[i]);
            if(button != null) {
                button.setVisibility(View.VISIBLE);
            }
        }

        for(int i = nbButton ; i < buttonArray.length ; i++) {
            Button button = (Button) findViewById(buttonArray[i]);
            if(button != null) {
                button.setVisibility(View.INVISIBLE);
            }
        }

        traceCameraButtons();
    }

    @Override
    public void enableStartStopButtons(boolean bStartButton, boolean bStopButton) {
        Button buttonStart = (Button) findViewById(R.id.buttonstart);
        if(buttonStart != null)
            buttonStart.setEnabled(bStartButton);

        Button buttonStop = (Button) findViewById(R.id.buttonstop);
        if(buttonStop != null)
            buttonStop.setEnabled(bStopButton);
    }

    /**
     * Used when the needed URL is empty: the MJPEG view is made visible and sized, then a
     * background thread draws the "URL is empty" text on a placeholder bitmap chosen by height. A
     * height of 480 uses empty480, and every other height uses empty720. It always returns false,
     * so startCamera reports that no stream was started.
     */
    private boolean startCameraUrlEmpty(Camera camera, PositionLineColumn positionLineColumn) {
        if (camera == null) {
            return false ;
        }

        // viewKind becomes MJPEG_VIEW so that the next stopCamera targets the view that holds the
        // placeholder.
        viewKind = ViewKind.MJPEG_VIEW;
        mjpegView.setVisibility(View.VISIBLE);
        liveView.setVisibility(View.INVISIBLE);
        liveViewH264.setVisibility(View.INVISIBLE);
        resizeTheView(camera, positionLineColumn);

        Resources resources = this.getResources();
        String strUrlEmpty = resources.getString(R.string.urlisempty);
        int nHeight ;
        if (Config.getInstanceVideoMode()) {
            int nWidth = camera.getVideoWidth();
            nHeight = camera.getVideoHeight();
        } else {
            int nWidth = camera.getPhotoWidth();
            nHeight = camera.getPhotoHeight();
        }

        Bitmap tempBitmap  ;
        if (nHeight == 480)
            tempBitmap = BitmapFactory.decodeResource(resources,R.drawable.empty480);
        else if (nHeight == 720)
            tempBitmap = BitmapFactory.decodeResource(resources,R.drawable.empty720);
        else
            tempBitmap = BitmapFactory.decodeResource(resources,R.drawable.empty720);

        final Bitmap finalBitmap = tempBitmap;
        final String message = strUrlEmpty ;

        // Drawing is handed to a BaseThread rather than done inline in this method.
        BaseThread thread = new BaseThread(TAG + ".startCameraUrlEmpty") {
            @Override
            public void process() {
                mjpegView.displayTextOnBlack(finalBitmap, message);
            }
        };
        thread.start();

        return false;
    }

    /**
     * Starts a one-frame RTSP grab into the H.264 live view. The check and creation of the grab
     * thread run under liveViewH264ThreadLock. It returns false while an earlier grab thread is
     * still recorded; startCamera stops the H.264 kind first, and stopCamera's join clears that
     * record, so a fresh start normally proceeds.
     */
    private boolean startRtspPhotoCamera(final Camera camera, PositionLineColumn positionLineColumn) {
        synchronized (liveViewH264ThreadLock) {
            if(liveViewH264Thread != null) {
                return false;
            }

            if (camera == null) {
                return false;
            }

            if(liveRtspObject == null)
                liveRtspObject = new LiveUtilsH264();
            // The shared RTSP object is switched to picture mode and its previous bitmap cleared,
            // so an earlier frame is not shown again.
            liveRtspObject.setBitmap(null);
            liveRtspObject.setModePicture(true);

            viewKind = ViewKind.LIVE_H264_VIEW;
            mjpegView.setVisibility(View.INVISIBLE);
            liveView.setVisibility(View.INVISIBLE);
            liveViewH264.setVisibility(View.VISIBLE);

            // Photo dimensions are used unless the camera has no photo URL; in that case
            // startCamera fell back to the video URL, so the video dimensions apply.
            String strPhotoUrl = camera.getPhotoUrl(Config.getInstanceInternetMode());
            int nWidth = camera.getPhotoWidth();
            int nHeight = camera.getPhotoHeight();
            if (StringsUtils.isEmpty(strPhotoUrl)) {
                nWidth = camera.getVideoWidth();
                nHeight = camera.getVideoHeight();
            }

            liveViewH264.setVideoDimension(nWidth, nHeight);
            liveViewH264.setViewDimension(rootGridWidth, rootGridHeight);

            resizeTheView(camera, positionLineColumn);

            liveViewH264.setLiveRtspObject(liveRtspObject);
            Logger.debug(TAG, "startPlay :" + nWidth + "/" + nHeight);

            if (liveViewH264Thread == null) {
                // The thread starts the photo, waits for it, stops playback and detaches the RTSP
                // object from the view. The thread reference is kept after it ends, until
                // stopCamera joins and clears it.
                liveViewH264Thread = new BaseThread(TAG + ".startRtspPhotoCamera") {
                    @Override
                    public void process() {
                        liveViewH264.startPhoto(camera, liveRtspObject);
                        liveViewH264.waitPhoto();
                        liveViewH264.stopPlay();
                        liveViewH264.setLiveRtspObject(null);
                    }
                };
                liveViewH264Thread.start();
            }

            return true ;
        }
    }

    /**
     * Chooses the live view unless the camera disables live view and asks for video conversion, in
     * which case the H.264 view is used. Example: useLiveView=false and useVideoConversion=true
     * select LIVE_H264_VIEW, while any other combination selects LIVE_VIEW. Both branches place
     * the view at SOUTH_EAST whatever position was passed, and they show Stop because the stream
     * runs until stopped.
     */
    private boolean startRtspVideoCamera(Camera camera, PositionLineColumn positionLineColumn) {
        if (camera == null) {
            return false ;
        }

        boolean useLiveView = camera.getUseLiveView();
        boolean useVideoConversion = camera.getUseVideoConversion();

        if(USE_LIVE) {
            if (useLiveView) {
                viewKind = ViewKind.LIVE_VIEW;
                mjpegView.setVisibility(View.INVISIBLE);
                liveView.setVisibility(View.VISIBLE);
                liveViewH264.setVisibility(View.INVISIBLE);
            } else if (useVideoConversion) {
                viewKind = ViewKind.LIVE_H264_VIEW;
                mjpegView.setVisibility(View.INVISIBLE);
                liveView.setVisibility(View.INVISIBLE);
                liveViewH264.setVisibility(View.VISIBLE);
            } else {
                viewKind = ViewKind.LIVE_VIEW;
                mjpegView.setVisibility(View.INVISIBLE);
                liveView.setVisibility(View.VISIBLE);
                liveViewH264.setVisibility(View.INVISIBLE);
            }

            int nWidth = camera.getVideoWidth();
            int nHeight = camera.getVideoHeight();

            // The same lazily created RTSP object as the photo path, switched back to continuous
            // video.
            if (liveRtspObject == null)
                liveRtspObject = new LiveUtilsH264();
            liveRtspObject.setModePicture(false);

            if (ViewKind.LIVE_VIEW.equals(viewKind)) {
                boolean startButton = false;
                boolean stopButton = true;
                enableStartStopButtons(startButton, stopButton);

                liveView.setVideoDimension(nWidth, nHeight);
                liveView.setViewDimension(rootGridWidth, rootGridHeight);

                VideoUtils.resizeAndPositionLiveView(camera, true, rootGridWidth, rootGridHeight, liveView, PositionLineColumn.SOUTH_EAST);

                liveView.setLiveRtspObject(liveRtspObject);
                Logger.debug(TAG, "startPlay :" + nWidth + "/" + nHeight);

                // The overlay is fetched again by id and handed to the live view, so the playback
                // code can write status text into it.
                TextView textView = (TextView) findViewById(R.id.textView);
                liveView.setTextView(textView);
                liveView.startPlay(camera, liveRtspObject);
            } else {
                boolean startButton = false;
                boolean stopButton = true;
                enableStartStopButtons(startButton, stopButton);

                liveViewH264.setVideoDimension(nWidth, nHeight);
                liveViewH264.setViewDimension(rootGridWidth, rootGridHeight);

                VideoUtils.resizeAndPositionLiveView(camera, true, rootGridWidth, rootGridHeight, liveViewH264, PositionLineColumn.SOUTH_EAST);

                liveViewH264.setLiveRtspObject(liveRtspObject);
                Logger.debug(TAG, "startPlay :" + nWidth + "/" + nHeight);

                TextView textView = (TextView) findViewById(R.id.textView);
                liveViewH264.setTextView(textView);
                liveViewH264.startPlay(camera, liveRtspObject);
            }
        }  else {
            return startRtspPhotoCamera(camera, positionLineColumn) ;
        }

        return true ;
    }
    /**
     * RTSP cameras go to continuous video or a single-frame grab according to the video-mode flag
     * in Config, which startCamera has just copied from the checkbox.
     */
    private boolean startRtspCamera(Camera camera, PositionLineColumn positionLineColumn) {
        if (camera == null) {
            return false ;
        }

        if (Config.getInstanceVideoMode()) {
            return startRtspVideoCamera(camera, positionLineColumn) ;
        } else {
            return startRtspPhotoCamera(camera, positionLineColumn) ;
        }
    }

    /**
     * A camera with a photo URL gets a DoPhotoMjpegView task; one without gets a DoVideo task in
     * single-picture mode on its video URL. Start stays enabled and Stop disabled, because a photo
     * fetch ends on its own.
     */
    private boolean startMjpegPhotoCamera(Camera camera, PositionLineColumn positionLineColumn) {
        if (camera == null) {
            return false ;
        }

        Logger.debug(TAG, "DoPhotoMjpegView");
        boolean startButton = true;
        boolean stopButton = false;
        enableStartStopButtons(startButton, stopButton);

        String strPhotoUrl = camera.getPhotoUrl(Config.getInstanceInternetMode());
        if (StringsUtils.isNotEmpty(strPhotoUrl)) {
            try {
                DoPhotoMjpegView doPhotoMjpegView = new DoPhotoMjpegView(this, mjpegView, textView, actionBar);
                // The task runs on Config's current camera, which startCamera has just set to the
                // same camera passed in here.
                doPhotoMjpegView.execute(Config.getInstanceCurrentCamera());
            } catch (Exception e) {
                Logger.error(TAG, "Exception :" + e);
            }
        } else {
            try {
                // Only One Picture
                DoVideo doVideo = new DoVideo(this, mjpegView, textView, actionBar, true);
                doVideo.execute(Config.getInstanceCurrentCamera());
            } catch (Exception e) {
                Logger.error(TAG, "Exception :" + e);
            }
        }

        return true ;
    }
    /**
     * Starts a continuous DoVideo task on the MJPEG view and swaps the buttons, so that only Stop
     * is enabled while the stream runs.
     */
    private boolean startMjpegVideoCamera(Camera camera, PositionLineColumn positionLineColumn) {
        if (camera == null) {
            return false ;
        }

        Logger.debug(TAG, "DoVideo");

        boolean startButton = false;
        boolean stopButton = true;
        enableStartStopButtons(startButton, stopButton);

        try {
            DoVideo doVideo = new DoVideo(this, mjpegView, textView, actionBar);
            doVideo.execute(Config.getInstanceCurrentCamera());
        } catch (Exception e) {
            Logger.error(TAG, "Exception :" + e);
        }

        return true ;
    }
    /**
     * Shows the MJPEG view, titles the action bar with the current camera's name and sizes the
     * view with DEFAULT placement; the position passed in is not used for sizing. It then picks
     * the photo or video task from the video-mode flag.
     */
    private boolean startMjpegCamera(Camera camera, PositionLineColumn positionLineColumn) {
        if (camera == null) {
            return false ;
        }

        mjpegView.setVisibility(View.VISIBLE);
        liveView.setVisibility(View.INVISIBLE);
        liveViewH264.setVisibility(View.INVISIBLE);

        actionBar.setTitle(Config.getInstanceCurrentCamera().getName());

        viewKind = ViewKind.MJPEG_VIEW;

        resizeTheViewDefault(camera);

        if (Config.getInstanceVideoMode() == false) {
            return startMjpegPhotoCamera(camera, positionLineColumn) ;
        } else {
            return startMjpegVideoCamera(camera, positionLineColumn) ;
        }
    }

    @Override
    public boolean startCamera(Camera camera, PositionLineColumn positionLineColumn) {
        displayNoError();

        if(mjpegView == null) {
            Logger.debug(TAG,"mjpegView is null");
            return false ;
        }

        if(liveView == null) {
            Logger.debug(TAG,"liveView is null");
            return false ;
        }

        if(liveViewH264 == null) {
            Logger.debug(TAG,"liveViewH264 is null");
            return false ;
        }

        // An MJPEG view is stopped only when it is active, while either live kind is always
        // stopped, because the live views keep an RTSP object or a photo thread that must be
        // released before the next start.
        if (ViewKind.MJPEG_VIEW.equals(viewKind) && mjpegView.isActive() == true) {
            Logger.debug(TAG,"displayPhoto background Running");
            stopCamera();
        }

        if (ViewKind.LIVE_VIEW.equals(viewKind)) {
            Logger.debug(TAG,"displayPhoto background Running");
            stopCamera();
        }

        if (ViewKind.LIVE_H264_VIEW.equals(viewKind)) {
            Logger.debug(TAG,"displayPhoto background Running");
            stopCamera();
        }

        // The checkboxes are the source of truth: their state overwrites Config here, so a mode
        // set elsewhere in Config is replaced by what the UI shows.
        boolean bInternetMode = false ;
        CheckBox internetMode = (CheckBox) findViewById(R.id.internetMode);
        if(internetMode != null) {
            bInternetMode = internetMode.isChecked();
            Config.setInstanceInternetMode(bInternetMode);
        }

        boolean bVideoMode = false ;
        CheckBox videoMode = (CheckBox) findViewById(R.id.videoMode);
        if(videoMode != null) {
            bVideoMode = videoMode.isChecked();
            Config.setInstanceVideoMode(bVideoMode);
        }

        if(camera == null) {
            camera = Config.getInstanceCurrentCamera() ;
        }

        if(camera == null) {
            Logger.debug(TAG, "camera is null");
            return false ;
        }

        Config.setInstanceCurrentCamera(camera) ;

        String strCamera = "Camera Name :" + camera.getName() ;
        Logger.debug(TAG, strCamera);

        String strUrl = null ;
        if (bVideoMode) {
            strUrl = camera.getVideoUrl(bInternetMode) ;
            if (StringsUtils.isEmpty(strUrl)) {
                return startCameraUrlEmpty(camera, positionLineColumn);
            }
        } else {
            strUrl = camera.getPhotoUrl(bInternetMode) ;
            if (StringsUtils.isEmpty(strUrl)) {
                strUrl = camera.getVideoUrl(bInternetMode) ;
                if(StringsUtils.isEmpty(strUrl)) {
                    return startCameraUrlEmpty(camera, positionLineColumn);
                }
            }
        }

        if (strUrl.toLowerCase().startsWith("rtsp://".toLowerCase())) {
            return startRtspCamera(camera, positionLineColumn) ;
        } else {
            return startMjpegCamera(camera, positionLineColumn) ;
        }
    }

    /**
     * Shows any pending error message first. It then waits for a recorded photo-grab thread and
     * clears it, stops the view named by viewKind and re-enables Start. viewKind itself is left
     * unchanged, so a second call repeats the same stop.
     */
    public boolean stopCamera() {
        Logger.debug(TAG, "stopCamera");
        displayError();

        // ThreadUtils.join is called under the same lock that startRtspPhotoCamera uses, and
        // clearing the reference is what allows the next single-photo grab to start.
        synchronized (liveViewH264ThreadLock) {
            if (liveViewH264Thread != null) {
                ThreadUtils.join(liveViewH264Thread);
                liveViewH264Thread = null;
            }
        }

        if (ViewKind.MJPEG_VIEW.equals(viewKind)) {
            if (mjpegView != null && mjpegView.isActive() == true) {
                mjpegView.stopPlay();
            }
        }

        if (ViewKind.LIVE_VIEW.equals(viewKind)) {
            if (liveView != null) {
                liveView.stopPlay();
                // Detaching the RTSP object is also what the tap handler checks: a live view with
                // no object counts as idle and may be restarted.
                liveView.setLiveRtspObject(null);
            }
        }

        if (ViewKind.LIVE_H264_VIEW.equals(viewKind)) {
            if (liveViewH264 != null) {
                liveViewH264.stopPlay();
                liveViewH264.setLiveRtspObject(null);
            }
        }

        boolean startButton = true;
        boolean stopButton = false;
        enableStartStopButtons(startButton, stopButton);

        return true ;
    }

    /**
     * Resizes all three views for the camera and the video-mode flag, including the hidden ones,
     * so whichever is shown next already has its size. After each view it also re-places the text
     * overlay and the action buttons. The MJPEG view's bitmap is reset so that an earlier frame is
     * not drawn at the new size.
     */
    private void resizeTheView(Camera camera, PositionLineColumn positionLineColumn) {
        if(camera == null) {
            return ;
        }

        boolean bVideo = Config.getInstanceVideoMode();

        if(mjpegView != null) {
            VideoUtils.resizeAndPositionMjpegView(camera, bVideo, rootGridWidth, rootGridHeight, mjpegView, positionLineColumn);
            mjpegView.resetBitmap();

            VideoUtils.resizeAndPositionTextView(textView, mjpegView);
            VideoUtils.positionActionButtons(this, mjpegView);
        }

        if(liveView != null) {
            VideoUtils.resizeAndPositionLiveView(camera, bVideo, rootGridWidth, rootGridHeight, liveView, positionLineColumn);

            VideoUtils.resizeAndPositionTextView(textView, liveView);
            VideoUtils.positionActionButtons(this, liveView);
        }

        if(liveViewH264 != null) {
            VideoUtils.resizeAndPositionLiveView(camera, bVideo, rootGridWidth, rootGridHeight, liveViewH264, positionLineColumn);

            VideoUtils.resizeAndPositionTextView(textView, liveViewH264);
            VideoUtils.positionActionButtons(this, liveViewH264);
        }
    }

    /**
     * Convenience wrapper for SOUTH_EAST placement, used after camera changes and returns from
     * other screens.
     */
    private void resizeTheViewSouthEast(Camera camera) {
        if(camera == null) {
            return ;
        }

        PositionLineColumn positionLineColumn = PositionLineColumn.SOUTH_EAST ;
        resizeTheView(camera, positionLineColumn) ;
    }
    /**
     * Convenience wrapper for DEFAULT placement, used by the MJPEG start path.
     */
    private void resizeTheViewDefault(Camera camera) {
        if(camera == null) {
            return ;
        }

        PositionLineColumn positionLineColumn = PositionLineColumn.DEFAULT ;
        resizeTheView(camera, positionLineColumn) ;
    }

    @Override
    public void onClick(View view) {
        Logger.debug(TAG, "onClick :" + view.getId());
        displayError();

        if(ActionsUtils.doDoubleActions(this, Config.getInstanceCurrentCamera(), view.getId())) {
            return ;
        }

        if (view.getId() == R.id.policies) {
            Intent myIntent = new Intent(this, PoliciesWebActivity.class);
            // Policies request
            startActivityForResult(myIntent, IntentRequests.POLICIES);
            return ;
        }

        // Start stops any stream, re-places the views at SOUTH_EAST, refreshes the action
        // listeners for the current camera and then restarts it with DEFAULT placement.
        if (view.getId() == R.id.buttonstart) {
            stopCamera();

            Camera camera = Config.getInstanceCurrentCamera() ;

            resizeTheViewSouthEast(camera) ;
            ActionsUtils.setListener(this, mjpegView, camera);
            ActionsUtils.setListener(this, liveView, camera);
            ActionsUtils.setListener(this, liveViewH264, camera);

            ActionsUtils.enableMovementButtons(this, camera);

            startCamera(camera, PositionLineColumn.DEFAULT) ;

            return ;
        }

        if (view.getId() == R.id.buttonstop) {
            stopCamera();
            return ;
        }

        if (view.getId() == R.id.mjpegView) {
            Camera camera = Config.getInstanceCurrentCamera();

            if(camera != null) {
                startCamera(camera, PositionLineColumn.DEFAULT) ;
            }
            return ;
        }

        if (view.getId() == R.id.liveView) {
            Camera camera = Config.getInstanceCurrentCamera();

            if(camera != null) {
                startCamera(camera, PositionLineColumn.DEFAULT) ;
            }
            return ;
        }

        if (view.getId() == R.id.liveViewH264) {
            Camera camera = Config.getInstanceCurrentCamera();

            if(camera != null) {
                startCamera(camera, PositionLineColumn.DEFAULT) ;
            }
            return ;
        }

        // The checkbox has already toggled when this runs. The camera is stopped, the new mode is
        // stored in Config and the current camera restarts in that mode.
        if (view.getId() == R.id.videoMode) {
            Logger.debug(TAG, "CheckBox videoMode : " + Config.getInstanceVideoMode());
            stopCamera();

            boolean bVideoMode = false ;
            CheckBox videoMode = (CheckBox) findViewById(R.id.videoMode);
            if(videoMode != null) {
                bVideoMode = videoMode.isChecked();
                Config.setInstanceVideoMode(bVideoMode);
            }

            Camera camera = Config.getInstanceCurrentCamera() ;

            resizeTheViewSouthEast(camera) ;
            ActionsUtils.setListener(this, mjpegView, camera);
            ActionsUtils.setListener(this, liveView, camera);
            ActionsUtils.setListener(this, liveViewH264, camera);

            ActionsUtils.enableMovementButtons(this, camera);

            startCamera(camera, PositionLineColumn.DEFAULT) ;

            return ;
        }
        // Internet mode changes which URLs a camera uses and which buttons are italic. The new
        // mode is saved, and then the app is relaunched, or only the buttons are rebuilt when
        // RESTART_APPLICATION is false.
        if (view.getId() == R.id.internetMode) {
            Logger.debug(TAG, "CheckBox internetMode : " + Config.getInstanceInternetMode());
            stopCamera();

            boolean bInternetMode = false ;
            CheckBox internetMode = (CheckBox) findViewById(R.id.internetMode);
            if(internetMode != null) {
                bInternetMode = internetMode.isChecked();
                Config.setInstanceInternetMode(bInternetMode);
            }

            boolean internetMode_changed = true;
            saveConfigurationForActivity(this, true, true, false, internetMode_changed);

            if(RESTART_APPLICATION == false) {
                initCameraButtons();
                return;
            }

            Context baseContext = getBaseContext() ;
            PackageManager packageManager = baseContext.getPackageManager() ;
            String packageName = baseContext.getPackageName() ;
            Intent i = packageManager.getLaunchIntentForPackage(packageName);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            return ;
        }

        if (view.getId() == R.id.cameras) {
            Logger.debug(TAG, "On Click Spinner");
            return ;
        }

        int viewId = view.getId();
        // The explicit id list decides whether this is a camera button; the loop below then turns
        // the button back into its position i, which is both the Config camera index and the
        // CameraList number.
        if (viewId == R.id.button01 || viewId == R.id.button02 || viewId == R.id.button03
                || viewId == R.id.button04 || viewId == R.id.button05 || viewId == R.id.button06
                || viewId == R.id.button07 || viewId == R.id.button08 || viewId == R.id.button09
                || viewId == R.id.button10 || viewId == R.id.button11 || viewId == R.id.button12
                || viewId == R.id.button13 || viewId == R.id.button14 || viewId == R.id.button15
                || viewId == R.id.button16 || viewId == R.id.button17 || viewId == R.id.button18
                || viewId == R.id.button19 || viewId == R.id.button20 || viewId == R.id.button21)
        {
            stopCamera();

            for(int i = 0 ; i < buttonArray.length ; i++) {
                if(view.getId() == buttonArray[i]) {
                    Config.setInstanceCameraIndex(i);

                    // A position beyond the configured cameras yields no camera; the null check
                    // below then skips the start, and only the listeners are refreshed.
                    Camera camera = CameraList.getCameraByNum(i);
                    Config.setInstanceCurrentCamera(camera);

                    camera = Config.getInstanceCurrentCamera() ;
                    ActionsUtils.setListener(this, mjpegView, camera);
                    ActionsUtils.setListener(this, liveView, camera);
                    ActionsUtils.setListener(this, liveViewH264, camera);

                    ActionsUtils.enableMovementButtons(this, camera);

                    if (camera != null) {
                        // Log the camera Url
                        boolean bInternetMode = Config.getInstanceInternetMode();
                        if (Config.getInstanceVideoMode())
                            Logger.debug(TAG, "Video Url : " + camera.getVideoUrl(bInternetMode));
                        else
                            Logger.debug(TAG, "Photo Url : " + camera.getPhotoUrl(bInternetMode));

                        stopCamera();

                        resizeTheViewSouthEast(camera) ;
                        ActionsUtils.setListener(this, mjpegView, camera);
                        ActionsUtils.setListener(this, liveView, camera);
                        ActionsUtils.setListener(this, liveViewH264, camera);

                        ActionsUtils.enableMovementButtons(this, camera);

                        // The spinner is moved to position i + 1 because of its leading blank
                        // entry. initializationDone is lowered around this move because
                        // setSelection can trigger onItemSelected.
                        initializationDone = false;
                        Config.setInstanceCameraIndex(i);
                        Spinner spinner = (Spinner) findViewById(R.id.cameras) ;
                        spinner.setSelection(Config.getInstanceCameraIndex() + 1);
                        initializationDone = true;

                        // Start the current selected camera
                        startCamera(camera, PositionLineColumn.SOUTH_EAST);
                    }

                    return;
                }
            }

            return ;
        }

        // Ids not handled above, such as menu commands that also exist as on-screen buttons, go to
        // onClickId.
        if(onClickId(view.getId())) {
            return ;
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy()");

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(actionBar.getStandardMenu()) {
            this.getMenuInflater().inflate(R.layout.menu_main, menu);
        }

        return true;
    }

    @Override
    public boolean onClickId(int viewId) {
        boolean bRet = false;

        if (viewId == R.id.photorecorder) {
            Logger.debug(TAG, "Take Photo");
            // In video mode the running MJPEG view is asked to save its next frame, and a toast
            // confirms it when setSnapshot accepts. In photo mode the flag is set and the camera
            // restarted, so the fetch that follows can read it through isTakeSnapshot.
            if(Config.getInstanceVideoMode()) {
                if (mjpegView != null && mjpegView.setSnapshot(true)) {
                    ActivityUtils.toastIfNoNotification(this, R.string.phototaken);
                }
            } else {
                takeSnapshot = true;
                startCamera(Config.getInstanceCurrentCamera(), PositionLineColumn.DEFAULT) ;
            }

            bRet = true;
        } else if (viewId == R.id.reposition) {
            Camera camera = Config.getInstanceCurrentCamera() ;

            resizeTheViewSouthEast(camera) ;
            ActionsUtils.setListener(this, mjpegView, camera);
            ActionsUtils.enableMovementButtons(this, camera);

            bRet = true;
        } else if (viewId == R.id.fullscreen) {
            stopCamera();

            Camera camera = Config.getInstanceCurrentCamera();
            if(camera != null) {
                // Full screen picks the target screen by mode: RTSP video goes to LiveActivity and
                // other video to VideoActivity. In photo mode, Constantes.USE_PHOTO_ACTIVITY
                // chooses between PhotoActivity and PictureActivity. Without a current camera
                // nothing is opened, but the click still counts as handled.
                if (Config.getInstanceVideoMode()) {
                    if (camera.isVideoRtsp(Config.getInstanceInternetMode())) {
                        Intent myIntent = new Intent(this, LiveActivity.class);
                        startActivityForResult(myIntent, IntentRequests.REQUEST_LIVE);
                    } else {
                        Intent myIntent = new Intent(this, VideoActivity.class);
                        startActivityForResult(myIntent, IntentRequests.REQUEST_VIDEO);
                    }
                } else {
                    if(Constantes.USE_PHOTO_ACTIVITY) {
                        Intent myIntent = new Intent(this, PhotoActivity.class);
                        startActivityForResult(myIntent, IntentRequests.REQUEST_PHOTO);
                    } else {
                        Intent myIntent = new Intent(this, PictureActivity.class);
                        startActivityForResult(myIntent, IntentRequests.REQUEST_PICTURE);
                    }
                }
            }
            bRet = true;
        } else if (viewId == R.id.panorama) {
            stopCamera();

            Intent myIntent = new Intent(this, PanoramaActivity.class);
            startActivityForResult(myIntent, IntentRequests.REQUEST_PANORAMA);

            bRet = true;
        } else if (viewId == R.id.loadconfig) {
            // Clears the camera, model and control lists and the widget index list before
            // reloading, so the reload does not append to stale entries. Only the buttons are
            // rebuilt here; the spinner keeps its old entries.
            stopCamera();

            Logger.info(TAG, "Reset Camera, Model and Control Settings") ;
            CameraList.clear();
            Config.setInstanceWidgetCameraIndexList(new ArrayList<>());

            CameraModelList.clear();
            CameraControlList.clear();

            boolean requestPermissions = true ;
            loadConfiguration(this, true, requestPermissions);

            initCameraButtons() ;

            bRet = true;
        } else if (viewId == R.id.save || viewId == R.id.saveconfig) {
            stopCamera();
            boolean internetMode_changed = true;
            // Both save ids store the configuration, flagging internet mode as changed.
            saveConfigurationForActivity(this, true, true, true, internetMode_changed);

            bRet = true;
        } else if (viewId == R.id.settings) {
            stopCamera();

            Intent myIntent = new Intent(this, SettingsActivity.class);
            startActivityForResult(myIntent, IntentRequests.REQUEST_SETTINGS);

            bRet = true;
        } else if (viewId == R.id.about) {
            stopCamera();

            Intent myIntent = new Intent(this, AboutActivity.class);
            startActivityForResult(myIntent, IntentRequests.REQUEST_ABOUT);

            bRet = true;
        } else if (viewId == R.id.cast) {
            stopCamera();

            Intent myIntent = new Intent(this, ControlAppCompatActivity.class);
            startActivityForResult(myIntent, IntentRequests.REQUEST_CONTROL_CAST);

            // Cast returns directly instead of going through bRet, with the same outcome.
            return true;
        }

        if(bRet) {
            return bRet;
        }

        bRet = super.onClickId(viewId) ;
        return bRet;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = super.onOptionsItemSelected(item);
        if (bRet)
            return bRet;

        int id = item.getItemId();
        return onClickId(id);
    }

    @Override
    public boolean stopActivity() {
        stopCamera();

        return true ;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        initializationDone = false;
        stopCamera();

        // The spinner is looked up once; updateCameraSpinner later sets a new adapter on this same
        // view, so the getCount checks below already see the rebuilt list.
        Spinner spinner = (Spinner) findViewById(R.id.cameras) ;
        if(spinner == null) {
            Logger.debug(TAG, "cameraSpinner is null");
        }

        CheckBox videoModeCheckbox = (CheckBox) findViewById(R.id.videoMode) ;

        boolean startButton = true;
        boolean stopButton = false;
        enableStartStopButtons(startButton, stopButton);

        Camera camera = Config.getInstanceCurrentCamera() ;

        resizeTheViewSouthEast(camera) ;
        ActionsUtils.setListener(this, mjpegView, camera);
        ActionsUtils.setListener(this, liveView, camera);
        ActionsUtils.setListener(this, liveViewH264, camera);

        ActionsUtils.enableMovementButtons(this, camera);

        switch (requestCode) {
            case IntentRequests.REQUEST_PANORAMA :	// Panorama: set Spinner on the current Camera
                Logger.debug(TAG, "REQUEST_PANORAMA") ;
                if(spinner != null) {
                    if(Config.getInstanceCameraIndex() + 1 < spinner.getCount())
                        spinner.setSelection(Config.getInstanceCameraIndex() + 1);
                }
                break;

            // Settings may have added or removed cameras, so the buttons and spinner are rebuilt
            // before the selection is reset to the blank entry; the reset happens only when at
            // least one camera exists (count > 1).
            case IntentRequests.REQUEST_SETTINGS :  // Settings: refresh Camera List
                Logger.debug(TAG, "REQUEST_SETTINGS") ;
                initCameraButtons() ;
                updateCameraSpinner() ;

                if(spinner != null) {
                    if(spinner.getCount() > 1)
                        spinner.setSelection(0);
                }
                break;

            case IntentRequests.REQUEST_PHOTO :
            case IntentRequests.REQUEST_PHOTO_CAST :
                Logger.debug(TAG, "REQUEST_PHOTO");

                if(spinner != null) {
                    if(Config.getInstanceCameraIndex() + 1 < spinner.getCount())
                        spinner.setSelection(Config.getInstanceCameraIndex() + 1);
                    else
                        Logger.debug(TAG, "getInstanceCameraIndex out of Bounds");
                }
                break;

            case IntentRequests.REQUEST_ABOUT :
                Logger.debug(TAG, "REQUEST_ABOUT");

                if(spinner != null) {
                    if(spinner.getCount() > 1)
                        spinner.setSelection(0);
                }
                break;

            case IntentRequests.REQUEST_VIDEO :
            case IntentRequests.REQUEST_VIDEO_CAST :
                Logger.debug(TAG, "REQUEST_VIDEO");

                if(spinner != null) {
                    if(spinner.getCount() > 1)
                        spinner.setSelection(0);
                }
                break;

            case IntentRequests.REQUEST_RTSP :
            case IntentRequests.REQUEST_RTSP_CAST :
                Logger.debug(TAG, "REQUEST_RTSP");

                // Returning from the RTSP or live screens unchecks video mode, so the next
                // startCamera runs in photo mode.
                videoModeCheckbox.setChecked(false);
                if(spinner != null) {
                    if(spinner.getCount() > 1)
                        spinner.setSelection(0);
                }
                break;

            case IntentRequests.REQUEST_LIVE :
            case IntentRequests.REQUEST_LIVE_CAST :
                Logger.debug(TAG, "REQUEST_LIVE");

                videoModeCheckbox.setChecked(false);
                if(spinner != null) {
                    if(spinner.getCount() > 1)
                        spinner.setSelection(0);
                }
                break;

            case IntentRequests.REQUEST_PICTURE :
            case IntentRequests.REQUEST_PICTURE_CAST :
                Logger.debug(TAG, "REQUEST_PICTURE");

                if(spinner != null) {
                    if(Config.getInstanceCameraIndex() + 1 < spinner.getCount())
                        spinner.setSelection(Config.getInstanceCameraIndex() + 1);
                    else
                        Logger.debug(TAG, "getInstanceCameraIndex out of Bounds");
                }
                break;

            // After an ONVIF search, CameraList may hold new cameras, so the buttons and spinner
            // are rebuilt the same way as after settings.
            case IntentRequests.REQUEST_ONVIF_SETTINGS :  // Onvif search: refresh Camera List
                initCameraButtons();
                updateCameraSpinner();

                if(spinner != null) {
                    if(spinner.getCount() > 1)
                        spinner.setSelection(0);
                }
                break;
        }

        initializationDone = true;
    }

    /**
     * Can be called from a background task: the title change is posted to the main looper, because
     * views may only be changed on the UI thread.
     */
    public void setImageError() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new BaseRunnable(TAG + ".setImageError") {
            @Override
            public void process() {
                actionBar.setTitle(R.string.title_imageerror);
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        Logger.debug(TAG, "onItemSelected : " + position + "/" + id);
        displayError();

        String cameraName = parentView.getItemAtPosition(position).toString();
        Logger.debug(TAG, "onItemSelected : " + cameraName);

        Camera camera = CameraList.getCameraByName(cameraName) ;
        Config.setInstanceCameraIndex(CameraList.getCameraIndex(cameraName));
        if(camera != null) {
            Config.setInstanceCurrentCamera(camera);

            Logger.debug(TAG, "onItemSelected Start: " + cameraName);
            resizeTheViewSouthEast(camera) ;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        Logger.debug(TAG, "onNothingSelected ");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Logger.debug(TAG, "onTouch ");
        return false;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public boolean isTakeSnapshot() {
        return takeSnapshot;
    }

    @Override
    public void setTakeSnapshot(boolean takeSnaphot) {
        this.takeSnapshot = takeSnaphot;
    }

    @Override
    public void onBackPressed() {
        Logger.debug(TAG, "onBackPressed");

        boolean configChanged = true ;
        saveConfigurationForContext(this, false, true, false, true, configChanged);
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        Logger.debug(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if(dialogInterface == passwordDialog) {
            Logger.debug(TAG, "onDismiss passwordDialog");
            String password = Config.getInstanceGeneralPassword() ;
            if(passwordEntered == null || passwordEntered.equals(password) == false) {
                onBackPressed();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if(dialogInterface == passwordDialog) {
            Logger.debug(TAG, "onCancel passwordDialog");
            String password = Config.getInstanceGeneralPassword() ;
            if(passwordEntered == null || passwordEntered.equals(password) == false) {
                onBackPressed();
            }
        }
    }

    @Override
    public boolean startActivity() {
        return true;
    }

    @Deprecated
    public class RestartApp extends AsyncTaskCT<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            MjpegActivity.this.finish();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            MjpegActivity.this.startActivity(new Intent(MjpegActivity.this, MjpegActivity.class));
        }
    }

}
