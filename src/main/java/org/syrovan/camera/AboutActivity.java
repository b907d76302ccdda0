/*
 * Shows an information screen with app, package and build details, the signing certificates'
 * subject fields and validity dates, a fixed list of bundled libraries and up to a thousand log
 * messages. onCreate builds the text once. getCertificate reads the signers through the platform
 * API that suits the SDK level, and split and splitPart flatten each distinguished name into
 * labelled entries. Buttons and menu items share ids and both go through onClickId. It opens links
 * or the notification history screen, and can save, clear or reload the log view.
 */
package org.syrovan.camera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.core.content.pm.PackageInfoCompat;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.syrovan.camera.intent.IntentRequests;
import org.syrovan.camera.normal.MCActionBar;
import org.syrovan.camera.normal.MCNormalActivityBase;
import org.syrovan.config.Config;
import org.syrovan.live.LiveUtilsBase;
import org.syrovan.notification.NotificationHistory;
import org.syrovan.utils.Logger;
import org.syrovan.utils.LogsUtils;
import org.syrovan.utils.StyleUtils;
import org.syrovan.utils.ToastUtils;

/**
 * The about window
 * 
 */
public class AboutActivity extends MCNormalActivityBase {
	private static final String TAG = AboutActivity.class.getSimpleName();

	private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");

	/**
	 * One label/value row of the certificate section: what is the label and value is the shown
	 * text.
	 */
	public class CertificateInfo {
		public String what;
		public String value;
	}

	@Override
	protected void onCreate(Bundle icicle) {

		Logger.debug(TAG, "onCreate");

		// Runs before any Config getter below is read, such as the custom-menu flag.
		loadConfigurationOnce(this, true, true);

		// Android applies a theme only if it is set before the activity's views are created, so it
		// must come before super.onCreate and setContentView.
		setTheme(StyleUtils.getStyle(this));
		super.onCreate(icicle);

		setContentView(R.layout.activity_about);

		// With a custom menu, the action bar comes from a layout. Otherwise the standard bar is
		// used, with home-as-up navigation and the reorder icon.
		if (Config.getInstanceUseCustomMenu()) {
			actionBar = new MCActionBar(this, this, R.layout.action_bar_about);
			actionBar.setTitle(R.string.abouttitle);
			actionBar.setIcon(R.drawable.ic_chonchon);
		} else {
			actionBar = new MCActionBar(this);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);

			actionBar.setTitle(R.string.abouttitle);
			actionBar.setIcon(R.drawable.ic_chonchon);
		}

