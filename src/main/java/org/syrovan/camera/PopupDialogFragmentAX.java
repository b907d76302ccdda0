/*
 * Shows a popup menu in an AlertDialog, with the fragment itself serving as the list adapter and
 * as the click listener for every row. The menu lives in three parallel arrays (menu ids, label
 * string resources, icon resources), taken from PopupDialogCommon when the fragment attaches.
 * onCreateDialog replaces them with a single leave entry if they are null or their lengths differ.
 * getView encodes each row's position into its view ids, and onClick decodes that position, maps
 * it to a menu id and passes it to the attached PopupDialogListener before dismissing.
 */
package org.syrovan.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Build;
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.syrovan.camera.interfaces.PopupDialogListener;
import org.syrovan.constantes.Constantes;
import org.syrovan.utils.Logger;
import org.syrovan.utils.StringsUtils;
import org.syrovan.utils.StyleUtils;

@SuppressLint("NewApi")
public class PopupDialogFragmentAX extends DialogFragment implements ListAdapter, View.OnClickListener, DialogInterface.OnClickListener {
	private static final String TAG = "PopupDialogFragmentAX";

	private PopupDialogListener popupDialogListener;
	/**
	 * The three arrays are read by the same index, so entry i of each describes row i; getView and
	 * onClick depend on them staying the same length.
	 */
	private int[] ids = null;
	private int[] stringIds = null;
	private int[] iconIds = null;

	/**
	 * Starts from the PopupDialogCommon none menu, which setMenu replaces when the fragment
	 * attaches.
	 */
	public PopupDialogFragmentAX() {

		ids = PopupDialogCommon.noneMenuId;
		stringIds = PopupDialogCommon.noneMenuStringId;
		iconIds = PopupDialogCommon.noneMenuIconId;

		PopupDialogCommon popupDialogCommon = new PopupDialogCommon();
		popupDialogCommon.check();
	}

	private boolean check(String tag, int[] ids, int[] stringIds, int[] iconIds) {
		return true;
	}

