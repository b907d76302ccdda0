package org.syrovan.config;

import android.app.Activity;
import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.syrovan.camera.ConfigBackupAgent;
import org.syrovan.camera.R;
import org.syrovan.utils.CloseUtils;
import org.syrovan.utils.IntegerUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.LogsUtils;
import org.syrovan.utils.NotificationHistoryUtils;
import org.syrovan.utils.NotificationUtils;
import org.syrovan.utils.PhotosUtils;

/*
 * The only reader and writer of the configuration file MCIPCameraViewer.xml :
 * <MCIPCameraViewer> <config .../> <dimension .../>* <model .../>* <control .../>* <camera .../>* </MCIPCameraViewer>
 * one element per object, one attribute per value (a null value has no attribute), in the order they are loaded.
 */
public class MCStorage {
	private static final String TAG = MCStorage.class.getSimpleName();

	public static final String CONFIG_FILENAME = "MCIPCameraViewer.xml";	// the file ConfigBackupAgent backs up
	private static final String SHARED_FILENAME = "MCIPCameraViewerShared.xml";
	private static final String BACKUP_FILENAME = "MCIPCameraViewerBackup.xml";
	private static final String ROOT_FOLDER = "MCIPCameraViewer";
	private static final int NOTIFICATION_CATEGORIES = 10;

	private static Boolean loadedOnce = false;

	public MCStorage() {
	}

	//------------------------------ Configuration ------------------------------

	public void deSerializeConfigurationForActivity(Activity activity, boolean notify) {
		load(activity, false, false, notify);
	}

	public void deSerializeConfigurationForContextInternal(Context context, boolean notify) {
		load(context, true, false, notify);
	}

	public void deSerializeConfigurationForContextOnce(Context context, boolean notify) {
		load(context, false, true, notify);
	}

	public void deSerializeConfigurationForContextOnceInternal(Context context, boolean notify) {
		load(context, true, true, notify);
	}

	public void serializeConfigurationForActivity(Activity activity, boolean forceSave) {
		save(activity, forceSave, false);
	}

	public void serializeConfigurationForContext(Context context, boolean notify) {
		save(context, false, notify);
	}

	public void serializeConfiguration(File file) {
		synchronized (ConfigBackupAgent.configBackupAgentLock) {
			write(file);
		}
	}

	public void deSerializeConfiguration(File file) {
		synchronized (ConfigBackupAgent.configBackupAgentLock) {
			read(file);
		}
	}

	/* internal : the file of the application only, without the external copy */
	private void load(Context context, boolean internal, boolean once, boolean notify) {
		boolean loaded = false;
		synchronized (ConfigBackupAgent.configBackupAgentLock) {
			if (once && loadedOnce) {
				return;
			}
			File file = getInternalFilename(context, false);
			if (!file.exists() && !internal) {
				file = new File(getExternalDirectory(ROOT_FOLDER), CONFIG_FILENAME);
			}
			if (file.exists()) {
				loaded = read(file);
			}
			loadedOnce = true;
		}
		if (loaded && notify) {
			NotificationUtils.sendLoadNotification(context, R.string.loadconfig);
		}
	}

	/* written only when forced or when the configuration has changed */
	private void save(Context context, boolean force, boolean notify) {
		boolean saved;
		synchronized (ConfigBackupAgent.configBackupAgentLock) {
			if (!force && !Config.getConfigurationHasChanged()) {
				Logger.debug(TAG, "Configuration has not changed");
				return;
			}
			Config.setConfigurationHasChanged(false);
			saved = write(getInternalFilename(context, false));
			if (!saved) {
				Config.setConfigurationHasChanged(true);
			} else if (Config.getInstanceSaveConfigExternally()) {
				write(new File(getExternalDirectory(ROOT_FOLDER), CONFIG_FILENAME));
			}
		}
		if (saved && notify) {
			NotificationUtils.sendSaveNotification(context, R.string.saveconfig);
		}
	}

