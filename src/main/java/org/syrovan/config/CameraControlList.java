/*
 * Holds the registry of camera control profiles as a single lazily built instance. Each
 * CameraControl pairs a name and a description with reboot and reset URL pairs and a
 * CameraControlMove, and each action of a CameraControlMove is a start and stop URL pair. The URL
 * templates are public static strings whose {user}, {password}, {host} and {paramport}
 * placeholders stay unreplaced here. When Config.getInstanceInitDefaultControls() is true, the
 * private constructor assembles them into twelve system-owned profiles; otherwise it leaves the
 * list empty. Every static getInstance* helper goes through getInstance(), and only that creation
 * runs under the lock, while lookups, adds, updates, removals and clear() work on the one shared
 * ArrayList by name or by index.
 */
package org.syrovan.config;

import java.util.ArrayList;
import java.util.List;

import org.syrovan.utils.LockUtils;
import org.syrovan.utils.Logger;

/*
 * Camera Controls List
 */

public class CameraControlList {
    /**
     * Simple class name, used as the logging tag and passed to the LockUtils that guards creation.
     */
    private static final String TAG = CameraControlList.class.getSimpleName();

    /**
     * Query fragment with the user and pwd keys, appended to the decoder_control.cgi templates
     * below. It is concatenated into them during class initialization, so reassigning this public
     * non-final field later does not change templates that were already built.
     */
    public static String FOSCAM_USER_PWD    = "user={user}&pwd={password}";
    /**
     * Same role with the usr key instead of user, used by the CGIProxy.fcgi templates. The two
     * fragments differ only in that key name, so swapping them changes the query a camera
     * receives.
     */
    public static String FOSCAM_USR_PWD     = "usr={user}&pwd={password}";

    // Definitions Shorthands
    public static String URL_EMPTY = "";

    // FOSCAM LR defs
    public static String FOSCAM_LR_REBOOT_START = "http://{user}:{password}@{host}:{paramport}/reboot.cgi?" + FOSCAM_USER_PWD;
    /**
     * Reboot here is a single request: its stop template and both reset templates are empty
     * strings, unlike the movement pairs below, which all have two requests.
     */
    public static String FOSCAM_LR_REBOOT_STOP = "";
    public static String FOSCAM_LR_RESET_START = "";
    public static String FOSCAM_LR_RESET_STOP = "";
    /**
     * Every decoder_control.cgi template in this group differs only in its command number and
     * carries onestep=0. Start and stop of one direction use two consecutive numbers: up sends 0
     * then 1, down 2 then 3, left 4 then 5, right 6 then 7.
     */
    public static String FOSCAM_LR_HOME_START = "http://{host}:{paramport}/decoder_control.cgi?" + FOSCAM_USER_PWD + "&command=31&onestep=0";
    public static String FOSCAM_LR_HOME_STOP = "";
    public static String FOSCAM_LR_UP_START = "http://{host}:{paramport}/decoder_control.cgi?" + FOSCAM_USER_PWD + "&command=0&onestep=0";
    public static String FOSCAM_LR_UP_STOP = "http://{host}:{paramport}/decoder_control.cgi?" + FOSCAM_USER_PWD + "&command=1&onestep=0";
    public static String FOSCAM_LR_DOWN_START = "http://{host}:{paramport}/decoder_control.cgi?" + FOSCAM_USER_PWD + "&command=2&onestep=0";
    public static String FOSCAM_LR_DOWN_STOP = "http://{host}:{paramport}/decoder_control.cgi?" + FOSCAM_USER_PWD + "&command=3&onestep=0";
    public static String FOSCAM_LR_LEFT_START = "http://{host}:{paramport}/decoder_control.cgi?" + FOSCAM_USER_PWD + "&command=4&onestep=0";
    public static String FOSCAM_LR_LEFT_STOP = "http://{host}:{paramport}/decoder_control.cgi?" + FOSCAM_USER_PWD + "&command=5&onestep=0";
    public static String FOSCAM_LR_RIGHT_START = "http://{host}:{paramport}/decoder_control.cgi?" + FOSCAM_USER_PWD + "&command=6&onestep=0";
    public static String FOSCAM_LR_RIGHT_STOP = "http://{host}:{paramport}/decoder_control.cgi?" + FOSCAM_USER_PWD + "&command=7&onestep=0";
    /**
     * Zoom and focus follow the same consecutive-number pattern: zoom in 16 and 17, zoom out 18
     * and 19, focus far 12 and 13, focus near 14 and 15.
     */
    public static String FOSCAM_LR_ZOOMIN_START = "http://{host}:{paramport}/decoder_control.cgi?" + FOSCAM_USER_PWD + "&command=16&onestep=0";
    public static String FOSCAM_LR_ZOOMIN_STOP = "http://{host}:{paramport}/decoder_control.cgi?" + FOSCAM_USER_PWD + "&command=17&onestep=0";
    public static String FOSCAM_LR_ZOOMOUT_START = "http://{host}:{paramport}/decoder_control.cgi?" + FOSCAM_USER_PWD + "&command=18&onestep=0";
    public static String FOSCAM_LR_ZOOMOUT_STOP = "http://{host}:{paramport}/decoder_control.cgi?" + FOSCAM_USER_PWD + "&command=19&onestep=0";
    public static String FOSCAM_LR_FOCUS_FAR_START = "http://{host}:{paramport}/decoder_control.cgi?" + FOSCAM_USER_PWD + "&command=12&onestep=0";
    public static String FOSCAM_LR_FOCUS_FAR_STOP = "http://{host}:{paramport}/decoder_control.cgi?" + FOSCAM_USER_PWD + "&command=13&onestep=0";
    public static String FOSCAM_LR_FOCUS_NEAR_START = "http://{host}:{paramport}/decoder_control.cgi?" + FOSCAM_USER_PWD + "&command=14&onestep=0";
    public static String FOSCAM_LR_FOCUS_NEAR_STOP = "http://{host}:{paramport}/decoder_control.cgi?" + FOSCAM_USER_PWD + "&command=15&onestep=0";

