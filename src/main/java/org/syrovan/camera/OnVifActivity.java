/*
 * Lets the user find cameras on the local network, inspect what each one reports, test its streams
 * and add it to the stored camera configuration. A scan runs ScanCameraAsyncTask on a background
 * thread. It fills the shared CameraFoundList from a Discovery, probing each ONVIF reply with
 * fourteen requests through getOnVifInformation, and the list view is then rebuilt from that list.
 * Adding runs AddCameraAsyncTask, which turns entries into Camera objects through the create
 * methods and registers them in CameraModelList and CameraList. The search flags, credentials and
 * the Discovery are activity fields that the inner tasks read, so a single-camera rescan needs an
 * earlier full scan to have set discovery.
 */
package org.syrovan.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.syrovan.asyncct.AsyncTaskCT;
import org.syrovan.camera.intent.IntentRequests;
import org.syrovan.camera.normal.MCActionBar;
import org.syrovan.camera.normal.MCActivity;
import org.syrovan.camera.normal.MCNormalActivityBase;
import androidx.recyclerview.widget.DividerItemDecoration;
import org.syrovan.camera.recycler.IOnVifRecyclerActionListener;
import org.syrovan.camera.recycler.IOnVifRecyclerClickListener;
import org.syrovan.camera.recycler.OnVifAdapter;
import org.syrovan.camera.recycler.OnVifRecyclerTouchListener;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraControlList;
import org.syrovan.config.CameraFound;
import org.syrovan.config.CameraFoundList;
import org.syrovan.config.CameraList;
import org.syrovan.config.CameraModel;
import org.syrovan.config.CameraModelList;
import org.syrovan.config.Config;
import org.syrovan.dialog.MCProgressDialog;
import org.syrovan.onvif.Discovery;
import org.syrovan.onvif.OnVif;
import org.syrovan.onvif.OnVifInformation;
import org.syrovan.onvif.deviceservice.GetDNS;
import org.syrovan.onvif.deviceservice.GetDeviceInformation;
import org.syrovan.onvif.deviceservice.GetHostname;
import org.syrovan.onvif.deviceservice.GetNetworkDefaultGateway;
import org.syrovan.onvif.deviceservice.GetNetworkInterfaces;
import org.syrovan.onvif.deviceservice.GetNetworkProtocols;
import org.syrovan.onvif.deviceservice.GetScopes;
import org.syrovan.onvif.deviceservice.GetServices;
import org.syrovan.onvif.media.GetProfile;
import org.syrovan.onvif.media.GetProfiles;
import org.syrovan.onvif.media.GetSnapshotUri;
import org.syrovan.onvif.media.GetStreamUri;
import org.syrovan.onvif.media.GetVideoSources;
import org.syrovan.utils.Logger;
import org.syrovan.utils.StringsUtils;
import org.syrovan.utils.StyleUtils;

public class OnVifActivity extends MCNormalActivityBase implements IOnVifRecyclerClickListener, IOnVifRecyclerActionListener {
	private static final String TAG = "OnVifActivity";
	private static final boolean GET_ALL = false;
	private static final boolean HEDEN = false;
	private static final boolean FOSCAM = true;
	private static final boolean UNICAST = false;
	private static final boolean MULTICAST = true;
	/**
	 * The four search flags are set to their defaults in onCreate and copied back from the check
	 * boxes at the start of each full scan. The background tasks read them while they run, so a
	 * rescan or add uses the values from the last scan.
	 */
	private Boolean ignoreExisting;
	private Boolean searchOnVif;
	private Boolean searchFoscam;
	private Boolean searchHeden;
	/**
	 * Credentials typed in for the last full scan; every camera found by that scan is stored with
	 * them.
	 */
	private String scanUsername;
	private String scanPassword;
	/**
	 * Only one dialog is tracked at a time. Each scan or add replaces it, and the task's
	 * onPostExecute dismisses whichever one is current.
	 */
	private MCProgressDialog progressDialog;
	private RecyclerView recyclerView;
	private OnVifAdapter onVifAdapter;
	/**
	 * Set only by a full scan. A single-camera rescan reads the replies stored in it, so it stays
	 * null until a full scan has run.
	 */
	private Discovery discovery;

	/**
	 * Builds the screen. The found-camera list itself is built later, once the root grid has been
	 * laid out and its size is known.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreate");
		// The configuration is loaded before setTheme and super.onCreate because the style chosen
		// by StyleUtils depends on it. A theme has to be set before the content view is inflated
		// for its views to use it.
		loadConfigurationOnce(this, true, true);
		setTheme(StyleUtils.getStyle(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_on_vif);
		ignoreExisting = false;
		searchOnVif = true;
		searchFoscam = true;
		searchHeden = true;
		// A default action bar is always created. When the custom menu is configured it is
		// replaced by one that uses the on_vif action bar layout; otherwise the default one gets
		// the home, logo and icon settings.
		actionBar = new MCActionBar(this);
		progressDialog = null;

		if (Config.getInstanceUseCustomMenu()) {
			actionBar = new MCActionBar(this, this, R.layout.action_bar_on_vif);
			actionBar.setTitle(R.string.onviftitle);
		} else {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);
			actionBar.setTitle(R.string.onviftitle);
			actionBar.setIcon(R.drawable.ic_chonchon);
		}
		final GridLayout rootGridLayout = (GridLayout) findViewById(R.id.rootgridlayout);
		final ViewTreeObserver viewTreeObserver = rootGridLayout.getViewTreeObserver();
		// The layout pass is what gives the grid a real size. Before that, getWidth and getHeight
		// return 0, and the adapter and action bar buttons would be sized from zeros.
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Logger.debug(TAG, "onGlobalLayout");
					// The listener removes itself first so the code below runs only once. Global
					// layout fires again on every relayout, and each time would otherwise rebuild
					// the list.
					rootGridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					rootGridWidth = rootGridLayout.getWidth();
					rootGridHeight = rootGridLayout.getHeight();
					actionBar.adjustButtons(OnVifActivity.this);
					// -1 means the list is not scrolled to any row.
					showCameraFoundList(-1);
				}
			});
		}
		// The log view starts empty and later shows the text collected by the add task.
		final TextView textViewLog = (TextView) findViewById(R.id.logView);
		textViewLog.setText("");
		// The boxes start from the default flag values set above; they are only read back when the
		// user starts a scan.
		CheckBox checkBox;
		checkBox = (CheckBox) findViewById(R.id.ignoreexisting);
		checkBox.setChecked(ignoreExisting);
		checkBox = (CheckBox) findViewById(R.id.searchonvif);
		checkBox.setChecked(searchOnVif);
		checkBox = (CheckBox) findViewById(R.id.searchfoscam);
		checkBox.setChecked(searchFoscam);
		checkBox = (CheckBox) findViewById(R.id.searchheden);
		checkBox.setChecked(searchHeden);
	}

	/**
	 * Builds a new adapter and attaches it to the RecyclerView on each call. It runs after the
	 * first layout and after every scan, so the rows show the current contents of CameraFoundList.
	 * When position is zero or more, the list is scrolled to that row, which lets a rescan keep
	 * the rescanned camera in view; -1 leaves it at the top.
	 */
	public void showCameraFoundList(int position) {
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		// The adapter gets the measured grid size, so this must not run before onGlobalLayout has
		// stored rootGridWidth and rootGridHeight.
		onVifAdapter = new OnVifAdapter(this, this, rootGridWidth, rootGridHeight);
		final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// 1 is the vertical orientation, so dividers are drawn between rows.
		recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
		final RecyclerView.OnItemTouchListener onVifRecyclerTouchListener = new OnVifRecyclerTouchListener(this, recyclerView, this);
		recyclerView.addOnItemTouchListener(onVifRecyclerTouchListener);
		recyclerView.setAdapter(onVifAdapter);
		recyclerView.setItemViewCacheSize(8);
		if (position >= 0)
			recyclerView.scrollToPosition(position);
	}

