package org.syrovan.cast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.mediarouter.media.MediaRouter;

import java.util.List;

import org.syrovan.utils.Logger;

/**
 * Routes list of MCMediaRouteChooserDialog
 */
public class MCRouteAdapter extends ArrayAdapter<MediaRouter.RouteInfo> implements AdapterView.OnItemClickListener {

    private static final String TAG = MCRouteAdapter.class.getSimpleName();

    private MCMediaRouteChooserDialog dialog;

    public MCRouteAdapter(MCMediaRouteChooserDialog dialog, Context context, int resource, List<MediaRouter.RouteInfo> routes) {
        super(context, resource, routes);
        this.dialog = dialog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        MediaRouter.RouteInfo route = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(route.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(route.getDescription());
        view.setEnabled(route.isEnabled());
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaRouter.RouteInfo route = getItem(position);
        Logger.debug(TAG, "onItemClick : " + route.getName());
        if (route.isEnabled()) {
            route.select();
            dialog.dismiss();
        }
    }
}