	private boolean write(File file) {
		FileOutputStream fos = null;
		ConfigBase.setSaving(true);
		try {
			fos = new FileOutputStream(file);
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(fos, "UTF-8");
			xml.startDocument("UTF-8", true);
			xml.startTag(null, "MCIPCameraViewer");
			writeConfig(xml);
			for (CameraDimension dimension : CameraDimensionList.getInstanceCameraDimensionList()) {
				writeDimension(xml, dimension);
			}
			for (CameraModel model : CameraModelList.getInstanceCameraModelList()) {
				writeModel(xml, model);
			}
			for (CameraControl control : CameraControlList.getInstanceCameraControlList()) {
				writeControl(xml, control);
			}
			for (Camera camera : CameraList.getInstanceCameraList()) {
				writeCamera(xml, camera);
			}
			xml.endTag(null, "MCIPCameraViewer");
			xml.endDocument();
			fos.flush();
			Logger.info(TAG, "Configuration saved :" + file.getAbsolutePath());
			return true;
		} catch (Exception e) {
			Logger.error(TAG, "Configuration not saved :" + file + " - " + e);
			return false;
		} finally {
			ConfigBase.setSaving(false);
			CloseUtils.close(fos);
		}
	}

	private boolean read(File file) {
		FileInputStream fis = null;
		ConfigBase.setLoading(true);
		try {
			fis = new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(fis, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				Map<String, String> values = new HashMap<String, String>();
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					values.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				String tag = parser.getName();
				if ("config".equals(tag)) {
					readConfig(values);
				} else if ("dimension".equals(tag)) {
					readDimension(values);
				} else if ("model".equals(tag)) {
					readModel(values);
				} else if ("control".equals(tag)) {
					readControl(values);
				} else if ("camera".equals(tag)) {
					readCamera(values);
				}
			}
			Config.setConfigurationHasChanged(false);
			Logger.info(TAG, "Configuration loaded :" + file.getAbsolutePath());
			return true;
		} catch (Exception e) {
			Logger.error(TAG, "Configuration not loaded :" + file.getAbsolutePath() + " - " + e);
			return false;
		} finally {
			ConfigBase.setLoading(false);
			CloseUtils.close(fis);
		}
	}

	//------------------------------ Config ------------------------------

