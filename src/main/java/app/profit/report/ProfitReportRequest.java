/*
 * Cache key for the profit report over a date range, with a key string compared along with the
 * range.
 */
package app.profit.report;

import java.util.Date;

import app.cache.request.ExpiringKey;

public class ProfitReportRequest extends ExpiringKey {
    public Date from;
    public Date to;
    public String key;

    public ProfitReportRequest(Date from, Date to, String key) {
        this.from = from;
        this.to = to;
        this.key = key;
    }

    @Override
    public long ttlMillis() {
        // 600000 ms is ten minutes, the same lifetime as the incomes report key.
        return 600000L;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality requires the exact class and equal from, key and to, with null matching null;
        // Dates compare by their millisecond instant.
        if (o == null || ProfitReportRequest.class != o.getClass()) return false;

        ProfitReportRequest that = (ProfitReportRequest) o;

        if (from != null ? !from.equals(that.from) : that.from != null) return false;
        if (key != null ? !key.equals(that.key) : that.key != null) return false;
        if (to != null ? !to.equals(that.to) : that.to != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes from, to and key with the multiplier 31; these are the same fields equals checks,
        // so equal keys hash alike.
        int result = from != null ? from.hashCode() : 0;
        result = 31 * result + (to != null ? to.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        return result;
    }
}
