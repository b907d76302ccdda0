package org.syrovan.camera.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.syrovan.camera.PhotoImageView;
import org.syrovan.camera.R;

/**
 * The view holder of a received notification (notification_list_item)
 */
public class NotificationHistoryViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = NotificationHistoryViewHolder.class.getSimpleName();

    private TextView titleView;
    private TextView summaryView;
    private TextView contentView;
    private TextView dateView;
    private ImageView iconView;
    private PhotoImageView photoImageView;

    public NotificationHistoryViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.title);
        summaryView = (TextView) itemView.findViewById(R.id.summarytext);
        contentView = (TextView) itemView.findViewById(R.id.bigtext);
        dateView = (TextView) itemView.findViewById(R.id.date);
        iconView = (ImageView) itemView.findViewById(R.id.chonchon);
        photoImageView = (PhotoImageView) itemView.findViewById(R.id.picture);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSummaryView() {
        return summaryView;
    }

    public TextView getContentView() {
        return contentView;
    }

    public TextView getDateView() {
        return dateView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public PhotoImageView getPhotoImageView() {
        return photoImageView;
    }
}
