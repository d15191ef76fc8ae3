/*
 * ImageView that scales its drawable uniformly so it covers the whole view, anchored at the
 * top-left, cropping whatever extends past the right or bottom edge. The factor is computed once,
 * on the first pass that sees a nonzero width, and reapplied on every frame change and layout.
 */
package ru.dalvetix.screens.registration.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class TopImageView extends AppCompatImageView {
    /**
     * Cached factor; null until the view has a width, and not recomputed after a resize or a new
     * drawable.
     */
    public Float scale;

    public TopImageView(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public TopImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public TopImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    // scales the image to fill the view, anchored at the top-left corner
    public final void applyScale() {
        if (getDrawable() == null)
            return;
        Matrix matrix = getImageMatrix();

        if ((scale == null) && getWidth() > 0) {
            float scaleWidth = ((float) getWidth()) / getDrawable().getIntrinsicWidth();
            float scaleHeight = ((float) getHeight()) / getDrawable().getIntrinsicHeight();
            // The larger factor covers both sides: a 1080 by 600 view and a 540 by 400 drawable
            // give 2.0 and 1.5, so 2.0 is used and 200 pixels of the 800-pixel-tall image fall
            // below the view.
            if (scaleWidth > scaleHeight)
                scale = scaleWidth;
            else
                scale = scaleHeight;
        }
        if (scale != null) {
            matrix.setScale(scale, scale, 0, 0);
            setImageMatrix(matrix);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyScale();
    }

    @Override
    public boolean setFrame(int frameLeft, int frameTop, int frameRight, int frameBottom) {
        // Runs before the new frame is set, so getWidth still reports the old size; the first call
        // sees width 0, and onLayout computes the scale afterwards.
        applyScale();
        return super.setFrame(frameLeft, frameTop, frameRight, frameBottom);
    }
}