	private void writeConfig(XmlSerializer xml) throws IOException {
		Config c = Config.getInstance();
		xml.startTag(null, "config");
		attribute(xml, "xmlConfigVersion", c.getXmlConfigVersion());
		attribute(xml, "xmlDateVersion", time(c.getXmlDateVersion()));
		attribute(xml, "installationDate", time(c.getInstallationDate()));
		attribute(xml, "notationDate", time(c.getNotationDate()));
		attribute(xml, "debugLevel", Config.getInstanceDebugLevel());
		attribute(xml, "traceLevel", Config.getInstanceTraceLevel());
		attribute(xml, "storeLog", Config.getInstanceStoreLog());
		attribute(xml, "videoMode", c.getVideoMode());
		attribute(xml, "internetMode", c.getInternetMode());
		attribute(xml, "photoScale", c.getPhotoScale());
		attribute(xml, "rtspNothingMaxSeconds", c.getRtspNothingMaxSeconds());
		attribute(xml, "rtspBufferSize", c.getRtspBufferSize());
		attribute(xml, "maxJpegSize", c.getMaxJpegSize());
		attribute(xml, "h264CodecName", c.getH264CodecName());
		attribute(xml, "PCMCodecName", c.getPCMCodecName());
		attribute(xml, "textSize", c.getTextSize());
		attribute(xml, "textSmallSize", c.getTextSmallSize());
		attribute(xml, "fullScreen", c.getFullScreen());
		attribute(xml, "recordingMode", c.getRecordingMode());
		attribute(xml, "useCustomMenu", c.getUseCustomMenu());
		attribute(xml, "useCustomMenuExtra", c.getUseCustomMenuExtra());
		attribute(xml, "menuExtraPosition", c.getMenuExtraPosition());
		attribute(xml, "sleepOnMove", c.getSleepOnMove());
		attribute(xml, "initDefaultModels", c.getInitDefaultModels());
		attribute(xml, "initDefaultControls", c.getInitDefaultControls());
		attribute(xml, "initDefaultDimensions", c.getInitDefaultDimensions());
		attribute(xml, "betaVersionUrl", c.getBetaVersionUrl());
		attribute(xml, "pushServerUrl", c.getPushServerUrl());
		attribute(xml, "recordingFrameRate", c.getRecordingFrameRate());
		attribute(xml, "recordingBuffers", c.getRecordingBuffers());
		attribute(xml, "recordingWidth", c.getRecordingWidth());
		attribute(xml, "useHttpThread", c.getUseHttpThread());
		attribute(xml, "useLibCurl", c.getUseLibCurl());
		attribute(xml, "useLibAV", c.getUseLibAV());
		attribute(xml, "discardVideoFrames", c.getDiscardVideoFrames());
		attribute(xml, "discardAudioFrames", c.getDiscardAudioFrames());
		attribute(xml, "useGoogleAudioDecoder", c.getUseGoogleAudioDecoder());
		attribute(xml, "useGoogleVideoDecoder", c.getUseGoogleVideoDecoder());
		attribute(xml, "throwExceptionOnIO", c.getThrowExceptionOnIO());
		attribute(xml, "useFastQueue", c.getUseFastQueue());
		attribute(xml, "socketTimeOutMillis", c.getSocketTimeOutMillis());
		attribute(xml, "connectTimeOutMillis", c.getConnectTimeOutMillis());
		attribute(xml, "connexionRequestTimeOutMillis", c.getConnexionRequestTimeOutMillis());
		attribute(xml, "enableMovePicture", c.getEnableMovePicture());
		attribute(xml, "saveConfigExternally", c.getSaveConfigExternally());
		attribute(xml, "shareConfiguration", c.getShareConfiguration());
		attribute(xml, "panoramaColumns", c.getPanoramaColumns());
		attribute(xml, "castPanoramaScale", c.getCastPanoramaScale());
		attribute(xml, "queuePresentationTime", c.getQueuePresentationTime());
		attribute(xml, "themeName", c.getThemeName());
		attribute(xml, "refreshWidget", c.getRefreshWidget());
		attribute(xml, "googlePlay", c.getGooglePlay());
		attribute(xml, "ipAddress", c.getIpAddress());
		attribute(xml, "discoveryAddress", c.getDiscoveryAddress());
		attribute(xml, "generalPassword", c.getGeneralPassword());
		attribute(xml, "ftpHost", c.getFtpHost());
		attribute(xml, "ftpPort", c.getFtpPort());
		attribute(xml, "ftpUsername", c.getFtpUsername());
		attribute(xml, "ftpPassword", c.getFtpPassword());
		attribute(xml, "ftpPassiveMode", c.getFtpPassiveMode());
		attribute(xml, "enableNotifications", c.getEnableNotifications());
		attribute(xml, "maxNotificationHistory", c.getMaxNotificationHistory());
		attribute(xml, "saveNotificationEvery", c.getSaveNotificationEvery());
		attribute(xml, "wakeDevice", c.getWakeDevice());
		attribute(xml, "wakeDeviceFrom", c.getWakeDeviceFrom());
		attribute(xml, "wakeDeviceUntil", c.getWakeDeviceUntil());
		attribute(xml, "fcmToken", c.getFcmToken());
		attribute(xml, "fcmPicture", c.getFcmPicture());
		for (int i = 0; i < NOTIFICATION_CATEGORIES; i++) {
			attribute(xml, "notificationCount" + i, c.getNotificationCount(i));
			attribute(xml, "notificationVibrate" + i, c.getNotificationVibrate(i));
			attribute(xml, "notificationSound" + i, c.getNotificationSound(i));
		}
		List<Integer> widgets = c.getWidgetCameraIndexList();
		for (int i = 0; i < widgets.size(); i++) {
			attribute(xml, "widgetCameraIndex" + i, widgets.get(i));
		}
		xml.endTag(null, "config");
	}

