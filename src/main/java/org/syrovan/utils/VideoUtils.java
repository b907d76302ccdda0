/*
 * Fits a camera picture or video frame into a container while keeping its aspect ratio, then sizes
 * and places Android views over that area. resizePicture does the aspect-ratio arithmetic and
 * returns a rectangle anchored at the origin. The resize-and-position methods feed it the camera's
 * video or photo size, write the result into the view's layout params and can move the view to one
 * of nine anchor points. The button helpers read that view's x, y and layout-param size back as
 * the video area, so they give sensible results only after it has been sized and placed; they lay
 * action buttons out on a three-row, four-column grid, by coordinates or by margins. Two
 * calculateInSampleSize variants pick power-of-two bitmap decode factors.
 */
package org.syrovan.utils;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.syrovan.camera.MjpegView;
import org.syrovan.camera.R;
import org.syrovan.camera.normal.MCActivity;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.live.LiveView;

/**
 * An VideoUtils class encapsulates the operations needed to 
 * resize or position the camera view
 */
public class VideoUtils {

	private static final String TAG = "VideoUtils";

	/**
	 * Returns the largest rectangle with the picture's aspect ratio that fits the container, with
	 * left and top at 0, so right and bottom are the width and height. If any of the four sizes is
	 * zero or negative it returns the full container unchanged.
	 */
	public static Rect resizePicture(int containerWidth, int containerHeight, int pictureWidth, int pictureHeight) {
		Logger.debug(TAG, "resizePicture - Container W/H: " + containerWidth + "/" + containerHeight);
		Logger.debug(TAG, "resizePicture - Picture   W/H: " + pictureWidth + "/" + pictureHeight);

		Rect rVideo = new Rect();
		rVideo.top = 0;
		
		rVideo.left = 0;
		rVideo.right = containerWidth;
		rVideo.bottom = containerHeight;


		if (pictureWidth <= 0 || pictureHeight <= 0 || containerWidth <= 0 || containerHeight <= 0) {
			return rVideo;
		}
		
		// Compute ratio
		float ratioVideo = (float)pictureWidth / pictureHeight;
		float ratioContainer = (float)containerWidth / containerHeight;
		Logger.debug(TAG, "resizePicture - Ratio Container/Picture : " + ratioContainer + "/" + ratioVideo);

		// A container wider than the picture means height is the limit, so the width is derived
		// from the full height; otherwise width is the limit. Example: container 1000x500 (ratio
		// 2.0) and picture 640x480 (ratio 1.333) give right = 500 * 1.333 = 666, bottom 500;
		// container 400x600 with picture 1920x1080 takes the else branch and gives bottom = 400 /
		// 1.778 = 225.
		if (ratioContainer > ratioVideo) {
			// Compute Right, keep Bottom
			float flTmp = (float)rVideo.bottom * ratioVideo;
			rVideo.right = (int)flTmp;
			// The cast truncates; a result outside 1..containerWidth falls back to the full
			// container width so the rectangle never exceeds the container.
			if (rVideo.right <= 0 || rVideo.right > containerWidth) {
				rVideo.right = containerWidth;
			}
			rVideo.bottom = containerHeight;
		} else {
			// Compute Bottom , keep Right
			float flTmp = (float)rVideo.right / ratioVideo;
			rVideo.bottom = (int)flTmp;
			if (rVideo.bottom <= 0 || rVideo.bottom > containerHeight) {
				rVideo.bottom = containerHeight;
			}
			rVideo.right = containerWidth;
		}
		
		// Display resize
		float ratio = 0;
		// This ratio is only used in the log; the guard avoids dividing by a zero height.
		if (rVideo.bottom > 0) {
			ratio = (float)rVideo.right /  (float)rVideo.bottom;
		}		
		Logger.debug(TAG, "resizePicture - Size Picture Right / Bottom : " + rVideo.right + "/" + rVideo.bottom + " - " + ratio);
			
		return rVideo;
	}
		
	
	
