/*
 * Config is a process-wide facade over the configuration state held in ConfigBase. It creates one
 * lazily built Config object under a lock, and static getInstanceX/setInstanceX pairs forward to
 * that object's getters and setters. Most setters first raise a named flag through
 * setConfigurationHasChanged and then store the value. Some raise the flag only when the new value
 * differs from the current one, and some, such as the camera indexes, dates, codec names, IP
 * address and FCM token, store without raising it. DebugLevel, TraceLevel and StoreLog use static
 * ConfigBase methods directly and never touch the instance.
 */
package org.syrovan.config;

import java.util.Date;
import java.util.List;

import org.syrovan.utils.FloatUtils;
import org.syrovan.utils.LockUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.TimeUtils;

/**
 * Config declares no settings fields of its own; every value read or written here lives in
 * ConfigBase, and this class only adds the singleton and the change-flag bookkeeping around each
 * setter.
 */
public class Config extends ConfigBase {

	/**
	 * Holds the single Config object; it stays null until the first getInstance call, so nothing
	 * in ConfigBase's instance state exists before then.
	 */
	private static Config instance = null;
	/**
	 * The monitor that getInstance synchronizes on; being static and created at class
	 * initialization, it exists before any caller can reach getInstance.
	 */
	private static LockUtils lock = new LockUtils("Config");
	/**
	 * Log tag built from the class's simple name; it is also used in the constructor, which runs
	 * only after class initialization has set it.
	 */
	private static final String TAG = Config.class.getSimpleName();

	// Singleton 
	private Config() {
		// Private so that getInstance is the only way to build a Config; the log line appears once
		// per process because getInstance creates at most one object.
		Logger.debug(TAG, "Config Constructor");
	}

	/**
	 * Lazily creates and returns the shared Config; every static accessor below that calls it will
	 * build the object on first use.
	 */
	public static Config getInstance() {
		// The lock is taken on every call, even after the object exists, so two threads racing on
		// the first call cannot each build their own Config.
		synchronized(lock) {
			// Only the first caller to get the lock sees null and constructs; later callers skip
			// straight to returning the stored object.
			if (instance == null) {
				instance = new Config();
 			}
			// Returned while still holding the lock, so every caller receives the same reference.
			return instance;
		}
	}

	/**
	 * Reads through a static ConfigBase method rather than getInstance, so calling it does not
	 * create the Config object.
	 */
	public static Integer getInstanceDebugLevel() {
		return getDebugLevel();
	}

	/**
	 * Also static all the way down: the flag and the value are set without creating the Config
	 * object.
	 */
	public static void setInstanceDebugLevel(Integer debugLevel) {
		// The change flag is raised before the value is stored, the same order used by every
		// flagged setter in this class.
		setConfigurationHasChanged("DebugLevel", true);
		setDebugLevel(debugLevel);
	}

	public static Integer getInstanceTraceLevel() {
		return getTraceLevel();
	}

	public static void setInstanceTraceLevel(Integer traceLevel) {
		setConfigurationHasChanged("TraceLevel", true);
		setTraceLevel(traceLevel);
	}

	/**
	 * Unlike the debug and trace accessors, this goes through getInstance, so the first call
	 * creates the singleton.
	 */
	public static Integer getInstanceRtspNothingMaxSeconds() {
		return getInstance().getRtspNothingMaxSeconds();
	}

	/**
	 * The usual pattern: raise the flag named after the setting, then hand the value to the
	 * instance setter.
	 */
	public static void setInstanceRtspNothingMaxSeconds(Integer rtspNothingMaxSeconds) {
		// The flag is raised on every call, even when the new value equals the stored one.
		setConfigurationHasChanged("RtspNothingMaxSeconds", true);
		getInstance().setRtspNothingMaxSeconds(rtspNothingMaxSeconds);
	}

	public static Boolean getInstanceQueuePresentationTime() {
		return getInstance().getQueuePresentationTime();
	}

	public static void setInstanceQueuePresentationTime(Boolean queuePresentationTime) {
		setConfigurationHasChanged("QueuePresentationTime", true);
		getInstance().setQueuePresentationTime(queuePresentationTime);
	}

	public static Boolean getInstanceWakeDevice() {
		return getInstance().getWakeDevice();
	}

	public static void setInstanceWakeDevice(Boolean wakeDevice) {
		setConfigurationHasChanged("WakeDevice", true);
		getInstance().setWakeDevice(wakeDevice);
	}

