// Stand-in for top.defaults colorpicker (AAR only, not served as a jar): a hue/saturation field with a
// brightness strip below it; a touch picks the colour under the finger.
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {
    private static final int STEPS = 36;
    private final List<ColorObserver> observers = new ArrayList<>();
    private final Paint paint = new Paint();
    private final float[] hsv = {0f, 1f, 1f};
    private int alpha = 0xFF;
    private boolean enabledAlpha;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitialColor(int color) {
        Color.colorToHSV(color, hsv);
        alpha = enabledAlpha ? Color.alpha(color) : 0xFF;
        invalidate();
        notifyObservers(false);
    }

    /**
     * The flag only decides whether setInitialColor keeps the given alpha, and no alpha slider is
     * ever shown, unlike the library, which adds one when alpha is enabled.
     */
    public void setEnabledAlpha(boolean enabled) {
        enabledAlpha = enabled;
        if (!enabled) alpha = 0xFF;
    }

    public void subscribe(ColorObserver observer) {
        observers.add(observer);
        observer.onColor(getColor(), false);
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    private void notifyObservers(boolean fromUser) {
        for (ColorObserver observer : observers) {
            observer.onColor(getColor(), fromUser);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    private float fieldHeight() {
        return getHeight() * 0.85f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Hue runs across and saturation down a 36 by 36 grid of rectangles, unlike the library,
        // which draws a round colour wheel.
        float cellW = getWidth() / (float) STEPS;
        float cellH = fieldHeight() / STEPS;
        float[] cell = new float[3];
        for (int x = 0; x < STEPS; x++) {
            for (int y = 0; y < STEPS; y++) {
                cell[0] = 360f * x / STEPS;
                cell[1] = 1f - (float) y / STEPS;
                cell[2] = hsv[2];
                paint.setColor(Color.HSVToColor(cell));
                canvas.drawRect(x * cellW, y * cellH, (x + 1) * cellW, (y + 1) * cellH, paint);
            }
        }
        float top = fieldHeight() + 4;
        for (int x = 0; x < STEPS; x++) {
            cell[0] = hsv[0];
            cell[1] = hsv[1];
            cell[2] = (float) x / (STEPS - 1);
            paint.setColor(Color.HSVToColor(cell));
            canvas.drawRect(x * cellW, top, (x + 1) * cellW, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float x = Math.max(0, Math.min(event.getX(), getWidth() - 1));
        float y = Math.max(0, Math.min(event.getY(), getHeight() - 1));
        if (y < fieldHeight()) {
            hsv[0] = 360f * x / getWidth();
            hsv[1] = 1f - y / fieldHeight();
        } else {
            hsv[2] = x / getWidth();
        }
        invalidate();
        notifyObservers(true);
        return true;
    }
}
