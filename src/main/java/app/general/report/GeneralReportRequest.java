/*
 * Cache key for the general report over the range from..to, with a key string compared along with
 * the range.
 */
package app.general.report;

import java.util.Date;

import app.cache.request.ExpiringKey;

public class GeneralReportRequest extends ExpiringKey {
    public Date from;
    public Date to;
    public String key;

    public GeneralReportRequest(Date from, Date to, String key) {
        this.from = from;
        this.to = to;
        this.key = key;
    }

    @Override
    public long ttlMillis() {
        // 7200000 ms is two hours.
        return 7200000L;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality requires the exact class and equal from, to and key, with null matching null.
        // Dates compare by their millisecond instant, so two Date objects for the same moment
        // match.
        if (o == null || GeneralReportRequest.class != o.getClass()) return false;

        GeneralReportRequest that = (GeneralReportRequest) o;

        if (from != null ? !from.equals(that.from) : that.from != null) return false;
        if (to != null ? !to.equals(that.to) : that.to != null) return false;
        if (key != null ? !key.equals(that.key) : that.key != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the three fields with the multiplier 31, using the same fields as equals so
        // that equal keys hash alike.
        int r = from != null ? from.hashCode() : 0;
        r = 31 * r + (to != null ? to.hashCode() : 0);
        r = 31 * r + (key != null ? key.hashCode() : 0);
        return r;
    }
}
