package app.salon.ui.partner;

import android.animation.Animator;
import android.view.View;

import ru.dalvetix.screens.partner.DropdownLayout;

/**
 * Ends a collapse: the content rows (every container child after the header) are hidden once the
 * height animation is over, and the layout wraps its content again. Start, cancel and repeat do
 * nothing.
 */
public class DropdownCollapseListener implements Animator.AnimatorListener {

    public final DropdownLayout layout;

    public DropdownCollapseListener(DropdownLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        for (int i = 1; i < layout.container.getChildCount(); i++) {
            layout.container.getChildAt(i).setVisibility(View.GONE);
        }
        DropdownLayout.wrapHeight(layout);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
