/*
 * Sorts single-finger gestures on a view into click, drag and four-way swipe callbacks, and
 * two-finger pinches into zoom callbacks, all of them empty hooks for subclasses. onTouch stores
 * the event point in pointCurrent before it feeds the ScaleGestureDetector, so the inner scale
 * listener reads this event's position together with pointBegin from the last ACTION_DOWN. The
 * movement field links the two paths: ACTION_DOWN sets MOVE, a pinch sets ZOOM, and ACTION_UP
 * classifies the gesture only while it is still MOVE.
 */
package org.syrovan.listener;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import org.syrovan.config.Config;
import org.syrovan.utils.Logger;

public class MCScaleListener implements View.OnTouchListener
{
	private static final String TAG = MCScaleListener.class.getSimpleName();

	/**
	 * Offsets below this many pixels on both axes count as a click, not a move.
	 */
	private final static int CLICK_AREA = 3;
	/**
	 * A swipe needs more than 100 px along its main axis in under 200 ms from down to up; shorter
	 * or slower drags are reported through onMove.
	 */
	private final static int SWIPE_THRESHOLD = 100;
	private final static int SWIPE_MILLIS_THRESHOLD = 200;

	private final ScaleGestureDetector scaleGestureDetector;
	private Movement movement;
	private long milliBegin;
	private long milliEnd;
	private PointF pointBegin;
	private PointF pointEnd;
	private PointF pointCurrent;
	private View view;

	public MCScaleListener(Context context, View view)
	{
		this.view = view;
		this.scaleGestureDetector = new ScaleGestureDetector(context, new InsideScaleListener());
		this.movement = Movement.NONE;
		this.pointEnd = new PointF();
		this.pointBegin = new PointF();
		this.milliBegin = 0;
		this.milliEnd = 0;
	}