	public static String getInstanceWakeDeviceFrom() {
		return getInstance().getWakeDeviceFrom();
	}

	public static void setInstanceWakeDeviceFrom(String wakeDeviceFrom) {
		setConfigurationHasChanged("WakeDeviceFrom", true);
		getInstance().setWakeDeviceFrom(wakeDeviceFrom);
	}

	/**
	 * Derived on each call from the stored WakeDeviceFrom string through TimeUtils, so it always
	 * reflects the latest string that was set; no separate hour field exists here.
	 */
	public static int getInstanceWakeDeviceFromHour() {
		return TimeUtils.getHour(getInstanceWakeDeviceFrom());
	}

	/**
	 * Parses the same stored string as the hour accessor; a string set between the two calls would
	 * yield an hour and minute from different values.
	 */
	public static int getInstanceWakeDeviceFromMinute() {
		return TimeUtils.getMinute(getInstanceWakeDeviceFrom());
	}

	public static String getInstanceWakeDeviceUntil() {
		return getInstance().getWakeDeviceUntil();
	}

	public static void setInstanceWakeDeviceUntil(String wakeDeviceUntil) {
		setConfigurationHasChanged("WakeDeviceUntil", true);
		getInstance().setWakeDeviceUntil(wakeDeviceUntil);
	}

	/**
	 * Same derivation as the From hour, applied to the WakeDeviceUntil string.
	 */
	public static int getInstanceWakeDeviceUntilHour() {
		return TimeUtils.getHour(getInstanceWakeDeviceUntil());
	}

	/**
	 * Minute part of the WakeDeviceUntil string, parsed on demand like the other three derived
	 * accessors.
	 */
	public static int getInstanceWakeDeviceUntilMinute() {
		return TimeUtils.getMinute(getInstanceWakeDeviceUntil());
	}

	public static int getInstanceSleepOnMove() {
		return getInstance().getSleepOnMove();
	}

	public static void setInstanceSleepOnMove(int sleepOnMove) {
		setConfigurationHasChanged("SleepOnMove", true);
		getInstance().setSleepOnMove(sleepOnMove);
	}

	public static Integer getInstanceRecordingFrameRate() {
		return getInstance().getRecordingFrameRate();
	}

	public static void setInstanceRecordingFrameRate(Integer recordingFrameRate) {
		setConfigurationHasChanged("RecordingFrameRate", true);
		getInstance().setRecordingFrameRate(recordingFrameRate);
	}

	public static Integer getInstanceRecordingBuffers() {
		return getInstance().getRecordingBuffers();
	}

	public static void setInstanceRecordingBuffers(Integer recordingBuffers) {
		setConfigurationHasChanged("RecordingBuffers", true);
		getInstance().setRecordingBuffers(recordingBuffers);
	}

	public static Boolean getInstanceInitDefaultControls() {
		return getInstance().getInitDefaultControls();
	}

	public static void setInstanceInitDefaultControls(Boolean initDefaultControls) {
		setConfigurationHasChanged("InitDefaultControls", true);
		getInstance().setInitDefaultControls(initDefaultControls);
	}

	public static Boolean getInstanceInitDefaultDimensions() {
		return getInstance().getInitDefaultDimensions();
	}

	public static void setInstanceInitDefaultDimensions(Boolean initDefaultDimensions) {
		setConfigurationHasChanged("InitDefaultDimensions", true);
		getInstance().setInitDefaultDimensions(initDefaultDimensions);
	}

	public static Boolean getInstanceInitDefaultModels() {
		return getInstance().getInitDefaultModels();
	}

	public static void setInstanceInitDefaultModels(Boolean initDefaultModels) {
		setConfigurationHasChanged("InitDefaultModels", true);
		getInstance().setInitDefaultModels(initDefaultModels);
	}

	public static Integer getInstanceRtspBufferSize() {
		return getInstance().getRtspBufferSize();
	}

	public static void setInstanceRtspBufferSize(Integer rtspBufferSize) {
		setConfigurationHasChanged("RtspBufferSize", true);
		getInstance().setRtspBufferSize(rtspBufferSize);
	}

	public static Integer getInstanceMaxJpegSize() {
		return getInstance().getMaxJpegSize();
	}

