/*
 * Carries one crash log together with an external id and a timestamp; UploadCrashRequest gathers
 * these objects into its crashes list. Equality and the hash code depend only on crashLog. Two
 * reports with the same log text but different ids or times are therefore treated as the same
 * crash.
 */
package pro.userx.server.model.request;

import androidx.annotation.Keep;

import app.userx.core.SdkUtils;

import app.userx.core.FieldAlias;

public class SingleCrashRequest {
    @FieldAlias(name = "crashLog")
    @Keep
    public String crashLog;

    @FieldAlias(name = "externalId")
    @Keep
    public String externalId;

    @FieldAlias(name = "timestamp")
    @Keep
    public long timestamp;

    /**
     * The timestamp is read from SdkUtils.currentTime() at construction rather than passed in;
     * setTimestamp can overwrite it.
     */
    public SingleCrashRequest(String crashLog, String externalId) {
        this.crashLog = crashLog;
        this.externalId = externalId;
        this.timestamp = SdkUtils.currentTime();
    }


    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        SingleCrashRequest other = (SingleCrashRequest) obj;

        // crashLog must be non-null both here and in hashCode, since both call methods on it;
        // after setCrashLog(null), either one throws NullPointerException.
        return crashLog.equals(other.crashLog);
    }

    public int hashCode() {
        return crashLog.hashCode();
    }

    @Keep
    public String getCrashLog() {
        return crashLog;
    }

    @Keep
    public String getExternalId() {
        return externalId;
    }

    @Keep
    public long getTimestamp() {
        return timestamp;
    }

    @Keep
    public void setCrashLog(String crashLog) {
        this.crashLog = crashLog;
    }

    @Keep
    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    @Keep
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
