/*
 * Checked text view that applies a typeface loaded once from the "ProximaNova-Reg.ttf" asset and
 * cached in a static field shared by all its instances. The first instance outside the design
 * preview loads the font; later instances reuse it.
 */
package ru.dalvetix.view;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import android.content.Context;
import android.util.AttributeSet;

public class FontedCheckedTextView extends AppCompatCheckedTextView {
	public static android.graphics.Typeface typeface;

	public FontedCheckedTextView(Context context) {
		super(context);
		applyTypeface();
	}

	public FontedCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface();
	}

	public FontedCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}

	public final void applyTypeface() {
		if(!isInEditMode())
		{
			if (typeface == null) {
				typeface = android.graphics.Typeface.createFromAsset(getContext().getAssets(), "ProximaNova-Reg.ttf");
			}

			setTypeface(typeface);
		}
	}
}