	public static void setInstanceMaxJpegSize(Integer maxJpegSize) {
		setConfigurationHasChanged("MaxJpegSize", true);
		getInstance().setMaxJpegSize(maxJpegSize);
	}

	public static Camera getInstanceCurrentCamera() {
		return getInstance().getCurrentCamera();
	}

	/**
	 * Stores the camera with no change flag, so switching cameras is not recorded as a
	 * configuration change.
	 */
	public static void setInstanceCurrentCamera(Camera currentCamera) {
		getInstance().setCurrentCamera(currentCamera);
	}

	public static int getInstanceCameraIndex() {
		return getInstance().getCameraIndex();
	}

	/**
	 * No change flag is raised, matching the other index setters; changing the selected camera
	 * index is not reported through setConfigurationHasChanged.
	 */
	public static void setInstanceCameraIndex(int cameraIndex) {
		getInstance().setCameraIndex(cameraIndex);
	}

	public static int getInstancePanoramaCameraIndex() {
		return getInstance().getPanoramaCameraIndex();
	}

	public static void setInstancePanoramaCameraIndex(int panoramaCameraIndex) {
		getInstance().setPanoramaCameraIndex(panoramaCameraIndex);
	}

	/**
	 * Returns the boolean reported by the instance's incCameraIndex unchanged; no change flag is
	 * raised, and the step size is passed through as given.
	 */
	public static boolean incInstanceCameraIndex(int inc) {
		return getInstance().incCameraIndex(inc);
	}

	/**
	 * Decrement counterpart of incInstanceCameraIndex, with the same pass-through result and no
	 * flag.
	 */
	public static boolean decInstanceCameraIndex(int dec) {
		return getInstance().decCameraIndex(dec);
	}

	/**
	 * Panorama variants of the index stepping, also passed straight to the instance without a
	 * flag.
	 */
	public static boolean incInstancePanoramaCameraIndex(int inc) {
		return getInstance().incPanoramaCameraIndex(inc);
	}

	public static boolean decInstancePanoramaCameraIndex(int dec) {
		return getInstance().decPanoramaCameraIndex(dec);
	}

	public static Boolean getInstanceInternetMode() {
		return getInstance().getInternetMode();
	}

	/**
	 * Raises the flag only when the value really changes. Example: with true stored, passing true
	 * stores true again without a flag, while passing false raises the flag and then stores false.
	 * The argument must not be null, because equals is called on it.
	 */
	public static void setInstanceInternetMode(Boolean internetMode) {
		// A null stored value never equals a non-null argument, so in that case the flag is
		// raised.
		if (!internetMode.equals(getInstanceInternetMode())) {
			setConfigurationHasChanged("InternetMode", true);
		}
		// The value is stored whether or not it differed, so the setter always leaves the instance
		// holding the argument.
		getInstance().setInternetMode(internetMode);
	}

	public static Boolean getInstanceFcmPicture() {
		return getInstance().getFcmPicture();
	}

	/**
	 * Same compare-then-flag logic as setInstanceInternetMode; the argument is dereferenced, so
	 * null cannot be passed.
	 */
	public static void setInstanceFcmPicture(Boolean fcmPicture) {
		if (!fcmPicture.equals(getInstanceFcmPicture())) {
			setConfigurationHasChanged("FcmPicture", true);
		}
		getInstance().setFcmPicture(fcmPicture);
	}

	public static Boolean getInstanceFullScreen() {
		return getInstance().getFullScreen();
	}

	/**
	 * FullScreen follows the same rule: flag only on a real change, value always stored, argument
	 * must be non-null.
	 */
	public static void setInstanceFullScreen(Boolean fullScreen) {
		if (!fullScreen.equals(getInstanceFullScreen())) {
			setConfigurationHasChanged("FullScreen", true);
		}
		getInstance().setFullScreen(fullScreen);
	}

	public static String getInstanceBetaVersionUrl() {
		return getInstance().getBetaVersionUrl();
	}

	public static void setInstanceBetaVersionUrl(String betaVersionUrl) {
		setConfigurationHasChanged("BetaVersionUrl", true);
		getInstance().setBetaVersionUrl(betaVersionUrl);
	}

	public static String getInstancePushServerUrl() {
		return getInstance().getPushServerUrl();
	}

	public static void setInstancePushServerUrl(String pushServerUrl) {
		setConfigurationHasChanged("PushServerUrl", true);
		getInstance().setPushServerUrl(pushServerUrl);
	}

