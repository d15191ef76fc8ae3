/*
 * Keeps one long per calendar day, keyed by that day's start in the default-locale calendar, and
 * answers the minimum over a span of days. Both range methods walk from fromDate's day up to but
 * not including toDate's day. Both need LocaleHelper.initialize to have run first.
 */
package app.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

public class DayValueCache
{
	public TreeMap<Date, Long> values;

	public DayValueCache()
	{
		values = new TreeMap<Date, Long>();
	}

	public synchronized long getMinValue(Date fromDate, Date toDate) {

		Calendar fromCalendar = LocaleHelper.instance.getLocaleCalendar();
		Calendar toCalendar = LocaleHelper.instance.getLocaleCalendar();
		fromCalendar.setTime(fromDate);
		toCalendar.setTime(toDate);

		Calendar currentDay = AppUtils.startOfDay(fromCalendar);
		Calendar lastDay = AppUtils.startOfDay(toCalendar);
		Long result = Long.MAX_VALUE;
		do
		{
			Date day = currentDay.getTime();
			// A day with no entry counts as 0. The do-while visits at least the first day, so when
			// from and to fall on one day, only that day is read.
			result = Math.min(result, (values.containsKey(day) ? values.get(day) : 0));
			currentDay.add(Calendar.DAY_OF_YEAR, 1);
		}
		while (lastDay.compareTo(currentDay) > 0);
		return result != Long.MAX_VALUE ? result : 0;
	}

	public synchronized void fillValues(Date fromDate, Date toDate, long value) {

		Calendar fromCalendar = LocaleHelper.instance.getLocaleCalendar();
		Calendar toCalendar = LocaleHelper.instance.getLocaleCalendar();
		fromCalendar.setTime(fromDate);
		toCalendar.setTime(toDate);
		Calendar currentDay = AppUtils.startOfDay(fromCalendar);
		Calendar lastDay = AppUtils.startOfDay(toCalendar);
		do
		{
			Date day = currentDay.getTime();
			values.put(day, value);
			currentDay.add(Calendar.DAY_OF_YEAR, 1);
		}
		while (lastDay.compareTo(currentDay) > 0);
	}

	public synchronized void clear()
	{
		values.clear();
	}
}
