/*
 * Keeps WidgetItemInfo entries where the list position is the widget index. Adding or updating
 * past the end pads the list with zero-filled placeholders. Each add and update also syncs the
 * camera index with Config: a negative camera index is replaced by the stored one, and a
 * non-negative one is stored. Removal deletes the Config entry, and List.remove shifts later
 * entries down one position.
 */
package org.syrovan.camera;

import java.util.ArrayList;
import java.util.List;

import org.syrovan.config.CameraList;
import org.syrovan.config.Config;
import org.syrovan.utils.Logger;

/**
 * <h1>WidgetItemInfoList</h1>
 * The WidgetItemInfoList program gets or updates WidgetItemInfo list,<br>
 * <b>NOTE</b>: Widget Index start at 0.<br>
 * stored in Config attributes
 * <p>
 * <b>WidgetItemInfoList</b>
 * <p>
 * @see WidgetItemInfo
 * @see Config
 */

public class WidgetItemInfoList {
    private final static String TAG = WidgetItemInfoList.class.getSimpleName();
    private List<WidgetItemInfo> widgetArrayList = null;

    public WidgetItemInfoList() {
        widgetArrayList = new ArrayList<>();
    }

    /**
     * Returns widgetIndex itself when it is a valid position, else -1. For example, with size 3: 2
     * gives 2, while 3 and -1 give -1.
     */
    public int getIndex(int widgetIndex) {
        if(widgetIndex >=0 && widgetIndex < widgetArrayList.size()) {
            return widgetIndex;
        }

        return -1;
    }

    /**
     * Linear search returning the first match or -1. Placeholders carry id 0, so searching for 0
     * can match a placeholder.
     */
    public int getIndexByWidgetId(int widgetid) {
        for (int i = 0; i < widgetArrayList.size(); i++) {
            if (getWidgetItemInfo(i).getWidgetId() == widgetid) {
                return i;
            }
        }
        return -1;
    }

    public WidgetItemInfo getWidgetItemInfo(int localWidgetIndex) {
        if(localWidgetIndex >= 0 && localWidgetIndex < widgetArrayList.size() ) {
            return widgetArrayList.get(localWidgetIndex);
        }

        return null;
    }

    /**
     * Example: size 2 and widgetIndex 4; the loop adds entries for i = 2, 3, 4, giving size 5, and
     * position 4 is then replaced. A negative widgetIndex adds nothing and returns -1 without
     * touching Config.
     */
    public int addWidgetItemInfo(int appWidgetId, int widgetIndex,int cameraIndex) {

        if(getIndex(widgetIndex) < 0) {
            int lastIndex = widgetArrayList.size();

            for (int i = lastIndex; i <= widgetIndex; i++) {
                widgetArrayList.add(new WidgetItemInfo());
            }
        }

        int localWidgetIndex = getIndex(widgetIndex);

        if (localWidgetIndex >= 0 && localWidgetIndex < widgetArrayList.size()) {

            // Config is written only after the index is confirmed in range.
            if(cameraIndex < 0) {
                cameraIndex= Config.getInstanceWidgetCameraIndex(widgetIndex);
            } else {
                Config.setInstanceWidgetCameraIndex(widgetIndex, cameraIndex);
            }

            WidgetItemInfo widgetItemInfo = new WidgetItemInfo(appWidgetId,widgetIndex,cameraIndex);
            widgetArrayList.set(localWidgetIndex, widgetItemInfo);
        }

        return localWidgetIndex;

    }