	public static String getInstanceGooglePlay() {
		return getInstance().getGooglePlay();
	}

	public static void setInstanceGooglePlay(String googlePlay) {
		setConfigurationHasChanged("GooglePlay", true);
		getInstance().setGooglePlay(googlePlay);
	}

	/**
	 * Like the debug level, StoreLog is read and written through static ConfigBase methods and
	 * does not create the singleton.
	 */
	public static Boolean getInstanceStoreLog() {
		return getStoreLog();
	}

	public static void setInstanceStoreLog(Boolean storeLog) {
		setConfigurationHasChanged("StoreLog", true);
		setStoreLog(storeLog);
	}

	public static Boolean getInstanceRecordingMode() {
		return getInstance().getRecordingMode();
	}

	/**
	 * Flag raised only when the mode changes, compared with equals on the non-null argument before
	 * storing.
	 */
	public static void setInstanceRecordingMode(Boolean recordingMode) {
		if (!recordingMode.equals(getInstanceRecordingMode())) {
			setConfigurationHasChanged("RecordingMode", true);
		}
		getInstance().setRecordingMode(recordingMode);
	}

	public static Boolean getInstanceVideoMode() {
		return getInstance().getVideoMode();
	}

	/**
	 * VideoMode uses the same change-only flagging as RecordingMode.
	 */
	public static void setInstanceVideoMode(Boolean videoMode) {
		if (!videoMode.equals(getInstanceVideoMode())) {
			setConfigurationHasChanged("VideoMode", true);
		}
		getInstance().setVideoMode(videoMode);
	}

	public static int getInstanceCameraSettingsIndex() {
		return getInstance().getCameraSettingsIndex();
	}

	/**
	 * None of the four settings-index setters raises a flag; these positions are stored silently.
	 */
	public static void setInstanceCameraSettingsIndex(int cameraSettingsIndex) {
		getInstance().setCameraSettingsIndex(cameraSettingsIndex);
	}

	public static int getInstanceModelSettingsIndex() {
		return getInstance().getModelSettingsIndex();
	}

	public static void setInstanceModelSettingsIndex(int modelSettingsIndex) {
		getInstance().setModelSettingsIndex(modelSettingsIndex);
	}

	public static int getInstanceDimensionSettingsIndex() {
		return getInstance().getDimensionSettingsIndex();
	}

	public static void setInstanceDimensionSettingsIndex(int dimensionSettingsIndex) {
		getInstance().setDimensionSettingsIndex(dimensionSettingsIndex);
	}

	public static int getInstanceControlSettingsIndex() {
		return getInstance().getControlSettingsIndex();
	}

	public static void setInstanceControlSettingsIndex(int controlSettingsIndex) {
		getInstance().setControlSettingsIndex(controlSettingsIndex);
	}

	public static String getInstanceXmlConfigVersion() {
		return getInstance().getXmlConfigVersion();
	}

	public static void setInstanceXmlConfigVersion(String xmlConfigVersion) {
		setConfigurationHasChanged("XmlConfigVersion", true);
		getInstance().setXmlConfigVersion(xmlConfigVersion);
	}

	public static Date getInstanceXmlDateVersion() {
		return getInstance().getXmlDateVersion();
	}

	/**
	 * Stores the date with no change flag, unlike setInstanceXmlConfigVersion above, which does
	 * raise one.
	 */
	public static void setInstanceXmlDateVersion(Date xmlDateVersion) {
		getInstance().setXmlDateVersion(xmlDateVersion);
	}

	public static Date getInstanceInstallationDate() {
		return getInstance().getInstallationDate();
	}

	/**
	 * The installation and notation dates are likewise stored without raising a flag.
	 */
	public static void setInstanceInstallationDate(Date installationDate) {
		getInstance().setInstallationDate(installationDate);
	}

	public static Date getInstanceNotationDate() {
		return getInstance().getNotationDate();
	}

	public static void setInstanceNotationDate(Date notationDate) {
		getInstance().setNotationDate(notationDate);
	}

	public static String getInstanceH264CodecName() {
		return getInstance().getH264CodecName();
	}

	/**
	 * The codec name setters store without a flag, so a codec change does not mark the
	 * configuration as changed.
	 */
	public static void setInstanceH264CodecName(String h264Codec) {
		getInstance().setH264CodecName(h264Codec);
	}

	public static String getInstancePCMCodecName() {
		return getInstance().getPCMCodecName();
	}