	private void readConfig(Map<String, String> m) {
		Config c = Config.getInstance();
		c.setXmlConfigVersion(text(m, "xmlConfigVersion", c.getXmlConfigVersion()));
		c.setXmlDateVersion(date(m, "xmlDateVersion", c.getXmlDateVersion()));
		c.setInstallationDate(date(m, "installationDate", c.getInstallationDate()));
		c.setNotationDate(date(m, "notationDate", c.getNotationDate()));
		Config.setInstanceDebugLevel(number(m, "debugLevel", Config.getInstanceDebugLevel()));
		Config.setInstanceTraceLevel(number(m, "traceLevel", Config.getInstanceTraceLevel()));
		Config.setInstanceStoreLog(bool(m, "storeLog", Config.getInstanceStoreLog()));
		c.setVideoMode(bool(m, "videoMode", c.getVideoMode()));
		c.setInternetMode(bool(m, "internetMode", c.getInternetMode()));
		c.setPhotoScale(decimal(m, "photoScale", c.getPhotoScale()));
		c.setRtspNothingMaxSeconds(number(m, "rtspNothingMaxSeconds", c.getRtspNothingMaxSeconds()));
		c.setRtspBufferSize(number(m, "rtspBufferSize", c.getRtspBufferSize()));
		c.setMaxJpegSize(number(m, "maxJpegSize", c.getMaxJpegSize()));
		c.setH264CodecName(text(m, "h264CodecName", c.getH264CodecName()));
		c.setPCMCodecName(text(m, "PCMCodecName", c.getPCMCodecName()));
		c.setTextSize(decimal(m, "textSize", c.getTextSize()));
		c.setTextSmallSize(decimal(m, "textSmallSize", c.getTextSmallSize()));
		c.setFullScreen(bool(m, "fullScreen", c.getFullScreen()));
		c.setRecordingMode(bool(m, "recordingMode", c.getRecordingMode()));
		c.setUseCustomMenu(bool(m, "useCustomMenu", c.getUseCustomMenu()));
		c.setUseCustomMenuExtra(bool(m, "useCustomMenuExtra", c.getUseCustomMenuExtra()));
		c.setMenuExtraPosition(text(m, "menuExtraPosition", c.getMenuExtraPosition()));
		c.setSleepOnMove(number(m, "sleepOnMove", c.getSleepOnMove()));
		c.setInitDefaultModels(bool(m, "initDefaultModels", c.getInitDefaultModels()));
		c.setInitDefaultControls(bool(m, "initDefaultControls", c.getInitDefaultControls()));
		c.setInitDefaultDimensions(bool(m, "initDefaultDimensions", c.getInitDefaultDimensions()));
		c.setBetaVersionUrl(text(m, "betaVersionUrl", c.getBetaVersionUrl()));
		c.setPushServerUrl(text(m, "pushServerUrl", c.getPushServerUrl()));
		c.setRecordingFrameRate(number(m, "recordingFrameRate", c.getRecordingFrameRate()));
		c.setRecordingBuffers(number(m, "recordingBuffers", c.getRecordingBuffers()));
		c.setRecordingWidth(number(m, "recordingWidth", c.getRecordingWidth()));
		c.setUseHttpThread(bool(m, "useHttpThread", c.getUseHttpThread()));
		c.setUseLibCurl(bool(m, "useLibCurl", c.getUseLibCurl()));
		c.setUseLibAV(bool(m, "useLibAV", c.getUseLibAV()));
		c.setDiscardVideoFrames(bool(m, "discardVideoFrames", c.getDiscardVideoFrames()));
		c.setDiscardAudioFrames(bool(m, "discardAudioFrames", c.getDiscardAudioFrames()));
		c.setUseGoogleAudioDecoder(bool(m, "useGoogleAudioDecoder", c.getUseGoogleAudioDecoder()));
		c.setUseGoogleVideoDecoder(bool(m, "useGoogleVideoDecoder", c.getUseGoogleVideoDecoder()));
		c.setThrowExceptionOnIO(bool(m, "throwExceptionOnIO", c.getThrowExceptionOnIO()));
		c.setUseFastQueue(bool(m, "useFastQueue", c.getUseFastQueue()));
		c.setSocketTimeOutMillis(number(m, "socketTimeOutMillis", c.getSocketTimeOutMillis()));
		c.setConnectTimeOutMillis(number(m, "connectTimeOutMillis", c.getConnectTimeOutMillis()));
		c.setConnexionRequestTimeOutMillis(number(m, "connexionRequestTimeOutMillis", c.getConnexionRequestTimeOutMillis()));
		c.setEnableMovePicture(bool(m, "enableMovePicture", c.getEnableMovePicture()));
		c.setSaveConfigExternally(bool(m, "saveConfigExternally", c.getSaveConfigExternally()));
		c.setShareConfiguration(bool(m, "shareConfiguration", c.getShareConfiguration()));
		c.setPanoramaColumns(number(m, "panoramaColumns", c.getPanoramaColumns()));
		c.setCastPanoramaScale(decimal(m, "castPanoramaScale", c.getCastPanoramaScale()));
		c.setQueuePresentationTime(bool(m, "queuePresentationTime", c.getQueuePresentationTime()));
		c.setThemeName(text(m, "themeName", c.getThemeName()));
		c.setRefreshWidget(number(m, "refreshWidget", c.getRefreshWidget()));
		c.setGooglePlay(text(m, "googlePlay", c.getGooglePlay()));
		c.setIpAddress(text(m, "ipAddress", c.getIpAddress()));
		c.setDiscoveryAddress(text(m, "discoveryAddress", c.getDiscoveryAddress()));
		c.setGeneralPassword(text(m, "generalPassword", c.getGeneralPassword()));
		c.setFtpHost(text(m, "ftpHost", c.getFtpHost()));
		c.setFtpPort(number(m, "ftpPort", c.getFtpPort()));
		c.setFtpUsername(text(m, "ftpUsername", c.getFtpUsername()));
		c.setFtpPassword(text(m, "ftpPassword", c.getFtpPassword()));
		c.setFtpPassiveMode(bool(m, "ftpPassiveMode", c.getFtpPassiveMode()));
		c.setEnableNotifications(bool(m, "enableNotifications", c.getEnableNotifications()));
		c.setMaxNotificationHistory(number(m, "maxNotificationHistory", c.getMaxNotificationHistory()));
		c.setSaveNotificationEvery(number(m, "saveNotificationEvery", c.getSaveNotificationEvery()));
		c.setWakeDevice(bool(m, "wakeDevice", c.getWakeDevice()));
		c.setWakeDeviceFrom(text(m, "wakeDeviceFrom", c.getWakeDeviceFrom()));
		c.setWakeDeviceUntil(text(m, "wakeDeviceUntil", c.getWakeDeviceUntil()));
		c.setFcmToken(text(m, "fcmToken", c.getFcmToken()));
		c.setFcmPicture(bool(m, "fcmPicture", c.getFcmPicture()));
		for (int i = 0; i < NOTIFICATION_CATEGORIES; i++) {
			c.setNotificationCount(i, number(m, "notificationCount" + i, c.getNotificationCount(i)));
			c.setNotificationVibrate(i, bool(m, "notificationVibrate" + i, c.getNotificationVibrate(i)));
			c.setNotificationSound(i, bool(m, "notificationSound" + i, c.getNotificationSound(i)));
		}
		List<Integer> widgets = new ArrayList<Integer>();
		for (int i = 0; m.containsKey("widgetCameraIndex" + i); i++) {
			widgets.add(number(m, "widgetCameraIndex" + i, 0));
		}
		c.setWidgetCameraIndexList(widgets);
	}

