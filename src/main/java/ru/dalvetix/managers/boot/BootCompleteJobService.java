/*
 * Queues reminder rescheduling as background work, then runs it on the thread that created the
 * handler. enqueueBootWork hands the intent to JobIntentService under job id 1002. onHandleWork
 * posts the refresh and schedule calls to that handler and blocks on a latch until the calls
 * finish or two minutes pass.
 */
package ru.dalvetix.managers.boot;

import androidx.core.app.JobIntentService;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.schedule.reminder.ReminderScheduler;
import app.master.sms.MasterReminderScheduler;

public class BootCompleteJobService extends JobIntentService {

    public final Handler handler = new Handler();

    public static void enqueueBootWork(Context context, Intent intent) {
        // JobIntentService needs the same job id on every enqueue for this service class.
        JobIntentService.enqueueWork(context, BootCompleteJobService.class, 1002, intent);
    }

    @Override
    public void onHandleWork(Intent intent) {
        // The reminder setup runs on the main thread; this worker waits for it to finish.
        final CountDownLatch latch = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                BootCompleteJobService.this.getApplicationContext();
                MasterReminderScheduler.instance.refreshReminders();
                ReminderScheduler.instance.scheduleReminder();
                // Counted down only after both calls return; if either throws, the worker waits
                // out the full timeout.
                latch.countDown();
            }
        });

        try {
            // A timeout or an interrupt is ignored, so the job ends either way.
            latch.await(2, TimeUnit.MINUTES);
        } catch (InterruptedException ignored) {}
    }
}