	public static void setInstancePCMCodecName(String pcmCodec) {
		getInstance().setPCMCodecName(pcmCodec);
	}

	public static String getInstanceGeneralPassword() {
		return getInstance().getGeneralPassword();
	}

	public static void setInstanceGeneralPassword(String generalPassword) {
		// The flag key here is written with a lower-case first letter, unlike most keys in this
		// class; the string is passed exactly as written.
		setConfigurationHasChanged("generalPassword", true);
		getInstance().setGeneralPassword(generalPassword);
	}

	public static String getInstanceFtpPassword() {
		return getInstance().getFtpPassword();
	}

	public static void setInstanceFtpPassword(String ftpPassword) {
		// The FTP settings also use lower-case keys such as ftpPassword and ftpHost, each flagged
		// on every call.
		setConfigurationHasChanged("ftpPassword", true);
		getInstance().setFtpPassword(ftpPassword);
	}

	public static String getInstanceFtpUsername() {
		return getInstance().getFtpUsername();
	}

	public static void setInstanceFtpUsername(String ftpUsername) {
		setConfigurationHasChanged("ftpUsername", true);
		getInstance().setFtpUsername(ftpUsername);
	}

	public static String getInstanceFtpHost() {
		return getInstance().getFtpHost();
	}

	public static void setInstanceFtpHost(String ftpHost) {
		setConfigurationHasChanged("ftpHost", true);
		getInstance().setFtpHost(ftpHost);
	}

	public static int getInstanceFtpPort() {
		return getInstance().getFtpPort();
	}

	public static void setInstanceFtpPort(int ftpPort) {
		// The port is a primitive int, so unlike the Boolean and Integer setters it can never
		// receive null.
		setConfigurationHasChanged("ftpPort", true);
		getInstance().setFtpPort(ftpPort);
	}

	public static Boolean getInstanceFtpPassiveMode() {
		return getInstance().getFtpPassiveMode();
	}

	public static void setInstanceFtpPassiveMode(Boolean ftpPassiveMode) {
		setConfigurationHasChanged("ftpPassiveMode", true);
		getInstance().setFtpPassiveMode(ftpPassiveMode);
	}

	public static float getInstancePhotoScale() {
		return getInstance().getPhotoScale();
	}

	/**
	 * Compared with FloatUtils.floatEqualsTwoDecimal rather than ==, so the flag is raised only
	 * when that helper reports the two floats as different; storing still happens on every call.
	 */
	public static void setInstancePhotoScale(float photoScale) {
		if (!FloatUtils.floatEqualsTwoDecimal(photoScale, getInstancePhotoScale())) {
			setConfigurationHasChanged("PhotoScale", true);
		}
		// The new scale is stored even when the comparison found it equal, so any small difference
		// the helper ignores still reaches the instance.
		getInstance().setPhotoScale(photoScale);
	}

	public static float getInstanceTextSmallSize() {
		return getInstance().getTextSmallSize();
	}

	public static void setInstanceTextSmallSize(float textSmallSize) {
		// Text sizes raise the flag on every call, without the two-decimal comparison that
		// PhotoScale uses.
		setConfigurationHasChanged("TextSmallSize", true);
		getInstance().setTextSmallSize(textSmallSize);
	}

	public static float getInstanceTextSize() {
		return getInstance().getTextSize();
	}

	public static void setInstanceTextSize(float textSize) {
		setConfigurationHasChanged("TextSize", true);
		getInstance().setTextSize(textSize);
	}

	public static String getInstanceThemeName() {
		return getInstance().getThemeName();
	}

	public static void setInstanceThemeName(String themeName) {
		setConfigurationHasChanged("ThemeName", true);
		getInstance().setThemeName(themeName);
	}

	public static Boolean getInstanceUseCustomMenu() {
		return getInstance().getUseCustomMenu();
	}

	public static void setInstanceUseCustomMenu(Boolean useCustomMenu) {
		setConfigurationHasChanged("UseCustomMenu", true);
		getInstance().setUseCustomMenu(useCustomMenu);
	}

	public static Boolean getInstanceUseCustomMenuExtra() {
		return getInstance().getUseCustomMenuExtra();
	}

	public static void setInstanceUseCustomMenuExtra(Boolean useCustomMenuExtra) {
		setConfigurationHasChanged("UseCustomMenuExtra", true);
		getInstance().setUseCustomMenuExtra(useCustomMenuExtra);
	}

