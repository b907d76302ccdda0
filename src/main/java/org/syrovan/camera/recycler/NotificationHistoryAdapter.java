/*
 * Binds notification history entries to list rows, filling each row's title, summary, text, date,
 * icon and an optional square thumbnail. The item list comes from
 * NotificationHistory.listDescending() at construction or on reload, or from setNotificationItems.
 * A thumbnail comes from the item's own bitmap or, failing that, from its url: onBindViewHolder
 * starts one background fetch per url, caches the result in urlBitmaps, then rebinds every row.
 * Row taps reach the IRecyclerActionListener with the row's bound position, but only for rows that
 * show a picture.
 */
package org.syrovan.camera.recycler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.syrovan.asyncct.AsyncTaskCT;
import org.syrovan.camera.PhotoImageView;
import org.syrovan.camera.R;
import org.syrovan.notification.NotificationHistory;
import org.syrovan.notification.NotificationItem;
import org.syrovan.utils.Logger;
import org.syrovan.utils.NotificationUtils;
import org.syrovan.utils.StringsUtils;
import org.syrovan.utils.ViewUtils;

public class NotificationHistoryAdapter extends RecyclerView.Adapter<NotificationHistoryViewHolder> {
    private static final String TAG = NotificationHistoryAdapter.class.getSimpleName();

    private Context context;
    private IRecyclerActionListener recyclerActionListener;
    private int width;
    private int height;

    private List<NotificationItem> notificationItems;
    // pictures fetched from the items' url (null: being fetched, or none)
    private Map<String, Bitmap> urlBitmaps = new HashMap<String, Bitmap>();

    public NotificationHistoryAdapter(Context context, IRecyclerActionListener recyclerActionListener, int width, int height) {
        this.context = context;
        this.recyclerActionListener = recyclerActionListener;
        this.width = width;
        this.height = height;
        notificationItems = NotificationHistory.listDescending();
    }

    /**
     * Neither this nor setNotificationItems calls a notify method, so rows show the new list only
     * after the caller notifies the adapter; urlBitmaps is kept, so urls already fetched are not
     * fetched again.
     */
    public void reloadNotifications() {
        notificationItems = NotificationHistory.listDescending();
    }

    public List<NotificationItem> getNotificationItems() {
        return notificationItems;
    }

    public void setNotificationItems(List<NotificationItem> notificationItems) {
        this.notificationItems = notificationItems;
    }

    @Override
    public NotificationHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_item, parent, false);
        return new NotificationHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationHistoryViewHolder holder, final int position) {

        Logger.debug(TAG,"onBindViewHolder :" + position);

        // The thumbnail side is a quarter of the width given to the constructor, e.g. a width of
        // 1080 gives 270-pixel thumbnails.
        int thumbSize = width / 4;
        // A null list or a position past its end falls through to the placeholder branch below.
        if (notificationItems != null && position < notificationItems.size()) {
            final NotificationItem notificationItem = notificationItems.get(position);
            holder.getTitleView().setText(notificationItem.getTitle());
            holder.getSummaryView().setText(notificationItem.getContentSummary());
            holder.getContentView().setText(notificationItem.getContentText());
            holder.getDateView().setText(notificationItem.getDateString());

            int notificationId = notificationItem.getOriginalId();
            Bitmap bitmapLittle = NotificationUtils.getBitmapNormalByNotification(context, notificationId);

            if(bitmapLittle != null) {
                holder.getIconView().setImageBitmap(bitmapLittle);
            }

            PhotoImageView imageView = holder.getPhotoImageView();
            imageView.getLayoutParams().width = thumbSize;
            // Height 0 collapses the picture for rows without one; holders are recycled, so a
            // previous row's square size would otherwise remain.
            imageView.getLayoutParams().height = 0;

            final String url = notificationItem.getUrl();
            Bitmap bitmap = notificationItem.getBitmap();
            if(bitmap == null && StringsUtils.isNotEmpty(url)) {
                // A stored null is read the same as no entry, so the row stays without a picture
                // until the fetch finishes.
                bitmap = urlBitmaps.get(url);
                // containsKey, not the value, decides whether to fetch, so a url whose fetch
                // returned null is never fetched again and its row stays without a picture.
                if (!urlBitmaps.containsKey(url)) {
                    // fetched once, off the main thread; the list is bound again when the picture is there
                    urlBitmaps.put(url, null);
                    new AsyncTaskCT<String, Void, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(String... urls) {
                            return NotificationUtils.getBitmapfromUrl(urls[0]);
                        }

                        @Override
                        protected void onPostExecute(Bitmap urlBitmap) {
                            // This runs on the main thread after doInBackground, so the map is
                            // written on the same thread that reads it while binding.
                            urlBitmaps.put(url, urlBitmap);
                            // Rebinding all rows lets whichever row now shows this url find the
                            // bitmap in urlBitmaps.
                            notifyDataSetChanged();
                        }
                    }.execute(url);
                }
            }

            if (bitmap != null) {

                imageView.getLayoutParams().width = thumbSize;
                imageView.getLayoutParams().height = thumbSize;
                Rect bounds = new Rect(0, 0, thumbSize, thumbSize);
                ViewUtils.displayBitmapInImageView(context, imageView, bounds, bitmap);
            }
            else {
                try {
                    imageView.setImageBitmap(null);
                } catch (Exception e) {
                }
            }

            // Taps report the position captured at bind time, and only rows with a picture react.
            if(bitmap != null) {
                holder.getPhotoImageView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (recyclerActionListener != null) {
                            recyclerActionListener.clickPicture(position);
                        }
                    }
                });

                holder.getIconView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (recyclerActionListener != null) {
                            recyclerActionListener.clickPicture(position);
                        }
                    }
                });
            }
            else {
                // Empty listeners replace the ones a recycled holder may still carry from a row
                // that had a picture, so taps here do nothing.
                holder.getPhotoImageView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                holder.getIconView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
        } else {
            // Placeholder text for a position with no item; the picture is cleared but the icon is
            // left as it was.
            holder.getTitleView().setText(R.string.unknown);
            holder.getSummaryView().setText(R.string.unknown);
            holder.getContentView().setText(R.string.unknown);
            holder.getDateView().setText(R.string.unknown);
            try {
                holder.getPhotoImageView().setImageBitmap(null);
            } catch (Exception e) {
            }
        }
    }


    @Override
    public int getItemCount() {
        // The count follows whatever list is current, including one set through
        // setNotificationItems.
        return notificationItems.size();
    }
}
