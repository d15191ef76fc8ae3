package app.core.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import app.util.FontManager;

/**
 * Sets the app's bold title font over an action bar title. Until FontManager has loaded its fonts
 * the default bold face is used.
 */
public class TitleSpan extends MetricAffectingSpan {
    public final Context context;

    public TitleSpan(Context context) {
        this.context = context;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private static void apply(TextPaint paint) {
        paint.setTypeface(FontManager.fontBold != null ? FontManager.fontBold : Typeface.DEFAULT_BOLD);
    }
}