	//------------------------------ Lists ------------------------------

	private void writeDimension(XmlSerializer xml, CameraDimension dimension) throws IOException {
		xml.startTag(null, "dimension");
		attribute(xml, "name", dimension.getName());
		attribute(xml, "description", dimension.getDescription());
		attribute(xml, "width", dimension.getWidth());
		attribute(xml, "height", dimension.getHeight());
		attribute(xml, "ownedBySystem", dimension.getOwnedBySystem());
		xml.endTag(null, "dimension");
	}

	private void readDimension(Map<String, String> m) {
		CameraDimension dimension = new CameraDimension(m.get("name"), m.get("description"), number(m, "width", 0), number(m, "height", 0));
		dimension.setOwnedBySystem(bool(m, "ownedBySystem", false));
		CameraDimensionList.getInstanceAddDimension(dimension);
	}

	/* every model, the system and temporary ones too : an import empties the list and cameras use temporary models */
	private void writeModel(XmlSerializer xml, CameraModel model) throws IOException {
		xml.startTag(null, "model");
		attribute(xml, "name", model.getName());
		attribute(xml, "description", model.getDescription());
		attribute(xml, "enableAudio", model.getEnableAudio());
		attribute(xml, "ownedBySystem", model.getOwnedBySystem());
		attribute(xml, "temporary", model.getTemporary());
		writeUrls(xml, "photo", model.getCameraPhotoUrls());
		writeUrls(xml, "video", model.getCameraVideoUrls());
		xml.endTag(null, "model");
	}