	private void tracePoint(String strMessage, PointF point)
	{
		Logger.debug(TAG, strMessage + " : " + point.x + "/" + point.y);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		this.pointCurrent = new PointF(motionEvent.getX(), motionEvent.getY());
		this.tracePoint("onTouch currentPoint", this.pointCurrent);
		this.scaleGestureDetector.onTouchEvent(motionEvent);

		int action = motionEvent.getAction();
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				{
					Logger.debug(TAG, "onTouch ACTION_DOWN");
					this.pointBegin.set(this.pointCurrent);
					this.pointEnd.set(this.pointCurrent);
					this.milliBegin = this.milliEnd = motionEvent.getEventTime();
					this.movement = Movement.MOVE;
				}
				break;

			case MotionEvent.ACTION_UP:
				{
					Logger.debug(TAG, "onTouch ACTION_UP");
					if (this.movement == Movement.MOVE)
					{
						this.milliEnd = motionEvent.getEventTime();

						int moveX = (int) (this.pointCurrent.x - this.pointBegin.x);
						int moveY = (int) (this.pointCurrent.y - this.pointBegin.y);
						long moveT = this.milliEnd - this.milliBegin;

						Logger.debug(TAG, "onTouch ACTION_UP " + this.movement + " " + moveT + " " + moveX + "/" + moveY);
						// Example: down at 10/10 and up at 160/30 after 150 ms gives moveX 150 and
						// moveY 20; the horizontal axis wins, and 150 > 100 with 150 ms < 200 ms,
						// so onSwipeToRight runs. The same path over 250 ms gives onMove(150, 20),
						// and a 2 px shift gives onClick. With the move-picture setting off, every
						// release ends in onClick.
						if (Config.getInstanceEnableMovePicture() && ((Math.abs(moveX) >= CLICK_AREA) || (Math.abs(moveY) >= CLICK_AREA)))
						{
							if (Math.abs(moveX) > Math.abs(moveY))
							{
								if ((Math.abs(moveX) > SWIPE_THRESHOLD) && (moveT < SWIPE_MILLIS_THRESHOLD))
								{
									if (moveX > 0)
										this.onSwipeToRight(view);
									else
										this.onSwipeToLeft(view);
								}
								else
									this.onMove(view, moveX, moveY);
							}
							else
							{
								if ((Math.abs(moveY) > SWIPE_THRESHOLD) && (moveT < SWIPE_MILLIS_THRESHOLD))
								{
									if (moveY > 0)
										this.onSwipeToBottom(view);
									else
										this.onSwipeToTop(view);
								}
								else
									this.onMove(view, moveX, moveY);
							}
						}
						else
						{
							this.onClick(view);
						}
						// Resetting to NONE means a stray second ACTION_UP produces no further
						// callback.
						this.movement = Movement.NONE;
					}
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				{
					Logger.debug(TAG, "onTouch ACTION_POINTER_UP");
					// Lifting one finger of several clears MOVE, so the final ACTION_UP reports
					// neither a click nor a move.
					this.movement = Movement.NONE;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				{
					Logger.debug(TAG, "onTouch ACTION_MOVE");
					if ((this.movement == Movement.MOVE))
					{
						// Offsets add up from the down point, not from the previous move event,
						// and this path does not check the move-picture setting.
						int moveX = (int) (this.pointCurrent.x - this.pointBegin.x);
						int moveY = (int) (this.pointCurrent.y - this.pointBegin.y);
						Logger.debug(TAG, "onTouch ACTION_MOVE : " + moveX + "/" + moveY);
						if ((Math.abs(moveX) >= CLICK_AREA) || (Math.abs(moveY) >= CLICK_AREA))
							this.onMove(view, moveX, moveY);
					}
				}
				break;
		}
		
		return true;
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

	public void onMove(View view, float moveX, float moveY)
	{
	}

	public void onClick(View view)
	{
	}

	public void onZoomIn(View view, float scaleX, float scaleY, float pointBeginX, float pointBeginY, float pointCurrentX, float pointCurrentY)
	{
	}

	public void onZoomOut(View view, float scaleX, float scaleY, float pointBeginX, float pointBeginY, float pointCurrentX, float pointCurrentY)
	{
	}

	private final class InsideScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		private final String TAG = InsideScaleListener.class.getSimpleName();
		private float spanBeginX;
		private float spanBeginY;

		public InsideScaleListener()
		{
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			float spanCurrentX = detector.getCurrentSpanX();
			float spanCurrentY = detector.getCurrentSpanY();

			float movCurrentX = pointCurrent.x;
			float movBeginX = pointBegin.x;
			float movCurrentY = pointCurrent.y;
			float movBeginY = pointBegin.y;

			Logger.debug(this.TAG, "onScale Span  : " + this.spanBeginX + "/" + this.spanBeginY + " - " + spanCurrentX + "/" + spanCurrentY);
			tracePoint("onScale currentPoint", pointCurrent);

			// A zero starting span would make the ratios below infinite or NaN, so the event is
			// left unhandled instead.
			if ((this.spanBeginX == 0) || (this.spanBeginY == 0))
				return (false);

			// Ratios are taken against the span captured in onScaleBegin, so they cover the whole
			// pinch so far. A 200 px starting span that is now 300 px gives 1.5 and goes to
			// onZoomOut; at 150 px it gives 0.75 and goes to onZoomIn.
			float scaleX = (spanCurrentX / this.spanBeginX);
			float scaleY = (spanCurrentY / this.spanBeginY);

			if ((scaleX > 1.0) || (scaleY > 1.0))
				onZoomOut(view, scaleX, scaleY, pointBegin.x, pointBegin.y, pointCurrent.x, pointCurrent.y);
			else
				onZoomIn(view, scaleX, scaleY, pointBegin.x, pointBegin.y, pointCurrent.x, pointCurrent.y);

			// Marking ZOOM stops the later ACTION_UP from being taken as a click or a move.
			movement = Movement.ZOOM;
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			Logger.debug(TAG, "onScaleBegin");
			this.spanBeginX = detector.getCurrentSpanX();
			this.spanBeginY = detector.getCurrentSpanY();
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector)
		{
			Logger.debug(TAG, "onScaleEnd");
		}
	}

	public enum Movement
	{
		NONE, MOVE, ZOOM;
	}
}