	/**
	 * If PopupDialogCommon returns null, the arrays already held are kept unchanged.
	 */
	public void setMenu(Context context) {
		Logger.debug(TAG, "setMenu");
		PopupDialogCommon popupDialogCommon = new PopupDialogCommon();
		PopupDialogCommon.MenuResult menuResult = popupDialogCommon.setMenu(context);
		if (menuResult != null) {
			ids = menuResult.ids;
			stringIds = menuResult.stringIds;
			iconIds = menuResult.iconIds;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onAttach(Activity activity) {
		Logger.debug(TAG, "onAttach");
		// The menu is loaded before super.onAttach, so the arrays are filled before onCreateDialog
		// reads them.
		setMenu(activity);
		super.onAttach(activity);
		// If the context does not implement PopupDialogListener, the listener stays null;
		// selections are then only logged and the dialog still dismisses.
		try {
			popupDialogListener = (PopupDialogListener) activity;
		} catch (ClassCastException exception) {
			Logger.error(TAG, "Activity must implement PopupDialogListener", exception);
			popupDialogListener = null;
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onAttach(Context context) {
		Logger.debug(TAG, "onAttach");
		setMenu(context);
		super.onAttach(context);
		try {
			popupDialogListener = (PopupDialogListener) context;
		} catch (ClassCastException exception) {
			Logger.error(TAG, "Activity must implement PopupDialogListener", exception);
			popupDialogListener = null;
		}
	}

	@Override
	public void onDetach() {
		Logger.debug(TAG, "onDetach");
		super.onDetach();
		// The detach notice is sent only when a listener was bound in onAttach.
		if (popupDialogListener != null) {
			popupDialogListener.onDetachFragment();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		Logger.debug(TAG, "onCreateView");
		// Pins the dialog window to the top-left corner at full width; this uses getDialog, so it
		// expects onCreateDialog to have already built the dialog.
		getDialog().getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
		WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
		layoutParams.x = 0;
		layoutParams.y = 0;
		getDialog().getWindow().setAttributes(layoutParams);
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

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreateDialog");
		{
			// A missing menu falls back to one row that returns to the app, so the list is never
			// built from null arrays.
			if ((ids == null) || (stringIds == null)) {
				ids = new int[1];
				ids[0] = PopupDialogCommon.LEAVE;
				stringIds = new int[1];
				stringIds[0] = R.string.returntoapp;
				iconIds = new int[1];
				iconIds[0] = R.drawable.ic_undo_white_36dp;
				Logger.error(TAG, "onCreateDialog ids are null");
			} else if ((ids.length != stringIds.length) || (ids.length != iconIds.length) || (stringIds.length != iconIds.length)) {
				ids = new int[1];
				ids[0] = PopupDialogCommon.LEAVE;
				stringIds = new int[1];
				stringIds[0] = R.string.returntoapp;
				iconIds = new int[1];
				iconIds[0] = R.drawable.ic_undo_white_36dp;
				Logger.error(TAG, "onCreateDialog lengths differ");
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), StyleUtils.getAlertSyle(getActivity()));
		String[] strings = new String[stringIds.length];
		int i;
		for (i = 0; i < stringIds.length; i++) {
			strings[i] = StringsUtils.getString(getActivity(), stringIds[i]);
		}
		// Passing this twice makes the fragment both the adapter that builds rows and the
		// DialogInterface listener; row clicks actually reach onClick(View) through listeners set
		// in getView.
		builder.setIcon(R.drawable.ic_chonchon).setTitle(R.string.app_name).setAdapter(this, this);
		return builder.create();
	}

	@Override
	public boolean areAllItemsEnabled() {
		Logger.debug(TAG, "areAllItemsEnabled");
		return true;
	}

	/**
	 * Observers are not kept, so changes to the arrays after the list is shown are not signalled
	 * to it.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		Logger.debug(TAG, "registerDataSetObserver");
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		Logger.debug(TAG, "unregisterDataSetObserver");
	}

	@Override
	public int getCount() {
		return ids.length;
	}

	@Override
	public Object getItem(int location) {
		Logger.debug(TAG, "getItem");
		return null;
	}

	@Override
	public long getItemId(int location) {
		// The row id is the menu id itself rather than the position.
		return ids[location];
	}

	@Override
	public boolean hasStableIds() {
		Logger.debug(TAG, "hasStableIds");
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout linearLayoutBase = new LinearLayout(getActivity());
		linearLayoutBase.setOrientation(LinearLayout.HORIZONTAL);
		// Ids encode the position: row layout is position | 256, icon is position, label is 512 |
		// position. For position 3 these are 259, 3 and 515, and each masks back to 3 in onClick.
		// This only works for positions below 256.
		int linearLayoutId = position | (1 << 8);
		linearLayoutBase.setId(linearLayoutId);
		linearLayoutBase.setOnClickListener(this);
		ImageButton imageButton = new ImageButton(getActivity());
		TextView textView = new TextView(getActivity());
		LinearLayout.LayoutParams layoutParamsImageButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParamsImageButton.gravity = Gravity.CENTER_VERTICAL;
		layoutParamsImageButton.setMargins(2,4,2, 4);
		LinearLayout.LayoutParams layoutParamTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParamTextView.gravity = Gravity.CENTER_VERTICAL;
		layoutParamTextView.leftMargin = 16;
		imageButton.setLayoutParams(layoutParamsImageButton);
		imageButton.setImageResource(iconIds[position]);
		imageButton.setBackgroundResource(R.drawable.menu_round_corner_grey_border_button);
		int imageButtonId = position;
		imageButton.setId(imageButtonId);
		textView.setLayoutParams(layoutParamTextView);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setText(stringIds[position]);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constantes.LARGE_TEXT_SIZE);
		textView.setId((1 << 9) | position);
		imageButton.setOnClickListener(this);
		textView.setOnClickListener(this);
		linearLayoutBase.addView(imageButton);
		linearLayoutBase.addView(textView);
		return linearLayoutBase;
	}

	@Override
	public int getViewTypeCount() {
		Logger.debug(TAG, "getViewTypeCount");
		return 1;
	}


		@Override
		public int getItemViewType(int position) {
			return 0;
		}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void onClick(View view) {
		Logger.debug(TAG, "onClick");
		Logger.debug(TAG, "onClick : " + view.getId());
		int selectedId = view.getId();
		// Keeping the low 8 bits strips the 256 or 512 marker and recovers the row position.
		selectedId = selectedId & 0x000000FF;
		if ((selectedId >= 0) && (selectedId < ids.length)) {
			selectedId = ids[selectedId];
			if (popupDialogListener != null) {
				PopupDialogListener listener = popupDialogListener;
				// The app icon and app name ids are reported as LEAVE instead of as themselves.
				if ((selectedId == R.id.chonchon) || (selectedId == R.id.app_name)) {
					selectedId = PopupDialogCommon.LEAVE;
				}
				listener.onPopupDialogSelection(selectedId);
			} else {
				Logger.error(TAG, "popupDialogListener is null");
			}
		}
		// Dismisses on every click, including out-of-range positions and clicks with no listener.
		this.dismiss();
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Only logs; selection is handled by the view listeners set on each row.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Logger.debug(TAG, "onClick :" + which);
	}
}
