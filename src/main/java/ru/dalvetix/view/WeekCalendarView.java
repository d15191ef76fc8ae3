/*
 * Lays out and paints one week of appointments as a seven-column grid of time-slot rows, and turns
 * taps and long presses into slot or event callbacks. bindData is the entry point: it stores the
 * week's events, closed dates, per-date schedules, weekly work template and visible slot range,
 * then rebuilds the non-working blocks and event blocks. Overlapping events are grouped and split
 * into narrower side-by-side sub-columns. onMeasure sizes the view from the slot count, onDraw
 * paints the blocks and grid lines in layered order, and onTouchEvent hit-tests the same blocks.
 * Block positions are fixed from the current view width when bindData runs, so it needs a laid-out
 * width and must run again after the width changes.
 */
package ru.dalvetix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.db.ActiveQuery;

import app.ui.color.ColorUtils;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.util.AppUtils;
import app.util.CountryData;
import app.util.LocaleHelper;
import app.util.TextWrapper;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.EventService;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.ScheduleSlots;
import ru.dalvetix.model.WeekDay;
import ru.dalvetix.model.WorkSlots;

public class WeekCalendarView extends View {
    /**
     * Gives the inner block classes and layout code access to the private per-day column width,
     * which is one seventh of the current view width.
     */
    public static float columnWidthOf(WeekCalendarView view) {
        return view.getColumnWidth();
    }
    /**
     * Multiplier applied to the row height from resources; it changes only through setScale.
     */
    public float scale = 1.0F;
    /**
     * Absolute index of the topmost visible slot, taken from borders[0]; block rows and drawn y
     * positions are counted relative to it.
     */
    public int firstSlot;
    /**
     * Inset in pixels between a block's outline and its filled rectangle, half of 1dp rounded and
     * never below 1.
     */
    public int padding;

    public Paint nonWorkingPaint = new Paint();
    public Paint eventBackgroundPaint = new Paint();
    public Paint secondaryTextPaint = new Paint();
    public Paint textPaint = new Paint();
    public Paint blockPaint = new Paint();
    public Rect textBounds = new Rect();
    public WorkSlots workSlots;
    /**
     * Start-of-day dates on which the whole day is drawn as non-working; lookups use exact Date
     * equality.
     */
    public Set<Date> closedDates;
    /**
     * All blocks in drawing and hit-test order: non-working blocks first, then events, so scans
     * from the end find events before the background they sit on.
     */
    public ArrayList<WeekCalendarView.CalendarBlock> blocks = new ArrayList<>();
    public ArrayList<WeekCalendarView.EventBlock> eventBlocks = new ArrayList<>();
    public ArrayList<WeekCalendarView.CalendarBlock> nonWorkingBlocks = new ArrayList<>();
    /**
     * Per-date schedules that override the weekly template in setupNonWorkingTime; may be null, in
     * which case only the template is used.
     */
    public HashMap<Date, ScheduleSlots> schedules;
    public int primaryTextColor;
    public int secondaryTextColor;
    /**
     * Receives long presses on an event or on an empty slot through longPressRunnable.
     */
    public DayCalendarView.EventLongClickListener eventLongClickListener;
    public String nonWorkingTitle;
    /**
     * Receives quick taps; while it is null, taps are ignored.
     */
    public WeekCalendarView.OnSlotClickListener slotListener;
    public int nonWorkingBackgroundColor;
    /**
     * Dashed hairline drawn on odd slot boundaries.
     */
    public Paint dashedPaint;
    /**
     * Reused for every dashed line so onDraw does not allocate a Path per line.
     */
    public Path path;
    /**
     * Drawn on every fourth slot boundary, after the events so it stays visible over them.
     */
    public Paint darkDelimiterPaint;
    /**
     * Hairline for the day separators and for even slot boundaries that are not multiples of four.
     */
    public Paint delimiterPaint;

    public void setListener(WeekCalendarView.OnSlotClickListener listener) {
        this.slotListener = listener;
    }

    public void setEventLongClickListener(DayCalendarView.EventLongClickListener listener) {
        this.eventLongClickListener = listener;
    }

