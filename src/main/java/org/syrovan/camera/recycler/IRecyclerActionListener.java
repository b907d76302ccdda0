package org.syrovan.camera.recycler;

/**
 * The interface to manage callback from camera holder
 */
public interface IRecyclerActionListener {

    /**
     * Callback when click on picture
     */
    void clickPicture(int position);

    /**
     * Callback when click on photo button
     */
    void showPhoto(int position);

    /**
     * Callback when click on video button
     */
    void showVideo(int position);

    /**
     * Callback when click on pause
     */
    void pause();
}
