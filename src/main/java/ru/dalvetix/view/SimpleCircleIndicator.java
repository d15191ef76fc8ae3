/*
 * Lays out small dot views in a row or column, one per page, where every dot up to the current
 * item uses the selected drawable and the rest the unselected one. setPageCount rebuilds all dots
 * from currentItem; setCurrentItem moves the boundary, animating the dot at the edge and snapping
 * the dots between instantly. When no separate deselect animator is given, the select animator is
 * reused and played backwards. Calling setCurrentItem before setPageCount only records the item,
 * since no dots exist yet, and the rebuild then uses it.
 */
package ru.dalvetix.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.leeloostore.R;


public class SimpleCircleIndicator extends LinearLayout {
  public int pageCount;
  public int itemMargin = -1;
  public int itemWidth = -1;
  public int itemHeight = -1;
  public int currentPage = 0;
  /**
   * currentItem is what rebuilds use, while currentPage is the position setPage last applied;
   * rebuildIndicators does not update currentPage.
   */
  public int currentItem = 0;

  public int animatorRes = R.animator.scale_with_alpha;
  public int animatorResInactive = 0;
  /**
   * The instant pair have zero duration for snapping, and each instance is separate, so
   * retargeting one does not disturb another that is running.
   */
  public Animator selectAnimator;
  public Animator selectInstantAnimator;
  public Animator deselectAnimator;
  public Animator deselectInstantAnimator;

  public int selectedDrawable = R.drawable.white_radius;
  public int unselectedDrawable = R.drawable.white_radius;

  public SimpleCircleIndicator(Context context) {
    super(context);
    initAttributes(context, null);
  }

