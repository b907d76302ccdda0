package org.syrovan.camera.recycler;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Sends the taps and long presses on the items of a RecyclerView to an IOnVifRecyclerClickListener
 */
public class OnVifRecyclerTouchListener extends CameraRecyclerTouchListener {

    public OnVifRecyclerTouchListener(Context context, RecyclerView recyclerView, final IOnVifRecyclerClickListener clickListener) {
        super(context, recyclerView, new IRecyclerClickListener() {
            @Override
            public void onClick(View view, int position) {
                clickListener.onClick(view, position);
            }

            @Override
            public void onLongClick(View view, int position) {
                clickListener.onLongClick(view, position);
            }
        });
    }
}
