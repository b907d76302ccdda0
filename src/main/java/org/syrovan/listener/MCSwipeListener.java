/*
 * Hands every touch to a GestureDetector and turns its tap, double-tap, long-press and fling
 * reports into empty hook methods that subclasses override. The inner listener calls back through
 * the outer instance and passes the view given to the constructor, not the one handed to onTouch.
 */
package org.syrovan.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.syrovan.utils.Logger;

public class MCSwipeListener implements View.OnTouchListener
{
	private final static String TAG = MCSwipeListener.class.getSimpleName();

	private final GestureDetector gestureDetector;
	private View view;

	public MCSwipeListener(Context context, View view)
	{
		this.view = view;
		this.gestureDetector = new GestureDetector(context, new InsideSwipeListener());
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		// The view keeps sending a gesture only if the detector reports its first event as
		// handled.
		return gestureDetector.onTouchEvent(motionEvent);
	}

	public void onSwipeToBottom(View view)
	{
	}

	public void onSwipeToLeft(View view)
	{
	}

	public void onSwipeToRight(View view)
	{
	}

	public void onSwipeToTop(View view)
	{
	}

	public void onClick(View view)
	{
	}

	public void onDoubleClick(View view)
	{
	}

	public void onLongClick(View view)
	{
	}

	private final class InsideSwipeListener extends GestureDetector.SimpleOnGestureListener
	{
		private static final int SWIPE_THRESHOLD = 100;
		private static final int SWIPE_VELOCITY_THRESHOLD = 100;
		private final String TAG = InsideSwipeListener.class.getSimpleName();

		public InsideSwipeListener()
		{
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			// Claiming the down event makes the detector return true for it, so the later events
			// of the gesture arrive.
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			// The detector also reports the first tap of a double tap here, so onClick comes
			// before onDoubleClick.
			onClick(view);
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			onDoubleClick(view);
			return super.onDoubleTap(e);
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
			onLongClick(view);
			super.onLongPress(e);
		}

		@Override
		public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float sx, float sy)
		{
			boolean boolResult = false;
			try
			{
				float diffY = motionEvent2.getY() - motionEvent1.getY();
				float diffX = motionEvent2.getX() - motionEvent1.getX();
				if ((Math.abs(diffX) > Math.abs(diffY)))
				{
					// Distance is in pixels and velocity in pixels per second. A fling of 150 px
					// right and 40 px down at 800 px/s triggers onSwipeToRight; the same fling at
					// 50 px/s triggers nothing.
					if ((Math.abs(diffX) > SWIPE_THRESHOLD) && (Math.abs(sx) > SWIPE_VELOCITY_THRESHOLD))
					{
						if (diffX > 0)
							onSwipeToRight(view);
						else
							onSwipeToLeft(view);
					}
				}
				else if ((Math.abs(diffY) > SWIPE_THRESHOLD) && (Math.abs(sy) > SWIPE_VELOCITY_THRESHOLD))
				{
					if (diffY > 0)
						onSwipeToBottom(view);
					else
						onSwipeToTop(view);
				}
				// True is returned for every fling that gets this far, swipe or not; only an
				// exception leaves it false.
				boolResult = true;
			}
			catch (Exception e)
			{
				Logger.debug(TAG, "onFling " + e);
			}

			return (boolResult);
		}
	}
}
