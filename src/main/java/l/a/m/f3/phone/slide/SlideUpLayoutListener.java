/*
 * Waits for the first global layout of a SlideUpLayout and unregisters itself so it fires once. It
 * then plays the entry animation, which starts the content at the layout's now-measured height.
 */
package l.a.m.f3.phone.slide;

import android.view.ViewTreeObserver;

public class SlideUpLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final SlideUpLayout slideUpLayout;

    public SlideUpLayoutListener(SlideUpLayout slideUpLayout) {
        this.slideUpLayout = slideUpLayout;
    }

    @Override
    public void onGlobalLayout() {
        slideUpLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        SlideUpLayout.playEntryAnimation(slideUpLayout);
    }
}