    // FOSCAM HD Defs
    public static String FOSCAM_HD_REBOOT_START = "http://{host}:{paramport}/cgi-bin/CGIProxy.fcgi?cmd=rebootSystem&" + FOSCAM_USR_PWD;
    /**
     * In this CGIProxy.fcgi group each action is chosen by its cmd name, with the usr/pwd fragment
     * always last. Reboot and reset are single requests with empty stop templates, reset calls
     * resetImageSetting, and home goes to the preset named Default.
     */
    public static String FOSCAM_HD_REBOOT_STOP = "";
    public static String FOSCAM_HD_RESET_START = "http://{host}:{paramport}/cgi-bin/CGIProxy.fcgi?cmd=resetImageSetting&" + FOSCAM_USR_PWD;
    public static String FOSCAM_HD_RESET_STOP = "";
    public static String FOSCAM_HD_HOME_START = "http://{host}:{paramport}/cgi-bin/CGIProxy.fcgi?cmd=ptzGotoPresetPoint&name=Default&" + FOSCAM_USR_PWD;
    public static String FOSCAM_HD_HOME_STOP = "";
    public static String FOSCAM_HD_UP_START = "http://{host}:{paramport}/cgi-bin/CGIProxy.fcgi?cmd=ptzMoveUp&" + FOSCAM_USR_PWD;
    /**
     * All four direction pairs end with the same ptzStopRun request, so the stop half of a move
     * does not depend on which direction started it.
     */
    public static String FOSCAM_HD_UP_STOP = "http://{host}:{paramport}/cgi-bin/CGIProxy.fcgi?cmd=ptzStopRun&" + FOSCAM_USR_PWD;
    public static String FOSCAM_HD_DOWN_START = "http://{host}:{paramport}/cgi-bin/CGIProxy.fcgi?cmd=ptzMoveDown&" + FOSCAM_USR_PWD;
    public static String FOSCAM_HD_DOWN_STOP = "http://{host}:{paramport}/cgi-bin/CGIProxy.fcgi?cmd=ptzStopRun&" + FOSCAM_USR_PWD;
    public static String FOSCAM_HD_LEFT_START = "http://{host}:{paramport}/cgi-bin/CGIProxy.fcgi?cmd=ptzMoveLeft&" + FOSCAM_USR_PWD;
    public static String FOSCAM_HD_LEFT_STOP = "http://{host}:{paramport}/cgi-bin/CGIProxy.fcgi?cmd=ptzStopRun&" + FOSCAM_USR_PWD;
    public static String FOSCAM_HD_RIGHT_START = "http://{host}:{paramport}/cgi-bin/CGIProxy.fcgi?cmd=ptzMoveRight&" + FOSCAM_USR_PWD;
    public static String FOSCAM_HD_RIGHT_STOP = "http://{host}:{paramport}/cgi-bin/CGIProxy.fcgi?cmd=ptzStopRun&" + FOSCAM_USR_PWD;
    /**
     * Shared stop for both zoom directions. It must stay declared above the zoom in and zoom out
     * stop fields, because a static initializer may not read, by its simple name, a field declared
     * later in the class.
     */
    public static String FOSCAM_HD_ZOOM_STOP = "http://{host}:{paramport}/cgi-bin/CGIProxy.fcgi?cmd=zoomStop&" + FOSCAM_USR_PWD;
    public static String FOSCAM_HD_ZOOMIN_START = "http://{host}:{paramport}/cgi-bin/CGIProxy.fcgi?cmd=zoomIn&" + FOSCAM_USR_PWD;
    public static String FOSCAM_HD_ZOOMIN_STOP = FOSCAM_HD_ZOOM_STOP;
    public static String FOSCAM_HD_ZOOMOUT_START = "http://{host}:{paramport}/cgi-bin/CGIProxy.fcgi?cmd=zoomOut&" + FOSCAM_USR_PWD;
    public static String FOSCAM_HD_ZOOMOUT_STOP = FOSCAM_HD_ZOOM_STOP;
    /**
     * Shared stop for both focus directions, with the same declaration-order requirement as the
     * zoom stop above.
     */
    public static String FOSCAM_HD_FOCUS_STOP = "http://{host}:{paramport}/cgi-bin/CGIProxy.fcgi?cmd=focusStop&" + FOSCAM_USR_PWD;
    public static String FOSCAM_HD_FOCUS_FAR_START = "http://{host}:{paramport}/cgi-bin/CGIProxy.fcgi?cmd=focusFar&" + FOSCAM_USR_PWD;
    public static String FOSCAM_HD_FOCUS_FAR_STOP = FOSCAM_HD_FOCUS_STOP;
    public static String FOSCAM_HD_FOCUS_NEAR_START = "http://{host}:{paramport}/cgi-bin/CGIProxy.fcgi?cmd=focusNear&" + FOSCAM_USR_PWD;
    public static String FOSCAM_HD_FOCUS_NEAR_STOP = FOSCAM_HD_FOCUS_STOP;

    // HEDEN LR Protocol
    public static String HEDEN_LOGIN_USE_PASS = "loginuse={user}&loginpas={password}";
    /**
     * Dash-prefixed usr/pwd fragment used by the sysreboot.cgi and ptzctrl.cgi templates. The
     * reboot template after it sends both this fragment and the loginuse/loginpas one, and it also
     * puts the credentials in the URL's userinfo part.
     */
    public static String HEDEN_USR_PWD = "-usr={user}&-pwd={password}";
    public static String HEDEN_LR_REBOOT_START = "http://{user}:{password}@{host}:{paramport}/reboot.cgi?" + HEDEN_USR_PWD + "&" + HEDEN_LOGIN_USE_PASS;
    public static String HEDEN_LR_REBOOT_STOP = "";
    public static String HEDEN_LR_RESET_START = "";
    public static String HEDEN_LR_RESET_STOP = "";
    /**
     * These decoder_control.cgi templates authenticate with loginuse/loginpas instead of user/pwd.
     * Their direction commands 0 to 7 match the numbering of the first group, while home uses 25
     * rather than 31.
     */
    public static String HEDEN_LR_HOME_START = "http://{host}:{paramport}/decoder_control.cgi?" + HEDEN_LOGIN_USE_PASS + "&command=25&onestep=0";
    public static String HEDEN_LR_HOME_STOP = "";
    public static String HEDEN_LR_UP_START = "http://{host}:{paramport}/decoder_control.cgi?" + HEDEN_LOGIN_USE_PASS + "&command=0&onestep=0";
    public static String HEDEN_LR_UP_STOP = "http://{host}:{paramport}/decoder_control.cgi?" + HEDEN_LOGIN_USE_PASS + "&command=1&onestep=0";
    public static String HEDEN_LR_DOWN_START = "http://{host}:{paramport}/decoder_control.cgi?" + HEDEN_LOGIN_USE_PASS + "&command=2&onestep=0";
    public static String HEDEN_LR_DOWN_STOP = "http://{host}:{paramport}/decoder_control.cgi?" + HEDEN_LOGIN_USE_PASS + "&command=3&onestep=0";
    public static String HEDEN_LR_LEFT_START = "http://{host}:{paramport}/decoder_control.cgi?" + HEDEN_LOGIN_USE_PASS + "&command=4&onestep=0";
    public static String HEDEN_LR_LEFT_STOP = "http://{host}:{paramport}/decoder_control.cgi?" + HEDEN_LOGIN_USE_PASS + "&command=5&onestep=0";
    public static String HEDEN_LR_RIGHT_START = "http://{host}:{paramport}/decoder_control.cgi?" + HEDEN_LOGIN_USE_PASS + "&command=6&onestep=0";
    public static String HEDEN_LR_RIGHT_STOP = "http://{host}:{paramport}/decoder_control.cgi?" + HEDEN_LOGIN_USE_PASS + "&command=7&onestep=0";

