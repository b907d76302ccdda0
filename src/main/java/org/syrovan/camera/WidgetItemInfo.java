/*
 * Plain value holder pairing a widget id and a widget position with the camera index it shows. The
 * no-argument constructor sets all three to zero; WidgetItemInfoList uses such entries as gap
 * fillers when it grows. The setters allow changes in place, as the list's increment and decrement
 * methods do.
 */
package org.syrovan.camera;

/**
 * <h1>WidgetItemInfo</h1>
 * <p>
 * <b>WidgetItemInfo</b>
 * <p>
 */
public class WidgetItemInfo {
    private static final String TAG=WidgetItemInfo.class.getSimpleName();
    private int widgetId;
    private int widgetIndex;
    private int cameraIndex;

    public WidgetItemInfo() {
        widgetId = 0;
        widgetIndex = 0;
        cameraIndex = 0;
    }

    public WidgetItemInfo(int widgetId, int widgetIndex, int cameraIndex) {
        this.widgetId = widgetId;
        this.widgetIndex = widgetIndex;
        this.cameraIndex = cameraIndex;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public int getWidgetIndex() {
        return widgetIndex;
    }

    public void setWidgetIndex(int widgetIndex) {
        this.widgetIndex = widgetIndex;
    }

    public int getCameraIndex() {
        return cameraIndex;
    }

    public void setCameraIndex(int cameraIndex) {
        this.cameraIndex = cameraIndex;
    }
}
