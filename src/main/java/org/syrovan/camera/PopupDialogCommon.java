/*
 * Holds, for each screen of the app, three parallel arrays giving menu item ids, labels and icons,
 * and picks the set that matches a calling Context by its class. setMenu walks an instanceof chain
 * in a fixed order and returns a MenuResult that points at the shared static arrays, or null when
 * no branch matches. Index i across the three arrays of one set describes a single menu item, and
 * every id array ends with LEAVE, paired with the returntoapp label and the undo icon. The public
 * check passes the sets one at a time to the private check and stops at the first one it rejects.
 * All arrays are public, static and not final, so every instance and every caller shares the same
 * arrays.
 */
package org.syrovan.camera;

import android.content.Context;

import org.syrovan.utils.Logger;

public class PopupDialogCommon {
    /**
     * Tag passed to Logger.debug so that setMenu's log lines can be filtered.
     */
    private static final String TAG = "PopupDialogCommon";

    /**
     * Sentinel id placed as the last entry of every id array below. It lines up with the
     * returntoapp label and the undo icon, so each menu ends with an entry that returns to the
     * app.
     */
    public static final int LEAVE = -1;
    /**
     * Each menu is three arrays that must keep the same length and order, because index i of the
     * Id, StringId and IconId arrays is one item. Here index 0 is saveconfig with the save icon,
     * index 1 is refresh with the refresh icon, and index 2 is LEAVE with returntoapp and undo.
     * Adding an entry to only one of the arrays shifts every later label or icon onto the wrong
     * item.
     */
    public static int[] aboutMenuId = new int[]{ R.id.saveconfig,  R.id.refresh,    LEAVE };
    public static int[] aboutMenuStringId = new int[]{ R.string.saveconfig,  R.string.refresh,  R.string.returntoapp };
    /**
     * Icon order must follow the id order above, so the save icon stays at 0 and the undo icon
     * stays last.
     */
    public static int[] aboutMenuIconId = new int[]{ R.drawable.ic_save_white_36dp, R.drawable.ic_refresh_white_36dp,   R.drawable.ic_undo_white_36dp };

    /**
     * Two-entry set: about with the help icon, then the return entry.
     */
    public static int[] defaultMenuId = new int[] { R.id.about,                       LEAVE };
    public static int[] defaultMenuStringId = new int[]{ R.string.about,                       R.string.returntoapp };
    public static int[] defaultMenuIconId = new int[]{ R.drawable.ic_help_outline_white_36dp,   R.drawable.ic_undo_white_36dp };

    /**
     * Holds only the return entry. setMenu gives this set to ShowBitmapActivity, ShowTextActivity
     * and ShowWebActivity, so those screens show a one-item menu.
     */
    public static int[] noneMenuId = new int[] { LEAVE };
    public static int[] noneMenuStringId = new int[]{ R.string.returntoapp };
    public static int[] noneMenuIconId = new int[]{R.drawable.ic_undo_white_36dp};

    /**
     * Set used for NotificationHistoryActivity: refresh at index 0, then return.
     */
    public static int[] notifHistMenuId = new int[] { R.id.refresh,                       LEAVE };
    public static int[] notifHistMenuStringId = new int[]{ R.string.refresh,                       R.string.returntoapp };
    public static int[] notifHistMenuIconId = new int[]{ R.drawable.ic_refresh_white_36dp, R.drawable.ic_undo_white_36dp };

    /**
     * The sets declared here and in the next two groups hold identical entries (back, next,
     * saveconfig, return). They are separate arrays, so editing one changes only the screen that
     * setMenu maps to it.
     */
    public static int[] cameraControlSettingsMenuId = new int[]{ R.id.back,  R.id.next,           R.id.saveconfig,  LEAVE };
    public static int[] cameraControlSettingsMenuStringId = new int[]{ R.string.back,  R.string.next,           R.string.saveconfig,  R.string.returntoapp };
    public static int[] cameraControlSettingsMenuIconId = new int[]{ R.drawable.ic_chevron_left_white_36dp, R.drawable.ic_chevron_right_white_36dp,  R.drawable.ic_save_white_36dp, R.drawable.ic_undo_white_36dp };

