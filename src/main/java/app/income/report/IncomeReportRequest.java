/*
 * Cache key for the incomes report. It holds a date range, a key string and the chosen masters'
 * ids flattened into one comma-terminated string, and equals compares all of them.
 */
package app.income.report;

import java.util.Date;
import java.util.List;

import app.cache.request.ExpiringKey;

import ru.dalvetix.model.Master;

public class IncomeReportRequest extends ExpiringKey {
    public Date from;
    public Date to;
    public String key;
    public String masterIds;

    /**
     * masters must not be null, and an empty list leaves masterIds holding no ids.
     */
    public IncomeReportRequest(Date from, Date to, String key, List<Master> masters) {
        this.from = from;
        this.to = to;
        this.key = key;
        String ids = "";
        // List order matters: ids 17 then 3 give "17,3,", which differs from the order 3 then 17,
        // so the two requests are not equal.
        for (Master master : masters) {
            ids = appendMasterId(master, ids);
        }
        this.masterIds = ids;
    }

    /**
     * Appends the master's id and a comma to acc. For example, ids 3 and then 17 give "3,17,".
     */
    public static String appendMasterId(Master master, String acc) {
        return new StringBuilder(acc).append(master.id).append(',').toString();
    }

    @Override
    public long ttlMillis() {
        // 600000 ms is ten minutes.
        return 600000L;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // After requiring the exact class, compares from, key, masterIds and to with null-safe
        // equality, so a different master selection makes a different key.
        if (o == null || IncomeReportRequest.class != o.getClass()) return false;

        IncomeReportRequest that = (IncomeReportRequest) o;

        if (from != null ? !from.equals(that.from) : that.from != null) return false;
        if (key != null ? !key.equals(that.key) : that.key != null) return false;
        if (masterIds != null ? !masterIds.equals(that.masterIds) : that.masterIds != null) return false;
        if (to != null ? !to.equals(that.to) : that.to != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals, combined with the multiplier 31.
        int result = from != null ? from.hashCode() : 0;
        result = 31 * result + (to != null ? to.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + (masterIds != null ? masterIds.hashCode() : 0);
        return result;
    }
}
