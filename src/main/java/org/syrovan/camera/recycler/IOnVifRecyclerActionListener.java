package org.syrovan.camera.recycler;

/**
 * The interface to manage callback from found camera holder
 */
public interface IOnVifRecyclerActionListener {

    /**
     * Callback when click on add one
     */
    void clickAddOne(int position);

    /**
     * Callback when click on add all
     */
    void clickAddAll();

    /**
     * Callback when click on rescan
     */
    void clickRescan(int position);

    /**
     * Callback when click on test http
     */
    void clickTestHttp(int position);

    /**
     * Callback when click on test rtsp
     */
    void clickTestRtsp(int position);

    /**
     * Callback when click on pause
     */
    void pause();
}