	/**
	 * Handles the ids this screen owns and passes every other id to the base class, whose result
	 * is returned. Both save ids write "..." to the log view before saving.
	 */
	@Override
	public boolean onClickId(int viewId) {
		switch (viewId) {
		case R.id.saveconfig:
		case R.id.save:
			final TextView textViewLog = (TextView) findViewById(R.id.logView);
			textViewLog.setText("...");
			saveConfigurationForActivity(this, true, false, false, true);
			return true;
		default:
			break;
		}
		return super.onClickId(viewId);
	}

	/**
	 * Dispatches button clicks. A scan wipes the shared lists, reloads the stored configuration,
	 * reads the options and credentials from the form, and starts a full discovery behind a dialog
	 * the user cannot cancel.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.scan:
			recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
			recyclerView.removeAllViewsInLayout();
			// All the shared lists are cleared before loadConfiguration so they are rebuilt from
			// the stored configuration alone. Entries found by an earlier scan do not survive into
			// the new one.
			CameraFoundList.clear();
			CameraList.clear();
			Config.setInstanceWidgetCameraIndexList(new ArrayList<>());
			CameraModelList.clear();
			CameraControlList.clear();
			loadConfiguration(this, false, true);
			CheckBox checkBox;
			checkBox = (CheckBox) findViewById(R.id.ignoreexisting);
			// The form values are copied into fields here, on the UI thread, because the
			// background task reads only the fields and never the views.
			ignoreExisting = checkBox.isChecked();
			checkBox = (CheckBox) findViewById(R.id.searchonvif);
			searchOnVif = checkBox.isChecked();
			checkBox = (CheckBox) findViewById(R.id.searchfoscam);
			searchFoscam = checkBox.isChecked();
			checkBox = (CheckBox) findViewById(R.id.searchheden);
			searchHeden = checkBox.isChecked();
			TextView editText;
			editText = (TextView) findViewById(R.id.usernameedit);
			scanUsername = editText.getText().toString();
			editText = (TextView) findViewById(R.id.passwordedit);
			scanPassword = editText.getText().toString();
			final TextView textViewLog = (TextView) findViewById(R.id.logView);
			progressDialog = new MCProgressDialog(this);
			final String message = getResources().getString(R.string.searchingcamera);
			progressDialog.setTitle(message);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(false);
			progressDialog.show();
			Logger.debug(TAG, "Scanning All Camera :" + scanUsername);
			// A null key and position -1 select the full discovery path in ScanCameraAsyncTask,
			// and afterwards the list is not scrolled.
			new ScanCameraAsyncTask(this, textViewLog, null, -1, scanUsername, scanPassword).execute();
			break;
		case R.id.saveconfig:
		case R.id.save:
			saveConfigurationForActivity(this, true, false, false, true);
			break;
		// Creating a camera does the same save as the save buttons.
		case R.id.createcamera:
			saveConfigurationForActivity(this, true, false, false, true);
			break;
		default:
			onClickId(view.getId());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The settings menu is inflated only for the standard menu. The method returns true in
		// both cases, so the options menu is shown either way.
		if (actionBar.getStandardMenu()) {
			final MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.layout.menu_settings, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The base class gets the item first. Only an item it does not consume is routed to
		// onClickId, and through it to the save handling.
		boolean selected = super.onOptionsItemSelected(item);
		if (selected)
			return selected;
		selected = onClickId(item.getItemId());
		return selected;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		return false;
	}

	/**
	 * Forwards to the activity's own onPause.
	 */
	@Override
	public void pause() {
		super.onPause();
	}

	/**
	 * Passing -1 and a null CameraFound makes AddCameraAsyncTask walk every entry of
	 * CameraFoundList.
	 */
	@Override
	public void clickAddAll() {
		Logger.debug(TAG, "clickAddAll");
		progressDialog = new MCProgressDialog(this);
		final String message = getResources().getString(R.string.addingcamera);
		progressDialog.setTitle(message);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.show();
		final TextView textViewLog = (TextView) findViewById(R.id.logView);
		new AddCameraAsyncTask(this, textViewLog, -1, null).execute();
	}

	/**
	 * Probes one already found camera again, using the credentials stored on that entry rather
	 * than the ones in the form. If the position has no entry, nothing happens.
	 */
	@Override
	public void clickRescan(int position) {
		Logger.debug(TAG, "clickRescan :" + position);
		final CameraFound cameraFound = CameraFoundList.getCameraFound(position);
		if (cameraFound != null) {
			final TextView textViewLog = (TextView) findViewById(R.id.logView);
			progressDialog = new MCProgressDialog(this);
			final String message = getResources().getString(R.string.searchingcamera);
			progressDialog.setTitle(message);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(false);
			progressDialog.show();
			Logger.debug(TAG, "Scanning one Camera :" + cameraFound.getUsername());
			// The position is passed so the rebuilt list scrolls back to this row. If the entry
			// has no ONVIF key, the task receives null and runs a full discovery instead.
			new ScanCameraAsyncTask(this, textViewLog, cameraFound.getOnVifKey(), position, cameraFound.getUsername(), cameraFound.getPassword()).execute();
		}
	}

	/**
	 * Builds a temporary HTTP camera for the chosen entry according to its type and opens
	 * TestCameraActivity for it. The camera is handed over through the static temporaryCamera
	 * field, not through the intent.
	 */
	@Override
	public void clickTestHttp(int position) {
		Logger.debug(TAG, "clickTest :" + position);
		final CameraFound cameraFound = CameraFoundList.getCameraFound(position);
		if (cameraFound != null) {
			switch (cameraFound.getCameraType()) {
			case ONVIF:
				TestCameraActivity.temporaryCamera = createOnVifHttpCamera(cameraFound);
				break;
			case HEDEN:
				TestCameraActivity.temporaryCamera = createHedenHttpCamera(cameraFound);
				break;
			case FOSCAM:
				TestCameraActivity.temporaryCamera = createFoscamHttpCamera(cameraFound);
				break;
			default:
				break;
			}
			// The test screen is opened only when a camera is set; a null entry or a null creation
			// result skips it.
			if (TestCameraActivity.temporaryCamera != null) {
				final Intent intent = new Intent(this, TestCameraActivity.class);
				startActivityForResult(intent, IntentRequests.REQUEST_TEST_CAMERA);
			}
		}
	}

	/**
	 * Same flow as clickTestHttp, but picks the RTSP creation method for the ONVIF and FOSCAM
	 * types.
	 */
	@Override
	public void clickTestRtsp(int position) {
		Logger.debug(TAG, "clickTest :" + position);
		final CameraFound cameraFound = CameraFoundList.getCameraFound(position);
		if (cameraFound != null) {
			switch (cameraFound.getCameraType()) {
			case ONVIF:
				TestCameraActivity.temporaryCamera = createOnVifRtspCamera(cameraFound);
				break;
			case HEDEN:
				TestCameraActivity.temporaryCamera = createHedenHttpCamera(cameraFound);
				break;
			case FOSCAM:
				TestCameraActivity.temporaryCamera = createFoscamRtspCamera(cameraFound);
				break;
			default:
				break;
			}
			if (TestCameraActivity.temporaryCamera != null) {
				final Intent intent = new Intent(this, TestCameraActivity.class);
				startActivityForResult(intent, IntentRequests.REQUEST_TEST_CAMERA);
			}
		}
	}

