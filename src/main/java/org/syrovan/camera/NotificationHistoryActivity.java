/*
 * Shows the stored notification history as a vertical list and opens an entry's content when
 * clickPicture is called for it. onCreate loads configuration, applies the theme, sizes a
 * NotificationHistoryAdapter from the display dimensions and wires it into the RecyclerView along
 * with a touch listener that is given this activity as its click listener. The refresh id, whether
 * it comes from a custom action bar button or from the options menu, reloads the adapter's items
 * and redraws the list. clickPicture prefers the item's bitmap, shown in ShowBitmapActivity, and
 * falls back to its URL, shown in ShowWebActivity.
 */
package org.syrovan.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.syrovan.camera.intent.IntentRequests;
import org.syrovan.camera.normal.MCActionBar;
import org.syrovan.camera.normal.MCNormalActivityBase;
import org.syrovan.camera.recycler.CameraRecyclerTouchListener;
import androidx.recyclerview.widget.DividerItemDecoration;
import org.syrovan.camera.recycler.IRecyclerActionListener;
import org.syrovan.camera.recycler.IRecyclerClickListener;
import org.syrovan.camera.recycler.NotificationHistoryAdapter;
import org.syrovan.config.Config;
import org.syrovan.notification.NotificationHistory;
import org.syrovan.notification.NotificationItem;
import org.syrovan.utils.DisplayUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.NotificationUtils;
import org.syrovan.utils.StringsUtils;
import org.syrovan.utils.StyleUtils;

public class NotificationHistoryActivity extends MCNormalActivityBase implements IRecyclerClickListener, IRecyclerActionListener {
	private static final String TAG = "NotificationHistoryActivity";
	
	private RecyclerView recyclerView;
	private NotificationHistoryAdapter notificationHistoryAdapter;
	private int notificationIndex;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		loadConfigurationOnce(this, true, true);
		
