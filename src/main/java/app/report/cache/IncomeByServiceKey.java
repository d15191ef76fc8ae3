/*
 * Identifies one income-by-service report request by salon, date range and ordered category ids,
 * and tells the expiring cache to keep the result for thirty minutes. The equals and hashCode pair
 * lets two requests with the same parameters hit the same cache entry.
 */
package app.report.cache;

import java.util.ArrayList;
import java.util.Date;

import app.cache.request.ExpiringKey;

public class IncomeByServiceKey extends ExpiringKey {
    public IncomeByServiceKey(String salonId, Date dateFrom, Date dateTo, ArrayList<Integer> categoryIds) {
        this.salonId = salonId;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.categoryIds = categoryIds;
    }

    public String salonId;
    public Date dateFrom;
    public Date dateTo;
    public ArrayList<Integer> categoryIds;

    @Override
    public long ttlMillis() {
        // 30 * 60 * 1000 = 1,800,000 ms; the L on the last factor makes the product a long.
        return 30 * 60 * 1000L; // 30 minutes
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a subclass instance is never equal to this key.
        if (o == null || IncomeByServiceKey.class != o.getClass()) return false;

        IncomeByServiceKey cacheKey = (IncomeByServiceKey) o;

        if (dateFrom != null ? !dateFrom.equals(cacheKey.dateFrom) : cacheKey.dateFrom != null) return false;
        if (dateTo != null ? !dateTo.equals(cacheKey.dateTo) : cacheKey.dateTo != null) return false;
        if (salonId != null ? !salonId.equals(cacheKey.salonId) : cacheKey.salonId != null) return false;

        // Category ids are compared by position, so [1, 2] and [2, 1] make different keys.
        if (categoryIds.size() != cacheKey.categoryIds.size()) {
            return false;
        }

        for (int i = 0; i < categoryIds.size(); i++) {
            if (!categoryIds.get(i).equals(cacheKey.categoryIds.get(i))) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals checks, each step multiplying by 31, with ids added in
        // list order so equal keys give equal hashes.
        int result = dateFrom != null ? dateFrom.hashCode() : 0;
        result = 31 * result + (dateTo != null ? dateTo.hashCode() : 0);
        result = 31 * result + salonId.hashCode();
        for (int id: categoryIds) {
            result = 31 * result + id;
        }
        return result;
    }
}
