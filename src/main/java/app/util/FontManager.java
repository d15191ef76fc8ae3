/*
 * Holds the app's typefaces in static fields shared by all callers, and applies one to every text
 * view under a layout. loadFonts must run before the fields are read, since each stays null until
 * then.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontManager
{
	public static Typeface fontMedium, fontBold, fontLight, fontDecorative, fontBoldAlt, fontHeavy, fontMediumAlt;

	public static void applyTypeface(ViewGroup parent, Typeface typeface)
	{
		// Recurses into nested groups, so every TextView in the tree gets the typeface, including
		// subclasses such as Button; other views are left alone.
		for (int i = 0; i < parent.getChildCount(); i++)
		{
			View child = parent.getChildAt(i);
			if (child instanceof ViewGroup)
				applyTypeface((ViewGroup) child, typeface);
			else if (child instanceof TextView) ((TextView) child).setTypeface(typeface);
		}
	}

	public static void loadFonts(Context context)
	{
		// Each font is created only while its field is null, so repeated calls reuse the ones
		// already loaded.
		if (fontLight == null) fontLight = Typeface.createFromAsset(context.getAssets(), "fonts/Gilroy-Light.ttf");

		if (fontMedium == null) fontMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Gilroy-Medium.ttf");

		if (fontBold == null) fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/Gilroy-Bold.ttf");

		if (fontDecorative == null) fontDecorative = Typeface.createFromAsset(context.getAssets(), "Arciform.otf");

		if (fontBoldAlt == null)
			fontBoldAlt = Typeface.createFromAsset(context.getAssets(), "fonts/Gilroy-Bold.ttf");

		if (fontHeavy == null) fontHeavy = Typeface.createFromAsset(context.getAssets(), "fonts/Gilroy-Heavy.ttf");

		if (fontMediumAlt == null)
			fontMediumAlt = Typeface.createFromAsset(context.getAssets(), "fonts/Gilroy-Medium.ttf");
	}
}