	private void writeUrls(XmlSerializer xml, String name, CameraURL urls) throws IOException {
		if (urls != null) {
			attribute(xml, name + "InitUrl", urls.getInitUrl());
			attribute(xml, name + "Url", urls.getUrl());
			attribute(xml, name + "Width", urls.getWidth());
			attribute(xml, name + "Height", urls.getHeight());
		}
	}

	private void readModel(Map<String, String> m) {
		CameraModel model = new CameraModel(m.get("name"), m.get("description"),
				text(m, "photoInitUrl", ""), m.get("photoUrl"), number(m, "photoWidth", 0), number(m, "photoHeight", 0),
				text(m, "videoInitUrl", ""), m.get("videoUrl"), number(m, "videoWidth", 0), number(m, "videoHeight", 0),
				bool(m, "enableAudio", false), bool(m, "ownedBySystem", false));
		model.setTemporary(bool(m, "temporary", false));
		CameraModelList.getInstanceUpdateModel(model);
	}

	private void writeControl(XmlSerializer xml, CameraControl control) throws IOException {
		xml.startTag(null, "control");
		attribute(xml, "name", control.getName());
		attribute(xml, "description", control.getDescription());
		attribute(xml, "ownedBySystem", control.getOwnedBySystem());
		attribute(xml, "temporary", control.getTemporary());
		writeUrl(xml, "reboot", control.getCameraReboot());
		writeUrl(xml, "reset", control.getCameraReset());
		CameraControlMove move = control.getCameraMove();
		if (move != null) {
			attribute(xml, "move", true);
			writeUrl(xml, "home", move.getCameraHome());
			writeUrl(xml, "up", move.getCameraUp());
			writeUrl(xml, "down", move.getCameraDown());
			writeUrl(xml, "left", move.getCameraLeft());
			writeUrl(xml, "right", move.getCameraRight());
			writeUrl(xml, "zoomIn", move.getCameraZoomIn());
			writeUrl(xml, "zoomOut", move.getCameraZoomOut());
			writeUrl(xml, "focusFar", move.getCameraFocusFar());
			writeUrl(xml, "focusNear", move.getCameraFocusNear());
		}
		xml.endTag(null, "control");
	}

	private void writeUrl(XmlSerializer xml, String name, CameraControlURL url) throws IOException {
		if (url != null) {
			attribute(xml, name, true);
			attribute(xml, name + "Start", url.getStartUrl());
			attribute(xml, name + "Stop", url.getStopUrl());
		}
	}

	private CameraControlURL readUrl(Map<String, String> m, String name) {
		return m.containsKey(name) ? new CameraControlURL(m.get(name + "Start"), m.get(name + "Stop")) : null;
	}

