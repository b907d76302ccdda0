/*
 * Wraps an activity's ActionBar in one of two modes: standard, where the setters pass straight
 * through, or custom, where an inflated layout replaces home and title and every ImageButton in it
 * gets one shared click listener. In custom mode adjustButtons reads the on-screen positions of
 * those buttons. It hides any that do not fit between the right edge of the R.id.chonchon image
 * and the screen width, copies them into an extra bar inflated at a position taken from Config,
 * and attaches that bar to the activity content once. It then narrows the title so it ends before
 * the leftmost visible button.
 */
package org.syrovan.camera.normal;

import android.app.ActionBar;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.syrovan.camera.LiveActivity;
import org.syrovan.camera.MjpegActivity;
import org.syrovan.camera.PanoramaActivity;
import org.syrovan.camera.PhotoActivity;
import org.syrovan.camera.PictureActivity;
import org.syrovan.camera.R;
import org.syrovan.camera.RTSPActivity;
import org.syrovan.camera.VideoActivity;
import org.syrovan.camera.interfaces.IActionBar;
import org.syrovan.camera.interfaces.IOnClickId;
import org.syrovan.camera.views.LabelImageButton;
import org.syrovan.config.Config;
import org.syrovan.constantes.Constantes;
import org.syrovan.utils.DisplayUtils;
import org.syrovan.utils.Logger;

public class MCActionBar implements IActionBar {
	private static final String TAG = MCActionBar.class.getSimpleName();
	/**
	 * True only when the listener constructor found an ActionBar; the title and display setters
	 * branch on it.
	 */
	private Boolean customActionBar = false;
	private ActionBar actionBar = null;
	private MCActivity activity = null;
	private View customView = null;
	private View.OnClickListener listener = null;
	/**
	 * Set by createExtraBar; null means no extra bar, because the feature is off, the position is
	 * "N", or the bar was never needed.
	 */
	private View extraButtonView = null;
	/**
	 * Set at the end of the first custom-mode adjustButtons; after that no buttons are copied and
	 * the bar is not attached again.
	 */
	private boolean extraButtonsDone = false;
	/**
	 * The extra bar is attached only if at least one button was copied into it.
	 */
	private int extraButtonsCount = 0;

	private MCActionBar() {
	}

	/**
	 * Standard mode: customActionBar stays false, so the passthrough setters act on the ActionBar.
	 */
	public MCActionBar(MCActivity activity) {
		this();
		this.activity = activity;
		this.actionBar = activity.getActionBar();
	}

	public MCActionBar(MCActivity activity, View.OnClickListener listener, int view) {
		this();
		this.activity = activity;
		this.listener = listener;
		this.actionBar = activity.getActionBar();
		if (this.actionBar != null) {
			this.customActionBar = true;
			// The custom layout is inflated without a parent and installed with home and title
			// hidden.
			this.customView = LayoutInflater.from(activity).inflate(view, null);
			this.actionBar.setDisplayShowHomeEnabled(false);
			this.actionBar.setDisplayShowTitleEnabled(false);
			this.actionBar.setDisplayShowCustomEnabled(true);
			this.actionBar.setCustomView(customView);
			this.actionBar.setDisplayShowCustomEnabled(true);

			// Nested ImageButtons are found recursively, and each gets the same listener.
			List<ImageButton> buttons = listView(customView, null, ImageButton.class);
			for (ImageButton button : buttons) {
				button.setOnClickListener(listener);
				Logger.debug(TAG, "Buttons MaxWidth=" + button.getMaxWidth());
			}
		}
	}