    // HEDEN HD Protocol
    public static String HEDEN_HD_REBOOT_START = "http://{user}:{password}@{host}:{paramport}/cgi-bin/hi3510/sysreboot.cgi?" + HEDEN_USR_PWD;
    /**
     * Only reboot is defined for this group; the reboot stop and both reset templates are empty.
     */
    public static String HEDEN_HD_REBOOT_STOP = "";
    public static String HEDEN_HD_RESET_START = "";
    public static String HEDEN_HD_RESET_STOP = "";
    /**
     * Each ptzctrl.cgi template fixes -step=0 and -speed=45 and varies only -act. Every
     * direction's stop sends the same -act=stop request.
     */
    public static String HEDEN_HD_HOME_START = "http://{user}:{password}@{host}:{paramport}/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=home&-speed=45&" + HEDEN_USR_PWD;
    public static String HEDEN_HD_HOME_STOP = "";
    public static String HEDEN_HD_UP_START = "http://{user}:{password}@{host}:{paramport}/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=up&-speed=45&" + HEDEN_USR_PWD;
    public static String HEDEN_HD_UP_STOP = "http://{user}:{password}@{host}:{paramport}/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=stop&-speed=45&" + HEDEN_USR_PWD;
    public static String HEDEN_HD_DOWN_START = "http://{user}:{password}@{host}:{paramport}/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=down&-speed=45&" + HEDEN_USR_PWD;
    public static String HEDEN_HD_DOWN_STOP = "http://{user}:{password}@{host}:{paramport}/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=stop&-speed=45&" + HEDEN_USR_PWD;
    public static String HEDEN_HD_LEFT_START = "http://{user}:{password}@{host}:{paramport}/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=left&-speed=45&" + HEDEN_USR_PWD;
    public static String HEDEN_HD_LEFT_STOP = "http://{user}:{password}@{host}:{paramport}/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=stop&-speed=45&" + HEDEN_USR_PWD;
    public static String HEDEN_HD_RIGHT_START = "http://{user}:{password}@{host}:{paramport}/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=right&-speed=45&" + HEDEN_USR_PWD;
    public static String HEDEN_HD_RIGHT_STOP = "http://{user}:{password}@{host}:{paramport}/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=stop&-speed=45&" + HEDEN_USR_PWD;

    // FLOUREON Protocol
    public static String FLOUREON_USR_PWD = "-usr={user}&-pwd={password}";
    /**
     * Reboot targets the same sysreboot.cgi path as the previous ptzctrl.cgi group, and reset is
     * left empty.
     */
    public static String FLOUREON_REBOOT_START = "http://{user}:{password}@{host}:{paramport}/cgi-bin/hi3510/sysreboot.cgi?" + FLOUREON_USR_PWD;
    public static String FLOUREON_REBOOT_STOP = "";
    public static String FLOUREON_RESET_START = "";
    public static String FLOUREON_RESET_STOP = "";
    /**
     * Home is the one pair whose halves are different actions. Start recalls preset number 0
     * through param.cgi, and stop sends a ptzctrl.cgi home request.
     */
    public static String FLOUREON_HOME_START = "http://{user}:{password}@{host}:{paramport}/web/cgi-bin/hi3510/param.cgi?cmd=preset&-act=goto&-number=0&" + FLOUREON_USR_PWD;
    public static String FLOUREON_HOME_STOP = "http://{user}:{password}@{host}:{paramport}/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=home&-speed=45&" + FLOUREON_USR_PWD;
    public static String FLOUREON_UP_START = "http://{user}:{password}@{host}:{paramport}/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=up&-speed=45&" + FLOUREON_USR_PWD;
    public static String FLOUREON_UP_STOP = "http://{user}:{password}@{host}:{paramport}/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=stop&-speed=45&" + FLOUREON_USR_PWD;
    public static String FLOUREON_DOWN_START = "http://{user}:{password}@{host}:{paramport}/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=down&-speed=45&" + FLOUREON_USR_PWD;
    public static String FLOUREON_DOWN_STOP = "http://{user}:{password}@{host}:{paramport}/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=stop&-speed=45&" + FLOUREON_USR_PWD;
    public static String FLOUREON_LEFT_START = "http://{user}:{password}@{host}:{paramport}/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=left&-speed=45&" + FLOUREON_USR_PWD;
    public static String FLOUREON_LEFT_STOP = "http://{user}:{password}@{host}:{paramport}/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=stop&-speed=45&" + FLOUREON_USR_PWD;
    public static String FLOUREON_RIGHT_START = "http://{user}:{password}@{host}:{paramport}/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=right&-speed=45&" + FLOUREON_USR_PWD;
    public static String FLOUREON_RIGHT_STOP = "http://{user}:{password}@{host}:{paramport}/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=stop&-speed=45&" + FLOUREON_USR_PWD;
    /**
     * Zoom uses -act=zoomin and -act=zoomout, and both are stopped with the same -act=stop request
     * as the directions. This group defines no focus templates.
     */
    public static String FLOUREON_ZOOMIN_START = "http://{user}:{password}@{host}:{paramport}/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=zoomin&-speed=45&" + FLOUREON_USR_PWD;
    public static String FLOUREON_ZOOMIN_STOP = "http://{user}:{password}@{host}:{paramport}/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=stop&-speed=45&" + FLOUREON_USR_PWD;
    public static String FLOUREON_ZOOMOUT_START = "http://{user}:{password}@{host}:{paramport}/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=zoomout&-speed=45&" + FLOUREON_USR_PWD;
    public static String FLOUREON_ZOOMOUT_STOP = "http://{user}:{password}@{host}:{paramport}/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act=stop&-speed=45&" + FLOUREON_USR_PWD;

