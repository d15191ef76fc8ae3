/*
 * A TimerTask that calls the callback when the resumed activity's window hash changes between
 * checks. It runs only while recording is allowed, and it stores its last check time and hash on
 * the shared scheduler.
 */
package app.userx.core;

import android.app.Activity;

import java.util.TimerTask;

import pro.userx.RecordingGate;

public class TimeCheckTask extends TimerTask {

    public final TaskScheduler.SchedulerCallback callback;
    public final TaskScheduler scheduler;

    public TimeCheckTask(TaskScheduler scheduler, TaskScheduler.SchedulerCallback callback) {
        this.scheduler = scheduler;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            if (RecordingGate.isRecordingAllowed()) {
                final long time = System.currentTimeMillis();
                // The hash is compared only when more than 100 ms have passed since the stored
                // check time. That time is updated on every allowed run, even when the hash is not
                // compared.
                if (time - scheduler.lastCheckTime > 100) {
                    final Activity activity = ActivityFinder.findResumedActivity();
                    final long windowHash = ViewUtils.getWindowHash(activity);
                    if (scheduler.lastValue != windowHash) {
                        callback.onFinished();
                    }
                    scheduler.lastValue = windowHash;
                }
                scheduler.lastCheckTime = time;
            }
        } catch (Throwable e) {
        }
    }
}
