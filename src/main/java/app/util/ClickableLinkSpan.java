package app.util;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A tappable phrase inside a text built with LinkSpanBuilder. The caller colours the phrase and
 * sets LinkMovementMethod; a tap runs the action.
 */
public class ClickableLinkSpan extends ClickableSpan {
    public final LinkSpanBuilder builder;
    public final Runnable action;

    public ClickableLinkSpan(LinkSpanBuilder builder, Runnable action) {
        this.builder = builder;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        action.run();
    }
}
