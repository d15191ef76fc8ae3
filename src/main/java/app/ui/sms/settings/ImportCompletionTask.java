/*
 * A Runnable shared by the callbacks of one bulk settings update. Each run counts the latch down,
 * and only a run that sees the count at zero sets the SMS notification flag and refreshes the
 * settings fragment. The flag is set to the opposite of flags.enabled, so an update started with
 * enabled true ends with notifications disabled.
 */
package app.ui.sms.settings;

import java.util.concurrent.CountDownLatch;

import app.sms2.SmsServiceManager;

import ru.dalvetix.screens.ImportContactsActivity;

/**
 * После завершения всех запросов переключает уведомления и обновляет экран настроек
 */
public class ImportCompletionTask implements Runnable {
    public final CountDownLatch latch;
    public final ImportContactsActivity.Flags flags;
    public final SmsSettingsFragment fragment;

    public ImportCompletionTask(SmsSettingsFragment smsSettingsFragment, CountDownLatch countDownLatch, ImportContactsActivity.Flags flags) {
        this.fragment = smsSettingsFragment;
        this.latch = countDownLatch;
        this.flags = flags;
    }

    @Override
    public void run() {
        this.latch.countDown();
        // The count is read after countDown, so the last of N runs performs the final step.
        if (this.latch.getCount() == 0) {
            SmsServiceManager smsServiceManager;
            boolean notificationsEnabled;
            if (!this.flags.enabled) {
                smsServiceManager = SmsServiceManager.instance;
                notificationsEnabled = true;
            } else {
                smsServiceManager = SmsServiceManager.instance;
                notificationsEnabled = false;
            }
            smsServiceManager.setNotificationsEnabled(notificationsEnabled);
            this.fragment.refreshSettings();
        }
    }

}