	/**
	 * Adds a single entry. The entry is looked up here on the UI thread and given to the task, so
	 * the task takes its one-camera branch.
	 */
	@Override
	public void clickAddOne(int position) {
		Logger.debug(TAG, "clickAddOne :" + position);
		final CameraFound cameraFound = CameraFoundList.getCameraFound(position);
		if (cameraFound != null) {
			Logger.debug(TAG, "clickAddOne Camera :" + cameraFound.getName() + "/" + cameraFound.getUsername());
			progressDialog = new MCProgressDialog(this);
			final String message = getResources().getString(R.string.addingcamera);
			progressDialog.setTitle(message);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(false);
			progressDialog.show();
			final TextView textViewLog = (TextView) findViewById(R.id.logView);
			new AddCameraAsyncTask(this, textViewLog, position, cameraFound).execute();
		}
	}

	@Override
	public void onClick(View view, int position) {
		Logger.trace(TAG, "onClick :" + position);
	}

	@Override
	public void onLongClick(View view, int position) {
		Logger.trace(TAG, "onLongClick :" + position);
	}

	@Override
	public boolean startActivity() {
		return true;
	}

	@Override
	public boolean stopActivity() {
		return true;
	}

	/**
	 * Sends the fourteen device and media requests to one device in a fixed order and tallies how
	 * each was answered. Any result other than SOAP_ERROR counts as a success. Basic and digest
	 * answers are also counted apart, so a success that is neither adds to countSuccess only. For
	 * example, 3 errors and 11 digest answers give countSuccess 11, countDigest 11 and countBasic
	 * 0. It is called from the scan task's doInBackground, so the requests run off the UI thread.
	 */
	public OnVifInformation getOnVifInformation(final String hostname, final String port, final String username, final String password) {
		final OnVifInformation onVifInformation = new OnVifInformation(hostname, port, username, password);
		final GetDeviceInformation getDeviceInformation = onVifInformation.getDeviceInformation();
		int countRequest = 0;
		int countSuccess = 0;
		int countBasic = 0;
		int countDigest = 0;
		// Each block adds 1 or 0 to each tally. Because of this the counts can never exceed the
		// number of requests made.
		countSuccess += OnVif.AuthenticationType.SOAP_ERROR.equals(getDeviceInformation.getResultAuthenticationType()) ? 0 : 1;
		countBasic += OnVif.AuthenticationType.SOAP_BASIC.equals(getDeviceInformation.getResultAuthenticationType()) ? 1 : 0;
		countDigest += OnVif.AuthenticationType.SOAP_DIGEST.equals(getDeviceInformation.getResultAuthenticationType()) ? 1 : 0;
		final GetHostname getHostname = onVifInformation.getHostname();
		countSuccess += OnVif.AuthenticationType.SOAP_ERROR.equals(getHostname.getResultAuthenticationType()) ? 0 : 1;
		countBasic += OnVif.AuthenticationType.SOAP_BASIC.equals(getHostname.getResultAuthenticationType()) ? 1 : 0;
		countDigest += OnVif.AuthenticationType.SOAP_DIGEST.equals(getHostname.getResultAuthenticationType()) ? 1 : 0;
		final GetDNS getDNS = onVifInformation.getDns();
		countSuccess += OnVif.AuthenticationType.SOAP_ERROR.equals(getDNS.getResultAuthenticationType()) ? 0 : 1;
		countBasic += OnVif.AuthenticationType.SOAP_BASIC.equals(getDNS.getResultAuthenticationType()) ? 1 : 0;
		countDigest += OnVif.AuthenticationType.SOAP_DIGEST.equals(getDNS.getResultAuthenticationType()) ? 1 : 0;
		final GetNetworkInterfaces getNetworkInterfaces = onVifInformation.getNetworkInterfaces();
		countSuccess += OnVif.AuthenticationType.SOAP_ERROR.equals(getNetworkInterfaces.getResultAuthenticationType()) ? 0 : 1;
		countBasic += OnVif.AuthenticationType.SOAP_BASIC.equals(getNetworkInterfaces.getResultAuthenticationType()) ? 1 : 0;
		countDigest += OnVif.AuthenticationType.SOAP_DIGEST.equals(getNetworkInterfaces.getResultAuthenticationType()) ? 1 : 0;
		final GetNetworkDefaultGateway getNetworkDefaultGateway = onVifInformation.getNetworkDefaultGateway();
		countSuccess += OnVif.AuthenticationType.SOAP_ERROR.equals(getNetworkDefaultGateway.getResultAuthenticationType()) ? 0 : 1;
		countBasic += OnVif.AuthenticationType.SOAP_BASIC.equals(getNetworkDefaultGateway.getResultAuthenticationType()) ? 1 : 0;
		countDigest += OnVif.AuthenticationType.SOAP_DIGEST.equals(getNetworkDefaultGateway.getResultAuthenticationType()) ? 1 : 0;
		final GetNetworkProtocols getNetworkProtocols = onVifInformation.getNetworkProtocols();
		countSuccess += OnVif.AuthenticationType.SOAP_ERROR.equals(getNetworkProtocols.getResultAuthenticationType()) ? 0 : 1;
		countBasic += OnVif.AuthenticationType.SOAP_BASIC.equals(getNetworkProtocols.getResultAuthenticationType()) ? 1 : 0;
		countDigest += OnVif.AuthenticationType.SOAP_DIGEST.equals(getNetworkProtocols.getResultAuthenticationType()) ? 1 : 0;
		final GetServices getServices = onVifInformation.getServices();
		countSuccess += OnVif.AuthenticationType.SOAP_ERROR.equals(getServices.getResultAuthenticationType()) ? 0 : 1;
		countBasic += OnVif.AuthenticationType.SOAP_BASIC.equals(getServices.getResultAuthenticationType()) ? 1 : 0;
		countDigest += OnVif.AuthenticationType.SOAP_DIGEST.equals(getServices.getResultAuthenticationType()) ? 1 : 0;
		final GetScopes getScopes = onVifInformation.getScopes();
		countSuccess += OnVif.AuthenticationType.SOAP_ERROR.equals(getScopes.getResultAuthenticationType()) ? 0 : 1;
		countBasic += OnVif.AuthenticationType.SOAP_BASIC.equals(getScopes.getResultAuthenticationType()) ? 1 : 0;
		countDigest += OnVif.AuthenticationType.SOAP_DIGEST.equals(getScopes.getResultAuthenticationType()) ? 1 : 0;
		final GetProfiles getProfiles = onVifInformation.getProfiles();
		countSuccess += OnVif.AuthenticationType.SOAP_ERROR.equals(getProfiles.getResultAuthenticationType()) ? 0 : 1;
		countBasic += OnVif.AuthenticationType.SOAP_BASIC.equals(getProfiles.getResultAuthenticationType()) ? 1 : 0;
		countDigest += OnVif.AuthenticationType.SOAP_DIGEST.equals(getProfiles.getResultAuthenticationType()) ? 1 : 0;
		final GetVideoSources getVideoSources = onVifInformation.getVideoSources();
		countSuccess += OnVif.AuthenticationType.SOAP_ERROR.equals(getVideoSources.getResultAuthenticationType()) ? 0 : 1;
		countBasic += OnVif.AuthenticationType.SOAP_BASIC.equals(getVideoSources.getResultAuthenticationType()) ? 1 : 0;
		countDigest += OnVif.AuthenticationType.SOAP_DIGEST.equals(getVideoSources.getResultAuthenticationType()) ? 1 : 0;
		final GetProfile getProfile = onVifInformation.getProfile();
		countSuccess += OnVif.AuthenticationType.SOAP_ERROR.equals(getProfile.getResultAuthenticationType()) ? 0 : 1;
		countBasic += OnVif.AuthenticationType.SOAP_BASIC.equals(getProfile.getResultAuthenticationType()) ? 1 : 0;
		countDigest += OnVif.AuthenticationType.SOAP_DIGEST.equals(getProfile.getResultAuthenticationType()) ? 1 : 0;
		final GetStreamUri getHttpStreamUri = onVifInformation.getHttpStreamUri();
		countSuccess += OnVif.AuthenticationType.SOAP_ERROR.equals(getHttpStreamUri.getResultAuthenticationType()) ? 0 : 1;
		countBasic += OnVif.AuthenticationType.SOAP_BASIC.equals(getHttpStreamUri.getResultAuthenticationType()) ? 1 : 0;
		countDigest += OnVif.AuthenticationType.SOAP_DIGEST.equals(getHttpStreamUri.getResultAuthenticationType()) ? 1 : 0;
		final GetStreamUri getRtspStreamUri = onVifInformation.getRtspStreamUri();
		countSuccess += OnVif.AuthenticationType.SOAP_ERROR.equals(getRtspStreamUri.getResultAuthenticationType()) ? 0 : 1;
		countBasic += OnVif.AuthenticationType.SOAP_BASIC.equals(getRtspStreamUri.getResultAuthenticationType()) ? 1 : 0;
		countDigest += OnVif.AuthenticationType.SOAP_DIGEST.equals(getRtspStreamUri.getResultAuthenticationType()) ? 1 : 0;
		final GetSnapshotUri getSnapshotUri = onVifInformation.getSnapshotUri();
		countSuccess += OnVif.AuthenticationType.SOAP_ERROR.equals(getSnapshotUri.getResultAuthenticationType()) ? 0 : 1;
		countBasic += OnVif.AuthenticationType.SOAP_BASIC.equals(getSnapshotUri.getResultAuthenticationType()) ? 1 : 0;
		countDigest += OnVif.AuthenticationType.SOAP_DIGEST.equals(getSnapshotUri.getResultAuthenticationType()) ? 1 : 0;
		// Fixed at 14, the number of request blocks above. Adding or removing a block means
		// changing this number too, or the success ratio shown for the camera will be off.
		countRequest = 14;
		onVifInformation.countRequest = countRequest;
		onVifInformation.countSuccess = countSuccess;
		onVifInformation.countBasic = countBasic;
		onVifInformation.countDigest = countDigest;
		return onVifInformation;
	}

