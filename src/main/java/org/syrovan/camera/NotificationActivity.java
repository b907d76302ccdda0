/*
 * Handles taps on notification actions and otherwise shows the notification screen. Started with
 * the normal flavor and a notification id, it cancels one notification or all of them, depending
 * on the action type, and finishes at once without building any layout. In every other case it
 * loads configuration, applies the theme, inflates the layout and builds the action bar, whose
 * buttons are adjusted after the first layout pass. Button clicks and unhandled menu items are
 * funnelled through onClickId, which here defers to the base class.
 */
package org.syrovan.camera;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridLayout;

import org.syrovan.camera.normal.MCActionBar;
import org.syrovan.camera.normal.MCNormalActivityBase;
import org.syrovan.config.Config;
import org.syrovan.notification.Notifications;
import org.syrovan.utils.Logger;
import org.syrovan.utils.NotificationUtils;
import org.syrovan.utils.StyleUtils;

public class NotificationActivity extends MCNormalActivityBase {
	private static final String TAG = "NotificationActivity";
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreate");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String actionType = extras.getString(NotificationUtils.ACTION_TYPE);
			String flavorType = extras.getString(NotificationUtils.FLAVOR_TYPE);
			String urlString = extras.getString(NotificationUtils.URL_STRING);
			// A missing id reads as -1, which the check below treats as no notification, so such
			// intents fall through to the full screen.
			int notificationId = extras.getInt(NotificationUtils.NOTIFICATION_ID, -1);
			int originalNotificationId = extras.getInt(NotificationUtils.ORIGINAL_NOTIFICATION_ID, -1);
			
			Logger.debug(TAG, "Action Type  :" + actionType);
			Logger.debug(TAG, "Url          :" + urlString);
			Logger.debug(TAG, "Notification :" + notificationId);
			Logger.debug(TAG, "Original     :" + originalNotificationId);
			Logger.debug(TAG, "Flavor Type  :" + flavorType);
			
			if ("normal".equals(flavorType)) {
				if (notificationId != -1) {
					// super.onCreate must still run before finishing, because an Activity that
					// returns from onCreate without calling through to the parent throws
					// SuperNotCalledException.
					super.onCreate(savedInstanceState);
					
					// Any other action type cancels nothing but still finishes the activity.
					if (Notifications.ACTION_NOTIFICATION_OK.equals(actionType)) {
						NotificationUtils.cancelNotification(this, notificationId);
					} else if (Notifications.ACTION_NOTIFICATION_CANCEL_ALL.equals(actionType)) {
						NotificationUtils.cancelNotifications(this);
					}				
					finish();
					return;
				}
			}
		}

		loadConfigurationOnce(this, true, true);
		
		// The theme is set before super.onCreate and setContentView so that the inflated views
		// take it up.
		setTheme(StyleUtils.getStyle(this));
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);

		// A default action bar is built first and replaced when the custom menu is configured;
		// either way one instance is stored in actionBar before the layout listener and
		// onCreateOptionsMenu use it.
		actionBar = new MCActionBar(this);
		if (Config.getInstanceUseCustomMenu()) {
			actionBar = new MCActionBar(this, this, R.layout.action_bar_notification);
			actionBar.setTitle(R.string.notificationtitle);
		} else {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			// Coloca el botón para abrir el Navigation Drawer
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);

			/* Coloca el título en la barra del Action Bar. */
			actionBar.setTitle(R.string.notificationtitle);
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
	            	// The listener removes itself so the buttons are adjusted only on the first
	            	// global layout, once view sizes are known.
	            	rootGridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

	                actionBar.adjustButtons(NotificationActivity.this);
	            }
	        });
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Logger.debug(TAG, "onTouch");
		
		// Returning false leaves the touch event unconsumed for other handlers.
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
		return super.onClickId(idClick);
	}

	@Override
	public void onClick(View view) {
		Logger.debug(TAG, "onClick");
		view.getId();

		onClickId(view.getId());
	}

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		// The base class gets the item first; only when it reports the item unhandled is the item
		// id treated like a button id.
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
    	// The menu resource is inflated only when the action bar reports a standard menu;
    	// returning true keeps the menu enabled either way.
    	if (actionBar.getStandardMenu())
    	{
    		getMenuInflater().inflate(R.layout.menu_notification, menu);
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

}
