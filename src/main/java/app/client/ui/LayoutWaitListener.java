package app.client.ui;

import android.view.ViewTreeObserver;

/**
 * Waits for the first layout pass of the day fragment's content, then triggers one refresh.
 */
public class LayoutWaitListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CalendarDayFragment2 owner;

    public LayoutWaitListener(CalendarDayFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        owner.scheduleRefresh();
        // Unregisters right after the refresh, so later layout passes never refresh again.
        owner.gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