	/**
	 * Inner, non-static task, so it reads the activity's search flags and writes its discovery
	 * field. With a null key it runs a full discovery; otherwise it probes one ONVIF device whose
	 * reply is already stored in discovery.
	 */
	public class ScanCameraAsyncTask extends AsyncTaskCT<Void, Void, Boolean> {
		private final String TAG = ScanCameraAsyncTask.class.getSimpleName();
		private MCActivity activity;
		private TextView textView;
		private String searchedOnVifKey;
		private int position;
		private String username;
		private String passsword;
		/**
		 * This task never appends to logText, so when it finishes the log view is cleared.
		 */
		private String logText;

		public ScanCameraAsyncTask(MCActivity activity, TextView textView, String searchedOnVifKey, int position, String username, String passsword) {
			this.activity = activity;
			this.textView = textView;
			this.searchedOnVifKey = searchedOnVifKey;
			this.position = position;
			this.username = username;
			this.passsword = passsword;
			logText = "";
		}

		protected Boolean doInBackground(final Void... params) {
			Logger.debug(TAG, "doInBackground");
			logText = "";
			// A null key means a full scan: discovery runs first and blocks until its replies are
			// in. Then each enabled kind of reply is turned into CameraFoundList entries.
			if (searchedOnVifKey == null) {
				// A new Discovery replaces the old one, so replies from an earlier scan are gone
				// once this runs.
				discovery = new Discovery(searchOnVif, searchFoscam, searchHeden);
				// Start the discovery mode
				discovery.startAndWait();
				if (searchOnVif) {
					searchOnVif();
				}
				if (searchFoscam) {
					searchFoscam();
				}
				if (searchHeden) {
					searchHeden();
				}
			} else {
				// One camera
				if (searchOnVif) {
					// The single-camera path only runs when ONVIF search was enabled in the last
					// full scan; otherwise the rescan changes nothing and only the list is
					// rebuilt.
					searchOnVif(searchedOnVifKey);
				}
			}
			return true;
		}

		/**
		 * Turns one stored ONVIF reply into a fully described CameraFoundList entry. The reply's
		 * address gives host and port, the device is probed with the given credentials, and the
		 * probe results are copied onto the new entry.
		 */
		private void searchOnVif(final String onVifKey) {
			// One camera
			Logger.debug(TAG, "onVifKey :" + onVifKey);
			// The raw reply bytes are kept on the entry together with the address string that
			// searchAddress returns.
			final byte[] datagramPacketBytes = (byte[]) discovery.getOnVifResults().get(onVifKey);
			final String foundValue = discovery.searchAddress(onVifKey);
			// When the key has no address, nothing is probed and nothing is added.
			if (foundValue != null) {
				// First search the HTTP_HOST:PORT
				final String hostString = Discovery.getHttpHostPort(foundValue);
				final String host = Discovery.getHttpHost(foundValue);
				final String port = Discovery.getHttpPort(foundValue);
				Logger.debug(TAG, "IP Address '" + onVifKey + "' - address : '" + hostString + "' '" + host + "' '" + port + "'");
				// The device is probed before the entry is added, so a slow or silent device holds
				// up this background thread, but not the UI.
				final OnVifInformation onVifInformation = getOnVifInformation(host, port, username, passsword);
				/*
				 * Create Camera
				 */
				final CameraFound cameraFound = CameraFoundList.addOnVif(onVifKey, foundValue, datagramPacketBytes, username, passsword);
				// When addOnVif returns null, the probe results are dropped.
				if (cameraFound != null) {
					cameraFound.setCountRequest(onVifInformation.countRequest);
					cameraFound.setCountSuccess(onVifInformation.countSuccess);
					cameraFound.setCountBasic(onVifInformation.countBasic);
					cameraFound.setCountDigest(onVifInformation.countDigest);
					cameraFound.setName(onVifInformation.deviceName);
					cameraFound.setHttpVideoPort(onVifInformation.httpPort);
					cameraFound.setRtspVideoPort(onVifInformation.rtspPort);
					cameraFound.setDns1(onVifInformation.dns1);
					cameraFound.setDns2(onVifInformation.dns2);
					cameraFound.setGateway(onVifInformation.gateway);
					cameraFound.setFirmwareVersion(onVifInformation.firmwareVersion);
					cameraFound.setVersion1(onVifInformation.hardwareId);
					cameraFound.setManufacturer(onVifInformation.manufacturer);
					cameraFound.setModel(onVifInformation.model);
					cameraFound.setWidth(onVifInformation.width);
					cameraFound.setHeight(onVifInformation.height);
					cameraFound.setHttpPhotoStream(onVifInformation.httpPhotoStream);
					cameraFound.setHttpVideoStream(onVifInformation.httpVideoStream);
					cameraFound.setRtspVideoStream(onVifInformation.rtspVideoStream);
					// These three run last, after every field has been copied, so they work on the
					// values just set.
					cameraFound.detectOnVifModel();
					cameraFound.setDescriptionFromOnVif();
					cameraFound.setInformationFromOnVif();
				}
			}
		}