    public static int[] cameraModelSettingsMenuId = new int[]{ R.id.back,  R.id.next,           R.id.saveconfig,  LEAVE };
    public static int[] cameraModelSettingsMenuStringId = new int[]{ R.string.back,  R.string.next,           R.string.saveconfig, R.string.returntoapp };
    public static int[] cameraModelSettingsMenuIconId = new int[]{ R.drawable.ic_chevron_left_white_36dp, R.drawable.ic_chevron_right_white_36dp, R.drawable.ic_save_white_36dp, R.drawable.ic_undo_white_36dp };

    /**
     * Four entries. back at 0 and next at 1 pair with the left and right chevron icons.
     */
    public static int[] cameraSettingsMenuId = new int[]{ R.id.back,  R.id.next,           R.id.saveconfig,  LEAVE };
    public static int[] cameraSettingsMenuStringId = new int[]{ R.string.back,  R.string.next,           R.string.saveconfig, R.string.returntoapp };
    public static int[] cameraSettingsMenuIconId = new int[]{ R.drawable.ic_chevron_left_white_36dp, R.drawable.ic_chevron_right_white_36dp, R.drawable.ic_save_white_36dp, R.drawable.ic_undo_white_36dp };

    /**
     * Eleven entries. Index 2 is stop with the pause icon and index 3 is start with the play icon.
     * castphoto at 6 and castvideo at 7 use the same cast icon, so only their labels tell them
     * apart. The video set lists the same items in the same order.
     */
    public static int[] liveMenuId = new int[] { R.id.photorecorder, R.id.reposition,  R.id.stop, R.id.start,R.id.fullscreen, R.id.videorecorder, R.id.castphoto, R.id.castvideo, R.id.settings, R.id.about, LEAVE };
    public static int[] liveMenuStringId = new int[]{ R.string.photorecorder, R.string.reposition, R.string.stop, R.string.start, R.string.fullscreen, R.string.videorecorder, R.string.castphoto, R.string.castvideo, R.string.settings, R.string.about, R.string.returntoapp };
    public static int[] liveMenuIconId = new int[]{ R.drawable.ic_photo_camera_white_36dp, R.drawable.ic_aspect_ratio_white_36dp, R.drawable.ic_pause_circle_filled_white_36dp, R.drawable.ic_play_circle_outline_white_36dp, R.drawable.ic_fullscreen_white_36dp, R.drawable.ic_fiber_dvr_white_36dp, R.drawable.ic_cast_white_36dp, R.drawable.ic_cast_white_36dp, R.drawable.ic_settings_applications_white_36dp, R.drawable.ic_help_outline_white_36dp, R.drawable.ic_undo_white_36dp };

    /**
     * The liveCast, controlCast and videoCast sets each hold the same five items: stop, start,
     * settings, about and return.
     */
    public static int[] liveCastMenuId = new int[]{ R.id.stop,             R.id.start,             R.id.settings,               R.id.about,             LEAVE };
    public static int[] liveCastMenuStringId = new int[] { R.string.stop,             R.string.start,             R.string.settings,               R.string.about,             R.string.returntoapp };
    public static int[] liveCastMenuIconId = new int[] { R.drawable.ic_pause_circle_filled_white_36dp, R.drawable.ic_play_circle_outline_white_36dp, R.drawable.ic_settings_applications_white_36dp, R.drawable.ic_help_outline_white_36dp, R.drawable.ic_undo_white_36dp};

    public static int[] controlCastMenuId = new int[]{ R.id.stop,             R.id.start,             R.id.settings,               R.id.about,             LEAVE };
    public static int[] controlCastMenuStringId = new int[]{ R.string.stop,             R.string.start,   R.string.settings,   R.string.about,             R.string.returntoapp };
    public static int[] controlCastMenuIconId = new int[]{ R.drawable.ic_pause_circle_filled_white_36dp, R.drawable.ic_play_circle_outline_white_36dp, R.drawable.ic_settings_applications_white_36dp, R.drawable.ic_help_outline_white_36dp, R.drawable.ic_undo_white_36dp };

