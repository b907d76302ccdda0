package org.syrovan.camera.recycler;

import android.view.View;

/**
 * Callback when click arrive on the views
 */
public interface IRecyclerClickListener {
    /**
     * Manage Simple click tap
     * @param view
     * @param position
     */
    void onClick(View view, int position);

    /**
     * Manage long click tap
     * @param view
     * @param position
     */
    void onLongClick(View view, int position);
}