    // CONTROLS
    public static String NO_CONTROL   = "NO_CONTROL";
    /**
     * Profile names. The constructor registers one CameraControl under each of these, and every
     * lookup method matches names with equals, so the values must stay distinct.
     */
    public static String HEDEN_LR_FIX = "HEDEN_LR_FIX";  // low resolution fix
    public static String HEDEN_HD_FIX = "HEDEN_HD_FIX";  // high definition fix
    public static String HEDEN_LR_PTZ = "HEDEN_LR_PTZ";  // low resolution ptz
    public static String HEDEN_HD_PTZ = "HEDEN_HD_PTZ";  // high definition ptz
    public static String FOSCAM_LR_FIX= "FOSCAM_LR_FIX";  // Foscam LR
    public static String FOSCAM_LR_PTZ= "FOSCAM_LR_PTZ";  // Foscam LR
    public static String FOSCAM_LR_PT = "FOSCAM_LR_PT";  // Foscam LR
    public static String FOSCAM_HD_FIX= "FOSCAM_HD_FIX";  // Foscam HD
    public static String FOSCAM_HD_PTZ= "FOSCAM_HD_PTZ";  // Foscam HD
    public static String FOSCAM_HD_PT = "FOSCAM_HD_PT";  // Foscam HD
    public static String FLOUREON_PTZ = "FLOUREON_PTZ";  // Floureon HD

    /**
     * Monitor used only by getInstance. None of the list operations further down synchronize on
     * it.
     */
    private static LockUtils lock = new LockUtils(TAG);
    /**
     * Created lazily in getInstance and never reassigned anywhere else in this class, so the
     * constructor, and with it the default profiles, runs at most once.
     */
    private static CameraControlList instance = null;
    /**
     * Backing store for every lookup and edit. A control's position in this list is the number
     * that getInstanceControlByNum takes and getInstanceControlIndex returns.
     */
    private List<CameraControl> cameraControlList = null;