	public static String getInstanceMenuExtraPosition() {
		return getInstance().getMenuExtraPosition();
	}

	/**
	 * The parameter is named for the custom-menu-extra position, and the flag key
	 * menuExtraPosition starts in lower case.
	 */
	public static void setInstanceMenuExtraPosition(String useCustomMenuExtraPosition) {
		setConfigurationHasChanged("menuExtraPosition", true);
		getInstance().setMenuExtraPosition(useCustomMenuExtraPosition);
	}

	public static Boolean getInstanceUseHttpThread() {
		return getInstance().getUseHttpThread();
	}

	public static void setInstanceUseHttpThread(Boolean useHttpThread) {
		setConfigurationHasChanged("UseHttpThread", true);
		getInstance().setUseHttpThread(useHttpThread);
	}

	public static Boolean getInstanceUseLibCurl() {
		return getInstance().getUseLibCurl();
	}

	public static void setInstanceUseLibCurl(Boolean useLibCurl) {
		setConfigurationHasChanged("UseLibCurl", true);
		getInstance().setUseLibCurl(useLibCurl);
	}

	public static Boolean getInstanceDiscardVideoFrames() {
		return getInstance().getDiscardVideoFrames();
	}

	public static void setInstanceDiscardVideoFrames(Boolean discardVideoFrames) {
		// The discard-frame flags use lower-case keys (discardVideoFrames, discardAudioFrames),
		// unlike the neighbouring UseLibAV and UseFastQueue keys.
		setConfigurationHasChanged("discardVideoFrames", true);
		getInstance().setDiscardVideoFrames(discardVideoFrames);
	}

	public static Boolean getInstanceDiscardAudioFrames() {
		return getInstance().getDiscardAudioFrames();
	}

	public static void setInstanceDiscardAudioFrames(Boolean discardAudioFrames) {
		setConfigurationHasChanged("discardAudioFrames", true);
		getInstance().setDiscardAudioFrames(discardAudioFrames);
	}

	public static Boolean getInstanceUseLibAV() {
		return getInstance().getUseLibAV();
	}

	public static void setInstanceUseLibAV(Boolean useLibAV) {
		setConfigurationHasChanged("UseLibAV", true);
		getInstance().setUseLibAV(useLibAV);
	}

	public static Boolean getInstanceUseFastQueue() {
		return getInstance().getUseFastQueue();
	}

	public static void setInstanceUseFastQueue(Boolean useFastQueue) {
		setConfigurationHasChanged("UseFastQueue", true);
		getInstance().setUseFastQueue(useFastQueue);
	}

	public static Boolean getInstanceEnableMovePicture() {
		return getInstance().getEnableMovePicture();
	}

	public static void setInstanceEnableMovePicture(Boolean enableMovePicture) {
		setConfigurationHasChanged("EnableMovePicture", true);
		getInstance().setEnableMovePicture(enableMovePicture);
	}

	public static Integer getInstanceSocketTimeOutMillis() {
		return getInstance().getSocketTimeOutMillis();
	}

	public static void setInstanceSocketTimeOutMillis(Integer socketTimeOutMillis) {
		setConfigurationHasChanged("SocketTimeOutMillis", true);
		getInstance().setSocketTimeOutMillis(socketTimeOutMillis);
	}

	public static Integer getInstanceConnectTimeOutMillis() {
		return getInstance().getConnectTimeOutMillis();
	}

	public static void setInstanceConnectTimeOutMillis(Integer connectTimeOutMillis) {
		setConfigurationHasChanged("ConnectTimeOutMillis", true);
		getInstance().setConnectTimeOutMillis(connectTimeOutMillis);
	}

	public static Integer getInstanceConnexionRequestTimeOutMillis() {
		return getInstance().getConnexionRequestTimeOutMillis();
	}

	public static void setInstanceConnexionRequestTimeOutMillis(Integer connexionRequestTimeOutMillis) {
		setConfigurationHasChanged("ConnexionRequestTimeOutMillis", true);
		getInstance().setConnexionRequestTimeOutMillis(connexionRequestTimeOutMillis);
	}

	public static Integer getInstanceRecordingWidth() {
		return getInstance().getRecordingWidth();
	}

	public static void setInstanceRecordingWidth(Integer recordingWidth) {
		setConfigurationHasChanged("RecordingWidth", true);
		getInstance().setRecordingWidth(recordingWidth);
	}