    /**
     * Ten entries, returned for MjpegActivity. Index 3 is panorama with the view_module icon and
     * index 4 is loadconfig with the folder icon. Among all the sets, only this one contains
     * loadconfig and cast.
     */
    public static int[] mainMenuId = new int[] { R.id.photorecorder, R.id.reposition, R.id.fullscreen, R.id.panorama, R.id.loadconfig,  R.id.saveconfig,  R.id.cast,  R.id.settings,  R.id.about, LEAVE };
    public static int[] mainMenuStringId = new int[] { R.string.photorecorder, R.string.reposition, R.string.fullscreen, R.string.panorama, R.string.loadconfig, R.string.saveconfig, R.string.cast, R.string.settings, R.string.about, R.string.returntoapp };
    public static int[] mainMenuIconId = new int[] { R.drawable.ic_photo_camera_white_36dp, R.drawable.ic_aspect_ratio_white_36dp, R.drawable.ic_fullscreen_white_36dp, R.drawable.ic_view_module_white_36dp, R.drawable.ic_folder_open_white_36dp, R.drawable.ic_save_white_36dp, R.drawable.ic_cast_white_36dp, R.drawable.ic_settings_applications_white_36dp, R.drawable.ic_help_outline_white_36dp, R.drawable.ic_undo_white_36dp };

    /**
     * Set for OnVifActivity: saveconfig, then return.
     */
    public static int[] onVifMenuId = new int[]{ R.id.saveconfig, LEAVE };
    public static int[] onVifMenuStringId = new int[] { R.string.saveconfig, R.string.returntoapp };
    public static int[] onVifMenuIconId = new int[]{ R.drawable.ic_save_white_36dp, R.drawable.ic_undo_white_36dp };

    /**
     * Seven entries. The panoramaCast set that follows is this list without castpanorama, leaving
     * six entries.
     */
    public static int[] panoramaMenuId = new int[] { R.id.refresh, R.id.back, R.id.next, R.id.castpanorama, R.id.settings, R.id.about, LEAVE };
    public static int[] panoramaMenuStringId = new int[] { R.string.refresh, R.string.back, R.string.next, R.string.castpanorama, R.string.settings, R.string.about, R.string.returntoapp };
    public static int[] panoramaMenuIconId = new int[] { R.drawable.ic_refresh_white_36dp, R.drawable.ic_chevron_left_white_36dp, R.drawable.ic_chevron_right_white_36dp, R.drawable.ic_cast_white_36dp, R.drawable.ic_settings_applications_white_36dp, R.drawable.ic_help_outline_white_36dp, R.drawable.ic_undo_white_36dp };

    public static int[] panoramaCastMenuId = new int[]{ R.id.refresh, R.id.back, R.id.next, R.id.settings, R.id.about, LEAVE };
    public static int[] panoramaCastMenuStringId = new int[] { R.string.refresh, R.string.back, R.string.next, R.string.settings, R.string.about, R.string.returntoapp };
    public static int[] panoramaCastMenuIconId = new int[] { R.drawable.ic_refresh_white_36dp, R.drawable.ic_chevron_left_white_36dp, R.drawable.ic_chevron_right_white_36dp, R.drawable.ic_settings_applications_white_36dp, R.drawable.ic_help_outline_white_36dp, R.drawable.ic_undo_white_36dp };

    /**
     * Thirteen entries, the largest set; setMenu gives it to both PhotoActivity and
     * PictureActivity. Index 0 is seevideo with the video_call icon, and back and next sit at 5
     * and 6.
     */
    public static int[] photoMenuId = new int[] { R.id.seevideo, R.id.photorecorder, R.id.reposition, R.id.refresh, R.id.fullscreen, R.id.back,             R.id.next,             R.id.videorecorder, R.id.castphoto, R.id.castvideo, R.id.settings, R.id.about, LEAVE };
    public static int[] photoMenuStringId = new int[] { R.string.seevideo, R.string.photorecorder, R.string.reposition, R.string.refresh, R.string.fullscreen, R.string.back,             R.string.next,             R.string.videorecorder, R.string.castphoto, R.string.castvideo, R.string.settings, R.string.about,             R.string.returntoapp };
    public static int[] photoMenuIconId = new int[] { R.drawable.ic_video_call_white_36dp, R.drawable.ic_photo_camera_white_36dp, R.drawable.ic_aspect_ratio_white_36dp, R.drawable.ic_refresh_white_36dp, R.drawable.ic_fullscreen_white_36dp, R.drawable.ic_chevron_left_white_36dp, R.drawable.ic_chevron_right_white_36dp,  R.drawable.ic_fiber_dvr_white_36dp, R.drawable.ic_cast_white_36dp, R.drawable.ic_cast_white_36dp, R.drawable.ic_settings_applications_white_36dp, R.drawable.ic_help_outline_white_36dp, R.drawable.ic_undo_white_36dp };

