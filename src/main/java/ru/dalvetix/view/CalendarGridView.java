/*
 * Draws a day timeline as rows of one quarter hour each between startHour and endHour, with time
 * labels in a left column. When showGrid is set, it also draws solid and dashed row lines and
 * vertical column dividers. Attributes are read once in initAttributes, which builds all paints;
 * setScale and onMeasure then size the rows and the view. A SlotsStateDelegate that reports
 * scheduled slots widens the label column, gets markers drawn on free slots, and receives taps and
 * long presses on free slots within that column.
 */
package ru.dalvetix.view;


import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.leeloostore.R;

import java.util.List;

public class CalendarGridView extends View {
    /**
     * Row height before scaling, as read from the attributes. slotHeight is this value times
     * scale, and each row covers one quarter hour.
     */
    public float baseSlotHeight = 40;
    public float slotHeight = 40;
    public float hourTextSize = 12;
    public float quarterTextSize = 9;
    public float halfHourTextSize = 11;
    /**
     * Label column width used when no delegate reports scheduled slots. Otherwise
     * timelineWidthWithSlots replaces it, leaving room for slot markers.
     */
    public float timelineWidth = 50;
    public float timelineWidthWithSlots = 70;
    public float labelMargin = 8;

    /**
     * Both bounds count quarter hours from midnight, and endHour is exclusive: the defaults 32 and
     * 80 give 48 rows, from 08:00 to 19:45.
     */
    public int startHour = 8 * 4; // in quarters
    public int endHour = 20 * 4; // in quarters

    /**
     * The color fields start as resource ids. initAttributes overwrites them with resolved color
     * values, so they hold colors only after construction.
     */
    public int delimiterColor = R.color.delimeter_color;
    public int textColor = R.color.dark_accent;
    public int textColorTransparent = R.color.dark_accent_transparent;
    public int backgroundColor = R.color.calendar_day_background;
    /**
     * With short labels, hours show two digits only, half hours show :30, and quarter labels are
     * skipped.
     */
    public boolean shortLabels = false;
    /**
     * Number of equal columns to the right of the label column, separated by vertical lines when
     * the grid is shown.
     */
    public int columnCount = 1;

    public Paint linePaint;
    public Paint dashedPaint;
    public Path dashPath;
    public Paint hourPaint;
    public Paint quarterPaint;
    public Paint halfHourPaint;
    public Paint fillPaint;
    public Drawable slotEnabledDrawable;
    public Drawable slotDisabledDrawable;

    public boolean showGrid;

    public float markerSize;
    /**
     * Quarter index under the current press, or -1 when no press is tracked.
     */
    public int pressedHour;
    public Runnable longPressRunnable;
    public SlotsStateDelegate slotsStateDelegate;

    public float scale = 1;

