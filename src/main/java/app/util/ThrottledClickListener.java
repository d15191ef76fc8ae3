/*
 * Wraps a click listener and drops clicks that come within one second of the last forwarded click.
 */
package app.util;

import android.view.View;

public class ThrottledClickListener implements View.OnClickListener {
    public long lastClickTime;
    public View.OnClickListener delegate;

    public ThrottledClickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override public void onClick(View v) {
        // lastClickTime starts at 0, so the first click always passes; the timestamp is taken
        // after the delegate returns.
        if (System.currentTimeMillis() - lastClickTime > 1000) {
            delegate.onClick(v);
            lastClickTime = System.currentTimeMillis();
        }
    }
}