    /**
     * Collects the transitive overlap group of block by depth-first recursion: every block in list
     * that overlaps block and is not yet a member is added, and its own overlaps are then
     * collected. So if A overlaps B and B overlaps C, all three end up in one cluster even when A
     * and C do not touch. The contains check stops revisiting members, which keeps the recursion
     * finite. The passed cluster is filled in place and returned.
     */
    public EventCluster collectCluster(EventBlock block, EventCluster eventCluster, ArrayList<EventBlock> list) {
        Iterator iterator = list.iterator();

        while(iterator.hasNext()) {
            WeekCalendarView.EventBlock overlap = (WeekCalendarView.EventBlock)iterator.next();
            if(!eventCluster.members.contains(overlap) && overlap.overlaps(block)) {
                eventCluster.members.add(overlap);
                this.collectCluster(overlap, eventCluster, list);
            }
        }

        return eventCluster;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint line;
        // A fully closed week with no events is painted as one non-working rectangle and nothing
        // else.
        if(this.isWeekClosed()) {
            canvas.drawRect(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight(), this.nonWorkingPaint);
        } else {
            Iterator iterator = this.nonWorkingBlocks.iterator();

            while(iterator.hasNext()) {
                CalendarBlock block = (CalendarBlock)iterator.next();
                block.draw(canvas);
            }

            float delimiterX;
            // Eight lines for seven columns, covering both outer edges.
            for(int i = 0; i <= 7; ++i) {
                delimiterX = (float)i * columnWidthOf(this);
                if(delimiterX == 0.0F) {
                    // Moves the left-edge line one pixel right so it falls inside the view rather
                    // than on its boundary.
                    delimiterX = 1.0F;
                }

                line = this.delimiterPaint;
                canvas.drawLine(delimiterX, 0.0F, delimiterX, (float)this.getHeight(), line);
            }

            if(this.lastSlot - this.firstSlot != 1) {
                // Only interior boundaries are drawn, from firstSlot+1 up to lastSlot-1. The y
                // position is the row offset times the row height, for example slot 34 with
                // firstSlot 32 and 20px rows gives y = 40.
                for(int i = this.firstSlot + 1; i < this.lastSlot; ++i) {
                    delimiterX = (float)((i - this.firstSlot) * this.timelineItemHeight);
                    Paint paint;
                    // Multiples of four are skipped here and drawn dark later. Other even slots
                    // get a solid light line, and odd slots get a dashed one.
                    if(i % 4 != 0) {
                        if(i % 2 == 0) {
                            delimiterX = (float)((i - this.firstSlot) * this.timelineItemHeight);
                            line = this.delimiterPaint;
                            canvas.drawLine(0.0F, delimiterX, (float)this.getWidth(), delimiterX, line);
                        } else {
                            this.path.reset();
                            this.path.moveTo(0.0F, delimiterX);
                            this.path.lineTo((float)this.getWidth(), delimiterX);
                            paint = this.dashedPaint;
                            canvas.drawPath(this.path, paint);
                        }
                    }
                }
            }

            // Events are painted after the light grid lines so they cover them.
            iterator = this.eventBlocks.iterator();

            while(iterator.hasNext()) {
                CalendarBlock eventBlock = (CalendarBlock)iterator.next();
                eventBlock.draw(canvas);
            }

            // A second pass draws only the dark lines, on top of the events.
            if(this.lastSlot - this.firstSlot != 1) {
                for(int i = this.firstSlot + 1; i < this.lastSlot; ++i) {
                    delimiterX = (float)((i - this.firstSlot) * this.timelineItemHeight);
                    if(i % 4 == 0) {
                        line = this.darkDelimiterPaint;
                        canvas.drawLine(0.0F, delimiterX, (float)this.getWidth(), delimiterX, line);
                    }
                }
            }
        }

    }

