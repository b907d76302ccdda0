/*
 * Holds one set of application settings, with defaults assigned in the constructor, plus a few
 * static values shared by every instance: the debug and trace levels, the log-storage switch, and
 * the loading, saving and changed flags. Most members are plain accessors. The static log setters
 * and the widget setters call setConfigurationHasChanged, which raises a shared dirty flag that
 * other code can read back through getConfigurationHasChanged. While either the loading or the
 * saving flag is true, that call does nothing. Camera indexes are checked against CameraList's
 * count, and the current camera is looked up lazily. The widget list and the notification arrays
 * either grow or bound-check on indexed access.
 */
package org.syrovan.config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.syrovan.utils.LockUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.StyleUtils;

/**
 * Instance fields hold per-configuration values, while the static fields are shared by all
 * instances, so building a new ConfigBase also resets some of that shared static state.
 */
public class ConfigBase {
    private static final String TAG = "ConfigBase";

    /**
     * The unit of this value and how it is used are decided by the code that reads it; this class
     * only exposes it as a constant.
     */
    public static final int SLEEP_ON_HTTP_ERROR = 5;
    public static final int HTTP_ERROR_RETRY_MAX = 4;
    /**
     * These three timeout constants are only the starting values: the constructor copies them into
     * the per-instance timeout fields, and setters can change those fields afterwards without
     * affecting the constants.
     */
    public static final int SOCKET_TIMEOUT_MILLIS = 2500;
    public static final int CONNECT_TIMEOUT_MILLIS = 3000;
    public static final int CONNEXION_REQUEST_TIMEOUT_MILLIS = 5000;

    /**
     * Copied into xmlConfigVersion by the constructor, so a fresh instance reports this value
     * until setXmlConfigVersion replaces it.
     */
    public static final String XML_CONFIG_VERSION_NUM = "1";

    /**
     * These are static, so every instance shares them. The constructor resets debugLevel and
     * traceLevel to 0, so the initial value 1 only lasts until the first ConfigBase is built.
     */
    private static Integer debugLevel = 1;
    private static Integer traceLevel = 1;
    private static Boolean storeLog = true;

    /**
     * Each of these two flags is read and written through its own LockUtils monitor in
     * getLoading/setLoading and getSaving/setSaving. While either flag is true, the string form of
     * setConfigurationHasChanged returns without doing anything.
     */
    private static Boolean saving = false;
    private static Boolean loading = false;
    private static LockUtils loadingLock = new LockUtils("loadingLock");
    private static LockUtils savingLock = new LockUtils("savingLock");

    private Boolean videoMode = false;    /* 0=panorama / 1=video */
    private Boolean internetMode = false;    /* 0=standard / 1=internet */
    /**
     * A null here means the camera has not been looked up yet; getCurrentCamera fills it in on
     * first use, and setCameraIndex replaces it whenever the index changes.
     */
    private Camera currentCamera = null;
    private int cameraIndex = 0;
    private int panoramaCameraIndex = 0;
    /**
     * Unlike cameraIndex, these indexes are stored as given, with no check against the size of any
     * list.
     */
    private int cameraSettingsIndex = 0;    /* index into cameraSettings */
    private int modelSettingsIndex = 0;    /* index into modelSettings list */
    private int dimensionSettingsIndex = 0;    /* index into dimensionSettings list */
    private int controlSettingsIndex = 0;    /* index into controlSettings list */

    private Integer rtspNothingMaxSeconds;  /* Interrupt video thread and retry Rtsp connection if nothing readed during XX seconds */
    private Integer rtspBufferSize = 256*1024;  /* 262144 */
    private Integer maxJpegSize = 2*1024*1024;   /* 2097152 */

    private String h264CodecName;
    private String PCMCodecName;

    private float  textSize;
    private float  textSmallSize;

    private Boolean  fullScreen;
    private Boolean  recordingMode;
    private Boolean  useCustomMenu;
    private Boolean  saveConfigExternally = true;
    private Boolean  shareConfiguration = false;

    private Boolean  enableNotifications = true;

    private int panoramaColumns = 4;
    private float castPanoramaScale = 1f;
    private Boolean  queuePresentationTime = false;
    private Boolean  wakeDevice = true;
    private String   wakeDeviceFrom = "06:00";
    private String   wakeDeviceUntil = "22:00";
    private String  ipAddress = "";
    private String  discoveryAddress = "";    /* host[:port] the discovery probes go to, "" = multicast/broadcast */

