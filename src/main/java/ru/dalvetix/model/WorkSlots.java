/*
 * Holds a weekly schedule as seven lists of WeekDay ranges and picks a day's list by
 * java.util.Calendar day-of-week constant. BreakDetector turns one day's occupied slot numbers
 * into contiguous intervals and the gaps between them, then answers questions about the range
 * those intervals span. Day lists are handed out directly, so callers change the schedule through
 * them.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.util.AppUtils;
import app.util.CountryData;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class WorkSlots {
    public ArrayList<WeekDay> mon = new ArrayList<>();
    public ArrayList<WeekDay> tue = new ArrayList<>();
    public ArrayList<WeekDay> wed = new ArrayList<>();
    public ArrayList<WeekDay> thu = new ArrayList<>();
    public ArrayList<WeekDay> fri = new ArrayList<>();
    public ArrayList<WeekDay> sat = new ArrayList<>();
    public ArrayList<WeekDay> sun = new ArrayList<>();

    /**
     * Calendar.MONDAY to Calendar.SUNDAY pick the matching list; any other value yields a new
     * WeekDay that is not stored anywhere.
     */
    public WeekDay getDayFirst(int DOW) {
        switch (DOW) {
            case Calendar.MONDAY: return firstOrAdd(mon);
            case Calendar.TUESDAY: return firstOrAdd(tue);
            case Calendar.WEDNESDAY: return firstOrAdd(wed);
            case Calendar.THURSDAY: return firstOrAdd(thu);
            case Calendar.FRIDAY: return firstOrAdd(fri);
            case Calendar.SATURDAY: return firstOrAdd(sat);
            case Calendar.SUNDAY: return firstOrAdd(sun);
        }
        return new WeekDay();
    }

    /**
     * An empty list gets a new WeekDay added and returned, so later calls return that same object;
     * a null list gets a detached WeekDay whose edits are lost.
     */
    public final WeekDay firstOrAdd(List<WeekDay> lst) {
        if(lst == null) {
            return new WeekDay();
        }
        if(lst.size() == 0) {
            lst.add(new WeekDay());
        }
        return lst.get(0);
    }

    /**
     * Returns the live list, or null if parsing set it so; an unknown DOW gets a new empty list
     * that belongs to no day.
     */
    public ArrayList<WeekDay> getDayList(int DOW) {
        switch (DOW) {
            case Calendar.MONDAY: return mon;
            case Calendar.TUESDAY: return tue;
            case Calendar.WEDNESDAY: return wed;
            case Calendar.THURSDAY: return thu;
            case Calendar.FRIDAY: return fri;
            case Calendar.SATURDAY: return sat;
            case Calendar.SUNDAY: return sun;
        }
        return new ArrayList<>();
    }

    /**
     *  Определяет стрики последовательных интервалов и перерывы между ними
     */
    public static class BreakDetector {
        // стрики интервалов;
        public ArrayList<WeekDay> intervals;
        // отсортированные стрики неинтервалов между интервалами;
        public ArrayList<WeekDay> breaks;

        /**
         * Expects work_slots in ascending order; a jump of more than one closes the current
         * interval, while equal neighbours stay in it. For slots [2,3,4,8,9] the intervals are
         * 2..5 and 8..10, each end one past its last slot. Null or empty input leaves intervals
         * empty.
         */
        public BreakDetector(ScheduleSlots tzSlots) {
            intervals = new ArrayList<>();
            if(tzSlots != null && tzSlots.work_slots != null && !tzSlots.work_slots.isEmpty()) {
                ArrayList<Integer> slots = tzSlots.work_slots;
                WeekDay interval = new WeekDay();
                interval.start = slots.get(0);
                for(int it = 1; it < slots.size(); ++it) {
                    if((slots.get(it)-slots.get(it-1)) > 1) {
                        interval.end = slots.get(it-1)+1;
                        intervals.add(interval);
                        interval = new WeekDay();
                        interval.start = slots.get(it);
                    }
                }
                // Closes the last run, which the loop never closes because no later gap follows
                // it.
                interval.end = slots.get(slots.size()-1) + 1;
                intervals.add(interval);
            }

            breaks = new ArrayList<>();
            // No intervals, or a single zero-length one at 0, give the single break WeekDay(0,96)
            // and skip the marking below.
            if (intervals.isEmpty() || (intervals.size() == 1 && intervals.get(0).start ==0 && intervals.get(0).end == 0)) {
                breaks.add(new WeekDay(0,96));
                return;
            }

            // Вычисляем обратный список: перерывы
            int nMaxSlots = (int)(24.f/ CountryData.ratio) + 1;
            // Все инициализируем в нуль
            int slots[] = new int[nMaxSlots];

            // каждое перекрытие - единичка
            for(WeekDay lst: intervals)
                for(int s=lst.start; s<lst.end; ++s)
                    slots[s] = 1;
            // Выделяем места у которых нет единички, то есть break
            for(int s=0; s<nMaxSlots; ++s)
                if(slots[s] == 0) {
                    // Нашли начало перерыва - нач.слот
                    WeekDay breakWeekDay = new WeekDay();
                    // The scan goes upward, so breaks come out sorted by start. Every interval end
                    // must be at most nMaxSlots, or marking indexes past the array. With intervals
                    // 2..5 and 8..10 the breaks are 0..2, 5..8 and 10..nMaxSlots.
                    breakWeekDay.start = s;
                    // Теперь - находим конец перерыва
                    while(s<nMaxSlots && slots[s]==0)
                        ++s;
                    // s is now the first marked slot or nMaxSlots, so end is exclusive; the outer
                    // ++s then steps over that marked slot.
                    breakWeekDay.end = s;
                    // Добавляем перерыв в список перерывов
                    breaks.add(breakWeekDay);
                }
        }

        /**
         * Keeps the given list itself, so later changes show in both; it must not be null, and its
         * order is the caller's.
         */
        public BreakDetector(ArrayList<WeekDay> mutableSlots) {
            intervals = mutableSlots;
            // Для начала необходимо убедиться, что список с интервалами не пустой
            breaks = new ArrayList<>();
            if (intervals.isEmpty() || (intervals.size() == 1 && intervals.get(0).start ==0 && intervals.get(0).end == 0)) {
                breaks.add(new WeekDay(0,96));
                return;
            }

            // Вычисляем обратный список: перерывы
            int nMaxSlots = (int)(24.f/ CountryData.ratio) + 1;
            // Все инициализируем в нуль
            int slots[] = new int[nMaxSlots];

            // каждое перекрытие - единичка
            for(WeekDay lst: intervals)
                for(int s=lst.start; s<lst.end; ++s)
                    slots[s] = 1;
            // Выделяем места у которых нет единички, то есть break
            for(int s=0; s<nMaxSlots; ++s)
                if(slots[s] == 0) {
                    // Нашли начало перерыва - нач.слот
                    WeekDay breakWeekDay = new WeekDay();
                    breakWeekDay.start = s;
                    // Теперь - находим конец перерыва
                    while(s<nMaxSlots && slots[s]==0)
                        ++s;
                    breakWeekDay.end = s;
                    // Добавляем перерыв в список перерывов
                    breaks.add(breakWeekDay);
                }
        }

        /**
         * Returns the earliest break lying wholly within the work range, or null. For intervals
         * 2..5 and 8..10 the range is 2..10, so the edge breaks are excluded and 5..8 is returned;
         * one interval alone gives null.
         */
        public WeekDay findFirstBreak() {
            // работаем только на интервале рабочих часов
            int range[] = getWorkRange();
            ArrayList<WeekDay> breakSlotsInWorkRange = range.length == 0? new ArrayList<>() :
                    AppUtils.filter(breaks, breakWeekDay -> breakWeekDay.start >= range[0] && breakWeekDay.end <= range[1]);

            if(breakSlotsInWorkRange.isEmpty())
                return null;
            return breakSlotsInWorkRange.get(0);
        }

        /**
         * Smallest start to largest end, in any list order; an empty list leaves from 96 above to
         * 0 and returns {0,0}.
         */
        public int[] getWorkRange() {
            int from = 96;
            int to = 0;
            for(WeekDay slot: intervals) {
                from = Math.min(from, slot.start);
                to = Math.max(to, slot.end);
            }
            if(from > to) {
                return new int[]{0,0};
            } else {
                return new int[]{from, to};
            }
        }

        /**
         * First in list order, which is the earliest only for a sorted list such as the slot
         * constructor builds; empty gives WeekDay(0,0).
         */
        public WeekDay getFirstInterval() {
            if (intervals != null && !intervals.isEmpty()) {
                return intervals.get(0);
            }
            return new WeekDay(0, 0);
        }

        /**
         * Both bounds inclusive: with range 2..10, (2,10) fits and (1,4) does not.
         */
        public boolean fitsWithin(int start, int end) {
            int range[] = getWorkRange();
            if(range.length == 0)
                return false;
            return start >= range[0] && end <= range[1];
        }

        public WeekDay getLastInterval() {
            if (intervals != null && !intervals.isEmpty()) {
                return intervals.get(intervals.size() - 1);
            }
            return new WeekDay(0, 0);
        }
    }

}