	/**
	 * Shared by the public resize-and-position wrappers. Returns an empty rectangle and leaves the
	 * view alone when camera or view is null or the container has no size. videoMode selects the
	 * camera's video dimensions, otherwise its photo dimensions. position and videoMode are
	 * dereferenced, so both must be non-null.
	 */
	private static Rect resizeAndPositionView (Camera camera, Boolean videoMode, int widthContainer, int heightContainer, View theView, PositionLineColumn position) {
		Logger.debug(TAG, "resizeAndPositionView");
		
		Rect rVideo = new Rect();
		
		if (camera == null || theView == null || widthContainer <= 0 || heightContainer <= 0) {
			return rVideo;
		}
		
		if (videoMode) {
			rVideo = resizePicture(widthContainer, heightContainer, camera.getVideoWidth(), camera.getVideoHeight());
		} else {
			rVideo = resizePicture(widthContainer, heightContainer, camera.getPhotoWidth(), camera.getPhotoHeight());
		}
		
		// NONE returns the fitted rectangle without resizing or moving the view.
		if (position.equals(PositionLineColumn.NONE)) {
			return rVideo;
		}
		
		Logger.debug(TAG, "resizeAndPositionView - Rectangle T,L-B,R : " + rVideo.top + "," + rVideo.left + " - " + rVideo.bottom + "," + rVideo.right);
		
		int widthVideo = rVideo.right - rVideo.left;
		int heightVideo = rVideo.bottom - rVideo.top;

		// The fitted size is written into the existing layout params; the requestLayout call at
		// the end makes it take effect.
		theView.getLayoutParams().width = widthVideo;
		theView.getLayoutParams().height = heightVideo;

		float f, x, y;

		// DEFAULT reads the view's current coordinates and writes them back unchanged, so only the
		// size changes.
		if (position.equals(PositionLineColumn.DEFAULT)) {

			x= theView.getX();
			y= theView.getY();
			
			Logger.debug(TAG, "resizeAndPositionView - Position X,Y : " + x + "," + y + " - " + position);
			theView.setX(x);
			theView.setY(y);

		} else {
			
			// Position
			x= theView.getX();
			y= theView.getY();		
			
			// Each anchor places the fitted view inside the container using the leftover space:
			// none for the near edge, half for the middle, all of it for the far edge. Example
			// with container 1000x500 and a 666x500 view: CENTER gives x = (1000 - 666) / 2 = 167,
			// y = 0; EAST gives x = 334.
			switch (position) {
			case NONE:
				break;
			case NORTH_WEST:
				// Left,Top
				x = 0.0f;
				y = 0.0f;
				break;
			case WEST:
				// Left,Middle
				x = 0.0f;
				f = heightContainer - heightVideo;
				y = f / (float) 2;
				break;
			case SOUTH_WEST:						
				// Left,Bottom
				x = 0.0f;
				f = heightContainer - heightVideo;
				y = f / (float) 1;						
				break;
			case NORTH:		
				// Middle,Top
				f = widthContainer - widthVideo;
				x = f / (float) 2;
				y = 0.0f;
				break;
			case CENTER:
				// Middle, Middle	
				f = widthContainer - widthVideo;
				x = f / (float) 2;
				f = heightContainer - heightVideo;
				y = f / (float) 2;						

				break;
			case SOUTH:							
				// Middle,Bottom
				f = widthContainer - widthVideo;
				x = f / (float) 2;
				f = heightContainer - heightVideo;
				y = f / (float) 1;	

				break;
			case NORTH_EAST:
				// Right, Top
				f = widthContainer - widthVideo;
				x = f / (float) 1;
				y = 0.0f;
				break;
			case EAST:							
				// Right, Middle
				f = widthContainer - widthVideo;
				x = f / (float) 1;
				f = heightContainer - heightVideo;
				y = f / (float) 2;

				break;
			case SOUTH_EAST:				
				// Right, Bottom
				f = widthContainer - widthVideo;
				x = f / (float) 1;
				f = heightContainer - heightVideo;
				y = f / (float) 1;		

				break;
			default:
				break;
			}

			Logger.debug(TAG, "resizeAndPositionView - Position X,Y : " + x + "," + y + " - " + position);
			theView.setX(x);
			theView.setY(y);

		}

		theView.requestLayout();
		
		return rVideo;		
	}

