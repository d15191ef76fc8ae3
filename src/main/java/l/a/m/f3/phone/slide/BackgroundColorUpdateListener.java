/*
 * Applies each frame of a color animation to the slide-up layout's background view.
 * SlideUpLayout.animateIn drives it with an ArgbEvaluator, whose values are Integer ARGB colors,
 * as the cast requires.
 */
package l.a.m.f3.phone.slide;

import android.animation.ValueAnimator;

public class BackgroundColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final SlideUpLayout slideUpLayout;

    public BackgroundColorUpdateListener(SlideUpLayout slideUpLayout) {
        this.slideUpLayout = slideUpLayout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        slideUpLayout.backgroundView.setBackgroundColor((Integer) animation.getAnimatedValue());
    }
}
