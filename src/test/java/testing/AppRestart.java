package testing;

import java.lang.reflect.Method;
import java.util.Map;

import org.robolectric.DefaultTestLifecycle;
import org.robolectric.util.ReflectionHelpers;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.api.callbacks.ImagePicker;
import app.api.callbacks.RequestManager;
import app.availability.AvailableDaysLoader;
import app.cache.master.MasterRangeCache;
import app.cache.range.DateRangeCache;
import app.chat.cache.ConversationCache;
import app.client.ui.CalendarDayPageFragment;
import app.client.ui.CalendarFragment;
import app.client.ui.CalendarWeekPageFragment;
import app.connection.ConnectionStabilityMonitor;
import app.master.sms.MasterReminderScheduler;
import app.session.dialogs.SessionCopyManager;
import app.sms2.SmsModuleInstaller;
import app.storage.SalonUtils;
import app.sync.SyncManager;
import app.tasks.checks.CompletedEventsTask;
import app.transaction.TransactionManager;
import app.util.DayoffsCache;
import app.util.EventCache;
import app.visitreport.cache.VisitReportCache;
import de.greenrobot.event.EventBus;
import ru.dalvetix.appwidget.WidgetDataJobIntentService;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.referrer.ReferrerReceiver;

/**
 * Each test is a fresh start of the app: Robolectric makes a new SalonApp per test, and this clears
 * what only a new process would (the app's singletons and statics), after the previous test's
 * requests have answered. The SMS module app is absent unless a test installs it.
 */
public class AppRestart extends DefaultTestLifecycle {

    @Override
    public void beforeTest(Method method) {
        super.beforeTest(method);
        FakeSmsModule.absent();
    }

    @Override
    public void afterTest(Method method) {
        awaitBackground();
        GlobalData.mInstance = null;
        RequestManager.instance = null;
        EventCache.instance = null;
        DayoffsCache.instance = null;
        DateRangeCache.instance = null;
        MasterRangeCache.instance = null;
        VisitReportCache.instance = null;
        ConversationCache.instance = null;
        AvailableDaysLoader.instance = null;
        SyncManager.instance = null;
        if (TransactionManager.instance != null) {
            TransactionManager.instance.stopped = true;
            for (Thread worker : TransactionManager.instance.threads) {
                worker.interrupt();
            }
            TransactionManager.instance = null;
        }
        MasterReminderScheduler.instance = null;
        SmsModuleInstaller.instance = null;
        if (ConnectionStabilityMonitor.instance != null) {
            ConnectionStabilityMonitor.instance.timer.cancel();
            ConnectionStabilityMonitor.instance = null;
        }
        CalendarFragment.mode = CalendarFragment.CalendarMode.CALENDAR_DAY;
        CalendarWeekPageFragment.savedScrollY = -1;
        CalendarDayPageFragment.scrollPosition = -1;
        SessionCopyManager.copiedEvent = null;
        ImagePicker.uriCallback = ImagePicker.listener = ImagePicker.callback = ImagePicker.onCropped = null;
        ImagePicker.resultCallback = null;
        ImagePicker.blocked = ImagePicker.cacheValid = ImagePicker.uploaded = false;
        ReflectionHelpers.setStaticField(ImagePicker.class, "recommendations", null);
        CompletedEventsTask.serverChecked = false;
        SalonUtils.bradaVel = null;
        ReferrerReceiver.lastReferrerTime = 0;
        WidgetDataJobIntentService.cachedEvents.clear();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        super.afterTest(method);
    }

    /**
     * Waits (up to 10 s) until no thread has run the app's or its libraries' code for a while: a request
     * still on its way would otherwise answer into the next test. Their answers, posted to the main
     * looper, are then dropped with it.
     */
    static void awaitBackground() {
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            quiet = busy() == null ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A thread running the app's code (not waiting for work in a pool or queue), or null. Threads that
     * wait for something else (a latch the main thread would release) cannot finish anyway.
     */
    static Thread busy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = thread.getKey().getState();
            if (thread.getKey() == Thread.currentThread() || state != Thread.State.RUNNABLE && state != Thread.State.BLOCKED) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("java.util.concurrent.") && frame.getMethodName().matches("getTask|take|poll")) {
                    break;
                }
                if (frame.getClassName().matches("(app|ru\\.dalvetix|l\\.a\\.n|pro\\.userx|stock|retrofit|rx|com\\.squareup)\\..*|android\\.os\\.AsyncTask.*")) {
                    return thread.getKey();
                }
            }
        }
        return null;
    }
}
