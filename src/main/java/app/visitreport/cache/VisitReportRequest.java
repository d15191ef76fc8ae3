/*
 * Key for one visit-report query: a date range plus master, service and status filters. Requests
 * whose fields are all equal compare equal and share a hash, so equal queries give the same cache
 * key. The key expires after ttlMillis.
 */
package app.visitreport.cache;

import java.util.Date;
import java.util.List;

import app.cache.request.ExpiringKey;

public class VisitReportRequest extends ExpiringKey {

    /**
     * The lists are stored by reference, so changing one after construction changes this key's
     * equality and hash.
     */
    public VisitReportRequest(Date dateFrom, Date dateTo, List<Integer> masterIds,
            List<Integer> serviceIds, List<String> statuses) {
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.masterIds = masterIds;
        this.serviceIds = serviceIds;
        this.statuses = statuses;
    }

    public Date dateFrom;
    public Date dateTo;
    public List<Integer> masterIds;
    public List<Integer> serviceIds;
    public List<String> statuses;

    @Override
    public long ttlMillis() {
        // 900000 ms is 15 minutes.
        return 900000L;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        // The check is on the exact class, so a subclass instance is never equal to a plain
        // request.
        if (other == null || VisitReportRequest.class != other.getClass())
            return false;

        VisitReportRequest that = (VisitReportRequest) other;
        // Each field is compared null-safely: two nulls match, but a null and a non-null never do.
        // Lists match only when they hold the same elements in the same order.
        if (dateFrom != null ? !dateFrom.equals(that.dateFrom) : that.dateFrom != null)
            return false;
        if (dateTo != null ? !dateTo.equals(that.dateTo) : that.dateTo != null)
            return false;
        if (masterIds != null ? !masterIds.equals(that.masterIds) : that.masterIds != null)
            return false;
        if (serviceIds != null ? !serviceIds.equals(that.serviceIds) : that.serviceIds != null)
            return false;
        return statuses != null ? statuses.equals(that.statuses) : that.statuses == null;

    }

    @Override
    public int hashCode() {
        // Fields are combined with a multiplier of 31, and a null field adds 0. When only statuses
        // is set, the hash is just statuses.hashCode().
        int result = dateFrom != null ? dateFrom.hashCode() : 0;
        result = 31*  result + (dateTo != null ? dateTo.hashCode() : 0);
        result = 31*  result + (masterIds != null ? masterIds.hashCode() : 0);
        result = 31*  result + (serviceIds != null ? serviceIds.hashCode() : 0);
        result = 31*  result + (statuses != null ? statuses.hashCode() : 0);
        return result;
    }
}
