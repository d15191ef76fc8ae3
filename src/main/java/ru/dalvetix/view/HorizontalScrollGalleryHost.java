/*
 * Scroll view that calls a ScrollRedrawListener after each of its draws, giving the listener a
 * hook to react to scrolling or other redraws.
 */
package ru.dalvetix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizontalScrollGalleryHost extends HorizontalScrollView {
	public ScrollRedrawListener listener;
	public Runnable redrawRunnable = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onRedraw();
			}
		}
	};

	public interface ScrollRedrawListener {
		void onRedraw();
	}

	public HorizontalScrollGalleryHost(Context context) {
		super(context);
	}

	public HorizontalScrollGalleryHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalScrollGalleryHost(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (listener == null) {
			return;
		}
		// Removing the pending runnable first keeps at most one notification queued, and posting
		// runs onRedraw after the current draw pass instead of inside it.
		removeCallbacks(redrawRunnable);
		post(redrawRunnable);
	}

	public void setListener(ScrollRedrawListener listener) {
		this.listener = listener;
	}
}
