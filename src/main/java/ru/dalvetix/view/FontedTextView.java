/*
 * Text view that applies a typeface loaded once from the "ProximaNova-Reg.ttf" asset and kept in a
 * static field shared by every instance; its constructors apply the font only outside the design
 * preview.
 */
package ru.dalvetix.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontedTextView extends TextView {
	public static android.graphics.Typeface typeface;

	public FontedTextView(Context context) {
		super(context);
		applyTypeface();
	}

	public FontedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface();
	}

	public FontedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}

	public final void applyTypeface() {
		if (!isInEditMode()) {
			if (typeface == null) {
				typeface = Typeface.createFromAsset(getContext().getAssets(), "ProximaNova-Reg.ttf"); // default typeface
			}

			setTypeface(typeface);
		}
	}

	/**
	 * Returns the same cached typeface without needing a view, loading it through the given
	 * context if no instance has loaded it yet.
	 */
	public static Typeface loadTypeface(Context context) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), "ProximaNova-Reg.ttf");
		}

		return typeface;
	}
}
