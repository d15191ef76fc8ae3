/*
 * An image button that drops to half opacity while a touch is down or moving and returns to full
 * opacity on any other touch action, then passes the event on to the normal button handling.
 */
package ru.dalvetix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class TransparentImageButton extends ImageButton {

	public TransparentImageButton(Context context) {
		super(context);
	}

	public TransparentImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransparentImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
		setAlpha(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE ? 0.5f : 1.0f);
		return super.onTouchEvent(event);
	}

}