   private String  fcmToken = "";
   private Boolean fcmPicture = true;     /* Show picture in the fcm notification */
   /**
    * All three arrays have exactly ten slots. Their getters and setters check the index against
    * the array length and never resize the arrays.
    */
   private int[]     notificationCount = new int[10];
   private Boolean[] notificationVibrate = new Boolean[10];
   private Boolean[] notificationSound = new Boolean[10];

   private String generalPassword = "";

   private String ftpHost = "";
   private int ftpPort = 21;
   private String ftpUsername = "";
   private String ftpPassword = "";
   private Boolean ftpPassiveMode = true;

    private int    sleepOnMove;
    private Boolean  initDefaultModels;
    private Boolean  initDefaultControls;
    private Boolean  initDefaultDimensions;

    private String betaVersionUrl;
    private String pushServerUrl;

    private Integer  recordingFrameRate;
    private Integer  recordingBuffers;

    private Boolean  useHttpThread;
    private Boolean  useLibCurl;
    private Boolean  useLibAV;
    private Boolean  discardVideoFrames;
    private Boolean  discardAudioFrames;
    private Boolean  useGoogleAudioDecoder;
    private Boolean  useGoogleVideoDecoder;
    private Boolean  throwExceptionOnIO;

    private Boolean  useFastQueue;

    private Integer  socketTimeOutMillis;
    private Integer  connectTimeOutMillis;
    private Integer  connexionRequestTimeOutMillis;

    private Integer    recordingWidth;

    private Date  xmlDateVersion;
    private Boolean enableMovePicture;
    private Date installationDate;
    private Date notationDate;
    private String themeName;

    private Integer refreshWidget;
    private Integer maxNotificationHistory;
    private Integer saveNotificationEvery;

    private List<Integer> widgetCameraIndexList;

    private String googlePlay;

    /**
     * configurationHasChanged has no initializer, so it stays null until the first constructor
     * call sets it to false. Every later construction resets it to false for all instances.
     */
    private static LockUtils configurationHasChangedLock = new LockUtils("configurationHasChanged");
    private static Boolean configurationHasChanged;

    /**
     * Sets every default for this instance. It also resets the shared static values: the changed
     * flag, the debug and trace levels, and storeLog. The direct assignments here do not go
     * through the setters, so they never log a change.
     */
    public ConfigBase() {
        configurationHasChanged = false;
        videoMode= false;
        internetMode = false;  /* No internet features */

        currentCamera = null;
        cameraIndex = 0;
        panoramaCameraIndex = 0;
        // photoScale, xmlConfigVersion, useCustomMenuExtra and menuExtraPosition are declared
        // further down in the class. Java allows them to be assigned here regardless of where they
        // are declared.
        photoScale = 1.0f;
        xmlConfigVersion = XML_CONFIG_VERSION_NUM;

        rtspNothingMaxSeconds = 8;
        rtspBufferSize = 256*1024; /* 262144 */
        maxJpegSize =  2*1024*1024; /* 2097152 */
        h264CodecName = "";
        PCMCodecName = "";

        textSize = 24.0f;
        textSmallSize = 12.0f;
        fullScreen = false; /* default = normal screen */
        recordingMode = false;
        useCustomMenu = false;
        useCustomMenuExtra = false;
        menuExtraPosition = "A";
        sleepOnMove = 250;
        initDefaultModels = true;
        initDefaultControls = true;
        initDefaultDimensions = true;

        betaVersionUrl = "http://setyourhostnamehere/MCIPCameraViewer-beta.apk";
        pushServerUrl = "/cgi-bin/registerfcm.cgi?token={token}&id={id}&fcm={fcm}&version={version}";

        recordingFrameRate = 5;
        recordingBuffers = 1;

        useHttpThread = false;
        useLibCurl = true;
        discardVideoFrames = true;
        discardAudioFrames = false;
        useLibAV = true;
        throwExceptionOnIO = false;

        useFastQueue = false;

        socketTimeOutMillis = SOCKET_TIMEOUT_MILLIS;
        connectTimeOutMillis = CONNECT_TIMEOUT_MILLIS;
        connexionRequestTimeOutMillis = CONNEXION_REQUEST_TIMEOUT_MILLIS;

        recordingWidth = 640;

        // This resets the static levels for the whole process, overriding any value set earlier
        // through setDebugLevel or setTraceLevel.
        debugLevel = 0;
        traceLevel = 0;

        xmlDateVersion = new Date();
        enableMovePicture = true;

        storeLog = true;

        saveConfigExternally = true;

        shareConfiguration = false;

        enableNotifications = true;

        useGoogleAudioDecoder = true;
        useGoogleVideoDecoder = false;

        panoramaColumns = 4;
        castPanoramaScale = 1f;

        installationDate = new Date();
        notationDate = null;
        ipAddress = "";
        discoveryAddress = "";

        queuePresentationTime = false;

        wakeDevice = true;
        wakeDeviceFrom = "06:00";
        wakeDeviceUntil = "22:00";

        fcmToken = "";
        fcmPicture = true;

        // Initialize default notification counts for the 10 notifications
        notificationCount = new int[10];
        // The loop first sets all ten counts to 1, then four slots are overridden. The final
        // defaults are slot 0 = 10, slots 1 to 6 = 1, slot 7 = 5, and slots 8 and 9 = 3.
        for (int i = 0; i<notificationCount.length; i++ ) notificationCount[i] = 1;
        notificationCount[0] = 10;
        notificationCount[7] = 5;
        notificationCount[8] = 3;
        notificationCount[9] = 3;

        // Initialize default Vibrate value for the 10 notifications
        notificationVibrate = new Boolean[10];
        // The loop fills every slot with false before slots 8 and 9 are switched on. Because these
        // are Boolean objects, skipping the loop would leave the other slots null.
        for (int i = 0; i<notificationVibrate.length; i++ ) notificationVibrate[i] = false;
        // Set Vibrate only for the last two notifications
        notificationVibrate[8] = true;
        notificationVibrate[9] = true;

        // Initialize default Sound value for the 10 notifications
        notificationSound = new Boolean[10];
        // The same pattern as for the vibrate array: all ten slots start as false, and only slots
        // 8 and 9 end up true.
        for (int i = 0; i<notificationSound.length; i++ ) notificationSound[i] = false;
        // Set sound only for the last two notifications
        notificationSound[8] = true;
        notificationSound[9] = true;

        themeName = StyleUtils.DEFAULT;
        refreshWidget = 300;
        maxNotificationHistory = 100;
        saveNotificationEvery = 10;
        widgetCameraIndexList = new ArrayList<Integer>();

        googlePlay = "https://play.google.com/store/apps/details?id=org.syrovan.MCIPCameraViewer";

        generalPassword = "";

        ftpHost = "";
        ftpPort = 21;
        ftpUsername = "";
        ftpPassword = "";
        ftpPassiveMode = true;
    }