		/**
		 * One probe per stored ONVIF reply, one after another on this thread, so scan time grows
		 * with the number of devices.
		 */
		private void searchOnVif() {
			for (final String onVifKey : discovery.getOnVifResults().keySet()) {
				searchOnVif(onVifKey);
			}
		}

		/**
		 * These replies are added straight from their raw bytes with the scan credentials; no
		 * requests are sent to the devices.
		 */
		private void searchFoscam() {
			final List<?> results = discovery.getFoscamResults();
			for (int iResult = 0; iResult < results.size(); iResult++) {
				final byte[] datagramPacketBytes = (byte[]) results.get(iResult);
				CameraFoundList.addFoscam(datagramPacketBytes, username, passsword);
			}
		}

		/**
		 * Same as searchFoscam, for the HEDEN reply list.
		 */
		private void searchHeden() {
			final List<?> results = discovery.getHedenResults();
			for (int iResult = 0; iResult < results.size(); iResult++) {
				final byte[] datagramPacketBytes = (byte[]) results.get(iResult);
				CameraFoundList.addHeden(datagramPacketBytes, username, passsword);
			}
		}

		@Override
		protected void onPostExecute(final Boolean valid) {
			Logger.debug(TAG, "onPostExecute");
			// The dialog is checked for null because the field holds whatever dialog was shown
			// last, if any.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// The list is rebuilt from CameraFoundList and scrolled to the rescanned row, or not
			// scrolled at all when position is -1.
			showCameraFoundList(position);
			textView.setText(logText);
			// Names are put right after the list has been rebuilt.
			CameraFoundList.rectifyNames();
		}
	}

	/**
	 * Turns CameraFoundList entries into Camera objects on a background thread and writes one log
	 * line per camera to the log view. A null CameraFound means every entry; otherwise only the
	 * given one at the given position.
	 */
	public class AddCameraAsyncTask extends AsyncTaskCT<Void, Void, Boolean> {
		private final String TAG = AddCameraAsyncTask.class.getSimpleName();
		private MCActivity activity;
		private TextView textView;
		private int position;
		private CameraFound cameraFound;
		private String logText;

		public AddCameraAsyncTask(MCActivity activity, TextView textView, final int position, final CameraFound cameraFound) {
			this.activity = activity;
			this.textView = textView;
			this.position = position;
			this.cameraFound = cameraFound;
			logText = "";
		}

		protected Boolean doInBackground(final Void... params) {
			Logger.debug(TAG, "doInBackground");
			logText = "";
			// The loop stores each entry in the cameraFound field as it goes, so after an add-all
			// the field holds the last entry, not null.
			if (cameraFound == null) {
				Logger.debug(TAG, "Treating All Cameras : " + CameraFoundList.getCount());
				for (int iCount = 0; iCount < CameraFoundList.getCount(); iCount++) {
					Logger.debug(TAG, "Treating Camera #" + iCount);
					cameraFound = CameraFoundList.getCameraFound(iCount);
					switch (cameraFound.getCameraType()) {
					case ONVIF:
						// Each add is wrapped on its own, so an exception from one entry, for
						// example while building its camera, is logged and the remaining entries
						// are still processed.
						try {
							addOnVif(iCount, cameraFound);
						} catch (Exception exception) {
							Logger.debug(TAG, "Exception :" + exception);
						}
						break;
					case HEDEN:
						try {
							addHeden(iCount, cameraFound);
						} catch (Exception exception) {
							Logger.debug(TAG, "Exception :" + exception);
						}
						break;
					case FOSCAM:
						try {
							addFoscam(iCount, cameraFound);
						} catch (Exception exception) {
							Logger.debug(TAG, "Exception :" + exception);
						}
						break;
					default:
						break;
					}
				}
			} else {
				/*
				 * Create one Camera
				 */
				switch (cameraFound.getCameraType()) {
				// The single-entry case uses the same type dispatch and exception handling as the
				// loop.
				case ONVIF:
					try {
						addOnVif(position, cameraFound);
					} catch (Exception exception) {
						Logger.debug(TAG, "Exception :" + exception);
					}
					break;
				case HEDEN:
					try {
						addHeden(position, cameraFound);
					} catch (Exception exception) {
						Logger.debug(TAG, "Exception :" + exception);
					}
					break;
				case FOSCAM:
					try {
						addFoscam(position, cameraFound);
					} catch (Exception exception) {
						Logger.debug(TAG, "Exception :" + exception);
					}
					break;
				default:
					break;
				}
			}
			return true;
		}

		/**
		 * Can register up to two cameras for one ONVIF entry, one for HTTP and one for RTSP, which
		 * are decided separately. For each protocol, an IP already in CameraList is skipped only
		 * when ignoreExisting is set. Otherwise a camera is built when the entry already has a
		 * model, or else when its discovered stream URL has the right scheme.
		 */
		private void addOnVif(final int iCount, final CameraFound cameraFound) {
			if (cameraFound == null)
				return;
			// Here the entry already has an HTTP model, so the camera is built from that model and
			// no URL is checked.
			if (StringsUtils.isNotEmpty(cameraFound.getHttpModel())) {
				// HTTP Camera defined
				if (CameraList.getInstanceContainsIP(cameraFound.getIpAddress(), false) && ignoreExisting) {
					// The false argument asks about the HTTP camera for this IP; the RTSP section
					// below passes true.
					logText += "OnVif Camera - Id:" + cameraFound.getId() + " - Name:" + cameraFound.getIpAddress() + " - http://" + cameraFound.getIpAddress() + ":" + cameraFound.getHttpVideoPort() + " - Ignored\r\n";
				} else {
					logText += "OnVif Camera - Id:" + cameraFound.getId() + " - Name:" + cameraFound.getIpAddress() + " - http://" + cameraFound.getIpAddress() + ":" + cameraFound.getHttpVideoPort() + "\r\n";
					final Camera camera = createOnVifHttpCamera(cameraFound);
					if (camera != null) {
						CameraList.getInstanceUpdateCamera(camera);
					}
				}
			} else if (CameraList.getInstanceContainsIP(cameraFound.getIpAddress(), false) && ignoreExisting) {
				// With no model, a camera already present is skipped and still logged as ignored.
				logText += "OnVif Camera - Id:" + cameraFound.getId() + " - Name:" + cameraFound.getIpAddress() + " - http://" + cameraFound.getIpAddress() + ":" + cameraFound.getHttpVideoPort() + " - Ignored\r\n";
			} else {
				// Build the HTTP Camera from the information found during the
				// discovery
				final String httpUrl = cameraFound.getHttpVideoStream();
				if (StringsUtils.isNotEmpty(httpUrl)) {
					if (httpUrl.startsWith("http://") || (httpUrl.startsWith("https://"))) {
						final Camera camera = createOnVifHttpCamera(cameraFound);
						if (camera != null) {
							CameraList.getInstanceUpdateCamera(camera);
						}
					}
				}
			}
			// The RTSP part runs whatever happened to the HTTP part, so one entry can end up as
			// two cameras with the _H_O and _R_O suffixes.
			if (StringsUtils.isNotEmpty(cameraFound.getRtspModel())) {
				// RTSP Camera defined
				if (CameraList.getInstanceContainsIP(cameraFound.getIpAddress(), true) && ignoreExisting) {
					logText += "OnVif Camera - Id:" + cameraFound.getId() + " - Name:" + cameraFound.getName() + "/" + cameraFound.getIpAddress() + " - rtsp://" + cameraFound.getIpAddress() + ":" + cameraFound.getRtspVideoPort() + " - Ignored\r\n";
				} else {
					logText += "OnVif Camera - Id:" + cameraFound.getId() + " - Name:" + cameraFound.getName() + "/" + cameraFound.getIpAddress() + " - rtsp://" + cameraFound.getIpAddress() + ":" + cameraFound.getRtspVideoPort() + "\r\n";
					final Camera camera = createOnVifRtspCamera(cameraFound);
					if (camera != null) {
						CameraList.getInstanceUpdateCamera(camera);
					}
				}
			} else if (CameraList.getInstanceContainsIP(cameraFound.getIpAddress(), true) && ignoreExisting) {
				logText += "OnVif Camera - Id:" + cameraFound.getId() + " - Name:" + cameraFound.getName() + "/" + cameraFound.getIpAddress() + " - rtsp://" + cameraFound.getIpAddress() + ":" + cameraFound.getRtspVideoPort() + " - Ignored\r\n";
			} else {
				// Build the RTSP Camera from the information found during the
				// discovery
				final String rtspUrl = cameraFound.getRtspVideoStream();
				if (StringsUtils.isNotEmpty(rtspUrl)) {
					if (rtspUrl.startsWith("rtsp://")) {
						final Camera camera = createOnVifRtspCamera(cameraFound);
						if (camera != null) {
							CameraList.getInstanceUpdateCamera(camera);
						}
					}
				}
			}
		}