	private void readControl(Map<String, String> m) {
		CameraControl control = new CameraControl(m.get("name"), m.get("description"));
		control.setOwnedBySystem(bool(m, "ownedBySystem", false));
		control.setTemporary(bool(m, "temporary", false));
		control.setCameraReboot(readUrl(m, "reboot"));
		control.setCameraReset(readUrl(m, "reset"));
		if (m.containsKey("move")) {
			CameraControlMove move = new CameraControlMove();
			move.setCameraHome(readUrl(m, "home"));
			move.setCameraUp(readUrl(m, "up"));
			move.setCameraDown(readUrl(m, "down"));
			move.setCameraLeft(readUrl(m, "left"));
			move.setCameraRight(readUrl(m, "right"));
			move.setCameraZoomIn(readUrl(m, "zoomIn"));
			move.setCameraZoomOut(readUrl(m, "zoomOut"));
			move.setCameraFocusFar(readUrl(m, "focusFar"));
			move.setCameraFocusNear(readUrl(m, "focusNear"));
			control.setCameraMove(move);
		}
		CameraControlList.getInstanceUpdateControl(control);
	}

	private void writeCamera(XmlSerializer xml, Camera camera) throws IOException {
		xml.startTag(null, "camera");
		attribute(xml, "name", camera.getName());
		attribute(xml, "description", camera.getDescription());
		attribute(xml, "model", camera.getCameraModel() != null ? camera.getCameraModel().getName() : null);
		attribute(xml, "control", camera.getCameraControl() != null ? camera.getCameraControl().getName() : null);
		attribute(xml, "photoDimension", camera.getPhotoDimension() != null ? camera.getPhotoDimension().getName() : null);
		attribute(xml, "videoDimension", camera.getVideoDimension() != null ? camera.getVideoDimension().getName() : null);
		attribute(xml, "intranetHost", camera.getIntranetHost());
		attribute(xml, "intranetVideoPort", camera.getIntranetVideoPort());
		attribute(xml, "intranetPhotoPort", camera.getIntranetPhotoPort());
		attribute(xml, "intranetControlPort", camera.getIntranetControlPort());
		attribute(xml, "internetHost", camera.getInternetHost());
		attribute(xml, "internetVideoPort", camera.getInternetVideoPort());
		attribute(xml, "internetPhotoPort", camera.getInternetPhotoPort());
		attribute(xml, "internetControlPort", camera.getInternetControlPort());
		attribute(xml, "username", camera.getUsername());
		attribute(xml, "password", camera.getPassword());
		attribute(xml, "rtspOverTCP", camera.getRtspOverTCP());
		attribute(xml, "rtspOverTCPOnInternet", camera.getRtspOverTCPOnInternet());
		attribute(xml, "useLiveView", camera.getUseLiveView());
		attribute(xml, "useVideoConversion", camera.getUseVideoConversion());
		attribute(xml, "onPanorama", camera.getOnPanorama());
		attribute(xml, "enableAudio", camera.getEnableAudio());
		attribute(xml, "skipRtspFrames", camera.getSkipRtspFrames());
		attribute(xml, "ownedBySystem", camera.getOwnedBySystem());
		attribute(xml, "useSSL", camera.getUseSSL());
		xml.endTag(null, "camera");
	}

	/* the models, controls and dimensions are read before : the camera finds them by name */
	private void readCamera(Map<String, String> m) {
		Camera camera = new Camera(m.get("name"), text(m, "model", ""), text(m, "control", ""),
				m.get("intranetHost"), number(m, "intranetVideoPort", null),
				m.get("internetHost"), number(m, "internetVideoPort", null),
				m.get("username"), m.get("password"), bool(m, "rtspOverTCP", false));
		camera.setDescription(m.get("description"));
		camera.setIntranetPhotoPort(number(m, "intranetPhotoPort", null));
		camera.setIntranetControlPort(number(m, "intranetControlPort", null));
		camera.setInternetPhotoPort(number(m, "internetPhotoPort", null));
		camera.setInternetControlPort(number(m, "internetControlPort", null));
		camera.setRtspOverTCPOnInternet(bool(m, "rtspOverTCPOnInternet", camera.getRtspOverTCPOnInternet()));
		camera.setUseLiveView(bool(m, "useLiveView", camera.getUseLiveView()));
		camera.setUseVideoConversion(bool(m, "useVideoConversion", camera.getUseVideoConversion()));
		camera.setOnPanorama(bool(m, "onPanorama", camera.getOnPanorama()));
		camera.setEnableAudio(bool(m, "enableAudio", camera.getEnableAudio()));
		camera.setSkipRtspFrames(bool(m, "skipRtspFrames", camera.getSkipRtspFrames()));
		camera.setOwnedBySystem(bool(m, "ownedBySystem", camera.getOwnedBySystem()));
		camera.setUseSSL(bool(m, "useSSL", camera.getUseSSL()));
		if (m.containsKey("photoDimension")) {
			camera.setPhotoDimension(CameraDimensionList.getInstanceDimensionByName(m.get("photoDimension")));
		}
		if (m.containsKey("videoDimension")) {
			camera.setVideoDimension(CameraDimensionList.getInstanceDimensionByName(m.get("videoDimension")));
		}
		CameraList.getInstanceUpdateCamera(camera);
	}

