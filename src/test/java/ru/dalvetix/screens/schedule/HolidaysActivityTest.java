/*
 * Covers two cases of the days-off calendar. In the first, 25 December is tapped once and the test
 * polls the server until it lists that day, then tapped again until the list is empty. In the
 * second, days off are created through the API in the next two months. A DayoffsPicker given both
 * months must load and highlight both dates.
 */
package ru.dalvetix.screens.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.squareup.timessquare.MonthDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.availability.DayoffsPicker;
import app.util.AppUtils;
import ru.dalvetix.model.Dayoffs;
import ru.dalvetix.screens.OperationTimeChooseActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 39: mark 25 December as a day off in the days-off calendar, then unmark it. */
@RunWith(AppTestRunner.class)
public class HolidaysActivityTest {

    /**
     * Takes 25 December of this year and rolls to next year if that is before Visits.day(0). It
     * then returns the start of that day, so it compares equal to the calendar's cell dates.
     */
    static Date christmas() {
        Calendar day = Calendar.getInstance();
        day.set(day.get(Calendar.YEAR), Calendar.DECEMBER, 25);
        if (day.getTime().before(Visits.day(0))) day.add(Calendar.YEAR, 1);
        return AppUtils.startOfDay(day.getTime());
    }

    /**
     * Asks the server for days off in a one-day range, from and to the same formatted date.
     */
    static ArrayList<String> daysOff(Date day) {
        String key = AppUtils.formatDate(day);
        Dayoffs dayoffs = Ui.call(cb -> RequestManager.getInstance().getHolidays(key, key, cb));
        return dayoffs.dayoffs;
    }

    @Test
    public void christmasMarkedOffThenWorkingAgain() {
        Accounts.master(true);
        Visits.nineToSix();
        OperationTimeChooseActivity hours = Robolectric.buildActivity(OperationTimeChooseActivity.class).setup().get();
        hours.holidaysButton.performClick();
        Intent open = shadowOf(hours).getNextStartedActivity();
        HolidaysActivity holidays = Robolectric.buildActivity(HolidaysActivity.class, open).setup().get();
        Date christmas = christmas();
        // One tap marks the day off; the wait confirms the server lists it before the second tap
        // clears it.
        Visits.cellOf(holidays.holidaysFragment.calendarView, christmas).performClick();
        Ui.idleUntil(() -> daysOff(christmas).size() == 1);
        Visits.cellOf(holidays.holidaysFragment.calendarView, christmas).performClick();
        Ui.idleUntil(() -> daysOff(christmas).isEmpty());
        assertEquals(0, daysOff(christmas).size());
    }

    @Test
    public void daysOffOfTwoMonthsAreLoadedTogether() {
        Accounts.master(true);
        Calendar day = Calendar.getInstance();
        day.setTime(Visits.day(0));
        // Day 15 exists in every month, so adding months never spills over.
        day.set(Calendar.DAY_OF_MONTH, 15);
        day.add(Calendar.MONTH, 1);
        Date first = day.getTime();
        day.add(Calendar.MONTH, 1);
        Date second = day.getTime();
        for (Date off : List.of(first, second)) {
            // The days off are created directly through the API with the current session key,
            // before the screen opens.
            Ui.<String>call(cb -> ApiProvider.getApi().createHoliday(AppUtils.formatDate(off), RequestManager.getInstance().getSessionKey(), cb));
        }
        HolidaysActivity holidays = Robolectric.buildActivity(HolidaysActivity.class).setup().get();
        DayoffsPicker picker = new DayoffsPicker(holidays, holidays.holidaysFragment.calendarView);
        // Each descriptor carries only a date in one of the two months, and the picker is expected
        // to load the days off for both.
        picker.addBookedDays(new ArrayList<>(List.of(new MonthDescriptor(0, 0, first, ""), new MonthDescriptor(0, 0, second, ""))));
        // appliedDates reaching 2 shows both months' results came back before the highlighted
        // dates are read.
        Ui.idleUntil(() -> picker.appliedDates.size() == 2);
        assertTrue(picker.getHighlightedDates().containsAll(List.of(first, second)));
    }
}