	/**
	 * Only the first character of the configured position counts, uppercased; "right" gives "R",
	 * and null or empty gives " ", which falls to the bottom layout. "A" becomes right for
	 * MjpegActivity and bottom for the other listed activities, while an unlisted activity keeps
	 * "A" and also ends at bottom. "N" gives no bar.
	 */
	public void createExtraBar(MCActivity activity) {
		if (Config.getInstanceUseCustomMenuExtra()) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			String menuPosition = Config.getInstanceMenuExtraPosition();
			String position = (menuPosition != null && menuPosition.length() >= 1) ? menuPosition.substring(0, 1) : " ";
			position = position.toUpperCase();
			Logger.debug(TAG, "Position :'" + position + "'");
			if (position.startsWith("A")) {
				if (activity instanceof MjpegActivity)
					position = "R";
				else if (activity instanceof PanoramaActivity)
					position = "B";
				else if (activity instanceof PhotoActivity)
					position = "B";
				else if (activity instanceof PictureActivity)
					position = "B";
				else if (activity instanceof VideoActivity)
					position = "B";
				else if (activity instanceof LiveActivity)
					position = "B";
				else if (activity instanceof RTSPActivity)
					position = "B";
			}
			if (position.startsWith("R")) {
				extraButtonView = inflater.inflate(R.layout.action_anchor_bar_right, null);
			} else if (position.startsWith("L")) {
				extraButtonView = inflater.inflate(R.layout.action_anchor_bar_left, null);
			} else if (position.startsWith("B")) {
				extraButtonView = inflater.inflate(R.layout.action_anchor_bar_bottom, null);
			} else if (position.startsWith("T")) {
				extraButtonView = inflater.inflate(R.layout.action_anchor_bar_top, null);
			} else if (position.startsWith("M")) {
				extraButtonView = inflater.inflate(R.layout.action_anchor_bar_middle, null);
			} else if (position.startsWith("N")) {
				extraButtonView = null;
			} else {
				extraButtonView = inflater.inflate(R.layout.action_anchor_bar_bottom, null);
			}
		}
	}

	/**
	 * Builds a LabelImageButton with the source's id, drawable, content description and
	 * background, and with aboutMenu's layout params. No listener is copied; adjustButtons later
	 * gives it one that forwards the id.
	 */
	public void addButtonToExtraBar(MCActivity activity, ImageButton aboutMenu, LinearLayout extraLayout, ImageButton newButton) {
		if (extraButtonView != null && aboutMenu != null && extraLayout != null) {
			if (Config.getInstanceUseCustomMenuExtra()) {
				if (!extraButtonsDone) {
					ImageButton btn = new LabelImageButton(activity, null);
					ViewGroup.LayoutParams params = aboutMenu.getLayoutParams();
					btn.setId(newButton.getId());
					btn.setLayoutParams(params);
					btn.setImageDrawable(newButton.getDrawable());
					btn.setContentDescription(newButton.getContentDescription());
					btn.setBackground(newButton.getBackground());
					extraLayout.addView(btn);
					extraButtonsCount++;
				}
			}
		}
	}

	/**
	 * Relies on the custom view having been laid out, since every decision uses
	 * getLocationOnScreen and getWidth.
	 */
	public void adjustButtons(final MCActivity activity) {
		if (actionBar != null && customActionBar) {
			Point point = DisplayUtils.getDisplaySizeA(activity);
			int screenWidth = point.x;
			Logger.debug(TAG, "WindowManager : W/H=" + point.x + "/" + point.y);

			// Left limit for buttons: the right edge of the R.id.chonchon image, or 0 when that
			// image is absent.
			int minX = 0;

			List<ImageView> imgs = listView(customView, null, ImageView.class);
			for (ImageView img : imgs) {
				if (img.getId() == R.id.chonchon) {
					int[] location = new int[2];
					img.getLocationOnScreen(location);
					Logger.debug(TAG, "Minimum Location =" + location[0] + "/" + location[1]);
					minX = location[0] + img.getWidth();
				}
			}

			// Despite its name, this turns true when any button fails the fit test, and only then
			// is the extra bar created.
			boolean allVisible = false;

			List<ImageButton> buttons = listView(customView, null, ImageButton.class);
			for (ImageButton button : buttons) {
				int[] location = new int[2];
				button.getLocationOnScreen(location);
				Logger.debug(TAG, "Button Location X=" + location[0] + " Y=" + location[1]);
				// Fit test, with x as the button's left edge: x minus width must exceed minX and x
				// plus width must stay below the screen width. Example: width 100 at x=150,
				// minX=40, screen 1080 gives 50>40 and 250<1080, so it fits.
				if ((location[0] - button.getWidth()) > minX && (location[0] + button.getWidth()) < screenWidth)
					;
				else {
					Logger.debug(TAG, "Button :" + button.getId() + " Will be Invisible : " + location[0] + " outside :" + minX + "/" + screenWidth);
					allVisible = true;
				}
			}

			if (allVisible) {
				createExtraBar(activity);
			}
			ImageButton aboutMenu = null;
			LinearLayout extraLayout = null;
			if (extraButtonView != null) {
				aboutMenu = (ImageButton) extraButtonView.findViewById(R.id.about);
				extraLayout = (LinearLayout) extraButtonView.findViewById(R.id.buttons);
				if (extraLayout != null && aboutMenu != null)
					Logger.debug(TAG, "Extra buttons : " + extraLayout.toString() + " - About : " + aboutMenu.toString());
			}

			int minimumX = 0;

			// With no buttons, minimumX is the screen width, so the title shrinks only if it runs
			// past the screen edge.
			if (buttons.size() <= 0)
				minimumX = screenWidth;

			for (ImageButton button : buttons) {
				int[] location = new int[2];

				button.getLocationOnScreen(location);
				Logger.debug(TAG, "Button Location X=" + location[0] + " Y=" + location[1]);

				// Visibility before this pass; a fitting button that is not already VISIBLE is
				// copied to the extra bar instead of being shown.
				int w = button.getVisibility();

				if ((location[0] - button.getWidth()) > minX && (location[0] + button.getWidth()) < screenWidth) {
					if (extraButtonView != null && Config.getInstanceUseCustomMenuExtra()) {
						if (w != View.VISIBLE)
							addButtonToExtraBar(activity, aboutMenu, extraLayout, button);
						else {
							button.setVisibility(View.VISIBLE);
							// minimumX tracks the left edge of the leftmost visible button, which
							// later bounds the title.
							if (minimumX == 0 || minimumX > location[0])
								minimumX = location[0];
						}
					} else {
						button.setVisibility(View.VISIBLE);
						if (minimumX == 0 || minimumX > location[0])
							minimumX = location[0];
					}

				} else {
					// A button that does not fit is hidden and copied to the extra bar.
					button.setVisibility(View.INVISIBLE);
					Logger.debug(TAG, "Button :" + button.getId() + " Invisible : " + location[0] + " outside :" + minX + "/" + screenWidth);
					addButtonToExtraBar(activity, aboutMenu, extraLayout, button);
				}
			}
			// The extra bar's about button is hidden; it serves only as the layout-params template
			// for copies.
			if (aboutMenu != null)
				aboutMenu.setVisibility(View.INVISIBLE);


			// shrink the title so it does not overlap the first visible button
			TextView view = (TextView) activity.findViewById(R.id.app_name);
			if (view != null) {
				int[] location = new int[2];

				view.getLocationOnScreen(location);

				// Example: a title at x=0 that is 600 wide, with minimumX=400, gets width 400 and
				// a ratio of about 0.67, so normal text size; with minimumX=200 the ratio is about
				// 0.33, so small text. A width of 0 or less hides the title.
				if ((location[0] + view.getWidth()) > minimumX) {
					int newWidth = minimumX - location[0];
					if (newWidth > 0 && view.getWidth() > 0) {
						view.setWidth(newWidth);
						if (((double) newWidth / view.getWidth()) < 0.5)
							view.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constantes.SMALL_TEXT_SIZE);
						else
							view.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constantes.NORMAL_TEXT_SIZE);
					} else
						view.setVisibility(View.INVISIBLE);
				}
			}

			try {
				if (extraButtonView != null && aboutMenu != null && extraLayout != null) {
					if (Config.getInstanceUseCustomMenuExtra()) {
						// Each extra-bar button forwards its id to the activity's onClickId, so
						// the copies act like the originals because they carry the same ids.
						if (!extraButtonsDone && extraButtonsCount > 0) {
							Logger.debug(TAG, "Add Extra Bar");
							List<ImageButton> lbuttons = listView(extraButtonView, null, ImageButton.class);
							for (ImageButton b : lbuttons) {
								Logger.debug(TAG, "Add Extra Bar Listener :" + b.getId());
								b.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (activity instanceof IOnClickId)
											((IOnClickId) activity).onClickId(v.getId());
									}
								});
							}
							// The bar is added over the activity's root content view.
							View content = activity.findViewById(android.R.id.content);

							if (content instanceof ViewGroup)
								((ViewGroup) content).addView(extraButtonView);
						}
					}
				}
				// Set even when no bar was attached, so later calls never add one; an exception
				// thrown before this line leaves it false.
				extraButtonsDone = true;
			} catch (Exception e) {
				Logger.debug(TAG, "Exception :" + e);
			}
		}
	}

	/**
	 * Depth-first search that matches a view when its class name contains clazz's simple name, so
	 * subclasses such as LabelImageButton also count as ImageButton. A matching view is not
	 * searched further, and views are appended in tree order to the list that is passed in or
	 * newly created.
	 */
	private <T> List<T> listView(View viewTop, List<T> buttons, Class<T> clazz) {
		if (buttons == null)
			buttons = new ArrayList<T>();
		if (viewTop instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) viewTop).getChildCount(); i++) {
				View locView = ((ViewGroup) viewTop).getChildAt(i);
				if (locView != null)
					Logger.debug(TAG, "MCActionBar Ids: " + locView.getClass().getName() + " - " + locView.getId());
				if (locView != null && locView.getClass().getName().contains(clazz.getSimpleName()))
					buttons.add((T) locView);
				else if (locView instanceof ViewGroup) {
					buttons = listView(locView, buttons, clazz);
				}
			}
		}
		return buttons;
	}

	@Override
	public void setTitleFromCurrentCamera() {
		// In custom mode the title goes to the app_name TextView in the custom view; without a
		// current camera the title is left unchanged.
		if (customActionBar) {
			TextView view = (TextView) customView.findViewById(R.id.app_name);
			if (view != null) {
				if (Config.getInstanceCurrentCamera() != null)
					view.setText(Config.getInstanceCurrentCamera().getName());
				else
					Logger.debug(TAG, "getInstanceCurrentCamera returns null");
			} else
				Logger.warn(TAG, "app_name not Found");
		} else {
			if (actionBar != null) {
				if (Config.getInstanceCurrentCamera() != null)
					actionBar.setTitle(Config.getInstanceCurrentCamera().getName());
				else
					Logger.debug(TAG, "getInstanceCurrentCamera returns null");
			}
		}
	}

	@Override
	public void setTitle(String name) {
		if (name != null) {
			if (customActionBar) {
				TextView view = (TextView) customView.findViewById(R.id.app_name);
				if (view != null) {
					view.setText(name);
				}
			} else {
				if (actionBar != null)
					actionBar.setTitle(name);
			}
		}
	}

	@Override
	public void setTitle(int id) {
		// Resolves the string resource, then routes it like setTitle(String).
		Resources res = activity.getResources();
		if (res != null) {
			String name = res.getString(id);
			if (name != null) {
				if (customActionBar) {
					TextView view = (TextView) customView.findViewById(R.id.app_name);
					if (view != null) {
						view.setText(name);
					}
				} else {
					if (actionBar != null)
						actionBar.setTitle(name);
				}
			}
		}
	}

	public ActionBar getActionBar() {
		return actionBar;
	}

	/**
	 * This and the other display setters do nothing in custom mode or when there is no ActionBar.
	 */
	public void setDisplayShowHomeEnabled(boolean showHome) {
		if (actionBar != null && !customActionBar)
			actionBar.setDisplayShowHomeEnabled(showHome);
	}

	public void setDisplayUseLogoEnabled(boolean showLogo) {
		if (actionBar != null && !customActionBar)
			actionBar.setDisplayUseLogoEnabled(showLogo);
	}

	public void setIcon(int iconRes) {
		if (actionBar != null && !customActionBar)
			actionBar.setIcon(iconRes);
	}

	/**
	 * True only in standard mode with an existing ActionBar.
	 */
	public boolean getStandardMenu() {
		return !customActionBar && actionBar != null;
	}

	public void setHomeButtonEnabled(boolean enabled) {
		if (actionBar != null && !customActionBar)
			actionBar.setHomeButtonEnabled(enabled);
	}

	public void setDisplayHomeAsUpEnabled(boolean showUp) {
		if (actionBar != null && !customActionBar)
			actionBar.setDisplayHomeAsUpEnabled(showUp);
	}

	public void setHomeAsUpIndicator(Drawable indicator) {
		if (actionBar != null && !customActionBar)
			actionBar.setHomeAsUpIndicator(indicator);
	}

	public void setHomeAsUpIndicator(int resId) {
		if (actionBar != null && !customActionBar)
			actionBar.setHomeAsUpIndicator(resId);
	}
}
