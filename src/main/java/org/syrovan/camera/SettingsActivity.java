/*
 * Builds and runs the settings screen: it copies values from the shared Config into text fields,
 * checkboxes and spinners, and copies them back when the user saves, presses back or the activity
 * stops. One MCInputWatcher is attached to every editable field, and its changed flag decides
 * whether the back and stop paths pull the edits into Config. Spinners list camera models,
 * controls, dimensions, cameras, hardware codecs and themes. Add, copy, edit and remove buttons
 * change the shared lists and open editor activities, and their results refresh the matching
 * spinner. It also fetches and publishes the Firebase messaging token and can build curl test
 * commands around it.
 */
package org.syrovan.camera;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.syrovan.applicationid.ApplicationId;
import org.syrovan.camera.intent.IntentRequests;
import org.syrovan.camera.javascript.Foscam720Javascript;
import org.syrovan.camera.javascript.Heden720Javascript;
import org.syrovan.camera.normal.MCActionBar;
import org.syrovan.camera.normal.MCNormalActivityBase;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraControl;
import org.syrovan.config.CameraControlList;
import org.syrovan.config.CameraControlMove;
import org.syrovan.config.CameraControlURL;
import org.syrovan.config.CameraDimension;
import org.syrovan.config.CameraDimensionList;
import org.syrovan.config.CameraFoundList;
import org.syrovan.config.CameraList;
import org.syrovan.config.CameraModel;
import org.syrovan.config.CameraModelList;
import org.syrovan.config.Config;
import org.syrovan.config.MCStorage;
import org.syrovan.fcm.JsonFCM;
import org.syrovan.fcm.PublishFCMToken;
import org.syrovan.live.LiveCodecAudio;
import org.syrovan.live.LiveCodecVideo;
import org.syrovan.utils.CodecUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.NotificationUtils;
import org.syrovan.utils.StringsUtils;
import org.syrovan.utils.StyleUtils;
import org.syrovan.utils.ToastUtils;

/**
 * The activity is the click, item-selection and touch listener for its own views. Button clicks
 * arrive in onClick, menu items arrive through onOptionsItemSelected, which forwards to onClickId,
 * and spinner changes arrive in onItemSelected, so one id can be handled from either a button or a
 * menu entry.
 */
public class SettingsActivity extends MCNormalActivityBase {

	private static final String TAG = "SettingsActivity";
	
	/**
	 * Names of suitable hardware AVC codecs. Spinner position p maps to list index p-1 because
	 * position 0 holds an empty entry. updateH264Codec reloads this list every time it rebuilds
	 * the adapter, so the list that onItemSelected indexes into always matches what the spinner
	 * shows.
	 */
	private List<String> h264CodecList = null;
	/**
	 * Names of suitable PCM audio codecs, with the same offset-by-one mapping as the video list:
	 * spinner position 0 is the blank choice and position p is list entry p-1. updatePCMCodec
	 * keeps this list and the adapter built from the same result.
	 */
	private List<String> pcmCodecList = null;
	
	/**
	 * One watcher instance is shared by every text field and checkbox on the screen. Its
	 * initialization flag is turned on only after the fields have been filled, and its changed
	 * flag is what onBackPressed and onStop test before copying edits into Config. The save action
	 * clears the changed flag again.
	 */
	private MCInputWatcher inputWatcher =  null;

	/**
	 * The four id arrays below are parallel. Slot i in each refers to the controls for
	 * notification type i, and that same i is passed straight to the Config notification getters
	 * and setters. Each holds ten ids, so types 0 to 9 are shown and edited, and the loops in
	 * displayValues and retrieveValues use each array's own length.
	 */
	private int[] notificationCountIds = {
		R.id.notification0,	R.id.notification1,	R.id.notification2,	R.id.notification3,	R.id.notification4,	
		R.id.notification5,	R.id.notification6,	R.id.notification7,	R.id.notification8,	R.id.notification9,
	};
	/**
	 * These label ids are used only by the one-shot layout callback, which widens every label to
	 * the widest one so the count fields beside them line up in a column.
	 */
	private int[] notificationLabels = {
		R.id.notification0label,	R.id.notification1label,	R.id.notification2label,	R.id.notification3label,	R.id.notification4label,	
		R.id.notification5label,	R.id.notification6label,	R.id.notification7label,	R.id.notification8label,	R.id.notification9label,
	};
	private int[] notificationVibrateIds = {
		R.id.notification0vibrate,	R.id.notification1vibrate,	R.id.notification2vibrate,	R.id.notification3vibrate,	R.id.notification4vibrate,	
		R.id.notification5vibrate,	R.id.notification6vibrate,	R.id.notification7vibrate,	R.id.notification8vibrate,	R.id.notification9vibrate,
	};
	
	private int[] notificationSoundIds = {
		R.id.notification0sound,	R.id.notification1sound,	R.id.notification2sound,	R.id.notification3sound,	R.id.notification4sound,	
		R.id.notification5sound,	R.id.notification6sound,	R.id.notification7sound,	R.id.notification8sound,	R.id.notification9sound,
	};

    //-------------------------------------------------------------------------
	
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The configuration is loaded before the theme is chosen so that the style lookup and
    	// every Config getter used later in onCreate see the stored values rather than defaults.
    	loadConfigurationOnce(this, true, true);
    	// setTheme has to run before super.onCreate and setContentView, because a theme applied
    	// after the views are inflated does not restyle them.
    	setTheme(StyleUtils.getStyle(this));

		super.onCreate(savedInstanceState);

		// The watcher must exist before displayValues runs, since that method attaches it to every
		// field it fills.
		inputWatcher = new MCInputWatcher();

    	// Initial codec lists. updateH264Codec and updatePCMCodec, called a few lines below, query
    	// again and replace these lists, so the spinners and the lists end up built from the same
    	// result.
    	h264CodecList = CodecUtils.findSuitableVideoCodec(LiveCodecVideo.VIDEO_AVC, false);
    	pcmCodecList = CodecUtils.findSuitableAudioCodec(LiveCodecAudio.AUDIO_PCM, false);
		
        setContentView(R.layout.activity_settings);

		// A default action bar wrapper is created first and is replaced by the custom-layout
		// version when the custom menu option is on. Either way the actionBar field is non-null
		// before the layout callback and onCreateOptionsMenu use it.
		actionBar = new MCActionBar(this);
		// set the action bar title
		if (Config.getInstanceUseCustomMenu()) {
			// The custom bar is inflated from its own layout, and its own buttons stand in for the
			// standard options menu.
			actionBar = new MCActionBar(this, this, R.layout.action_bar_settings);
			// update the title
			actionBar.setTitle(R.string.settingstitle);
		} else {
			// With the standard bar, the home button is shown as an up affordance with a custom
			// indicator. A press on it reaches onOptionsItemSelected, which lets the base class
			// handle it before falling back to onClickId.
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);

			actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);
			
			// update the title
			actionBar.setTitle(R.string.settingstitle);
			
			// update the icon
			actionBar.setIcon(R.drawable.ic_chonchon);
		}
		
        // Sizes of views are only known after the first layout pass; getWidth returns 0 before
        // that. The label widths and the bar buttons are therefore adjusted in a global-layout
        // callback rather than directly in onCreate.
        GridLayout rootGridLayout = (GridLayout) findViewById(R.id.rootgridlayout);
        // schedule only a one shot callback
        ViewTreeObserver vtoGridLayout = rootGridLayout.getViewTreeObserver();
        // A dead ViewTreeObserver throws on addOnGlobalLayoutListener, so the listener is only
        // attached while the observer is alive.
        if (vtoGridLayout.isAlive()) {
            vtoGridLayout.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logger.debug(TAG, "onGlobalLayout");

                    ViewTreeObserver obs = rootGridLayout.getViewTreeObserver();
                    // The listener removes itself first. setWidth below requests another layout,
                    // and a listener still attached would run again on every later pass,
                    // re-measuring and re-setting widths each time.
                    obs.removeOnGlobalLayoutListener(this);

        			// Runs with this activity once the views have real sizes, which is why it sits
        			// in the layout callback and not in onCreate.
        			actionBar.adjustButtons(SettingsActivity.this);

		        	try {
		        		// The first pass finds the widest label and the second pass applies that
		        		// width to all of them. With widths of 80, 120 and 95 pixels, maxw ends as
		        		// 120 and all three labels become 120 wide. Ids that do not resolve to a
		        		// view are skipped in both passes, and if none resolve maxw stays 0.
		        		int maxw = 0;
				        for (int id : notificationLabels) {
				        	TextView lbl = (TextView) findViewById(id);
				        	if (lbl != null) {
				        		int w = lbl.getWidth();
				        		if (w > maxw) {
				        			maxw = w;
				        		}
				        	}
				        }
				        // The second pass sets every label to the maximum. The widest label is set
				        // to its own width, so only the narrower ones change.
				        for (int id : notificationLabels) {
				        	TextView lbl = (TextView) findViewById(id);
				        	if (lbl != null) {
				        		lbl.setWidth(maxw);
				        	}
				        }
		        	} catch(Exception e) {
		        		// Any failure while measuring or resizing is only logged, so the screen
		        		// still opens with uneven label widths instead of crashing the layout
		        		// callback.
		        		Logger.debug(TAG, "Exception : " + e);
		        	}
                }
            });
        }

		// get params
        getIntent().getExtras();
        
        // Every spinner reports selections to this activity's onItemSelected. That method acts
        // only on the codec and theme spinners; selections on the other spinners are just logged
        // and read later through getSelectedItemId.
        Spinner spinnerCameras = (Spinner) findViewById(R.id.cameras);
        spinnerCameras.setOnItemSelectedListener(this);

        Spinner spinnerModels = (Spinner) findViewById(R.id.models);
        spinnerModels.setOnItemSelectedListener(this);

        Spinner spinnerDimensions = (Spinner) findViewById(R.id.dimensions);
        spinnerDimensions.setOnItemSelectedListener(this);

        // The codec spinners store the chosen codec name into Config immediately on selection, not
        // in retrieveValues. A save or back press therefore does not depend on the watcher to keep
        // the codec choice.
        Spinner spinnerH264Codec = (Spinner) findViewById(R.id.h264codec);
        spinnerH264Codec.setOnItemSelectedListener(this);
        Spinner spinnerPCMCodec = (Spinner) findViewById(R.id.pcmcodec);
        spinnerPCMCodec.setOnItemSelectedListener(this);

        // Theme selection is handled in onItemSelected, where a change asks whether to restart the
        // application.
        Spinner spinnerThemes = (Spinner) findViewById(R.id.themes);
        spinnerThemes.setOnItemSelectedListener(this);
        
        // update info fields
        updateModelSpinner();
        // The adapters are built before displayValues runs and before the watcher is marked
        // initialized. Each update method restores the previous selection only if it is still in
        // range; on first creation the selection starts at 0.
        updateControlSpinner();
        updateDimensionSpinner();
        updateCameraSpinner();
        updateH264Codec();
        updatePCMCodec();
        updateThemes();

        // display the content of the Configuration
        displayValues();
        
        // This call is made only after every field has been filled and every listener attached, so
        // the watcher is told initialization is over once all the programmatic setText and
        // setChecked calls above have run.
        inputWatcher.setInitializationDone(true);

        // A long press publishes the token through the same publisher as a short click, but passes
        // true as the last argument and shows a different success message. The check on the button
        // avoids a crash on layouts that lack it.
        Button publishfcmtoken = (Button) findViewById(R.id.publishfcmtoken);
        if (publishfcmtoken != null) publishfcmtoken.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
				// With an empty or missing token nothing is published and no message is shown.
				// Returning true consumes the long press in both cases, so the normal click
				// handler does not also fire for the same gesture.
				if (StringsUtils.isNotEmpty(Config.getInstanceFcmToken())) {
					Logger.info(TAG, "Publishing FCM Token (long):" + Config.getInstanceFcmToken());
					PublishFCMToken publish = new PublishFCMToken();
					if (publish.publish(SettingsActivity.this,SettingsActivity.this, false, true)) {
						ToastUtils.showLong(SettingsActivity.this, R.string.tokenpublishedlong);
					} else {
						ToastUtils.showLong(SettingsActivity.this, R.string.tokenpublisherror);
					}
				}
				return true;
            }
        });
        // Firebase setup is wrapped so that any exception thrown while getting the messaging
        // instance is logged and the rest of the screen keeps working, just without the token
        // refresh.
        try {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            // getToken is asynchronous. The listener runs later, after onCreate has returned, and
            // updates Config and the token views in place.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // On failure the token field keeps whatever displayValues put there from
                    // Config, and the publish buttons keep their layout state.
                    if (!task.isSuccessful()) {
                        Logger.warn(TAG, "getInstanceId failed", task.getException());
                        return;
                    }
        			// Get the new FCM token
            		String token = task.getResult();

            		// The fresh token replaces the stored one in Config and is shown in the
            		// read-only field. retrieveValues never reads this field back, so Config is
            		// the only place the token is kept.
            		Config.setInstanceFcmToken(token);        		
            		TextView fcmtoken = (TextView) findViewById(R.id.fcmtoken);
            		fcmtoken.setText(Config.getInstanceFcmToken());
            		fcmtoken.setEnabled(false);

            		Button publishfcmtoken = (Button) findViewById(R.id.publishfcmtoken);
            		Button unregisterfcmtoken = (Button) findViewById(R.id.unregisterfcmtoken);
            		// Each button is shown only when a token is present. INVISIBLE hides a button
            		// but keeps its space, so the layout does not shift when the token arrives. A
            		// null check guards each button separately because either one may be missing
            		// from the layout.
            		if (publishfcmtoken != null) {
            			if (StringsUtils.isEmpty(Config.getInstanceFcmToken())) {
            				publishfcmtoken.setVisibility(View.INVISIBLE);
            			} else {
            				publishfcmtoken.setVisibility(View.VISIBLE);
            			}
            		}
            		if (unregisterfcmtoken != null) {
            			if (StringsUtils.isEmpty(Config.getInstanceFcmToken())) {
            				unregisterfcmtoken.setVisibility(View.INVISIBLE);
            			} else {
            				unregisterfcmtoken.setVisibility(View.VISIBLE);
            			}
            		}

            		Logger.info(TAG, "FCM Token :" + token);
                }
            });
		} catch(Exception e) {
			Logger.error(TAG, "Firebase Exception :" + e);
		}
    }
    
    //-------------------------------------------------------------------------
    
	private void displayValues() {
    	// get reference to the TextView
    	TextView rtspnothingmaxseconds = (TextView) findViewById(R.id.rtsptimeoutedit);
        // modify the text ..
    	rtspnothingmaxseconds.setText(Config.getInstanceRtspNothingMaxSeconds().toString());
    	// displayValues uses one pattern for every setting: read Config, write it into the view,
    	// then attach the shared watcher. A text field shows an Integer setting through toString,
    	// so a null Integer from Config would throw here, while checkboxes take booleans directly.
    	rtspnothingmaxseconds.addTextChangedListener(inputWatcher);

    	TextView rtspbuffersize = (TextView) findViewById(R.id.rtspbufsizeedit);
    	rtspbuffersize.setText(Config.getInstanceRtspBufferSize().toString());
    	rtspbuffersize.addTextChangedListener(inputWatcher);

    	TextView maxjpegsize = (TextView) findViewById(R.id.maxjpegsizeedit);
    	maxjpegsize.setText(Config.getInstanceMaxJpegSize().toString());
    	maxjpegsize.addTextChangedListener(inputWatcher);

    	TextView textsize = (TextView) findViewById(R.id.textsizeedit);

        String str;
		// One decimal with Locale.US, so the separator is always a dot whatever the device locale.
		// This matches the US parsing in retrieveValues. For example, 14.0 is shown as "14.0" and
		// read back as 14.0.
		str = String.format(Locale.US, "%.1f", Config.getInstanceTextSize());
		textsize.setText(str);
    	textsize.addTextChangedListener(inputWatcher);

		TextView textsmallsize = (TextView) findViewById(R.id.textsmallsizeedit);
		str = String.format(Locale.US, "%.1f", Config.getInstanceTextSmallSize());
		textsmallsize.setText(str);
		textsmallsize.addTextChangedListener(inputWatcher);

		CheckBox usecustommenu = (CheckBox) findViewById(R.id.usecustommenu);
		usecustommenu.setChecked(Config.getInstanceUseCustomMenu());
		usecustommenu.setOnCheckedChangeListener(inputWatcher);

        CheckBox usecustommenuextra = (CheckBox) findViewById(R.id.usecustommenuextra);
        usecustommenuextra.setChecked(Config.getInstanceUseCustomMenuExtra());
        usecustommenuextra.setOnCheckedChangeListener(inputWatcher);

		TextView menuextraposition = (TextView) findViewById(R.id.menuextrapositionedit);
		// String settings such as this position, the IP address, the wake times and the URLs are
		// shown exactly as stored and saved back exactly as typed, with no validation.
		menuextraposition.setText(Config.getInstanceMenuExtraPosition());
		menuextraposition.addTextChangedListener(inputWatcher);

		CheckBox usehttpthread = (CheckBox) findViewById(R.id.usehttpthread);
		usehttpthread.setChecked(Config.getInstanceUseHttpThread());
		usehttpthread.setOnCheckedChangeListener(inputWatcher);

		CheckBox uselibcurl = (CheckBox) findViewById(R.id.uselibcurl);
		uselibcurl.setChecked(Config.getInstanceUseLibCurl());
		uselibcurl.setOnCheckedChangeListener(inputWatcher);

		CheckBox discardvideoframes = (CheckBox) findViewById(R.id.discardvideoframes);
		discardvideoframes.setChecked(Config.getInstanceDiscardVideoFrames());
		discardvideoframes.setOnCheckedChangeListener(inputWatcher);

		CheckBox discardaudioframes = (CheckBox) findViewById(R.id.discardaudioframes);
		discardaudioframes.setChecked(Config.getInstanceDiscardAudioFrames());
		discardaudioframes.setOnCheckedChangeListener(inputWatcher);

		CheckBox usegooglevideo = (CheckBox) findViewById(R.id.usegooglevideo);
		usegooglevideo.setChecked(Config.getInstanceUseGoogleVideoDecoder());
		usegooglevideo.setOnCheckedChangeListener(inputWatcher);

		CheckBox usegoogleaudio = (CheckBox) findViewById(R.id.usegoogleaudio);
		usegoogleaudio.setChecked(Config.getInstanceUseGoogleAudioDecoder());
		usegoogleaudio.setOnCheckedChangeListener(inputWatcher);

		CheckBox uselibav = (CheckBox) findViewById(R.id.uselibav);
		uselibav.setChecked(Config.getInstanceUseLibAV());
		uselibav.setOnCheckedChangeListener(inputWatcher);

		TextView castpanormacolumns = (TextView) findViewById(R.id.castpanoramacoledit);
		// The panorama column count is an int shown in decimal and parsed back with
		// Integer.parseInt.
		castpanormacolumns.setText(Integer.toString(Config.getInstancePanoramaColumns()));
		castpanormacolumns.addTextChangedListener(inputWatcher);

		TextView castpanoramascale = (TextView) findViewById(R.id.castpanoramascaleedit);
		// Two decimals with Locale.US. For example, a scale of 0.5 shows as "0.50", and
		// NumberFormat in retrieveValues parses it back to 0.5.
		str = String.format(Locale.US, "%.2f", Config.getInstanceCastPanoramaScale());
		castpanoramascale.setText(str);
		castpanoramascale.addTextChangedListener(inputWatcher);

    	TextView ipaddress = (TextView) findViewById(R.id.ipaddressedit);
    	ipaddress.setText(Config.getInstanceIpAddress());
    	ipaddress.addTextChangedListener(inputWatcher);

		CheckBox saveconfigexternally = (CheckBox) findViewById(R.id.saveconfigexternally);
		saveconfigexternally.setChecked(Config.getInstanceSaveConfigExternally());
		saveconfigexternally.setOnCheckedChangeListener(inputWatcher);

		CheckBox shareconfiguration = (CheckBox) findViewById(R.id.shareconfiguration);
		shareconfiguration.setChecked(Config.getInstanceSaveShareConfiguration());
		shareconfiguration.setOnCheckedChangeListener(inputWatcher);

		CheckBox enablenotifications = (CheckBox) findViewById(R.id.enablenotifications);
		enablenotifications.setChecked(Config.getInstanceEnableNotifications());
		enablenotifications.setOnCheckedChangeListener(inputWatcher);

		CheckBox queuepresentationtime = (CheckBox) findViewById(R.id.queuepresentationtime);
		queuepresentationtime.setChecked(Config.getInstanceQueuePresentationTime());
		queuepresentationtime.setOnCheckedChangeListener(inputWatcher);

		CheckBox wakedevice = (CheckBox) findViewById(R.id.wakedevice);
		wakedevice.setChecked(Config.getInstanceWakeDevice());
		wakedevice.setOnCheckedChangeListener(inputWatcher);

    	TextView wakedevicefrom = (TextView) findViewById(R.id.wakedevicefromedit);
    	wakedevicefrom.setText(Config.getInstanceWakeDeviceFrom());
    	wakedevicefrom.addTextChangedListener(inputWatcher);

    	TextView wakedeviceuntil = (TextView) findViewById(R.id.wakedeviceuntiledit);
    	wakedeviceuntil.setText(Config.getInstanceWakeDeviceUntil());
    	wakedeviceuntil.addTextChangedListener(inputWatcher);

		CheckBox throwExceptionOnIO = (CheckBox) findViewById(R.id.throwExOnIO);
		throwExceptionOnIO.setChecked(Config.getInstanceThrowExceptionOnIO());
		throwExceptionOnIO.setOnCheckedChangeListener(inputWatcher);

		CheckBox storelog = (CheckBox) findViewById(R.id.storelog);
		storelog.setChecked(Config.getInstanceStoreLog());
		storelog.setOnCheckedChangeListener(inputWatcher);

		CheckBox usefastqueue = (CheckBox) findViewById(R.id.usefastqueue);
		usefastqueue.setChecked(Config.getInstanceUseFastQueue());
		usefastqueue.setOnCheckedChangeListener(inputWatcher);

		CheckBox enablemovepicture = (CheckBox) findViewById(R.id.enablemovepicture);
		enablemovepicture.setChecked(Config.getInstanceEnableMovePicture());
		enablemovepicture.setOnCheckedChangeListener(inputWatcher);

		CheckBox fcmpicture = (CheckBox) findViewById(R.id.fcmpicture);
		fcmpicture.setChecked(Config.getInstanceFcmPicture());
		fcmpicture.setOnCheckedChangeListener(inputWatcher);

    	TextView releaseurl = (TextView) findViewById(R.id.releaseurledit);
    	releaseurl.setText(Config.getInstanceBetaVersionUrl());
    	releaseurl.addTextChangedListener(inputWatcher);

    	TextView generalpassword = (TextView) findViewById(R.id.generalpasswordedit);
    	generalpassword.setText(Config.getInstanceGeneralPassword());
    	generalpassword.addTextChangedListener(inputWatcher);

    	TextView generalpasswordconfirm = (TextView) findViewById(R.id.generalpasswordconfirmedit);
    	// Both the password field and its confirmation start with the stored password. Leaving
    	// both untouched therefore makes them equal on save, and the stored password is written
    	// back unchanged.
    	generalpasswordconfirm.setText(Config.getInstanceGeneralPassword());
    	generalpasswordconfirm.addTextChangedListener(inputWatcher);

    	TextView pushserverurl = (TextView) findViewById(R.id.pushserverurl);
    	pushserverurl.setText(Config.getInstancePushServerUrl());
    	pushserverurl.addTextChangedListener(inputWatcher);

    	TextView recordingframerate = (TextView) findViewById(R.id.recordingframeedit);
    	recordingframerate.setText(Config.getInstanceRecordingFrameRate().toString());
    	recordingframerate.addTextChangedListener(inputWatcher);

    	TextView recordingbuffers = (TextView) findViewById(R.id.recordingbuffersedit);
    	recordingbuffers.setText(Config.getInstanceRecordingBuffers().toString());
    	recordingbuffers.addTextChangedListener(inputWatcher);

    	TextView sockettimeout = (TextView) findViewById(R.id.sockettimeoutedit);
    	sockettimeout.setText(Config.getInstanceSocketTimeOutMillis().toString());
    	sockettimeout.addTextChangedListener(inputWatcher);

    	TextView connecttimeout = (TextView) findViewById(R.id.connecttimeoutedit);
    	connecttimeout.setText(Config.getInstanceConnectTimeOutMillis().toString());
    	connecttimeout.addTextChangedListener(inputWatcher);
    	TextView connexiontimeout = (TextView) findViewById(R.id.connexiontimeoutedit);
    	connexiontimeout.setText(Config.getInstanceConnexionRequestTimeOutMillis().toString());
    	connexiontimeout.addTextChangedListener(inputWatcher);

    	TextView recordingwidth = (TextView) findViewById(R.id.recordingwidthedit);
    	recordingwidth.setText(Config.getInstanceRecordingWidth().toString());
    	recordingwidth.addTextChangedListener(inputWatcher);

    	TextView debuglevel = (TextView) findViewById(R.id.debugleveledit);
    	debuglevel.setText(Config.getInstanceDebugLevel().toString());
    	debuglevel.addTextChangedListener(inputWatcher);

    	TextView tracelevel = (TextView) findViewById(R.id.traceleveledit);
    	tracelevel.setText(Config.getInstanceTraceLevel().toString());
    	tracelevel.addTextChangedListener(inputWatcher);

    	TextView maxnotificationhistory = (TextView) findViewById(R.id.maxnotificationhistoryedit);
    	maxnotificationhistory.setText(Config.getInstanceMaxNotificationHistory().toString());
    	maxnotificationhistory.addTextChangedListener(inputWatcher);

    	TextView savenotificationevery = (TextView) findViewById(R.id.savenotifeveryedit);
    	savenotificationevery.setText(Config.getInstanceSaveNotificationEvery().toString());
    	savenotificationevery.addTextChangedListener(inputWatcher);

		// Counts, vibrate and sound flags use array slot i as the notification index. The same
		// loops in retrieveValues read the values back by that index.
		for (int i=0; i<notificationCountIds.length; i++) {
	    	TextView notificationcount = (TextView) findViewById(notificationCountIds[i]);
	    	notificationcount.setText(Integer.toString(Config.getInstanceNotificationCount(i)));
	    	Logger.debug(TAG, "Notifification Count #"+i+"="+Config.getInstanceNotificationCount(i));
	    	notificationcount.addTextChangedListener(inputWatcher);
		}
		for (int i=0; i<notificationVibrateIds.length; i++) {
			CheckBox notificationvibrate = (CheckBox) findViewById(notificationVibrateIds[i]);
			notificationvibrate.setChecked(Config.getInstanceNotificationVibrate(i));
			notificationvibrate.setOnCheckedChangeListener(inputWatcher);
		}
		for (int i=0; i<notificationSoundIds.length; i++) {
			CheckBox notificationsound = (CheckBox) findViewById(notificationSoundIds[i]);
			notificationsound.setChecked(Config.getInstanceNotificationSound(i));
			notificationsound.setOnCheckedChangeListener(inputWatcher);
		}

    	// The token field is disabled so it acts as a read-only display. The copy button reads its
    	// text, and the Firebase callback in onCreate overwrites it when a new token arrives.
    	TextView fcmtoken = (TextView) findViewById(R.id.fcmtoken);
    	fcmtoken.setText(Config.getInstanceFcmToken());
    	fcmtoken.setEnabled(false);
    }
    
    //-------------------------------------------------------------------------
    
    private void retrieveValues() {
    	// get reference to the TextView
    	TextView rtspnothingmaxseconds = ((TextView) findViewById(R.id.rtsptimeoutedit));
    	// retrieveValues reverses displayValues. Each numeric field is parsed inside its own try
    	// block, so one bad entry is logged and skipped while the rest are still saved. A skipped
    	// field keeps its previous Config value, even though the screen still shows the rejected
    	// text.
    	String length_str = rtspnothingmaxseconds.getText().toString();	
        try {  
        	// Integer.parseInt throws on an empty string, on spaces, on a decimal such as "12.5"
        	// and on values beyond the int range, such as "3000000000". In each of these cases the
        	// catch below keeps the old timeout.
        	int length = Integer.parseInt(length_str);
        	Config.setInstanceRtspNothingMaxSeconds(length);
        } catch(Exception e) { 
        	Logger.debug(TAG, "retrieveValues : "+e);
        }  

    	TextView rtspbufsize = (TextView) findViewById(R.id.rtspbufsizeedit);
    	String bufsize_str = rtspbufsize.getText().toString();	
        try {  
        	int bufsize = Integer.parseInt(bufsize_str);
        	Config.setInstanceRtspBufferSize(bufsize);
        } catch(Exception e) { 
        	Logger.debug(TAG, "retrieveValues : "+e);
        }  

    	TextView maxjpegsize = (TextView) findViewById(R.id.maxjpegsizeedit);
    	String jpegsize_str = maxjpegsize.getText().toString();	
        try {  
        	int jpegsize = Integer.parseInt(jpegsize_str);
        	Config.setInstanceMaxJpegSize(jpegsize);
        } catch(Exception e) { 
        	Logger.debug(TAG, "retrieveValues : "+e);
        }  

    	TextView textsize = (TextView) findViewById(R.id.textsizeedit);
    	String textsize_str = textsize.getText().toString();	
        try {  
        	// NumberFormat with Locale.US accepts a dot as decimal separator and commas as
        	// grouping, and it parses the longest numeric prefix. For example, "14.5pt" gives
        	// 14.5. Text with no leading number makes parse throw a ParseException, which the
        	// catch treats like any other bad input.
        	float tsize = NumberFormat.getInstance(Locale.US).parse(textsize_str).floatValue();
        	Config.setInstanceTextSize(tsize);
        } catch(Exception e) { 
        	Logger.debug(TAG, "retrieveValues : "+e);
        }  

    	TextView textsmallsize = (TextView) findViewById(R.id.textsmallsizeedit);
    	String textsmallsize_str = textsmallsize.getText().toString();	
        try {  
        	// Float.parseFloat needs the whole trimmed string to be a number and always uses a
        	// dot, independent of the device locale. For example, "10.5" is accepted and "10,5"
        	// throws, leaving the previous small text size in Config.
        	float tsize = Float.parseFloat(textsmallsize_str);
        	Config.setInstanceTextSmallSize(tsize);
        } catch(Exception e) { 
        	Logger.debug(TAG, "retrieveValues : "+e);
        }  
   
		// Each checkbox is copied back as a plain boolean. Checkbox values cannot be invalid, so
		// they need no try block and are always written.
		CheckBox usecustommenu = (CheckBox) findViewById(R.id.usecustommenu);
		if (usecustommenu.isChecked()) {
			Config.setInstanceUseCustomMenu(true);        								
		} else {
			Config.setInstanceUseCustomMenu(false);        								
		}

        CheckBox usecustommenuextra = (CheckBox) findViewById(R.id.usecustommenuextra);
        if (usecustommenuextra.isChecked()) {
            Config.setInstanceUseCustomMenuExtra(true);
        } else {
            Config.setInstanceUseCustomMenuExtra(false);
        }

        TextView menuextraposition = (TextView) findViewById(R.id.menuextrapositionedit);
        String menuextraposition_str = menuextraposition.getText().toString();
       	// The menu extra position is stored as raw text, including an empty string, because no
       	// parsing is done here.
       	Config.setInstanceMenuExtraPosition(menuextraposition_str);

		CheckBox usehttpthread = (CheckBox) findViewById(R.id.usehttpthread);
		if (usehttpthread.isChecked()) {
			Config.setInstanceUseHttpThread(true);        								
		} else {
			Config.setInstanceUseHttpThread(false);        								
		}

		CheckBox uselibcurl = (CheckBox) findViewById(R.id.uselibcurl);
		if (uselibcurl.isChecked()) {
			Config.setInstanceUseLibCurl(true);        								
		} else {
			Config.setInstanceUseLibCurl(false);        								
		}

		CheckBox discardvideoframes = (CheckBox) findViewById(R.id.discardvideoframes);
		if (discardvideoframes.isChecked()) {
			Config.setInstanceDiscardVideoFrames(true);        								
		} else {
			Config.setInstanceDiscardVideoFrames(false);        								
		}

		CheckBox discardaudioframes = (CheckBox) findViewById(R.id.discardaudioframes);
		if (discardaudioframes.isChecked()) {
			Config.setInstanceDiscardAudioFrames(true);        								
		} else {
			Config.setInstanceDiscardAudioFrames(false);        								
		}

		CheckBox usegooglevideo = (CheckBox) findViewById(R.id.usegooglevideo);
		if (usegooglevideo.isChecked()) {
			Config.setInstanceUseGoogleVideoDecoder(true);        								
		} else {
			Config.setInstanceUseGoogleVideoDecoder(false);        								
		}

		CheckBox usegoogleaudio = (CheckBox) findViewById(R.id.usegoogleaudio);
		if (usegoogleaudio.isChecked()) {
			Config.setInstanceUseGoogleAudioDecoder(true);        								
		} else {
			Config.setInstanceUseGoogleAudioDecoder(false);        								
		}

		CheckBox uselibav = (CheckBox) findViewById(R.id.uselibav);
		if (uselibav.isChecked()) {
			Config.setInstanceUseLibAV(true);        								
		} else {
			Config.setInstanceUseLibAV(false);        								
		}

    	TextView castpanoramacolumns = (TextView) findViewById(R.id.castpanoramacoledit);
    	String castpanoramacolumns_str = castpanoramacolumns.getText().toString();	
        try {  
        	// An unparsable column count leaves the previous count in Config. No range check is
        	// made here, so zero or negative values pass through to Config.
        	int castpanoramacolumns_int = Integer.parseInt(castpanoramacolumns_str);
        	Config.setInstancePanoramaColumns(castpanoramacolumns_int);
        } catch(Exception e) { 
        	Logger.debug(TAG, "retrieveValues : "+e);
        }  
    	TextView castpanoramascale = (TextView) findViewById(R.id.castpanoramascaleedit);
    	String castpanoramascale_str = castpanoramascale.getText().toString();	
        try {  
        	// Uses the same US NumberFormat parsing as the text size, so the "%.2f" text that
        	// displayValues wrote is read back exactly.
        	float castpanoramascale_flt = NumberFormat.getInstance(Locale.US).parse(castpanoramascale_str).floatValue();
        	Config.setInstanceCastPanoramaScale(castpanoramascale_flt);
        } catch(Exception e) { 
        	Logger.debug(TAG, "retrieveValues : "+e);
        }  

    	TextView ipaddress = (TextView) findViewById(R.id.ipaddressedit);
    	String ipaddress_str = ipaddress.getText().toString();	
        // Stored verbatim. The IP label click handler in onClick clears both this field and the
        // Config value directly.
        Config.setInstanceIpAddress(ipaddress_str);

		CheckBox saveconfigexternally = (CheckBox) findViewById(R.id.saveconfigexternally);
		if (saveconfigexternally.isChecked()) {
			Config.setInstanceSaveConfigExternally(true);        								
		} else {
			Config.setInstanceSaveConfigExternally(false);        								
		}

		CheckBox shareconfiguration = (CheckBox) findViewById(R.id.shareconfiguration);
		if (shareconfiguration.isChecked()) {
			Config.setInstanceShareConfiguration(true);        								
		} else {
			Config.setInstanceShareConfiguration(false);        								
		}

		CheckBox enablenotifications = (CheckBox) findViewById(R.id.enablenotifications);
		if (enablenotifications.isChecked()) {
			Config.setInstanceEnableNotifications(true);        								
		} else {
			Config.setInstanceEnableNotifications(false);        								
		}

		CheckBox queuepresentationtime = (CheckBox) findViewById(R.id.queuepresentationtime);
		if (queuepresentationtime.isChecked()) {
			Config.setInstanceQueuePresentationTime(true);        								
		} else {
			Config.setInstanceQueuePresentationTime(false);        								
		}

		CheckBox wakedevice = (CheckBox) findViewById(R.id.wakedevice);
		if (wakedevice.isChecked()) {
			Config.setInstanceWakeDevice(true);        								
		} else {
			Config.setInstanceWakeDevice(false);        								
		}
    	TextView wakedevicefrom = (TextView) findViewById(R.id.wakedevicefromedit);
    	String wakedevicefrom_str = wakedevicefrom.getText().toString();	
        // The wake start and end values are saved as raw strings. Their format is not checked
        // here.
        Config.setInstanceWakeDeviceFrom(wakedevicefrom_str);
    	TextView wakedeviceuntil = (TextView) findViewById(R.id.wakedeviceuntiledit);
    	String wakedeviceuntil_str = wakedeviceuntil.getText().toString();	
        Config.setInstanceWakeDeviceUntil(wakedeviceuntil_str);

		CheckBox throwExceptionOnIO = (CheckBox) findViewById(R.id.throwExOnIO);
		if (throwExceptionOnIO.isChecked()) {
			Config.setInstanceThrowExceptionOnIO(true);        								
		} else {
			Config.setInstanceThrowExceptionOnIO(false);        								
		}

		CheckBox storelog = (CheckBox) findViewById(R.id.storelog);
		if (storelog.isChecked()) {
			Config.setInstanceStoreLog(true);        								
		} else {
			Config.setInstanceStoreLog(false);        								
		}

		CheckBox usefastqueue = (CheckBox) findViewById(R.id.usefastqueue);
		if (usefastqueue.isChecked()) {
			Config.setInstanceUseFastQueue(true);        								
		} else {
			Config.setInstanceUseFastQueue(false);        								
		}

		CheckBox enablemovepicture = (CheckBox) findViewById(R.id.enablemovepicture);
		if (enablemovepicture.isChecked()) {
			Config.setInstanceEnableMovePicture(true);        								
		} else {
			Config.setInstanceEnableMovePicture(false);        								
		}

		CheckBox fcmpicture = (CheckBox) findViewById(R.id.fcmpicture);
		if (fcmpicture.isChecked()) {
			Config.setInstanceFcmPicture(true);        								
		} else {
			Config.setInstanceFcmPicture(false);        								
		}

    	TextView releaseurl = (TextView) findViewById(R.id.releaseurledit);
    	String releaseurl_str = releaseurl.getText().toString();	
        Config.setInstanceBetaVersionUrl(releaseurl_str);

    	TextView generalpassword = (TextView) findViewById(R.id.generalpasswordedit);
    	TextView generalpasswordconfirm = (TextView) findViewById(R.id.generalpasswordconfirmedit);
    	String generalpassword_str = generalpassword.getText().toString();	
    	String generalpasswordconfirm_str = generalpasswordconfirm.getText().toString();
    	// The new password is stored only when both fields match exactly. Otherwise the user is
    	// told it was not changed, and the old password stays in Config while the remaining
    	// settings are still saved.
    	if (generalpassword_str.equals(generalpasswordconfirm_str)) {
    		Config.setInstanceGeneralPassword(generalpassword_str);        								
    	} else {
    		ToastUtils.showLong(this, R.string.passwordnotchanged);
        }

    	TextView pushserverurl = (TextView) findViewById(R.id.pushserverurl);
    	String pushserverurl_str = pushserverurl.getText().toString();	
        Config.setInstancePushServerUrl(pushserverurl_str);

    	TextView recordingframerate = (TextView) findViewById(R.id.recordingframeedit);
    	String recordingframerate_str = recordingframerate.getText().toString();	
        try {  
        	int frameRate = Integer.parseInt(recordingframerate_str);
        	Config.setInstanceRecordingFrameRate(frameRate);
        } catch(Exception e) { 
        	Logger.debug(TAG, "retrieveValues : "+e);
        }  

    	TextView recordingbuffers = (TextView) findViewById(R.id.recordingbuffersedit);
    	String recordingbuffers_str = recordingbuffers.getText().toString();	
        try {  
        	int frameRate = Integer.parseInt(recordingbuffers_str);
        	Config.setInstanceRecordingBuffers(frameRate);
        } catch(Exception e) { 
        	Logger.debug(TAG, "retrieveValues : "+e);
        }  

    	TextView sockettimeout = (TextView) findViewById(R.id.sockettimeoutedit);
    	String sockettimeout_str = sockettimeout.getText().toString();	
        try {  
        	int timeout = Integer.parseInt(sockettimeout_str);
        	Config.setInstanceSocketTimeOutMillis(timeout);
        } catch(Exception e) { 
        	Logger.debug(TAG, "retrieveValues : "+e);
        }  

    	TextView connecttimeout = (TextView) findViewById(R.id.connecttimeoutedit);
    	String connecttimeout_str = connecttimeout.getText().toString();	
        try {  
        	int timeout = Integer.parseInt(connecttimeout_str);
        	Config.setInstanceConnectTimeOutMillis(timeout);
        } catch(Exception e) { 
        	Logger.debug(TAG, "retrieveValues : "+e);
        }  

    	TextView connexiontimeout = (TextView) findViewById(R.id.connexiontimeoutedit);
    	String connexiontimeout_str = connexiontimeout.getText().toString();	
        try {  
        	int timeout = Integer.parseInt(connexiontimeout_str);
        	Config.setInstanceConnexionRequestTimeOutMillis(timeout);
        } catch(Exception e) { 
        	Logger.debug(TAG, "retrieveValues : "+e);
        }  

    	TextView recordingwidth = (TextView) findViewById(R.id.recordingwidthedit);
    	String recordingwidth_str = recordingwidth.getText().toString();	
        try {  
        	int rwidth = Integer.parseInt(recordingwidth_str);
        	Config.setInstanceRecordingWidth(rwidth);
        } catch(Exception e) { 
        	Logger.debug(TAG, "retrieveValues : "+e);
        }  

    	TextView debuglevel = (TextView) findViewById(R.id.debugleveledit);
    	String debuglevel_str = debuglevel.getText().toString();	
        try {  
        	int debuglevel_int = Integer.parseInt(debuglevel_str);
        	Config.setInstanceDebugLevel(debuglevel_int);
        } catch(Exception e) { 
        	Logger.debug(TAG, "retrieveValues : "+e);
        }  

    	TextView tracelevel = (TextView) findViewById(R.id.traceleveledit);
    	String tracelevel_str = tracelevel.getText().toString();	
        try {  
        	int tracelevel_int = Integer.parseInt(tracelevel_str);
        	Config.setInstanceTraceLevel(tracelevel_int);
        } catch(Exception e) { 
        	Logger.debug(TAG, "retrieveValues : "+e);
        }  

    	TextView maxnotificationhistory = (TextView) findViewById(R.id.maxnotificationhistoryedit);
    	String maxnotificationhistory_str = maxnotificationhistory.getText().toString();	
        try {  
        	int maxnotificationhistory_int = Integer.parseInt(maxnotificationhistory_str);
        	Config.setInstanceMaxNotificationHistory(maxnotificationhistory_int);
        } catch(Exception e) { 
        	Logger.debug(TAG, "retrieveValues : "+e);
        }  

    	TextView savenotificationevery = (TextView) findViewById(R.id.savenotifeveryedit);
    	String savenotificationevery_str = savenotificationevery.getText().toString();	
        try {  
        	int savenotificationevery_int = Integer.parseInt(savenotificationevery_str);
        	Config.setInstanceSaveNotificationEvery(savenotificationevery_int);
        } catch(Exception e) { 
        	Logger.debug(TAG, "retrieveValues : "+e);
        }  

		for (int i=0; i<notificationCountIds.length; i++) {
			TextView notificationcount = (TextView) findViewById(notificationCountIds[i]);
			String notificationcount_str = notificationcount.getText().toString();	
			try {  
				int notificationcount_int = Integer.parseInt(notificationcount_str);
				// Counts are clamped to the range 0 to NOTIFICATION_MAX before storing. For
				// example, -3 becomes 0 and any value above the maximum becomes the maximum.
				// Non-numeric text is caught and leaves that slot's count unchanged.
				if (notificationcount_int < 0) {
					notificationcount_int = 0;
				}
				if (notificationcount_int >NotificationUtils.NOTIFICATION_MAX) {
					notificationcount_int = NotificationUtils.NOTIFICATION_MAX;
				}
		       	Config.setInstanceNotificationCount(i, notificationcount_int);
		    } catch(Exception e) { 
		    	Logger.debug(TAG, "retrieveValues : "+e);
		    }  
		}
		// The vibrate and sound flags are written for every slot each time, whether or not that
		// row was touched.
		for (int i=0; i<notificationVibrateIds.length; i++) {
			CheckBox notificationvibrate = (CheckBox) findViewById(notificationVibrateIds[i]);
			if (notificationvibrate.isChecked()) {
				Config.setInstanceNotificationVibrate(i, true);
			} else {
				Config.setInstanceNotificationVibrate(i, false);
			}
		}
		for (int i=0; i<notificationSoundIds.length; i++) {
			CheckBox notificationsound = (CheckBox) findViewById(notificationSoundIds[i]);
			if (notificationsound.isChecked()) {
				Config.setInstanceNotificationSound(i, true);
			} else {
				Config.setInstanceNotificationSound(i, false);
			}
		}
    }

    //-------------------------------------------------------------------------
   
    private int findH264CodecIndex(String name) {
    	// Maps a codec name to its spinner position, which is list index + 1 because of the blank
    	// first entry. With the list ["a", "b"], the name "b" gives 2. A name that is not found,
    	// including an empty one, gives 0, the blank entry.
    	for (int i=0; i<h264CodecList.size(); i++) {
    		if (h264CodecList.get(i).equals(name)) {
    			return (i+1);
    		}
    	}
    	return 0;
    }
    /**
     * Same offset mapping for audio codecs: a match at list index i returns i+1, and no match
     * returns 0 so the blank entry is selected.
     */
    private int findPCMCodecIndex(String name) {
    	for (int i=0; i<pcmCodecList.size(); i++) {
    		if (pcmCodecList.get(i).equals(name)) {
    			return (i+1);
    		}
    	}
    	return 0;
    }

    private void updateThemes() {
        Spinner spinner = (Spinner) findViewById(R.id.themes);
    	// Theme entries come straight from the dark theme name table, so spinner position equals
    	// the style number used by StyleUtils.
    	ArrayAdapter<String> spinnerArrayAdapterThemesList = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, StyleUtils.THEMES_DARK);
    	spinnerArrayAdapterThemesList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
    	spinner.setAdapter(spinnerArrayAdapterThemesList);
    	// The stored style number is applied only when it falls inside the adapter. Otherwise the
    	// spinner keeps the position 0 that a new adapter starts with.
    	int i = StyleUtils.getStyleNumber();
    	if (i >=0 && i < spinner.getCount()) {
    		spinner.setSelection(i);
    	}
    }
    private void updateH264Codec() {
		// The list field is replaced before the adapter is built, so later lookups in
		// onItemSelected and findH264CodecIndex index the same entries the spinner displays.
		h264CodecList = CodecUtils.findSuitableVideoCodec(LiveCodecVideo.VIDEO_AVC, false);
		// One extra slot holds the empty string at position 0, which stands for "no codec chosen".
		// Two codecs therefore give an array of three entries: "", then the two names.
		String[] cameracodec = new String[h264CodecList.size()+1];
		cameracodec[0]="";
		for (int i=0; i<h264CodecList.size(); i++) {
			cameracodec[i+1] = h264CodecList.get(i);
		}
        Spinner spinner = (Spinner) findViewById(R.id.h264codec);
        ArrayAdapter<String> spinnerArrayAdapterCodecList = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cameracodec);
        spinnerArrayAdapterCodecList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
        spinner.setAdapter(spinnerArrayAdapterCodecList);
        // Selecting the stored codec also fires onItemSelected once the spinner lays out, which
        // writes the same name back into Config. An unknown stored name selects the blank entry,
        // and onItemSelected then stores an empty name.
        int i = findH264CodecIndex(Config.getInstanceH264CodecName());
        if (i>=0 && i < spinner.getCount()) {
        	spinner.setSelection(i);
        }
    }
    private void updatePCMCodec() {
		pcmCodecList = CodecUtils.findSuitableAudioCodec(LiveCodecAudio.AUDIO_PCM, false);
		String[] cameracodec = new String[pcmCodecList.size()+1];
		cameracodec[0]="";
		for (int i=0; i<pcmCodecList.size(); i++) {
			cameracodec[i+1] = pcmCodecList.get(i);
		}
        Spinner spinner = (Spinner) findViewById(R.id.pcmcodec);
        ArrayAdapter<String> spinnerArrayAdapterCodecList = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cameracodec);
        spinnerArrayAdapterCodecList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
        spinner.setAdapter(spinnerArrayAdapterCodecList);
        // Same restore step for the audio codec: a stored name that is no longer among the
        // suitable codecs resolves to position 0, and the blank entry is selected.
        int i = findPCMCodecIndex(Config.getInstancePCMCodecName());
        if (i>=0 && i < spinner.getCount()) {
        	spinner.setSelection(i);
        }
    }

    //-------------------------------------------------------------------------
    
    public void updateModelSpinner() {
    	// The spinner text is each model's name in list order, so a spinner position is also an
    	// index into the shared model list. The add, copy, edit and remove handlers rely on this
    	// when they use getSelectedItemId.
    	List<CameraModel> cameraModelList = CameraModelList.getInstanceCameraModelList();
    	String[] cameramodel = new String[cameraModelList.size()];
		for (int i=0; i<cameraModelList.size(); i++) {
			CameraModel m = cameraModelList.get(i);
			cameramodel[i] = m.getName();
		}
        Spinner spinner = (Spinner) findViewById(R.id.models);
        // The position is read before the adapter is replaced, because setting a new adapter
        // resets the selection to the first entry.
        int curindex = spinner.getSelectedItemPosition();
        
        // The spinner is disabled while its adapter is swapped and enabled again afterwards.
        spinner.setEnabled(false);
        ArrayAdapter<String> spinnerArrayAdapterCameraList = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cameramodel);
        spinnerArrayAdapterCameraList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
        spinner.setAdapter(spinnerArrayAdapterCameraList);
        spinner.setEnabled(true);
        // The old position is restored only if the rebuilt list is still long enough. For example,
        // with position 4 selected and the list shrunk from 5 to 4 entries, the check fails and
        // the spinner stays on entry 0.
        if (curindex>=0 && curindex < spinner.getCount()) {
        	spinner.setSelection(curindex);
        }
    }

    //-------------------------------------------------------------------------
    
    public void updateControlSpinner() {
    	// Rebuilds the control spinner from the shared control list in list order, keeping the
    	// previous position when it still exists, exactly like the model spinner.
    	List<CameraControl> cameraControlList = CameraControlList.getInstanceCameraControlList();
    	String[] cameracontrol = new String[cameraControlList.size()];
		for (int i=0; i<cameraControlList.size(); i++) {
			CameraControl c = cameraControlList.get(i);
			cameracontrol[i] = c.getName();
		}
        Spinner spinner = (Spinner) findViewById(R.id.controls);
        int curindex = spinner.getSelectedItemPosition();

        spinner.setEnabled(false);
        ArrayAdapter<String> spinnerArrayAdapterControlList = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cameracontrol);
        spinnerArrayAdapterControlList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
        spinner.setAdapter(spinnerArrayAdapterControlList);
        spinner.setEnabled(true);
        if (curindex>=0 && curindex < spinner.getCount()) {
        	spinner.setSelection(curindex);
        }
    }

    //-------------------------------------------------------------------------
    
    public void updateDimensionSpinner() {
    	// Rebuilds the dimension spinner the same way. A position is an index into the shared
    	// dimension list, and the previous position is kept if still valid.
    	List<CameraDimension> cameraDimensionList = CameraDimensionList.getInstanceCameraDimensionList();
    	String[] cameradimension = new String[cameraDimensionList.size()];
		for (int i=0; i<cameraDimensionList.size(); i++) {
			CameraDimension d = cameraDimensionList.get(i);
			cameradimension[i] = d.getName();
		}
        Spinner spinner = (Spinner) findViewById(R.id.dimensions);
        int curindex = spinner.getSelectedItemPosition();
        
        spinner.setEnabled(false);
        ArrayAdapter<String> spinnerArrayAdapterCameraList = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cameradimension);
        spinnerArrayAdapterCameraList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
        spinner.setAdapter(spinnerArrayAdapterCameraList);
        spinner.setEnabled(true);
        if (curindex>=0 && curindex < spinner.getCount()) {
        	spinner.setSelection(curindex);
        }
    }

    //-------------------------------------------------------------------------
    
    public void updateCameraSpinner() {
    	// Rebuilds the camera spinner by name. After a sort or a move, the restored position
    	// points at whichever camera now sits there, not at the camera that was selected before.
    	ArrayList<Camera> cameraList = CameraList.getInstanceCameraList();
    	String[] cameralist = new String[cameraList.size()];
		for (int i=0; i<cameraList.size(); i++) {
			Camera c = cameraList.get(i);
			cameralist[i] = c.getName();
		}
        Spinner spinner = (Spinner) findViewById(R.id.cameras);
        int curindex = spinner.getSelectedItemPosition();

        spinner.setEnabled(false);
        ArrayAdapter<String> spinnerArrayAdapterCameraList = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cameralist);
        spinnerArrayAdapterCameraList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
        spinner.setAdapter(spinnerArrayAdapterCameraList);
        spinner.setEnabled(true);
        if (curindex>=0 && curindex < spinner.getCount()) {
        	spinner.setSelection(curindex);
        }
    }

    //-------------------------------------------------------------------------
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The options menu is inflated only when the action bar reports the standard menu. With
    	// the custom bar, its own buttons provide these actions. Returning true either way lets
    	// the (possibly empty) menu be shown.
    	if (actionBar.getStandardMenu()) {
    		// get the menu inflater
    		MenuInflater inflater = getMenuInflater();
    		// incorporate our menu layout
    		inflater.inflate(R.layout.menu_settings, menu);
       	}
        return true;
    }

    //-------------------------------------------------------------------------
    
    @Override
    public boolean onClickId(int id){
		// Importing a shared configuration requires the share option to be on; otherwise only a
		// message is shown. The import writes a backup of the current configuration first, then
		// replaces the lists from the shared file and refreshes the whole screen.
		if(id == R.id.importconfig) {
			if (!Config.getInstanceSaveShareConfiguration()) {
				ToastUtils.showLong(this, R.string.shareconfnotenabled);
		    	return true;
			}
			Logger.info(TAG, "Import Shared Configuration");
			// The internal shared file is looked up, and the import proceeds only if it exists. A
			// missing or null file leads to the "nothing to import" message.
			File filename = MCStorage.getInternalSharedFilename(this, true);
			if (filename != null && filename.exists()) {
				// Initialization is marked as not done while the fields are refilled below, and
				// marked done again once the refresh is complete.
				inputWatcher.setInitializationDone(false); // safety
				// The current configuration is serialized to the external backup file before
				// anything is cleared, so the state before the import is kept on disk.
				File backupconf = MCStorage.getExternalBackupFilename(false);
				new MCStorage().serializeConfiguration(backupconf);
				// The model, control and camera lists are emptied before deserializing, so the
				// imported lists are loaded into empty lists. The dimension list is not cleared
				// here.
				CameraModelList.getInstance().setCameraModelList(new ArrayList<CameraModel>());
				CameraControlList.getInstance().setCameraControlList(new ArrayList<CameraControl>());
				CameraList.getInstance().setCameraList(new ArrayList<Camera>());
				new MCStorage().deSerializeConfiguration(filename);
				// The shared file is deleted after reading, so a second import in a row finds
				// nothing and reports "nothing to import".
				filename.delete();
				// update info fields
		        updateModelSpinner();
		        // All spinners and fields are rebuilt from the freshly loaded Config, in the same
		        // order as in onCreate.
		        updateControlSpinner();
		        updateDimensionSpinner();
		        updateCameraSpinner();
		        updateH264Codec();
		        updatePCMCodec();
		        updateThemes();
		        // display the content of the Configuration
		        displayValues();
		        inputWatcher.setInitializationDone(true);
				ToastUtils.showLong(this, R.string.configurationimported);
			} else {
				ToastUtils.showLong(this, R.string.nothingtoimport);
			}
	    	return true;
		} else if(id == R.id.ftp) {
	    	// The FTP screen is started for a result, but onActivityResult has no case for it, so
	    	// nothing is refreshed when it returns.
	    	Intent ftpintent = new Intent(this, FtpActivity.class);
			startActivityForResult(ftpintent,IntentRequests.REQUEST_FTP);
	    	return true;
        } else if(id == R.id.share) {
        	// Sharing has the same precondition as importing: with the share option off, the share
        	// screen is never opened.
        	if (!Config.getInstanceSaveShareConfiguration()) {
				ToastUtils.showLong(this, R.string.shareconfnotenabled);
		    	return true;
        	}
        	Intent shareintent = new Intent(this, ShareActivity.class);
			startActivityForResult(shareintent,IntentRequests.REQUEST_SHARE_CONFIGURATION);
	    	return true;
		} else if(id == R.id.saveconfig || id == R.id.save) {
			// Saving first copies the screen into Config and then persists it. Clearing the
			// changed flag afterwards stops onBackPressed and onStop from reading the same fields
			// into Config again.
			retrieveValues();
			saveConfigurationForActivity(this, true, true, true, true);
			inputWatcher.setInputHaveChanged(false);
			return true;
		}
		// Any id not handled here goes to the base class, which decides whether it was consumed.
		return super.onClickId(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// handle item selection
    	boolean ret = super.onOptionsItemSelected(item);
    	// The base class gets the first chance, for example for the home button. Only unhandled
    	// items are mapped through onClickId, so menu entries and on-screen buttons that share an
    	// id run the same code.
    	if (ret) return ret;
		return onClickId(item.getItemId());
    }

    //-------------------------------------------------------------------------
    
 	@Override
 	public void onItemSelected(AdapterView<?> parentView, View parentSpinner, int position, long id) {
		String TAG0 = TAG;
		Logger.debug(TAG0, "onItemSelected");
		String name = "";
		// Only spinners are handled; events from any other adapter view are ignored.
		if (!(parentView instanceof Spinner)) return;
		Spinner spinner = (Spinner) parentView;

		if (spinner.getId() == R.id.h264codec) {
			Logger.debug(TAG0, "onItemSelected h264codec : "+spinner.getId());
			// The spinner is looked up again by id; this is the same view that raised the event.
			spinner = (Spinner) findViewById(R.id.h264codec);
       		int i = spinner.getSelectedItemPosition();
       		// Position 0 is the blank entry and leaves name empty, so choosing it stores an empty
       		// codec name. For example, position 2 with the list ["a", "b"] stores list entry 1,
       		// "b". The upper bound guards against a position beyond the current list.
       		if (i>0 && i <= h264CodecList.size()) {
       			name = h264CodecList.get(i-1);
       		}
   			Logger.debug(TAG0, "onItemSelected h264codec : '"+name+"'");
   			Config.setInstanceH264CodecName(name);
		} else if (spinner.getId() == R.id.pcmcodec) {
			Logger.debug(TAG0, "onItemSelected pcmcodec : "+spinner.getId());
			spinner = (Spinner) findViewById(R.id.pcmcodec);
       		int i = spinner.getSelectedItemPosition();
       		// The audio codec mapping works the same way: the spinner position minus one indexes
       		// the PCM list, and the blank first entry clears the stored name.
       		if (i>0 && i <= pcmCodecList.size()) {
       			name = pcmCodecList.get(i-1);
       		}
   			Logger.debug(TAG0, "onItemSelected pcmcodec : '"+name+"'");
   			Config.setInstancePCMCodecName(name);
		} else if (spinner.getId() == R.id.themes) {
			Logger.debug(TAG0, "onItemSelected themes : "+spinner.getId());
			spinner = (Spinner) findViewById(R.id.themes);
       		int theme = spinner.getSelectedItemPosition();
       		// The name of the running theme is read before the new name is stored, so the two can
       		// be compared.
       		String current_theme = StyleUtils.getCurrentThemeName();
       		name = StyleUtils.getThemeName(theme);
       		Logger.debug(TAG0, "onItemSelected Theme Name : '"+name+"'");
       		// Config takes the new theme name at once, whatever the dialog answer. Yes persists it
       		// and relaunches; No leaves it in Config unsaved. Selecting the running theme again,
       		// including the initial selection, opens no dialog.
       		Config.setInstanceThemeName(name);
           	if (!name.equals(current_theme)) {
    			// The dialog cannot be dismissed by touching outside it or by pressing back, so
    			// the user must answer Yes or No.
    			new AlertDialog.Builder(this, StyleUtils.getAlertSyle(this))
    					.setTitle(R.string.changetheme)
    					.setMessage(R.string.really_changetheme)
    					.setCancelable(false)
    		            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
    		                public void onClick(DialogInterface dialog, int id) {
    		                	Logger.debug(TAG, "AlertDialog :"+id);
            					// The configuration is saved before relaunching, so the restarted
            					// application reads the new theme name. The changed flag is
            					// cleared, so this instance's back and stop handlers do not read
            					// the fields again.
            					saveConfigurationForActivity(SettingsActivity.this, false, false, false, true);
            					inputWatcher.setInputHaveChanged(false);
            					// restart the application so the new theme is applied
                        Intent i = getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
                        // The launch intent for this package is started with CLEAR_TOP, so
                        // activities above the launch activity in the task are finished and the
                        // app is rebuilt under the new theme.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
    		                }
    		            }) 
    		            .setNegativeButton(R.string.no, null)
    		            .show();
           	}
		} else {
			Logger.debug(TAG0, "onItemSelected : "+spinner.getId());
		}
	}

 	//-------------------------------------------------------------------------
	
 	@Override
	  public void onNothingSelected(AdapterView<?> arg0) {
	    Logger.debug(TAG, "onNothingSelected");
	}
 	
 	//-------------------------------------------------------------------------
	
 	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
   		// Each editor result rebuilds only the spinner whose list that editor can change.
   		// Discovery can add cameras along with their models and controls, so it refreshes all
   		// three. Result codes and returned data are not checked; other request codes do nothing.
   		switch(requestCode) {
		case IntentRequests.REQUEST_MODELS_SETTINGS:
			Logger.debug(TAG, "REQUEST_MODELS_SETTINGS result");
			updateModelSpinner();
			break;
		case IntentRequests.REQUEST_CONTROLS_SETTINGS:
			Logger.debug(TAG, "REQUEST_CONTROLS_SETTINGS result");
			updateControlSpinner();
			break;
		case IntentRequests.REQUEST_DIMENSIONS_SETTINGS:
			Logger.debug(TAG, "REQUEST_DIMENSIONS_SETTINGS result");
			updateDimensionSpinner();
			break;
		case IntentRequests.REQUEST_CAMERAS_SETTINGS:
			Logger.debug(TAG, "REQUEST_CAMERAS_SETTINGS result");
			updateCameraSpinner();
			break;
		case IntentRequests.REQUEST_ONVIF_SETTINGS:
			Logger.debug(TAG, "REQUEST_ONVIF_SETTINGS result");
			updateCameraSpinner();
			updateModelSpinner();
			updateControlSpinner();
			break;
		default:
			break;
		}
	}
 	
 	//-------------------------------------------------------------------------
	
    @Override
    public void onClick(View v) {
    	final String TAG0 = TAG;
 		int n = 0;
 		
 		int id = v.getId();

		Logger.debug(TAG0, "onClick");
		// Both camera setup branches create the javascript helper with this activity and pass an
		// empty string to setConnected before starting their setup web activity for a result.
		if(id == R.id.setupfoscamhdcamera) {
			Foscam720Javascript jsfoscam = new Foscam720Javascript(this);
			jsfoscam.setConnected("");
			Intent setupFoscamIntent = new Intent(this, Foscam720SetupWebActivity.class);
			startActivityForResult(setupFoscamIntent, IntentRequests.SETUP_CAMERA);
			return;
		} else if(id == R.id.setuphedenhdcamera) {
			Heden720Javascript jsheden = new Heden720Javascript(this);
			jsheden.setConnected("");
			Intent setupHedenIntent = new Intent(this, Heden720SetupWebActivity.class);
			startActivityForResult(setupHedenIntent, IntentRequests.SETUP_CAMERA);
			return;
		} else if(id == R.id.ipaddresslabel) {
	    	// Clicking the IP address label clears the address both in Config and in the field.
	    	// Because this is a programmatic setText on a watched field, the watcher sees the
	    	// change.
	    	TextView ipaddress = (TextView) findViewById(R.id.ipaddressedit);
	        Config.setInstanceIpAddress("");
	        ipaddress.setText("");
			return;
		} else if (id == R.id.adddemocamera) {
	    	// The demo models are added before the demo cameras and are removed after them. Both
	    	// the model and camera spinners are rebuilt each time.
	    	CameraModelList.addDemoCameraModels();
	    	CameraList.addDemoCameras();
			updateModelSpinner();
			updateCameraSpinner();
			return;
		} else if (id == R.id.deldemocamera) {
	    	CameraList.removeDemoCameras();
	    	CameraModelList.removeDemoCameraModels();
			updateModelSpinner();
			updateCameraSpinner();
			return;
		} else if (id == R.id.addmodel) {
			// add a new model (with a default name)
			Logger.debug(TAG0, "addmodel");
			// New models get the name MODEL_ followed by the current count. With 3 models the new
			// one is MODEL_3 and lands at index 3.
			String name = "MODEL_"+CameraModelList.getCount();
	    	String cameraphotourl = CameraModelList.PHOTONOURL;
	    	String cameravideourl = CameraModelList.VIDEONOURL;
			// add a new model
			CameraModelList.getInstanceAddModel(new CameraModel(name, "", "", cameraphotourl, 1280, 720, "", cameravideourl, 640, 480, false, false));
			updateModelSpinner();

			// set the model number for this model (= last one)
			n = CameraModelList.getCount()-1;
			Spinner spinnerModels = (Spinner) findViewById(R.id.models);
			spinnerModels.setSelection(n);
			
			Config.setInstanceModelSettingsIndex(n);
			Intent editModel = new Intent(this, CameraModelSettingsActivity.class);
			startActivityForResult(editModel,IntentRequests.REQUEST_MODELS_SETTINGS);
			return;
		} else if (id == R.id.removemodel) {
			Spinner spinnerModels = (Spinner) findViewById(R.id.models);
			// An ArrayAdapter's item id equals its position, so the selected id is used as a list
			// index. With no selection, -1 is returned and the guard below refuses it.
			int selected = (int) spinnerModels.getSelectedItemId();
			// The dialog is offered only when a valid model is selected. Otherwise the click does
			// nothing.
			if (CameraModelList.getCount() > 0 && selected >= 0 && selected < CameraModelList.getInstanceCameraModelList().size()) {
				new AlertDialog.Builder(this, StyleUtils.getAlertSyle(this))
						.setTitle(R.string.deletemodel)
						.setMessage(R.string.really_deletemodel)
						.setCancelable(false)
			            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int id) {
			                	Logger.debug(TAG, "AlertDialog :"+id);
								Logger.debug(TAG0, "removemodel");
								// The index chosen when the dialog was built is looked up again
								// only on confirmation. A model still referenced by any camera is
								// kept and a message says so. Removal is done by name.
								CameraModel model = CameraModelList.getInstanceCameraModelList().get(selected);
								// check the model is not used
								if (!CameraList.isModelUsed(model)) {
									Logger.debug(TAG0, "removemodel :"+selected);
									CameraModelList.getInstanceRemoveModel(model.getName());
									ToastUtils.showShort(SettingsActivity.this, R.string.modeldeleted);
								} else {
									ToastUtils.showShort(SettingsActivity.this, R.string.modelnotdeleted);
								}
								updateModelSpinner();
			                }
			            }) 
			            .setNegativeButton(R.string.no, null)
			            .show();
			}
			return;
		} else if (id == R.id.editmodel) {
			// edit the model
			Logger.debug(TAG0, "editmodel");
			Spinner spinnerModels = (Spinner) findViewById(R.id.models);
			// The editor opens whatever model index is selected. When the editor returns,
			// onActivityResult rebuilds the model spinner.
			Config.setInstanceModelSettingsIndex((int)spinnerModels.getSelectedItemId());
			Intent editModel = new Intent(this, CameraModelSettingsActivity.class);
			startActivityForResult(editModel,IntentRequests.REQUEST_MODELS_SETTINGS);
			return;
		} else if (id == R.id.copymodel) {
			Logger.debug(TAG0, "copymodel");
			Spinner spinnerModels = (Spinner) findViewById(R.id.models);
			n = (int) spinnerModels.getSelectedItemId();
			if (n >= 0 && n < CameraModelList.getCount()) {
				CameraModel modelito = CameraModelList.getInstanceCameraModelList().get(n);
				if (modelito == null) return;
				// A copy is named after its source plus "_#" and the current count. For example,
				// copying "Cam" with 4 models gives "Cam_#4". The new model takes the source's
				// description and URL lists and is opened in the editor straight away.
				String name = modelito.getName()+"_#"+CameraModelList.getCount();
				String description = modelito.getDescription();
				
				CameraModelList.getInstanceAddModel(new CameraModel(name, description, modelito.getCameraPhotoUrls(), modelito.getCameraVideoUrls(), false));
				updateModelSpinner();
				// set the model number for this model (= last one)
				n = CameraModelList.getCount()-1;
				spinnerModels.setSelection(n);
				
				Config.setInstanceModelSettingsIndex(n);
				Intent editModel = new Intent(this, CameraModelSettingsActivity.class);
				startActivityForResult(editModel,IntentRequests.REQUEST_MODELS_SETTINGS);
			}
			return;
		} else if (id == R.id.adddimension) {
			// add a new dimension (with a default name)
			Logger.debug(TAG0, "adddimension");
			// New dimensions are named DIM_ followed by the count and start at 1280 by 720. Like
			// models, they are appended, selected and opened in the editor.
			String name = "DIM_"+CameraDimensionList.getCount();
			// add a new dimension
			CameraDimensionList.getInstanceAddDimension(new CameraDimension(name, "", 1280, 720));
			updateDimensionSpinner();

			// set the dimension number for this dimension (= last one)
			n = CameraDimensionList.getCount()-1;
			Spinner spinnerDimensions = (Spinner) findViewById(R.id.dimensions);
			spinnerDimensions.setSelection(n);
			
			Config.setInstanceDimensionSettingsIndex(n);
			Intent editDimension = new Intent(this, CameraDimensionSettingsActivity.class);
			startActivityForResult(editDimension,IntentRequests.REQUEST_DIMENSIONS_SETTINGS);
			return;
		} else if (id == R.id.removedimension) {
			Spinner spinnerDimensions = (Spinner) findViewById(R.id.dimensions);
			// The selected position is captured when the dialog is built, for use when the user
			// confirms.
			final int selected = (int) spinnerDimensions.getSelectedItemId();
			if (CameraDimensionList.getCount() > 0 && selected >= 0 && selected < CameraDimensionList.getInstanceCameraDimensionList().size()) {
				new AlertDialog.Builder(this, StyleUtils.getAlertSyle(this))
						.setTitle(R.string.deletedimension)
						.setMessage(R.string.really_deletedimension)
						.setCancelable(false)
			            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int id) {
			                	Logger.debug(TAG, "AlertDialog :"+id);
								Logger.debug(TAG0, "removedimension");
								// On confirmation, a dimension still used by any camera is refused
								// with a message. Otherwise it is removed by name, and the spinner
								// is rebuilt either way.
								CameraDimension dimension = CameraDimensionList.getInstanceCameraDimensionList().get(selected);
								// check the dimension is not used
								if (!CameraList.isDimensionUsed(dimension)) {
									Logger.debug(TAG0, "removedimension :"+selected);
									CameraDimensionList.getInstanceRemoveDimension(dimension.getName());
									ToastUtils.showShort(SettingsActivity.this, R.string.dimensiondeleted);
								} else {
									ToastUtils.showShort(SettingsActivity.this, R.string.dimensionnotdeleted);
								}
								updateDimensionSpinner();
			                }
			            }) 
			            .setNegativeButton(R.string.no, null)
			            .show();
			}
			return;
		} else if (id == R.id.editdimension) {
			// edit the dimension
			Logger.debug(TAG0, "editdimension");
			Spinner spinnerDimensions = (Spinner) findViewById(R.id.dimensions);
			// The dimension editor opens at the selected index. Its result refreshes only the
			// dimension spinner.
			Config.setInstanceDimensionSettingsIndex((int)spinnerDimensions.getSelectedItemId());
			Intent editDimension = new Intent(this, CameraDimensionSettingsActivity.class);
			startActivityForResult(editDimension,IntentRequests.REQUEST_DIMENSIONS_SETTINGS);
			return;
		} else if (id == R.id.copydimension) {
			Logger.debug(TAG0, "copydimension");
			Spinner spinnerDimensions = (Spinner) findViewById(R.id.dimensions);
			n = (int) spinnerDimensions.getSelectedItemId();
			if (n >= 0 && n < CameraDimensionList.getCount()) {
				CameraDimension dimension = CameraDimensionList.getInstanceCameraDimensionList().get(n);
				if (dimension == null) return;
				// A copied dimension is named like a copied model, for example "Wide_#2", and
				// keeps the source's description, width and height.
				String name = dimension.getName()+"_#"+CameraDimensionList.getCount();
				String description = dimension.getDescription();
				
				CameraDimensionList.getInstanceAddDimension(new CameraDimension(name, description, dimension.getWidth(), dimension.getHeight()));
				updateDimensionSpinner();
				// set the dimension number for this dimension (= last one)
				n = CameraDimensionList.getCount()-1;
				spinnerDimensions.setSelection(n);
				
				Config.setInstanceDimensionSettingsIndex(n);
				Intent editDimension = new Intent(this, CameraDimensionSettingsActivity.class);
				startActivityForResult(editDimension,IntentRequests.REQUEST_DIMENSIONS_SETTINGS);
			}
			return;
		} else if (id == R.id.addcontrol) {
			// add a new control (with a default name)
			Logger.debug(TAG0, "addcontrol");
			// A new control is named CONTROL_ followed by the count. Reboot, reset and all nine
			// move actions are given empty URL pairs, so none of these properties is null when the
			// editor opens it.
			String name = "CONTROL_"+CameraControlList.getCount();
			// get a new controlito
			CameraControlURL cc_reboot = new CameraControlURL("", "");
			CameraControlURL cc_reset = new CameraControlURL("", "");
			CameraControlURL cc_home = new CameraControlURL("", "");
			CameraControlURL cc_up = new CameraControlURL("", "");
			CameraControlURL cc_down = new CameraControlURL("", "");
			CameraControlURL cc_left = new CameraControlURL("", "");
			CameraControlURL cc_right = new CameraControlURL("", "");
			CameraControlURL cc_zoomin = new CameraControlURL("", "");
			CameraControlURL cc_zoomout = new CameraControlURL("", "");
			CameraControlURL cc_focusfar = new CameraControlURL("", "");
			CameraControlURL cc_focusnear = new CameraControlURL("", "");
			CameraControlMove cc_move = new CameraControlMove();
			cc_move.setCameraHome(cc_home);
			cc_move.setCameraUp(cc_up);
			cc_move.setCameraDown(cc_down);
			cc_move.setCameraLeft(cc_left);
			cc_move.setCameraRight(cc_right);
			cc_move.setCameraZoomIn(cc_zoomin);
			cc_move.setCameraZoomOut(cc_zoomout);
			cc_move.setCameraFocusFar(cc_focusfar);
			cc_move.setCameraFocusNear(cc_focusnear);
			CameraControl controlito = new CameraControl(name, "");

			controlito.setCameraReset(cc_reset);
			controlito.setCameraReboot(cc_reboot);
			controlito.setCameraMove(cc_move);
			
			// The control is appended, so count minus one is its index, used both for the spinner
			// selection and for the editor's index in Config.
			CameraControlList.getInstanceAddControl(controlito);
			updateControlSpinner();

			// set the control number for this control (= last one)
			n = CameraControlList.getCount()-1;
			Spinner spinnerControls = (Spinner) findViewById(R.id.controls);
			spinnerControls.setSelection(n);
			
			Config.setInstanceControlSettingsIndex(n);
			Intent editControl = new Intent(this, CameraControlSettingsActivity.class);
			startActivityForResult(editControl,IntentRequests.REQUEST_CONTROLS_SETTINGS);
			return;
		} else if (id == R.id.removecontrol) {
			Spinner spinnerControls = (Spinner) findViewById(R.id.controls);
			final int selected = (int) spinnerControls.getSelectedItemId();
			// Controls are removed with the same confirm dialog as models: on Yes, a control still
			// used by a camera is kept, otherwise it is removed by name.
			if (CameraControlList.getCount() > 0 && selected >= 0 && selected < CameraControlList.getInstanceCameraControlList().size()) {
				new AlertDialog.Builder(this, StyleUtils.getAlertSyle(this))
						.setTitle(R.string.deletecontrol)
						.setMessage(R.string.really_deletecontrol)
						.setCancelable(false)
			            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int id) {
			                	Logger.debug(TAG, "AlertDialog :"+id);
								Logger.debug(TAG0, "removecontrol");
								CameraControl control = CameraControlList.getInstanceCameraControlList().get(selected);
								// check the control is not used
								if (!CameraList.isControlUsed(control)) {
									Logger.debug(TAG0, "removecontrol :"+selected);
									CameraControlList.getInstanceRemoveControl(control.getName());
									ToastUtils.showShort(SettingsActivity.this, R.string.controldeleted);
								} else {
									ToastUtils.showShort(SettingsActivity.this, R.string.controlnotdeleted);
								}
								updateControlSpinner();
			                }
			            }) 
			            .setNegativeButton(R.string.no, null)
			            .show();
			}
			return;
		} else if (id == R.id.editcontrol) {
			// edit the control
			Logger.debug(TAG0, "editcontrol");
			Spinner spinnerControls = (Spinner) findViewById(R.id.controls);
			// The control editor opens at the selected index. Its result refreshes only the
			// control spinner.
			Config.setInstanceControlSettingsIndex((int)spinnerControls.getSelectedItemId());
			Intent editControl = new Intent(this, CameraControlSettingsActivity.class);
			startActivityForResult(editControl,IntentRequests.REQUEST_CONTROLS_SETTINGS);
			return;
		} else if (id == R.id.copycontrol) {
			Logger.debug(TAG0, "copycontrol");
			Spinner spinnerControls = (Spinner) findViewById(R.id.controls);
			n = (int) spinnerControls.getSelectedItemId();
			if (n >= 0 && n < CameraControlList.getCount()) {
				CameraControl controlito = CameraControlList.getInstanceCameraControlList().get(n);
				if (controlito == null) return;
				// The copy is named after its source plus "_#" and the count. Each action takes
				// whatever the source returns, with a fresh empty URL pair used when the source
				// returns null, so the new control has no null actions.
				String name = controlito.getName()+"_#"+CameraControlList.getCount();
				String description = controlito.getDescription();
				
				CameraControlURL cc_reboot = new CameraControlURL("", "");
				CameraControlURL cc_reset = new CameraControlURL("", "");
				if (controlito.getCameraReboot() != null) cc_reboot = controlito.getCameraReboot();
				if (controlito.getCameraReset() != null) cc_reset = controlito.getCameraReset();
				
				CameraControlURL cc_home = new CameraControlURL("", "");
				CameraControlURL cc_up = new CameraControlURL("", "");
				CameraControlURL cc_down = new CameraControlURL("", "");
				CameraControlURL cc_left = new CameraControlURL("", "");
				CameraControlURL cc_right = new CameraControlURL("", "");
				CameraControlURL cc_zoomin = new CameraControlURL("", "");
				CameraControlURL cc_zoomout = new CameraControlURL("", "");
				CameraControlURL cc_focusfar = new CameraControlURL("", "");
				CameraControlURL cc_focusnear = new CameraControlURL("", "");
				// When the source has no move object at all, all nine move actions of the copy
				// stay as empty pairs.
				if (controlito.getCameraMove() != null) {
					if (controlito.getCameraMove().getCameraHome() != null) cc_home = controlito.getCameraMove().getCameraHome();
					if (controlito.getCameraMove().getCameraUp() != null) cc_up = controlito.getCameraMove().getCameraUp();
					if (controlito.getCameraMove().getCameraDown() != null) cc_down = controlito.getCameraMove().getCameraDown();
					if (controlito.getCameraMove().getCameraLeft() != null) cc_left = controlito.getCameraMove().getCameraLeft();
					if (controlito.getCameraMove().getCameraRight() != null) cc_right = controlito.getCameraMove().getCameraRight();
					if (controlito.getCameraMove().getCameraZoomIn() != null) cc_zoomin = controlito.getCameraMove().getCameraZoomIn();
					if (controlito.getCameraMove().getCameraZoomOut() != null) cc_zoomout = controlito.getCameraMove().getCameraZoomOut();
					if (controlito.getCameraMove().getCameraFocusFar() != null) cc_focusfar = controlito.getCameraMove().getCameraFocusFar();
					if (controlito.getCameraMove().getCameraFocusNear() != null) cc_focusnear = controlito.getCameraMove().getCameraFocusNear();
				}
				CameraControlMove cc_move = new CameraControlMove();
				cc_move.setCameraHome(cc_home);
				cc_move.setCameraUp(cc_up);
				cc_move.setCameraDown(cc_down);
				cc_move.setCameraLeft(cc_left);
				cc_move.setCameraRight(cc_right);
				cc_move.setCameraZoomIn(cc_zoomin);
				cc_move.setCameraZoomOut(cc_zoomout);
				cc_move.setCameraFocusFar(cc_focusfar);
				cc_move.setCameraFocusNear(cc_focusnear);
				// The new control is built around the collected actions and appended. It is then
				// selected and opened in the editor, as for an added control.
				controlito = new CameraControl(name, description);

				controlito.setCameraReset(cc_reset);
				controlito.setCameraReboot(cc_reboot);
				controlito.setCameraMove(cc_move);
				CameraControlList.getInstanceAddControl(controlito);
				updateControlSpinner();
				// set the control number for this control (= last one)
				n = CameraControlList.getCount()-1;
				spinnerControls.setSelection(n);
				
				Config.setInstanceControlSettingsIndex(n);
				Intent editControl = new Intent(this, CameraControlSettingsActivity.class);
				startActivityForResult(editControl,IntentRequests.REQUEST_CONTROLS_SETTINGS);
			}
			return;
		} else if (id == R.id.addcamera) {
			// add a new camera (with a default name)
			Logger.debug(TAG0, "addcamera");
			// A new camera is named CAMERA_ followed by the count, with ports 80 and 8080 and
			// placeholder host and login values for the user to edit. Unlike models, it is
			// appended directly to the shared list.
			String name = "CAMERA_"+CameraList.getCount();
			// get a new cameranito
			Integer intranetPort = 80;
			Integer internetPort = 8080;
			Camera cameranito = new Camera(name, "", "", "localhost", intranetPort, "host.mydomain", internetPort, "admin", "password", false);
			CameraList.getInstanceCameraList().add(cameranito);
			updateCameraSpinner();

			// set the camera number for this camera (= last one)
			n = CameraList.getCount()-1;
			Spinner spinnerCameras = (Spinner) findViewById(R.id.cameras);
			spinnerCameras.setSelection(n);
			
			Config.setInstanceCameraSettingsIndex(n);
			Intent editCamera = new Intent(this, CameraSettingsActivity.class);
			startActivityForResult(editCamera,IntentRequests.REQUEST_CAMERAS_SETTINGS);
			return;
		} else if (id == R.id.removecamera) {
			Spinner spinnerCameras = (Spinner) findViewById(R.id.cameras);
			// Cameras have no usage check, so confirming removes the camera at the captured
			// position by name.
			final int selected = (int) spinnerCameras.getSelectedItemId();
			if (CameraList.getCount() > 0 && selected >= 0 && selected < CameraList.getInstanceCameraList().size()) {
				new AlertDialog.Builder(this, StyleUtils.getAlertSyle(this))
						.setTitle(R.string.deletecamera)
						.setMessage(R.string.really_deletecamera)
						.setCancelable(false)
			            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int id) {
			                	Logger.debug(TAG, "AlertDialog :"+id);
								Logger.debug(TAG0, "removecamera");
								Logger.debug(TAG0, "removecamera :"+selected);
								Camera cameranito = CameraList.getCameraByNum(selected);
								if (cameranito!=null) CameraList.getInstanceRemoveCamera(cameranito.getName());
								ToastUtils.showShort(SettingsActivity.this, R.string.cameradeleted);
								updateCameraSpinner();
			                }
			            }) 
			            .setNegativeButton(R.string.no, null)
			            .show();
			}
			return;
		} else if (id == R.id.editcamera) {
			// edit the camera
			Logger.debug(TAG0, "editcamera");
			Spinner spinnerCameras = (Spinner) findViewById(R.id.cameras);
			Config.setInstanceCameraSettingsIndex((int)spinnerCameras.getSelectedItemId());
			Intent editCamera = new Intent(this, CameraSettingsActivity.class);
			startActivityForResult(editCamera,IntentRequests.REQUEST_CAMERAS_SETTINGS);
			return;
		} else if (id == R.id.copycamera) {
			Logger.debug(TAG0, "copycamera");
			Spinner spinnerCameras = (Spinner) findViewById(R.id.cameras);
			n = (int) spinnerCameras.getSelectedItemId();
			if (n>=0 && n < CameraList.getCount()) {
				Camera cameranito = CameraList.getCameraByNum(n);
				if (cameranito==null) return;
				
				// A copied camera is named CAMERA_# followed by the count, for example CAMERA_#5
				// with five cameras. It takes its model and control from the source by name.
				String name = "CAMERA_#"+CameraList.getCount();
				String intranethost = cameranito.getIntranetHost();
				Integer intranetport = cameranito.getIntranetPhotoPort();
				String internethost = cameranito.getInternetHost();
				Integer internetport = cameranito.getInternetPhotoPort();
				String username = cameranito.getUsername();
				String password = cameranito.getPassword();
				String models = cameranito.getCameraModel().getName();
				String controls = cameranito.getCameraControl().getName();
				
				// The constructor sets the main fields, and the setters then copy the source's
				// description, the control, photo and video ports for both networks, and its
				// stream and panorama options. The video ports are passed as strings.
				Camera newcamera = new Camera(name, models, controls, intranethost, intranetport, internethost, internetport, username, password, false);
				newcamera.setDescription(cameranito.getDescription());
				newcamera.setInternetHost(cameranito.getInternetHost());
				newcamera.setInternetControlPort(cameranito.getInternetControlPort());
				newcamera.setInternetPhotoPort(cameranito.getInternetPhotoPort());
				newcamera.setInternetVideoPort(cameranito.getInternetVideoPort().toString());
				newcamera.setIntranetHost(cameranito.getIntranetHost());
				newcamera.setIntranetControlPort(cameranito.getIntranetControlPort());
				newcamera.setIntranetPhotoPort(cameranito.getIntranetPhotoPort());
				newcamera.setIntranetVideoPort(cameranito.getIntranetVideoPort().toString());
				newcamera.setUsername(cameranito.getUsername());
				newcamera.setPassword(cameranito.getPassword());
				newcamera.setRtspOverTCP(cameranito.getRtspOverTCP());
				newcamera.setRtspOverTCPOnInternet(cameranito.getRtspOverTCPOnInternet());
				newcamera.setUseLiveView(cameranito.getUseLiveView());
				newcamera.setUseVideoConversion(cameranito.getUseVideoConversion());
				newcamera.setOnPanorama(cameranito.getOnPanorama());
				newcamera.setEnableAudio(cameranito.getEnableAudio());
				newcamera.setSkipRtspFrames(cameranito.getSkipRtspFrames());
				newcamera.setUseSSL(cameranito.getUseSSL());
				CameraList.getInstanceCameraList().add(newcamera);
				updateCameraSpinner();

				// set the camera number for this camera (= last one)
				n = CameraList.getCount()-1;
				spinnerCameras.setSelection(n);
				
				Config.setInstanceCameraSettingsIndex(n);
				Intent editCamera = new Intent(this, CameraSettingsActivity.class);
				startActivityForResult(editCamera,IntentRequests.REQUEST_CAMERAS_SETTINGS);
			}
			return;
		} else if (id == R.id.upcamera) {
			Logger.debug(TAG0, "upcamera");
			Spinner spinnerCameras = (Spinner) findViewById(R.id.cameras);
			// Moving up exchanges the selected camera with the one before it. With n = 2, entries
			// 1 and 2 swap, and selection and the Config camera index follow the camera to 1. The
			// first camera cannot move up.
			n = (int) spinnerCameras.getSelectedItemId();
			Logger.debug(TAG0, "upcamera :"+n);
			if (n>0) {
				Camera cam = null;
				Camera tem = CameraList.getInstanceCameraList().get(n-1);
				cam = CameraList.getInstanceCameraList().get(n);
				CameraList.getInstanceCameraList().set(n-1, cam);
				CameraList.getInstanceCameraList().set(n, tem);
				updateCameraSpinner();
				// select moved camera
				spinnerCameras.setSelection(n-1);
				Config.setInstanceCameraSettingsIndex(n-1);
			}
			return;
		} else if (id == R.id.downcamera) {
			Logger.debug(TAG0, "downcamera");
			Spinner spinnerCameras = (Spinner) findViewById(R.id.cameras);
			n = (int) spinnerCameras.getSelectedItemId();
			Logger.debug(TAG0, "downcamera :"+n);
			// Moving down exchanges the camera with the next one. The last camera, at count minus
			// one, fails the check and stays where it is.
			if (n<CameraList.getCount()-1) {
				Camera cam = null;
				Camera tem = CameraList.getInstanceCameraList().get(n);
				cam = CameraList.getInstanceCameraList().get(n+1);
				CameraList.getInstanceCameraList().set(n+1, tem);
				CameraList.getInstanceCameraList().set(n, cam);
				updateCameraSpinner();
				// select moved camera
				spinnerCameras.setSelection(n+1);
				Config.setInstanceCameraSettingsIndex(n+1);
			}
			return;
		} else if (id == R.id.onvif) {
			Logger.debug(TAG0, "onvif");
			// The list of found cameras is emptied before discovery starts, so results from an
			// earlier scan are not mixed in. On return, cameras, models and controls are
			// refreshed.
			CameraFoundList.clear();
 		    Intent onvifIntent = new Intent(this, OnVifActivity.class);
 		    startActivityForResult(onvifIntent,IntentRequests.REQUEST_ONVIF_SETTINGS);
 		    return;
		} else if (id == R.id.sortbyname) {
			Logger.debug(TAG0, "sortbyname");
			// Both sort actions reorder the shared camera list in place and then rebuild the
			// spinner. The selected position stays the same, so it now shows whichever camera
			// moved into it.
			sortByName();
			updateCameraSpinner();
			return;
		} else if (id == R.id.sortbyip) {
			Logger.debug(TAG0, "sortbyip");
			sortByIP();
			updateCameraSpinner();
			return;
		} else if (id == R.id.changeinternetaddress) {
			Logger.debug(TAG0, "changeinternetaddress / newinternetaddress");
			// A non-empty replacement address is passed to the camera list; an empty field does
			// nothing. The reset action takes no input.
			TextView newinternetaddress = (TextView) findViewById(R.id.newinternetaddress);
			String newaddress = newinternetaddress.getText().toString();
			if (StringsUtils.isNotEmpty(newaddress)) {
				CameraList.changeInternetAddress(newaddress);
			}
			return;
		} else if (id == R.id.resetinternetaddress) {
			Logger.debug(TAG0, "resetinternetaddress");
			CameraList.resetInternetAddress();
			return;
		} else if (id == R.id.fcmtokencopy) {
			// Builds a clipboard text with the current token, the server authorization key and
			// four ready-to-run curl commands: a data payload and a message payload, each in a
			// Windows command-line form and a Unix shell form. All placeholders are filled with
			// sample title, message and picture values.
			String token = "";
			TextView fcmtoken = (TextView) findViewById(R.id.fcmtoken);
    		token = fcmtoken.getText().toString();
			String text = "FCM Token: "+token+"\n";
			text += "FCM Auth.: "+ApplicationId.FCM_AUTH+"\n";
        	// The payload is assembled from three JSON template pieces, and the $token, $title,
        	// $message, $intranet, $internet and $picture placeholders are then filled in.
        	String jsondata = JsonFCM.JSON_SEND_DATA_TOKEN+JsonFCM.JSON_SEND_DATA_CONTENT+JsonFCM.JSON_SEND_DATA_END;
			// replaceAll takes a regular expression, so the dollar sign is escaped to match the
			// literal placeholder text.
			jsondata = jsondata.replaceAll("\\$token", token);
			jsondata = jsondata.replaceAll("\\$title", "Notification Title");
			jsondata = jsondata.replaceAll("\\$message", "Notification Message");
			jsondata = jsondata.replaceAll("\\$intranet", "https://www.android.com/static/2016/img/");
			jsondata = jsondata.replaceAll("\\$internet", "https://www.android.com/static/2016/img/");
			jsondata = jsondata.replaceAll("\\$picture", "logo-android-green_1x.png");

        	// The two command forms quote the JSON differently. For Windows, each quote is
        	// doubled; for a shell, each quote is backslash-escaped. The JSON {"a":1} becomes
        	// {""a"":1} in the first form and {\"a\":1} in the second.
        	String jsondatawin = jsondata.replaceAll("\"", "\"\"");
        	String jsondatash = jsondata.replaceAll("\"", "\\\\\"");
    		
			// Each command posts to the messaging send endpoint with a key header and a JSON
			// content type, and the quoted JSON is appended as the -d body.
			String cmddata = "curl -X POST --header \"Authorization: key="+ApplicationId.FCM_AUTH+"\" --Header \"Content-Type: application/json\" \"https://fcm.googleapis.com/fcm/send\"";
			cmddata += " -d \""+jsondatawin+"\"";
        	String datakeywin = cmddata;
        	String cmddatash = "curl -X POST --header \"Authorization: key="+ApplicationId.FCM_AUTH+"\" --Header \"Content-Type: application/json\" \"https://fcm.googleapis.com/fcm/send\"";
			cmddatash += " -d \""+jsondatash+"\"";
        	String datakeysh = cmddatash;
			// the server key is masked in the log
			Logger.debug(TAG0, "Curl Cmd.: "+datakeywin.replace("key="+ApplicationId.FCM_AUTH, "key=***"));
			Logger.debug(TAG0, "Curl Sh .: "+datakeysh.replace("key="+ApplicationId.FCM_AUTH, "key=***"));
			text += "Data Cmd.: "+datakeywin+"\n";
			text += "Data Sh. : "+datakeysh+"\n";
        	
        	// The message variant repeats the same fill-in and quoting steps using the message
        	// templates instead of the data templates.
        	String jsonmsg = JsonFCM.JSON_SEND_MSG_TOKEN+JsonFCM.JSON_SEND_MSG_CONTENT+JsonFCM.JSON_SEND_MSG_END;
			jsonmsg = jsonmsg.replaceAll("\\$token", token);
			jsonmsg = jsonmsg.replaceAll("\\$title", "Notification Title");
			jsonmsg = jsonmsg.replaceAll("\\$message", "Notification Message");
			jsonmsg = jsonmsg.replaceAll("\\$intranet", "https://www.android.com/static/2016/img/");
			jsonmsg = jsonmsg.replaceAll("\\$internet", "https://www.android.com/static/2016/img/");
			jsonmsg = jsonmsg.replaceAll("\\$picture", "logo-android-green_1x.png");

        	String jsonmsgwin = jsonmsg.replaceAll("\"", "\"\"");
        	String jsonmsgsh = jsonmsg.replaceAll("\"", "\\\\\"");
    		
			String cmdmsg = "curl -X POST --header \"Authorization: key="+ApplicationId.FCM_AUTH+"\" --Header \"Content-Type: application/json\" \"https://fcm.googleapis.com/fcm/send\"";
			cmdmsg += " -d \""+jsonmsgwin+"\"";
        	String msgkeywin = cmdmsg;
        	String cmdmsgsh = "curl -X POST --header \"Authorization: key="+ApplicationId.FCM_AUTH+"\" --Header \"Content-Type: application/json\" \"https://fcm.googleapis.com/fcm/send\"";
			cmdmsgsh += " -d \""+jsonmsgsh+"\"";
        	String msgkeysh = cmdmsgsh;
			Logger.debug(TAG0, "Curl Cmd.: "+msgkeywin.replace("key="+ApplicationId.FCM_AUTH, "key=***"));
			Logger.debug(TAG0, "Curl Sh .: "+msgkeysh.replace("key="+ApplicationId.FCM_AUTH, "key=***"));
			text += "Msg. Cmd.: "+msgkeywin+"\n";
			text += "Msg. Sh. : "+msgkeysh+"\n";
        	
			// The whole text goes to the clipboard as one plain-text clip, and a message confirms
			// the copy.
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("MCToken", text);
			clipboard.setPrimaryClip(clip);
			ToastUtils.showLong(this, R.string.tokencopied);
			return;
		} else if (id == R.id.publishfcmtoken) {
			// A short click publishes with both flags false; the long-press handler in onCreate
			// passes true as the last flag. Nothing happens while no token is known.
			Logger.debug(TAG0, "publishfcmtoken");
			if (StringsUtils.isNotEmpty(Config.getInstanceFcmToken())) {
				Logger.info(TAG, "Publishing FCM Token :" + Config.getInstanceFcmToken());
				PublishFCMToken publish = new PublishFCMToken();
				if (publish.publish(this, this, false, false)) {
					ToastUtils.showLong(this, R.string.tokenpublished);
				} else {
					ToastUtils.showLong(this, R.string.tokenpublisherror);
				}
			}
			return;
		} else if (id == R.id.unregisterfcmtoken) {
			// Unregistering calls the same publisher with the third argument true and reports the
			// result with its own success message.
			Logger.debug(TAG0, "unregisterfcmtoken");
			if (StringsUtils.isNotEmpty(Config.getInstanceFcmToken())) {
				Logger.info(TAG, "Unregistering FCM Token :" + Config.getInstanceFcmToken());
				PublishFCMToken publish = new PublishFCMToken();
				if (publish.publish(this, this, true, false)) {
					ToastUtils.showLong(this, R.string.tokenunpublished);
				} else {
					ToastUtils.showLong(this, R.string.tokenpublisherror);
				}
			}
			return;
		} else if (id == R.id.fcmexample) {
			Logger.debug(TAG0, "fcmexample");
			// The text screen is passed the id of a raw resource and a caption string through the
			// notification extras keys.
			Intent textact = new Intent(this, ShowTextActivity.class);
			textact.putExtra(NotificationUtils.FILEID_STRING, R.raw.registerfcm);
			textact.putExtra(NotificationUtils.MESSAGE_STRING, "perl : registerfcm.pl");
			startActivityForResult(textact, IntentRequests.REQUEST_SHOW_TEXT);
			return;
		}
		
		// Ids not handled above, such as save, import, share and FTP, go through onClickId, which
		// finally defers to the base class.
		onClickId(v.getId());
    }
	
	//-------------------------------------------------------------------------
	
	private void sortByName() {
    	Camera cam1;
    	Camera cam2;
    	// An exchange sort on the shared list. For each i, every later j is compared and swapped
    	// in when smaller, so position i ends with the smallest remaining name. With ["C", "A",
    	// "B"], i = 0 gives [A, C, B] and i = 1 gives [A, B, C]. Names are compared by
    	// String.compareTo, so "CAM10" sorts before "CAM9".
    	for (int i=0; i<CameraList.getCount(); i++) {
    		for (int j=i+1; j<CameraList.getCount(); j++) {
    			cam1 = CameraList.getInstanceCameraList().get(i);
    			cam2 = CameraList.getInstanceCameraList().get(j);
    	    	// A pair where either name is null is left as it is at that step.
    	    	if (cam1.getName() != null && cam2.getName() != null) {
	    	    	if (cam1.getName().compareTo(cam2.getName()) > 0) {
	    	    		CameraList.getInstanceCameraList().set(i,  cam2);
	    	    		CameraList.getInstanceCameraList().set(j, cam1);
	    	    	}
    	    	}
    		}
    	}
	}
	private void sortByIP() {
    	Camera cam1;
    	Camera cam2;
    	// sort by IP adresses
    	for (int i=0; i<CameraList.getCount(); i++) {
    		for (int j=i+1; j<CameraList.getCount(); j++) {
    			cam1 = CameraList.getInstanceCameraList().get(i);
    			cam2 = CameraList.getInstanceCameraList().get(j);
    	    	// Same exchange sort keyed on the intranet host string, compared as text, not
    	    	// numerically. For example, "host10" sorts before "host9". Pairs with a null host
    	    	// are not compared.
    	    	if (cam1.getIntranetHost() != null && cam2.getIntranetHost() != null) {
	    	    	if (cam1.getIntranetHost().compareTo(cam2.getIntranetHost()) > 0) {
	    	    		CameraList.getInstanceCameraList().set(i,  cam2);
	    	    		CameraList.getInstanceCameraList().set(j, cam1);
	    	    	} else if (cam1.getIntranetHost().compareTo(cam2.getIntranetHost()) == 0) {
	    				// sort by Camera Name
		    	    	if (cam1.getName() != null && cam2.getName() != null) {
		    	    		if (cam1.getName().compareTo(cam2.getName()) > 0) {
		    	    			CameraList.getInstanceCameraList().set(i,  cam2);
		    	    			CameraList.getInstanceCameraList().set(j, cam1);
		    	    		}
		    	    	}
	    			}
    	    	}
    		}
    	}
	}

    //-------------------------------------------------------------------------
	
    @Override
    public void onDestroy() {
    	// These lifecycle overrides only log and defer to the base class.
    	Logger.debug(TAG, "onDestroy()");
        super.onDestroy();
    }

    //-------------------------------------------------------------------------
	
    @Override
    public void onResume() {
    	Logger.debug(TAG, "onResume()");
    	super.onResume();
    }

    //-------------------------------------------------------------------------
	
    @Override
    public void onPause() {
    	Logger.debug(TAG, "onPause()");
    	super.onPause();
    }

    //-------------------------------------------------------------------------
	
    @Override
    public void onBackPressed() {
    	// Edits are copied into Config before leaving, but only when the watcher saw a change. No
    	// save call is made here, so persisting still depends on the save action.
    	if (inputWatcher.getInputHaveChanged()) {
			retrieveValues();
    	}
    	super.onBackPressed();
    }
	
    @Override
    public void onStop() {
    	// Stopping pulls changed fields into Config the same way, for example when the user
    	// switches apps without pressing back.
    	if (inputWatcher.getInputHaveChanged()) {
			retrieveValues();
    	}
    	super.onStop();
    }
    
 	//-------------------------------------------------------------------------
	
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch event to the views' normal handling.
        return false;
    }

	//-------------------------------------------------------------------------
    
    @Override
    public boolean startActivity() {
        return true;
    }

	//-------------------------------------------------------------------------
    
    @Override
    public boolean stopActivity() {
        return true;
    }
}
