/*
 * Collapsible section: tapping the header animates the view's height between the header alone and
 * the header plus its content rows. Every child added through addView goes into the inflated inner
 * LinearLayout and starts hidden, so the section begins collapsed. A tap first asks
 * PreExpandListener, which can consume it, then reports the direction to CopyListener, then
 * measures the target height and animates the private setHeight property through ObjectAnimator.
 * The animator listeners receive this layout, and wrapHeight is the static helper that returns its
 * height to WRAP_CONTENT.
 */
package ru.dalvetix.screens.partner;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.leeloostore.R;

import app.salon.partner.DropdownAnimationListener;
import app.salon.ui.partner.DropdownCollapseListener;
import app.util.AppUtils;

public class DropdownLayout extends FrameLayout {
  public LinearLayout container;
  public TextView header;
  public View divider;
  public CopyListener copyListener;
  public PreExpandListener preExpandListener;

  public DropdownLayout(Context context) {
    super(context);
    init(null);
  }

  public DropdownLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public DropdownLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(attrs);
  }

  /**
   * Inflate dropdown layout from the separate layout resource
   * This layout contains header (TextView) with dropdown container as a next sibling
   * @param attrs from xml
   */
  public final void init(AttributeSet attrs) {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    // super.addView is needed because the overridden addView would send the inflated layout into
    // container, which is still unset at this point.
    super.addView(inflater.inflate(R.layout.view_dropdown_layout, this, false));
    // The inflated root is the only direct child, so index 0 is the container.
    container = (LinearLayout) getChildAt(0);
    header = container.findViewById(R.id.header);
    divider = container.findViewById(R.id.divider);

    if (attrs != null) {
      final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DropdownLayout);
      // Index 0 is the first attribute of the DropdownLayout styleable, read as the header text.
      CharSequence headerText = a.getText(0);
      if (headerText != null) header.setText(headerText);
      a.recycle();
    }

    header.setOnClickListener(headerClickListener = new View.OnClickListener() {
      @Override public void onClick(View v) {
        // A pre-expand listener returning true consumes the tap and leaves the section as it is.
        if (preExpandListener != null && preExpandListener.preExpand()) return;

        // The divider's visibility serves as the expanded flag, and this class reads it without
        // setting it.
        boolean expanded = divider.getVisibility() == View.VISIBLE;
        if (copyListener != null) copyListener.onCopy(!expanded);

        if (expanded) {
          AppUtils.setRightDrawable(header, R.drawable.ic_arrow_down);
          // measure view that is wrapped now
          for (int i = 1; i < container.getChildCount(); i++) {
            container.getChildAt(i).setVisibility(View.GONE);
          }
          // measure(0, 0) passes UNSPECIFIED specs, so the measured height is the natural height
          // with only child 0 visible, which is the collapsed target.
          measure(0, 0);

          // restore visibility before animation
          for (int i = 1; i < container.getChildCount(); i++) {
            container.getChildAt(i).setVisibility(View.VISIBLE);
          }
          // The rows stay visible while the height shrinks from its current value, so they are
          // clipped step by step.
          ObjectAnimator animator = ObjectAnimator.ofInt(DropdownLayout.this, "height", getMeasuredHeight());
          animator.setDuration(300);
          animator.setInterpolator(new DecelerateInterpolator());
          animator.addListener(new DropdownCollapseListener(DropdownLayout.this));
          animator.start();
        } else {
          AppUtils.setRightDrawable(header, expanded ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_up);
          for (int i = 1; i < container.getChildCount(); i++) {
            container.getChildAt(i).setVisibility(View.VISIBLE);
          }
          // With every row visible, the measured height is the full expanded target.
          measure(0, 0);
          ObjectAnimator animator = ObjectAnimator.ofInt(DropdownLayout.this, "height", getMeasuredHeight());
          animator.setDuration(300);
          animator.setInterpolator(new DecelerateInterpolator());
          animator.addListener(new DropdownAnimationListener(DropdownLayout.this));
          animator.start();
        }
      }
    });
  }

  public View.OnClickListener headerClickListener;

  @Override public void addView(View child) {
    container.addView(child);
    // Rows start hidden so the section opens collapsed, while the layout editor keeps them visible
    // for preview.
    if (!isInEditMode()) child.setVisibility(View.GONE);
  }

  @Override public void addView(View child, ViewGroup.LayoutParams params) {
    // The child takes the layout params of the container's first child.
    child.setLayoutParams(container.getChildAt(0).getLayoutParams());
    container.addView(child);
    if (!isInEditMode()) child.setVisibility(View.GONE);
  }

  public interface CopyListener {
    void onCopy(boolean expanding);
  }

  public void setListener(CopyListener copyListener) {
    this.copyListener = copyListener;
  }

  public interface PreExpandListener {
    boolean preExpand();
  }

  public void setPreExpandListener(PreExpandListener preExpandListener) {
    this.preExpandListener = preExpandListener;
  }

  // called via reflection by ObjectAnimator for the "height" property
  @Keep
  private void setHeight(int height) {
    // Sets a fixed pixel height on each animation frame. It reads the layout params, so the view
    // must already sit in a parent.
    ViewGroup.LayoutParams params = getLayoutParams();
    params.height = height;
    requestLayout();
  }

  /**
   * Returns the layout to WRAP_CONTENT, so later content changes resize it instead of keeping the
   * last animated pixel height.
   */
  public static void wrapHeight(DropdownLayout layout) {
    ViewGroup.LayoutParams params = layout.getLayoutParams();
    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    layout.requestLayout();
  }
}
