/*
 * Edit text that applies a typeface read once from the "ProximaNova-Reg.ttf" asset. The font is
 * cached in this class's own static field, separate from the other fonted views, and is not
 * applied in the design preview.
 */
package ru.dalvetix.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class FontedEditTextView extends EditText {
	public static android.graphics.Typeface typeface;

	public FontedEditTextView(Context context) {
		super(context);
		applyTypeface();
	}

	public FontedEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface();
	}

	public FontedEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}

	public final void applyTypeface() {
		if(!isInEditMode())
		{
			if (typeface == null) {
				typeface = Typeface.createFromAsset(getContext().getAssets(), "ProximaNova-Reg.ttf");
			}

			setTypeface(typeface);
		}
	}
}
