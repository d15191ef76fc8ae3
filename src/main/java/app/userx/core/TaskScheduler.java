/*
 * Holds a process-wide scheduler and the timer state that TimeCheckTask reads and writes between
 * its runs.
 */
package app.userx.core;

import java.util.Timer;
import java.util.TimerTask;

import pro.userx.RecordingGate;

public class TaskScheduler extends RecordingGate {

    public static TaskScheduler instance = null;

    public Timer timer;
    public TimerTask timerTask;
    public long lastCheckTime = 0;
    public long lastValue = 0;

    /**
     * Creates the single instance lazily, the first time it is asked for, inside a lock on the
     * class.
     */
    public static TaskScheduler getInstance() {
        if (instance == null) {
            synchronized (TaskScheduler.class) {
                if (instance == null) {
                    instance = new TaskScheduler();
                }
            }
        }
        return instance;
    }

    public interface SchedulerCallback {

        void onFinished();

    }
}
