/*
 * Draws one day of a calendar as equal-width columns, one per master, filled with non-working-time
 * blocks and event blocks placed by time slot, and reports taps and long presses on them. setData
 * must run first: it stores the date, masters, day-offs and schedules, adds non-working blocks
 * through setupNonWorkingTime and event blocks through EventBuilder, and splits overlapping events
 * into side-by-side sub-columns. onDraw then asks each block to draw itself inside its own clipped
 * rectangle. onTouchEvent maps touch coordinates back to a master column and slot for the
 * listeners. Contact avatars load asynchronously through pendingAvatarBlocks and
 * avatarLoadedListener.
 */
package ru.dalvetix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.leeloostore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.ui.color.ColorUtils;
import app.util.AppUtils;
import app.util.CountryData;
import app.util.ImageUtils;
import app.util.LocaleHelper;
import app.util.TextWrapper;

import ru.dalvetix.model.Dayoffs;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.EventService;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.ScheduleSlots;
import ru.dalvetix.model.WeekDay;
import ru.dalvetix.model.WorkSlots;

public class DayCalendarView extends View {

    /**
     * Receives short taps from onTouchEvent; while it is null, taps are ignored.
     */
    public OnDayClickListener dayClickListener;

    /**
     * Called only from longPressRunnable, so it must be set before a long press can fire.
     */
    public EventLongClickListener eventLongClickListener;

    /**
     * Blocks to draw for each master column. setData replaces the whole map, and onDraw,
     * layoutAllBlocks and touch hit-testing read it.
     */
    public HashMap<Master, ArrayList<TimeBlock>> blocksByMaster = new HashMap<>();
    /**
     * Contact blocks whose avatar download has started but whose image has not been applied yet.
     * setData clears it, and avatarLoadedListener removes the blocks it updates.
     */
    public HashSet<DayCalendarView.ContactEventBlock> pendingAvatarBlocks = new HashSet<>();

    /**
     * nonWorkingPaint fills non-working blocks and nonWorkingEventPaint fills busy events; init
     * sets both colors.
     */
    public Paint nonWorkingPaint = new Paint(), nonWorkingEventPaint = new Paint();
    public Paint primaryTextPaint = new Paint();
    public Paint secondaryTextPaint = new Paint();
    public Paint blockPaint = new Paint();

    /**
     * Scratch objects shared by every block draw. textBounds is overwritten before each
     * measurement, so it holds no state between draws.
     */
    public Rect textBounds = new Rect();
    public TextWrapper textLayout = new TextWrapper();

    /**
     * Pixel height of one slot; a block's top is its view-relative slot times this value.
     */
    public float slotHeight;

    /**
     * Number of visible slots, equal to endSlot - startSlot once setData has adjusted endSlot.
     */
    public int totalSlots;
    /**
     * First visible absolute slot. Block slots are stored relative to it, and touch handling adds
     * it back.
     */
    public int startSlot;
    public int endSlot;

    public int primaryTextColor;
    public int secondaryTextColor;

    public Paint delimiterPaint;
    /**
     * Title drawn on titled non-working blocks and on busy events without a comment. Its first
     * character is measured for line height, so it must not be empty.
     */
    public String nonWorkingTitle;
    public int nonWorkingColor;

    public Date date;
    public List<Master> masters;
    public Map<Master, Dayoffs> dayoffsByMaster;
    public Map<Master, ArrayList<ScheduleSlots>> scheduleSlotsByMaster;

    /**
     * Both heights come from the slot-height dimension in init and pick the font and avatar size
     * in ContactEventBlock.drawBlock.
     */
    public float sessionMinHeight;
    public float avatarThresholdHeight;
    /**
     * Reused for every event; setData overwrites its context and event before each build.
     */
    public EventBuilder eventBuilder = new EventBuilder();

    /**
     * pressedSlot and pressedMaster are captured on ACTION_DOWN so the delayed long-press callback
     * reports where the press started.
     */
    public int pressedSlot;
    public Master pressedMaster;
    /**
     * Set on ACTION_DOWN; ACTION_UP compares against it to tell a tap from a long press.
     */
    public long touchDownTime;
    /**
     * Event under the finger at ACTION_DOWN, or null when the press began on empty or non-working
     * space.
     */
    public Event longPressEvent;

