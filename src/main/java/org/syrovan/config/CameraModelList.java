/*
 * Keeps one shared, lazily created catalogue of camera models and offers static lookup, add,
 * update and removal over it. Each model pairs a name with snapshot and stream URL templates and
 * their pixel sizes. getInstance builds the single object on first use, and its constructor seeds
 * vendor presets marked as owned by the system, but only when Config asks for defaults. Every
 * static helper reaches the same ArrayList through getInstanceCameraModelList. Demo and user
 * models can be removed, but not while CameraList reports their name in use by a camera.
 */
package org.syrovan.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.syrovan.utils.LockUtils;
import org.syrovan.utils.Logger;

/**
 * Serialization carries only the instance field, the model list, since static fields are not
 * serialized; the {host}, {user}, {password}, {videoport} and {photoport} placeholders in the
 * templates are not filled in anywhere in this class.
 */
public class CameraModelList implements Serializable
{
    // Heden
    public static String HEDEN_LOGIN_USE_PASS = "loginuse={user}&loginpas={password}";

    /**
     * The credential suffix is joined once, at class initialisation, so reassigning the public
     * non-final suffix later changes no template already built from it.
     */
    private final static String HEDEN_576_VIDEOURL = "http://{host}:{videoport}/videostream.cgi?" + HEDEN_LOGIN_USE_PASS;;
    /**
     * Public aliases of the first group's low-resolution stream and snapshot templates, exposed
     * under generic names.
     */
    final static public String VIDEONOURL = HEDEN_576_VIDEOURL;
    private final static String HEDEN_576_PHOTOURL = "http://{host}:{photoport}/snapshot.cgi?" + HEDEN_LOGIN_USE_PASS;;
    final static public String PHOTONOURL = HEDEN_576_PHOTOURL;
    /**
     * Second credential style with dash-prefixed keys, joined into the first group's
     * high-definition MJPEG and snapshot templates.
     */
    static public String HEDEN_USR_PWD = "-usr={user}&-pwd={password}";
    // rtsp/h264 for 1280*720hd network CCTV IP CAMERA is rtsp://{user}:{password}@{host}:{port}/11, rtsp://{user}:{password}@{host}:{port}/12
    private final static String HEDEN_720_VIDEOURL = "http://{host}:{videoport}/cgi-bin/hi3510/mjpegstream.cgi?-chn=11&" + HEDEN_USR_PWD;
    private final static String HEDEN_720_PHOTOURL = "http://{host}:{photoport}/tmpfs/snap.jpg?" + HEDEN_USR_PWD;

    /**
     * The constructor pairs paths /11, /12 and /13 with stream sizes 1280x720, 640x352 and
     * 320x176, all sharing one 1280x720 snapshot template.
     */
    private final static String HEDEN_720_RTSP = "rtsp://{user}:{password}@{host}:{videoport}/11";
    private final static String HEDEN_360_RTSP = "rtsp://{user}:{password}@{host}:{videoport}/12";
    private final static String HEDEN_176_RTSP = "rtsp://{user}:{password}@{host}:{videoport}/13";

    /**
     * Credentials as user and pwd query keys, used by the second group's low-resolution endpoints.
     */
    static public String FOSCAM_USER_PWD = "user={user}&pwd={password}";

    private final static String FOSCAM_576_VIDEOURL = "http://{host}:{videoport}/videostream.cgi?" + FOSCAM_USER_PWD;
    private final static String FOSCAM_576_PHOTOURL = "http://{host}:{photoport}/snapshot.cgi?" + FOSCAM_USER_PWD;

    /**
     * Variant with usr in place of user, used by the second group's high-definition templates.
     */
    static public String FOSCAM_USR_PWD = "usr={user}&pwd={password}";

    /**
     * Command URL asking for a sub-stream format; it is the only non-empty value any preset passes
     * in the seventh constructor argument, just before the stream template.
     */
    private final static String FOSCAM_720_VIDEOINIT = "http://{host}:{videoport}/cgi-bin/CGIProxy.fcgi?cmd=setSubStreamFormat&format=1&" + FOSCAM_USR_PWD;
    private final static String FOSCAM_720_VIDEOURL = "http://{host}:{videoport}/cgi-bin/CGIStream.cgi?cmd=GetMJStream&" + FOSCAM_USR_PWD;
    private final static String FOSCAM_720_PHOTOURL = "http://{host}:{photoport}/cgi-bin/CGIProxy.fcgi?cmd=snapPicture2&" + FOSCAM_USR_PWD;

