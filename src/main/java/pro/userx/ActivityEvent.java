/*
 * Holds one recorded gesture in public, mutable fields: its GestureType, touch state, request,
 * extra batch, a flag and a timestamp. The first constructor stamps the time itself, and the
 * second takes the time from the caller.
 */
package pro.userx;

import android.os.SystemClock;

import app.userx.core.EventBatch;
import app.userx.core.TouchState;

import pro.userx.server.model.request.ActivityRequest;

public class ActivityEvent {
    public GestureType type;
    public TouchState state = TouchState.createDefault();
    public ActivityRequest request;
    public EventBatch extra;

    public long timestamp;
    public boolean flag;

    /**
     * The timestamp comes from SystemClock.elapsedRealtime, which counts milliseconds since boot,
     * not wall-clock time. The given state replaces the default one, even if it is null.
     */
    public ActivityEvent(ActivityRequest request, GestureType type, EventBatch extra, TouchState state, boolean flag) {
        this.request = request;
        this.type = type;
        this.extra = extra;
        this.state = state;
        this.flag = flag;
        timestamp = SystemClock.elapsedRealtime();
    }

    /**
     * Here state keeps its TouchState.createDefault() value and extra stays null.
     */
    public ActivityEvent(ActivityRequest request, GestureType gestureType, long timestamp, boolean flag) {
        this.request = request;
        type = gestureType;
        this.flag = flag;
        this.timestamp = timestamp;
    }

    public GestureType getType() {
        return type;
    }

    public TouchState getState() {
        return state;
    }

    public ActivityRequest getRequest() {
        return request;
    }

    public EventBatch getExtra() {
        return extra;
    }
}
