/*
 * Scroll view that reports each change of scroll position to at most one listener, which is set
 * through setOnScrollViewListener.
 */
package ru.dalvetix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context) {
		super(context);
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		OnScrollViewListener scrollListener = this.scrollListener;
		if (scrollListener != null) {
			scrollListener.onScrolled(this, l, t, oldl, oldt);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public OnScrollViewListener scrollListener;

	public void setOnScrollViewListener(OnScrollViewListener listener) {
		this.scrollListener = listener;
	}

	public interface OnScrollViewListener {
		void onScrolled(CustomScrollView scrollView, int l, int t, int oldl, int oldt);
	}
}