    /**
     * Posted with the system long-press timeout on ACTION_DOWN, and removed on cancel or on an
     * early ACTION_UP. If it runs, it reports the event or the empty slot from the values stored
     * at touch-down.
     */
    public Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {

            if (longPressEvent != null) {
                eventLongClickListener.onEventLongClick(longPressEvent, pressedMaster, date, pressedSlot);

            }else{
                eventLongClickListener.onEmptySlotLongClick(pressedMaster, date, pressedSlot);
            }
        }
    };

    /**
     * Starting avatar for each ContactEventBlock, kept until a loaded image replaces it.
     */
    public Drawable avatarPlaceholder;

    /**
     * Static route to the private getColumnWidth, used by inner block classes and touch code.
     */
    public static float columnWidthOf(DayCalendarView calendarView) {
        return calendarView.getColumnWidth();
    }

    /**
     * For each master, picks the source of breaks: the weekly work slots for this weekday,
     * replaced by a dated schedule entry for the same day when one has work slots. It then adds a
     * NonWorkingBlock for each break, clipped to the visible range, or one full-height block when
     * the day is off or has no hours. Masters with null workSlots get no non-working blocks.
     * localBlocks must already hold a list for every master.
     */
    private void setupNonWorkingTime(HashMap<Master, ArrayList<TimeBlock>> localBlocks){

        Calendar calendar = LocaleHelper.instance.getLocaleCalendar();
        calendar.setTime(date);

        // Rebuilds the date at midnight of the same day; only its DAY_OF_WEEK is read below.
        Calendar dateCalendar =LocaleHelper.instance.getLocaleCalendar();
        dateCalendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),0,0,0);
        dateCalendar.set(Calendar.MILLISECOND, 0);

        int dayOfWeek = dateCalendar.get(Calendar.DAY_OF_WEEK);

        for (Master m : masters){
            WorkSlots workSlots = m.workSlots;
            // Default with an empty day list, used when the master has no weekly intervals for
            // this weekday.
            WorkSlots.BreakDetector detector = new WorkSlots.BreakDetector(new ArrayList<WeekDay>());

            if(workSlots != null){
                if(!workSlots.getDayList(dayOfWeek).isEmpty())
                    detector = new WorkSlots.BreakDetector(workSlots.getDayList(dayOfWeek));
            }

            // A dated schedule overrides the weekly pattern only when one entry falls on the same
            // day as date and has non-empty work_slots.
            if(scheduleSlotsByMaster != null && scheduleSlotsByMaster.containsKey(m) && !scheduleSlotsByMaster.get(m).isEmpty()){

                //Ищем расписание текущего мастера
                ScheduleSlots currentMasterScheduleSlots = null;
                if (scheduleSlotsByMaster.get(m) != null && !scheduleSlotsByMaster.get(m).isEmpty()) {
                    for(ScheduleSlots ss : scheduleSlotsByMaster.get(m)){

                        if(AppUtils.isSameDay(ss.day, date)) {
                            currentMasterScheduleSlots = ss;
                            break;
                        }
                    }
                }

                if(currentMasterScheduleSlots != null && currentMasterScheduleSlots.work_slots != null && !currentMasterScheduleSlots.work_slots.isEmpty())
                    detector = new WorkSlots.BreakDetector(currentMasterScheduleSlots);
            }


            // The day counts as working when it is not a day off and either the weekday's first
            // interval has a non-zero end or the master has any schedule entries. Otherwise the
            // whole column becomes non-working.
            if(workSlots != null) {
                if((dayoffsByMaster.get(m) == null || !dayoffsByMaster.get(m).isDayoff(date)) && (workSlots.getDayFirst(dayOfWeek).end !=0 || (scheduleSlotsByMaster !=null
                        && scheduleSlotsByMaster.containsKey(m) && !scheduleSlotsByMaster.get(m).isEmpty()))) {

                    // Each break is clamped to the visible range and shifted to a view-relative
                    // start. For example, with startSlot 36, a break from 30 to 40 becomes start 0
                    // and length 4. The clamped values are written back into the WeekDay objects
                    // themselves, and fitsWithin decides whether the title is shown.
                    for (WeekDay weekDay : detector.breaks) {
                        weekDay.start = Math.max(weekDay.start, startSlot);
                        weekDay.end = Math.min(weekDay.end, endSlot);

                        localBlocks.get(m).add(new NonWorkingBlock(m, weekDay.start - startSlot, (weekDay.end - weekDay.start),detector.fitsWithin(weekDay.start,weekDay.end)));
                    }

                }
                else{
                    // Covers all totalSlots from the top with no title.
                    NonWorkingBlock block = new NonWorkingBlock(m, 0,totalSlots, false);
                    localBlocks.get(m).add(block);
                }
            }

        }
    }

    /**
     * Splits event blocks into connected sets in which every block reaches the others through a
     * chain of intersections. It takes the first remaining block, gathers everything reachable
     * from it, and removes that set. Only sets of two or more are returned, so lone blocks keep
     * the full column width. Example: A overlaps B, B overlaps C, D stands alone → one group {A,
     * B, C}, and D is not returned.
     */
    public List<OverlapGroup> groupOverlapping(List<EventBlock> list) {
        ArrayList<DayCalendarView.OverlapGroup> result = new ArrayList<>();
        ArrayList<DayCalendarView.EventBlock> toDivide = new ArrayList<>(list);
        while (!toDivide.isEmpty()) {
            DayCalendarView.EventBlock block = toDivide.get(0);
            DayCalendarView.OverlapGroup group = new DayCalendarView.OverlapGroup();
            group.blocks.add(block);
            collectOverlapping(block, group, toDivide);
            toDivide.removeAll(group.blocks);
            if (group.blocks.size() > 1) {
                result.add(group);
            }
        }
        return result;
    }

    /**
     * Depth-first walk over the whole list. The contains check adds each block at most once and
     * stops the recursion from looping. It fills and returns the same group object it was given.
     */
    public DayCalendarView.OverlapGroup collectOverlapping(DayCalendarView.EventBlock block, DayCalendarView.OverlapGroup group, ArrayList<DayCalendarView.EventBlock> list) {
        for (DayCalendarView.EventBlock eventBlock : list) {
            if (!group.blocks.contains(eventBlock) && eventBlock.intersects(block)) {
                group.blocks.add(eventBlock);
                collectOverlapping(eventBlock, group, list);
            }
        }
        return group;
    }

    /**
     * For each group, a block is added to every existing sub-column in which no block intersects
     * it, and a new sub-column is opened only when none accepts it. The master's column width is
     * then shared equally. Example: column width 300 with 3 sub-columns → width 100 each; a block
     * in the second sub-column of master index 1 gets left = 1*100 + 1*300 = 400.
     */
    public final void layoutOverlaps(List<OverlapGroup> overlaps) {
        for (DayCalendarView.OverlapGroup group : overlaps) {
            ArrayList<ArrayList<DayCalendarView.TimeBlock>> columns = new ArrayList<>();
            ArrayList<DayCalendarView.TimeBlock> firstColumn = new ArrayList<>();
            columns.add(firstColumn);
            for (DayCalendarView.TimeBlock block : group.blocks) {
                boolean placed = false;
                for (ArrayList<DayCalendarView.TimeBlock> column : columns) {
                    boolean ok = true;
                    for (DayCalendarView.TimeBlock column_block : column) {
                        if (column_block.intersects(block)) {
                            ok = false;
                            break;
                        }
                    }
                    if (ok) {
                        column.add(block);
                        placed = true;
                    }
                }
                if (!placed) {
                    ArrayList<DayCalendarView.TimeBlock> newColumn = new ArrayList<>();
                    columns.add(newColumn);
                    newColumn.add(block);
                }
            }
            int columnIndex = 0;
            float columnWidth = getColumnWidth();
            float blockWidth = columnWidth/ columns.size();
            for (ArrayList<DayCalendarView.TimeBlock> column : columns) {
                for (DayCalendarView.TimeBlock block : column) {
                    block.fixedWidth = blockWidth;
                    block.left = columnIndex * blockWidth + masters.indexOf(block.master) * columnWidth;
                }
                columnIndex++;
            }
        }
    }

    /**
     * Splits the view width evenly, e.g. 900 px across 3 masters → 300 px. masters must be
     * non-null.
     */
    private float getColumnWidth() {
        return getWidth() / (float)(masters.size());
    }

    /**
     * Blocks are drawn in list order, so event blocks, added after non-working blocks in setData,
     * paint over them. Delimiters start at i = 1, so no line is drawn at the outer edges.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (masters != null) {
            for (Master master : masters) {
                if (blocksByMaster.get(master) == null) {
                    continue;
                }
                for (TimeBlock block : blocksByMaster.get(master)) {
                    block.drawBlock(canvas);
                }
            }
            if(masters !=null) {
                for (int i = 1; i < masters.size(); i++) {
                    canvas.drawLine(getColumnWidth() * i, 0.0F, getColumnWidth() * i, getHeight(), delimiterPaint);
                }
            }
        }
    }

    /**
     * range[0] and range[1] are the first and last visible absolute slots. Every block list is
     * rebuilt from scratch, so blocks from an earlier call are dropped along with their pending
     * avatar requests.
     */
    public void setData(Date date, List<Event> eventsList, List<Master> masters, Map<Master, Dayoffs> dayoffsMap, Map<Master, ArrayList<ScheduleSlots>> scheduleSlotsMap, int[] range) {
        this.date = date;
        this.masters = masters;
        this.dayoffsByMaster = dayoffsMap;
        startSlot = range[0];
        endSlot = range[1];
        this.scheduleSlotsByMaster = scheduleSlotsMap;
        // When endSlot is not 96 it is raised by one, making the upper bound exclusive. For
        // example, range {36, 80} gives endSlot 81 and totalSlots 45, while {36, 96} keeps 96 and
        // gives 60.
        endSlot = endSlot != 96 ? endSlot + 1 : endSlot;

        totalSlots = endSlot - startSlot;
        blocksByMaster.clear();
        pendingAvatarBlocks.clear();
        Map<Master, ArrayList<DayCalendarView.EventBlock>> eventBlocksByMaster = new HashMap<>();

        // Blocks are built into this map and swapped into blocksByMaster only at the end.
        HashMap<Master, ArrayList<TimeBlock>> localBlocks = new HashMap<>();

        for (Master master : masters) {
            blocksByMaster.put(master, new ArrayList<TimeBlock>());
            localBlocks.put(master, new ArrayList<TimeBlock>());
            eventBlocksByMaster.put(master, new ArrayList<EventBlock>());
        }

        // Non-working blocks go in before events, so events are drawn on top of them.
        setupNonWorkingTime(localBlocks);

        // Skips moved, canceled and rejected events. Date.equals needs the exact same instant as
        // date, so events stamped with another time of the same day are not shown.
        for (Event event : eventsList) {
            if (event.state != Event.EventState.moved && event.state != Event.EventState.canceled && event.state != Event.EventState.rejected
                    && event.date != null && event.date.equals(date)) {

                DayCalendarView.TimeBlock focusBlock = eventBuilder
                        .context(getContext())
                        .event(event)
                        .build();

                // build returns null when the event's master is not in masters; such events are
                // dropped.
                if(focusBlock != null) {
                            localBlocks.get(focusBlock.master).add(focusBlock);
                            // build only produces BusyEventBlock or ContactEventBlock, both of
                            // which are EventBlocks, so this cast holds.
                            eventBlocksByMaster.get(focusBlock.master).add((EventBlock) focusBlock);
                }
            }
        }
        // First overlap pass, made while every block still has left 0 and full width.
        // layoutAllBlocks repeats it after setting real column positions.
        for (Master master : masters) {
            List<EventBlock> eventBlocks = eventBlocksByMaster.get(master);
            if (eventBlocks == null || eventBlocks.isEmpty()) {
                continue;
            }
            List<OverlapGroup> overlaps = groupOverlapping(eventBlocks);
            layoutOverlaps(overlaps);
        }
        // Swapping the finished map in at once means drawing and touch never see a half-built set.
        blocksByMaster.clear();
        blocksByMaster.putAll(localBlocks);
        layoutAllBlocks();

        // Only requests layout; redrawing relies on the framework's invalidation that follows.
        requestLayout();
    }

    /**
     * Puts every block at its master column's x, collects event blocks per master, and reruns
     * overlap grouping, which then overrides left and width for overlapping blocks. Positions
     * depend on getWidth, so they are only right once the view has been measured.
     */
    public void layoutAllBlocks() {
        Map<Master, List<EventBlock>> eventBlocksByMaster = new HashMap<Master, List<EventBlock>>();
        for (Master master : blocksByMaster.keySet()) {
            eventBlocksByMaster.put(master, new ArrayList<DayCalendarView.EventBlock>());
        }
        for (Master master : blocksByMaster.keySet()) {
            if (blocksByMaster.get(master) == null) {
                continue;
            }

            for (TimeBlock block : blocksByMaster.get(master)) {
                block.left = masters.indexOf(block.master) * getColumnWidth();
                if (block instanceof EventBlock) {
                    eventBlocksByMaster.get(master).add((EventBlock)block);
                }
            }
        }

        for (Master master : blocksByMaster.keySet()) {
            List<EventBlock> eventBlocks = eventBlocksByMaster.get(master);
            if (eventBlocks == null || eventBlocks.isEmpty()) {
                continue;
            }
            List<OverlapGroup> overlaps = groupOverlapping(eventBlocks);
            layoutOverlaps(overlaps);
        }
    }

    /**
     * Every constructor runs init so paints and dimensions are ready before any setData.
     */
    public DayCalendarView(Context context) {
        super(context);
        init();
    }

    public DayCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DayCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Loads colors, text paints and pixel sizes from resources.
     */
    public final void init() {
        // With COMPLEX_UNIT_PX, applyDimension returns its input unchanged, so slotHeight is the
        // dimension in pixels from getDimension.
        slotHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.calendar_day_timeline_time_item_height),
                getContext().getResources().getDisplayMetrics());

        nonWorkingColor = getResources().getColor(R.color.calendar_non_working_time_background);
        nonWorkingPaint.setColor(nonWorkingColor);
        nonWorkingEventPaint.setColor(getResources().getColor(R.color.event_bg_nonworking));

        delimiterPaint = new Paint();
        delimiterPaint.setColor(getResources().getColor(R.color.delimeter_color_dark));
        delimiterPaint.setStrokeWidth(1);
        delimiterPaint.setStyle(Paint.Style.FILL);

        primaryTextColor = getResources().getColor(R.color.calendar_session_primary_text_color);
        secondaryTextColor = getResources().getColor(R.color.calendar_session_secondary_text_color);

        // These sizes are only a starting point: ContactEventBlock.drawBlock later changes size
        // and color on the same shared paints, and the other blocks reset only the color.
        primaryTextPaint.setTextSize(14 * getContext().getResources().getDisplayMetrics().scaledDensity);
        primaryTextPaint.setColor(primaryTextColor);
        primaryTextPaint.setTypeface(FontedTextView.loadTypeface(getContext()));
        primaryTextPaint.setAntiAlias(true);

        secondaryTextPaint.setTextSize(10 * getContext().getResources().getDisplayMetrics().scaledDensity);
        secondaryTextPaint.setColor(secondaryTextColor);
        secondaryTextPaint.setTypeface(FontedTextView.loadTypeface(getContext()));
        secondaryTextPaint.setAntiAlias(true);

        nonWorkingTitle = getContext().getString(R.string.non_working_time_title_week);

        sessionMinHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.calendar_day_timeline_time_item_height),
                getResources().getDisplayMetrics());

        float slotHeightDp = getResources().getDimension(R.dimen.calendar_day_timeline_time_item_height);
        // The threshold is (1 / CountryData.ratio - 1) slot heights; for example, a ratio of 0.25
        // would give three slot heights.
        avatarThresholdHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, (1 / CountryData.ratio - 1) * slotHeightDp, getResources().getDisplayMetrics());

        avatarPlaceholder = getResources().getDrawable(R.drawable.img_avatar_placeholder);
    }

    public void setEventLongClickListener(EventLongClickListener listener) {
        eventLongClickListener = listener;
    }

    public void setOnDayCalendarClickListener(OnDayClickListener listener) {
        dayClickListener = listener;
    }

    /**
     * Always returns true, so the view consumes the whole gesture; with no masters, touches are
     * swallowed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (masters == null || masters.isEmpty()) {
            return true;
        }

        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            // The column is the integer part of x divided by the column width.
            int columnIndex = (int) (x / columnWidthOf(this));
            Master master = masters.get(columnIndex);

            pressedMaster = masters.get((int) (x / columnWidthOf(this)));
            // Absolute slot under the finger, e.g. startSlot 36, slotHeight 40, y 130 → 36 + 3 =
            // 39.
            pressedSlot = startSlot + (int) Math.floor(y / slotHeight);


            ArrayList<TimeBlock> blocks = blocksByMaster.get(master);

            Event longPressEvent = null;
            // Only an EventBlock under the finger is taken as the long-press target. A press over
            // a non-working block is reported as an empty-slot long press.
            for (TimeBlock block : blocks) {
                float blockLeft = block.left;
                if (!(x < blockLeft || x > blockLeft + block.getBlockWidth() ||
                        y < block.getTop() || y > block.getBottom())&&
                        block instanceof EventBlock) {

                    EventBlock eventBlock = (EventBlock)block;
                    longPressEvent = eventBlock.event;
                    break;

                }
            }

            this.longPressEvent = longPressEvent;
            touchDownTime = System.currentTimeMillis();
            // Removing before posting keeps at most one pending long-press callback.
            removeCallbacks(longPressRunnable);
            postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
        }

        if (e.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(longPressRunnable);
        }

        // A release before the long-press timeout counts as a tap. A later release leaves the
        // callback, which has already fired by then.
        if (e.getAction() == MotionEvent.ACTION_UP &&
                System.currentTimeMillis() - touchDownTime < ViewConfiguration.getLongPressTimeout()) {
            removeCallbacks(longPressRunnable);

            int x = (int) e.getX();
            int y = (int) e.getY();
            if (dayClickListener != null) {
                int columnIndex = (int) (x / columnWidthOf(this));
                // x exactly at the right edge gives an index equal to masters.size(), so it is
                // clamped to the last column.
                columnIndex = columnIndex == masters.size()? columnIndex - 1:columnIndex;
                Master master = masters.get(columnIndex);


                ArrayList<TimeBlock> blocks = blocksByMaster.get(master);


                if (blocks != null) {
                    TimeBlock selectedBlock = null;

                    // Any hit EventBlock replaces the current selection, so the last event hit in
                    // list order wins. A non-working block is kept only when it is the first block
                    // hit.
                    for (TimeBlock block : blocks) {
                        float blockLeft = block.left;
                        if (!(x < blockLeft || x > blockLeft + block.getBlockWidth() ||
                                y < block.getTop() || y > block.getBottom())) {

                            if (block instanceof EventBlock || selectedBlock == null) {
                                selectedBlock = block;
                            }
                        }
                    }

                    // Both branches give the same absolute slot for non-negative y, and
                    // isAvailable is always passed as true.
                    if (selectedBlock instanceof EventBlock) {
                        dayClickListener.onDayClick(
                                ((EventBlock) selectedBlock).event, master,
                                startSlot + (int) Math.floor(y / slotHeight), true);
                    }else{
                        dayClickListener.onDayClick(
                                null, master,
                                (int) Math.floor(y / slotHeight + startSlot), true);
                    }
                }
            }
        }

        return true;
    }

    public interface OnDayClickListener {
        void onDayClick(Event event, Master master, int timeSlot, boolean isAvailable);
    }

    public interface EventLongClickListener {
        void onEventLongClick(Event event, Master master, Date date, int timeSlot);

        void onEmptySlotLongClick(Master master, Date date,  int timeSlot);
    }
    /**
     * With COMPLEX_UNIT_PX, the pixel value from getDimension passes through unchanged.
     */
    public static float dimenToPx(DayCalendarView view, int dimenId) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                view.getResources().getDimension(dimenId),
                view.getResources().getDisplayMetrics()
        );
    }
    //extend this if you need a separate time block on this widget
    public abstract class TimeBlock {
        /**
         * startSlot here is the block's own field, which shadows the view's field and is relative
         * to the view's first visible slot. fixedWidth < 0 means the full column width, and left
         * is set by the layout passes.
         */
        public TimeBlock(Master master, int start, int length) {
            this.master = master;
            startSlot = start;
            slotCount = length;
        }

        public float left;

        public float fixedWidth = -1;

        public Master master;
        public int startSlot;
        public int slotCount;

        /**
         * Saves the canvas and clips it to the block. Every subclass calls this first and must
         * call canvas.restore exactly once before it returns.
         */
        public void drawBlock(Canvas canvas) {
            canvas.save();
            canvas.clipRect(left, this.getTop(), left + this.getBlockWidth(), this.getBottom());
        }

        public RectF getRect() {
            return new RectF(left, this.getTop(), left + this.getBlockWidth(), this.getBottom());
        }

        public float getBlockWidth() {
            if(fixedWidth < 0){
                return columnWidthOf(DayCalendarView.this);
            }
            return fixedWidth;
        }

        /**
         * Example: relative slot 3 at slotHeight 40 gives top 120; with slotCount 2, getBottom
         * gives 200.
         */
        public int getTop() {
            return Math.round(startSlot * slotHeight);
        }

        public int getBottom() {
            return Math.round(getTop() + slotCount * slotHeight);
        }

        /**
         * Both rectangles are shrunk by 1 px on each side, so blocks that only touch edges do not
         * count. For example, 0–120 and 120–200 become 1–119 and 121–199, which do not intersect.
         * Horizontal position matters too, so blocks must share a column position to be compared.
         */
        public boolean intersects(TimeBlock other) {
            RectF rect = this.getRect();
            rect.set(rect.left+1, rect.top+1, rect.right-1, rect.bottom-1);
            RectF otherRect = other.getRect();
            otherRect.set(otherRect.left+1, otherRect.top+1, otherRect.right-1, otherRect.bottom-1);
            return rect.intersect(otherRect);
        }
    }

    //extend this if you need a separate event block on this widget
    public abstract class EventBlock extends DayCalendarView.TimeBlock {
        public EventBlock(Event event, Master master, int start, int length) {
            super(master, start, length);
            this.event = event;
        }

        //consider padding
        public int padding = Math.max(1, Math.round(AppUtils.dpToPx(1, getContext()) / 2));
        /**
         * gap is 5 px, because COMPLEX_UNIT_PX leaves the value unchanged. padding above is half
         * of 1 dp, rounded and at least 1 px. Both initializers run after the superclass
         * constructor.
         */
        public int gap = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 5, getContext().getResources().getDisplayMetrics()));
        public Event event;
    }

    /**
     * A busy interval fills its inset rectangle with nonWorkingEventPaint and draws the event's
     * trimmed comment, or nonWorkingTitle when the comment is empty. Text is wrapped to the block
     * width and spaced by the title glyph's height plus four gaps.
     */
    public class BusyEventBlock extends DayCalendarView.EventBlock {
        public BusyEventBlock(Event event, Master master, int start, int length) {
            super(event, master, start, length);
        }

        @Override
        public void drawBlock(Canvas canvas) {
            super.drawBlock(canvas);

            float width = this.getBlockWidth();
            float right = left + width;
            canvas.drawRect(left + padding, this.getTop() + padding, right - padding, this.getBottom() - padding - 1, nonWorkingEventPaint);
            canvas.clipRect(left + padding, this.getTop() + padding, right - padding, this.getBottom() - padding - 1);
            String comment = event.getTrimmedComment();

            primaryTextPaint.setColor(primaryTextColor);
            int dy = getTop() + gap;
            primaryTextPaint.getTextBounds(nonWorkingTitle, 0, 1, textBounds);
            ArrayList<String> primaryLines = textLayout
                    .wrap((int) width, TextUtils.isEmpty(comment) ? nonWorkingTitle : comment, primaryTextPaint);
            for (int i = 0; i < primaryLines.size(); i++) {
                canvas.drawText(primaryLines.get(i), left, dy + textBounds.height(), primaryTextPaint);
                dy += textBounds.height() + 2 * 2 * gap;
            }

            canvas.restore();
        }

    }

    /**
     * A non-working interval is filled across its whole rectangle, and the wrapped title is drawn
     * only when showTitle is set.
     */
    public class NonWorkingBlock extends DayCalendarView.TimeBlock {
        public boolean showTitle;
        public NonWorkingBlock(Master master, int start, int length, boolean showTitle) {
            super(master, start, length);
            this.showTitle = showTitle;
        }

        //consider padding
        public int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 5, getContext().getResources().getDisplayMetrics()));

        @Override
        public void drawBlock(Canvas canvas) {

            // Lines are spaced by the first title glyph's height plus four times padding, which is
            // 5 px here.
            super.drawBlock(canvas);
            canvas.drawRect(left, this.getTop(), left + this.getBlockWidth(), this.getBottom(), nonWorkingPaint);

            if(showTitle) {

                primaryTextPaint.setColor(primaryTextColor);
                int dy = getTop() + padding;
                primaryTextPaint.getTextBounds(nonWorkingTitle, 0, 1, textBounds);
                ArrayList<String> primaryLines = textLayout
                        .wrap((int) (this.getBlockWidth()), nonWorkingTitle, primaryTextPaint);

                for (int i = 0; i < primaryLines.size(); i++) {
                    canvas.drawText(
                            primaryLines.get(i),
                            left,
                            dy + textBounds.height(),
                            primaryTextPaint
                    );
                    dy += textBounds.height() + 2 * 2 * padding;
                }
            }
            canvas.restore();
        }
    }

    /**
     * Draws a booked event with the contact's avatar, name and subtitle. The background is the
     * event's state color, and the text colors are picked from its brightness.
     */
    public class ContactEventBlock extends EventBlock {
        public int color;
        public int textColor;
        public int secondaryColor;
        public Drawable avatar = avatarPlaceholder;
        public boolean avatarRequested = false;
        public int avatarSize;

        public ContactEventBlock(Context context, Event event, Master master, int start, int length) {
            super(event, master, start, length);

            color = event.getStateColor(context);
            if (event.hasColor()) {
                // яркость фона определяет, тёмный или светлый текст
                double luminance = ((color >> 16) & 0xff) * 0.299 + ((color >> 8) & 0xff) * 0.587 + (color & 0xff) * 0.114;
                // Weighted luma from the red, green and blue bytes. For example, 0xFFFFFF gives
                // 255 and keeps the normal dark text, while 0x336699 gives about 15.2 + 59.9 +
                // 17.4 = 92.6, so the text turns white.
                if (luminance > 186) {
                    textColor = primaryTextColor;
                    secondaryColor = secondaryTextColor;
                } else {
                    textColor = Color.WHITE;
                    // On a dark background, the secondary color is blended with 0x606060 through
                    // ColorUtils.blend.
                    secondaryColor = ColorUtils.blend(secondaryTextColor, 0x606060);
                }
            } else {
                textColor = primaryTextColor;
                secondaryColor = secondaryTextColor;
            }
        }

        /**
         * Filled by EventBuilder after construction; an empty or null value suppresses that text
         * section.
         */
        public String contactName;
        public String subtitle;

        @Override
        public void drawBlock(Canvas canvas) {
            super.drawBlock(canvas);
            blockPaint.setColor(color);
            float width = this.getBlockWidth();
            float right = left + width;
            canvas.drawRect(left + padding, this.getTop() + padding, right - padding, this.getBottom() - padding, blockPaint);
            canvas.clipRect(left + padding, this.getTop() + padding, right - padding, this.getBottom() - padding);
            final int minWidthOfInfo = (int) dimenToPx(DayCalendarView.this, R.dimen.minimal_day_column_width_when_avatar_displayed);
            final int blockHeight = this.getBottom() - this.getTop();


            // Получение размеров аватара для блока с учетом его высоты

            int textStartPadding = 0;
            boolean withAvatar = true;

            int fontSize;
            boolean drawTime = true;
            // Blocks shorter than avatarThresholdHeight (or sessionMinHeight) get 16 sp text and a
            // half-size avatar; taller ones get 18 sp and a full avatar.
            if (blockHeight < sessionMinHeight || (blockHeight >= sessionMinHeight && blockHeight < avatarThresholdHeight)) {
                fontSize = 16;
                avatarSize = (int) dimenToPx(DayCalendarView.this, R.dimen.session_view_avatar_half_height);
            } else {
                fontSize = 18;
                avatarSize = (int) dimenToPx(DayCalendarView.this, R.dimen.session_view_avatar_height);
            }

            // Вычисление стартового отступа для текста
            if (width >= minWidthOfInfo + avatarSize) {
                // The block is wide enough for the avatar plus the minimum info width, so text
                // starts 8 dp to the right of the avatar.
                textStartPadding = (int) AppUtils.dpToPx(8, getContext()) + avatarSize;
            } else {
                // Otherwise the half-size avatar is tried. If even that is too wide, blocks taller
                // than three avatars stack the avatar above the text with drawTime false, and
                // shorter ones drop the avatar.
                int avatarHalfHeight = (int) dimenToPx(DayCalendarView.this, R.dimen.session_view_avatar_half_height);
                if (width > (minWidthOfInfo + avatarHalfHeight)) {
                    avatarSize = avatarHalfHeight;
                    textStartPadding = (int) AppUtils.dpToPx(8, getContext()) + avatarHalfHeight;
                } else {
                    if (blockHeight > (3 * avatarSize)) {
                        if (width < avatarSize) {
                            avatarSize = (int) dimenToPx(DayCalendarView.this, R.dimen.session_view_avatar_half_height);
                        }
                        drawTime = false;
                    } else {
                        withAvatar = false;
                    }
                }
            }

            // A single-slot block uses a square avatar as tall as the block, with text beside it,
            // or no avatar when too narrow. drawTime is forced back to true, so the avatar is
            // centred instead of stacked.
            if (slotCount == 1){
                avatarSize = getBottom() - getTop();
                textStartPadding = avatarSize + (int) AppUtils.dpToPx(8, getContext());
                if (width < avatarSize + minWidthOfInfo) {
                    textStartPadding = 0;
                    withAvatar = false;
                }
                drawTime = true;
            }

            // The request is made once per block instance. Blocks wait in pendingAvatarBlocks only
            // when the contact has a non-empty URL, and images are cached on disk but not in
            // memory.
            if (!avatarRequested) {
                avatarRequested = true;
                DisplayImageOptions.Builder b_ = new DisplayImageOptions.Builder();
                b_.cacheOnDisk(true);
                b_.cacheInMemory(false);
                if (event != null && event.contact != null && !TextUtils.isEmpty(event.contact.getAvatarUrl())) {
                    pendingAvatarBlocks.add(this);
                    ImageLoader.getInstance().loadImage(event.contact.getAvatarUrl(), b_.build(), avatarLoadedListener);
                }
            }


            // Sizes are set in sp on the shared paints at every draw, overriding the values from
            // init.
            primaryTextPaint.setTextSize(AppUtils.spToPx(fontSize, getContext()));
            primaryTextPaint.setColor(textColor);
            secondaryTextPaint.setTextSize(AppUtils.spToPx(14, getContext()));
            secondaryTextPaint.setColor(secondaryColor);
            ArrayList<String> primaryLines = textLayout
                    .wrap((int) width - textStartPadding, contactName, primaryTextPaint);
            ArrayList<String> secondaryLines = textLayout
                    .wrap((int) width - textStartPadding, subtitle, secondaryTextPaint);

            int top;
            if (withAvatar && drawTime) {
                // Centres the avatar vertically, e.g. block height 80 and avatar 40 → iconTop 20.
                int iconTop = (getBottom() - getTop()) / 2 - avatarSize / 2;
                blockPaint.setColor(Color.BLACK);
                avatar.setBounds((int) left, getTop() + iconTop, (int) left + avatarSize, getTop() + iconTop + avatarSize);
                avatar.draw(canvas);
            }

            // Measurement pass: top adds up the content height, starting from the avatar height
            // when stacked. Name lines use height + 2 gaps plus 0.9 gap after them, and subtitle
            // lines use height + gap, matching the drawing pass below.
            top = withAvatar && !drawTime ? avatarSize : 0;
            textBounds.set(0, 0, 0, 0);
            if (!TextUtils.isEmpty(contactName)) {
                primaryTextPaint.getTextBounds("0", 0, 1, textBounds);
                for (int i = 0; i < primaryLines.size(); i++) {
                    top += textBounds.height() + 2 * gap;
                }
                top += 0.9 * gap;
            }
            if (!TextUtils.isEmpty(subtitle)) {
                primaryTextPaint.getTextBounds("0", 0, 1, textBounds);
                for (int i = 0; i < secondaryLines.size(); i++) {
                    top += textBounds.height() + gap;
                }
            }
            // Half of the leftover height centres the content, e.g. block 200 and content 120 →
            // offset 40. The offset is 0 when the content overflows or is empty.
            int textYStartPosition = 0;
            if (this.getBottom() - this.getTop() > top && top > 0) {
                textYStartPosition = (this.getBottom() - this.getTop() - top) / 2;
            }

            textBounds.set(0, 0, 0, 0);
            // Text starts two gaps below the block's top, plus the centring offset added for each
            // line.
            int dy = getTop() + gap * 2;

            // Рендер аватарки с учетом вертикального отступа
            if (withAvatar && !drawTime) {
                // Stacked layout: the avatar sits at the centring offset, and the text begins one
                // avatar height lower.
                blockPaint.setColor(Color.BLACK);
                avatar.setBounds((int) left, getTop() + textYStartPosition, (int) left + avatarSize, getTop() + textYStartPosition + avatarSize);
                avatar.draw(canvas);
                dy += avatarSize;


            }

            // Рендер контактного имени
            if (!TextUtils.isEmpty(contactName)) {
                primaryTextPaint.getTextBounds("0", 0, 1, textBounds);
                // Each line's baseline is one glyph height below dy. The spacing repeats the
                // measurement pass so the centring holds.
                for (int i = 0; i < primaryLines.size(); i++) {
                    canvas.drawText(
                            primaryLines.get(i),
                            left + textStartPadding,
                            dy + textBounds.height() + textYStartPosition,
                            primaryTextPaint
                    );
                    dy += textBounds.height() + 2 * gap;

                }
                dy += 0.9 * gap;
            }

            // Рендер типа услуги или кол-ва услуг
            // A single-slot block shows only the name, and so does a block without a subtitle. The
            // restore here balances the save in TimeBlock.drawBlock.
            if (slotCount <= 1 || TextUtils.isEmpty(this.subtitle)) {
                canvas.restore();
                return;
            }
            // Subtitle lines are also measured with the primary paint, as in the measurement pass,
            // but drawn with the secondary paint.
            primaryTextPaint.getTextBounds("0", 0, 1, textBounds);
            for (int i = 0; i < secondaryLines.size(); i++) {
                canvas.drawText(
                        secondaryLines.get(i),
                        left + textStartPadding,
                        dy + textBounds.height() + textYStartPosition,
                        secondaryTextPaint
                );
                dy += textBounds.height() + gap;
            }
            canvas.restore();
        }
    }

    /**
     * Fluent builder: context and event must be set before build, and both persist between builds.
     */
    public class EventBuilder {
        public EventBuilder() {}

        private Context context;
        private Event event;

        public EventBuilder context(Context context) {
            this.context = context;
            return this;
        }

        public EventBuilder event(Event event) {
            this.event = event;
            return this;
        }
        /**
         * Looks up the master by id and returns null when it is not found. Busy events become
         * BusyEventBlock and all others ContactEventBlock. Slots are start_slot and duration
         * divided by CountryData.ratio and truncated, then made relative to startSlot. For
         * example, a ratio of 0.5 with start_slot 20 and startSlot 36 gives 40 - 36 = 4.
         */
        public DayCalendarView.TimeBlock build() {
            DayCalendarView.TimeBlock focusBlock = null;
            Master master = Master.findById(masters, event.master_id);

            if (master == null){
                return null;
            }

            if (event.getKindOrDefault() == Event.EventType.busy){
                focusBlock = new DayCalendarView.BusyEventBlock(event, master, (int) (event.start_slot / (1.f * CountryData.ratio)) - startSlot, (int) (event.duration / (1.f * CountryData.ratio)));
            }

            else{
                focusBlock = new DayCalendarView.ContactEventBlock(context, event, master, (int) (event.start_slot / (1.f * CountryData.ratio)) - startSlot, (int) (event.duration / (1.f * CountryData.ratio)));
                ((ContactEventBlock) focusBlock).contactName = event.contact != null ? event.contact.getName().trim() : "";

                // The subtitle is the single service's name or a plural count, such as zero or
                // three services, followed by the formatted price. event_services must be
                // non-null.
                List<EventService> services = event.event_services;
                int numberOfServices = services.size();
                ((ContactEventBlock) focusBlock).subtitle = numberOfServices == 1
                        ? services.get(0).name
                        : getResources().getQuantityString(R.plurals.service_count, numberOfServices, numberOfServices);

                String priceText = getContext().getString(R.string.price_from)
                        + " " + AppUtils.formatPrice(event.getPrice(), GlobalData.getInstance().getMaster().currency.name);

                ((ContactEventBlock) focusBlock).subtitle += " " + priceText;
            }

            return focusBlock;
        }
    }

    /**
     * One connected set of overlapping event blocks, produced by groupOverlapping and consumed by
     * layoutOverlaps.
     */
    public class OverlapGroup {
        public OverlapGroup() {
        }

        public ArrayList<DayCalendarView.EventBlock> blocks = new ArrayList<>();
    }

    /**
     * One listener serves every avatar request. When an image arrives, each pending block whose
     * contact URL equals imageUri gets the bitmap scaled to that block's last computed avatarSize,
     * with rounded left corners, and leaves the pending set. A single invalidate then redraws them
     * all.
     */
    public SimpleImageLoadingListener avatarLoadedListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            if (getContext() == null || loadedBitmap == null) {
                return;
            }
            HashSet<ContactEventBlock> removeSet = new HashSet<>();
            for (ContactEventBlock block : pendingAvatarBlocks) {
                Drawable targetAvatar = ImageUtils.roundedLeftDrawable(ImageUtils.scaleBitmap(loadedBitmap, block.avatarSize));
                if (block.event == null || block.event.contact == null || TextUtils.isEmpty(block.event.contact.getAvatarUrl()) ||
                        !imageUri.equals(block.event.contact.getAvatarUrl())){
                    continue;
                }
                block.avatar = targetAvatar;
                removeSet.add(block);
            }
            pendingAvatarBlocks.removeAll(removeSet);
            invalidate();
        }
    };


}
