/*
 * Exercises the calendar screen through the running app: most tests sign up a finished master,
 * book a haircut on a chosen day, open the main screen in a calendar mode, and poll the main
 * looper until the visit appears in the today list, the week grid, or the day view opened from the
 * month grid. Two tests build views directly, with no activity. The sticky bus event and the
 * default time zone are process-wide, so the tests that change them restore them in finally
 * blocks.
 */
package app.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leeloostore.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import app.ui.placeholder.Placeholder;
import de.greenrobot.event.EventBus;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.WeekDay;
import ru.dalvetix.model.WorkSlots;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.view.CalendarGridView;
import ru.dalvetix.view.DayCalendarView;
import ru.dalvetix.view.WeekCalendarView;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 20: the schedule by today, week and month, and the day view a month day opens (its visits beside their times). */
@RunWith(AppTestRunner.class)
public class CalendarFragmentTest {

    /**
     * Signs up a finished master first, so the visit is booked for that master; the 10f matches
     * the 10:00 start checked in the day-view test.
     */
    private static Event mariasVisit(Date day) {
        Accounts.master(true);
        return Visits.haircut(day, 10f);
    }

    @Test
    public void todayListAndWeekGridShowTheVisit() {
        Event visit = mariasVisit(Visits.day(0));
        MainActivity main = Visits.openCalendar(CalendarFragment.CalendarMode.CALENDAR_DAY).get();
        main.findViewById(R.id.btn_segment_today).performClick();
        // Polls instead of asserting at once, because the visits arrive from a background request
        // answered on the main looper.
        Ui.idleUntil(() -> Ui.find(Visits.layout(main), TextView.class, t -> t.getId() == R.id.contact && "Maria Silva".equals(t.getText().toString())) != null);
        assertTrue(Ui.find(main.getWindow().getDecorView(), TextView.class, t -> t.getId() == R.id.services && "Haircut".equals(t.getText().toString())) != null);
        main.findViewById(R.id.btn_segment_week).performClick();
        // The week grid counts as ready only once one of its event blocks carries the booked
        // visit's id.
        Ui.idleUntil(() -> Ui.find(Visits.layout(main), WeekCalendarView.class,
                w -> w.eventBlocks.stream().anyMatch(b -> b.event.id == visit.id)) != null);
    }

    @Test
    public void tappingAMonthDayOpensItInTheDayView() {
        mariasVisit(Visits.day(1));
        MainActivity main = Visits.openCalendar(CalendarFragment.CalendarMode.CALENDAR_MONTH).get();
        String day = String.valueOf(Integer.parseInt(new SimpleDateFormat("d", Locale.US).format(Visits.day(1))));
        // Formatted in the default locale, because it must equal the month header text the app
        // shows.
        String month = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(Visits.day(1));
        Ui.idleUntil(() -> Ui.find(Visits.layout(main), TextView.class, t -> month.equals(t.getText().toString())) != null);
        // The header's parent is taken as the month grid, so the day search below stays inside it.
        ViewGroup monthView = (ViewGroup) Ui.find(main.getWindow().getDecorView(), TextView.class, t -> month.equals(t.getText().toString())).getParent();
        // Only enabled cells count, matched by the first line of their text; a cell reading
        // "7\n..." matches day "7".
        Ui.find(monthView, TextView.class, t -> t.isEnabled() && t.getText().toString().split("\n")[0].equals(day)).performClick();
        // Requires the day view to be shown as well as present, since the page can exist before it
        // is visible.
        Ui.idleUntil(() -> Visits.dayView(Visits.layout(main), Visits.day(1)) != null
                && Visits.dayView(main.getWindow().getDecorView(), Visits.day(1)).isShown());
        assertTrue(main.findViewById(R.id.btn_segment_day).isSelected());
        DayCalendarView dayView = Visits.dayView(Visits.layout(main), Visits.day(1));
        CalendarGridView times = ((View) dayView.getParent()).findViewById(R.id.calendar_day_lines);
        // Takes the first master's blocks and, among them, the first contact visit block, skipping
        // the other block kinds.
        DayCalendarView.TimeBlock visit = dayView.blocksByMaster.values().iterator().next().stream()
                .filter(b -> b instanceof DayCalendarView.ContactEventBlock).findFirst().get();
        // the 10:00-11:00 visit stands beside 10:00-11:00 (in quarters) of the time column, inside the day's reach
        assertEquals(40, times.yToHour(visit.getTop()));
        assertEquals(44, times.yToHour(visit.getBottom()));
        assertTrue(visit.getBottom() <= times.getHeight());
    }

    @Test
    public void dayPageLoadsWhileAPlaceholderIsStickyWithoutCrashing() {
        mariasVisit(Visits.day(0));
        // Posted before the screen opens, so the day page finds the placeholder already sticky
        // when it loads.
        EventBus.getDefault().postSticky(new Placeholder());
        try {
            MainActivity main = Visits.openCalendar(CalendarFragment.CalendarMode.CALENDAR_DAY).get();
            Ui.idleUntil(() -> Visits.dayView(Visits.layout(main), Visits.day(0)) != null);
            // Lets remaining requests answer and queued posts run, so a crash they cause surfaces
            // inside this test.
            Ui.settle();
        } finally {
            EventBus.getDefault().removeStickyEvent(Placeholder.class);
        }
    }

    @Test
    public void touchingTheDayViewBeforeItsDataArrivesDoesNotCrash() {
        // A new day view has never had bindData called, so this tap reaches touch handling with no
        // blocks.
        Visits.tap(new DayCalendarView(RuntimeEnvironment.getApplication()), 10, 10);
    }

    @Test
    public void dayOffStaysInItsWeekColumnWestOfUtc() {
        TimeZone zone = TimeZone.getDefault();
        // A zone behind UTC puts local midnight at a different instant than UTC midnight.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            WorkSlots hours = new WorkSlots();
            // Every weekday gets the same hours, so the only fully non-working column is the day
            // off.
            for (ArrayList<WeekDay> day : Arrays.asList(hours.mon, hours.tue, hours.wed, hours.thu, hours.fri, hours.sat, hours.sun)) {
                day.add(new WeekDay(36, 72));
            }
            WeekCalendarView week = new WeekCalendarView(RuntimeEnvironment.getApplication());
            // Today is passed as the single day off.
            week.bindData(Visits.day(0), new ArrayList<>(), Collections.singleton(Visits.day(0)), null, hours, new int[]{32, 80});
            // the whole column of the day off is the first one, the day the week starts on
            assertEquals(0, week.nonWorkingBlocks.stream().filter(b -> b.slotCount == 48).findFirst().get().column);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
