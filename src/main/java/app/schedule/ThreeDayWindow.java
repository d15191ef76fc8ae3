/*
 * Holds three day starts in order: the day before the given date, the date itself and the day
 * after.
 */
package app.schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.util.AppUtils;

public class ThreeDayWindow {
    public List<Date> dates = new ArrayList<>();

    public ThreeDayWindow(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar = AppUtils.startOfDay(calendar);
        // Steps back one day first, so the loop adds yesterday, today and tomorrow.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        for (int i = 0; i < 3; i++) {
            dates.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
    }
}
