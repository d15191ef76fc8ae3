/*
 * Refreshes the month fragment's calendar once its month is in view. Each scroll event finds the
 * first day of the first visible month and the last day of the last visible month. If the month
 * given at construction falls in that range, the fragment's calendar listeners are set up again
 * and a refresh is queued. This can repeat on every scroll while the month stays in view.
 */
package app.client.ui;

import android.widget.AbsListView;

import java.util.Calendar;
import java.util.Date;

import com.squareup.timessquare.MonthDescriptor;

public class MonthScrollListener
        implements AbsListView.OnScrollListener {

    /**
     * The point in time checked against the visible range on each scroll.
     */
    private final Date month;
    private final CalendarMonthFragment monthFragment;

    public MonthScrollListener(final CalendarMonthFragment monthFragment, final Date month) {
        this.monthFragment = monthFragment;
        this.month = month;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {

    }

    @Override
    public void onScroll(final AbsListView view,
                         final int firstVisibleItem, final int visibleItemCount,
                         final int totalItemCount) {
        // With no visible rows there is no first or last item to read, so nothing is checked.
        if (visibleItemCount > 0) {

            final MonthDescriptor reportItemFirst = (MonthDescriptor) monthFragment.calendarView.getItemAtPosition(firstVisibleItem);
            final MonthDescriptor reportItemLast = (MonthDescriptor) monthFragment.calendarView.getItemAtPosition(firstVisibleItem + visibleItemCount - 1);

            final Date firstDate = reportItemFirst.date;
            final Calendar startMonth = Calendar.getInstance();
            startMonth.setTime(firstDate);

            // Clears day and time so date1 is midnight on the first of the month; adding a month
            // and removing a day then gives the last day: 17 March 10:30 becomes 1 March 00:00,
            // then 1 April, then 31 March 00:00.
            startMonth.set(Calendar.DAY_OF_MONTH, 1);
            startMonth.set(Calendar.HOUR_OF_DAY, 0);
            startMonth.set(Calendar.MINUTE, 0);
            startMonth.set(Calendar.SECOND, 0);
            startMonth.set(Calendar.MILLISECOND, 0);
            final Date date1 = startMonth.getTime();
            startMonth.add(Calendar.MONTH, 1);
            startMonth.add(Calendar.DATE, -1);
            final Date date2 = startMonth.getTime();

            final Date lastDate = reportItemLast.date;
            final Calendar endMonth = Calendar.getInstance();
            endMonth.setTime(lastDate);

            endMonth.set(Calendar.DAY_OF_MONTH, 1);
            endMonth.set(Calendar.HOUR_OF_DAY, 0);
            endMonth.set(Calendar.MINUTE, 0);
            endMonth.set(Calendar.SECOND, 0);
            endMonth.set(Calendar.MILLISECOND, 0);
            final Date date3 = endMonth.getTime();
            endMonth.add(Calendar.MONTH, 1);
            endMonth.add(Calendar.DATE, -1);
            final Date date4 = endMonth.getTime();

            // Both ends are inclusive: with March to April visible, any month value from 1 March
            // 00:00 up to 30 April 00:00 passes.
            if (month.getTime() - date1.getTime() >= 0 && date4.getTime() - month.getTime() >= 0) {
                monthFragment.setupCalendarListeners();
                // Going through post runs the refresh from the view's message queue after this
                // scroll callback returns, not inside it.
                monthFragment.calendarView.post(new Runnable() {
                    public void run() {
                        monthFragment.refreshCalendar();
                    }
                });
            }
        }
    }
}
