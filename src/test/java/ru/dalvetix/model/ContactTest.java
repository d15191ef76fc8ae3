/*
 * Saves a client contact and searches for it three ways: by name prefix, by phone digits after the
 * database has been disposed and opened again, and by an empty query after its row has been
 * deleted. The searches go through SalonUtils.searchContacts for the current user.
 */
package ru.dalvetix.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.activeandroid.ActiveAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import app.db.ActiveQuery;
import app.storage.SalonUtils;
import testing.Accounts;
import testing.AppTestRunner;

/** Issue 5: a client kept in the local database is found, outlives a reopen of it, and goes with a delete. */
@RunWith(AppTestRunner.class)
public class ContactTest {

    @Test
    public void savedClientIsFoundSurvivesReopenAndIsGoneAfterDelete() {
        Accounts.master(true);
        User user = GlobalData.getInstance().getCurrentUser();
        Contact maria = new Contact(-501, "Maria Silva", "+55 11 90000-0001", "", null);
        maria.isFromContactList = true;
        maria.save();
        assertEquals("Maria Silva", SalonUtils.searchContacts(user, "mar").get(0).name);

        // Disposing and re-initializing ActiveAndroid means the next search runs against a freshly
        // opened database rather than the connection the save used.
        ActiveAndroid.dispose();
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
        // The stored phone is "+55 11 90000-0001", but the query holds only its digits without the
        // country code. The assertion therefore expects phone search to ignore the spaces and the
        // dash.
        assertEquals(-501, SalonUtils.searchContacts(user, "11900000001").get(0).id);

        ActiveQuery.delete(Contact.class).where("ContactId = ?", -501).execute();
        assertTrue(SalonUtils.searchContacts(user, "").isEmpty());
    }
}
