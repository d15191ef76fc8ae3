/*
 * Animator listener tied to one DropdownLayout. When the animation ends, it calls
 * DropdownLayout.wrapHeight on that layout. Start, cancel and repeat events are ignored.
 */
package app.salon.partner;

import android.animation.Animator;

import ru.dalvetix.screens.partner.DropdownLayout;

public class DropdownAnimationListener implements Animator.AnimatorListener {

    public final DropdownLayout layout;

    public DropdownAnimationListener(DropdownLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Runs only after the animation has finished, so the height is wrapped once the animated
        // height change is over, not while frames are still being applied.
        DropdownLayout.wrapHeight(layout);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
