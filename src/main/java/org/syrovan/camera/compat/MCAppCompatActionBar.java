/*
 * Wraps an AppCompat support action bar so callers can set titles and home options whether the bar
 * is standard or replaced by an inflated custom layout. The custom-layout constructor inflates the
 * layout, installs it as the bar's only display option, and attaches one click listener to every
 * ImageButton found inside it. In custom mode, titles go to the layout's app_name TextView and the
 * home and icon setters do nothing. Otherwise calls go straight to the support bar, and the
 * setters skip their work when there is no bar.
 */
package org.syrovan.camera.compat;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.List;

import org.syrovan.camera.R;
import org.syrovan.camera.interfaces.IActionBar;
import org.syrovan.config.Config;
import org.syrovan.utils.DisplayUtils;
import org.syrovan.utils.Logger;

public class MCAppCompatActionBar implements IActionBar {
	private final static String TAG = MCAppCompatActionBar.class.getSimpleName();

		/**
		 * Becomes true only when the custom-layout constructor finds a support action bar; it
		 * selects the title target and turns off the standard setters.
		 */
		private Boolean customActionBar = false;
		private ActionBar actionBar = null;
		private MCAppCompatActivity activity = null;
		/**
		 * Set whenever customActionBar is true, so the custom-mode branches can use it without a
		 * null check.
		 */
		private View customView = null;
		
		private MCAppCompatActionBar() {}

		public MCAppCompatActionBar(MCAppCompatActivity activity) {
			this.activity = activity;
			// May be null if the activity has no support action bar; the setters then do nothing.
			actionBar = activity.getSupportActionBar();
		}

		public MCAppCompatActionBar(MCAppCompatActivity activity, View.OnClickListener listener, int customLayout) {
			this.activity = activity;		
			actionBar = activity.getSupportActionBar();

			if (actionBar != null) {
				// Action Bar uses the given custom layout
				customActionBar = true;

				// Inflated with no parent, so the root's layout parameters are not applied before
				// setCustomView.
				customView = LayoutInflater.from(activity).inflate(customLayout, null);

				actionBar.setDisplayShowHomeEnabled(false);
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.setCustomView(customView);
				actionBar.setDisplayShowCustomEnabled(true);
				// Replaces every display flag with DISPLAY_SHOW_CUSTOM alone, so home and title
				// stay hidden.
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

				// Finds image buttons at any depth in the custom view so that they all share the
				// one listener.
				List<ImageButton> buttons = listView(customView, null, ImageButton.class);
				for(ImageButton button : buttons) {
					button.setOnClickListener(listener);
					Logger.debug(TAG, "Buttons MaxWidth="+button.getMaxWidth());
				}
			}
		}	

		// Hide the buttons that overlap the chonchon image
		public void adjustButtons(MCAppCompatActivity activity) {
			if (actionBar != null && customActionBar) {

				// The size is only logged; the hiding test uses screen x positions alone.
				Point size = DisplayUtils.getDisplaySizeACA(activity);
				Logger.debug(TAG, "WindowManager : W/H="+size.x+"/"+size.y);

				// Holds the right edge of the chonchon image, for example 40 + 100 = 140 for an
				// image at x=40 that is 100 wide. It stays 0 if no such image is found, so then
				// only buttons at x<=0 are hidden.
				int minPosition = 0;			
				List<ImageView> imageviews = listView(customView, null, ImageView.class);
				for(ImageView imageview : imageviews) {
					if (imageview.getId() == R.id.chonchon) {
						int location[] = new int[2];
						imageview.getLocationOnScreen(location);					
						Logger.debug(TAG, "Minimum Location ="+location[0]+"/"+location[1]);
						minPosition = location[0]+imageview.getWidth();
					}
				}
	
				List<ImageButton> buttons = listView(customView, null, ImageButton.class);
				for(ImageButton button : buttons) {
					int location[] = new int[2];
					button.getLocationOnScreen(location);
					Logger.debug(TAG, "Button Location ="+location[0]+"/"+location[1]);
					// Only the button's left edge is compared: with minPosition 140, a button at
					// 120 is hidden and one at 200 is shown. INVISIBLE keeps the button's space in
					// the layout.
					if (location[0] <= minPosition) {
						button.setVisibility(View.INVISIBLE);
					}
					else {
						button.setVisibility(View.VISIBLE);
					}
				}
			}		
		}