		/**
		 * Handles only HTTP, and only when a model has already been assigned to the entry; without
		 * one, nothing is added or logged.
		 */
		private void addHeden(final int iCount, final CameraFound cameraFound) {
			if (cameraFound == null)
				return;
			if (StringsUtils.isNotEmpty(cameraFound.getHttpModel())) {
				// HTTP Camera defined
				if (CameraList.getInstanceContainsIP(cameraFound.getIpAddress(), false) && ignoreExisting) {
					logText += "Heden Camera - Id:" + cameraFound.getId() + " - Name:" + cameraFound.getName() + " - http://" + cameraFound.getIpAddress() + ":" + cameraFound.getHttpVideoPort() + " - Ignored\r\n";
				} else {
					logText += "Heden Camera - Id:" + cameraFound.getId() + " - Name:" + cameraFound.getName() + " - http://" + cameraFound.getIpAddress() + ":" + cameraFound.getHttpVideoPort() + "\r\n";
					final Camera camera = createHedenHttpCamera(cameraFound);
					if (camera != null) {
						CameraList.getInstanceUpdateCamera(camera);
					}
				}
			}
		}

		/**
		 * Handles HTTP and RTSP separately and adds each only when the entry already has a model
		 * for that protocol. No model is generated here, unlike the ONVIF path.
		 */
		private void addFoscam(final int iCount, final CameraFound cameraFound) {
			if (cameraFound == null)
				return;
			if (StringsUtils.isNotEmpty(cameraFound.getHttpModel())) {
				// HTTP Camera defined
				if (CameraList.getInstanceContainsIP(cameraFound.getIpAddress(), false) && ignoreExisting) {
					logText += "Foscam Camera - Id:" + cameraFound.getId() + " - Name:" + cameraFound.getName() + " - http://" + cameraFound.getIpAddress() + ":" + cameraFound.getHttpVideoPort() + " - Ignored\r\n";
				} else {
					logText += "Foscam Camera - Id:" + cameraFound.getId() + " - Name:" + cameraFound.getName() + " - http://" + cameraFound.getIpAddress() + ":" + cameraFound.getHttpVideoPort() + "\r\n";
					final Camera camera = createFoscamHttpCamera(cameraFound);
					if (camera != null) {
						CameraList.getInstanceUpdateCamera(camera);
					}
				}
			}
			// The RTSP check asks CameraList with true, so an existing HTTP camera on the same IP
			// does not block adding the RTSP one.
			if (StringsUtils.isNotEmpty(cameraFound.getRtspModel())) {
				// RTSP Camera defined
				if (CameraList.getInstanceContainsIP(cameraFound.getIpAddress(), true) && ignoreExisting) {
					logText += "Foscam Camera - Id:" + cameraFound.getId() + " - Name:" + cameraFound.getName() + " - rtsp://" + cameraFound.getIpAddress() + ":" + cameraFound.getRtspVideoPort() + " - Ignored\r\n";
				} else {
					logText += "Foscam Camera - Id:" + cameraFound.getId() + " - Name:" + cameraFound.getName() + " - rtsp://" + cameraFound.getIpAddress() + ":" + cameraFound.getRtspVideoPort() + "\r\n";
					final Camera camera = createFoscamRtspCamera(cameraFound);
					if (camera != null) {
						CameraList.getInstanceUpdateCamera(camera);
					}
				}
			}
		}

		@Override
		protected void onPostExecute(final Boolean valid) {
			Logger.debug(TAG, "onPostExecute");
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Shows the accumulated lines, each ending in CRLF. The found list is not rebuilt
			// after adding.
			textView.setText(logText);
		}
	}

	public String rationalizeUrl(final CameraFound cameraFound, final String url, final boolean photo) {
		if (StringsUtils.isEmpty(url))
			return url;
		String goodUrl = url;
		// String.replace substitutes every occurrence, not only the credential field of the URL.
		// Username, password and IP are replaced in that order, each on the result of the one
		// before.
		if (StringsUtils.isNotEmpty(cameraFound.getUsername()))
			if (cameraFound.getUsername().length() >= 4)
				goodUrl = goodUrl.replace(cameraFound.getUsername(), Camera.USERNAME_REPLACEMENT);
		if (StringsUtils.isNotEmpty(cameraFound.getPassword()))
			if (cameraFound.getPassword().length() >= 4)
				goodUrl = goodUrl.replace(cameraFound.getPassword(), Camera.PASSWORD_REPLACEMENT);
		if (StringsUtils.isNotEmpty(cameraFound.getIpAddress()))
			if (cameraFound.getIpAddress().length() >= 4)
				goodUrl = goodUrl.replace(cameraFound.getIpAddress(), Camera.HOSTNAME_REPLACEMENT);
		// Credentials are inserted only when the text right after the scheme is literally
		// "{hostname}", so this must come after the IP replacement above. Both username and
		// password must be non-empty.
		if (goodUrl.startsWith("rtsp://")) {
			if (StringsUtils.isNotEmpty(cameraFound.getUsername()) && StringsUtils.isNotEmpty(cameraFound.getPassword())) {
				goodUrl = StringsUtils.replace(goodUrl, "rtsp://{hostname}", "rtsp://{username}:{password}@{hostname}");
			}
		}
		// For a photo URL only the HTTP photo port is replaced. For video, the scheme picks the
		// RTSP or the HTTP video port, so one call never replaces two different port numbers.
		if (photo) {
			// Photo Port
			if (cameraFound.getHttpPhotoPort() > 0)
				goodUrl = goodUrl.replace(cameraFound.getHttpPhotoPort() + "", Camera.PHOTO_PORT_REPLACEMENT);
		} else {
			// A port of zero or less is left as it is; the digits are replaced wherever they
			// appear in the URL.
			if (goodUrl.startsWith("rtsp://")) {
				// RTSP Video Port
				if (cameraFound.getRtspVideoPort() > 0)
					goodUrl = goodUrl.replace(cameraFound.getRtspVideoPort() + "", Camera.VIDEO_PORT_REPLACEMENT);
			} else {
				// HTTP Video Port
				if (cameraFound.getHttpVideoPort() > 0)
					goodUrl = goodUrl.replace(cameraFound.getHttpVideoPort() + "", Camera.VIDEO_PORT_REPLACEMENT);
			}
		}
		return goodUrl;
	}