	/**
	 * After resizing, passes the displayed width and height to the MJPEG view. When camera is null
	 * or the container size is not positive, the empty rectangle makes this pass 0 and 0.
	 */
	public static void resizeAndPositionMjpegView (Camera camera, Boolean videoMode, int widthContainer, int heightContainer, MjpegView theView, PositionLineColumn position) {
		Logger.debug(TAG, "resizeAndPositionMjpegView");
		Rect displayedArea = resizeAndPositionView(camera, videoMode, widthContainer, heightContainer, theView, position);
		if (theView != null) {
			Logger.debug(TAG, "resizeAndPositionMjpegView -  Right,Bottom :" + displayedArea.right + "," + displayedArea.bottom);
			theView.setPictureDimension(displayedArea.right, displayedArea.bottom);
		}
	}

	public static void resizeAndPositionLiveView (Camera camera, Boolean videoMode, int widthContainer, int heightContainer, LiveView theView, PositionLineColumn position) {
		resizeAndPositionView(camera, videoMode, widthContainer, heightContainer, theView, position);
	}

	public static void resizeAndPositionImageView (Camera camera, Boolean videoMode, int widthContainer, int heightContainer, ImageView theView, PositionLineColumn position) {
		resizeAndPositionView(camera, videoMode, widthContainer, heightContainer, theView, position);
	}

	public static void resizeAndPositionVideoView (Camera camera, Boolean videoMode, int widthContainer, int heightContainer, VideoView theView, PositionLineColumn position) {
		resizeAndPositionView(camera, videoMode, widthContainer, heightContainer, theView, position);
	}
	
	@Deprecated
	public static void resizeAndPositionTextView (Camera camera, Boolean videoMode, int widthContainer, int heightContainer, TextView theView, PositionLineColumn position) {
		resizeAndPositionView(camera, videoMode, widthContainer, heightContainer, theView, position);
		
	}	

	/**
	 * Makes the text view overlay the source view: same x and y and the same layout-param width
	 * and height. The returned rectangle is in parent coordinates, unlike resizePicture's
	 * origin-anchored one. Either argument null yields an empty rectangle and no change.
	 */
	public static Rect resizeAndPositionTextView (TextView tvTextView, View vSrc) {
		Logger.debug(TAG, "resizeAndPositionTextView");
		
		Rect rVideo = new Rect();
		
		if (tvTextView == null || vSrc == null) {
			return rVideo;
		}
		
		// Position textView		
		rVideo.left = (int) vSrc.getX();
		rVideo.top = (int) vSrc.getY();		
		rVideo.right = rVideo.left + vSrc.getLayoutParams().width;
		rVideo.bottom = rVideo.top + vSrc.getLayoutParams().height;			
				
		tvTextView.getLayoutParams().width = rVideo.right - rVideo.left;
		tvTextView.getLayoutParams().height = rVideo.bottom - rVideo.top;		

		tvTextView.setX(rVideo.left);
		tvTextView.setY(rVideo.top);
	
		Logger.debug(TAG, "resizeAndPositionTextView - Top,Left-Bottom,Right : "
				+ rVideo.top + "," + rVideo.left + "-" + rVideo.bottom + "," + rVideo.right);
		

		tvTextView.requestLayout();
		
		return rVideo;
	}
		
