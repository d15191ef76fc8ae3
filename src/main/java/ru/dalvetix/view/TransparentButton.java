/*
 * A button that drops to half opacity while pressed and loads a typeface from the app assets. It
 * uses the bold file when the XML textStyle attribute is 1 (bold) and the regular file otherwise.
 */
package ru.dalvetix.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class TransparentButton extends Button {

	public TransparentButton(Context context) {
		super(context);
		applyFont(null);
	}

	public TransparentButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(attrs);
	}

	public TransparentButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont(attrs);
	}

	public final void applyFont(AttributeSet attrs) {
		// In the layout editor the default typeface is kept.
		if (isInEditMode()) {
			return;
		}
		int style = attrs != null ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0) : 0;
		setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), style == 1 ? "ProximaNova-Bold.ttf" : "ProximaNova-Reg.ttf"));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// DOWN and MOVE set alpha to 0.5, and UP, CANCEL and every other action set it back to
		// 1.0.
		setAlpha(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE ? 0.5f : 1.0f);
		return super.onTouchEvent(event);
	}
}