	/**
	 * Builds a temporary model from the entry's discovered photo and video URLs. As a side effect
	 * it stores the templated URLs back on the entry, so later calls see URLs that have already
	 * been rewritten.
	 */
	public CameraModel createOnVifHttpModel(final CameraFound cameraFound) {
		if (cameraFound == null) {
			Logger.debug(TAG, "createOnVifHttpModel CameraFound is null");
			return null;
		}
		final String modelName = cameraFound.getName() + "_" + cameraFound.getIpAddress() + "_H_O";
		cameraFound.setHttpPhotoStream(rationalizeUrl(cameraFound, cameraFound.getHttpPhotoStream(), true));
		cameraFound.setHttpVideoStream(rationalizeUrl(cameraFound, cameraFound.getHttpVideoStream(), false));
		final CameraModel cameraModel = new CameraModel(modelName, modelName, "", cameraFound.getHttpPhotoStream(), cameraFound.getWidthInteger(), cameraFound.getHeightInteger(), "", cameraFound.getHttpVideoStream(), cameraFound.getWidthInteger(), cameraFound.getHeightInteger(), false,
				false);
		cameraModel.setTemporary(true);
		return cameraModel;
	}

	/**
	 * Builds an HTTP camera for an ONVIF entry. When the entry has no HTTP model yet, one is
	 * generated, registered in CameraModelList and its name stored on the entry, so later calls
	 * for the same entry reuse that model instead of generating another.
	 */
	public Camera createOnVifHttpCamera(final CameraFound cameraFound) {
		if (cameraFound == null) {
			Logger.debug(TAG, "createOnVifHttpCamera CameraFound is null");
			return null;
		}
		final String cameraName = cameraFound.getName() + "_" + cameraFound.getIpAddress() + "_H_O";
		if (StringsUtils.isEmpty(cameraFound.getHttpModel())) {
			final CameraModel cameraModel = createOnVifHttpModel(cameraFound);
			CameraModelList.getInstanceUpdateModel(cameraModel);
			cameraFound.setHttpModel(cameraModel.getName());
		}
		// The constructor already receives most of these values; the setters below set them again,
		// together with the photo and control ports and the fixed flags.
		final Camera camera = new Camera(cameraName, cameraFound.getHttpModel(), cameraFound.getHttpControl(), cameraFound.getIpAddress(), cameraFound.getHttpVideoPort(), cameraFound.getIpAddress(), cameraFound.getHttpVideoPort(), cameraFound.getUsername(), cameraFound.getPassword());
		camera.setName(cameraName);
		// Properties
		camera.setCameraModel(cameraFound.getHttpModel());
		camera.setCameraControl(cameraFound.getHttpControl());
		camera.setUsername(cameraFound.getUsername());
		camera.setPassword(cameraFound.getPassword());
		camera.setDescription(cameraFound.getDescription());
		camera.setInternetHost(cameraFound.getIpAddress());
		// The control port uses the HTTP photo port, and the ports are turned into strings with
		// toString, so a null port throws here.
		camera.setInternetControlPort(cameraFound.getHttpPhotoPort());
		camera.setInternetPhotoPort(cameraFound.getHttpPhotoPort().toString());
		camera.setInternetVideoPort(cameraFound.getHttpVideoPort().toString());
		camera.setIntranetHost(cameraFound.getIpAddress());
		camera.setIntranetControlPort(cameraFound.getHttpPhotoPort());
		camera.setIntranetPhotoPort(cameraFound.getHttpPhotoPort().toString());
		camera.setIntranetVideoPort(cameraFound.getHttpVideoPort().toString());
		// HTTP cameras are created with live view off; the RTSP variants below turn it on.
		camera.setUseSSL(false);
		camera.setSkipRtspFrames(false);
		camera.setUseVideoConversion(false);
		camera.setUseLiveView(false);
		camera.setOnPanorama(true);
		camera.setRtspOverTCP(false);
		camera.setEnableAudio(false);
		return camera;
	}

	/**
	 * Same as createOnVifHttpModel, but the video URL is the RTSP stream, templated with the RTSP
	 * port, and the name ends in _R_O.
	 */
	public CameraModel createOnVifRtspModel(final CameraFound cameraFound) {
		if (cameraFound == null) {
			Logger.debug(TAG, "createOnVifRtspModel CameraFound is null");
			return null;
		}
		final String modelName = cameraFound.getName() + "_" + cameraFound.getIpAddress() + "_R_O";
		cameraFound.setHttpPhotoStream(rationalizeUrl(cameraFound, cameraFound.getHttpPhotoStream(), true));
		cameraFound.setRtspVideoStream(rationalizeUrl(cameraFound, cameraFound.getRtspVideoStream(), false));
		final CameraModel cameraModel = new CameraModel(modelName, modelName, "", cameraFound.getHttpPhotoStream(), cameraFound.getWidthInteger(), cameraFound.getHeightInteger(), "", cameraFound.getRtspVideoStream(), cameraFound.getWidthInteger(), cameraFound.getHeightInteger(), false,
				false);
		cameraModel.setTemporary(true);
		return cameraModel;
	}

	/**
	 * Builds an RTSP camera for an ONVIF entry. Like the HTTP version, it generates and registers
	 * an RTSP model only when the entry has none yet, then builds the camera from the entry's RTSP
	 * model, control and port.
	 */
	public Camera createOnVifRtspCamera(final CameraFound cameraFound) {
		if (cameraFound == null) {
			Logger.debug(TAG, "createOnVifRtspCamera CameraFound is null");
			return null;
		}
		final String cameraName = cameraFound.getName() + "_" + cameraFound.getIpAddress() + "_R_O";
		if (StringsUtils.isEmpty(cameraFound.getRtspModel())) {
			final CameraModel cameraModel = createOnVifRtspModel(cameraFound);
			CameraModelList.getInstanceUpdateModel(cameraModel);
			cameraFound.setRtspModel(cameraModel.getName());
		}
		final Camera camera = new Camera(cameraName, cameraFound.getRtspModel(), cameraFound.getRtspControl(), cameraFound.getIpAddress(), cameraFound.getRtspVideoPort(), cameraFound.getIpAddress(), cameraFound.getRtspVideoPort(), cameraFound.getUsername(), cameraFound.getPassword());
		camera.setName(cameraName);
		// Properties
		camera.setCameraModel(cameraFound.getRtspModel());
		camera.setCameraControl(cameraFound.getRtspControl());
		camera.setUsername(cameraFound.getUsername());
		camera.setPassword(cameraFound.getPassword());
		camera.setDescription(cameraFound.getDescription());
		camera.setInternetHost(cameraFound.getIpAddress());
		camera.setInternetControlPort(cameraFound.getHttpPhotoPort());
		camera.setInternetPhotoPort(cameraFound.getHttpPhotoPort().toString());
		camera.setInternetVideoPort(cameraFound.getRtspVideoPort().toString());
		camera.setIntranetHost(cameraFound.getIpAddress());
		camera.setIntranetControlPort(cameraFound.getHttpPhotoPort());
		camera.setIntranetPhotoPort(cameraFound.getHttpPhotoPort().toString());
		camera.setIntranetVideoPort(cameraFound.getRtspVideoPort().toString());
		camera.setUseSSL(false);
		camera.setSkipRtspFrames(false);
		camera.setUseVideoConversion(false);
		// Live view is on for RTSP cameras; the other flags match the HTTP camera.
		camera.setUseLiveView(true);
		camera.setOnPanorama(true);
		camera.setRtspOverTCP(false);
		camera.setEnableAudio(false);
		return camera;
	}