		// The theme is applied before super.onCreate and setContentView so the inflated views use
		// it.
		setTheme(StyleUtils.getStyle(this));
		
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_history);
		
		Point sizes = DisplayUtils.getDisplaySizeA(this);
		int screenwidth  = sizes.x;
		int screenheight = sizes.y;
		
		notificationIndex = 0;
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		// The adapter gets the screen width and height measured just above.
		notificationHistoryAdapter = new NotificationHistoryAdapter(this, this, screenwidth, screenheight);
		LinearLayoutManager mLayoutM = new LinearLayoutManager(this.getApplicationContext());
		recyclerView.setLayoutManager(mLayoutM);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// 1 is the vertical orientation constant, so dividers are drawn between stacked rows.
		recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
		recyclerView.addOnItemTouchListener(new CameraRecyclerTouchListener(this.getApplicationContext(), recyclerView, this));
		recyclerView.setAdapter(notificationHistoryAdapter);
		// Keeps up to 8 off-screen rows bound, so scrolling back to them needs no rebinding.
		recyclerView.setItemViewCacheSize(8);

		// A default action bar is created first and replaced when the custom menu is configured;
		// actionBar must be set before the layout listener and onCreateOptionsMenu read it.
		actionBar = new MCActionBar(this);
		if (Config.getInstanceUseCustomMenu()) {
			actionBar = new MCActionBar(this, this, R.layout.action_bar_notif_hist);
			actionBar.setTitle(R.string.notificationhistorytitle);
		} else {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			// Coloca el botón para abrir el Navigation Drawer
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);

			/* Coloca el título en la barra del Action Bar. */
			actionBar.setTitle(R.string.notificationhistorytitle);
			/* Coloca el dibujo en el actionBar. */
			actionBar.setIcon(R.drawable.ic_chonchon);
		}
		
		final GridLayout rootGridLayout = (GridLayout) this.findViewById(R.id.rootgridlayout);
		ViewTreeObserver vto = rootGridLayout.getViewTreeObserver(); 
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	            @Override
	            public void onGlobalLayout() {
	    			Logger.debug(TAG, "onGlobalLayout");
	            	// Removing the listener limits the button adjustment to the first layout pass,
	            	// when sizes are known.
	            	rootGridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

	                actionBar.adjustButtons(NotificationHistoryActivity.this);
	            }
	        });
		}
    }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Logger.debug(TAG, "onTouch");
		
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		Logger.debug(TAG, "onItemSelected");
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Logger.debug(TAG, "onNothingSelected");
	}

	@Override
	public boolean onClickId(int idClick) {
		Logger.debug(TAG, "onClickId");
		// Reloading alone does not redraw; notifyDataSetChanged makes the RecyclerView rebind
		// every visible row from the new data.
		if ( idClick== R.id.refresh) {
			notificationHistoryAdapter.reloadNotifications();
			notificationHistoryAdapter.notifyDataSetChanged();
			
			return true;
		}
		
		// Any other id is left to the base class.
		return super.onClickId(idClick);
	}

	@Override
	public void onClick(View view) {
		Logger.debug(TAG, "onClick view");
		view.getId();

		onClickId(view.getId());
	}

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		Logger.debug(TAG, "onOptionsItemSelected");
		
		// The base class gets the menu item first; only an unhandled item is retried as a button
		// id.
		boolean result = super.onOptionsItemSelected(item);

		if (!result) {
			result = onClickId(item.getItemId());
		}
		
		return result;
	 }

	/*********************** Menu ************************************************/
	/** Create menu buttons for the Sub Action Bar Menu. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	// The menu resource is inflated only for a standard menu; returning true keeps the menu
    	// enabled either way.
    	if (actionBar.getStandardMenu())
    	{
    		getMenuInflater().inflate(R.layout.menu_notif_hist, menu);
    	}

		return true;
	}
	
	@Override
	public boolean startActivity() {
		return false;
	}

	@Override
	public boolean stopActivity() {
		return false;
	}

	@Override
	public void pause() {
		
	}
	
	/**
	 * showPhoto and showVideo only log the position they receive.
	 */
	@Override
	public  void showPhoto(int position) {
		Logger.debug(TAG, "showPhoto :" + position);
	}
	
	@Override
	public  void showVideo(int position) {
		Logger.debug(TAG, "showVideo :" + position);
	}
	
	@Override
	public  void clickPicture(int position) {
		Logger.debug(TAG, "clickPicture :" + position);
		
		List<NotificationItem> items = notificationHistoryAdapter.getNotificationItems();

		// A null list or a position outside it is ignored silently; with 5 items, position 5 or -1
		// does nothing.
		if (items != null && position >= 0 && position < items.size()) {
			Bitmap bitmap = items.get(position).getBitmap();
			if (bitmap != null) {
				Logger.debug(TAG, "clickPicture - Bitmap found");

				Intent bitmapIntent = new Intent(this, ShowBitmapActivity.class);
				// The bitmap is handed over through a static holder on NotificationHistory; only
				// the message text and the list index travel in the intent.
				NotificationHistory.setSavedBitmap(bitmap);
				bitmapIntent.putExtra(NotificationUtils.MESSAGE_STRING, items.get(position).getContentText());
				bitmapIntent.putExtra(NotificationUtils.BITMAP_INDEX_STRING, position);
				startActivityForResult(bitmapIntent, IntentRequests.REQUEST_SHOW_BITMAP);
			} else {
				// Without a bitmap, a non-empty URL is opened instead; an item with neither only
				// logs.
				String url = items.get(position).getUrl();
				if (StringsUtils.isNotEmpty(url)) {
					Logger.debug(TAG, "clickPicture - URL found");

					Intent webIntent = new Intent(this, ShowWebActivity.class);
					webIntent.putExtra(NotificationUtils.URL_STRING, url);
					webIntent.putExtra(NotificationUtils.MESSAGE_STRING, items.get(position).getContentText());
					// This launch comes from an activity, so unlike the broadcast receiver it
					// needs no FLAG_ACTIVITY_NEW_TASK.
					startActivityForResult(webIntent, IntentRequests.REQUEST_SHOW_WEB);
				} else {
					Logger.debug(TAG, "clickPicture - Nothing found");
				}
			}
		}
	}
	
	@Override
	public  void onClick(View view, int position) {
		Logger.debug(TAG, "onClick position :" + position);
	}

	@Override
	public  void onLongClick(View view, int position) {
		Logger.debug(TAG, "onLongClick position :" + position);
	}
}
