package app.client.ui;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leeloostore.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.dalvetix.model.Event;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.Visits;
import ru.dalvetix.view.WeekCalendarView;
import testing.Accounts;
import testing.AppTestRunner;

/** Job 20: the schedule by today, week and month (the day view is covered with job 18). */
@RunWith(AppTestRunner.class)
public class CalendarFragmentTest {

    private static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        if (type.isInstance(view) && view.isShown() && test.test(type.cast(view))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Event mariasVisit(Date day) {
        Accounts.master(true);
        return Visits.visit(Visits.contact("Maria Silva", "+5511900000001"), Visits.service("Haircut", 1f, 50), day, 10f);
    }

    @Test
    public void todayListAndWeekGridShowTheVisit() {
        Event visit = mariasVisit(Visits.day(0));
        MainActivity main = Visits.openCalendar(CalendarFragment.CalendarMode.CALENDAR_DAY).get();
        main.findViewById(R.id.btn_segment_today).performClick();
        Visits.settle(() -> find(Visits.layout(main), TextView.class, t -> t.getId() == R.id.contact && "Maria Silva".equals(t.getText().toString())) != null);
        assertTrue(find(main.getWindow().getDecorView(), TextView.class, t -> t.getId() == R.id.services && "Haircut".equals(t.getText().toString())) != null);
        main.findViewById(R.id.btn_segment_week).performClick();
        Visits.settle(() -> find(Visits.layout(main), WeekCalendarView.class,
                w -> w.eventBlocks.stream().anyMatch(b -> b.event.id == visit.id)) != null);
    }

    @Test
    public void tappingAMonthDayOpensItInTheDayView() {
        mariasVisit(Visits.day(1));
        MainActivity main = Visits.openCalendar(CalendarFragment.CalendarMode.CALENDAR_MONTH).get();
        String day = String.valueOf(Integer.parseInt(new SimpleDateFormat("d", Locale.US).format(Visits.day(1))));
        String month = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(Visits.day(1));
        Visits.settle(() -> find(Visits.layout(main), TextView.class, t -> month.equals(t.getText().toString())) != null);
        ViewGroup monthView = (ViewGroup) find(main.getWindow().getDecorView(), TextView.class, t -> month.equals(t.getText().toString())).getParent();
        find(monthView, TextView.class, t -> t.isEnabled() && t.getText().toString().split("\n")[0].equals(day)).performClick();
        Visits.settle(() -> Visits.dayView(Visits.layout(main), Visits.day(1)) != null
                && Visits.dayView(main.getWindow().getDecorView(), Visits.day(1)).isShown());
        assertTrue(main.findViewById(R.id.btn_segment_day).isSelected());
    }
}
