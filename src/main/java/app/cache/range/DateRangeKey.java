/*
 * Holds a master id and start and end dates that both constructors pass through
 * AppUtils.startOfDay. Only the four-argument constructor sets expiresAt. equals and hashCode
 * ignore expiresAt, so keys from either constructor match when the id and both dates agree.
 */
package app.cache.range;

import java.util.Calendar;
import java.util.Date;

import app.cache.request.ExpiringKey;
import app.util.AppUtils;

public class DateRangeKey extends ExpiringKey {

    public int masterId;
    public Date start;
    public Date end;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || DateRangeKey.class != o.getClass()) return false;

        DateRangeKey that = (DateRangeKey) o;

        if (masterId != that.masterId) return false;
        // Dates are compared null-safely because the public fields can be reassigned after
        // construction. The constructors never store null.
        if (start != null ? !start.equals(that.start) : that.start != null) return false;
        return end != null ? end.equals(that.end) : that.end == null;
    }

    @Override
    public int hashCode() {
        int result = masterId;
        // Hashes a null date as 0, in line with equals, so keys with null dates stay consistent.
        result = 31 * result + (start != null ? start.hashCode() : 0);
        result = 31 * result + (end != null ? end.hashCode() : 0);
        return result;
    }

    public DateRangeKey(int masterId, Date start, Date end, long expiresAt){
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        startCalendar.setTime(start);
        endCalendar.setTime(end);
        Calendar dayStart = AppUtils.startOfDay(startCalendar);
        Calendar dayEnd = AppUtils.startOfDay(endCalendar);
        this.masterId = masterId;
        this.start = dayStart.getTime();
        this.end = dayEnd.getTime();
        this.expiresAt = expiresAt;
    }

    /**
     * Leaves expiresAt as ExpiringKey sets it. DateRangeCache.evict uses this constructor to build
     * its lookup key.
     */
    public DateRangeKey(int masterId, Date start, Date end){
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        startCalendar.setTime(start);
        endCalendar.setTime(end);
        Calendar dayStart = AppUtils.startOfDay(startCalendar);
        Calendar dayEnd = AppUtils.startOfDay(endCalendar);
        this.masterId = masterId;
        this.start = dayStart.getTime();
        this.end = dayEnd.getTime();
    }
}