  public SimpleCircleIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs);
  }

  public SimpleCircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs);
  }

  @TargetApi(21)
  public SimpleCircleIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initAttributes(context, attrs);
  }

  /**
   * Values left at -1 or 0 are replaced below: sizes and margin become 5 dp, and the unselected
   * drawable falls back to the selected one. Without attrs, orientation and gravity keep their
   * LinearLayout defaults.
   */
  public final void initAttributes(Context context, AttributeSet attrs) {
    if (attrs != null) {
      // The numeric indexes are positions in R.styleable.CircleIndicator and must match that array's
      // order.
      TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
      this.itemWidth = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_width, -1);
      this.itemHeight = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_height, -1);
      this.itemMargin = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_margin, -1);
      this.animatorRes = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator, R.animator.scale_with_alpha);
      this.animatorResInactive = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator_reverse, 0);
      this.selectedDrawable = typedArray.getResourceId(R.styleable.CircleIndicator_ci_drawable, R.drawable.white_radius);
      this.unselectedDrawable = typedArray.getResourceId(R.styleable.CircleIndicator_ci_drawable_unselected, this.selectedDrawable);
      int orientation = typedArray.getInt(R.styleable.CircleIndicator_ci_orientation, -1);
      // Only an explicit vertical value gives a vertical strip; missing or other values give
      // horizontal, and a missing gravity gives centre.
      this.setOrientation(orientation == VERTICAL ? VERTICAL : HORIZONTAL);
      int gravity = typedArray.getInt(R.styleable.CircleIndicator_ci_gravity, -1);
      this.setGravity(gravity >= 0 ? gravity : Gravity.CENTER);
      typedArray.recycle();
    }

    this.itemWidth = this.itemWidth < 0 ? this.dpToPx(5.0F) : this.itemWidth;
    this.itemHeight = this.itemHeight < 0 ? this.dpToPx(5.0F) : this.itemHeight;
    this.itemMargin = this.itemMargin < 0 ? this.dpToPx(5.0F) : this.itemMargin;
    this.animatorRes = this.animatorRes == 0 ? R.animator.scale_with_alpha : this.animatorRes;
    this.selectAnimator = AnimatorInflater.loadAnimator(context, this.animatorRes);
    this.selectInstantAnimator = AnimatorInflater.loadAnimator(context, this.animatorRes);
    this.selectInstantAnimator.setDuration(0L);
    this.deselectAnimator = this.createAnimator(context);
    this.deselectInstantAnimator = this.createAnimator(context);
    this.deselectInstantAnimator.setDuration(0L);
    this.selectedDrawable = this.selectedDrawable == 0 ? R.drawable.white_radius : this.selectedDrawable;
    this.unselectedDrawable = this.unselectedDrawable == 0 ? this.selectedDrawable : this.unselectedDrawable;
  }

  /**
   * Running animators are ended first so their views reach final state before being retargeted.
   * Moving from page 1 to 4, dots 2 and 3 snap to selected and dot 4 animates in; moving back from
   * 4 to 1, dot 4 animates out, dots 2 and 3 snap to unselected and dot 1 replays its select
   * animation.
   */
  private void setPage(int position) {
    if (this.deselectAnimator.isRunning()) {
      this.deselectAnimator.end();
      this.deselectAnimator.cancel();
    }

    if (this.selectAnimator.isRunning()) {
      this.selectAnimator.end();
      this.selectAnimator.cancel();
    }

    // The old current dot only changes when moving backward; moving forward it stays selected as
    // part of the filled range.
    View currentView;
    if (this.currentPage >= 0) {
      currentView = this.getChildAt(this.currentPage);
      if (currentView != null && position < this.currentPage) {
        currentView.setBackgroundResource(this.unselectedDrawable);
        this.deselectAnimator.setTarget(currentView);
        this.deselectAnimator.start();
      }

      // At most one of these loops runs, chosen by the direction of the move, and neither runs
      // when position equals currentPage.
      for (int index = position + 1; index < this.currentPage; ++index) {
        this.snapIndicator(index, this.unselectedDrawable, this.deselectInstantAnimator);
      }

      for (int index = this.currentPage + 1; index < position; ++index) {
        this.snapIndicator(index, this.selectedDrawable, this.selectInstantAnimator);
      }
    }

    currentView = this.getChildAt(position);
    if (currentView != null) {
      currentView.setBackgroundResource(this.selectedDrawable);
      this.selectAnimator.setTarget(currentView);
      this.selectAnimator.start();
    }

    this.currentPage = position;
  }

  /**
   * Starting and then ending the animator jumps the view straight to the animation's final values.
   */
  private void snapIndicator(int index, int drawableRes, Animator animator) {
    View view = this.getChildAt(index);
    if (view != null) {
      view.setBackgroundResource(drawableRes);
      animator.setTarget(view);
      animator.start();
      animator.end();
    }
  }

  /**
   * Rounds to the nearest pixel: 5 dp at density 1.5 gives (int)(7.5 + 0.5) = 8 px.
   */
  public int dpToPx(float dp) {
    DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
    return (int) (dp * displayMetrics.density + 0.5F);
  }

  /**
   * Must run after animatorRes and animatorResInactive are settled, as initAttributes does; with
   * no inactive resource, the select animation is played through ReverseInterpolator.
   */
  public final Animator createAnimator(Context context) {
    Animator animator;
    if (this.animatorResInactive == 0) {
      animator = AnimatorInflater.loadAnimator(context, this.animatorRes);
      animator.setInterpolator(new SimpleCircleIndicator.ReverseInterpolator());
    } else {
      animator = AnimatorInflater.loadAnimator(context, this.animatorResInactive);
    }

    return animator;
  }

  /**
   * Removes every dot and, for a positive count, adds new ones with indices up to currentItem
   * selected: a count of 5 with currentItem 2 gives three selected dots and two unselected.
   */
  public void rebuildIndicators() {
    this.removeAllViews();
    int count = this.pageCount;
    if (count <= 0) {
      return;
    }
    int currentItem = this.currentItem;
    int i = this.getOrientation();

    for (int index = 0; index < count; ++index) {
      int drawableRes;
      Animator animator;
      if (index <= currentItem) {
        drawableRes = this.selectedDrawable;
        animator = this.selectInstantAnimator;
      } else {
        drawableRes = this.unselectedDrawable;
        animator = this.deselectInstantAnimator;
      }

      this.addIndicator(i, drawableRes, animator);
    }
  }

  public final void addIndicator(int orientation, int drawableResId, Animator animator) {
    if (animator.isRunning()) {
      animator.end();
      animator.cancel();
    }

    View indicator = new View(this.getContext());
    indicator.setBackgroundResource(drawableResId);
    this.addView(indicator, this.itemWidth, this.itemHeight);
    LayoutParams params = (LayoutParams) indicator.getLayoutParams();
    // Orientation 0 is LinearLayout.HORIZONTAL, so margins go on the left and right; a 5 px margin
    // then puts 10 px between neighbouring dots.
    if (orientation == 0) {
      params.rightMargin = this.itemMargin;
      params.leftMargin = this.itemMargin;
    } else {
      params.bottomMargin = this.itemMargin;
      params.topMargin = this.itemMargin;
    }

    indicator.setLayoutParams(params);
    animator.setTarget(indicator);
    animator.start();

  }

  public void setCurrentItem(int position) {
    this.currentItem = position;
    this.setPage(position);
  }

  public void setPageCount(int count) {
    this.pageCount = count;
    this.rebuildIndicators();
  }

  private class ReverseInterpolator implements Interpolator {
    private ReverseInterpolator() {
    }

    /**
     * Maps progress t to 1 - t, so 0.25 becomes 0.75 and the animation runs from its end values
     * back to its start.
     */
    public float getInterpolation(float value) {
      return Math.abs(1.0F - value);
    }
  }
}