	/**
	 * Returns whatever list object the instance hands back; this method adds no copy of its own.
	 */
	public static List<Integer> getInstanceWidgetCameraIndexList() {
		return getInstance().getWidgetCameraIndexList();
	}

	/**
	 * A single flag covers the whole list, so replacing it marks WidgetCameraIndexList as changed
	 * no matter how many entries differ.
	 */
	public static void setInstanceWidgetCameraIndexList(List<Integer> widgetCameraIndexList) {
		setConfigurationHasChanged("WidgetCameraIndexList", true);
		getInstance().setWidgetCameraIndexList(widgetCameraIndexList);
	}	

	/**
	 * Looks up the camera index mapped to one widget id and logs the pair before returning it.
	 */
	public static int getInstanceWidgetCameraIndex(int widgetId) {
		int cameraIndex = getInstance().getWidgetCameraIndex(widgetId);
		Logger.debug(TAG, "Get Widget : " + widgetId + " - Camera Index : " + cameraIndex);
		return cameraIndex;
	}	

	/**
	 * Logs and stores the widget-to-camera mapping without raising a change flag, unlike
	 * setInstanceWidgetCameraIndexList.
	 */
	public static void setInstanceWidgetCameraIndex(int widgetId, int cameraIndex) {
		Logger.debug(TAG, "Set Widget : " + widgetId + " - Camera Index : " + cameraIndex);
		getInstance().setWidgetCameraIndex(widgetId, cameraIndex);
	}	

	/**
	 * Returns the instance's boolean result for the removal, with no change flag raised.
	 */
	public static boolean delInstanceWidgetCameraIndex(int widgetId) {
		Logger.debug(TAG, "Del Widget #" + widgetId);
		return getInstance().delWidgetCameraIndex(widgetId);
	}	

	public static Integer getInstanceRefreshWidget() {
		return getInstance().getRefreshWidget();
	}

	/**
	 * The widget refresh setting is flagged on every call like the other plain setters.
	 */
	public static void setInstanceRefreshWidget(Integer refreshWidget) {
		setConfigurationHasChanged("RefreshWidget", true);
		getInstance().setRefreshWidget(refreshWidget);
	}

	public static Boolean getInstanceThrowExceptionOnIO() {
		return getInstance().getThrowExceptionOnIO();
	}

	public static void setInstanceThrowExceptionOnIO(Boolean throwExceptionOnIO) {
		setConfigurationHasChanged("ThrowExceptionOnIO", true);
		getInstance().setThrowExceptionOnIO(throwExceptionOnIO);
	}

	public static Boolean getInstanceSaveConfigExternally() {
		return getInstance().getSaveConfigExternally();
	}

	public static void setInstanceSaveConfigExternally(Boolean saveConfigExternally) {
		setConfigurationHasChanged("SaveConfigExternally", true);
		getInstance().setSaveConfigExternally(saveConfigExternally);
	}

	/**
	 * Reads getShareConfiguration, which is the value written by setInstanceShareConfiguration
	 * below.
	 */
	public static Boolean getInstanceSaveShareConfiguration() {
		return getInstance().getShareConfiguration();
	}

	public static void setInstanceShareConfiguration(Boolean shareConfiguration) {
		setConfigurationHasChanged("ShareConfiguration", true);
		getInstance().setShareConfiguration(shareConfiguration);
	}

	public static int getInstancePanoramaColumns() {
		return getInstance().getPanoramaColumns();
	}

	/**
	 * The argument is passed on as the panorama column count and flagged under PanoramaColumns.
	 */
	public static void setInstancePanoramaColumns(int castPanoramaColumns) {
		setConfigurationHasChanged("PanoramaColumns", true);
		getInstance().setPanoramaColumns(castPanoramaColumns);
	}

	public static float getInstanceCastPanoramaScale() {
		return getInstance().getCastPanoramaScale();
	}

	public static void setInstanceCastPanoramaScale(float castPanoramaScale) {
		setConfigurationHasChanged("CastPanoramaScale", true);
		getInstance().setCastPanoramaScale(castPanoramaScale);
	}

	public static String getInstanceIpAddress() {
		return getInstance().getIpAddress();
	}

	/**
	 * The IP address is stored without a flag, while the discovery address below raises one.
	 */
	public static void setInstanceIpAddress(String ipAddress) {
		getInstance().setIpAddress(ipAddress);
	}