    /**
     * Main and sub RTSP paths; the constructor records 1280x720 for both streams.
     */
    private final static String FOSCAM_720_RTSPMAIN = "rtsp://{user}:{password}@{host}:{videoport}/videoMain";
    private final static String FOSCAM_720_RTSPSUB = "rtsp://{user}:{password}@{host}:{videoport}/videoSub";

    /**
     * Demo stream template with only host and video port placeholders and no credentials; the
     * third demo model uses it for both its snapshot and its stream.
     */
    final static public String BIGBUCKBUNNYVIDEOURL = "rtsp://{host}:{videoport}/vod/mp4:BigBuckBunny_115k.mov";

    /**
     * Model names act as lookup keys compared with String.equals, so spelling and case must match
     * exactly for lookups and for CameraList.isModelNameUsed checks.
     */
    public final static String HEDEN_576 = "HEDEN576";
    public final static String HEDEN_720 = "HEDEN720";
    public final static String HEDEN_11_RTSP = "HEDENRTSP11";
    public final static String HEDEN_12_RTSP = "HEDENRTSP12";
    public final static String HEDEN_13_RTSP = "HEDENRTSP13";

    public final static String FOSCAM_576 = "FOSCAM576";
    public final static String FOSCAM_720 = "FOSCAM720";
    public final static String FOSCAM_RTSPMAIN = "FOSCAMRTSPMAIN";
    public final static String FOSCAM_RTSPSUB = "FOSCAMRTSPSUB";

    public final static String HIKVISION_RTSPMAIN = "HIKVISIONRTSPMAIN";
    /**
     * Channel 101 is recorded with a 1920x1080 stream and channel 102 with 640x360, and the
     * snapshot template carries credentials in the user-info part before the host instead of in
     * the query.
     */
    private final static String HIKVISION_MAIN_RTSP = "rtsp://{user}:{password}@{host}:{videoport}/Streaming/Channels/101/";
    private final static String HIKVISION_PHOTOURL = "http://{user}:{password}@{host}:{photoport}/ISAPI/Streaming/channels/1/picture";
    public final static String HIKVISION_RTSPSUB = "HIKVISIONRTSPSUB";
    private final static String HIKVISION_SUB_RTSP = "rtsp://{user}:{password}@{host}:{videoport}/Streaming/Channels/102/";

    public final static String REOLINK_RTSPMAIN = "REOLINKRTSPMAIN";
    /**
     * The numbered main-stream names reuse the same RTSP and snapshot templates and differ only in
     * the sizes the constructor records for them.
     */
    public final static String REOLINK_RTSPMAIN_1 = "REOLINKRTSPMAIN1";
    public final static String REOLINK_RTSPMAIN_2 = "REOLINKRTSPMAIN2";
    public final static String REOLINK_RTSPMAIN_3 = "REOLINKRTSPMAIN3";
    public final static String REOLINK_RTSPMAIN_4 = "REOLINKRTSPMAIN4";
    private final static String REOLINK_MAIN_RTSP = "rtsp://{user}:{password}@{host}:{videoport}/h264Preview_01_main";
    /**
     * Besides credentials this template has a {timestamp} placeholder, which no other snapshot
     * template here uses.
     */
    private final static String REOLINK_PHOTOURL = "http://{host}:{photoport}/cgi-bin/api.cgi?cmd=Snap&channel=0&rs={timestamp}&user={user}&password={password}";
    public final static String REOLINK_RTSPSUB = "REOLINKRTSPSUB";
    /**
     * All five sub-stream names record a 640x480 stream, while their snapshot size follows the
     * matching main-stream variant.
     */
    public final static String REOLINK_RTSPSUB_1 = "REOLINKRTSPSUB1";
    public final static String REOLINK_RTSPSUB_2 = "REOLINKRTSPSUB2";
    public final static String REOLINK_RTSPSUB_3 = "REOLINKRTSPSUB3";
    public final static String REOLINK_RTSPSUB_4 = "REOLINKRTSPSUB4";
    private final static String REOLINK_SUB_RTSP = "rtsp://{user}:{password}@{host}:{videoport}/h264Preview_01_sub";

