package app.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Makes links in a TextView's text tappable: web addresses and e-mail addresses found in the text
 * become links, or the caller puts ClickableLinkSpans on the spannable copy of the text.
 */
public class LinkSpanBuilder {

    public final Context context;

    public LinkSpanBuilder(Context context) {
        this.context = context;
    }

    /**
     * A spannable copy of the view's current text, to put spans on.
     */
    public CharSequence toSpannable(TextView view) {
        return new SpannableString(view.getText());
    }

    /**
     * Turns the addresses in the view's text into links and makes them tappable.
     */
    public void apply(TextView view) {
        Linkify.addLinks(view, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
    }

    public void applyTo(TextView view) {
        apply(view);
    }
}
