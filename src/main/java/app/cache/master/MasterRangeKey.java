/*
 * Names a master and a date range whose dates pass through AppUtils.startOfDay, and stays valid
 * for two minutes from creation. equals and hashCode use the master id and both dates, but not
 * expiresAt.
 */
package app.cache.master;

import java.util.Calendar;
import java.util.Date;

import app.cache.request.ExpiringKey;
import app.util.AppUtils;

import ru.dalvetix.model.Master;

public class MasterRangeKey extends ExpiringKey {

    /* fields */
    public Master master;
    public Date start;
    public Date end;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MasterRangeKey.class != o.getClass()) return false;

        MasterRangeKey that = (MasterRangeKey) o;

        // Masters match by id alone, and two null masters count as equal.
        if (master != null ? (that.master == null || master.id != that.master.id) : that.master != null) return false;
        // start and end are never null here, because Calendar.setTime in the constructor fails on
        // a null date.
        if (!start.equals(that.start)) return false;
        return end.equals(that.end);
    }

    @Override
    public int hashCode() {
        int result = master != null ? master.id : 0;
        result = 31 * result + start.hashCode();
        result = 31 * result + end.hashCode();
        return result;
    }

    public MasterRangeKey(Master master, Date start, Date end){
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        startCalendar.setTime(start);
        endCalendar.setTime(end);
        Calendar dayStart = AppUtils.startOfDay(startCalendar);
        Calendar dayEnd = AppUtils.startOfDay(endCalendar);
        this.master = master;
        this.start = dayStart.getTime();
        this.end = dayEnd.getTime();
        // 1000 * 60 * 2 = 120000 ms, so a key created at time t expires at t + 120000.
        expiresAt = System.currentTimeMillis() + 1000 * 60 * 2;
    }
}