    /**
     * When defaults are enabled, first builds the move sets, then appends the twelve profiles in a
     * fixed order: noControl is index 0 and the last profile is index 11, until the list is
     * edited.
     */
    private CameraControlList() {
        Logger.debug(TAG, "CameraControlList Constructor");
        cameraControlList = new ArrayList<CameraControl>();
        // With defaults disabled the list stays empty, and every profile must then come through
        // getInstanceAddControl or getInstanceUpdateControl.
        if (Config.getInstanceInitDefaultControls() == true) {
            // Pan-tilt set with home and the four directions only; zoom and focus are never set on
            // it.
            CameraControlMove hedenLrPtzMove = new CameraControlMove();
            hedenLrPtzMove.setCameraHome( new CameraControlURL(HEDEN_LR_HOME_START, HEDEN_LR_HOME_STOP));
            hedenLrPtzMove.setCameraUp(   new CameraControlURL(HEDEN_LR_UP_START, HEDEN_LR_UP_STOP));
            hedenLrPtzMove.setCameraDown( new CameraControlURL(HEDEN_LR_DOWN_START, HEDEN_LR_DOWN_STOP));
            hedenLrPtzMove.setCameraLeft( new CameraControlURL(HEDEN_LR_LEFT_START, HEDEN_LR_LEFT_STOP));
            hedenLrPtzMove.setCameraRight(new CameraControlURL(HEDEN_LR_RIGHT_START, HEDEN_LR_RIGHT_STOP));

            // ** create empty remote control with fix cameras
            CameraControlMove hedenLrFixMove = new CameraControlMove();
            // Fixed-camera sets fill all nine action slots with URL_EMPTY as both start and stop,
            // whereas the pan-tilt sets leave zoom and focus unset.
            hedenLrFixMove.setCameraHome( new CameraControlURL(URL_EMPTY, URL_EMPTY));
            hedenLrFixMove.setCameraUp(   new CameraControlURL(URL_EMPTY, URL_EMPTY));
            hedenLrFixMove.setCameraDown( new CameraControlURL(URL_EMPTY, URL_EMPTY));
            hedenLrFixMove.setCameraLeft( new CameraControlURL(URL_EMPTY, URL_EMPTY));
            hedenLrFixMove.setCameraRight(new CameraControlURL(URL_EMPTY, URL_EMPTY));
            hedenLrFixMove.setCameraZoomIn(new CameraControlURL(URL_EMPTY, URL_EMPTY));
            hedenLrFixMove.setCameraZoomOut(new CameraControlURL(URL_EMPTY, URL_EMPTY));
            hedenLrFixMove.setCameraFocusFar(new CameraControlURL(URL_EMPTY, URL_EMPTY));
            hedenLrFixMove.setCameraFocusNear(new CameraControlURL(URL_EMPTY, URL_EMPTY));

            // Same five actions as the first pan-tilt set, built from the ptzctrl.cgi templates.
            CameraControlMove hedenHdPtzMove = new CameraControlMove();
            hedenHdPtzMove.setCameraHome( new CameraControlURL(HEDEN_HD_HOME_START, HEDEN_HD_HOME_STOP));
            hedenHdPtzMove.setCameraUp(   new CameraControlURL(HEDEN_HD_UP_START, HEDEN_HD_UP_STOP));
            hedenHdPtzMove.setCameraDown( new CameraControlURL(HEDEN_HD_DOWN_START, HEDEN_HD_DOWN_STOP));
            hedenHdPtzMove.setCameraLeft( new CameraControlURL(HEDEN_HD_LEFT_START, HEDEN_HD_LEFT_STOP));
            hedenHdPtzMove.setCameraRight(new CameraControlURL(HEDEN_HD_RIGHT_START, HEDEN_HD_RIGHT_STOP));

            // Seven actions: the five movements plus zoom in and zoom out, with no focus.
            CameraControlMove floureonMove = new CameraControlMove();
            floureonMove.setCameraHome(new CameraControlURL(FLOUREON_HOME_START, FLOUREON_HOME_STOP));
            floureonMove.setCameraUp(new CameraControlURL(FLOUREON_UP_START, FLOUREON_UP_STOP));
            floureonMove.setCameraDown(new CameraControlURL(FLOUREON_DOWN_START, FLOUREON_DOWN_STOP));
            floureonMove.setCameraLeft(new CameraControlURL(FLOUREON_LEFT_START, FLOUREON_LEFT_STOP));
            floureonMove.setCameraRight(new CameraControlURL(FLOUREON_RIGHT_START, FLOUREON_RIGHT_STOP));
            floureonMove.setCameraZoomIn(new CameraControlURL(FLOUREON_ZOOMIN_START, FLOUREON_ZOOMIN_STOP));
            floureonMove.setCameraZoomOut(new CameraControlURL(FLOUREON_ZOOMOUT_START, FLOUREON_ZOOMOUT_STOP));

            // ** create empty remote control with fix cameras
            CameraControlMove hedenHdFixMove = new CameraControlMove();
            hedenHdFixMove.setCameraHome( new CameraControlURL(URL_EMPTY, URL_EMPTY));
            hedenHdFixMove.setCameraUp(   new CameraControlURL(URL_EMPTY, URL_EMPTY));
            hedenHdFixMove.setCameraDown( new CameraControlURL(URL_EMPTY, URL_EMPTY));
            hedenHdFixMove.setCameraLeft( new CameraControlURL(URL_EMPTY, URL_EMPTY));
            hedenHdFixMove.setCameraRight(new CameraControlURL(URL_EMPTY, URL_EMPTY));
            hedenHdFixMove.setCameraZoomIn(new CameraControlURL(URL_EMPTY, URL_EMPTY));
            hedenHdFixMove.setCameraZoomOut(new CameraControlURL(URL_EMPTY, URL_EMPTY));
            hedenHdFixMove.setCameraFocusFar(new CameraControlURL(URL_EMPTY, URL_EMPTY));
            hedenHdFixMove.setCameraFocusNear(new CameraControlURL(URL_EMPTY, URL_EMPTY));

            // ** FOSCAM
            // FOSCAM LR Ptz Move
            CameraControlMove foscamLrPtzMove = new CameraControlMove();
            foscamLrPtzMove.setCameraHome(   new CameraControlURL(FOSCAM_LR_HOME_START, FOSCAM_LR_HOME_STOP));
            foscamLrPtzMove.setCameraUp(     new CameraControlURL(FOSCAM_LR_UP_START, FOSCAM_LR_UP_STOP));
            foscamLrPtzMove.setCameraDown(   new CameraControlURL(FOSCAM_LR_DOWN_START, FOSCAM_LR_DOWN_STOP));
            foscamLrPtzMove.setCameraLeft(   new CameraControlURL(FOSCAM_LR_LEFT_START, FOSCAM_LR_LEFT_STOP));
            foscamLrPtzMove.setCameraRight(  new CameraControlURL(FOSCAM_LR_RIGHT_START, FOSCAM_LR_RIGHT_STOP));
            foscamLrPtzMove.setCameraZoomIn( new CameraControlURL(FOSCAM_LR_ZOOMIN_START, FOSCAM_LR_ZOOMIN_STOP));
            foscamLrPtzMove.setCameraZoomOut(new CameraControlURL(FOSCAM_LR_ZOOMOUT_START, FOSCAM_LR_ZOOMOUT_STOP));
            foscamLrPtzMove.setCameraFocusFar(  new CameraControlURL(FOSCAM_LR_FOCUS_FAR_START, FOSCAM_LR_FOCUS_FAR_STOP));
            foscamLrPtzMove.setCameraFocusNear( new CameraControlURL(FOSCAM_LR_FOCUS_NEAR_START, FOSCAM_LR_FOCUS_NEAR_STOP));

            // FOSCAM LR Pt Move no zoom
            CameraControlMove foscamLrPtMove = new CameraControlMove();
            // Uses the same templates as the full set but without zoom and focus. It is a separate
            // object with its own CameraControlURL instances, so editing one profile's moves
            // leaves the other's untouched.
            foscamLrPtMove.setCameraHome(   new CameraControlURL(FOSCAM_LR_HOME_START, FOSCAM_LR_HOME_STOP));
            foscamLrPtMove.setCameraUp(     new CameraControlURL(FOSCAM_LR_UP_START, FOSCAM_LR_UP_STOP));
            foscamLrPtMove.setCameraDown(   new CameraControlURL(FOSCAM_LR_DOWN_START, FOSCAM_LR_DOWN_STOP));
            foscamLrPtMove.setCameraLeft(   new CameraControlURL(FOSCAM_LR_LEFT_START, FOSCAM_LR_LEFT_STOP));
            foscamLrPtMove.setCameraRight(  new CameraControlURL(FOSCAM_LR_RIGHT_START, FOSCAM_LR_RIGHT_STOP));

            // ** create empty remote control with fix cameras
            CameraControlMove foscamLrFixMove = new CameraControlMove();
            foscamLrFixMove.setCameraHome( new CameraControlURL(URL_EMPTY, URL_EMPTY));
            foscamLrFixMove.setCameraUp(   new CameraControlURL(URL_EMPTY, URL_EMPTY));
            foscamLrFixMove.setCameraDown( new CameraControlURL(URL_EMPTY, URL_EMPTY));
            foscamLrFixMove.setCameraLeft( new CameraControlURL(URL_EMPTY, URL_EMPTY));
            foscamLrFixMove.setCameraRight(new CameraControlURL(URL_EMPTY, URL_EMPTY));
            foscamLrFixMove.setCameraZoomIn(new CameraControlURL(URL_EMPTY, URL_EMPTY));
            foscamLrFixMove.setCameraZoomOut(new CameraControlURL(URL_EMPTY, URL_EMPTY));
            foscamLrFixMove.setCameraFocusFar(new CameraControlURL(URL_EMPTY, URL_EMPTY));
            foscamLrFixMove.setCameraFocusNear(new CameraControlURL(URL_EMPTY, URL_EMPTY));

            // FOSCAM HD Ptz Move
            CameraControlMove foscamHdPtzMove = new CameraControlMove();
            // Full nine-action set built from the CGIProxy.fcgi templates. Its zoom and focus
            // stops come from the shared stop fields.
            foscamHdPtzMove.setCameraHome(      new CameraControlURL(FOSCAM_HD_HOME_START, FOSCAM_HD_HOME_STOP));
            foscamHdPtzMove.setCameraUp(        new CameraControlURL(FOSCAM_HD_UP_START, FOSCAM_HD_UP_STOP));
            foscamHdPtzMove.setCameraDown(      new CameraControlURL(FOSCAM_HD_DOWN_START, FOSCAM_HD_DOWN_STOP));
            foscamHdPtzMove.setCameraLeft(      new CameraControlURL(FOSCAM_HD_LEFT_START, FOSCAM_HD_LEFT_STOP));
            foscamHdPtzMove.setCameraRight(     new CameraControlURL(FOSCAM_HD_RIGHT_START, FOSCAM_HD_RIGHT_STOP));
            foscamHdPtzMove.setCameraZoomIn(    new CameraControlURL(FOSCAM_HD_ZOOMIN_START, FOSCAM_HD_ZOOMIN_STOP));
            foscamHdPtzMove.setCameraZoomOut(   new CameraControlURL(FOSCAM_HD_ZOOMOUT_START, FOSCAM_HD_ZOOMOUT_STOP));
            foscamHdPtzMove.setCameraFocusFar(  new CameraControlURL(FOSCAM_HD_FOCUS_FAR_START, FOSCAM_HD_FOCUS_FAR_STOP));
            foscamHdPtzMove.setCameraFocusNear( new CameraControlURL(FOSCAM_HD_FOCUS_NEAR_START, FOSCAM_HD_FOCUS_NEAR_STOP));

            // FOSCAM HD Pt Move no zoom
            CameraControlMove foscamHdPtMove = new CameraControlMove();
            // Pan-tilt variant of the set above, limited to home and the four directions.
            foscamHdPtMove.setCameraHome(    new CameraControlURL(FOSCAM_HD_HOME_START, FOSCAM_HD_HOME_STOP));
            foscamHdPtMove.setCameraUp(      new CameraControlURL(FOSCAM_HD_UP_START, FOSCAM_HD_UP_STOP));
            foscamHdPtMove.setCameraDown(    new CameraControlURL(FOSCAM_HD_DOWN_START, FOSCAM_HD_DOWN_STOP));
            foscamHdPtMove.setCameraLeft(    new CameraControlURL(FOSCAM_HD_LEFT_START, FOSCAM_HD_LEFT_STOP));
            foscamHdPtMove.setCameraRight(   new CameraControlURL(FOSCAM_HD_RIGHT_START, FOSCAM_HD_RIGHT_STOP));

            // ** create empty remote control with fix cameras
            CameraControlMove foscamHdFixMove = new CameraControlMove();
            foscamHdFixMove.setCameraHome( new CameraControlURL(URL_EMPTY, URL_EMPTY));
            foscamHdFixMove.setCameraUp(   new CameraControlURL(URL_EMPTY, URL_EMPTY));
            foscamHdFixMove.setCameraDown( new CameraControlURL(URL_EMPTY, URL_EMPTY));
            foscamHdFixMove.setCameraLeft( new CameraControlURL(URL_EMPTY, URL_EMPTY));
            foscamHdFixMove.setCameraRight(new CameraControlURL(URL_EMPTY, URL_EMPTY));
            foscamHdFixMove.setCameraZoomIn(new CameraControlURL(URL_EMPTY, URL_EMPTY));
            foscamHdFixMove.setCameraZoomOut(new CameraControlURL(URL_EMPTY, URL_EMPTY));
            foscamHdFixMove.setCameraFocusFar(new CameraControlURL(URL_EMPTY, URL_EMPTY));
            foscamHdFixMove.setCameraFocusNear(new CameraControlURL(URL_EMPTY, URL_EMPTY));

            // no camera control (no pan tilt or zoom)
            CameraControl noControl = new CameraControl(NO_CONTROL,
                    "For Camera without any Control (no pan, tilt or zoom)");
            // The only profile with no reboot, reset or move set at all. Marking it system-owned,
            // as every default below is, keeps clear() from removing it.
            noControl.setOwnedBySystem(true);
            cameraControlList.add(noControl);

            CameraControl hedenLrFixControl = new CameraControl(HEDEN_LR_FIX,
                    "For Heden Low Resolution Fix Cameras without Pan Tilt Zoom");
            // Fixed profiles still carry a reboot pair, so only their movement actions are empty.
            hedenLrFixControl.setCameraReboot( new CameraControlURL(HEDEN_LR_REBOOT_START, HEDEN_LR_REBOOT_STOP));
            hedenLrFixControl.setCameraReset(  new CameraControlURL(HEDEN_LR_RESET_START, HEDEN_LR_RESET_STOP));
            hedenLrFixControl.setCameraMove( hedenLrFixMove);
            hedenLrFixControl.setOwnedBySystem(true);
            cameraControlList.add(hedenLrFixControl);

            CameraControl hedenHdFixControl = new CameraControl(HEDEN_HD_FIX,
                    "For Heden High Definition Fix Cameras without Pan Tilt Zoom");
            hedenHdFixControl.setCameraReboot( new CameraControlURL(HEDEN_HD_REBOOT_START, HEDEN_HD_REBOOT_STOP));
            hedenHdFixControl.setCameraReset(  new CameraControlURL(HEDEN_HD_RESET_START, HEDEN_HD_RESET_STOP));
            hedenHdFixControl.setCameraMove( hedenHdFixMove);
            hedenHdFixControl.setOwnedBySystem(true);
            cameraControlList.add(hedenHdFixControl);

            CameraControl hedenLrPtzControl = new CameraControl(HEDEN_LR_PTZ,
                    "For Heden Low Resolution Cameras with Pan Tilt");
            // Shares its reboot and reset templates with the fixed profile of the same group; only
            // the move set differs.
            hedenLrPtzControl.setCameraReboot( new CameraControlURL(HEDEN_LR_REBOOT_START, HEDEN_LR_REBOOT_STOP));
            hedenLrPtzControl.setCameraReset(  new CameraControlURL(HEDEN_LR_RESET_START, HEDEN_LR_RESET_STOP));
            hedenLrPtzControl.setCameraMove( hedenLrPtzMove);
            hedenLrPtzControl.setOwnedBySystem(true);
            cameraControlList.add(hedenLrPtzControl);

            CameraControl hedenHdPtzControl = new CameraControl(HEDEN_HD_PTZ,
                    "For Heden High Definition Cameras with Pan Tilt");
            hedenHdPtzControl.setCameraReboot( new CameraControlURL(HEDEN_HD_REBOOT_START, HEDEN_HD_REBOOT_STOP));
            hedenHdPtzControl.setCameraReset(  new CameraControlURL(HEDEN_HD_RESET_START, HEDEN_HD_RESET_STOP));
            hedenHdPtzControl.setCameraMove( hedenHdPtzMove);
            hedenHdPtzControl.setOwnedBySystem(true);
            cameraControlList.add(hedenHdPtzControl);

            CameraControl foscamLrFixControl = new CameraControl(FOSCAM_LR_FIX,
                    "For Foscam Low Resolution Fix Cameras without Pan Tilt Zoom (FI89 series)");
            // Reboot start for this group puts the credentials both in the URL's userinfo and in
            // the user/pwd query.
            foscamLrFixControl.setCameraReboot( new CameraControlURL(FOSCAM_LR_REBOOT_START, FOSCAM_LR_REBOOT_STOP));
            foscamLrFixControl.setCameraReset(  new CameraControlURL(FOSCAM_LR_RESET_START, FOSCAM_LR_RESET_STOP));
            foscamLrFixControl.setCameraMove( foscamLrFixMove);
            foscamLrFixControl.setOwnedBySystem(true);
            cameraControlList.add(foscamLrFixControl);

            CameraControl foscamLrPtzControl = new CameraControl(FOSCAM_LR_PTZ,
                    "For Foscam Low Resolution Cameras with Pan Tilt Zoom (FI89 series)");
            foscamLrPtzControl.setCameraReboot( new CameraControlURL(FOSCAM_LR_REBOOT_START, FOSCAM_LR_REBOOT_STOP));
            foscamLrPtzControl.setCameraReset(  new CameraControlURL(FOSCAM_LR_RESET_START, FOSCAM_LR_RESET_STOP));
            foscamLrPtzControl.setCameraMove( foscamLrPtzMove);
            foscamLrPtzControl.setOwnedBySystem(true);
            cameraControlList.add(foscamLrPtzControl);

            CameraControl foscamLrPtControl = new CameraControl(FOSCAM_LR_PT,
                    "For Foscam Low Resolution Cameras with Pan Tilt no Zoom (FI89 series)");
            // Pan-tilt profile with the same reboot as the rest of its group and a move set
            // without zoom or focus.
            foscamLrPtControl.setCameraReboot( new CameraControlURL(FOSCAM_LR_REBOOT_START, FOSCAM_LR_REBOOT_STOP));
            foscamLrPtControl.setCameraReset(  new CameraControlURL(FOSCAM_LR_RESET_START, FOSCAM_LR_RESET_STOP));
            foscamLrPtControl.setCameraMove( foscamLrPtMove);
            foscamLrPtControl.setOwnedBySystem(true);
            cameraControlList.add(foscamLrPtControl);

            CameraControl foscamHdFixControl = new CameraControl(FOSCAM_HD_FIX,
                    "For Foscam High Definition Fix Cameras without Pan Tilt Zoom (such as FI9805, FI9803)");
            // Unlike the decoder_control.cgi profiles, the CGIProxy.fcgi profiles get a non-empty
            // reset start (resetImageSetting).
            foscamHdFixControl.setCameraReboot( new CameraControlURL(FOSCAM_HD_REBOOT_START, FOSCAM_HD_REBOOT_STOP));
            foscamHdFixControl.setCameraReset(  new CameraControlURL(FOSCAM_HD_RESET_START, FOSCAM_HD_RESET_STOP));
            foscamHdFixControl.setCameraMove( foscamHdFixMove);
            foscamHdFixControl.setOwnedBySystem(true);
            cameraControlList.add(foscamHdFixControl);

            CameraControl foscamHdPtzControl = new CameraControl(FOSCAM_HD_PTZ,
                    "For Foscam High Definition Cameras with Pan Tilt Zoom (such as FI9828)");
            foscamHdPtzControl.setCameraReboot( new CameraControlURL(FOSCAM_HD_REBOOT_START, FOSCAM_HD_REBOOT_STOP));
            foscamHdPtzControl.setCameraReset(  new CameraControlURL(FOSCAM_HD_RESET_START, FOSCAM_HD_RESET_STOP));
            foscamHdPtzControl.setCameraMove( foscamHdPtzMove);
            foscamHdPtzControl.setOwnedBySystem(true);
            cameraControlList.add(foscamHdPtzControl);

            CameraControl foscamHdPtControl = new CameraControl(FOSCAM_HD_PT,
                    "For Foscam High Definition Cameras with Pan Tilt no Zoom (such as FI9816)");
            foscamHdPtControl.setCameraReboot( new CameraControlURL(FOSCAM_HD_REBOOT_START, FOSCAM_HD_REBOOT_STOP));
            foscamHdPtControl.setCameraReset(  new CameraControlURL(FOSCAM_HD_RESET_START, FOSCAM_HD_RESET_STOP));
            foscamHdPtControl.setCameraMove( foscamHdPtMove);
            foscamHdPtControl.setOwnedBySystem(true);
            cameraControlList.add(foscamHdPtControl);

            // FLOUREON  HD
            CameraControl floureonPtzControl = new CameraControl(FLOUREON_PTZ,
                    "For Floureon High Definition Cameras with Pan Tilt");
            // Last default profile, index 11 in a fresh list. Its reset is empty and its reboot
            // uses sysreboot.cgi.
            floureonPtzControl.setCameraReboot(new CameraControlURL(FLOUREON_REBOOT_START, FLOUREON_REBOOT_STOP));
            floureonPtzControl.setCameraReset(new CameraControlURL(FLOUREON_RESET_START, FLOUREON_RESET_STOP));
            floureonPtzControl.setCameraMove(floureonMove);
            floureonPtzControl.setOwnedBySystem(true);
            cameraControlList.add(floureonPtzControl);
        }
    }

