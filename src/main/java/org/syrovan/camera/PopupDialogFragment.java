/*
 * Shows a popup menu as a dialog pinned to the top left of the window, and serves as its own
 * ListAdapter. Each row is an icon button and a label built from three parallel arrays: menu ids,
 * string ids and icon ids. The arrays start as PopupDialogCommon's "none" menu and are replaced in
 * onAttach from PopupDialogCommon.setMenu. onCreateDialog falls back to a single LEAVE row if the
 * arrays are null or their lengths differ. A row click is turned back into its menu id and passed
 * to the hosting activity through PopupDialogListener, and then the dialog is dismissed.
 */
package org.syrovan.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.syrovan.camera.interfaces.PopupDialogListener;
import org.syrovan.constantes.Constantes;
import org.syrovan.utils.Logger;
import org.syrovan.utils.StringsUtils;
import org.syrovan.utils.StyleUtils;

public class PopupDialogFragment extends DialogFragment implements ListAdapter, View.OnClickListener, DialogInterface.OnClickListener {
    private static final String TAG = PopupDialogFragment.class.getSimpleName();
    private PopupDialogListener popupDialogListener;
    /**
     * ids, stringIds and iconIds are read by the same row index in getView and onClick, so they
     * must have equal lengths. onCreateDialog enforces this.
     */
    private int[] ids = null;
    private int[] stringIds = null;
    private int[] iconIds = null;

    public PopupDialogFragment() {
        ids = PopupDialogCommon.noneMenuId;
        stringIds = PopupDialogCommon.noneMenuStringId;
        iconIds = PopupDialogCommon.noneMenuIconId;

        PopupDialogCommon popupDialogCommon = new PopupDialogCommon();
        popupDialogCommon.check();
    }