	/**
	 * Builds an HTTP camera from an entry whose model was assigned elsewhere. No model is
	 * generated here, so the camera gets whatever HTTP model the entry holds, possibly empty.
	 */
	public Camera createFoscamHttpCamera(final CameraFound cameraFound) {
		if (cameraFound == null) {
			Logger.debug(TAG, "createFoscamHttpCamera CameraFound is null");
			return null;
		}
		final String cameraName = cameraFound.getName() + "_" + cameraFound.getIpAddress() + "_H";
		final Camera camera = new Camera(cameraName, cameraFound.getHttpModel(), cameraFound.getHttpControl(), cameraFound.getIpAddress(), cameraFound.getHttpVideoPort(), cameraFound.getIpAddress(), cameraFound.getHttpVideoPort(), cameraFound.getUsername(), cameraFound.getPassword());
		camera.setName(cameraName);
		// Properties
		camera.setCameraModel(cameraFound.getHttpModel());
		camera.setCameraControl(cameraFound.getHttpControl());
		camera.setUsername(cameraFound.getUsername());
		camera.setPassword(cameraFound.getPassword());
		camera.setDescription(cameraFound.getDescription());
		camera.setInternetHost(cameraFound.getIpAddress());
		camera.setInternetControlPort(cameraFound.getHttpPhotoPort());
		camera.setInternetPhotoPort(cameraFound.getHttpPhotoPort().toString());
		camera.setInternetVideoPort(cameraFound.getHttpVideoPort().toString());
		camera.setIntranetHost(cameraFound.getIpAddress());
		camera.setIntranetControlPort(cameraFound.getHttpPhotoPort());
		camera.setIntranetPhotoPort(cameraFound.getHttpPhotoPort().toString());
		camera.setIntranetVideoPort(cameraFound.getHttpVideoPort().toString());
		camera.setUseSSL(false);
		camera.setSkipRtspFrames(false);
		camera.setUseVideoConversion(false);
		camera.setUseLiveView(false);
		camera.setOnPanorama(true);
		camera.setRtspOverTCP(false);
		camera.setEnableAudio(false);
		return camera;
	}

	public Camera createFoscamRtspCamera(final CameraFound cameraFound) {
		if (cameraFound == null) {
			Logger.debug(TAG, "createFoscamRtspCamera CameraFound is null");
			return null;
		}
		final String cameraName = cameraFound.getName() + "_" + cameraFound.getIpAddress() + "_R";
		// The constructor is given the HTTP model, but the setCameraModel call below replaces it
		// with the entry's RTSP model. Ports come from the RTSP video port, and the name ends in
		// _R.
		final Camera camera = new Camera(cameraName, cameraFound.getHttpModel(), cameraFound.getRtspControl(), cameraFound.getIpAddress(), cameraFound.getRtspVideoPort(), cameraFound.getIpAddress(), cameraFound.getRtspVideoPort(), cameraFound.getUsername(), cameraFound.getPassword());
		camera.setName(cameraName);
		// Properties
		camera.setCameraModel(cameraFound.getRtspModel());
		camera.setCameraControl(cameraFound.getRtspControl());
		camera.setUsername(cameraFound.getUsername());
		camera.setPassword(cameraFound.getPassword());
		camera.setDescription(cameraFound.getDescription());
		camera.setInternetHost(cameraFound.getIpAddress());
		camera.setInternetControlPort(cameraFound.getHttpPhotoPort());
		camera.setInternetPhotoPort(cameraFound.getHttpPhotoPort().toString());
		camera.setInternetVideoPort(cameraFound.getRtspVideoPort().toString());
		camera.setIntranetHost(cameraFound.getIpAddress());
		camera.setIntranetControlPort(cameraFound.getHttpPhotoPort());
		camera.setIntranetPhotoPort(cameraFound.getHttpPhotoPort().toString());
		camera.setIntranetVideoPort(cameraFound.getRtspVideoPort().toString());
		camera.setUseSSL(false);
		camera.setSkipRtspFrames(false);
		camera.setUseVideoConversion(false);
		camera.setUseLiveView(true);
		camera.setOnPanorama(true);
		camera.setRtspOverTCP(false);
		camera.setEnableAudio(false);
		return camera;
	}

	/**
	 * Builds an HTTP camera from the entry's existing HTTP model and control, like
	 * createFoscamHttpCamera, named with the _H suffix.
	 */
	public Camera createHedenHttpCamera(final CameraFound cameraFound) {
		if (cameraFound == null) {
			Logger.debug(TAG, "createHedenHttpCamera CameraFound is null");
			return null;
		}
		final String cameraName = cameraFound.getName() + "_" + cameraFound.getIpAddress() + "_H";
		final Camera camera = new Camera(cameraName, cameraFound.getHttpModel(), cameraFound.getHttpControl(), cameraFound.getIpAddress(), cameraFound.getHttpVideoPort(), cameraFound.getIpAddress(), cameraFound.getHttpVideoPort(), cameraFound.getUsername(), cameraFound.getPassword());
		camera.setName(cameraName);
		// Properties
		camera.setCameraModel(cameraFound.getHttpModel());
		camera.setCameraControl(cameraFound.getHttpControl());
		camera.setUsername(cameraFound.getUsername());
		camera.setPassword(cameraFound.getPassword());
		camera.setDescription(cameraFound.getDescription());
		camera.setInternetHost(cameraFound.getIpAddress());
		camera.setInternetControlPort(cameraFound.getHttpPhotoPort());
		camera.setInternetPhotoPort(cameraFound.getHttpPhotoPort().toString());
		camera.setInternetVideoPort(cameraFound.getHttpVideoPort().toString());
		camera.setIntranetHost(cameraFound.getIpAddress());
		camera.setIntranetControlPort(cameraFound.getHttpPhotoPort());
		camera.setIntranetPhotoPort(cameraFound.getHttpPhotoPort().toString());
		camera.setIntranetVideoPort(cameraFound.getHttpVideoPort().toString());
		camera.setUseSSL(false);
		camera.setSkipRtspFrames(false);
		camera.setUseVideoConversion(false);
		camera.setUseLiveView(false);
		camera.setOnPanorama(true);
		camera.setRtspOverTCP(false);
		camera.setEnableAudio(false);
		return camera;
	}
}
