package l.a.m.f3.phone.slide;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.animation.Animator;

import ui.dialog.SlideUpDialog;

/**
 * Only the end callback acts. Cancel, repeat and start are left empty.
 */
public class SlideUpAnimatorListener implements Animator.AnimatorListener {

    public final SlideUpLayout.SlideUpListener sliderListener;

    public SlideUpAnimatorListener(SlideUpLayout slideUpLayout, SlideUpLayout.SlideUpListener sliderListener) {
        this.sliderListener = sliderListener;
    }

    /**
     * Called when an animation finishes; removes the owning dialog fragment.
     *
     * @param animation the animator that ended
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        // The listener must be a SlideUpDialog.HideCallback, or this cast throws
        // ClassCastException.
        SlideUpDialog fragment = ((SlideUpDialog.HideCallback) sliderListener).dialog;
        if (fragment.getActivity() != null) {
            // The fragment manager is filled in from the activity only when none is stored and the
            // fragment is still attached.
            if (fragment.fragmentManager == null) {
                fragment.fragmentManager = fragment.getActivity().getSupportFragmentManager();
            }

        }
        FragmentManager fm = fragment.fragmentManager;
        FragmentTransaction trans = fm.beginTransaction();
        trans.remove(fragment);
        trans.commitAllowingStateLoss();
    }

    /**
     * Is called when an animation is cancelled
     *
     * @param animation the animator object which last animation is canceled
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        // do nothing
    }

    /**
     * Invoked when an animation repeats.
     */
    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * called when an animation starts
     *
     * @param animation the animator that started
     */
    @Override
    public void onAnimationStart(Animator animation) {
        // do nothing
    }

}
