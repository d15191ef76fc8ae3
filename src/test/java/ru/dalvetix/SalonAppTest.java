/*
 * Checks of the application class. The first test reads the state Robolectric's start-up leaves
 * behind. That includes the singleton, the API, online status, the change synchronizer as the
 * first connection listener, calendar sync, an unpaid billing state and the connectivity receiver.
 * The second test rebuilds the changes table in an older layout without ChangesId, runs the
 * migration, and proves that the column exists by saving a change and reading it with raw SQL.
 */
package ru.dalvetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import app.api.ApiProvider;
import app.billing.BillingManager;
import app.calendar.sync.GoogleCalendarSync;
import app.connection.ConnectionManager;
import app.connection.ConnectivityReceiver;
import l.a.n.reflect.sync.ChangeSynchronizer;
import ru.dalvetix.model.EntityChanges;
import testing.AppTestRunner;

/** Job 108: the application's start-up runs to its end and sets up every part in order. */
@RunWith(AppTestRunner.class)
public class SalonAppTest {

    @Test
    public void coldStartSetsUpEveryPartAndBillingAnswersUnpaid() {
        SalonApp app = (SalonApp) RuntimeEnvironment.getApplication();
        assertSame(app, SalonApp.instance);
        assertNotNull(ApiProvider.getApi());
        assertTrue(ConnectionManager.instance.isOnline());
        // Listeners are read through get(). Index 0 means the synchronizer was the first listener
        // registered.
        assertSame(ChangeSynchronizer.instance, ConnectionManager.instance.listeners.get(0).get());
        assertNotNull(GoogleCalendarSync.sharedInstance);
        assertFalse(BillingManager.instance.hasSubscription());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("android.net.conn.CONNECTIVITY_CHANGE")));
        // The receiver for connectivity changes must be ConnectivityReceiver itself, not just any
        // receiver.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("android.net.conn.CONNECTIVITY_CHANGE")).get(0) instanceof ConnectivityReceiver);
    }

    @Test
    public void oldChangesTableIsRebuiltWithChangesId() {
        SalonApp app = (SalonApp) RuntimeEnvironment.getApplication();
        SQLiteDatabase db = Cache.openDatabase();
        db.execSQL("DROP TABLE EntityChanges");
        // The old layout has only Id and EntityId, so saving a change with changesId would fail
        // without the migration.
        db.execSQL("CREATE TABLE EntityChanges (Id INTEGER PRIMARY KEY AUTOINCREMENT, EntityId INTEGER)");
        app.migrateDatabase();
        EntityChanges change = new EntityChanges();
        change.changesId = "7@x";
        change.save();
        // Reading the column by name in raw SQL shows the migration added ChangesId and that the
        // saved value lands there. The cursor is closed by try-with-resources.
        try (Cursor cursor = db.rawQuery("SELECT ChangesId FROM EntityChanges", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("7@x", cursor.getString(0));
        }
    }
}