    /**
     * Every call takes the lock and creates the instance on first use. Whatever Config reports at
     * that first call decides whether defaults are loaded; later changes to that setting have no
     * effect on the existing instance.
     */
    public static CameraControlList getInstance() {
        synchronized (lock) {
            if (instance==null) {
                instance = new CameraControlList();
            }
            return instance;
        }
    }

    /**
     * Linear scan that returns the first control whose name equals the argument, or null when none
     * matches. The name must not be null, since equals is called on it, and matching is
     * case-sensitive: "no_control" does not find NO_CONTROL.
     */
    public static CameraControl getInstanceControlByName(String name) {
        List<CameraControl> controlList = getInstanceCameraControlList();
        if (controlList!=null) {
            for (CameraControl control: controlList) {
                if (name.equals(control.getName())) {
                    return control;
                }
            }
        }
        // Logged only at debug level, because getInstanceAddControl and getInstanceUpdateControl
        // call this method to detect duplicates, where a miss is the normal case.
        Logger.debug(TAG, "Control Not Found " + name);
        return null;
    }

    /**
     * Returns the control at list position num, or null for an index outside the list. With the
     * twelve defaults, 0 gives NO_CONTROL, 11 gives the last profile, and both 12 and -1 give
     * null.
     */
    public static CameraControl getInstanceControlByNum(int num) {
        List<CameraControl> controlList = getInstanceCameraControlList();
        if (controlList!=null) {
            // getCount reads the same list, so this bound check keeps get from throwing
            // IndexOutOfBoundsException.
            if (num>=0 && num<getCount()) {
                return  controlList.get(num);
            }
        }
        Logger.debug(TAG, "Model Not Found " + num);
        return null;
    }