    public static Integer getDebugLevel() {
        return debugLevel;
    }
    public static void setDebugLevel(Integer debugLevelParm) {
        // The changed flag is raised before the new level is stored, and it is raised even when
        // the new value equals the old one. During loading or saving, the flag stays unchanged.
        ConfigBase.setConfigurationHasChanged("DebugLevel",true);
        debugLevel = debugLevelParm;
    }
    public static Integer getTraceLevel() {
        return traceLevel;
    }
    public static void setTraceLevel(Integer traceLevelParm) {
        ConfigBase.setConfigurationHasChanged("TraceLevel",true);
        traceLevel = traceLevelParm;
    }
    public static Boolean getStoreLog() {
        return storeLog;
    }
    public static void setStoreLog(Boolean store) {
        ConfigBase.setConfigurationHasChanged("StoreLog",true);
        storeLog = store;
    }
    /**
     * Both accessors synchronize on configurationHasChangedLock, so reads and writes of the flag
     * from different threads are serialized on that one monitor.
     */
    public static Boolean getConfigurationHasChanged() { synchronized (configurationHasChangedLock) { return configurationHasChanged; } }
    public static void setConfigurationHasChanged(Boolean configurationHasChanged_parm) { synchronized (configurationHasChangedLock) { configurationHasChanged = configurationHasChanged_parm; } }
    /**
     * While either loading or saving is true, this returns at once, without logging and without
     * changing the flag. Otherwise it logs the label and the value, then delegates to the locked
     * single-argument setter.
     */
    public static void setConfigurationHasChanged(String texte, Boolean configurationHasChanged_parm) {
        if (loading || saving) return;
        Logger.debug(TAG,"setConfigurationHasChanged :" + texte + " - Changed=" + configurationHasChanged_parm);
        setConfigurationHasChanged(configurationHasChanged_parm);
    }

    public static Boolean getLoading() { synchronized (loadingLock) { return loading; } }
    public static void setLoading(Boolean loading_parm) { synchronized (loadingLock) { loading = loading_parm; } }

    public static Boolean getSaving() { synchronized (savingLock) { return saving; } }
    public static void setSaving(Boolean saving_parm) { synchronized (savingLock) { saving = saving_parm; } }

