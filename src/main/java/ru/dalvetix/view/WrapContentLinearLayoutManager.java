/*
 * A LinearLayoutManager whose layout pass does not let an IndexOutOfBoundsException escape. Apart
 * from that it behaves like the base class.
 */
package ru.dalvetix.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {

	public WrapContentLinearLayoutManager(final Context context, final int orientation, final boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	public WrapContentLinearLayoutManager(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void onLayoutChildren(final RecyclerView.Recycler recycler, final RecyclerView.State state) {
		// If the base layout throws, the exception stops here, and the pass ends at that point
		// instead of crashing the app.
		try {
			super.onLayoutChildren(recycler, state);

		} catch (final IndexOutOfBoundsException e) {
			// Index errors during layout are swallowed
		}
	}
}
