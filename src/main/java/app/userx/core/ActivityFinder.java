/*
 * Finds the activity currently in the foreground by reading the hidden android.app.ActivityThread
 * through reflection, keeping a short-lived cache of the last matching activity record, and walks
 * a context's wrapper chain to its activity. findResumedActivity first trusts the cache for 50 ms,
 * then rechecks the cached record's paused flag, and only then scans all records. Every successful
 * findResumedActivity lookup stamps lastActivityTime, which callers compare against elapsed
 * realtime.
 */
package app.userx.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.SystemClock;

import java.lang.reflect.Method;
import java.util.Map;

public class ActivityFinder {
    /**
     * The last record found unpaused, with its activity and the wall-clock time of the check; it
     * is cleared when its record is paused or has no payload.
     */
    public static PendingEvent cachedRecord;
    /**
     * Elapsed-realtime stamp of the latest successful lookup; it stays 0 until one succeeds.
     */
    public static long lastActivityTime;

    public static Activity findResumedActivity() {
        try {
            if (cachedRecord != null) {
                Object payload = cachedRecord.payload;
                if (payload != null) {
                    // Within 50 ms of the last check the activity is returned without reading the
                    // paused flag, e.g. cached at 1000 and asked at 1040.
                    if ((System.currentTimeMillis() - cachedRecord.timestamp) < 50) {
                        lastActivityTime = SystemClock.elapsedRealtime();
                        return cachedRecord.activity;
                    }
                    Boolean paused = (Boolean) ReflectionUtils.getFieldValue("paused", payload);
                    if (!paused) {
                        // Refreshing the timestamp opens a new 50 ms window from this check.
                        cachedRecord.timestamp = System.currentTimeMillis();
                        lastActivityTime = SystemClock.elapsedRealtime();
                        return cachedRecord.activity;
                    }
                }
                // Reached when the record is paused or has no payload, so the full scan below
                // runs.
                cachedRecord = null;
            }
        } catch (Throwable e) {
        }

        try {
            Class activityThreadClass = ReflectionUtils.loadClass("android.app.ActivityThread");
            // the method cache is keyed by the class name's hash shifted by a fixed offset
            int cacheKey = activityThreadClass.getName().hashCode() - 2006571054;
            Method m = ReflectionUtils.methodCache.get(cacheKey);
            if (m == null) {
                try {
                    m = activityThreadClass.getMethod("currentActivityThread");
                    ReflectionUtils.methodCache.put(cacheKey, m);
                } catch (Exception e) {
                }
            }
            Object activityThread = m.invoke(null);
            Map<?, ?> activities = (Map<?, ?>) ReflectionUtils.getFieldValue("mActivities", activityThread);
            if (activities != null) {
                if (!activities.isEmpty()) {
                    // Returns the first unpaused record in the map's iteration order and caches
                    // it.
                    for (Object record : activities.values()) {
                        Boolean paused = (Boolean) ReflectionUtils.getFieldValue("paused", record);
                        if (!paused) {
                            lastActivityTime = SystemClock.elapsedRealtime();
                            Activity act = (Activity) ReflectionUtils.getFieldValue("activity", record);
                            cachedRecord = new PendingEvent(System.currentTimeMillis(), record, act);
                            return act;
                        }
                    }
                }
            }
        } catch (Throwable th) {
        }
        return null;
    }

    public static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // Application is itself a ContextWrapper, so it ends the walk with null instead of
            // being unwrapped further.
            if (context instanceof ContextWrapper && !(context instanceof Application)) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                return null;
            }
        }
        return null;
    }
}