    /**
     * Seven-entry set shared by PhotoAppCompatActivity and PictureAppCompatActivity. castvideo at
     * index 3 is its only cast item.
     */
    public static int[] photoCastMenuId = new int[] { R.id.refresh, R.id.back,             R.id.next,             R.id.castvideo, R.id.settings, R.id.about, LEAVE };
    public static int[] photoCastMenuStringId = new int[] { R.string.refresh, R.string.back,             R.string.next,             R.string.castvideo, R.string.settings, R.string.about,             R.string.returntoapp };
    public static int[] photoCastMenuIconId = new int[] { R.drawable.ic_refresh_white_36dp, R.drawable.ic_chevron_left_white_36dp, R.drawable.ic_chevron_right_white_36dp, R.drawable.ic_cast_white_36dp, R.drawable.ic_settings_applications_white_36dp, R.drawable.ic_help_outline_white_36dp, R.drawable.ic_undo_white_36dp };

    /**
     * Eight entries: the live list without castphoto, settings and about, with the return entry
     * still last.
     */
    public static int[] rtspMenuId = new int[]{ R.id.photorecorder, R.id.reposition,  R.id.stop, R.id.start,R.id.fullscreen, R.id.videorecorder, R.id.castvideo, LEAVE };
    public static int[] rtspMenuStringId = new int[]{ R.string.photorecorder, R.string.reposition, R.string.stop, R.string.start, R.string.fullscreen, R.string.videorecorder, R.string.castvideo, R.string.returntoapp };
    public static int[] rtspMenuIconId = new int[]{ R.drawable.ic_photo_camera_white_36dp, R.drawable.ic_aspect_ratio_white_36dp, R.drawable.ic_pause_circle_filled_white_36dp, R.drawable.ic_play_circle_outline_white_36dp, R.drawable.ic_fullscreen_white_36dp, R.drawable.ic_fiber_dvr_white_36dp, R.drawable.ic_cast_white_36dp, R.drawable.ic_undo_white_36dp };

    /**
     * Three entries: stop at 0, start at 1, return at 2.
     */
    public static int[] rtspCastMenuId = new int[] { R.id.stop,             R.id.start,             LEAVE };
    public static int[] rtspCastMenuStringId = new int[] { R.string.stop,             R.string.start,             R.string.returntoapp };
    public static int[] rtspCastMenuIconId = new int[]{ R.drawable.ic_pause_circle_filled_white_36dp, R.drawable.ic_play_circle_outline_white_36dp, R.drawable.ic_undo_white_36dp };

    /**
     * At index 2 the id share pairs with the string shareconf, so the id and label names differ
     * there. ftp at 1 uses the backup icon and importconfig at 3 uses the import_export icon.
     */
    public static int[] settingsMenuId = new int[] { R.id.saveconfig, R.id.ftp, R.id.share, R.id.importconfig, R.id.about, LEAVE };
    public static int[] settingsMenuStringId = new int[] { R.string.saveconfig, R.string.ftp, R.string.shareconf, R.string.importconfig, R.string.about, R.string.returntoapp };
    public static int[] settingsMenuIconId = new int[] { R.drawable.ic_save_white_36dp, R.drawable.ic_backup_white_36dp, R.drawable.ic_share_white_36dp, R.drawable.ic_import_export_white_36dp, R.drawable.ic_help_outline_white_36dp, R.drawable.ic_undo_white_36dp };

    public static int[] videoMenuId = new int[] { R.id.photorecorder, R.id.reposition, R.id.stop, R.id.start, R.id.fullscreen, R.id.videorecorder, R.id.castphoto, R.id.castvideo, R.id.settings, R.id.about, LEAVE };
    public static int[] videoMenuStringId = new int[] { R.string.photorecorder, R.string.reposition, R.string.stop, R.string.start, R.string.fullscreen, R.string.videorecorder, R.string.castphoto, R.string.castvideo, R.string.settings, R.string.about, R.string.returntoapp };
    public static int[] videoMenuIconId = new int[] { R.drawable.ic_photo_camera_white_36dp, R.drawable.ic_aspect_ratio_white_36dp, R.drawable.ic_pause_circle_filled_white_36dp, R.drawable.ic_play_circle_outline_white_36dp, R.drawable.ic_fullscreen_white_36dp, R.drawable.ic_fiber_dvr_white_36dp, R.drawable.ic_cast_white_36dp, R.drawable.ic_cast_white_36dp, R.drawable.ic_settings_applications_white_36dp, R.drawable.ic_help_outline_white_36dp, R.drawable.ic_undo_white_36dp };

