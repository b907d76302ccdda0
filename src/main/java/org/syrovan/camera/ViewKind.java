/*
 * Enumerates four view kinds: image, MJPEG, live and live H.264.
 */
package org.syrovan.camera;

public enum ViewKind{
    IMAGE_VIEW,
    MJPEG_VIEW,
    LIVE_VIEW,
    LIVE_H264_VIEW;
}
