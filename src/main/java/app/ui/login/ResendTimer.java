/*
 * Counts down a resend wait once per second on the main thread and broadcasts start, tick and
 * finish events to registered listeners through one shared instance. start cancels any running
 * countdown, and each call multiplies the timeout by the number of starts so far. isFinished
 * reports whether the wait is over.
 */
package app.ui.login;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class ResendTimer {

    public static ResendTimer instance = new ResendTimer();
    public ArrayList<TimerListener> listeners;
    public Handler handler;
    public int remainingSeconds;
    public Runnable tickRunnable;
    public int startCount = 0;

    public ResendTimer() {
        listeners = new ArrayList<>();
        handler = new Handler(Looper.getMainLooper());
    }

    public void start(int timeoutSeconds) {
        startCount++;
        if (tickRunnable != null) handler.removeCallbacks(tickRunnable);

        for (TimerListener listener : listeners) {
            listener.onStarted(timeoutSeconds);
        }

        // each restart lengthens the wait
        remainingSeconds = timeoutSeconds * startCount;
        // The first run happens right away and decrements before reporting, so with 30 seconds on
        // the second start the first tick reports 59.
        handler.post(tickRunnable = new Runnable() {
            @Override
            public void run() {
                remainingSeconds--;
                for (TimerListener listener : listeners) {
                    listener.onTick(remainingSeconds);
                }

                if (remainingSeconds > 0) {
                    handler.postDelayed(this, 1000);
                } else {
                    for (TimerListener listener : listeners) {
                        listener.onFinished();
                    }
                }
            }
        });
    }

    public void addListener(TimerListener listener) {
        // A listener added while the count is zero gets only onFinished and is not stored, so
        // later starts do not reach it.
        if (remainingSeconds == 0) {
            listener.onFinished();
            return;
        }

        listener.onStarted(remainingSeconds);
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public boolean isFinished() {
        return remainingSeconds <= 0;
    }

    public interface TimerListener {
        void onStarted(int timeoutSeconds);
        void onTick(int remainingTimeSeconds);
        void onFinished();
    }
}