		/**
		 * Depth-first search that appends matching descendants to ids, creating a new list when
		 * ids is null, and returns that list.
		 */
		private <T> List<T> listView(View view, List<T> ids, Class<T> nclass) {
			List<T> bditems;
			if (ids == null) {
				bditems = new ArrayList<T>();
			}
			else {
				bditems = ids;
			}

			if (view instanceof ViewGroup) {
				for (int i=0; i<((ViewGroup)view).getChildCount(); i++) 
				{
					View child = ((ViewGroup)view).getChildAt(i);
					if (child != null) {
						Logger.debug(TAG, "MCActionBar Ids: " + child.getClass().getName()+" - " + child.getId());
					}

					// Matches on a class-name substring rather than on type, so a class such as
					// AppCompatImageButton also matches ImageButton. A matched child's own
					// children are not searched.
					if (child.getClass().getName().contains(nclass.getSimpleName())) {
						bditems.add((T)child);
					}
					else {
						if (child instanceof ViewGroup) {
							bditems=listView(child, bditems, nclass);
						}
					}
				}
			}
			return bditems;
		}
	
		public void setTitleFromCurrentCamera() {
			// Nothing changes when no current camera is set.
			if (customActionBar) {
				TextView textview =(TextView) customView.findViewById(R.id.app_name);
				if (textview != null && Config.getInstanceCurrentCamera() != null) {
					textview.setText(Config.getInstanceCurrentCamera().getName());
				}			
			}
			else {
				if (actionBar != null && Config.getInstanceCurrentCamera() != null) {
					actionBar.setTitle(Config.getInstanceCurrentCamera().getName());
				}			
			}
		}
		public void setTitle(String title) {
			if (title != null) {
				if (customActionBar) {
					TextView textview = (TextView)customView.findViewById(R.id.app_name);
					if (textview != null) {
						textview.setText(title);
					}
				}
				else {
					if (actionBar != null) {
						actionBar.setTitle(title);
					}
				}
			}
		}	

		/**
		 * Resolves the string resource before choosing a target; Resources.getString throws if
		 * resId does not exist.
		 */
		public void setTitle(int resId) {		
			Resources resources = activity.getResources();
	
			if (resources != null) {
				String title = resources.getString(resId);
				if (title != null) {
					if (customActionBar) {
						TextView textview = (TextView)customView.findViewById(R.id.app_name);
						if (textview != null) {
							textview.setText(title);
						}
					}
					else {
						if (actionBar != null) {
							actionBar.setTitle(title);
						}
					}
				}
			}
		}

		public ActionBar getSupportActionBar() {
			return actionBar;
		}

		public void setDisplayShowHomeEnabled(boolean showHome) {
			if (actionBar != null) {
				// Ignored in custom mode, where the custom display options already hide home.
				if (!customActionBar) {
					actionBar.setDisplayShowHomeEnabled(showHome);
				}
			}
		}
		public void setDisplayUseLogoEnabled(boolean showLogoEnabled) {
			if (actionBar != null) {
				if (!customActionBar) {
					actionBar.setDisplayUseLogoEnabled(showLogoEnabled);
				}
			}
		}
		public void setIcon(int iconRes) {
			if (actionBar != null) {
				if (!customActionBar) {
					actionBar.setIcon(iconRes);
				}
			}
		}		
		
		/**
		 * True only for a standard bar that exists; callers can use it to decide whether to show
		 * the regular menu.
		 */
		public boolean getStandardMenu() {
			if (!customActionBar) {
				if (actionBar != null) {
					return true;
				}
				else {
					return false;
				}
			}
			return false;
		}	
		
		public void setHomeButtonEnabled(boolean enabled) {
			if (actionBar != null) {
				if (!customActionBar) {
					actionBar.setHomeButtonEnabled(enabled);
				}
			}
		}		

		public void setDisplayHomeAsUpEnabled(boolean enabled) {
			if (actionBar != null) {
				if (!customActionBar) {
					actionBar.setDisplayHomeAsUpEnabled(enabled);
				}
			}
		}

		public void setHomeAsUpIndicator(Drawable indicator) {
			if (actionBar != null) {
				if (!customActionBar) {
					actionBar.setHomeAsUpIndicator(indicator);
				}
			}
		}
		
		public void setHomeAsUpIndicator(int resId) {
			if (actionBar != null) {
				if (!customActionBar) {
					actionBar.setHomeAsUpIndicator(resId);
				}
			}
		}
	
}
