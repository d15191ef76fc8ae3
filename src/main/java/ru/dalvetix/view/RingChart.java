/*
 * Draws a donut chart from a map of float values, one arc per key in the map's iteration order,
 * with a percentage label outside each slice of at least 3% after rounding. The stage field,
 * driven from 0 to 1 by an ObjectAnimator through setStage, scales each arc's sweep and alpha, so
 * setData grows the ring in over 600 ms while setDataNoAnimation only redraws. The animation
 * replays when the view is attached with data present.
 */
package ru.dalvetix.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.Map;

public class RingChart extends View {
    public Paint paint;
    public ObjectAnimator animator;

    public int ringMargin;
    public int strokeWidth;
    /**
     * Keys are only used through toString, to choose colours past the fixed palette.
     */
    public Map<?, Float> data;

    /**
     * Sum of all values, recomputed by both setters; each slice's angle is value * 360 / total.
     */
    public double total;
    public int labelOffset;

    public float stage = 1;

    public RingChart(Context context) {
        super(context);
        init();
    }

    public RingChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RingChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @SuppressWarnings("all")
    public static int colorFor(String text, int index) {
        final int[] colors = {
                0xfff15854,
                0xffdecf3f,
                0xffb276b2,
                0xffb2912f,
                0xfff17cb0,
                0xff60bd68,
                0xfffaa43a,
                0xff5da5da,
                0xff4d4d4d,
        };

        if (index < colors.length) {
            return colors[index];
        }

        return text.hashCode() | 0xff000000;
    }


    public final void init() {
        Rect rect = new Rect();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);



        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));

        this.ringMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, getResources().getDisplayMetrics());
        this.strokeWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        this.labelOffset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());

        // The "stage" property name makes the animator call setStage on every frame.
        animator = ObjectAnimator.ofFloat(RingChart.this, "stage", 0, 1);
        animator.setDuration(600).setInterpolator(new DecelerateInterpolator(0.5f));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Example: a 400 by 300 px view with a 26 px margin gives size 274 and altSize 137, so the
        // rectangle spans 89 to 311 horizontally and 39 to 261 vertically, a 222 px square centred
        // in the view.
        int size = Math.min(getWidth(), getHeight()) - ringMargin;
        float altSize = size / 2f;

        RectF drawingRect = new RectF(
                getWidth() / 2f - altSize + ringMargin,
                getHeight() / 2f - altSize + ringMargin,
                getWidth() / 2f + altSize - ringMargin,
                getHeight() / 2f + altSize - ringMargin
        );


        if (data == null || data.isEmpty()) {
            return;
        }

        // Offset in degrees
        final float offset = 1f;

        float current = 270;    // Начинаем с вертикальной верхней части
        paint.setStrokeWidth(strokeWidth);
        int index = 0;
        for (Object key : data.keySet()) {
            // Reset on every pass because the label below switches the paint to FILL.
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(colorFor(key.toString(), index++));
            paint.setAlpha(Math.round(stage * 255));



            // Example: a value of 25 out of a total of 100 gives a 90-degree slice and the label
            // "25%".
            float angle = (float) (data.get(key) * 360 / total);

            // Each arc starts offset degrees early and is that much longer, so neighbouring arcs
            // overlap slightly and no gap shows between them.
            canvas.drawArc(drawingRect, current - offset, angle * stage + offset, false, paint);

            // Slices under 3% after rounding get no label, but current still advances so later
            // slices keep their place.
            if (Math.round((data.get(key) / total) * 100) < 3) {
                current += angle;
                continue;
            }

            paint.setStyle(Paint.Style.FILL);
            // Labels sit labelOffset beyond the ring's centre-line radius, at the slice's middle
            // angle converted from degrees to radians for cos and sin.
            float r = drawingRect.height() / 2f + labelOffset;
            double x = drawingRect.centerX() + r * Math.cos((current + angle / 2f) / 360f * 3.1415927f * 2f);
            double y = drawingRect.centerY() + r * Math.sin((current + angle / 2f) / 360f * 3.1415927f * 2f);


            String labelText = Integer.toString((int)Math.round((data.get(key) / total) * 100)) + "%";

            int tx = (int)((int) x - (paint.measureText(labelText) / 2));             // Центрируем по горизонтали
            // FontMetrics.top is negative, so subtracting a fraction of it moves the baseline down
            // toward vertical centring on the point.
            int ty = (int)((int) y - (paint.getFontMetrics().top / 2.5));             // По вертикали

            canvas.drawText(labelText, tx, ty, paint);

            current += angle;
        }
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (data != null && !data.isEmpty()) {
            animator.start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        stage = 1;
        animator.cancel();

        super.onDetachedFromWindow();
    }

    /**
     * Resets stage to 0 and restarts the animation before storing the map and summing its values
     * into total; the map must not be null.
     */
    public <T> void setData(Map<?, Float> data) {
        stage = 0;
        animator.start();

        this.data = data;

        this.total = 0;
        for (float value : data.values()) {
            this.total += value;
        }
     }

    /**
     * Keeps the current stage, so once an animation has finished the new data appears in full at
     * once.
     */
    public void setDataNoAnimation(Map<?, Float> data) {
        this.data = data;

        this.total = 0;
        for (float value : data.values()) {
            this.total += value;
        }

        invalidate();
    }

    public void setStage(float stage) {
        this.stage = stage;
        invalidate();
    }
}
