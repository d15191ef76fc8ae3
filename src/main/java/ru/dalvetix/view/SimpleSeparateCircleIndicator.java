/*
 * Shows a row or column of dot views that mark the current page of a paged view. init reads size,
 * margin, animator and drawable attributes, fills in 5 dp defaults, and inflates four animators: a
 * selected and an unselected one, each with a zero-duration copy. setPageCount rebuilds the dots
 * and highlights the one at currentItem without animating. setCurrentItem then moves the
 * highlight, animating the previous dot out and the new one in. currentPage remembers which dot
 * setPage last highlighted, so the next call knows which dot to deselect.
 */
package ru.dalvetix.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;


import com.leeloostore.R;

public class SimpleSeparateCircleIndicator extends LinearLayout {

    public int                      pageCount;

    /**
     * -1 means unset, and init replaces any negative size or margin with 5 dp.
     */
    public int                      indicatorMargin = -1;
    public int                      indicatorWidth = -1;
    public int                      indicatorHeight = -1;

    public int                      selectedAnimatorRes = R.animator.scale_with_alpha;
    /**
     * 0 means there is no separate unselected animator, so createAnimator plays the selected
     * animator backwards instead.
     */
    public int                      unselectedAnimatorRes = 0;
    public int                      selectedDrawableRes = R.drawable.white_radius;
    public int                      unselectedDrawableRes = R.drawable.white_radius;

    /**
     * currentPage is the dot last highlighted by setPage. currentItem is the position last passed
     * to setCurrentItem, and it is the dot that setPageCount highlights.
     */
    public int                      currentPage = 0;
    public int                      currentItem = 0;

    public Animator                 selectedAnimator = null;
    public Animator                 unselectedAnimator = null;

    public Animator                 selectedInstantAnimator = null;
    public Animator                 unselectedInstantAnimator = null;

