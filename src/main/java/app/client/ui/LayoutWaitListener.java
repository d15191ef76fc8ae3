package app.client.ui;

import android.view.ViewTreeObserver;

/**
 * Waits for the first layout pass of the day fragment's content, then scrolls it once to the
 * current time (the content's height is known only then). A data reload here would lay the page
 * out again and so reload it without end.
 */
public class LayoutWaitListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CalendarDayPageFragment owner;

    public LayoutWaitListener(CalendarDayPageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        owner.scrollView.setScrollY(owner.getInitialScrollY());
        // Unregisters right after the scroll, so later layout passes never scroll again.
        owner.gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