    /**
     * Unlike the static log setters and the widget setters, plain instance setters such as this
     * one leave configurationHasChanged untouched.
     */
    public Integer getMaxNotificationHistory() { return maxNotificationHistory; }
    public void setMaxNotificationHistory(Integer maxNotificationHistory) { this.maxNotificationHistory = maxNotificationHistory; }

    public Integer getSaveNotificationEvery() { return saveNotificationEvery; }
    public void setSaveNotificationEvery(Integer saveNotificationEvery) { this.saveNotificationEvery = saveNotificationEvery; }

    /**
     * The mode and camera accessors are protected, so only subclasses and code in this package can
     * reach them.
     */
    protected Boolean getInternetMode() { return internetMode; }
    protected void setInternetMode(Boolean internetMode) { this.internetMode = internetMode; }

    protected Boolean getVideoMode() {
        return videoMode;
    }
    protected void setVideoMode(Boolean videoMode) {
        this.videoMode = videoMode;
    }

    /**
     * This resolves lazily. When nothing is cached, it looks up the camera at cameraIndex, and if
     * that returns null it falls back to camera 0. The result is cached until setCurrentCamera or
     * setCameraIndex replaces it, and it may still be null if both lookups return null.
     */
    protected Camera getCurrentCamera() {
        if (this.currentCamera == null) {
            this.currentCamera = CameraList.getCameraByNum(cameraIndex);
            if (this.currentCamera == null)
                this.currentCamera = CameraList.getCameraByNum(0);
        }
        return this.currentCamera;
    }
    protected void setCurrentCamera(Camera currentCamera) {
        this.currentCamera = currentCamera;
    }

    protected int getCameraIndex() {
        return cameraIndex;
    }

    /**
     * An out-of-range index is ignored silently. For example, with 3 cameras, an index of 3 or -1
     * leaves both cameraIndex and currentCamera as they were. A valid index updates both, keeping
     * the cached camera in step with the index.
     */
    protected void setCameraIndex(int cameraIndex) {
        if (cameraIndex < 0 || cameraIndex >= CameraList.getCameraCount()) return;
        this.cameraIndex = cameraIndex;
        this.currentCamera = CameraList.getCameraByNum(cameraIndex);
    }

    /**
     * For example, with 4 cameras and cameraIndex 2, inc 1 moves to 3 and returns true. With inc 2
     * the sum is 4, which is not below 4, so the index stays at 2 and the method returns false.
     */
    protected boolean incCameraIndex(int inc) {
        if ( (cameraIndex + inc) < CameraList.getCameraCount() ) {
            setCameraIndex(cameraIndex + inc );
            return true;
        } else {
            return false;
        }
    }

    /**
     * If cameraIndex is at least dec, the lowered index goes through setCameraIndex and the method
     * returns true. For example, with index 2, dec 3 takes the else branch, which writes 0 into
     * cameraIndex and returns false.
     */
    protected boolean decCameraIndex(int dec) {
        if ( cameraIndex >= dec ) {
            setCameraIndex(cameraIndex -= dec);
            return true;
        } else {
            cameraIndex = 0;
            return false;
        }
    }

    protected int getPanoramaCameraIndex() {
        return panoramaCameraIndex;
    }

    /**
     * This stores any value without checking it against the camera count. Range checks happen only
     * in incPanoramaCameraIndex and decPanoramaCameraIndex.
     */
    protected void setPanoramaCameraIndex(int cameraIndex) {
        this.panoramaCameraIndex = cameraIndex;
    }

    /**
     * This changes only the panorama index, never currentCamera. For example, with 4 cameras and
     * index 3, inc 1 gives 4, which is not below 4, so the call returns false and nothing changes.
     */
    protected boolean incPanoramaCameraIndex(int inc) {
        if ( (panoramaCameraIndex + inc) < CameraList.getCameraCount() ) {
            panoramaCameraIndex += inc;
            return true;
        } else {
            return false;
        }
    }

    /**
     * For example, with index 4, dec 4 gives 0 and returns true. With dec 5, the index is forced
     * to 0 and the call returns false, so a failed step still moves the index to the start.
     */
    protected boolean decPanoramaCameraIndex(int dec) {
        if ( panoramaCameraIndex >= dec ) {
            panoramaCameraIndex -= dec;
            return true;
        } else {
            panoramaCameraIndex = 0;
            return false;
        }
    }

    protected int getCameraSettingsIndex() {
        return cameraSettingsIndex;
    }

    protected void setCameraSettingsIndex(int index) {
        cameraSettingsIndex = index;
    }

    protected int getModelSettingsIndex() {
        return modelSettingsIndex;
    }

    protected void setModelSettingsIndex(int index) {
        modelSettingsIndex = index;
    }