    /**
     * Unlike addWidgetItemInfo, this syncs Config before the range check, so a negative
     * widgetIndex still reaches Config even though -1 is returned.
     */
    public int updateWidgetItemInfo(int appWidgetId, int widgetIndex, int cameraIndex) {

        int returnedIndex = getIndex(widgetIndex);

        if(cameraIndex < 0) {
            cameraIndex= Config.getInstanceWidgetCameraIndex(widgetIndex);
        } else {
            Config.setInstanceWidgetCameraIndex(widgetIndex, cameraIndex);
        }

        if(returnedIndex < 0) {
            int lastIndex = widgetArrayList.size();
            for (int i = lastIndex; i <= widgetIndex; i++) {
                widgetArrayList.add(new WidgetItemInfo());
            }
        }

        returnedIndex = getIndex(widgetIndex);

        if (returnedIndex >= 0 && returnedIndex < widgetArrayList.size()) {
            WidgetItemInfo widgetItemInfo = new WidgetItemInfo(appWidgetId,widgetIndex,cameraIndex);
            widgetArrayList.set(returnedIndex , widgetItemInfo);
        } else {
            Logger.error(TAG, "updateWidgetItemInfo - Widget Index not found :" + widgetIndex);
        }

        return returnedIndex;

    }

    /**
     * Never grows the list. It stores the given object reference itself, and writes to Config only
     * when the index is in range.
     */
    public int updateWidgetItemInfo(WidgetItemInfo widgetItemInfo) {

        int widgetIndex = widgetItemInfo.getWidgetIndex();
        int returnedIndex = getIndex(widgetIndex);

        if (returnedIndex >= 0 && returnedIndex < widgetArrayList.size()) {

            widgetArrayList.set(returnedIndex , widgetItemInfo);

            int cameraIndex = widgetItemInfo.getCameraIndex();

            if(cameraIndex < 0) {
                Config.getInstanceWidgetCameraIndex(widgetIndex);
            } else {
                Config.setInstanceWidgetCameraIndex(widgetIndex, cameraIndex);
            }
        } else {
            Logger.error(TAG, "updateWidgetItemInfo - Widget Index not found :" + widgetIndex);
        }

        return returnedIndex;

    }

    /**
     * The Config entry is deleted only when the index is in range.
     */
    public int removeWidgetItemInfo(int widgetIndex) {

        int returnedIndex = getIndex(widgetIndex);

        if(returnedIndex >= 0  && returnedIndex < widgetArrayList.size()){
            widgetArrayList.remove(returnedIndex);
            Config.delInstanceWidgetCameraIndex(widgetIndex);
        } else {
            Logger.error(TAG,"removeWidgetItemInfo - Widget Index not found :" + widgetIndex);
        }

        return returnedIndex;

    }

    /**
     * Clamps at the last camera. With 3 cameras: 1 becomes 2, and 2 stays 2.
     */
    private int incrementCameraIndex(int cameraindex) {
        int index = cameraindex;
        if(cameraindex+1 < CameraList.getCount()) {
            index = cameraindex + 1;
        }
        return index;
    }

    /**
     * The stored entry is changed in place and then written back through updateWidgetItemInfo,
     * which also stores the new camera index in Config.
     */
    public boolean decrementCameraIndexInWidget(int widgetIndex) {
        WidgetItemInfo widgetItemInfo= getWidgetItemInfo(widgetIndex);

        if(widgetItemInfo!=null) {
            int newindex = decrementCameraIndex(widgetItemInfo.getCameraIndex());
            widgetItemInfo.setCameraIndex(newindex);
            updateWidgetItemInfo(widgetItemInfo);
        } else {
            Logger.error(TAG, "decrementCameraIndexInWidget - Widget Index not found :" + widgetIndex);
        }

        return false;
    }

    /**
     * Same path as decrementCameraIndexInWidget, but moves toward the last camera.
     */
    public boolean incrementCameraIndexInWidget(int widgetIndex) {
        WidgetItemInfo widgetItemInfo= getWidgetItemInfo(widgetIndex);

        if(widgetItemInfo!=null) {
            int newindex = incrementCameraIndex(widgetItemInfo.getCameraIndex());
            widgetItemInfo.setCameraIndex(newindex);
            updateWidgetItemInfo(widgetItemInfo);
        } else {
            Logger.error(TAG, "incrementCameraIndexInWidget - Widget Index not found :" + widgetIndex);
        }

        return false;
    }

    /**
     * Clamps at zero: 2 becomes 1, and 0 stays 0.
     */
    private int decrementCameraIndex(int cameraindex) {
        int index = cameraindex;
        if(cameraindex > 0) {
            index = cameraindex - 1;
        }
        return index;
    }
}