    public SimpleSeparateCircleIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public SimpleSeparateCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SimpleSeparateCircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SimpleSeparateCircleIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);

            // A dimension missing from XML comes back as -1, so the defaults after this block can
            // fill it.
            indicatorWidth = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_width, -1);
            indicatorHeight = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_height, -1);
            indicatorMargin = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_margin, -1);

            selectedAnimatorRes = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator, R.animator.scale_with_alpha);
            unselectedAnimatorRes = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator_reverse, 0);

            selectedDrawableRes = typedArray.getResourceId(R.styleable.CircleIndicator_ci_drawable, R.drawable.white_radius);
            // The unselected drawable defaults to the selected one, so both states look the same
            // unless a second drawable is set.
            unselectedDrawableRes = typedArray.getResourceId(R.styleable.CircleIndicator_ci_drawable_unselected, selectedDrawableRes);

            int orientation = typedArray.getInt(R.styleable.CircleIndicator_ci_orientation, -1);
            // Any value other than VERTICAL, including a missing attribute, gives a horizontal
            // row.
            setOrientation(orientation == VERTICAL ? VERTICAL : HORIZONTAL);

            int gravity = typedArray.getInt(R.styleable.CircleIndicator_ci_gravity, -1);
            // A missing gravity comes back as -1, which centers the dots.
            setGravity(gravity >= 0 ? gravity : Gravity.CENTER);

            typedArray.recycle();
        }

        // For example, dpToPx(5) at density 2.0 gives 10 px.
        indicatorWidth = indicatorWidth < 0 ? dpToPx(5) : indicatorWidth;
        indicatorHeight = indicatorHeight < 0 ? dpToPx(5) : indicatorHeight;
        indicatorMargin = indicatorMargin < 0 ? dpToPx(5) : indicatorMargin;

        // A resource id of 0 cannot be inflated, so it falls back to the default animator.
        int selectedAnimatorResId = selectedAnimatorRes != 0 ? selectedAnimatorRes : R.animator.scale_with_alpha;
        selectedAnimatorRes = selectedAnimatorResId;
        selectedAnimator = AnimatorInflater.loadAnimator(context, selectedAnimatorResId);

        // The instant copies run with duration 0, so dots built by setPageCount jump straight to
        // their final look.
        selectedInstantAnimator = AnimatorInflater.loadAnimator(context, selectedAnimatorRes);
        selectedInstantAnimator.setDuration(0);

        // createAnimator reads selectedAnimatorRes and unselectedAnimatorRes, so
        // selectedAnimatorRes must be settled before this call.
        unselectedAnimator = createAnimator(context);

        unselectedInstantAnimator = createAnimator(context);
        unselectedInstantAnimator.setDuration(0);

        int selectedDrawableResId = selectedDrawableRes != 0 ? selectedDrawableRes : R.drawable.white_radius;
        selectedDrawableRes = selectedDrawableResId;
        unselectedDrawableRes = unselectedDrawableRes != 0 ? unselectedDrawableRes : selectedDrawableResId;

    }

    public void setPageCount(int count) {
        pageCount = count;
        // Every call drops all dots and builds them again, and a count of 0 or less leaves the
        // layout empty.
        removeAllViews();

        if(pageCount > 0) {
            int selectedPage = currentItem;
            int orientation = getOrientation();

            for (int i = 0; i < pageCount; i++) {
                int selectedResId = selectedPage == i ? selectedDrawableRes : unselectedDrawableRes;
                // All dots share the same two instant animators. addDot retargets the chosen one
                // to each new dot, so only the last dot built with an animator keeps it as its
                // target.
                Animator animator = (selectedPage == i) ? selectedInstantAnimator : unselectedInstantAnimator;
                addDot(orientation, selectedResId, animator);
            }
        }
    }

    public void setCurrentItem(int position) {
        currentItem = position;
        setPage(position);
    }

    private void setPage(int page) {
        // A running animator is finished first, so its dot reaches its end state before the
        // animator is retargeted.
        if (unselectedAnimator.isRunning()) {
            unselectedAnimator.end();
            unselectedAnimator.cancel();
        }

        if (selectedAnimator.isRunning()) {
            selectedAnimator.end();
            selectedAnimator.cancel();
        }

        // getChildAt returns null for an index with no dot, such as before setPageCount or past
        // the last dot, and that half is then skipped.
        View currentIndicator = getChildAt(currentPage);
        if (currentIndicator != null) {
            currentIndicator.setBackgroundResource(unselectedDrawableRes);
            unselectedAnimator.setTarget(currentIndicator);
            unselectedAnimator.start();
        }

        View selectedIndicator = getChildAt(page);
        if (selectedIndicator != null) {
            selectedIndicator.setBackgroundResource(selectedDrawableRes);
            selectedAnimator.setTarget(selectedIndicator);
            selectedAnimator.start();
        }

        currentPage = page;
    }

    public int dpToPx(float dp) {
        // This rounds to the nearest pixel. For example, 5 dp at density 1.5 gives 7.5 + 0.5,
        // which truncates to 8.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public final Animator createAnimator(Context context) {
        Animator animator;
        // With no reverse resource, the selected animator is reloaded and its timing is flipped by
        // ReverseInterpolator.
        if (unselectedAnimatorRes == 0) {
            animator = AnimatorInflater.loadAnimator(context, selectedAnimatorRes);
            animator.setInterpolator(new ReverseInterpolator());
        } else {
            animator = AnimatorInflater.loadAnimator(context, unselectedAnimatorRes);
        }
        return animator;
    }

    public final void addDot(int orientation, int selectedResId, Animator animator) {
        if (animator.isRunning()) {
            animator.end();
            animator.cancel();
        }

        View dot = new View(getContext());
        dot.setBackgroundResource(selectedResId);

        // Because the size goes through addView, the dot gets LinearLayout params, so the cast on
        // the next line holds.
        addView(dot, indicatorWidth, indicatorHeight);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dot.getLayoutParams();

        // Margins go on both sides along the layout axis, so the gap between neighbouring dots is
        // twice indicatorMargin.
        if (orientation == HORIZONTAL) {
            params.leftMargin = indicatorMargin;
            params.rightMargin = indicatorMargin;
        } else {
            params.topMargin = indicatorMargin;
            params.bottomMargin = indicatorMargin;
        }
        dot.setLayoutParams(params);

        animator.setTarget(dot);
        animator.start();
    }

    public class ReverseInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float value) {
            // This maps progress 0 to 1 and 1 to 0, so 0.25 gives 0.75, and the animator runs from
            // its end values back to its start values.
            return Math.abs(1.0f - value);
        }
    }
}