	/**
	 * Computes margins that place one button in a cell of a rowCount by colCount grid over the
	 * video rectangle. Both counts must be above 1, since integer division by count - 1 would
	 * throw. The horizontal and vertical checks below are independent, so each of the nine values
	 * tested sets one horizontal and one vertical pair. Margins are applied only when the layout
	 * params are MarginLayoutParams; otherwise the button is left as is.
	 */
	private static void marginActionButton(Rect rVideo, View buttonView,
			int rowCount, int colCount, PositionSquare position) {
	
		// Control the availability of objects
		if (buttonView == null) {
			Logger.trace( TAG, "marginActionButton - buttonView is null");
			return;
		}

		Rect rButton = new Rect();

		rButton.left = 0;
		rButton.top = 0;
		rButton.right = buttonView.getWidth();
		rButton.bottom = buttonView.getHeight();
		
		int leftMargin_define = 0, rightMargin_define = 0, topMargin_define = 0, bottomMargin_define = 0;

		int width = buttonView.getWidth();
		int height = buttonView.getHeight();

		int widthContainer = rVideo.right - rVideo.left;
		// widthColumn and heightRow are one grid step minus the button size. Example: video
		// 900x600, button 100x100, 4 columns and 3 rows give widthColumn = 900 / 3 - 100 = 200 and
		// heightRow = 600 / 2 - 100 = 200.
		int widthColumn = (widthContainer / (colCount - 1)) - width ;
		
		int heightContainer = rVideo.bottom - rVideo.top;			
		int heightRow = (heightContainer / (rowCount - 1)) - height;

		// right justify (horizontal)
		if (position.equals(PositionSquare.TOP_RIGHT)||position.equals(PositionSquare.MIDDLE_RIGHT)||position.equals(PositionSquare.BOTTOM_RIGHT)) {
			// With the example numbers, a right position gets a left margin of 200 - 100 = 100.
			leftMargin_define = widthColumn - width;
			rightMargin_define = 0;
		}

		// Center justify
		if (position.equals(PositionSquare.TOP_CENTER)||position.equals(PositionSquare.MIDDLE_CENTER) ||position.equals(PositionSquare.BOTTOM_CENTER)) {
			// With the example numbers, a center position gets right = 100 / 3 = 33 and left = 200
			// - 33 = 167.
			rightMargin_define = width / (colCount - 1);
			leftMargin_define = widthColumn - rightMargin_define;
		}

		// left justify (horizontal)
		if (position.equals(PositionSquare.TOP_LEFT)||position.equals(PositionSquare.MIDDLE_LEFT) || position.equals(PositionSquare.BOTTOM_LEFT)) {
			leftMargin_define = rVideo.left;
			rightMargin_define = 0;
		}

		// bottom justify
		if (position.equals(PositionSquare.BOTTOM_LEFT)||position.equals(PositionSquare.BOTTOM_CENTER)||position.equals(PositionSquare.BOTTOM_RIGHT)) {
			// With the example numbers, a bottom position gets a top margin of 200 - 100 = 100.
			topMargin_define = heightRow - height;
			bottomMargin_define = 0;
		}

		// Middle justify
		if (position.equals(PositionSquare.MIDDLE_LEFT)||position.equals(PositionSquare.MIDDLE_CENTER)||position.equals(PositionSquare.MIDDLE_RIGHT)) {
			// With the example numbers, a middle position gets bottom = 100 / 2 = 50 and top = 200
			// - 50 = 150.
			bottomMargin_define = height / (rowCount - 1);
			topMargin_define = heightRow - bottomMargin_define;
		}
		
		// Top justify
		if (position.equals(PositionSquare.TOP_LEFT)||position.equals(PositionSquare.TOP_CENTER) || position.equals(PositionSquare.TOP_RIGHT)) {
			topMargin_define = rVideo.top;
			bottomMargin_define = 0;
		}

		// Small videos or large buttons can drive the subtractions negative, so each margin is
		// clamped to 0.
		if (leftMargin_define < 0) {
			leftMargin_define = 0;
		}
		if (topMargin_define < 0) {
			topMargin_define = 0;
		}
		if (rightMargin_define < 0) {
			rightMargin_define = 0;
		}
		if (bottomMargin_define < 0) {
			bottomMargin_define = 0;
		}

		// setLayoutParams is called after mutating the params so the view lays itself out again
		// with the new margins.
		if (buttonView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) buttonView.getLayoutParams();
			lp.setMargins(leftMargin_define, topMargin_define, rightMargin_define,
					bottomMargin_define);
			buttonView.setLayoutParams(lp);
		} else {
			if (buttonView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) buttonView.getLayoutParams();
				lp.setMargins(leftMargin_define, topMargin_define, rightMargin_define,
						bottomMargin_define);
				buttonView.setLayoutParams(lp);
			} else {
				if (buttonView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) buttonView.getLayoutParams();
					lp.setMargins(leftMargin_define, topMargin_define,
							rightMargin_define, bottomMargin_define);
					buttonView.setLayoutParams(lp);
				} else {
					if (buttonView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
						ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) buttonView.getLayoutParams();
						lp.setMargins(leftMargin_define, topMargin_define,
								rightMargin_define, bottomMargin_define);
						buttonView.setLayoutParams(lp);
					}
				}

			}
		}

	}
		
	// =====================================================================================
	// Set position for each action button by applying a margin
	public static void marginActionButtons( MCActivity activity, View videoView) {
		
      	// The video area comes from the view's x, y and layout-param width and height, not from
      	// its measured size. focusfar and upward share TOP_CENTER, and focusnear and downward
      	// share BOTTOM_CENTER, so each pair gets identical margins. activity must be non-null;
      	// buttons not found are skipped by marginActionButton.
      	if (videoView != null) {
			// Extract video process Rect
			Rect rVideo = new Rect();
			rVideo.left = (int)videoView.getX();
			rVideo.top = (int)videoView.getY();
			rVideo.right = rVideo.left + videoView.getLayoutParams().width;
			rVideo.bottom = rVideo.top + videoView.getLayoutParams().height;

			marginActionButton(rVideo, activity.findViewById(R.id.zoomin), 3, 4, PositionSquare.TOP_LEFT);
			marginActionButton(rVideo, activity.findViewById(R.id.focusfar), 3, 4, PositionSquare.TOP_CENTER);			
			marginActionButton(rVideo, activity.findViewById(R.id.upward), 3, 4, PositionSquare.TOP_CENTER);
			marginActionButton(rVideo, activity.findViewById(R.id.recordButton), 3, 4, PositionSquare.TOP_RIGHT);
			marginActionButton(rVideo, activity.findViewById(R.id.backward), 3, 4, PositionSquare.MIDDLE_LEFT);
			marginActionButton(rVideo, activity.findViewById(R.id.homeward), 3, 4, PositionSquare.MIDDLE_CENTER);
			marginActionButton(rVideo, activity.findViewById(R.id.forward), 3, 4, PositionSquare.MIDDLE_RIGHT);
			marginActionButton(rVideo, activity.findViewById(R.id.zoomout), 3, 4, PositionSquare.BOTTOM_LEFT);
			marginActionButton(rVideo, activity.findViewById(R.id.focusnear), 3, 4, PositionSquare.BOTTOM_CENTER);
			marginActionButton(rVideo, activity.findViewById(R.id.downward), 3, 4, PositionSquare.BOTTOM_CENTER);
			marginActionButton(rVideo, activity.findViewById(R.id.power), 3, 4, PositionSquare.BOTTOM_RIGHT);
      	}
	}
	
	

	/**
	 * Handles the horizontal anchor first and then the vertical one, each setting x or y; CENTER
	 * sets both, so a vertical CENTER overrides the x set before it. Any anchor other than WEST,
	 * CENTER, NORTH, SOUTH or SOUTH_EAST returns without moving the button.
	 */
	@Deprecated
	private static void positionActionButton(Rect rVideo, View buttonView, PositionLineColumn horizontal, PositionLineColumn vertical) {
	
		// Control the availability of objects
		if (buttonView == null) {
			Logger.trace( TAG, "positionActionButton - buttonView is null");
			return;
		}
	
		Rect rButton = new Rect();
	
		rButton.left = 0;
		rButton.top = 0;
		rButton.right = buttonView.getWidth();
		rButton.bottom = buttonView.getHeight();
		
		// Inform button size
	
		int width = buttonView.getWidth();
	
		// Inform button position
		float x = 0;
		float y = 0;
		
		PositionLineColumn aEnum[] = new PositionLineColumn[] {horizontal,vertical};
		
		for (PositionLineColumn position:aEnum) {
		
			switch (position) {
			case WEST:
				x = rVideo.left + rButton.width() * 0.0f;
				break;
			case CENTER:
				// Middle, Middle
				x = rVideo.left + (rVideo.right - rVideo.left) / (2) - rButton.width() / 2;
				y = rVideo.top + (rVideo.bottom - rVideo.top) / (2) - rButton.height() / 2;
				break;
			case NORTH:
				y = rVideo.top + rButton.height() * 0.0f;
				break;
			case SOUTH:
				y = rVideo.bottom - 1.0f * rButton.height();
			
				break;
			case SOUTH_EAST:
				x = rVideo.right - 1.0f * rButton.width();
				break;
				
			default:
				return;
			}
		}
		
		buttonView.setX(x);
		buttonView.setY(y);
	}

	/**
	 * Places a button on a grid over the video rectangle using 1-based posX and posY. The first
	 * and last column or row sit flush with the video edge; inner ones center the button on the
	 * grid line at (pos - 1) / (count - 1) of the span, in integer arithmetic. Example: video x
	 * from 0 to 900, 4 columns, button 100 wide, posX 2 gives x = 1 * 900 / 3 - 100 / 2 = 250.
	 */
	private static void positionActionButton(Rect rVideo, View buttonView, int rowCount, int colCount, int posY, int posX) {
		
		// Control the availability of objects
		if (buttonView == null) {
			Logger.trace( TAG, "positionActionButton - buttonView is null");
			return;
		}

		Rect rButton = new Rect();

		rButton.left = 0;
		rButton.top = 0;
		rButton.right = buttonView.getWidth();
		rButton.bottom = buttonView.getHeight();

		// Inform button size
		int width = buttonView.getWidth();

		// Inform button position
		float x = 0;
		float y = 0;
	
		// X Position
		if (posX == 1) {
			x = rVideo.left + rButton.width() * 0.0f;
		} else {
			if (posX == colCount) {
				x = rVideo.right - 1.0f * rButton.width();
			} else {
				// Middle, Middle
				x = rVideo.left + (posX - 1) * (rVideo.right - rVideo.left) / (colCount - 1) - rButton.width() / 2;
			}
		}

		// Y Position
		if (posY == 1) {
			y = rVideo.top + rButton.height() * 0.0f;
		} else {
			if (posY == rowCount) {
				y = rVideo.bottom - 1.0f * rButton.height();
			} else {
				// Middle, Middle
				y = rVideo.top + (posY - 1) * (rVideo.bottom - rVideo.top) / (rowCount - 1) - rButton.height() / 2;
			}
		}

		buttonView.setX(x);
		buttonView.setY(y);
	}

	// =====================================================================================
	// Set position for each action button in relation to the view
	public static void positionActionButtons(MCActivity activity, View videoView) {
			
		// Extract video process Rect
		
		if (videoView != null) {
			// The video area is read the same way as in marginActionButtons. The middle row places
			// buttons only in columns 1, 3 and 4, leaving column 2 of that row empty.
			Rect rVideo = new Rect();
			rVideo.left = (int)videoView.getX();
			rVideo.top = (int)videoView.getY();
			rVideo.right = rVideo.left + videoView.getLayoutParams().width;
			rVideo.bottom = rVideo.top + videoView.getLayoutParams().height;

	      	//=====================================================================
	      	// Top row
	      	positionActionButton(rVideo, activity.findViewById(R.id.zoomin), 3, 4, 1, 1);
	      	positionActionButton(rVideo, activity.findViewById(R.id.focusfar), 3, 4, 1, 2);
	      	positionActionButton(rVideo, activity.findViewById(R.id.upward), 3, 4, 1, 3);
	      	positionActionButton(rVideo, activity.findViewById(R.id.recordButton), 3, 4, 1, 4);
	      	// Middle row
	      	positionActionButton(rVideo, activity.findViewById(R.id.backward), 3, 4, 2, 1);
	      	positionActionButton(rVideo, activity.findViewById(R.id.homeward), 3, 4, 2, 3);
	      	positionActionButton(rVideo, activity.findViewById(R.id.forward), 3, 4, 2, 4);
	      	//=====================================================================
	      	// Bottom row
	      	positionActionButton(rVideo, activity.findViewById(R.id.zoomout), 3, 4, 3, 1);
	      	positionActionButton(rVideo, activity.findViewById(R.id.focusnear), 3, 4, 3, 2);
	      	positionActionButton(rVideo, activity.findViewById(R.id.downward), 3, 4, 3, 3);
	      	positionActionButton(rVideo, activity.findViewById(R.id.power), 3, 4, 3, 4);
		}
	}

	/**
	 * Only WEST (the video's top-left corner) and SOUTH_EAST (the button flush with the video's
	 * bottom-right corner, using the button's layout-param size) move the button; other positions
	 * only request a layout.
	 */
	@Deprecated
	// =====================================================================================
	public static void positionButtonView (View buttonView, View videoView, PositionLineColumn position) {
		
		// Control the availability of objects
		if (buttonView == null || videoView == null) {
			return;
		}

		// Extract video process Rect
		Rect rVideo = new Rect();
		rVideo.left = (int)videoView.getX();
		rVideo.top = (int)videoView.getY();
		rVideo.right = rVideo.left + videoView.getLayoutParams().width;
		rVideo.bottom = rVideo.top + videoView.getLayoutParams().height;			

		Rect rButton = new Rect();
		rButton.left = 0;
		rButton.top = 0;
		rButton.right = buttonView.getLayoutParams().width;
		rButton.bottom = buttonView.getLayoutParams().height;			
				
		Logger.debug(TAG, "positionButtonView : " + rButton.right + "/" + rButton.bottom);
		
		if (position.equals(PositionLineColumn.WEST)) {
			buttonView.setX(rVideo.left);
			buttonView.setY(rVideo.top);
		} else {
			if (position.equals(PositionLineColumn.SOUTH_EAST)) {
				buttonView.setX(rVideo.right - rButton.width());
				buttonView.setY(rVideo.bottom - rButton.height());				
			}
		}
		
		buttonView.requestLayout();
	}	
	
	// =====================================================================================
	public static void resizePositionAndScaleView(Camera camera, Boolean videoMode, int widthContainer, int heightContainer, ImageView theView, PositionLineColumn position) {

		// Control the availability of objects
		if (camera == null || theView == null) {
			return;
		}

		// The shared photo scale in Config is set to 1 before the matrix is built from it,
		// replacing any scale stored there earlier; the resize and anchor step then runs as for
		// the other views.
		Matrix matrix = new Matrix();
		Config.setInstancePhotoScale(1);

		float scale = Config.getInstancePhotoScale();
		matrix.setScale(scale, scale);
		theView.setImageMatrix(matrix);

		resizeAndPositionView (camera, videoMode, widthContainer, heightContainer, theView, position);
	}

	// =====================================================================================
	public static void resizeView(Camera camera, Boolean videoMode, int widthContainer, int heightContainer, View theView) {

		// Sizes the view to the fitted picture without moving it. Right and bottom serve as width
		// and height because resizePicture anchors its rectangle at 0,0. The container size is not
		// checked here; when it is not positive, resizePicture returns the container size
		// unchanged.
		if (camera == null || theView == null) {
			return;
		}
		
		Rect rVideo = new Rect();
		if (videoMode) {
			rVideo = resizePicture(widthContainer, heightContainer, camera.getVideoWidth(), camera.getVideoHeight());
		} else {
			rVideo = resizePicture(widthContainer, heightContainer, camera.getPhotoWidth(), camera.getPhotoHeight());			
		}
		
	
		theView.getLayoutParams().width = rVideo.right;
		theView.getLayoutParams().height = rVideo.bottom;
		
		theView.requestLayout();
		
		return;
	}
	
	
	/**
	 * Picks a power-of-two decode factor from the given video size rather than from the options'
	 * out fields. The loop doubles inSampleSize until both reduced dimensions fall below the
	 * required size, then steps back once, giving the largest power of two at which at least one
	 * dimension still meets the requirement. Example: 1920x1080 with required 480x270 tries 1, 2,
	 * 4 (480x270 still meets it), stops at 8 (240x135) and returns 4. Returns 1 when a required
	 * size is not positive or the source is already smaller.
	 */
	public static int calculateInSampleSize (BitmapFactory.Options options, int widthVideo, int heightVideo, int widthRequired, int heightRequired) {
		
		int inSampleSize = 1;
		
		if (widthRequired > 0 && heightRequired > 0) {

			// Raw height and width of image
			int rawHeight = heightVideo;
			int rawWidth = widthVideo;		

			// With positive required sizes the options leave this method with inJustDecodeBounds
			// false, ready for a full decode; otherwise the options are not touched.
			options.inJustDecodeBounds = true;

			options.outHeight = widthRequired;
			options.outWidth = heightRequired;

			if (rawHeight >= heightRequired || rawWidth >= widthRequired) {
				
				int inSampleHeight = 1 * (rawHeight / 1);
				int inSampleWidth = 1 * (rawWidth / 1);

				// Double the sample size until the picture is smaller than the required size,
				// then keep the previous value
				while (inSampleHeight >= heightRequired || inSampleWidth >= widthRequired) {
					Logger.debug(TAG, "calculateInSampleSize - inSampleSize : " + inSampleSize);
					inSampleSize *= 2;
					
					inSampleHeight = 1 * (rawHeight / inSampleSize);
					inSampleWidth = 1 * (rawWidth / inSampleSize);					
				}
								
				if (inSampleSize > 1) {
					inSampleSize /= 2;
				}
			}

			options.inJustDecodeBounds = false;
		}
		
		return inSampleSize;
	}
	
	// Calculate an inSampleSize for use in a {@link
	 // BitmapFactory.Options} object when decoding bitmaps using the decode
	 // methods in {@link BitmapFactory}. This implementation returns the
	 // smallest power of 2 that brings the raw size (options.outWidth /
	 // options.outHeight) within the requested size plus one pixel.
	 //
	 // @param options An options object with out* params already populated (run
	 // through a decode* method with inJustDecodeBounds==true
	 // @param reqWidth The requested maximum width
	 // @param reqHeight The requested maximum height
	 // @return The value to be used for inSampleSize
	
	public static int calculateInSampleSize (BitmapFactory.Options options, int reqWidth, int reqHeight) {
		
		// Adjust width
		reqWidth++;
		reqHeight++;

		// Raw height and width of image
		final int rawHeight = options.outHeight;
		final int rawWidth = options.outWidth;
		int inSampleSize = 1;

		// Example: raw 1920x1080 with a request of 480x270 becomes 481x271 after the increment;
		// 1920 and 960 exceed 481, but at 4 both 480 and 270 fit, so 4 is returned. A raw size
		// already within the request returns 1.
		if (rawHeight > reqHeight || rawWidth > reqWidth) {

			while ((rawHeight / inSampleSize) > reqHeight || (rawWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		// Clears the bounds-only flag so the caller's next decode with these options loads pixels.
		options.inJustDecodeBounds = false;

		return inSampleSize;
	}
}
