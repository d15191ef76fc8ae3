/*
 * Turns touch events on a view into left or right swipe callbacks. The events go to a
 * GestureDetector whose fling handler checks direction, distance and speed.
 */
package app.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener
{
	public final GestureDetector gestureDetector;

	public SwipeTouchListener(Context ctx)
	{
		gestureDetector = new GestureDetector(ctx, new SwipeGestureListener());
	}

	// Subclasses override this to handle a swipe to the left.
	public void onSwipeLeft()
	{
		// throw null raises a NullPointerException if a swipe reaches this default.
		throw null;
	}

	// Subclasses override this to handle a swipe to the right.
	public void onSwipeRight()
	{
		throw null;
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		return gestureDetector.onTouchEvent(event);
	}

	public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		public boolean onDown(MotionEvent e)
		{
			// Returning true claims the gesture, so the detector receives the later events a fling
			// needs.
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			float diffX = e2.getX() - e1.getX();
			float diffY = e2.getY() - e1.getY();

			// The move must be mostly horizontal and exceed both 100 pixels and 100 pixels per
			// second. For example, dx -150, dy 40 and vx -500 call onSwipeLeft.
			if (Math.abs(diffX) > Math.abs(diffY)
					&& Math.abs(diffX) > SWIPE_THRESHOLD
					&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)
			{
				if (diffX > 0)
				{
					onSwipeRight();
				}
				else
				{
					onSwipeLeft();
				}
			}
			else
			{
				return false;
			}
			return true;
		}

		private final int SWIPE_THRESHOLD = 100;
		private final int SWIPE_VELOCITY_THRESHOLD = 100;
	}
}