    public final static String FLOUREON_RTSPMAIN = "FLOUREONRTSPMAIN"; // /11 hd mainstream
    /**
     * Main names share the /11 template with the snap.jpg snapshot, and sub names share /12 with
     * the auto.jpg snapshot.
     */
    public final static String FLOUREON_RTSPMAIN_1 = "FLOUREONRTSPMAIN1";
    public final static String FLOUREON_RTSPMAIN_2 = "FLOUREONRTSPMAIN2";
    private final static String FLOUREON_11_RTSP = "rtsp://{user}:{password}@{host}:{videoport}/11";
    private final static String FLOUREON_2560_PHOTOURL = "http://{host}:{photoport}/tmpfs/snap.jpg?-usr={user}&-pwd={password}";
    public final static String FLOUREON_RTSPSUB = "FLOUREONRTSPSUB";  // /12 hd substream
    public final static String FLOUREON_RTSPSUB_1 = "FLOUREONRTSPSUB1";
    public final static String FLOUREON_RTSPSUB_2 = "FLOUREONRTSPSUB2";
    public final static String FLOUREON_RTSPSUB_3 = "FLOUREONRTSPSUB3";
    public final static String FLOUREON_RTSPSUB_4 = "FLOUREONRTSPSUB4";
    private final static String FLOUREON_12_RTSP = "rtsp://{user}:{password}@{host}:{videoport}/12";
    private final static String FLOUREON_800_PHOTOURL = "http://{host}:{photoport}/tmpfs/auto.jpg?-usr={user}&-pwd={password}";

    /**
     * Demo templates have only {host} and {dummy} placeholders, with no port or credentials. The
     * resolution is fixed in the query and matches the size addDemoCameraModels records.
     */
    public final static String OREGON800 = "OREGON800";
    public final static String OREGON800x600VIDEOURL = "http://{host}/axis-cgi/mjpg/video.cgi?resolution=800x600&dummy={dummy}";
    public final static String OREGON640 = "OREGON640";
    public final static String OREGON640x480VIDEOURL = "http://{host}/axis-cgi/mjpg/video.cgi?resolution=640x480&dummy={dummy}";
    public final static String BIGBUCK = "BIGBUCK";

    /**
     * Log tag, equal to the simple class name.
     */
    private static final String TAG = CameraModelList.class.getSimpleName();

    /**
     * The single list all static helpers share; null only before construction or after
     * setCameraModelList(null), which getCameraModelList turns into an empty list.
     */
    private List<CameraModel> cameraModelList = null;

