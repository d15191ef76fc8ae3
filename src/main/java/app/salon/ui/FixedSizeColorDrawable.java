package app.salon.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

/**
 * A plain colour square of a fixed size in pixels, e.g. a transparent spacer in the action bar's
 * icon slot. A ColorDrawable alone has no size of its own.
 */
public class FixedSizeColorDrawable extends ColorDrawable {
    public final int size;

    public FixedSizeColorDrawable(Context context, int color, int size) {
        super(color);
        this.size = size;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }
}