	public static String getInstanceDiscoveryAddress() {
		return getInstance().getDiscoveryAddress();
	}

	/**
	 * Raises DiscoveryAddress before storing the address on the instance.
	 */
	public static void setInstanceDiscoveryAddress(String discoveryAddress) {
		setConfigurationHasChanged("DiscoveryAddress", true);
		getInstance().setDiscoveryAddress(discoveryAddress);
	}

	public static String getInstanceFcmToken() {
		return getInstance().getFcmToken();
	}

	/**
	 * The FCM token is stored without raising a change flag.
	 */
	public static void setInstanceFcmToken(String fcmToken) {
		getInstance().setFcmToken(fcmToken);
	}

	public static Boolean getInstanceEnableNotifications() {
		return getInstance().getEnableNotifications();
	}

	public static void setInstanceEnableNotifications(Boolean enableNotifications) {
		setConfigurationHasChanged("EnableNotifications", true);
		getInstance().setEnableNotifications(enableNotifications);
	}

	/**
	 * The int argument selects which notification's count is read from the instance.
	 */
	public static int getInstanceNotificationCount(int notification) {
		return getInstance().getNotificationCount(notification);
	}

	/**
	 * The flag key NotificationCount is the same for every notification index, so the flag cannot
	 * tell which notification changed.
	 */
	public static void setInstanceNotificationCount(int notification, int count) {
		setConfigurationHasChanged("NotificationCount", true);
		getInstance().setNotificationCount(notification, count);
	}

	public static Boolean getInstanceNotificationVibrate(int notification) {
		return getInstance().getNotificationVibrate(notification);
	}

	/**
	 * Per-notification vibrate setting; like the count, it raises one shared NotificationVibrate
	 * key whatever the index is.
	 */
	public static void setInstanceNotificationVibrate(int notification, Boolean vibrate) {
		setConfigurationHasChanged("NotificationVibrate", true);
		getInstance().setNotificationVibrate(notification, vibrate);
	}

	public static Boolean getInstanceNotificationSound(int notification) {
		return getInstance().getNotificationSound(notification);
	}

	/**
	 * The sound setting likewise raises one shared NotificationSound key for all notification
	 * indexes.
	 */
	public static void setInstanceNotificationSound(int notification, Boolean value) {
		setConfigurationHasChanged("NotificationSound", true);
		getInstance().setNotificationSound(notification, value);
	}

	public static Integer getInstanceMaxNotificationHistory() {
		return getInstance().getMaxNotificationHistory();
	}

	/**
	 * Flagged on every call, followed by the store on the instance.
	 */
	public static void setInstanceMaxNotificationHistory(Integer maxNotificationHistory) {
		setConfigurationHasChanged("MaxNotificationHistory", true);
		getInstance().setMaxNotificationHistory(maxNotificationHistory);
	}

	public static Integer getInstanceSaveNotificationEvery() {
		return getInstance().getSaveNotificationEvery();
	}

	/**
	 * SaveNotificationEvery follows the same flag-then-store order.
	 */
	public static void setInstanceSaveNotificationEvery(Integer saveNotificationEvery) {
		setConfigurationHasChanged("SaveNotificationEvery", true);
		getInstance().setSaveNotificationEvery(saveNotificationEvery);
	}

	public static Boolean getInstanceUseGoogleAudioDecoder() {
		return getInstance().getUseGoogleAudioDecoder();
	}

	/**
	 * Decoder choices are flagged on every call, even when unchanged, before being stored.
	 */
	public static void setInstanceUseGoogleAudioDecoder(Boolean useGoogleAudioDecoder) {
		setConfigurationHasChanged("UseGoogleAudioDecoder", true);
		getInstance().setUseGoogleAudioDecoder(useGoogleAudioDecoder);
	}

	public static Boolean getInstanceUseGoogleVideoDecoder() {
		return getInstance().getUseGoogleVideoDecoder();
	}

	/**
	 * The last of the plain flag-then-store setters; the video decoder choice is stored on the
	 * shared instance.
	 */
	public static void setInstanceUseGoogleVideoDecoder(Boolean useGoogleVideoDecoder) {
		setConfigurationHasChanged("UseGoogleVideoDecoder", true);
		getInstance().setUseGoogleVideoDecoder(useGoogleVideoDecoder);
	}
}