    public void setMenu(Context context) {
        Logger.debug(TAG, "setMenu");

        PopupDialogCommon popupDialogCommon = new PopupDialogCommon();
        PopupDialogCommon.MenuResult menuResult = popupDialogCommon.setMenu(context);
        // A null result keeps the arrays already held, which means the constructor's defaults or
        // an earlier menu.
        if (menuResult != null) {
            ids = menuResult.ids;
            stringIds = menuResult.stringIds;
            iconIds = menuResult.iconIds;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.debug(TAG, "onAttach");

        // The menu is set from the activity before super.onAttach. The Context overload below does
        // the same for newer platform versions.
        setMenu(activity);

        super.onAttach(activity);

        try {
            // If the activity does not implement PopupDialogListener, the listener stays null.
            // Clicks are then only logged, but the dialog still dismisses.
            popupDialogListener = (PopupDialogListener) activity;
        } catch (ClassCastException e) {
            Logger.error(TAG, "Activity must implement PopupDialogListener", e);
            popupDialogListener = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(TAG, "onAttach");

        setMenu(context);

        super.onAttach(context);

        try {
            popupDialogListener = (PopupDialogListener) context;
        } catch (ClassCastException e) {
            Logger.error(TAG, "Activity must implement PopupDialogListener", e);
            popupDialogListener = null;
        }
    }

    @Override
    public void onDetach() {
        Logger.debug(TAG, "onDetach");

        super.onDetach();

        if (popupDialogListener != null) {
            // Tells the host that the fragment left, after the platform detach work.
            popupDialogListener.onDetachFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Logger.debug(TAG, "onCreateView");

        // Anchors the dialog window at top left, full width, with offsets x=0 and y=0.
        getDialog().getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        params.x = 0;
        params.y = 0;
        getDialog().getWindow().setAttributes(params);

        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);

        Logger.debug(TAG, "show");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.debug(TAG, "onSaveInstanceState");

        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateDialog");

        // A missing array falls back to a single "return to app" row whose id is LEAVE.
        if (ids == null || stringIds == null) {
            ids = new int[1];
            stringIds = new int[1];
            iconIds = new int[1];

            ids[0] = PopupDialogCommon.LEAVE;
            stringIds[0] = R.string.returntoapp;
            iconIds[0] = R.drawable.ic_undo_white_36dp;

            Logger.error(TAG, "onCreateDialog ids are null");
        }
        // Unequal lengths would index past the end of a shorter array in getView, so all three
        // arrays are replaced by the same single LEAVE row.
        if (ids.length != stringIds.length || ids.length != iconIds.length || stringIds.length != iconIds.length) {
            ids = new int[1];
            stringIds = new int[1];
            iconIds = new int[1];

            ids[0] = PopupDialogCommon.LEAVE;
            stringIds[0] = R.string.returntoapp;
            iconIds[0] = R.drawable.ic_undo_white_36dp;

            Logger.error(TAG, "onCreateDialog lengths differ");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), StyleUtils.getAlertSyle(getActivity()));
        String[] adapterLabels = new String[stringIds.length];
        for (int idx=0; idx<stringIds.length; idx++) {
            adapterLabels[idx] = StringsUtils.getString(getActivity(), stringIds[idx]);
        }

        // The fragment supplies the rows and is also the dialog's item listener. That listener
        // only logs, and selection is handled by onClick(View).
        builder
                .setIcon(R.drawable.ic_chonchon)
                .setTitle(R.string.app_name)
                .setAdapter(this, this);
        
        return builder.create();
    }

    /*
    ListAdapter
    */
    @Override
    public boolean areAllItemsEnabled() {
        Logger.debug(TAG, "areAllItemsEnabled");
        return true;
    }

    @Override
    public int getItemViewType(int pos) {
        return 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // No observers are kept, so changing the arrays after the dialog is shown does not refresh
        // the list.
        Logger.debug(TAG, "registerDataSetObserver");
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        Logger.debug(TAG, "unregisterDataSetObserver");
    }

    @Override
    public int getCount() {
        return(ids.length);
    }

    @Override
    public Object getItem(int index) {
        Logger.debug(TAG, "getItem");
        return(null);
    }

    @Override
    public long getItemId(int index) {
        // The row's menu id is used as its item id, which matches hasStableIds returning true.
        return(ids[index]);
    }

    @Override
    public boolean hasStableIds() {
        Logger.debug(TAG, "hasStableIds");
        return(true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call builds a new row and ignores convertView. The row, button and label all click
        // through this fragment.
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Row ids carry the position in their low byte. For row 3 the layout is 0x103, the button
        // is 3 and the label is 0x203, so onClick can recover 3 from any of them.
        linearLayout.setId(0x100|position);
        linearLayout.setOnClickListener(this);

        ImageButton imageButton = new ImageButton(getActivity());
        TextView textView = new TextView(getActivity());

        LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_lp.gravity = Gravity.CENTER_VERTICAL;
        ll_lp.setMargins(2, 4, 2, 4);

        LinearLayout.LayoutParams tv_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_lp.gravity = Gravity.CENTER_VERTICAL;
        tv_lp.leftMargin = 16;

        imageButton.setLayoutParams(ll_lp);
        imageButton.setImageResource(iconIds[position]);
        imageButton.setBackgroundResource(R.drawable.menu_round_corner_grey_border_button);
        imageButton.setId(position);

        textView.setLayoutParams(tv_lp);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(stringIds[position]);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constantes.LARGE_TEXT_SIZE);
        textView.setId(0x200|position);

        imageButton.setOnClickListener(this);
        textView.setOnClickListener(this);

        linearLayout.addView(imageButton);
        linearLayout.addView(textView);

        return(linearLayout);
    }

    @Override
    public int getViewTypeCount() {
        Logger.debug(TAG, "getViewTypeCount");
        return(1);
    }

    @Override
    public boolean isEmpty() {
        return(false);
    }

    @Override
    public boolean isEnabled(int position) {
        return(true);
    }

    /*
    View.OnClickListener
     */
    @Override
    public void onClick(View v) {
        Logger.debug(TAG, "onClick");

        Logger.debug(TAG, "onClick : " + v.getId() );

        // the low byte of the view id is the row position
        int idx = v.getId() & 0xff;
        if (idx >= 0 && idx < ids.length) {
            int menuId = ids[idx];

            if (popupDialogListener != null) {
                // The chonchon and app_name entries are reported as LEAVE. Every other menu id is
                // passed through unchanged.
                if (menuId == R.id.chonchon || menuId == R.id.app_name)
                    popupDialogListener.onPopupDialogSelection(PopupDialogCommon.LEAVE);
                else
                    popupDialogListener.onPopupDialogSelection(menuId);
            } else {
                Logger.error(TAG, "popupDialogListener is null");
            }
        }

        // Dismisses on every click, whether or not a selection was reported.
        dismiss();
    }

    //DialogInterface.OnClickListener
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Taps on rows reach onClick(View) through their own listeners, so this only logs the
        // position.
        Logger.debug(TAG, "onClick :" + which);
    }
}