    /**
     * Starts as XML_CONFIG_VERSION_NUM from the constructor. The setter accepts any string without
     * checking it.
     */
    private String xmlConfigVersion;
    public String getXmlConfigVersion() {
        return xmlConfigVersion;
    }

    public void setXmlConfigVersion(String xmlConfigVersion) {
        this.xmlConfigVersion = xmlConfigVersion;
    }

    /* Current Photo display scale */
    private float photoScale;
    /**
     * The getter clamps as well as the setter, and writes the clamped value back into the field.
     * For example, a stored 7.5 is returned as 5.0 and stays 5.0 afterwards.
     */
    public float getPhotoScale() {
        if (photoScale < 1.0f)  photoScale = 1.0f;
        if (photoScale > 5.0f)  photoScale = 5.0f;

        return photoScale;
    }

    /**
     * Input is clamped into the range 1.0 to 5.0 before it is stored. For example, 0.5 is stored
     * as 1.0 and 9 is stored as 5.0.
     */
    public void setPhotoScale(float photoScale_param) {
        if (photoScale_param < 1.0f)  photoScale_param = 1.0f;
        if (photoScale_param > 5.0f)  photoScale_param = 5.0f;
        photoScale = photoScale_param;
    }

    public Integer getRtspNothingMaxSeconds() {
        return rtspNothingMaxSeconds;
    }

    public void setRtspNothingMaxSeconds(Integer rtspNothingMaxSeconds) {
        this.rtspNothingMaxSeconds = rtspNothingMaxSeconds;
    }

    public Integer getRtspBufferSize() {
        return rtspBufferSize;
    }
    public void setRtspBufferSize(Integer newRtspBufferSize) {
        this.rtspBufferSize = newRtspBufferSize;
    }

    public Integer getMaxJpegSize() {
        return maxJpegSize;
    }
    public void setMaxJpegSize(Integer newMaxJpegSize) {
        this.maxJpegSize = newMaxJpegSize;
    }

    public String getH264CodecName() {
        return h264CodecName;
    }
    public void setH264CodecName(String newH264CodecName) {
        this.h264CodecName = newH264CodecName;
    }

    public String getPCMCodecName() {
        return PCMCodecName;
    }
    public void setPCMCodecName(String pcmCodecName) {
        PCMCodecName = pcmCodecName;
    }

    public float getTextSize() {
        return textSize;
    }
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSmallSize() {
        return textSmallSize;
    }
    public void setTextSmallSize(float textSmallSize) {
        this.textSmallSize = textSmallSize;
    }