    /**
     * Same five items as liveCast and controlCast, returned for VideoAppCompatActivity.
     */
    public static int[] videoCastMenuId = new int[] { R.id.stop,             R.id.start,             R.id.settings,               R.id.about,             LEAVE };
    public static int[] videoCastMenuStringId = new int[] { R.string.stop,             R.string.start,             R.string.settings,               R.string.about,             R.string.returntoapp };
    public static int[] videoCastMenuIconId = new int[] { R.drawable.ic_pause_circle_filled_white_36dp, R.drawable.ic_play_circle_outline_white_36dp, R.drawable.ic_settings_applications_white_36dp, R.drawable.ic_help_outline_white_36dp, R.drawable.ic_undo_white_36dp };

    /**
     * The share, ftp, testCamera and notification sets each hold about then return, as separate
     * arrays per screen.
     */
    public static int[] shareMenuId = new int[] { R.id.about, LEAVE };
    public static int[] shareMenuStringId = new int[] { R.string.about, R.string.returntoapp };
    public static int[] shareMenuIconId = new int[] { R.drawable.ic_help_outline_white_36dp, R.drawable.ic_undo_white_36dp };

    public static int[] ftpMenuId = new int[] { R.id.about, LEAVE };
    public static int[] ftpMenuStringId = new int[] { R.string.about, R.string.returntoapp };
    public static int[] ftpMenuIconId = new int[] { R.drawable.ic_help_outline_white_36dp, R.drawable.ic_undo_white_36dp };

    public static int[] testCameraMenuId = new int[] { R.id.about, LEAVE };
    public static int[] testCameraMenuStringId = new int[] { R.string.about, R.string.returntoapp };
    public static int[] testCameraMenuIconId = new int[] { R.drawable.ic_help_outline_white_36dp, R.drawable.ic_undo_white_36dp };

    public static int[] notificationMenuId = new int[] { R.id.about, LEAVE };
    public static int[] notificationMenuStringId = new int[] { R.string.about, R.string.returntoapp };
    public static int[] notificationMenuIconId = new int[] { R.drawable.ic_help_outline_white_36dp, R.drawable.ic_undo_white_36dp };

    /**
     * Holder for the three arrays chosen by setMenu. Because it is a non-static inner class, each
     * instance is tied to a PopupDialogCommon instance, which lets setMenu create it directly. The
     * fields start null, and setMenu either fills all three or returns null instead, so a result
     * it returns has no null field.
     */
    public class MenuResult {
        /**
         * Refers to one of the static id arrays, not a copy, so writing into it changes that menu
         * for every later caller.
         */
        public int[] ids = null;
        public int[] stringIds = null;
        public int[] iconIds = null;
    }


    /**
     * Sets nothing up because all the arrays are static. An instance is needed only to call check
     * and setMenu and to create MenuResult objects.
     */
    public PopupDialogCommon() {
    }

    /**
     * Passes each set, labelled by a short name, to the private check in turn and returns as soon
     * as one call yields false, so sets listed after a rejected one are not examined. The method
     * returns nothing, so the caller gets no result from it.
     */
    public void check() {
        if (!check("about", aboutMenuId, aboutMenuStringId, aboutMenuIconId)) return;
        if (!check("control", cameraControlSettingsMenuId, cameraControlSettingsMenuStringId, cameraControlSettingsMenuIconId)) return;
        if (!check("model", cameraModelSettingsMenuId, cameraModelSettingsMenuStringId, cameraModelSettingsMenuIconId)) return;
        if (!check("camera", cameraSettingsMenuId, cameraSettingsMenuStringId, cameraSettingsMenuIconId)) return;
        if (!check("live", liveMenuId, liveMenuStringId, liveMenuIconId)) return;
        if (!check("liveCast", liveCastMenuId, liveCastMenuStringId, liveCastMenuIconId)) return;

        if (!check("control", cameraControlSettingsMenuId, cameraControlSettingsMenuStringId, cameraControlSettingsMenuIconId)) return;
        if (!check("controlCast", controlCastMenuId, controlCastMenuStringId, controlCastMenuIconId)) return;

        if (!check("main", mainMenuId, mainMenuStringId, mainMenuIconId)) return;
        if (!check("onVif", onVifMenuId, onVifMenuStringId, onVifMenuIconId)) return;

        if (!check("panorama", panoramaMenuId, panoramaMenuStringId, panoramaMenuIconId)) return;
        if (!check("panoramaCast", panoramaCastMenuId, panoramaCastMenuStringId, panoramaCastMenuIconId)) return;

        if (!check("photo", photoMenuId, photoMenuStringId, photoMenuIconId)) return;
        if (!check("photoCast", photoCastMenuId, photoCastMenuStringId, photoCastMenuIconId)) return;

        if (!check("rtsp", rtspMenuId, rtspMenuStringId, rtspMenuIconId)) return;
        if (!check("rtspCast", rtspCastMenuId, rtspCastMenuStringId, rtspCastMenuIconId)) return;

        if (!check("settings", settingsMenuId, settingsMenuStringId, settingsMenuIconId)) return;

        if (!check("video", videoMenuId, videoMenuStringId, videoMenuIconId)) return;
        if (!check("videoCast", videoCastMenuId, videoCastMenuStringId, videoCastMenuIconId)) return;

        if (!check("share", shareMenuId, shareMenuStringId, shareMenuIconId)) return;
    }