    {
        // Posted when a free slot is pressed and run after the long-press timeout. It reports the
        // pressed index and then clears it, so the following release no longer matches and cannot
        // also toggle.
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                if (slotsStateDelegate != null) {
                    int hour = pressedHour;
                    slotsStateDelegate.onSlotLongClick(hour);
                }
                pressedHour = -1;
            }
        };
        pressedHour = -1;
    }

    /**
     * Supplies slot state and receives slot gestures. Every slot argument is a quarter index as
     * returned by yToHour.
     */
    public interface SlotsStateDelegate {
        boolean hasScheduledSlots();

        boolean isSlotFree(int slot);

        List<Integer> getOpenedSlots();

        void onSlotLongClick(int slot);

        void toggleSlotWithCheck(int slot);
    }

    private float getTimelineWidth() {
        return slotsStateDelegate != null && slotsStateDelegate.hasScheduledSlots() ?
                timelineWidthWithSlots :
                timelineWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press counts only inside the label column, and returning true keeps the rest of the
        // gesture coming to this view. Presses elsewhere clear the tracked index and fall through
        // to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (event.getX() >= 0 && event.getX() <= getTimelineWidth()) {
                pressedHour = yToHour(event.getY());
                long pressTime = System.currentTimeMillis();
                if (event.getX() >= 0 && event.getX() <= getTimelineWidth()) {
                    // The long press is armed only on a free slot, and only while the delegate
                    // reports scheduled slots.
                    if (slotsStateDelegate != null && slotsStateDelegate.hasScheduledSlots() &&
                            slotsStateDelegate.isSlotFree(yToHour(event.getY())))
                        postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            } else pressedHour = -1;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A tap toggles only when it is released in the label column on the same quarter it
            // was pressed on, and that slot is still free.
            if (event.getX() >= 0 && event.getX() <= getTimelineWidth() && yToHour(event.getY()) == pressedHour) {
                if (slotsStateDelegate != null && slotsStateDelegate.hasScheduledSlots() &&
                        slotsStateDelegate.isSlotFree(yToHour(event.getY()))) {
                    slotsStateDelegate.toggleSlotWithCheck(pressedHour);
                    removeCallbacks(longPressRunnable);
                }
            }

            // Every release cancels any pending long press and ends tracking, whether or not a
            // toggle happened.
            removeCallbacks(longPressRunnable);
            pressedHour = -1;
        }
        // A cancelled gesture is cleaned up the same way as a release.
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(longPressRunnable);
            pressedHour = -1;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Maps y linearly over the whole view height onto the quarter range and rounds, ignoring
     * padding and slotHeight. With height 1920, range 32 to 80 and y 960, the result is 56, which
     * is 14:00.
     */
    public final int yToHour(float y) {
        return Math.round(y / getHeight() * (endHour - startHour) + startHour);
    }

    public CalendarGridView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public CalendarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public CalendarGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    /**
     * Each attribute falls back to the field's current value, and colors fall back to resolving
     * the resource id the field holds. All paints are then built from the resulting values.
     */
    public final void initAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.calendar_grid, defStyle, 0);

        slotHeight = baseSlotHeight = a.getDimension(
                R.styleable.calendar_grid_cg_slotHeight,
                slotHeight);

        // scale is still 1 during construction, so this leaves slotHeight equal to the attribute
        // value; later scaling goes through setScale.
        slotHeight *= scale;

        hourTextSize = a.getDimension(
                R.styleable.calendar_grid_cg_hourTextSize,
                hourTextSize);

        halfHourTextSize = a.getDimension(
                R.styleable.calendar_grid_cg_halfHourTextSize,
                halfHourTextSize);

        quarterTextSize = a.getDimension(
                R.styleable.calendar_grid_cg_quarterTextSize,
                quarterTextSize);

        timelineWidth = a.getDimension(
                R.styleable.calendar_grid_cg_timelineWidth,
                timelineWidth);

        timelineWidthWithSlots = a.getDimension(
                R.styleable.calendar_grid_cg_timelineWidthWithSlots,
                timelineWidthWithSlots);

        labelMargin = a.getDimension(
                R.styleable.calendar_grid_cg_labelMargin,
                labelMargin);

        startHour = a.getInteger(
                R.styleable.calendar_grid_cg_startHour,
                startHour);

        endHour = a.getInteger(
                R.styleable.calendar_grid_cg_endHour,
                endHour);

        delimiterColor = a.getColor(
                R.styleable.calendar_grid_cg_delimiterColor,
                getResources().getColor(delimiterColor));

        backgroundColor = a.getColor(
                R.styleable.calendar_grid_cg_backgroundColor,
                getResources().getColor(backgroundColor));

        textColor = a.getColor(
                R.styleable.calendar_grid_cg_textColor,
                getResources().getColor(textColor));

        textColorTransparent = a.getColor(
                R.styleable.calendar_grid_cg_textColorTransparent,
                getResources().getColor(textColorTransparent));

        shortLabels = a.getBoolean(
                R.styleable.calendar_grid_cg_shortLabels,
                shortLabels);

        columnCount = a.getInteger(
                R.styleable.calendar_grid_cg_columnCount,
                columnCount);

        // The TypedArray is recycled only after every attribute has been read.
        a.recycle();

        linePaint = new Paint();
        linePaint.setColor(delimiterColor);
        // A stroke width of 0 draws hairlines one pixel wide at any canvas scale.
        linePaint.setStrokeWidth(0);
        linePaint.setStyle(Paint.Style.FILL);

        dashedPaint = new Paint(linePaint);
        dashedPaint.setStyle(Paint.Style.STROKE);
        // Copies the delimiter color from linePaint and strokes in dashes of 4 pixels on, 4 off.
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{4,4}, 0));
        dashPath = new Path();

        Typeface font = Typeface.createFromAsset(getResources().getAssets(), "ProximaNova-Reg.ttf");

        hourPaint = new Paint();
        hourPaint.setTextSize(hourTextSize);
        hourPaint.setAntiAlias(true);
        hourPaint.setColor(textColor);
        hourPaint.setTextAlign(Paint.Align.RIGHT);
        hourPaint.setTypeface(font);

        // Copies the right alignment and typeface of hourPaint, changing only the size and using
        // the transparent text color. halfHourPaint then copies this paint with its own size.
        quarterPaint = new Paint(hourPaint);
        quarterPaint.setTextSize(quarterTextSize);
        quarterPaint.setColor(textColorTransparent);

        halfHourPaint = new Paint(quarterPaint);
        halfHourPaint.setTextSize(halfHourTextSize);

        fillPaint = new Paint();
        fillPaint.setColor(backgroundColor);
        fillPaint.setStyle(Paint.Style.FILL);
        // Set after the color, so this alpha of 10 out of 255 replaces the color's own alpha and
        // leaves a faint tint.
        fillPaint.setAlpha(10);

        slotEnabledDrawable = getContext().getResources().getDrawable(R.drawable.ic_slot_enabled);
        slotDisabledDrawable = getContext().getResources().getDrawable(R.drawable.ic_slot_disabled);
        markerSize = getContext().getResources().getDimension(R.dimen.calendar_day_timeline_marker_size);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A spec of 0 means UNSPECIFIED mode with size 0, and only then is the height computed
        // from the rows. slotHeight is truncated to whole pixels first: 48 rows of 40 with no
        // padding give 1920.
        if (heightMeasureSpec == 0) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            int slotHeight = (int) this.slotHeight;
            int slotsCount = endHour - startHour;
            height = slotsCount * slotHeight + getPaddingTop();
            height += getPaddingBottom();
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Calls with an unchanged scale do nothing. Otherwise the row height becomes base times scale,
     * rounded: 40 at 1.5 gives 60. The value is only stored, and onMeasure and onDraw use it on
     * their next pass.
     */
    public void setScale(float scale) {
        if (this.scale == scale) return;

        this.scale = scale;
        slotHeight = Math.round(baseSlotHeight * scale);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingTop = getPaddingTop();
        final int x = getWidth() - getPaddingRight();

        // Half the ascent of each paint is used to shift its labels down toward the row line.
        float hourTextY = Math.abs(hourPaint.getFontMetrics().ascent) / 2;
        float halfHourTextY = Math.abs(halfHourPaint.getFontMetrics().ascent) / 2;
        float quarterTextY = Math.abs(quarterPaint.getFontMetrics().ascent) / 2;

        int h = getHeight();
        // Uses the same width choice as getTimelineWidth, so the drawn column matches the touch
        // area.
        float timelineWidth = this.timelineWidth;
        if (slotsStateDelegate != null && slotsStateDelegate.hasScheduledSlots()) {
            timelineWidth =  timelineWidthWithSlots;
        }

        // linePaint is shared. It paints the label column white, then returns to the delimiter
        // color for every line drawn after.
        linePaint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, timelineWidth, getHeight(), linePaint);
        linePaint.setColor(delimiterColor);

        if (showGrid) {
            canvas.drawLine(timelineWidth, 0, timelineWidth, h, linePaint); // stroke vertical border
            canvas.drawRect(0, 0, timelineWidth, h, fillPaint);

            for (int i = 1; i < columnCount; i++) {
                // Inner dividers split the space between the label column and x evenly: with width
                // 70, x 370 and 3 columns, they fall at 170 and 270.
                float columnX = timelineWidth + (float)i * (x - timelineWidth) / columnCount;
                canvas.drawLine(columnX, 0, columnX, h, linePaint); // stroke vertical border
            }
            if (columnCount > 1) {
                // The right edge line sits one pixel in from x and is drawn only when there are
                // several columns.
                canvas.drawLine(x - 1, 0, x - 1, h, linePaint); // stroke vertical border
            }
        }
        int start = startHour;
        // A single-row range draws just one label, centered in the row and taken from the hour
        // part of the quarter: start 33 gives 08:00, or 08 with short labels.
        if (endHour - start == 1) {
            float myTop = slotHeight / 2f + paddingTop;
            int startQuart = start;
            canvas.drawText(shortLabels ? String.format("%02d", startQuart / 4) : String.format("%02d:00", startQuart / 4),
                    timelineWidth - labelMargin, myTop + hourTextY / 2 + 2, hourPaint);
        } else {
            for (int i = start; i < endHour; i++) {
                float top = ((i - startHour) * slotHeight) + paddingTop;
                if (showGrid) {
                    // Even quarter indexes (the hour and half hour) get solid lines, and odd ones
                    // get dashed lines.
                    if (i % 2 == 0) {
                        canvas.drawLine(timelineWidth, top, x, top, linePaint); // stroke horizontal border
                    } else {
                        dashPath.reset();
                        dashPath.moveTo(timelineWidth, top);
                        dashPath.lineTo(x, top);
                        canvas.drawPath(dashPath, dashedPaint);
                    }
                }

                float myTop = top > 0 ? top : hourTextY; // фикс отсечения первого часа при скролле

                // The quarter within the hour picks the label. Index 46 has remainder 2, so it is
                // drawn as 11:30 with halfHourPaint.
                if (i % 4 == 0) {
                    // hour
                    int hour = i / 4;
                    String text = shortLabels ?
                            String.format("%02d", hour) : String.format("%02d:00", hour);
                    // Because the paints are right-aligned, every label ends labelMargin to the
                    // left of the column edge.
                    canvas.drawText(
                            text,
                            timelineWidth - labelMargin,
                            myTop + hourTextY / 2 + 2,
                            hourPaint);
                } else if (i % 4 == 1) {
                    // quarter
                    if (!shortLabels) {
                        int hour = i / 4;
                        canvas.drawText(String.format("%02d:15", hour),
                                timelineWidth - labelMargin,
                                myTop + quarterTextY / 2 + 2,
                                quarterPaint);
                    }
                } else if (i % 4 == 2) {
                    // half hour
                    int hour = i / 4;
                    String text = shortLabels ? ":30" :
                            String.format("%02d:30", hour);
                    canvas.drawText(
                            text,
                            timelineWidth - labelMargin,
                            myTop + halfHourTextY / 2 + 2,
                            halfHourPaint);
                } else if (i % 4 == 3) {
                    // quarter
                    if (!shortLabels) {
                        int hour = i / 4;
                        canvas.drawText(String.format("%02d:45", hour),
                                timelineWidth - labelMargin,
                                myTop + quarterTextY / 2 + 2,
                                quarterPaint);
                    }
                }

                // Markers appear only on free slots. The slot index is recovered from myTop
                // through yToHour, and getOpenedSlots decides between the enabled and disabled
                // drawable.
                if (slotsStateDelegate != null && slotsStateDelegate.hasScheduledSlots() &&
                        slotsStateDelegate.isSlotFree(yToHour(myTop))) {
                    Drawable slotDrawable = slotsStateDelegate.getOpenedSlots().contains(yToHour(myTop)) ?
                            slotEnabledDrawable : slotDisabledDrawable;
                    // The marker is a square of side markerSize, centered vertically on myTop and
                    // starting labelMargin from the left.
                    slotDrawable.setBounds((int) labelMargin, (int) (myTop - markerSize / 2),
                            (int) (labelMargin + markerSize), (int) (myTop + markerSize / 2));
                    slotDrawable.draw(canvas);
                }

            }
        }
    }

    /**
     * Redraws at once, because the delegate affects the column width and the markers.
     */
    public void setSlotsStateDelegate(SlotsStateDelegate delegate) {
        this.slotsStateDelegate = delegate;
        invalidate();
    }
}
