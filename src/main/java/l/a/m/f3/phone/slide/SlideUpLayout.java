package l.a.m.f3.phone.slide;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.leeloostore.R;

import app.util.AppUtils;

/**
 * Slide up panel: on entry the content slides up from the bottom edge
 * while the background fades from transparent to a dimmed color.
 */
public class SlideUpLayout extends FrameLayout {
    public interface SlideUpListener {
    }

    public FrameLayout backgroundView;
    public FrameLayout containerView;

    public SlideUpLayout(Context context) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflated without attaching and then added explicitly below, so the layout root's params
        // are applied.
        View rootView = layoutInflater.inflate(R.layout.view_slide_up_layout, this, false);
        backgroundView = (FrameLayout) rootView.findViewById(R.id.background);
        containerView = (FrameLayout) rootView.findViewById(R.id.container);

        addView(rootView);
    }

    /**
     * Starts the animation. For the moment of invocation the size of the
     * slider layout should be greater than 0
     *
     * @param slideUpLayout the layout
     */
    public static void playEntryAnimation(SlideUpLayout slideUpLayout) {
        slideUpLayout.animateIn();
    }

    public void setTopContentPadding(int dp) {
        FrameLayout.LayoutParams layoutParams = (LayoutParams) containerView.getLayoutParams();
        // The value is in dp and becomes a pixel top margin, e.g. 16 dp at density 2.0 gives 32
        // px.
        layoutParams.topMargin = (int) AppUtils.dpToPx(dp, getContext());
    }

    /**
     * Starts the slide up entry animation.
     */
    public final void animateIn() {
        // set background transparent initially
        backgroundView.setBackgroundColor(Color.TRANSPARENT);
        // Starts one full layout height below. With a height of 0 the content would not move.
        containerView.setTranslationY(getHeight());
        // A factor of 2 eases out harder than the default. It is shared so both animations
        // decelerate alike.
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(2);
        ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        final ValueAnimator alphaAnimator = new ValueAnimator();
        // ArgbEvaluator interpolates each channel. Alpha goes from 0 to 0x80 (128 of 255), and
        // plain int interpolation would pass through wrong colors.
        alphaAnimator.setIntValues(0, 0x80000000);
        alphaAnimator.setEvaluator(argbEvaluator);
        // Same 300 ms as the slide, so the fade and the movement end together.
        alphaAnimator.setDuration(300L);
        alphaAnimator.setInterpolator(decelerateInterpolator);

        alphaAnimator.addUpdateListener(new BackgroundColorUpdateListener(this));

        containerView.animate()
                .translationY(0f)
                .setDuration(300L)
                .setInterpolator(decelerateInterpolator)
                .start();

        alphaAnimator.start();
    }

}
