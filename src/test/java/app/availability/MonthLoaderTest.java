package app.availability;

import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.util.AppUtils;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Month-by-month event loading: a month queued behind one read locally is loaded too. */
@RunWith(AppTestRunner.class)
public class MonthLoaderTest {

    @Test
    public void queuedMonthLoadsAfterALocalRead() {
        Accounts.master(true);
        MonthLoader loader = new MonthLoader(events -> { });
        Calendar start = AppUtils.startOfMonth(Calendar.getInstance());
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 1);
        loader.loadingMonths.add(start.getTime());
        loader.queuedMonths.add(end.getTime());
        // the server request for the current month failed, so it is read locally
        new MonthLoadCallback(loader, start, end).failure(null);
        Ui.settle();
        assertTrue(loader.loadedMonths.contains(end.getTime()));
    }
}
