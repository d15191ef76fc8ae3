/*
 * Holds one activity record: a string id, a set of counters, start and end time snapshots, and a
 * manual screen recording flag. generate builds a fresh record whose two snapshots are taken at
 * the same moment, and refreshEndTimes later replaces only the end snapshot, so the gap between
 * start and end widens each time it is called.
 */
package pro.userx.server.model.request;

import androidx.annotation.Keep;

import java.util.UUID;

import app.userx.core.FieldAlias;

public class ActivityRequest {
    @FieldAlias(name = "uniqueId")
    @Keep
    public String uniqueId;

    @FieldAlias(name = "stats")
    @Keep
    public ActivityStats stats;

    @FieldAlias(name = "startTimes")
    @Keep
    public Times startTimes;

    @FieldAlias(name = "endTimes")
    @Keep
    public Times endTimes;

    @FieldAlias(name = "manualScreenRecording")
    @Keep
    public boolean manualScreenRecording;

    /**
     * The four-argument constructor leaves manualScreenRecording at its default of false until
     * setManualScreenRecording is called.
     */
    public ActivityRequest(String uniqueId, ActivityStats stats, Times startTimes, Times endTimes) {
        this.uniqueId = uniqueId;
        this.stats = stats;
        this.startTimes = startTimes;
        this.endTimes = endTimes;
    }

    /**
     * Every reference stays null here, so getters return null until the setters fill them.
     */
    public ActivityRequest() {}

    @Keep
    public String getUniqueId() {
        return uniqueId;
    }

    @Keep
    public ActivityStats getStats() {
        return stats;
    }

    @Keep
    public Times getStartTimes() {
        return startTimes;
    }

    @Keep
    public Times getEndTimes() {
        return endTimes;
    }

    @Keep
    public boolean isManualScreenRecording() {
        return manualScreenRecording;
    }

    /**
     * The id is a random UUID string, and the stats start with all counters at zero; the two Times
     * objects are built one after the other, so both record nearly the same instant.
     */
    public static ActivityRequest generate() {
        return new ActivityRequest(
                UUID.randomUUID().toString(),
                new ActivityStats(),
                new Times(),
                new Times()
        );
    }

    /**
     * Each call builds a new Times with fresh clock readings; startTimes is never touched here.
     */
    @Keep
    public void refreshEndTimes() {
        this.endTimes = new Times();
    }

    @Keep
    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Keep
    public void setStats(ActivityStats stats) {
        this.stats = stats;
    }

    @Keep
    public void setStartTimes(Times startTimes) {
        this.startTimes = startTimes;
    }

    @Keep
    public void setEndTimes(Times endTimes) {
        this.endTimes = endTimes;
    }

    @Keep
    public void setManualScreenRecording(boolean manualScreenRecording) {
        this.manualScreenRecording = manualScreenRecording;
    }
}
