/*
 * Lists the cameras held in the static CameraFoundList and lets the user enter credentials and act
 * on each one. onBindViewHolder fills the row's texts and shows the rescan, HTTP test and RTSP
 * test buttons according to the camera's type and models. It also attaches text watchers that copy
 * edited usernames and passwords back into the CameraFound object. Each action button first copies
 * the current field contents into the camera, then calls the IOnVifRecyclerActionListener with the
 * row position. The initializationDone flag is shared by all rows and silences the watchers while
 * bind writes text itself.
 */
package org.syrovan.camera.recycler;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.syrovan.camera.R;
import org.syrovan.config.CameraFound;
import org.syrovan.config.CameraFoundList;
import org.syrovan.utils.Logger;
import org.syrovan.utils.StringsUtils;

public class OnVifAdapter extends RecyclerView.Adapter<OnVifViewHolder> {
    private static final String TAG = OnVifAdapter.class.getSimpleName();

    private Context context;
    private IOnVifRecyclerActionListener recyclerActionListener;
    private int width;
    private int height;
    /**
     * Shared by every row: false while bind writes stored credentials into the fields and true
     * afterwards, so watchers copy only edits made after binding.
     */
    private boolean initializationDone;

    public OnVifAdapter(Context context, IOnVifRecyclerActionListener recyclerActionListener, int width, int height) {
        this.context = context;
        this.recyclerActionListener = recyclerActionListener;
        this.width = width;
        this.height = height;
        initializationDone = false;
    }

    @Override
    public OnVifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.onvif_list_item, parent, false);
        return new OnVifViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(final OnVifViewHolder holder, final int position) {

        Logger.debug(TAG,"onBindViewHolder :" + position);

        // Final so that the watchers and click listeners created below can keep writing into this
        // camera after bind returns.
        final CameraFound camera = CameraFoundList.getCameraFound(position);
        if(camera != null) {
            String cameraName = camera.getName();
            holder.getName().setText(cameraName);
            holder.getDescription().setText(camera.getDescription());
            holder.getInformation().setText(camera.getInformation());

            // The previous bind's watchers are still attached at this point and are removed only
            // further down. Without this flag, the two setText calls would copy this camera's
            // credentials into the camera the holder showed before.
            initializationDone = false;

            holder.getUsername().setText(camera.getUsername());
            holder.getPassword().setText(camera.getPassword());

            initializationDone = true;
            
            
            CameraFoundList.CameraFoundType type = camera.getCameraType();

            // All three buttons are first made visible because a recycled holder may carry
            // INVISIBLE from an earlier row; the checks below then hide some of them. A HEDEN
            // camera with both models set shows only the HTTP test. An ONVIF camera with an HTTP
            // model but an empty RTSP model shows rescan and the HTTP test.
            holder.getRescan().setVisibility(View.VISIBLE);
            holder.getTesthttpcamera().setVisibility(View.VISIBLE);
            holder.getTestrtspcamera().setVisibility(View.VISIBLE);
            
            if(!type.equals(CameraFoundList.CameraFoundType.ONVIF)) {
                holder.getRescan().setVisibility(View.INVISIBLE);
            }

            if(type.equals(CameraFoundList.CameraFoundType.HEDEN)) {
                holder.getTestrtspcamera().setVisibility(View.INVISIBLE);
            }
            
            if(StringsUtils.isEmpty(camera.getHttpModel())) {
                holder.getTesthttpcamera().setVisibility(View.INVISIBLE);
            }
            
            if(StringsUtils.isEmpty(camera.getRtspModel())) {
                holder.getTestrtspcamera().setVisibility(View.INVISIBLE);
            }


            // The watcher is kept in the view's tag so the next bind of this holder can remove it.
            // Otherwise watchers would pile up, and each edit would also be written into cameras
            // bound earlier into the same holder.
            if(holder.getUsername().getTag() instanceof TextWatcher) {
                holder.getUsername().removeTextChangedListener((TextWatcher) holder.getUsername().getTag());
            }
            TextWatcher usernameWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The shared flag is read when the edit happens, not when the watcher was
                    // created.
                    if(initializationDone) {
                        camera.setUsername(holder.getUsername().getText().toString());
                    }
                }
            };
            holder.getUsername().addTextChangedListener(usernameWatcher);
            holder.getUsername().setTag(usernameWatcher);

          
            // The password field follows the same tag-and-remove pattern as the username, for the
            // same reason.
            if(holder.getPassword().getTag() instanceof TextWatcher) {
                holder.getPassword().removeTextChangedListener((TextWatcher) holder.getPassword().getTag());
            }
            TextWatcher passwordWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if(initializationDone) {
                        camera.setPassword(holder.getPassword().getText().toString());
                    }
                }
            };
            holder.getPassword().addTextChangedListener(passwordWatcher);
            holder.getPassword().setTag(passwordWatcher);
            
            
            // Both fields are copied before the callback, so the camera holds exactly what is on
            // screen when the listener runs, including text set while the watchers were silenced.
            // With a null listener, nothing is copied.
            holder.getAddone().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(recyclerActionListener != null) {

                        camera.setUsername(holder.getUsername().getText().toString());
                        camera.setPassword(holder.getPassword().getText().toString());

                        recyclerActionListener.clickAddOne(position);
                    }
                }
            });

            // Add all copies only this row's fields; the other rows' cameras keep whatever their
            // watchers last stored.
            holder.getAddall().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(recyclerActionListener != null) {

                        camera.setUsername(holder.getUsername().getText().toString());
                        camera.setPassword(holder.getPassword().getText().toString());

                        recyclerActionListener.clickAddAll();
                    }
                }
            });

            holder.getRescan().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(recyclerActionListener != null) {
                        camera.setUsername(holder.getUsername().getText().toString());
                        camera.setPassword(holder.getPassword().getText().toString());

                        recyclerActionListener.clickRescan(position);
                    }
                }
            });

            // The test buttons can be hidden above but keep their listener, so a row that later
            // shows them again already has a current one.
            holder.getTesthttpcamera().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(recyclerActionListener != null) {
                        camera.setUsername(holder.getUsername().getText().toString());
                        camera.setPassword(holder.getPassword().getText().toString());

                        recyclerActionListener.clickTestHttp(position);
                    }
                }
            });

            holder.getTestrtspcamera().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(recyclerActionListener != null) {
                        camera.setUsername(holder.getUsername().getText().toString());
                        camera.setPassword(holder.getPassword().getText().toString());

                        recyclerActionListener.clickTestRtsp(position);
                    }
                }
            });

        }
        else {
            // No camera at this position: texts show the unknown string and the credential fields
            // are emptied, while button visibility and listeners keep their earlier state.
            holder.getName().setText(R.string.unknown);
            holder.getDescription().setText(R.string.unknown);
            holder.getInformation().setText(R.string.unknown);
            holder.getUsername().setText("");
            holder.getPassword().setText("");
        }
    }
    
    

    /**
     * Read from CameraFoundList on every call, so positions 0 to getCount()-1 are passed to
     * getCameraFound.
     */
    @Override
    public int getItemCount() {
        return CameraFoundList.getCount();
    }
}