    /**
     * Builds the list and, when Config asks for defaults, appends the presets in a fixed order;
     * until removals or updates, those positions are the indices that getInstanceModelByNum and
     * getInstanceModelIndex use. The static helpers always go through getInstance, so an object
     * made by calling this directly is never seen by them.
     */
    public CameraModelList()
    {
        Logger.debug(TAG, "CameraModelList Constructor");
        cameraModelList = new ArrayList<>();
        // The flag is read only here, so changing it later neither adds nor drops presets in an
        // existing instance.
        if (Config.getInstanceInitDefaultModels()) {
            // Argument order as used here: name, description, an empty string, snapshot template,
            // snapshot width and height, an optional init URL, stream template, stream width and
            // height, then two flags; every preset passes false then true.
            CameraModel tmpModel = new CameraModel(HEDEN_576, "For Heden Low Resolution Cameras (640x480)", "", HEDEN_576_PHOTOURL, 640, 480, "", HEDEN_576_VIDEOURL, 640, 480, false, true);
            // Marking presets as owned by the system is what makes clear() keep them.
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
            tmpModel = new CameraModel(HEDEN_720, "For Heden High Definition Cameras with MJPEG Stream", "", HEDEN_720_PHOTOURL, 1280, 720, "", HEDEN_720_VIDEOURL, 1280, 720, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
            tmpModel = new CameraModel(HEDEN_11_RTSP, "For Heden High Definition Cameras supporting RTSP/H264", "", HEDEN_720_PHOTOURL, 1280, 720, "", HEDEN_720_RTSP, 1280, 720, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
            // Same snapshot as the other RTSP presets of this group, but a smaller 640x352 stream
            // from path /12.
            tmpModel = new CameraModel(HEDEN_12_RTSP, "For Heden High Definition Cameras supporting RTSP/H264", "", HEDEN_720_PHOTOURL, 1280, 720, "", HEDEN_360_RTSP, 640, 352, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
            tmpModel = new CameraModel(HEDEN_13_RTSP, "For Heden High Definition Cameras supporting RTSP/H264", "", HEDEN_720_PHOTOURL, 1280, 720, "", HEDEN_176_RTSP, 320, 176, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);



            tmpModel = new CameraModel(FOSCAM_576, "For Foscam Low Resolution Cameras (FI89 series)", "", FOSCAM_576_PHOTOURL, 640, 480, "", FOSCAM_576_VIDEOURL, 640, 480, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
            // Records a 1280x720 snapshot but a 640x480 stream, and is the only preset given an
            // init URL.
            tmpModel = new CameraModel(FOSCAM_720, "For Foscam High Definition Cameras (FI98 series)", "", FOSCAM_720_PHOTOURL, 1280, 720, FOSCAM_720_VIDEOINIT, FOSCAM_720_VIDEOURL, 640, 480, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
            tmpModel = new CameraModel(FOSCAM_RTSPMAIN, "For Foscam High Definition Cameras supporting RTSP/H264 - Main Stream (FI98 series)", "", FOSCAM_720_PHOTOURL, 1280, 720, "", FOSCAM_720_RTSPMAIN, 1280, 720, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
            // The sub-stream preset still records 1280x720 for its stream, the same as the
            // main-stream one.
            tmpModel = new CameraModel(FOSCAM_RTSPSUB, "For Foscam High Definition Cameras supporting RTSP/H264 - Sub Stream (FI98 series)", "", FOSCAM_720_PHOTOURL, 1280, 720, "", FOSCAM_720_RTSPSUB, 1280, 720, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);

            // The unnumbered main name and variant 1 differ only in name and description; both
            // record 2560x1920.
            tmpModel = new CameraModel(REOLINK_RTSPMAIN, "For Reolink High Definition Cameras supporting RTSP/H264 - Main Stream :2560x1920", "", REOLINK_PHOTOURL, 2560, 1920, "", REOLINK_MAIN_RTSP, 2560, 1920, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
            tmpModel = new CameraModel(REOLINK_RTSPMAIN_1, "For Reolink High Definition Cameras supporting RTSP/H264 - Main Stream 1 :2560x1920", "", REOLINK_PHOTOURL, 2560, 1920, "", REOLINK_MAIN_RTSP, 2560, 1920, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
            tmpModel = new CameraModel(REOLINK_RTSPMAIN_2, "For Reolink High Definition Cameras supporting RTSP/H264 - Main Stream 2 :2560x1440", "", REOLINK_PHOTOURL, 2560, 1440, "", REOLINK_MAIN_RTSP, 2560, 1440, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
            tmpModel = new CameraModel(REOLINK_RTSPMAIN_3, "For Reolink High Definition Cameras supporting RTSP/H264 - Main Stream 3 :2048x1536", "", REOLINK_PHOTOURL, 2048, 1536, "", REOLINK_MAIN_RTSP, 2048, 1536, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
            tmpModel = new CameraModel(REOLINK_RTSPMAIN_4, "For Reolink High Definition Cameras supporting RTSP/H264 - Main Stream 4 :2304x1296", "", REOLINK_PHOTOURL, 2304, 1296, "", REOLINK_MAIN_RTSP, 2304, 1296, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
            // Sub-stream presets keep the snapshot size of their main counterpart but record a
            // 640x480 stream.
            tmpModel = new CameraModel(REOLINK_RTSPSUB, "For Reolink High Definition Cameras supporting RTSP/H264 - Sub Stream :2560x1920 -640x480", "", REOLINK_PHOTOURL, 2560, 1920, "", REOLINK_SUB_RTSP, 640, 480, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
            tmpModel = new CameraModel(REOLINK_RTSPSUB_1, "For Reolink High Definition Cameras supporting RTSP/H264 - Sub Stream 1 :2560x1920 - 640x480", "", REOLINK_PHOTOURL, 2560, 1920, "", REOLINK_SUB_RTSP, 640, 480, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
            tmpModel = new CameraModel(REOLINK_RTSPSUB_2, "For Reolink High Definition Cameras supporting RTSP/H264 - Sub Stream 2 :2560x1440 - 640x480", "", REOLINK_PHOTOURL, 2560, 1440, "", REOLINK_SUB_RTSP, 640, 480, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
            tmpModel = new CameraModel(REOLINK_RTSPSUB_3, "For Reolink High Definition Cameras supporting RTSP/H264 - Sub Stream 3 :2048x1536 - 640x480", "", REOLINK_PHOTOURL, 2048, 1536, "", REOLINK_SUB_RTSP, 640, 480, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
            tmpModel = new CameraModel(REOLINK_RTSPSUB_4, "For Reolink High Definition Cameras supporting RTSP/H264 - Sub Stream 4 :2304x1296 - 640x480", "", REOLINK_PHOTOURL, 2304, 1296, "", REOLINK_SUB_RTSP, 640, 480, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);

            // Main presets pair the /11 stream with the snap.jpg template and record equal
            // snapshot and stream sizes.
            tmpModel = new CameraModel(FLOUREON_RTSPMAIN, "For Floureon High Definition Cameras supporting RTSP/H264 - Main Stream :2560x1920", "", FLOUREON_2560_PHOTOURL, 2560, 1920, "", FLOUREON_11_RTSP, 2560, 1920, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
            tmpModel = new CameraModel(FLOUREON_RTSPMAIN_1, "For Floureon High Definition Cameras supporting RTSP/H264 - Main Stream 1 :2560x1920", "", FLOUREON_2560_PHOTOURL, 2560, 1920, "", FLOUREON_11_RTSP, 2560, 1920, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
            tmpModel = new CameraModel(FLOUREON_RTSPMAIN_2, "For Floureon High Definition Cameras supporting RTSP/H264 - Main Stream 2 : 2560x1440", "", FLOUREON_2560_PHOTOURL, 2560, 1440, "", FLOUREON_11_RTSP, 2560, 1440, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
            // Sub presets switch to the auto.jpg snapshot and record equal sizes for both, from
            // 800x600 down to 640x352.
            tmpModel = new CameraModel(FLOUREON_RTSPSUB, "For Floureon High Definition Cameras supporting RTSP/H264 - Sub Stream : 800x600", "", FLOUREON_800_PHOTOURL, 800, 600, "", FLOUREON_12_RTSP, 800, 600, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
            tmpModel = new CameraModel(FLOUREON_RTSPSUB_1, "For Floureon High Definition Cameras supporting RTSP/H264 - Sub Stream 1: 800x600", "", FLOUREON_800_PHOTOURL, 800, 600, "", FLOUREON_12_RTSP, 800, 600, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
            tmpModel = new CameraModel(FLOUREON_RTSPSUB_2, "For Floureon High Definition Cameras supporting RTSP/H264 - Sub Stream 2: 640x480", "", FLOUREON_800_PHOTOURL, 640, 480, "", FLOUREON_12_RTSP, 640, 480, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
            tmpModel = new CameraModel(FLOUREON_RTSPSUB_3, "For Floureon High Definition Cameras supporting RTSP/H264 - Sub Stream 3: 800x448", "", FLOUREON_800_PHOTOURL, 800, 448, "", FLOUREON_12_RTSP, 800, 448, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
            tmpModel = new CameraModel(FLOUREON_RTSPSUB_4, "For Floureon High Definition Cameras supporting RTSP/H264 - Sub Stream 4: 640x352", "", FLOUREON_800_PHOTOURL, 640, 352, "", FLOUREON_12_RTSP, 640, 352, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);

            // The main preset records 1920x1080 for both; the sub preset records a 640x360 stream
            // against a 1920x1080 snapshot.
            tmpModel = new CameraModel(HIKVISION_RTSPMAIN, "For HikVision High Definition Cameras supporting RTSP/H264 - Main Stream :1920x1080", "", HIKVISION_PHOTOURL, 1920, 1080, "", HIKVISION_MAIN_RTSP, 1920, 1080, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
            tmpModel = new CameraModel(HIKVISION_RTSPSUB, "For HikVision High Definition Cameras supporting RTSP/H264 - Sub Stream :1920x1080", "", HIKVISION_PHOTOURL, 1920, 1080, "", HIKVISION_SUB_RTSP, 640, 360, false, true);
            tmpModel.setOwnedBySystem(true);
            cameraModelList.add(tmpModel);
         }
        // Logs 29 when presets were loaded (5 + 4 + 10 + 8 + 2), otherwise 0.
        Logger.debug(TAG, "CameraModelList " + cameraModelList.size());
    }

    /**
     * Created by getInstance; no method here sets it back to null.
     */
    private static CameraModelList instance = null;

    /**
     * Used only as the monitor object that getInstance synchronizes on.
     */
    private static LockUtils lock = new LockUtils(CameraModelList.class.getSimpleName());

    /**
     * Checking and assigning under one lock means two threads making the first call at once still
     * get the same object; the static helpers then use the returned list without holding this
     * lock.
     */
    public static CameraModelList getInstance() {
        synchronized (lock) {
            if (null == instance) {
                instance = new CameraModelList();
            }
            return instance;
        }
    }

    /**
     * Appends each of the three demo models only if no model has its name yet, so repeated calls
     * add nothing. Unlike the presets, they are not passed to setOwnedBySystem(true).
     */
    public static void addDemoCameraModels() {
        Logger.debug(TAG, "addDemoCameraModels");
        CameraModel cameraModel = null;
        List<CameraModel> cameraModelList = getInstanceCameraModelList();
        if (cameraModelList != null)
        {
            cameraModel = getInstanceModelByName(OREGON800);
            if (cameraModel ==  null)
            {
                // The video template fills both the snapshot and the stream slot, with the same
                // 800x600 size.
                cameraModel = new CameraModel(OREGON800, "Demo : " + OREGON800, "", OREGON800x600VIDEOURL, 800, 600, "",  OREGON800x600VIDEOURL, 800, 600, false, false);
                cameraModelList.add(cameraModel);
            }
            cameraModel = getInstanceModelByName(OREGON640);
            if (cameraModel ==  null)
            {
                cameraModel = new CameraModel(OREGON640, "Demo : " + OREGON640, "", OREGON640x480VIDEOURL, 640, 480, "",  OREGON640x480VIDEOURL, 640, 480, false, false);
                cameraModelList.add(cameraModel);
            }
            cameraModel = getInstanceModelByName(BIGBUCK);
            if (cameraModel ==  null)
            {
                // The only model given true as the first flag; every preset and both other demos
                // pass false there.
                cameraModel = new CameraModel(BIGBUCK, "Demo : " + BIGBUCK, "", BIGBUCKBUNNYVIDEOURL, 240, 160, "",  BIGBUCKBUNNYVIDEOURL, 240, 160, true, false);
                cameraModelList.add(cameraModel);
            }
        }
    }
    /**
     * Scans the shared list once per demo name and removes matching entries in place unless
     * CameraList reports the name in use.
     */
    public static void removeDemoCameraModels() {
        Logger.debug(TAG, "removeDemoCameraModels");
        List<CameraModel> cameraModelList = getInstanceCameraModelList();
        if (cameraModelList != null) {
            String[] strings = new String[]
                    {
                            OREGON800,
                            OREGON640,
                            BIGBUCK
                    };
            for (String string : strings) {
                for (int j=0;j < cameraModelList.size();j++) {
                    if (cameraModelList.get(j).getName().equals(string)) {
                        if (CameraList.isModelNameUsed(string)) {
                            Logger.warn(TAG, "removeDemoCameraModels : " + string + " not removed because used");
                            // The break ends the scan for this name only; the outer loop still
                            // moves on to the next demo name.
                            break;
                        }
                        cameraModelList.remove(j);
                    }
                }
            }
        }
    }

    /**
     * Linear scan in list order that returns the first model whose name equals modelName, or null
     * with a debug log. modelName must be non-null once the list has entries, because equals is
     * called on it.
     */
    public static CameraModel getInstanceModelByName(String modelName) {
        List<CameraModel> cameraModelList = getInstanceCameraModelList();
        if (cameraModelList != null)
        {
            for (CameraModel camModel : cameraModelList)
            {
                if (modelName.equals(camModel.getName()))
                {
                    return camModel;
                }
            }
        }
        Logger.debug(TAG, "Model Not Found " + modelName);
        return null;
    }

    /**
     * Position lookup, bounded by getCount on the same list: with 3 models, 0 to 2 return a model,
     * while -1 or 3 return null.
     */
    public static CameraModel getInstanceModelByNum(int modelNum) {
        List<CameraModel> cameraModelList = getInstanceCameraModelList();
        if (cameraModelList != null)
        {
            if ((modelNum >= 0) && (modelNum < getCount())) {
                return cameraModelList.get(modelNum);
            }
        }
        Logger.debug(TAG, "Model Not Found " + modelNum);
        return null;
    }

    /**
     * Returns the position of the first name match, or -1 for a null or unknown name. This is the
     * same order getInstanceModelByNum reads, so passing a found index there gives back the model
     * with that name.
     */
    public static int getInstanceModelIndex(String modelName) {
        if (modelName != null) {
            List<CameraModel> cameraModelList = getInstanceCameraModelList();
            if (cameraModelList != null) {
                for (int i = 0; i < getCount(); i++) {
                    if (modelName.equals(cameraModelList.get(i).getName())) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Appends camModel only when its name is not present yet. A null model or null name returns
     * false silently; a duplicate returns false and logs an error. The list holds the given object
     * itself.
     */
    public static boolean getInstanceAddModel(CameraModel camModel) {
        if (camModel != null) {
            if (camModel.getName() != null) {
                CameraModel camModel2 = getInstanceModelByName(camModel.getName());
                if (camModel2 == null) {
                    List<CameraModel> camList = getInstanceCameraModelList();
                   if (camList != null) {
                        camList.add(camModel);
                       Logger.info(TAG, "Model created : " + camModel.getName());
                       return true;
                    }
                } else {
                    Logger.error(TAG, "Model already exists");
                }
            }
        }
        return false;
    }
    /**
     * Insert-or-replace by name: a new name is appended as in getInstanceAddModel. An existing one
     * is removed and the new object appended, so an updated model moves to the end and indices
     * taken earlier shift.
     */
    public static boolean getInstanceUpdateModel(CameraModel camModel) {
        if (camModel != null) {
            if (camModel.getName() != null) {
                CameraModel camModel2 = getInstanceModelByName(camModel.getName());
                if (camModel2 == null) {
                    List<CameraModel> camList = getInstanceCameraModelList();
                    if (camList != null) {
                        camList.add(camModel);
                        Logger.info(TAG, "Model created : " + camModel.getName());
                        return true;
                    }

                } else {
                    // Removal comes first so the name stays unique once the replacement is
                    // appended.
                    getInstanceRemoveModel(camModel.getName());
                    List<CameraModel> camList = getInstanceCameraModelList();
                    if (camList != null) {
                        camList.add(camModel);
                        Logger.info(TAG, "Model Updated : " + camModel.getName());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes the first model with that name. Returns true on removal, false with a warning for an
     * unknown name, and false without logging for null.
     */
    public static boolean getInstanceRemoveModel(String modelName) {
        if (modelName != null) {
            int index = getInstanceModelIndex(modelName);
            // The index is either -1 or a valid position, so this test fails only when the name
            // was not found.
            if ((index >= 0) && (index < getInstanceCameraModelList().size())) {
                getInstanceCameraModelList().remove(index);
                Logger.info(TAG, "Model Deleted : " + modelName);
                return true;
            } else {
                Logger.warn(TAG, "Model does not exists : " + modelName);
                return false;
            }
        }
        return false;
    }

    /**
     * Every static accessor funnels through here, so the first call of any of them creates the
     * instance and its presets.
     */
    public static List<CameraModel> getInstanceCameraModelList() {
        return getInstance().getCameraModelList();
    }

    /**
     * Counts through getInstance again, so it always measures the same shared list the other
     * helpers change.
     */
    public static int getCount() {
        return getInstance().getCameraModelList().size();
    }

    /**
     * Removes each model not owned by the system whose name no camera uses, keeping the presets
     * and every model in use.
     */
    public static void clear() {
        List<CameraModel> cameraModelList = getInstance().getCameraModelList();
        if (cameraModelList != null) {
            // Looping over a copy lets getInstanceRemoveModel shrink the real list during the loop
            // without its iterator throwing ConcurrentModificationException.
            List<CameraModel> removeList = new ArrayList<>();
            removeList.addAll(cameraModelList);
            for (CameraModel cameraModel : removeList) {
                if (cameraModel != null) {
                    if (!cameraModel.getOwnedBySystem()) {
                        if (!CameraList.isModelNameUsed(cameraModel.getName())) {
                            getInstanceRemoveModel(cameraModel.getName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Lazily replaces a null list with an empty one, so this getter never returns null.
     */
    public List<CameraModel> getCameraModelList() {
        if (cameraModelList == null) {
            cameraModelList = new ArrayList<>();
        }
        return cameraModelList;
    }

    /**
     * Replaces the whole list, presets included, with the caller's list object. A null value
     * becomes an empty list on the next read through getCameraModelList.
     */
    public void setCameraModelList(List<CameraModel> cameraModelList) {
        this.cameraModelList = cameraModelList;
    }

}
