package org.syrovan.utils;

import org.syrovan.config.Config;

/**
 * This class provides panorama utilities
 */
public class PanoramaUtils
{
    private static final String TAG = "PanoramaUtils";

    private static int FIXED_SIZE = 120;

    /**
     * Computes cell width in the cellular GridLayout
     * @param rootGridWidth the panorama GridLayout width
     * @param cellColumns the number of columns
     * @param isCastPanorama true if this is the Chromecast panorama
     * @return the cell width in pixels
     */
    public static int computeCellWidth(int rootGridWidth, int cellColumns, boolean isCastPanorama)
    {
        // A count of zero or less falls back to a fixed 120 px instead of dividing by zero.
        if (cellColumns <= 0) return FIXED_SIZE;
        // One pixel is taken off before the division, and integer division drops the remainder.
        // For example, 1000 px over 3 columns gives 999 / 3 = 333.
        int width = rootGridWidth - 1;
        width = width / cellColumns;
        // The cast scale applies to the per-cell size after division.
        if (isCastPanorama) width *= Config.getInstanceCastPanoramaScale();
        return width;
    }

    /**
     * Computes cell height in the cellular GridLayout
     * @param rootGridHeight the panorama GridLayout height
     * @param cellRows the number of rows
     * @param isCastPanorama true if this is the Chromecast panorama
     * @return the cell height in pixels
     */
    public static int computeCellHeight(int rootGridHeight, int cellRows, boolean isCastPanorama)
    {
        // Same rules as computeCellWidth, applied to rows.
        if (cellRows <= 0) return FIXED_SIZE;
        int height = rootGridHeight - 1;
        height = height / cellRows;
        if (isCastPanorama) height *= Config.getInstanceCastPanoramaScale();
        return height;
    }
}
