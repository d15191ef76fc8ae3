/*
 * Holds a payload with its timestamp and source Activity; callback is not set by the constructor
 * and stays null until assigned.
 */
package app.userx.core;

import android.app.Activity;

public class PendingEvent {

    public long timestamp;
    public Object payload;
    public GlobalWindowState callback;
    public Activity activity;

    public PendingEvent(long timestamp, Object payload, Activity activity) {
        this.timestamp = timestamp;
        this.payload = payload;
        this.activity = activity;
    }
}