    public Boolean getFullScreen() {
        return fullScreen;
    }
    public void setFullScreen(Boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public Boolean getRecordingMode() {
        return recordingMode;
    }

    public void setRecordingMode(Boolean recordingMode) {
        this.recordingMode = recordingMode;
    }

    public Boolean getUseCustomMenu() {
        return useCustomMenu;
    }

    public void setUseCustomMenu(Boolean useCustomMenu) {
        this.useCustomMenu = useCustomMenu;
    }

    public String getBetaVersionUrl() {
        return this.betaVersionUrl;
    }

    public void setBetaVersionUrl(String betaVersionUrl) {
        this.betaVersionUrl = betaVersionUrl;
    }

    public String getPushServerUrl() {
        return this.pushServerUrl;
    }

    public void setPushServerUrl(String pushServerUrl) {
        this.pushServerUrl = pushServerUrl;
    }

    public int getControlSettingsIndex() {
        return controlSettingsIndex;
    }

    public void setControlSettingsIndex(int controlSettingsIndex) {
        this.controlSettingsIndex = controlSettingsIndex;
    }

    public int getSleepOnMove() {
        return sleepOnMove;
    }

    public void setSleepOnMove(int sleepOnMove) {
        this.sleepOnMove = sleepOnMove;
    }

    public Boolean getInitDefaultModels() {
        return initDefaultModels;
    }

    public void setInitDefaultModels(Boolean initDefaultModels) {
        this.initDefaultModels = initDefaultModels;
    }

    public Boolean getInitDefaultControls() {
        return initDefaultControls;
    }

    public void setInitDefaultControls(Boolean initDefaultControls) {
        this.initDefaultControls = initDefaultControls;
    }

    public Boolean getInitDefaultDimensions() {
        return initDefaultDimensions;
    }

    public void setInitDefaultDimensions(Boolean initDefaultDimensions) {
        this.initDefaultDimensions = initDefaultDimensions;
    }

    public Integer getRecordingFrameRate() {
        return recordingFrameRate;
    }

    public void setRecordingFrameRate(Integer recordingFrameRate) {
        this.recordingFrameRate = recordingFrameRate;
    }

    public Integer getRecordingBuffers() {
        return recordingBuffers;
    }

    public void setRecordingBuffers(Integer recordingBuffers) {
        this.recordingBuffers = recordingBuffers;
    }

    public Boolean getUseHttpThread() {
        return useHttpThread;
    }

    public void setUseHttpThread(Boolean useHttpThread) {
        this.useHttpThread = useHttpThread;
    }

    public Integer getSocketTimeOutMillis() {
        return socketTimeOutMillis;
    }

    public void setSocketTimeOutMillis(Integer socketTimeOutMillis) {
        this.socketTimeOutMillis = socketTimeOutMillis;
    }

    public Integer getConnectTimeOutMillis() {
        return connectTimeOutMillis;
    }

    public void setConnectTimeOutMillis(Integer connectTimeOutMillis) {
        this.connectTimeOutMillis = connectTimeOutMillis;
    }

    public Integer getConnexionRequestTimeOutMillis() {
        return connexionRequestTimeOutMillis;
    }

    public void setConnexionRequestTimeOutMillis(Integer connexionRequestTimeOutMillis) {
        this.connexionRequestTimeOutMillis = connexionRequestTimeOutMillis;
    }

    public Boolean getUseFastQueue() {
        return useFastQueue;
    }

    public void setUseFastQueue(Boolean useFastQueue) {
        this.useFastQueue = useFastQueue;
    }

    public Integer getRecordingWidth() {
        return recordingWidth;
    }

    public void setRecordingWidth(Integer recordingWidth) {
        this.recordingWidth = recordingWidth;
    }

    public Boolean getUseLibCurl() {
        return useLibCurl;
    }

    public void setUseLibCurl(Boolean useLibCurl) {
        this.useLibCurl = useLibCurl;
    }

    public Boolean getEnableMovePicture() {
        return enableMovePicture;
    }

    public void setEnableMovePicture(Boolean enableMovePicture) {
        this.enableMovePicture = enableMovePicture;
    }

    public Date getXmlDateVersion() {
        return xmlDateVersion;
    }

    public void setXmlDateVersion(Date xmlDateVersion) {
        this.xmlDateVersion = xmlDateVersion;
    }

    public String getGooglePlay() {
        return googlePlay;
    }

    public void setGooglePlay(String googlePlay) {
        this.googlePlay = googlePlay;
    }

    public Boolean getUseLibAV() {
        return this.useLibAV;
    }

    public void setUseLibAV(Boolean useLibAV) {
        this.useLibAV = useLibAV;
    }

    public Date getInstallationDate() {
        return installationDate;
    }

    public void setInstallationDate(Date installationDate) {
        this.installationDate = installationDate;
    }

    public Date getNotationDate() {
        return notationDate;
    }

    public void setNotationDate(Date notationDate) {
        this.notationDate = notationDate;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    /**
     * Returns the list itself, not a copy, so changes made through the returned reference do not
     * raise configurationHasChanged.
     */
    public List<Integer> getWidgetCameraIndexList() {
        return widgetCameraIndexList;
    }

    /**
     * Replaces the whole list reference. Later indexed calls then work on the new list, so passing
     * null would make them throw a NullPointerException.
     */
    public void setWidgetCameraIndexList(List<Integer> widgetCameraIndexList) {
        ConfigBase.setConfigurationHasChanged("WidgetCameraIndexList", true);
        this.widgetCameraIndexList = widgetCameraIndexList;
    }

    /**
     * A read with a side effect. An index past the end pads the list with zeros up to and
     * including that index, then returns 0. For example, a list of size 2 read at index 4 gets
     * zeros at 2, 3 and 4 and ends at size 5. A negative index returns 0 and leaves the list
     * alone. The padding does not raise the changed flag.
     */
    public int getWidgetCameraIndex(int index) {
        if (index >= 0 && index < widgetCameraIndexList.size())
            return widgetCameraIndexList.get(index);
        else {
            if (index>=0)
                for (int i=widgetCameraIndexList.size(); i<=index;i++)
                    widgetCameraIndexList.add(0);
            return 0;
        }
    }

    /**
     * The changed flag is raised first, even for a negative index, which changes nothing. For
     * example, a list [5] set at index 3 to 7 is padded to [5,0,0,7]: slots 1 to 3 get 0, then
     * slot 3 is overwritten.
     */
    public void setWidgetCameraIndex(int index, int widgetId) {
        ConfigBase.setConfigurationHasChanged("WidgetCameraIndex", true);
        if (index >= 0 && index < widgetCameraIndexList.size())
            widgetCameraIndexList.set(index, widgetId);
        else {
            if (index>=0) {
                for (int i=widgetCameraIndexList.size(); i<=index;i++)
                    widgetCameraIndexList.add(0);
                widgetCameraIndexList.set(index, widgetId);
            }
        }
    }

    /**
     * Because index is an int, this removes by position, not by value, and later entries shift
     * down one place. The changed flag is raised only when an entry is actually removed.
     */
    public boolean delWidgetCameraIndex(int index) {
        if (index >= 0 && index < widgetCameraIndexList.size()) {
            ConfigBase.setConfigurationHasChanged("delWidgetCameraIndex", true);
            widgetCameraIndexList.remove(index);
            return true;
        } else {
            return false;
        }
    }

    public Integer getRefreshWidget() {
        return refreshWidget;
    }

    /**
     * Raises the changed flag before storing, just as the widget index setters do.
     */
    public void setRefreshWidget(Integer refreshWidget) {
        ConfigBase.setConfigurationHasChanged("RefreshWidget", true);
        this.refreshWidget = refreshWidget;
    }

    public Boolean getThrowExceptionOnIO() {
        return throwExceptionOnIO;
    }

    public void setThrowExceptionOnIO(Boolean throwExceptionOnIO) {
        this.throwExceptionOnIO = throwExceptionOnIO;
    }

    public Boolean getSaveConfigExternally() {
        return saveConfigExternally;
    }

    public void setSaveConfigExternally(Boolean saveConfigExternally) {
        this.saveConfigExternally = saveConfigExternally;
    }

    public int getPanoramaColumns() {
        return panoramaColumns;
    }

    public void setPanoramaColumns(int panoramaColumns) {
        this.panoramaColumns = panoramaColumns;
    }

    public float getCastPanoramaScale() {
        return castPanoramaScale;
    }

    public void setCastPanoramaScale(float castPanoramaScale) {
        this.castPanoramaScale = castPanoramaScale;
    }

    /**
     * The address is trimmed both when it is stored and when it is read. A null argument to the
     * setter throws a NullPointerException from trim.
     */
    public String getIpAddress() {
        return this.ipAddress.trim();
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress.trim();
    }

    /**
     * Trimmed on the way in and on the way out, just like ipAddress. Per the field comment, an
     * empty string selects multicast or broadcast discovery.
     */
    public String getDiscoveryAddress() {
        return this.discoveryAddress.trim();
    }

    public void setDiscoveryAddress(String discoveryAddress) {
        this.discoveryAddress = discoveryAddress.trim();
    }

    /**
     * Trimmed on store and on read; the setter throws a NullPointerException if given null.
     */
    public String getFcmToken() {
        return this.fcmToken.trim();
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken.trim();
    }

    public Boolean getEnableNotifications() {
        return enableNotifications;
    }

    public void setEnableNotifications(Boolean enableNotifications) {
        this.enableNotifications = enableNotifications;
    }

    public Boolean getShareConfiguration() {
        return shareConfiguration;
    }

    public void setShareConfiguration(Boolean shareConfiguration) {
        this.shareConfiguration = shareConfiguration;
    }
    /**
     * These two fields are declared here but given defaults in the constructor: false, and the
     * string "A".
     */
    private Boolean  useCustomMenuExtra;
    private String menuExtraPosition;

    public Boolean getUseCustomMenuExtra() {
        return useCustomMenuExtra;
    }

    public void setUseCustomMenuExtra(Boolean useCustomMenuExtra) {
        this.useCustomMenuExtra = useCustomMenuExtra;
    }

    public String getMenuExtraPosition() {
        return menuExtraPosition;
    }

    public void setMenuExtraPosition(String menuExtraPosition) {
        this.menuExtraPosition = menuExtraPosition;
    }

    public Boolean getQueuePresentationTime() {
        return queuePresentationTime;
    }

    public void setQueuePresentationTime(Boolean queuePresentationTime) {
        this.queuePresentationTime = queuePresentationTime;
    }

    public Boolean getWakeDevice() {
        return wakeDevice;
    }

    public void setWakeDevice(Boolean wakeDevice) {  this.wakeDevice = wakeDevice; }

    public String getWakeDeviceFrom() {
        return wakeDeviceFrom;
    }

    public void setWakeDeviceFrom(String wakeDeviceFrom) {
        this.wakeDeviceFrom = wakeDeviceFrom;
    }

    public String getWakeDeviceUntil() {
        return wakeDeviceUntil;
    }

    public void setWakeDeviceUntil(String wakeDeviceUntil) {
        this.wakeDeviceUntil = wakeDeviceUntil;
    }


    public Boolean getFcmPicture() {
        return fcmPicture;
    }

    public void setFcmPicture(Boolean fcmPicture) { this.fcmPicture = fcmPicture; }

    /**
     * An out-of-range index returns 1, the same value the constructor's loop gives most slots,
     * instead of throwing.
     */
    public int getNotificationCount(int index) {
        if (index>=0 && index<notificationCount.length)
            return this.notificationCount[index];
            else
            return 1;
    }

    /**
     * An out-of-range index is ignored silently. The array keeps its ten slots.
     */
    public void setNotificationCount(int index, int count) {
        if (index>=0 && index<notificationCount.length)
            this.notificationCount[index] = count;
    }

     /**
      * An out-of-range index returns false. A slot that was set to null through the setter is
      * returned as null.
      */
     public Boolean getNotificationVibrate(int index) {
        if (index>=0 && index<notificationVibrate.length)
            return this.notificationVibrate[index];
        else
            return false;
    }

    public void setNotificationVibrate(int index, Boolean vibrate) {
        if (index>=0 && index<notificationVibrate.length)
            this.notificationVibrate[index] = vibrate;
    }

    /**
     * This uses the same bounds rule as getNotificationVibrate: indexes 0 to 9 read the array, and
     * anything else returns false.
     */
    public Boolean getNotificationSound(int index) {
        if (index>=0 && index<notificationSound.length)
            return this.notificationSound[index];
        else
            return false;
    }

    /**
     * Any Boolean is stored as given, null included, as long as the index is between 0 and 9.
     */
    public void setNotificationSound(int index, Boolean sound) {
        if (index>=0 && index<notificationSound.length)
            this.notificationSound[index] = sound;
    }

    public String getGeneralPassword() {
        return generalPassword;
    }

    public void setGeneralPassword(String generalPassword) {
        this.generalPassword = generalPassword;
    }

    /**
     * The constructor's defaults are discardVideoFrames = true and discardAudioFrames = false.
     * These accessors neither check values nor raise the changed flag.
     */
    public Boolean getDiscardVideoFrames() {
        return discardVideoFrames;
    }

    public void setDiscardVideoFrames(Boolean discardVideoFrames) {
        this.discardVideoFrames = discardVideoFrames;
    }

    public Boolean getDiscardAudioFrames() {
        return discardAudioFrames;
    }

    public void setDiscardAudioFrames(Boolean discardAudioFrames) {
        this.discardAudioFrames = discardAudioFrames;
    }

    /**
     * Like the other settings indexes, this one is stored as given, without any range check.
     */
    public int getDimensionSettingsIndex() {
        return dimensionSettingsIndex;
    }

    public void setDimensionSettingsIndex(int dimensionSettingsIndex) {
        this.dimensionSettingsIndex = dimensionSettingsIndex;
    }

    /**
     * The FTP accessors store values as given. Only the constructor's defaults apply here: an
     * empty host, user and password, port 21, and passive mode on.
     */
    public String getFtpHost() {
        return ftpHost;
    }

    public void setFtpHost(String ftpHost) {
        this.ftpHost = ftpHost;
    }

    public int getFtpPort() {
        return ftpPort;
    }

    public void setFtpPort(int ftpPort) {
        this.ftpPort = ftpPort;
    }

    public String getFtpUsername() {
        return ftpUsername;
    }

    public void setFtpUsername(String ftpUsername) {
        this.ftpUsername = ftpUsername;
    }

    public String getFtpPassword() {
        return ftpPassword;
    }

    public void setFtpPassword(String ftpPassword) {
        this.ftpPassword = ftpPassword;
    }

    public Boolean getFtpPassiveMode() {
        return ftpPassiveMode;
    }

    public void setFtpPassiveMode(Boolean ftpPassiveMode) {
        this.ftpPassiveMode = ftpPassiveMode;
    }

    /**
     * The constructor's defaults are true for the audio flag and false for the video flag. Neither
     * setter raises the changed flag.
     */
    public Boolean getUseGoogleAudioDecoder() {
        return useGoogleAudioDecoder;
    }
    public void setUseGoogleAudioDecoder(Boolean useGoogleAudioDecoder) {
        this.useGoogleAudioDecoder = useGoogleAudioDecoder;
    }
    public Boolean getUseGoogleVideoDecoder() {
        return useGoogleVideoDecoder;
    }
    public void setUseGoogleVideoDecoder(Boolean useGoogleVideoDecoder) { this.useGoogleVideoDecoder = useGoogleVideoDecoder; }
}