	//------------------------------ Values ------------------------------

	private static void attribute(XmlSerializer xml, String name, Object value) throws IOException {
		if (value != null) {
			xml.attribute(null, name, String.valueOf(value));
		}
	}

	private static Long time(Date date) {
		return date != null ? date.getTime() : null;
	}

	private static String text(Map<String, String> m, String name, String defaultValue) {
		return m.containsKey(name) ? m.get(name) : defaultValue;
	}

	private static Integer number(Map<String, String> m, String name, Integer defaultValue) {
		return m.containsKey(name) ? (Integer) IntegerUtils.parse(m.get(name), defaultValue != null ? defaultValue : 0) : defaultValue;
	}

	private static Boolean bool(Map<String, String> m, String name, Boolean defaultValue) {
		return m.containsKey(name) ? Boolean.valueOf(m.get(name)) : defaultValue;
	}

	private static float decimal(Map<String, String> m, String name, float defaultValue) {
		try {
			return m.containsKey(name) ? Float.parseFloat(m.get(name)) : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private static Date date(Map<String, String> m, String name, Date defaultValue) {
		try {
			return m.containsKey(name) ? new Date(Long.parseLong(m.get(name))) : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	//------------------------------ Files ------------------------------

	public static File getInternalFilename(Context context, boolean log) {
		File file = new File(context.getFilesDir(), CONFIG_FILENAME);
		if (log) {
			Logger.debug(TAG, "Internal Filename :" + file.getAbsolutePath());
		}
		return file;
	}

	/* a configuration received from another device (ShareActivity, FtpActivity), imported by SettingsActivity */
	public static File getInternalSharedFilename(Context context, boolean log) {
		File file = new File(context.getFilesDir(), SHARED_FILENAME);
		if (log) {
			Logger.debug(TAG, "Internal Shared Filename :" + file.getAbsolutePath());
		}
		return file;
	}

	/* the configuration saved before an import */
	public static File getExternalBackupFilename(boolean log) {
		File file = new File(getExternalDirectory(ROOT_FOLDER), BACKUP_FILENAME);
		if (log) {
			Logger.debug(TAG, "External Backup Filename :" + file.getAbsolutePath());
		}
		return file;
	}

	public static File getExternalDirectory(String rootFolder) {
		return LogsUtils.getLogDirectory(rootFolder);
	}

	public static File getCacheDirectory(Context context) {
		return context.getCacheDir();
	}

	//------------------------------ Thumbnails and notification history ------------------------------

	public static void saveThumbNails(Context context, boolean force) {
		for (Camera camera : new ArrayList<Camera>(CameraList.getInstanceCameraList())) {
			PhotosUtils.saveThumbNail(context, camera, force);
		}
	}

	public static void loadThumbNails(Context context, boolean force) {
		for (Camera camera : new ArrayList<Camera>(CameraList.getInstanceCameraList())) {
			PhotosUtils.loadThumbNail(context, camera, force);
		}
	}

	public static void saveNotificationHistory(Context context) {
		NotificationHistoryUtils.saveNotificationHistory(context);
	}

	public static void loadNotificationHistory(Context context) {
		NotificationHistoryUtils.loadNotificationHistory(context);
	}
}
