package app.salon.util;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The registration step subtitle ("step N of M"): a tap on it goes one step back, and it is drawn
 * without the link underline.
 */
public class ClickableSubtitleSpan extends ClickableSpan {
    public final Activity activity;

    public ClickableSubtitleSpan(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setUnderlineText(false);
    }
}