    /**
     * Position of the first control with the given name, or -1 for a null name or no match.
     * getInstanceRemoveControl relies on that -1 to report a miss.
     */
    public static int getInstanceControlIndex(String name) {
        int i = 0;
        if (name!=null) {
            List<CameraControl> controlList = getInstanceCameraControlList();
            if (controlList!=null) {
                for (i=0; i<getCount(); i++) {
                    if (name.equals(controlList.get(i).getName())) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Appends only when no control with that name exists, so existing indices stay unchanged.
     * Returns false for a null control, a null name or a duplicate; with the defaults loaded,
     * adding a control named NO_CONTROL fails and the list keeps twelve entries.
     */
    public static boolean getInstanceAddControl(CameraControl newControl) {
        if (newControl!=null && newControl.getName()!=null) {
            if (getInstanceControlByName(newControl.getName())==null) {
                getInstanceCameraControlList().add(newControl);
                Logger.info(TAG, "Control created : " + newControl.getName());
                return true;
            } else {
                Logger.error(TAG, "Control already exists");
            }
        }
        return false;
    }

    /**
     * Insert-or-replace by name. A new name is appended; for an existing name the old entry is
     * removed and the new object appended, so the result is true for any non-null control that has
     * a name.
     */
    public static boolean getInstanceUpdateControl(CameraControl updatedControl) {
        if (updatedControl!=null && updatedControl.getName()!=null) {
            // The replaced entry moves to the end of the list: updating B in [A, B, C] gives [A,
            // C, B'], which shifts C from index 2 to 1 for getInstanceControlByNum. Ownership is
            // not checked, so a system-owned default can be replaced this way.
            if (getInstanceControlByName(updatedControl.getName())==null) {
                getInstanceCameraControlList().add(updatedControl);
                Logger.info(TAG, "Control created : " + updatedControl.getName());
            } else {
                // remove old entries that had same name
                getInstanceRemoveControl(updatedControl.getName());
                // The new object does not take over the owned-by-system flag of the entry it
                // replaces; it keeps whatever the caller set on it.
                getInstanceCameraControlList().add(updatedControl);
                Logger.info(TAG, "Control Updated : " + updatedControl.getName());
            }
            return true;
        }
        return false;
    }

    /**
     * Removes only the first entry with the given name, located through getInstanceControlIndex.
     * Returns false and logs a warning when the name is absent, and returns false without logging
     * for a null name.
     */
    public static boolean getInstanceRemoveControl(String removeThisName) {
        if (removeThisName!=null) {
            int i = getInstanceControlIndex(removeThisName);
            // On a miss i is -1, which the lower bound rejects, so the warning branch covers every
            // unknown name.
            if (i>=0 && i<getInstanceCameraControlList().size()) {
                getInstanceCameraControlList().remove(i);
                Logger.info(TAG, "Control Deleted : "+removeThisName);
                return true;
            } else {
                Logger.warn(TAG, "Control does not exists : "+removeThisName);
            }
        }
        return false;
    }

    /**
     * Returns the live list rather than a copy, so callers' changes act on the registry directly.
     * Calling it also creates the singleton if it does not exist yet.
     */
    public static List<CameraControl> getInstanceCameraControlList() {
        return getInstance().getCameraControlList();
    }

    /**
     * Size of the live list, and the upper bound used by the index-based lookups.
     */
    public static int getCount() {
        return getInstance().getCameraControlList().size();
    }

    /**
     * Removes every control that is not system-owned and that CameraList.isControlUsed reports as
     * unused. System profiles and controls still in use stay, so with only the twelve defaults
     * nothing is removed.
     */
    public static void clear() {
        List<CameraControl> deleteList = getInstance().getCameraControlList();
        if (deleteList!=null) {
            // copy list so we don't have concurrent modification since
            // removeControl works on the list
            List<CameraControl> waitList = new ArrayList<>();
            // The loop iterates this snapshot while getInstanceRemoveControl deletes from the live
            // list. An enhanced for over the live list would throw ConcurrentModificationException
            // after the first removal.
            waitList.addAll(deleteList);
            for (CameraControl control:waitList) {
                if (control != null) {
                    // Null entries in the snapshot are skipped, so they also stay in the live
                    // list.
                    if (control.getOwnedBySystem() == false) {
                        // delete is possible because control does not belong to system
                        // and is also not linked to any camera
                        if ( CameraList.isControlUsed(control)==false) {
                            // Each removal rescans the list by name, so clearing n controls costs
                            // on the order of n squared name comparisons.
                            getInstanceRemoveControl(control.getName());
                        }
                    }
                }
            }
        }
    }

    public List<CameraControl> getCameraControlList() {
        // Recreates an empty list when the field is null, for example after
        // setCameraControlList(null), so the static helpers never get null from this method.
        if (cameraControlList==null) {
            cameraControlList = new ArrayList<CameraControl>();
        }
        return cameraControlList;
    }

    /**
     * Stores the given list itself as the registry, without copying it. Later edits through the
     * static helpers act on the caller's list, and the profiles built by the constructor are no
     * longer reachable through this instance.
     */
    public void setCameraControlList(List<CameraControl> cameraControlList) {
        this.cameraControlList = cameraControlList;
    }
}
