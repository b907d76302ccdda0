/*
 * Turns raw touches on a view into onClickDown and onClickUp callbacks, which subclasses override;
 * the base bodies do nothing. Each event goes first to a ScaleGestureDetector, whose inner
 * listener overrides nothing. The action code is then switched on, and the movement field keeps
 * the same edge from firing twice in a row.
 */
package org.syrovan.listener;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import org.syrovan.utils.Logger;

public class MCClickListener implements View.OnTouchListener
{
	private static final String TAG = MCClickListener.class.getSimpleName();

	private final ScaleGestureDetector scaleGestureDetector;
	private Movement movement;
	private View view;

	public MCClickListener(Context context, View view)
	{
		Logger.trace(TAG, "MCClickListener Constructor");
		this.view = view;
		this.movement = Movement.NONE;

		this.scaleGestureDetector = new ScaleGestureDetector(context, new InsideClickListener());
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		this.scaleGestureDetector.onTouchEvent(motionEvent);

		int action = motionEvent.getAction();
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				// A second ACTION_DOWN with no ACTION_UP between them is ignored, so onClickDown
				// runs once per press.
				if (this.movement != Movement.DOWN)
				{
					this.movement = Movement.DOWN;
					this.onClickDown(view);
				}
				break;

			case MotionEvent.ACTION_UP:
				if (this.movement != Movement.UP)
				{
					this.movement = Movement.UP;
					this.onClickUp(view);
				}
				break;
		}
		
		// Returning true for every event keeps the view sending the rest of the gesture to this
		// listener.
		return true;
	}

	public void onClickDown(View view)
	{
	}

	public void onClickUp(View view)
	{
	}

	private final class InsideClickListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		private final String TAG = InsideClickListener.class.getSimpleName();

		public InsideClickListener()
		{
		}
	}

	public enum Movement
	{
		NONE, UP, DOWN;
	}
}
