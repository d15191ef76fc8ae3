/*
 * Shows a fragment as a full-size sheet over a container view and animates it away when it is
 * dismissed. showIn stores the FragmentManager and adds the fragment on the back stack.
 * onCreateView wraps the subclass layout from getLayoutId in a SlideUpLayout and starts its entry,
 * waiting for layout first if the sheet has no height yet. dismiss animates the same sheetView, so
 * it relies on onCreateView having run.
 */
package ui.dialog;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.List;

import ui.registration.fragment.RegistrationFragmentBase;
import l.a.m.f3.phone.slide.BackgroundColorUpdateListener;
import l.a.m.f3.phone.slide.SlideUpAnimatorListener;
import l.a.m.f3.phone.slide.SlideUpLayout;
import l.a.m.f3.phone.slide.SlideUpLayoutListener;
import app.util.AppUtils;

public abstract class SlideUpDialog extends RegistrationFragmentBase {

    public SlideUpLayout sheetView;
    public FragmentManager fragmentManager;

    /**
     * Adds this fragment into the view whose id is container, in one transaction put on the back
     * stack under the name "SlideUp", so a back press pops it again; the fragment gets no tag, and
     * commit only schedules the change.
     */
    public void showIn(int container, FragmentManager c) {
        fragmentManager = c;
        FragmentManager f = fragmentManager;
        if (f != null) {
            FragmentTransaction transaction = f.beginTransaction();
            transaction.addToBackStack("SlideUp");
            transaction.add(container, this, (String)null);
            transaction.commit();
        } else {
            throw null;
        }
    }

    /**
     * Does nothing unless the fragment is attached to an activity. Both animations last 300 ms and
     * share one AccelerateInterpolator(2.0), whose progress is t to the fourth power: at 150 ms
     * the sheet has moved only 1/16 of its height, so most of the motion comes at the end.
     */
    public void dismiss() {
        if (getActivity() != null) {
            if (getActivity().getCurrentFocus() != null) {
                AppUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
            }
            SlideUpLayout.SlideUpListener l = new HideCallback(this);
            // Sets the start state to the animators' first values so the first frame does not
            // jump.
            sheetView.backgroundView.setBackgroundColor(Integer.MIN_VALUE);
            sheetView.containerView.setTranslationY(0.0F);
            AccelerateInterpolator interpolator = new AccelerateInterpolator(2.0F);
            ArgbEvaluator evaluator = new ArgbEvaluator();
            ValueAnimator animator = new ValueAnimator();
            // ArgbEvaluator interpolates each colour channel separately, going from
            // Integer.MIN_VALUE to 0, the fully transparent colour; BackgroundColorUpdateListener
            // receives each update.
            animator.setIntValues(Integer.MIN_VALUE, 0);
            animator.setEvaluator(evaluator);
            animator.setDuration(300L);
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(new BackgroundColorUpdateListener(sheetView));
            ViewPropertyAnimator viewPropertyAnimator = sheetView.containerView.animate().translationY((float)sheetView.getHeight()).setDuration(300L).setInterpolator(interpolator);
            viewPropertyAnimator.setListener(new SlideUpAnimatorListener(sheetView, l));
            viewPropertyAnimator.start();
            animator.start();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.resolveBus();

        if (getActivity().getCurrentFocus() != null) {
            AppUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
        }
        sheetView = new SlideUpLayout(getContext());
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        sheetView.setLayoutParams(p);
        // The subclass layout is inflated against container but not attached to it; only sheetView
        // is returned to the fragment system.
        View view = inflater.inflate(getLayoutId(), container, false);
        view.setLayoutParams(p);
        sheetView.containerView.addView(view);

        final SlideUpLayout plaha = sheetView;
        // A height of 0 means the sheet has not been laid out yet, so a SlideUpLayoutListener is
        // registered on the view tree observer instead of animating at once.
        if (plaha.getHeight() == 0) {
            plaha.getViewTreeObserver().addOnGlobalLayoutListener(new SlideUpLayoutListener(plaha));
        } else {
            plaha.animateIn();
        }
        // The empty listener makes the sheet clickable, so taps on it are consumed and do not
        // reach views underneath.
        sheetView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        return this.sheetView;
    }

    public abstract int getLayoutId();

    /**
     * Returns the first visible fragment other than this one, in the manager's list order, or null
     * if none is visible.
     */
    public Fragment findVisibleSibling() {
        List<Fragment> siblings = getFragmentManager().getFragments();
        if (siblings != null) {
            for (Fragment sibling : siblings) {
                if (sibling != null && sibling != this && sibling.isVisible()) {
                    return sibling;
                }
            }
        }
        return null;
    }

    /**
     * Ends the closing animation: SlideUpAnimatorListener removes this dialog's fragment.
     */
    public static class HideCallback implements SlideUpLayout.SlideUpListener {
        public final SlideUpDialog dialog;

        public HideCallback(SlideUpDialog dialog) {
            this.dialog = dialog;
        }
    }
}
