/*
 * Checks the offline cutoff by saving two records for the master, one with an end date 47 hours
 * back and one 49 hours back, and asking ConnectionManager after each save whether offline mode is
 * allowed.
 */
package app.connection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.dalvetix.model.Leeloo;
import ru.dalvetix.model.Master;
import testing.Accounts;
import testing.AppTestRunner;

/** Job 99: offline mode stays allowed until two days after the master's access has ended. */
@RunWith(AppTestRunner.class)
public class ConnectionManagerTest {

    @Test
    public void offlineModeEndsTwoDaysAfterAccessEnded() {
        Master master = Accounts.master(true);
        // Offline mode is switched on first, so only the end date decides the two results.
        ConnectionManager.instance.setOfflineModeEnabled(true);
        // 47 hours falls just inside a 48-hour window and 49 just past it, so the two saves
        // bracket the two-day limit.
        new Leeloo(master.id, true, new Date(System.currentTimeMillis() - 47 * 3600_000L), BigDecimal.ZERO, true).save();
        assertTrue(ConnectionManager.instance.isOfflineAllowed());
        new Leeloo(master.id, true, new Date(System.currentTimeMillis() - 49 * 3600_000L), BigDecimal.ZERO, true).save();
        assertFalse(ConnectionManager.instance.isOfflineAllowed());
    }
}