    /**
     * Touch state captured on ACTION_DOWN and read by longPressRunnable when it fires.
     */
    public Event touchedEvent;
    public Date touchDate;
    public int touchSlot;
    public long touchDownTime;
    /**
     * Posted on every touch-down and fired after the system long-press timeout unless removed
     * first. It reports the touched event, or the empty slot, together with the current employee
     * from GlobalData.
     */
    public Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if(WeekCalendarView.this.touchedEvent != null) {
                WeekCalendarView.this.eventLongClickListener.onEventLongClick(WeekCalendarView.this.touchedEvent, GlobalData.getInstance().getCurrentEmployee(), WeekCalendarView.this.touchDate, WeekCalendarView.this.touchSlot);
            } else {
                WeekCalendarView.this.eventLongClickListener.onEmptySlotLongClick(GlobalData.getInstance().getCurrentEmployee(), WeekCalendarView.this.touchDate, WeekCalendarView.this.touchSlot);
            }

        }
    };
    /**
     * Maps an event date to its column index using the locale's first day of the week.
     */
    public DayColumnCalculator columnCalculator = new DayColumnCalculator();
    public TextWrapper textWrapper = new TextWrapper();


    /**
     * Number of visible rows; lastSlot - firstSlot after bindData, and before that 24 /
     * CountryData.ratio rounded. onMeasure multiplies it by the row height.
     */
    public int visibleSlotCount;
    /**
     * Exclusive end of the visible slot range, from borders[1].
     */
    public int lastSlot;

    /**
     * Always 5 pixels, because applyDimension with COMPLEX_UNIT_PX returns its value unchanged;
     * used as the unit for gaps between text lines.
     */
    public int textSpacing;
    /**
     * Height in pixels of one slot row: the week row dimension times scale.
     */
    public int timelineItemHeight;

    /**
     * Always returns true, so the view keeps receiving the rest of each gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int tappedSlot;
        int top;

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            int slotX = (int)event.getX();
            top = (int)event.getY();
            // Touches before the first bindData have no week to map to and are ignored.
            if(this.weekStart != null) {
                // Integer division picks the row; for example y = 45 with 20px rows and firstSlot
                // 32 gives slot 34.
                this.touchSlot = this.firstSlot + top / this.timelineItemHeight;

                int i;
                CalendarBlock block;
                // Cleared on every down so a previous gesture's event is not reported.
                this.touchedEvent = null;
                for(i = this.blocks.size() - 1; i >= 0; --i) {
                    block = this.blocks.get(i);
                    // Non-event blocks fail the instanceof test and are passed over, so a touch on
                    // a non-working area keeps searching and otherwise leaves touchedEvent null.
                    if((float)slotX >= block.left && (float)slotX <= block.left + block.width && top >= block.getTop() && top <= block.getBottom() && block instanceof EventBlock) {
                        this.touchedEvent = ((EventBlock)block).event;
                        break;
                    }
                }

                this.touchDownTime = System.currentTimeMillis();
                // The column is x divided by the day width, truncated, and the touched date is
                // weekStart plus that many days.
                i = (int)((float)slotX / columnWidthOf(this));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(this.weekStart);
                calendar.add(Calendar.DAY_OF_YEAR, i);
                this.touchDate = calendar.getTime();
                // Removing first keeps at most one pending long press.
                this.removeCallbacks(this.longPressRunnable);
                this.postDelayed(this.longPressRunnable, (long) ViewConfiguration.getLongPressTimeout());
            }
        }

        if(event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.removeCallbacks(this.longPressRunnable);
        }

        // A release counts as a tap only if it comes before the long-press timeout.
        if(event.getAction() == MotionEvent.ACTION_UP && System.currentTimeMillis() - this.touchDownTime < (long) ViewConfiguration.getLongPressTimeout()) {
            this.removeCallbacks(this.longPressRunnable);
            int x = (int)event.getX();
            top = (int)event.getY();
            int n;
            // Taps are dropped when no listener is set or the whole week is closed.
            if(this.slotListener != null && !this.isWeekClosed()) {
                // The topmost block under the finger decides the callback: an event block passes
                // its event with isTouchUp true, and a non-working block passes null with false.
                for(n = this.blocks.size() - 1; n >= 0; --n) {
                    CalendarBlock block = this.blocks.get(n);
                    if((float)x >= block.left && (float)x <= block.left + block.width && top >= block.getTop() && top <= block.getBottom()) {
                        if(block instanceof EventBlock) {
                            this.slotListener.onSlotClick(((EventBlock)block).event, (int)((float)x / columnWidthOf(this)), this.firstSlot + top / this.timelineItemHeight, true);
                        } else {
                            this.slotListener.onSlotClick(null, (int)((float)x / columnWidthOf(this)), this.firstSlot + top / this.timelineItemHeight, false);
                        }

                        return true;
                    }
                }

                // No block was hit, so this is a free working slot: null event, and true as the
                // last argument.
                n = (int)((float)x / columnWidthOf(this));
                tappedSlot = this.firstSlot + top / this.timelineItemHeight;
                this.slotListener.onSlotClick(null, n, tappedSlot, true);
            }
        }

        return true;
    }

    /**
     * Rebuilds every block for a new week. borders holds the first and exclusive last visible
     * slot. weekStart becomes dateParam with its time cleared and is used as column 0 for
     * non-working layout and touch dates. Event columns, however, come from the locale's first day
     * of the week, so the two only line up when dateParam falls on that day.
     */
    public void bindData(Date dateParam, List<Event> events, Set<Date> closedDates, HashMap<Date, ScheduleSlots> schedules, WorkSlots workSlots, int[] borders) {
        this.events = events;

        this.closedDates = closedDates;
        this.workSlots = workSlots;
        this.firstSlot = borders[0];
        this.lastSlot = borders[1];
        this.schedules = schedules;
        this.visibleSlotCount = this.lastSlot - this.firstSlot;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateParam);
        this.clearTimeOfDay(calendar);
        this.weekStart = calendar.getTime();
        // The published lists are emptied first and refilled only at the end, after every new
        // block has been positioned.
        this.blocks.clear();
        this.nonWorkingBlocks.clear();
        this.eventBlocks.clear();
        ArrayList newBlocks = new ArrayList();
        ArrayList newEventBlocks = new ArrayList();
        ArrayList<CalendarBlock> emptyBlocks = new ArrayList<>();
        // Non-working blocks go into the combined list first so events stay above them in drawing
        // and hit-test order.
        this.setupNonWorkingTime(emptyBlocks);
        newBlocks.addAll(emptyBlocks);
        Iterator eventIterator = events.iterator();

        while(eventIterator.hasNext()) {
            WeekCalendarView.EventBlock block;
            Event event = (Event)eventIterator.next();
            Event.EventState state = event.state;
            // Moved, canceled and rejected events are not shown, and undated ones cannot be placed
            // in a column.
            if(state != Event.EventState.moved && state != Event.EventState.canceled && state != Event.EventState.rejected && event.date != null) {
                DayColumnCalculator calculator = this.columnCalculator;
                Context context = this.getContext();

                if(event.getKindOrDefault() == Event.EventType.busy) {
                    // Start and length are divided by CountryData.ratio and truncated, and the
                    // start is shifted by firstSlot. For example, if the ratio were 2, start_slot
                    // 70 would map to slot 35, which is row 3 when firstSlot is 32.
                    block = new WeekCalendarView.BusyEventBlock(event, calculator.getColumnIndex(event.date), (int)((float)event.start_slot / CountryData.ratio) - this.firstSlot, (int)((float)event.duration / CountryData.ratio));
                } else {
                    WeekCalendarView.ClientEventBlock clientBlock = new WeekCalendarView.ClientEventBlock(context, event, calculator.getColumnIndex(event.date), (int)((float)event.start_slot / CountryData.ratio) - this.firstSlot, (int)((float)event.duration / CountryData.ratio));
                    block = clientBlock;
                    int servicesCount;
                    String service;

                    if(event.contact != null) {
                        // first name followed by the initial of the last usable name part
                        String[] nameParts = event.contact.getName().trim().split(" ");
                        String initials = nameParts[0];
                        // Walks the name parts backward from the last one, skipping words
                        // AppUtils.shouldSkipWord flags and blank parts, which splitting on single
                        // spaces produces for repeated spaces. The first part that qualifies has
                        // its first character and a period appended to a builder started from the
                        // first part.
                        if(nameParts.length > 1) {
                            servicesCount = nameParts.length - 1;

                            while(servicesCount > 0) {
                                if(!AppUtils.shouldSkipWord(nameParts[servicesCount]) && TextUtils.getTrimmedLength(nameParts[servicesCount]) > 0) {
                                    service = ActiveQuery.newBuilder(initials, " ").append(nameParts[servicesCount].substring(0, 1)).append(".").toString();
                                    initials = service;
                                    break;
                                }

                                --servicesCount;
                            }
                        }

                        clientBlock.initials = initials;
                    } else {
                        // An empty value makes draw skip the initials line.
                        clientBlock.initials = "";
                    }

                    List services = event.event_services;
                    // A single service shows its own name; any other count, including zero, uses
                    // the plural count string.
                    servicesCount = services.size();
                    if(servicesCount == 1) {
                        service = ((EventService)services.get(0)).name;
                    } else {
                        service = this.getResources().getQuantityString(R.plurals.service_count, servicesCount, new Object[]{Integer.valueOf(servicesCount)});
                    }

                    clientBlock.serviceLabel = service;
                }

                newBlocks.add(block);
                newEventBlocks.add(block);
            }
        }

        // Splits the event blocks into overlap groups by repeatedly taking the first unclustered
        // block and removing its whole group. Groups of one are dropped, so those blocks keep the
        // full day width set in their constructor.
        ArrayList newEventClusters = new ArrayList();
        ArrayList unclusteredBlocks = new ArrayList(newEventBlocks);

        while(!unclusteredBlocks.isEmpty()) {
            EventBlock first = (EventBlock)unclusteredBlocks.get(0);
            EventCluster eventCluster = new EventCluster();
            eventCluster.members.add(first);
            EventCluster cluster = this.collectCluster(first, eventCluster, unclusteredBlocks);
            unclusteredBlocks.removeAll(cluster.members);
            if(cluster.members.size() > 1) {
                newEventClusters.add(cluster);
            }
        }

        // place overlapping events of a cluster in sub-columns side by side
        for(Iterator clusterIterator = newEventClusters.iterator(); clusterIterator.hasNext(); ) {
            EventCluster cluster = (EventCluster) clusterIterator.next();
            ArrayList columns = new ArrayList();
            columns.add(new ArrayList());
            Iterator memberIterator = cluster.members.iterator();

            while(memberIterator.hasNext()) {
                WeekCalendarView.EventBlock block = (WeekCalendarView.EventBlock)memberIterator.next();
                boolean hitColumn = false;

                Iterator columnIterator = columns.iterator();

                while(columnIterator.hasNext()) {
                    ArrayList column = (ArrayList)columnIterator.next();
                    boolean free = true;

                    for(Iterator blockIterator = column.iterator(); blockIterator.hasNext(); ) {
                        CalendarBlock columnMember = (CalendarBlock)blockIterator.next();
                        if(columnMember.overlaps(block)) {
                            free = false;
                            break;
                        }
                    }

                    if(free) {
                        column.add(block);
                        hitColumn = true;
                    }
                }

                // When no existing sub-column is free of overlaps, a new sub-column is opened
                // holding this block.
                if(!hitColumn) {
                    columns.add(new ArrayList());
                    ((ArrayList)columns.get(columns.size() - 1)).add(block);
                }
            }

            // Every block in the group gets an equal share of the day width. For example, with
            // 100px days, three sub-columns, day column 2 and sub-column 1, the width is about
            // 33.3 and left = 33.3 + 200 = 233.3.
            float blockWidth = columnWidthOf(this) / (float)columns.size();

            for(int col = 0; col < columns.size(); ++col) {
                ArrayList blocksInColumn = (ArrayList)columns.get(col);
                Iterator columnBlocks = blocksInColumn.iterator();

                while(columnBlocks.hasNext()) {
                    WeekCalendarView.CalendarBlock columnBlock = (CalendarBlock)columnBlocks.next();
                    columnBlock.width = blockWidth;
                    columnBlock.left = (float)col * blockWidth + columnBlock.column * columnWidthOf(this);
                }
            }
        }

        // The new block lists become visible only here, once all positions are final.
        this.blocks.addAll(newBlocks);
        this.nonWorkingBlocks.addAll(emptyBlocks);
        this.eventBlocks.addAll(newEventBlocks);
        // Asks for a new measure so the height follows the new visibleSlotCount.
        this.requestLayout();
    }

    /**
     * Each constructor ends in initStyles, so sizes and paints are ready before the first bindData
     * or draw.
     */
    public WeekCalendarView(Context context) {
        super(context);
        this.initStyles();
    }

    public WeekCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initStyles();
    }

    public WeekCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initStyles();
    }

    /**
     * Zero until the view has been laid out, which would give every block zero width.
     */
    private float getColumnWidth() {
        return (float)this.getWidth() / 7.0F;
    }

    /**
     * Derives pixel sizes and builds the paints once per view. Text sizes of 14 and 10 are
     * multiplied by scaledDensity, so they follow the user's font scale. dashedPaint copies the
     * color and zero-width hairline stroke of delimiterPaint, then draws it as a stroke with a
     * 4-on, 4-off dash pattern.
     */
    public final void initStyles() {
        this.padding = Math.max(1, Math.round(AppUtils.dpToPx((float)1, this.getContext()) / 2.0F));
        this.timelineItemHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.calendar_day_timeline_time_item_height_week), this.getContext().getResources().getDisplayMetrics()) * this.scale);
        this.textSpacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, (float)5, this.getContext().getResources().getDisplayMetrics()));
        // Placeholder row count used until bindData sets the real range.
        this.visibleSlotCount = Math.round(24.0F / CountryData.ratio);

        this.nonWorkingBackgroundColor = this.getResources().getColor(R.color.calendar_non_working_time_background);
        this.nonWorkingPaint.setColor(this.nonWorkingBackgroundColor);
        this.eventBackgroundPaint.setColor(this.getResources().getColor(R.color.event_bg_nonworking));
        this.primaryTextColor = this.getResources().getColor(R.color.calendar_session_primary_text_color);
        this.secondaryTextColor = this.getResources().getColor(R.color.calendar_session_secondary_text_color);
        this.textPaint.setTextSize(this.getContext().getResources().getDisplayMetrics().scaledDensity * 14.0F);
        this.textPaint.setColor(this.primaryTextColor);
        this.textPaint.setTypeface(FontedTextView.loadTypeface(this.getContext()));
        this.textPaint.setAntiAlias(true);
        this.secondaryTextPaint.setTextSize(this.getContext().getResources().getDisplayMetrics().scaledDensity * 10.0F);
        this.secondaryTextPaint.setColor(this.secondaryTextColor);
        this.secondaryTextPaint.setTypeface(FontedTextView.loadTypeface(this.getContext()));
        this.secondaryTextPaint.setAntiAlias(true);
        this.nonWorkingTitle = this.getContext().getString(R.string.non_working_time_title_week);
        this.darkDelimiterPaint = new Paint();
        this.darkDelimiterPaint.setColor(this.getResources().getColor(R.color.delimeter_color_dark));
        this.darkDelimiterPaint.setStrokeWidth(1f);
        this.darkDelimiterPaint.setStyle(Paint.Style.FILL);
        this.delimiterPaint = new Paint();
        this.delimiterPaint.setColor(this.getResources().getColor(R.color.delimeter_color));
        this.delimiterPaint.setStrokeWidth(0.0F);
        this.delimiterPaint.setStyle(Paint.Style.FILL);
        this.dashedPaint = new Paint(this.delimiterPaint);
        this.dashedPaint.setStyle(Paint.Style.STROKE);
        this.dashedPaint.setPathEffect(new DashPathEffect(new float[]{4.0F, 4.0F}, 0.0F));
        this.path = new Path();
    }

    /**
     * Zeroes the time fields and leaves the zone and DST offsets to the time zone. closedDates and the schedules
     * map are looked up by exact millisecond Date equality, so their keys have to be built with
     * the same fields.
     */
    public void clearTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.clear(Calendar.ZONE_OFFSET);
        calendar.clear(Calendar.DST_OFFSET);
    }

    /**
     * For each of the seven days from weekStart, adds non-working blocks to the given list. The
     * day's date is rebuilt at midnight with zero milliseconds so it can be looked up in
     * closedDates and schedules.
     */
    private void setupNonWorkingTime(ArrayList<CalendarBlock> blocks) {
        Calendar weekStartCal = Calendar.getInstance();
        weekStartCal.setTime(this.weekStart);
        Calendar calendar = Calendar.getInstance();
        calendar.set(weekStartCal.get(Calendar.YEAR), weekStartCal.get(Calendar.MONTH), weekStartCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        int weekDay;
        for(int col = 0; col < 7; ++col) {
            Date date = calendar.getTime();
            weekDay = calendar.get(Calendar.DAY_OF_WEEK);
            // The weekly template for this weekday feeds a BreakDetector, which gives the day's
            // breaks.
            ArrayList<WeekDay> daySlots = this.workSlots.getDayList(weekDay);
            WorkSlots.BreakDetector breakDetector = new WorkSlots.BreakDetector(daySlots);
            int[] interval = breakDetector.getWorkRange();
            int start = interval[0];
            int end = interval[1];
            boolean hasWorkingSchedule = this.schedules != null && this.schedules.containsKey(date) && !this.schedules.get(date).isWorkSlotsEmpty();
            boolean hasScheduleEndSlot = hasWorkingSchedule && this.schedules.get(date).getWorkEndSlot() != 0;
            // The whole day is non-working when the date is closed, or when it has no schedule
            // with work slots and the template's first entry for the weekday ends at 0.
            if(this.closedDates.contains(date) || (this.schedules == null || !this.schedules.containsKey(date) || this.schedules.get(date).isWorkSlotsEmpty()) && this.workSlots.getDayFirst(weekDay).end == 0) {
                blocks.add(new WeekCalendarView.NonWorkingBlock(col, 0, this.visibleSlotCount, false));
            } else {
                // A date-specific schedule replaces the template breaks only when it has work
                // slots and a nonzero end slot.
                if(hasWorkingSchedule && hasScheduleEndSlot) {
                    ScheduleSlots slots = this.schedules.get(date);
                    if(slots != null && !slots.isWorkSlotsEmpty()) {
                        breakDetector = new WorkSlots.BreakDetector(slots);
                    }
                }

                Iterator iterator = breakDetector.breaks.iterator();

                while(iterator.hasNext()) {
                    WeekDay breakSlot = (WeekDay)iterator.next();
                    // Breaks are clamped to the visible range in place and converted to rows. For
                    // example, a break from 20 to 36 with firstSlot 32 becomes row 0 with height
                    // 4.
                    breakSlot.start = Math.max(breakSlot.start, this.firstSlot);
                    breakSlot.end = Math.min(breakSlot.end, this.lastSlot);
                    blocks.add(new WeekCalendarView.NonWorkingBlock(col, breakSlot.start - this.firstSlot, breakSlot.end - breakSlot.start, breakDetector.fitsWithin(breakSlot.start, breakSlot.end)));
                }
            }

            // Adding to DAY_OF_WEEK moves the calendar to the next date, crossing month and year
            // boundaries.
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        }

    }

    /**
     * True only after bindData, when the event list is completely empty (hidden states included)
     * and all seven dates from weekStart are in closedDates.
     */
    public final boolean isWeekClosed() {
        if(this.weekStart != null && this.events.isEmpty()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(this.weekStart);
            this.clearTimeOfDay(calendar);

            for(int i = 0; i < 7; ++i) {
                // Any open day ends the check early.
                if(!this.closedDates.contains(calendar.getTime())) {
                    return false;
                }

                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * The width follows the parent's spec, but the height is always rows times row height
     * regardless of the height spec; for example, 48 rows of 20px give 960.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightSize = this.timelineItemHeight * this.visibleSlotCount;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        this.setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Only the row height is recomputed; the new value takes effect at the next measure and draw.
     */
    public void setScale(float scale) {
        if(this.scale != scale) {
            this.scale = scale;
            this.timelineItemHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.calendar_day_timeline_time_item_height_week), this.getContext().getResources().getDisplayMetrics()) * scale);
        }

    }

    /**
     * Draws a busy event as a plain filled box containing its comment, or the non-working title
     * when the comment is empty.
     */
    public class BusyEventBlock extends WeekCalendarView.EventBlock {
        public BusyEventBlock(Event event, int column, int startSlot, int slotCount) {
            super(event, column, startSlot, slotCount);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            // The fill and the clip stop one pixel higher at the bottom than a client block's,
            // leaving a gap above the next row.
            canvas.drawRect(this.left + (float)WeekCalendarView.this.padding, (float)(this.getTop() + WeekCalendarView.this.padding), this.left + this.width - (float)WeekCalendarView.this.padding, (float)(this.getBottom() - WeekCalendarView.this.padding - 1), WeekCalendarView.this.eventBackgroundPaint);
            canvas.clipRect(this.left + (float)WeekCalendarView.this.padding, (float)(this.getTop() + WeekCalendarView.this.padding), this.left + this.width - (float)WeekCalendarView.this.padding, (float)(this.getBottom() - WeekCalendarView.this.padding - 1));
            String comment = this.event.getTrimmedComment();
            WeekCalendarView.this.textPaint.setColor(WeekCalendarView.this.primaryTextColor);
            int verticalOffset = this.getTop() + WeekCalendarView.this.textSpacing;
            // Line height comes from the bounds of the title's first character and is used for
            // every wrapped line.
            WeekCalendarView.this.textPaint.getTextBounds(WeekCalendarView.this.nonWorkingTitle, 0, 1, WeekCalendarView.this.textBounds);
            ArrayList lines = WeekCalendarView.this.textWrapper.wrap((int)this.width, !TextUtils.isEmpty(comment)?comment:WeekCalendarView.this.nonWorkingTitle, WeekCalendarView.this.textPaint);
            int lineHeight = WeekCalendarView.this.textBounds.height();

            for(int i = 0; i < lines.size(); ++i) {
                canvas.drawText((String)lines.get(i), this.left, (float)(verticalOffset + lineHeight), WeekCalendarView.this.textPaint);
                // Baselines step by line height plus four spacing units; for example, 10px lines
                // with 5px spacing put them at top+15, top+45 and so on.
                verticalOffset += lineHeight + WeekCalendarView.this.textSpacing * 4;
            }

            // Undoes both this clip and the save and clip made in CalendarBlock.draw.
            canvas.restore();
        }
    }

    public class ClientEventBlock extends WeekCalendarView.EventBlock {
        /**
         * Background fill color taken from the event's state.
         */
        public int eventColor;
        /**
         * Text color for the initials line.
         */
        public int blockColor;
        public String initials;
        public String serviceLabel;
        /**
         * Text color for the service lines.
         */
        public int blockTextColor;

        public ClientEventBlock(Context context, Event event, int column, int startSlot, int slotCount) {
            super(event, column, startSlot, slotCount);
            this.eventColor = event.getStateColor(context);
            if(event.hasColor()) {
                // The weighted luminance of the state color's red, green and blue channels
                // (0–255 each) is compared with 186.
                int red = (this.eventColor >> 16) & 255;
                int green = (this.eventColor >> 8) & 255;
                int blue = this.eventColor & 255;
                // light backgrounds keep the regular text colors, dark ones get white text
                if(0.299D * red + 0.587D * green + 0.114D * blue > 186.0D) {
                    this.blockColor = WeekCalendarView.this.primaryTextColor;
                    this.blockTextColor = WeekCalendarView.this.secondaryTextColor;
                } else {
                    // Dark backgrounds get white initials and service text blended from the
                    // secondary color.
                    this.blockColor = Color.WHITE;
                    this.blockTextColor = ColorUtils.blend(WeekCalendarView.this.secondaryTextColor, 6316128);
                }
            } else {
                // Events without their own color keep the default text colors.
                this.blockColor = WeekCalendarView.this.primaryTextColor;
                this.blockTextColor = WeekCalendarView.this.secondaryTextColor;
            }

        }

        /**
         * First measures the total text height so the text can be centred vertically. Initials add
         * one digit height plus three spacing units, and each wrapped service line adds a digit
         * height plus one spacing unit. When the block is taller than that total, the offset is
         * half of the spare height. For example, an 80px block with 10px digits, 5px spacing and
         * two service lines needs 25 + 30 = 55, giving an offset of 12.
         */
        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            WeekCalendarView.this.blockPaint.setColor(this.eventColor);
            canvas.drawRect(this.left + (float)WeekCalendarView.this.padding, (float)(this.getTop() + WeekCalendarView.this.padding), this.left + this.width - (float)WeekCalendarView.this.padding, (float)(this.getBottom() - WeekCalendarView.this.padding), WeekCalendarView.this.blockPaint);
            canvas.clipRect(this.left + (float)WeekCalendarView.this.padding, (float)(this.getTop() + WeekCalendarView.this.padding), this.left + this.width - (float)WeekCalendarView.this.padding, (float)(this.getBottom() - WeekCalendarView.this.padding));
            int linesHeight = 0;
            int verticalOffset = 0;
            ArrayList lines = WeekCalendarView.this.textWrapper.wrap((int)this.width, this.serviceLabel, WeekCalendarView.this.secondaryTextPaint);
            WeekCalendarView.this.textPaint.setColor(this.blockColor);
            WeekCalendarView.this.secondaryTextPaint.setColor(this.blockTextColor);
            // Reset so the measurement does not inherit bounds from an earlier draw.
            WeekCalendarView.this.textBounds.set(0, 0, 0, 0);
            int lineCounter;
            if(!TextUtils.isEmpty(this.initials)) {
                WeekCalendarView.this.textPaint.getTextBounds("0", 0, 1, WeekCalendarView.this.textBounds);
                linesHeight += WeekCalendarView.this.textBounds.height() + WeekCalendarView.this.textSpacing * 3;
            }

            if(!TextUtils.isEmpty(this.serviceLabel)) {
                WeekCalendarView.this.textPaint.getTextBounds("0", 0, 1, WeekCalendarView.this.textBounds);

                for(lineCounter = 0; lineCounter < lines.size(); ++lineCounter) {
                    linesHeight += WeekCalendarView.this.textBounds.height() + WeekCalendarView.this.textSpacing;
                }
            }

            if(this.getBottom() - this.getTop() > linesHeight && linesHeight > 0) {
                verticalOffset = (this.getBottom() - this.getTop() - linesHeight) / 2;
            }

            // Reset again: if there are no initials, the height stays 0 and the service lines
            // start right at the block top instead of below an initials line.
            WeekCalendarView.this.textBounds.set(0, 0, 0, 0);
            int lineHeight;
            if(!TextUtils.isEmpty(this.initials)) {
                WeekCalendarView.this.textPaint.getTextBounds("0", 0, 1, WeekCalendarView.this.textBounds);
                lineHeight = this.getTop() + WeekCalendarView.this.textBounds.height();
                canvas.drawText(this.initials, this.left, (float)(lineHeight + WeekCalendarView.this.textSpacing + verticalOffset), WeekCalendarView.this.textPaint);
            }

            // Service lines are drawn only when the block spans more than one row.
            if(this.slotCount > 1 && !TextUtils.isEmpty(this.serviceLabel)) {
                lineHeight = this.getTop() + WeekCalendarView.this.textBounds.height();
                lineHeight += WeekCalendarView.this.textSpacing * 2;
                WeekCalendarView.this.textPaint.getTextBounds("0", 0, 1, WeekCalendarView.this.textBounds);

                for(lineCounter = 0; lineCounter < lines.size(); ++lineCounter) {
                    canvas.drawText((String)lines.get(lineCounter), this.left, (float)(lineHeight + WeekCalendarView.this.textBounds.height() + verticalOffset), WeekCalendarView.this.secondaryTextPaint);
                    lineHeight += WeekCalendarView.this.textBounds.height() + WeekCalendarView.this.textSpacing;
                }
            }

            // Matches the save in CalendarBlock.draw.
            canvas.restore();
        }
    }

    /**
     * Block for a shown event; the event is what touch callbacks report.
     */
    public abstract class EventBlock extends WeekCalendarView.CalendarBlock {
        public Event event;

        public EventBlock(Event event, int column, int startSlot, int slotCount) {
            super(column, startSlot, slotCount);
            this.event = event;
        }
    }

    /**
     * Filled non-working area; when highlighted, the wrapped non-working title is drawn the same
     * way as in BusyEventBlock.
     */
    public class NonWorkingBlock extends WeekCalendarView.CalendarBlock {
        public boolean highlighted = false;

        public NonWorkingBlock(int column, int absoluteStart, int absoluteHeight, boolean highlighted ) {
            super(column, absoluteStart, absoluteHeight);
            this.highlighted = highlighted;
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            canvas.drawRect(this.left, (float)this.getTop(), this.left + this.width, (float)this.getBottom(), WeekCalendarView.this.nonWorkingPaint);
            if(this.highlighted) {
                canvas.clipRect(this.left + (float)WeekCalendarView.this.padding, (float)(this.getTop() + WeekCalendarView.this.padding), this.left + this.width - (float)WeekCalendarView.this.padding, (float)(this.getBottom() - WeekCalendarView.this.padding - 1));
                WeekCalendarView.this.textPaint.setColor(WeekCalendarView.this.primaryTextColor);
                int verticalOffset = this.getTop() + WeekCalendarView.this.textSpacing;
                WeekCalendarView.this.textPaint.getTextBounds(WeekCalendarView.this.nonWorkingTitle, 0, 1, WeekCalendarView.this.textBounds);
                ArrayList lines = WeekCalendarView.this.textWrapper.wrap((int)this.width, WeekCalendarView.this.nonWorkingTitle, WeekCalendarView.this.textPaint);
                int lineHeight = WeekCalendarView.this.textBounds.height();

                for(int i = 0; i < lines.size(); ++i) {
                    canvas.drawText((String)lines.get(i), this.left, (float)(verticalOffset + lineHeight), WeekCalendarView.this.textPaint);
                    verticalOffset += lineHeight + WeekCalendarView.this.textSpacing * 4;
                }
            }

            canvas.restore();
        }
    }

    /**
     * Geometry shared by all blocks. column is the day 0 to 6, startSlot is the row relative to
     * firstSlot, and slotCount is the number of rows. left and width start as the full day column
     * and are narrowed only when clustering splits a group.
     */
    public abstract class CalendarBlock {
        public int column;
        public float width;
        public int startSlot;
        public float left;
        public int slotCount;

        public CalendarBlock(int column, int absoluteStart, int absoluteHeight) {
            this.column = column;
            this.startSlot = absoluteStart;
            this.slotCount = absoluteHeight;
            this.width = WeekCalendarView.columnWidthOf(WeekCalendarView.this);
            this.left = WeekCalendarView.columnWidthOf(WeekCalendarView.this) * (float)column;
        }

        /**
         * Saves the canvas and clips to the block bounds; every override must call canvas.restore
         * once it has drawn.
         */
        public void draw(Canvas canvas) {
            float columnWidth = WeekCalendarView.columnWidthOf(WeekCalendarView.this);
            canvas.save();
            canvas.clipRect(this.left, (float)this.getTop(), this.left + this.width, (float)this.getBottom());
        }

        /**
         * Shrinks both rectangles by one pixel on each side, so blocks that only share an edge do
         * not count as overlapping. For example, rows 0 to 2 (y 0 to 40) and rows 2 to 3 (40 to
         * 60) become 1 to 39 and 41 to 59. Full-width blocks in neighbouring days are kept apart
         * the same way. getBounds returns new rectangles, so intersect changes only these copies.
         */
        public boolean overlaps(WeekCalendarView.CalendarBlock block) {
            RectF myBounds = this.getBounds();
            myBounds.set(myBounds.left + 1.0F, myBounds.top + 1.0F, myBounds.right - 1.0F, myBounds.bottom - 1.0F);
            RectF blockBounds = block.getBounds();
            blockBounds.set(blockBounds.left + 1.0F, blockBounds.top + 1.0F, blockBounds.right - 1.0F, blockBounds.bottom - 1.0F);
            return myBounds.intersect(blockBounds);
        }

        /**
         * Measured from the view top: rows times the row height.
         */
        public int getTop() {
            return WeekCalendarView.this.timelineItemHeight * this.startSlot;
        }

        public int getBottom() {
            return this.getTop() + WeekCalendarView.this.timelineItemHeight * this.slotCount;
        }

        public RectF getBounds() {
            return new RectF(this.left, (float)this.getTop(), this.left + this.width, (float)this.getBottom());
        }
    }

    /**
     * One group of transitively overlapping event blocks, filled by collectCluster.
     */
    public class EventCluster {
        public ArrayList<WeekCalendarView.EventBlock> members;

        public EventCluster() {
            this.members = new ArrayList<>();
        }
    }

    /**
     * Null until bindData; touch handling and isWeekClosed check it before using weekStart or
     * events.
     */
    public Date weekStart;
    public List<Event> events;

    public interface OnSlotClickListener {
        /**
         * column is the day index from x, slot is the absolute slot including firstSlot, and
         * isTouchUp is false only when a non-working block was tapped.
         */
        void onSlotClick(Event event, int column, int slot, boolean isTouchUp);
    }

    public class DayColumnCalculator {
        /**
         * Index is DAY_OF_WEEK minus the locale's first day, wrapped into 0 to 6; for example,
         * with Monday (2) first, Sunday (1) gives -1, which becomes 6.
         */
        public final int getColumnIndex(Date date) {
            Calendar calendar = LocaleHelper.instance.getLocaleCalendar();
            calendar.setTime(date);
            int index = calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek();
            if(index < 0) {
                index += 7;
            }

            return index;
        }
    }
}