		final GridLayout rootGridLayout = (GridLayout) findViewById(R.id.rootgridlayout);
		ViewTreeObserver viewTreeObserver = rootGridLayout.getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			// Waits for the first layout pass so the action bar buttons are adjusted with real
			// sizes. The listener removes itself, so it runs once.
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Logger.debug(TAG, "onGlobalLayout");
					rootGridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					actionBar.adjustButtons(AboutActivity.this);
				}
			});
		}

		Bundle extras = getIntent().getExtras();

		TextView textView = (TextView) findViewById(R.id.aboutView);

		@SuppressWarnings("unused")
		TextView downloadView = (TextView) findViewById(R.id.download);

		ApplicationInfo applicationInfo;
		PackageInfo packageInfo;
		String text = "";

		// If the package lookup fails, the text built so far is still shown, and the certificate
		// and library sections are left out.
		try {
			applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

			Resources applicationResources = getResources();
			if (applicationResources != null) {
				text += "Application :" + applicationResources.getString(R.string.app_name);
				text += "\r\n";
			}
			text += "Package Name :" + getPackageName();
			text += "\r\n";
			// PackageInfoCompat gives the long version code on every SDK level.
			text += "Version Code :" + PackageInfoCompat.getLongVersionCode(packageInfo);
			text += "\r\n";
			text += "Version Name :" + packageInfo.versionName;
			text += "\r\n";
			text += "JNI Library  :" + new LiveUtilsBase().getVersion();
			text += "\r\n";
			text += "Version : " + "Release";
			text += "\r\n";
			text += "Build Flavor :" +     BuildConfig.FLAVOR;
			text += "\r\n";
			text += "Build Type   :" +BuildConfig.MCFLAVOR;
			text += "\r\n";
			text += "\r\n";
			text += "Certificate Information :";
			text += "\r\n";
			// Each entry becomes a line of the form "- label : 'value'".
			List<CertificateInfo> certificateInfo = getCertificate(getApplicationContext());
			for (CertificateInfo certificate : certificateInfo) {
				text += "- " + certificate.what + " : '" + certificate.value + "'";
				text += "\r\n";
			}
			text += "\r\n";
			text += "Using Libraries :";
			text += "\r\n";
			text += "- live555 (2016.04.21) for RTSP/RTP streams";
			text += "\r\n";
			text += "- openH264 1.4 for H264 decoding (optionally)";
			text += "\r\n";
			text += "- x264 (2016 Build 148) for H264 encoding";
			text += "\r\n";
			text += "- spandsp (0.0.6 20110122 075024) for G711 decoding";
			text += "\r\n";
			text += "- mp4parser (1.9.28) for mp4 writing";
			text += "\r\n";
			text += "- libcurl (7.50.1) for http modules";
			text += "\r\n";
			text += "- libav (1.2) for mp4/mkv writing";
			text += "\r\n";
			text += "- ksoap2 android (3.0) with android http transport";
			text += "\r\n";

		} catch (PackageManager.NameNotFoundException e) {
			Logger.warn(TAG, "getPackageManager", e);
		}

		textView.setText(text);

		loadLogTexts();
	}

	/**
	 * Asks Logger for 1000 messages one at a time and appends each non-null one on its own line. A
	 * null is skipped rather than ending the loop, so the view shows at most 1000 lines.
	 */
	private void loadLogTexts() {
		Logger.debug(TAG, "loadLogTexts");

		TextView textView = (TextView) findViewById(R.id.logView);

		String text = "";

		String logLine = "";
		int nbLogLines = 1000;
		for (int i = 0; i < nbLogLines; i++) {
			logLine = Logger.getNextMessage();

			if (logLine != null) {
				text += logLine + "\r\n";
			}
		}

		textView.setText(text);
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Splits one key=value fragment at the first '=' only, so a value may itself contain '='. For
	 * part1 "Subject X500 Principal" and part2 "CN=Android Debug", it adds what "Subject X500
	 * Principal - CN" and value "Android Debug". A fragment with no '=' adds nothing. The same
	 * list is returned so calls can be chained.
	 */
	private List<CertificateInfo> splitPart(String part1, String part2, List<CertificateInfo> values) {
		if (part2 != null) {
			String[] results = part2.split("=", 2);
			if (results != null && results.length == 2) {
				CertificateInfo certificateInfo = new CertificateInfo();
				certificateInfo.what = part1 + " - " + results[0];
				certificateInfo.value = results[1];
				values.add(certificateInfo);
			}
		}

		return values;
	}

	/**
	 * Cuts a distinguished name at every comma and passes each fragment to splitPart. For example,
	 * "CN=Android Debug,O=Android,C=US" yields three entries labelled CN, O and C. A null name
	 * adds nothing.
	 */
	private List<CertificateInfo> split(String part1, String part2, List<CertificateInfo> values) {
		if (part2 != null) {
			String parts[] = part2.split(",");
			if (parts != null) {
				for (String part : parts) {
					values = splitPart(part1, part, values);
				}
			}
		}

		return values;
	}

	/**
	 * For each signing certificate it adds one entry per subject name field, then a not-before
	 * date and a not-after date. Lookup and parsing errors are logged and the entries collected so
	 * far are returned, so the list may be empty.
	 */
	private List<CertificateInfo> getCertificate(Context context) {
		List<CertificateInfo> values = new ArrayList<CertificateInfo>();

		// Dates use the device's default time zone, as day-month-year with 24-hour time.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		try {
			// From Android P the signers come from signingInfo; older releases use
			// PackageInfoCompat.getSignatures. The labels in the two branches differ only in
			// spacing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

				PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
						PackageManager.GET_SIGNING_CERTIFICATES);

				if (packageInfo != null && packageInfo.signingInfo != null) {
					Signature[] signatures = packageInfo.signingInfo.getApkContentsSigners();
					// Each raw signature is parsed as an X.509 certificate so its subject and
					// validity dates can be read.
					CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
					for (int i = 0; i < signatures.length; i++) {
						X509Certificate cert = (X509Certificate) certFactory
								.generateCertificate(new ByteArrayInputStream(signatures[i].toByteArray()));

						CertificateInfo certificateInfo = new CertificateInfo();
						certificateInfo.what = "Subject X500 Principal";
						certificateInfo.value = cert.getSubjectX500Principal().getName();
						values = split(certificateInfo.what, certificateInfo.value, values);

						certificateInfo = new CertificateInfo();
						certificateInfo.what = "Not Before Date";
						certificateInfo.value = simpleDateFormat.format(cert.getNotBefore());
						values.add(certificateInfo);

						certificateInfo = new CertificateInfo();
						certificateInfo.what = "Not After Date";
						certificateInfo.value = simpleDateFormat.format(cert.getNotAfter());
						values.add(certificateInfo);
					}
				}
			} else {
				List<Signature> listSignatures = PackageInfoCompat.getSignatures(packageManager, packageName);

				CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
				for (int i = 0; i < listSignatures.size(); i++) {
					X509Certificate cert = (X509Certificate) certFactory
							.generateCertificate(new ByteArrayInputStream(listSignatures.get(i).toByteArray()));

					CertificateInfo certificateInfo = new CertificateInfo();
					certificateInfo.what = "SubjectX500Principal";
					certificateInfo.value = cert.getSubjectX500Principal().getName();
					values = split(certificateInfo.what, certificateInfo.value, values);

					certificateInfo = new CertificateInfo();
					certificateInfo.what = "NotBefore Date";
					certificateInfo.value = simpleDateFormat.format(cert.getNotBefore());
					values.add(certificateInfo);

					certificateInfo = new CertificateInfo();
					certificateInfo.what = "NotAfter Date";
					certificateInfo.value = simpleDateFormat.format(cert.getNotAfter());
					values.add(certificateInfo);
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			Logger.warn(TAG, "NameNotFoundException", e);
		} catch (CertificateException e) {
			Logger.warn(TAG, "CertificateException", e);
		}
		return values;
	}

	/**
	 * This screen has nothing to start or stop, so both methods report success.
	 */
	@Override
	public boolean startActivity() {
		return true;
	}

	@Override
	public boolean stopActivity() {
		return true;
	}

	/**
	 * Returns false so touches are not consumed.
	 */
	@Override
	public boolean onTouch(View vw, MotionEvent evt) {
		return false;
	}

	@Override
	public void onClick(View v) {
		Logger.debug(TAG, "onClick");
		onClickId(v.getId());
	}

	@Override
	public boolean onClickId(int id) {
		Logger.debug(TAG, "onClickId : " + id);
		// Both link buttons open a URL from Config with a VIEW intent. FLAG_ACTIVITY_NEW_TASK is
		// needed because the intent is started from the application context, not from the
		// activity.
		if (id == R.id.download) {
			String url = Config.getInstanceBetaVersionUrl();
			Logger.debug(TAG, "Download : " + url);
			Intent viewIntent = new Intent("android.intent.action.VIEW").setData(Uri.parse(url));
			viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(viewIntent);
			return true;
		} else if (id == R.id.playstore) {
			String url = Config.getInstanceGooglePlay();
			Logger.debug(TAG, "Go to URL : " + url);
			Intent viewIntent = new Intent("android.intent.action.VIEW").setData(Uri.parse(url));
			viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(viewIntent);
			return true;
		} else if (id == R.id.notificationhistory) {
			Intent switchActivityIntent = new Intent(this, NotificationHistoryActivity.class);
			// Started for a result under the NOTIFICATION_HISTORY request code.
			startActivityForResult(switchActivityIntent, IntentRequests.NOTIFICATION_HISTORY);
			return true;
		} else if (id == R.id.cleannotificationhistory) {
			NotificationHistory.clean();
			return true;
		} else if (id == R.id.logviewid) {
			LogsUtils.saveLogs(this);
			ToastUtils.showShort(this, R.string.logsaved);

			return true;
		} else if (id == R.id.clearlogid) {
			Logger.clearLogs();
			final TextView textViewlogView = (TextView) findViewById(R.id.logView);
			textViewlogView.setText("");
			return true;
		} else if (id == R.id.refresh) {
			loadLogTexts();
			return true;
		}

		// Ids not handled here fall back to the base class.
		return super.onClickId(id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.debug(TAG, "onOptionsItemSelected");
		// The base class handles the item first; only items it leaves unhandled are routed to
		// onClickId by id.
		boolean returnStatus = super.onOptionsItemSelected(item);
		if (returnStatus) {
			return returnStatus;
		}
		return onClickId(item.getItemId());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu entries are inflated only when the action bar uses the standard menu. Returning
		// true still lets the menu be displayed.
		if (actionBar.getStandardMenu()) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.layout.menu_about, menu);
		}
		return true;
	}
}
