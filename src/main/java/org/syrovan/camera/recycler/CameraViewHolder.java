/*
 * Holds the views of one inflated list row, so adapters look each child up by id once rather than
 * on every bind. The constructor finds the picture, name, description and the photo, video and
 * pause buttons inside itemView. CameraAdapter later reads them through the getters to fill texts,
 * size the picture and attach click listeners. The setters only replace a stored reference.
 */
package org.syrovan.camera.recycler;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.syrovan.camera.PhotoImageView;
import org.syrovan.camera.R;

/**
 * Le view holder
 */
public class CameraViewHolder extends RecyclerView.ViewHolder {
    /**
     * Pour les traces
     */
    private static final String TAG = CameraViewHolder.class.getSimpleName();

    /**
     * L'image
     */
    private PhotoImageView imageView;
    /**
     * Le nom de la caméra
     */
    private TextView cameraNameView;
    /**
     * La description de la caméra
     */
    private TextView descriptionView;

    /**
     * Le bouton photo
     */
    private ImageButton photoButton;
    /**
     * Le bouton video
     */
    private ImageButton videoButton;
    /**
     * Le bouton pause
     */
    private ImageButton pauseButton;


    /**
     * Le constructeur
     *
     * @param itemView la vue de l'élément de la liste
     */
    public CameraViewHolder(View itemView) {
        // The superclass keeps itemView for RecyclerView; the lookups below run once per holder,
        // when the adapter creates it.
        super(itemView);
        // The casts rely on the row layout declaring these ids with these view types; any other
        // type there throws ClassCastException when the holder is created.
        imageView =  (PhotoImageView) itemView.findViewById(R.id.picture);
        cameraNameView = (TextView) itemView.findViewById(R.id.cameraNameView);
        descriptionView = (TextView) itemView.findViewById(R.id.descriptionView);

        photoButton = (ImageButton) itemView.findViewById(R.id.photo);
        videoButton = (ImageButton) itemView.findViewById(R.id.video);
        pauseButton = (ImageButton) itemView.findViewById(R.id.pause);
    }

    public TextView getCameraNameView() {
        return cameraNameView;
    }

    /**
     * Setters swap the stored reference only; the new view is not added to itemView and the old
     * one stays in the row.
     */
    public void setCameraNameView(TextView cameraNameView) {
        this.cameraNameView = cameraNameView;
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public void setDescriptionView(TextView descriptionView) {
        this.descriptionView = descriptionView;
    }

    public ImageButton getPhotoButton() {
        return photoButton;
    }

    public void setPhotoButton(ImageButton photoButton) {
        this.photoButton = photoButton;
    }

    public ImageButton getVideoButton() {
        return videoButton;
    }

    public void setVideoButton(ImageButton videoButton) {
        this.videoButton = videoButton;
    }

    public ImageButton getPauseButton() {
        return pauseButton;
    }

    public void setPauseButton(ImageButton pauseButton) {
        this.pauseButton = pauseButton;
    }

    public PhotoImageView getImageView() {
        return imageView;
    }

    public void setImageView(PhotoImageView imageView) {
        this.imageView = imageView;
    }
}
