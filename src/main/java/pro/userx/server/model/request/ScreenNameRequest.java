/*
 * Records one screen shown in the app: an activity id, a class name, a title, a tick, its
 * DeviceScreenType and two flags. Equality is narrower than the data, because equals and hashCode
 * look only at className and tick. Two records for the same class at the same tick therefore count
 * as one even if their titles, types or flags differ. This matters wherever these objects are kept
 * in sets or used as map keys.
 */
package pro.userx.server.model.request;

import androidx.annotation.Keep;

import app.userx.core.FieldAlias;

public class ScreenNameRequest {
    @FieldAlias(name = "activityId")
    @Keep
    public String activityId;

    @FieldAlias(name = "className")
    @Keep
    public String className;

    @FieldAlias(name = "title")
    @Keep
    public String title;

    @FieldAlias(name = "tick")
    @Keep
    public long tick;

    @FieldAlias(name = "type")
    @Keep
    public DeviceScreenType type;

    @FieldAlias(name = "manual")
    @Keep
    public boolean manual;

    @FieldAlias(name = "replaceWithPrevious")
    @Keep
    public boolean replaceWithPrevious;

    /**
     * There is no no-argument constructor, so every instance needs all seven values; type and the
     * strings may be null, as nothing here checks them.
     */
    public ScreenNameRequest(String activityId, String className, String title, long tick, DeviceScreenType type, boolean manual, boolean replaceWithPrevious) {
        this.activityId = activityId;
        this.className = className;
        this.title = title;
        this.tick = tick;
        this.type = type;
        this.manual = manual;
        this.replaceWithPrevious = replaceWithPrevious;
    }

    @Override
    @Keep
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ScreenNameRequest screenNameRequest = (ScreenNameRequest) obj;

        if (tick != screenNameRequest.tick) {
            return false;
        }

        // A null className equals only another null className; otherwise String.equals decides.
        if (className != null ? !className.equals(screenNameRequest.className) : screenNameRequest.className != null) {
            return false;
        }

        return true;
    }

    @Override
    @Keep
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects always hash alike. Example:
        // className null and tick 5 give 31 * 0 + (5 ^ 0) = 5; the unsigned shift folds the upper
        // 32 bits of tick into the int.
        int result = className != null ? className.hashCode() : 0;
        result = 31 * result + (int) (tick ^ (tick >>> 32));
        return result;
    }

    @Keep
    public String getActivityId() {
        return activityId;
    }

    @Keep
    public String getClassName() {
        return className;
    }

    @Keep
    public String getTitle() {
        return title;
    }

    @Keep
    public long getTick() {
        return tick;
    }

    @Keep
    public DeviceScreenType getType() {
        return type;
    }

    @Keep
    public boolean isManual() {
        return manual;
    }

    @Keep
    public boolean isReplaceWithPrevious() {
        return replaceWithPrevious;
    }

    @Keep
    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    @Keep
    public void setClassName(String className) {
        this.className = className;
    }

    @Keep
    public void setTitle(String title) {
        this.title = title;
    }

    @Keep
    public void setTick(long tick) {
        this.tick = tick;
    }

    @Keep
    public void setType(DeviceScreenType type) {
        this.type = type;
    }

    @Keep
    public void setManual(boolean manual) {
        this.manual = manual;
    }

    @Keep
    public void setReplaceWithPrevious(boolean replaceWithPrevious) {
        this.replaceWithPrevious = replaceWithPrevious;
    }
}
