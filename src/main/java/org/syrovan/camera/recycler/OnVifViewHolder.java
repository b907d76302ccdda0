package org.syrovan.camera.recycler;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.syrovan.camera.R;

/**
 * The view holder of a found camera (onvif_list_item)
 */
public class OnVifViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = OnVifViewHolder.class.getSimpleName();

    private TextView name;
    private TextView description;
    private TextView information;
    private EditText username;
    private EditText password;
    private View addone;
    private View addall;
    private View rescan;
    private View testhttpcamera;
    private View testrtspcamera;

    public OnVifViewHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.name);
        description = (TextView) itemView.findViewById(R.id.description);
        information = (TextView) itemView.findViewById(R.id.information);
        username = (EditText) itemView.findViewById(R.id.username);
        password = (EditText) itemView.findViewById(R.id.password);
        addone = itemView.findViewById(R.id.addone);
        addall = itemView.findViewById(R.id.addall);
        rescan = itemView.findViewById(R.id.rescan);
        testhttpcamera = itemView.findViewById(R.id.testhttpcamera);
        testrtspcamera = itemView.findViewById(R.id.testrtspcamera);
    }

    public TextView getName() {
        return name;
    }

    public TextView getDescription() {
        return description;
    }

    public TextView getInformation() {
        return information;
    }

    public EditText getUsername() {
        return username;
    }

    public EditText getPassword() {
        return password;
    }

    public View getAddone() {
        return addone;
    }

    public View getAddall() {
        return addall;
    }

    public View getRescan() {
        return rescan;
    }

    public View getTesthttpcamera() {
        return testhttpcamera;
    }

    public View getTestrtspcamera() {
        return testrtspcamera;
    }
}
