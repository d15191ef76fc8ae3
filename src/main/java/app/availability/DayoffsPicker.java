/*
 * Calendar that, when a month of days off arrives, selects each of its date strings in the
 * CalendarPickerView.
 */
package app.availability;

import android.app.Activity;

import com.squareup.timessquare.CalendarPickerView;

import app.util.ApiDateConverter;

import ru.dalvetix.model.Dayoffs;

public class DayoffsPicker extends DayoffCalendar<Dayoffs> {
    public DayoffsPicker(Activity activity, CalendarPickerView aCalendarView) {
        super(activity, aCalendarView);
    }

    @Override
    public void onDayoffsLoaded(Dayoffs dayoffs) {
        for (int i = 0; i < dayoffs.dayoffs.size(); i++){
            // Each entry is an API date string that ApiDateConverter turns into a Date for the
            // picker.
            calendarView.selectDate(new ApiDateConverter(dayoffs.dayoffs.get(i)).toDate());
        }
    }
}