    /**
     * Chooses the menu for a Context by testing its class against a fixed list of activity types
     * in order. It returns the matching arrays, or null for any other Context, including a null
     * argument, since instanceof is false for null. The first true test wins, so a class that
     * extends a type listed earlier gets that earlier type's set.
     */
    public MenuResult setMenu(Context context) {
        Logger.debug(TAG,"setMenu");

        // Created before the type tests; the fallthrough branch discards it and returns null.
        MenuResult ret = new MenuResult();

        if (context instanceof AboutActivity) {
            // AboutActivity gets three items: saveconfig, refresh and return.
            ret.ids = this.aboutMenuId;
            ret.stringIds = this.aboutMenuStringId;
            ret.iconIds = this.aboutMenuIconId;
        }

        else if (context instanceof CameraControlSettingsActivity) {
            ret.ids = this.cameraControlSettingsMenuId;
            ret.stringIds = this.cameraControlSettingsMenuStringId;
            ret.iconIds = this.cameraControlSettingsMenuIconId;
        }

        else if (context instanceof CameraModelSettingsActivity) {
            ret.ids = this.cameraModelSettingsMenuId;
            ret.stringIds = this.cameraModelSettingsMenuStringId;
            ret.iconIds = this.cameraModelSettingsMenuIconId;
        }

        else if (context instanceof CameraSettingsActivity) {
            ret.ids = this.cameraSettingsMenuId;
            ret.stringIds = this.cameraSettingsMenuStringId;
            ret.iconIds = this.cameraSettingsMenuIconId;
        }

        else if (context instanceof LiveActivity) {
            // LiveActivity gets the eleven-entry live set. LiveAppCompatActivity, tested next,
            // gets the five-entry liveCast set.
            ret.ids = this.liveMenuId;
            ret.stringIds = this.liveMenuStringId;
            ret.iconIds = this.liveMenuIconId;
        }

        else if (context instanceof LiveAppCompatActivity) {
            ret.ids = this.liveCastMenuId;
            ret.stringIds = this.liveCastMenuStringId;
            ret.iconIds = this.liveCastMenuIconId;
        }

        else if (context instanceof ControlAppCompatActivity) {
            ret.ids = this.controlCastMenuId;
            ret.stringIds = this.controlCastMenuStringId;
            ret.iconIds = this.controlCastMenuIconId;
        }

        else if (context instanceof MjpegActivity) {
            // MjpegActivity is mapped to the set named main.
            ret.ids = this.mainMenuId;
            ret.stringIds = this.mainMenuStringId;
            ret.iconIds = this.mainMenuIconId;
        }

        else if (context instanceof OnVifActivity) {
            // Extra log line marking that the OnVif set was chosen, in addition to the entry log
            // at the top.
            Logger.debug(TAG,"setMenu OnVifActivity");
            ret.ids = this.onVifMenuId;
            ret.stringIds = this.onVifMenuStringId;
            ret.iconIds = this.onVifMenuIconId;
        }

        else if (context instanceof PanoramaActivity) {
            ret.ids = this.panoramaMenuId;
            ret.stringIds = this.panoramaMenuStringId;
            ret.iconIds = this.panoramaMenuIconId;
        }

        else if (context instanceof NotificationHistoryActivity) {
            // NotificationHistoryActivity uses the notifHist arrays: refresh, then return.
            ret.ids = this.notifHistMenuId;
            ret.stringIds = this.notifHistMenuStringId;
            ret.iconIds = this.notifHistMenuIconId;
        }

        else if (context instanceof PanoramaAppCompatActivity) {
            ret.ids = this.panoramaCastMenuId;
            ret.stringIds = this.panoramaCastMenuStringId;
            ret.iconIds = this.panoramaCastMenuIconId;
        }

        else if (context instanceof ShowBitmapActivity) {
            // ShowBitmapActivity, ShowTextActivity and ShowWebActivity all receive the none set,
            // so their results point at the same three arrays.
            ret.ids = this.noneMenuId;
            ret.stringIds = this.noneMenuStringId;
            ret.iconIds = this.noneMenuIconId;
        }

        else if (context instanceof ShowTextActivity) {
            ret.ids = this.noneMenuId;
            ret.stringIds = this.noneMenuStringId;
            ret.iconIds = this.noneMenuIconId;
        }

        else if (context instanceof ShowWebActivity) {
            ret.ids = this.noneMenuId;
            ret.stringIds = this.noneMenuStringId;
            ret.iconIds = this.noneMenuIconId;
        }

        else if (context instanceof PhotoActivity) {
            // PhotoActivity and PictureActivity share the photo set, and their AppCompat
            // counterparts share photoCast.
            ret.ids = this.photoMenuId;
            ret.stringIds = this.photoMenuStringId;
            ret.iconIds = this.photoMenuIconId;
        }

        else if (context instanceof PhotoAppCompatActivity) {
            ret.ids = this.photoCastMenuId;
            ret.stringIds = this.photoCastMenuStringId;
            ret.iconIds = this.photoCastMenuIconId;
        }

        else if (context instanceof PictureActivity) {
            ret.ids = this.photoMenuId;
            ret.stringIds = this.photoMenuStringId;
            ret.iconIds = this.photoMenuIconId;
        }

        else if (context instanceof PictureAppCompatActivity) {
            ret.ids = this.photoCastMenuId;
            ret.stringIds = this.photoCastMenuStringId;
            ret.iconIds = this.photoCastMenuIconId;
        }

        else if (context instanceof RTSPActivity) {
            // RTSPActivity gets the eight-entry rtsp set.
            ret.ids = this.rtspMenuId;
            ret.stringIds = this.rtspMenuStringId;
            ret.iconIds = this.rtspMenuIconId;
        }

        else if (context instanceof SettingsActivity) {
            ret.ids = this.settingsMenuId;
            ret.stringIds = this.settingsMenuStringId;
            ret.iconIds = this.settingsMenuIconId;
        }

        else if (context instanceof VideoActivity) {
            ret.ids = this.videoMenuId;
            ret.stringIds = this.videoMenuStringId;
            ret.iconIds = this.videoMenuIconId;
        }

        else if (context instanceof VideoAppCompatActivity) {
            ret.ids = this.videoCastMenuId;
            ret.stringIds = this.videoCastMenuStringId;
            ret.iconIds = this.videoCastMenuIconId;
        }

        else if (context instanceof ShareActivity) {
            ret.ids = this.shareMenuId;
            ret.stringIds = this.shareMenuStringId;
            ret.iconIds = this.shareMenuIconId;
        }

        else if (context instanceof FtpActivity) {
            // FtpActivity, TestCameraActivity and NotificationActivity each get their own
            // two-entry arrays with the same about and return items.
            ret.ids = this.ftpMenuId;
            ret.stringIds = this.ftpMenuStringId;
            ret.iconIds = this.ftpMenuIconId;
        }

        else if (context instanceof TestCameraActivity) {
            ret.ids = this.testCameraMenuId;
            ret.stringIds = this.testCameraMenuStringId;
            ret.iconIds = this.testCameraMenuIconId;
        }

        else if (context instanceof NotificationActivity) {
            ret.ids = this.notificationMenuId;
            ret.stringIds = this.notificationMenuStringId;
            ret.iconIds = this.notificationMenuIconId;
        }

        else {
            // Any Context not matched above yields null rather than an empty MenuResult, so
            // callers must test for null before reading ids.
            return null;
        }

        // Reached only after one branch has set all three fields.
        return ret;
    }


    // Table consistency check; every menu table is accepted.
    private boolean check(final String what, int[] one, int[] two, int[] three) {
        return true;
    }

}
