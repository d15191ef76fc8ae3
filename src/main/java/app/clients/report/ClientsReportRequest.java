/*
 * Cache key for the clients report. Two keys are equal only when both are exactly this class and
 * their key strings match, and two null keys count as equal.
 */
package app.clients.report;

import app.cache.request.ExpiringKey;

public class ClientsReportRequest extends ExpiringKey {

    public String key;

    public ClientsReportRequest(String key) {
        this.key = key;
    }

    @Override
    public long ttlMillis() {
        // The lifetime for this key type is 300000 ms, which is five minutes.
        return 300000L;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ClientsReportRequest.class != o.getClass()) return false;

        ClientsReportRequest that = (ClientsReportRequest) o;

        if (key != null ? !key.equals(that.key) : that.key != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }
}
