package app.availability;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Free days of the month calendar: a month asked for before the loader was stopped does not fill a month asked for after. */
@RunWith(AppTestRunner.class)
public class AvailableDaysLoaderTest {

    @Test
    public void answerFromBeforeStopIsIgnored() throws InterruptedException {
        Accounts.master(true);
        AvailableDaysLoader loader = AvailableDaysLoader.getInstance(RuntimeEnvironment.getApplication());
        loader.callback = new AvailableDaysCallback(loader);
        loader.duration = 1;
        loader.setActive(true);
        Ui.settle();
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, 1);
        AvailableDaysLoader.MonthRange old = new AvailableDaysLoader.MonthRange(month.getTime());
        loader.pendingRanges.add(old);
        loader.loadNextMonth();
        // wait until the answer for the old month is back, before it is handled
        for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        loader.stop();
        loader.setActive(true);
        month.add(Calendar.MONTH, 1);
        AvailableDaysLoader.MonthRange next = new AvailableDaysLoader.MonthRange(month.getTime());
        loader.pendingRanges.add(next);
        loader.loadNextMonth();
        Ui.settle();
        for (Date day : loader.unavailableDates) {
            assertFalse(day.toString(), !day.before(old.start) && !day.after(old.end));
        }
        assertTrue(loader.rangesByMonth.containsKey(next.start));
    }
}
