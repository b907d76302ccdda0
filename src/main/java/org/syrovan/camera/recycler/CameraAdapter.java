/*
 * Fills each row of a RecyclerView with one camera from the static CameraList. RecyclerView reads
 * the row count from CameraList.getCount and inflates camera_list_item through onCreateViewHolder.
 * onBindViewHolder then looks up the camera at the row's position, writes its name, description
 * and a square thumbnail into the CameraViewHolder, and wires the picture and the photo, video and
 * pause buttons to the IRecyclerActionListener. The adapter keeps no list of its own, so a row
 * shows whatever CameraList holds when that row is bound.
 */
package org.syrovan.camera.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.syrovan.camera.PhotoImageView;
import org.syrovan.camera.R;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraList;
import org.syrovan.utils.Logger;
import org.syrovan.utils.ViewUtils;

public class CameraAdapter extends RecyclerView.Adapter<CameraViewHolder> {
    private static final String TAG = CameraAdapter.class.getSimpleName();

    /**
     * Passed to the bitmap display helper when a thumbnail is drawn.
     */
    private Context context;
    private IRecyclerActionListener recyclerActionListener;
    /**
     * Width in pixels that thumbnails are scaled from; each thumbnail edge is a quarter of it.
     */
    private int width;
    private int height;

    public CameraAdapter(Context context, IRecyclerActionListener recyclerActionListener, int width, int height) {
        this.context = context;
        this.recyclerActionListener = recyclerActionListener;
        this.width = width;
        this.height = height;
    }

    @Override
    public CameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_list_item, parent, false);
        return new CameraViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CameraViewHolder holder, final int position) {

        Logger.debug(TAG,"onBindViewHolder :" + position);

        Camera camera = CameraList.getCameraByNum(position);
        // Integer division drops the remainder, so a width of 1080 gives a 270-pixel square and a
        // width of 1081 gives the same.
        int thumbSize = width / 4;
        if(camera != null) {
            String cameraName = camera.getName();
            holder.getCameraNameView().setText(cameraName);
            holder.getDescriptionView().setText(camera.getDescription());

            PhotoImageView imageView = holder.getImageView();
            // Width and height are both set to thumbSize, so the picture slot is square whether or
            // not a bitmap is drawn into it.
            imageView.getLayoutParams().width = thumbSize;
            imageView.getLayoutParams().height = thumbSize;

            // Only cameras that carry a bitmap get an image drawn; the bounds rectangle tells the
            // display helper the target size.
            if(camera.getBitmap() != null) {
                Rect bounds = new Rect(0, 0, thumbSize, thumbSize);
                ViewUtils.displayBitmapInImageView(context, imageView, bounds, camera.getBitmap());
            }

            // Each listener captures the position passed to this bind, and each bind replaces the
            // listeners on a recycled holder, so a click reports the row last bound into it. A
            // null listener turns every click into a no-op.
            holder.getImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(recyclerActionListener != null) {
                        recyclerActionListener.clickPicture(position);
                    }
                }
            });


             holder.getPhotoButton().setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     if(recyclerActionListener != null) {

                         recyclerActionListener.showPhoto(position);
                     }
                 }
             });

            holder.getVideoButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(recyclerActionListener != null) {
                        recyclerActionListener.showVideo(position);
                    }
                }
            });

            // Pause carries no position because the listener's pause method takes no argument.
            holder.getPauseButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(recyclerActionListener != null) {
                        recyclerActionListener.pause();
                    }
                }
            });
        }
        else {
            // With no camera at this position, only the two texts change; the image, its size and
            // the click listeners keep what the holder had before.
            holder.getCameraNameView().setText(R.string.unknown);
            holder.getDescriptionView().setText(R.string.unknown);
        }
    }

    /**
     * Read from CameraList on every call, so positions 0 to getCount()-1 are the ones passed to
     * getCameraByNum.
     */
    @Override
    public int getItemCount() {

        return CameraList.getCount();
    }
}
