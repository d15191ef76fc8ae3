/*
 * Imports a fake device phone book into the app's clients and follows the invitation step. A
 * content provider registered under the contacts authority answers queries with three fixed
 * people. The import screen lists them, and the header click followed by OK saves all three as
 * clients. Confirming the alert that follows sends one SMS to all three numbers. Sent messages
 * land in the fake SMS module, which is connected before the screen starts.
 */
package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import app.storage.SalonUtils;
import ru.dalvetix.model.GlobalData;
import testing.Accounts;
import testing.AppTestRunner;
import testing.FakeSmsModule;
import testing.Ui;

/** Job 48: import phone-book contacts as clients and invite them by SMS. */
@RunWith(AppTestRunner.class)
public class ImportContactsActivityTest {

    /** The phone book of the device: three people with a number each. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Returning true reports the provider as loaded; it has nothing to set up.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the uri, projection, selection and sort order and returns a new cursor with
            // the same three rows each time, so every query sees the same people with ids 1 to 3,
            // lookup keys, names, numbers and no photo.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.PHOTO_URI});
            cursor.addRow(new Object[]{1, "a", "Ana Lima", "+5511911110001", null});
            cursor.addRow(new Object[]{2, "b", "Bruno Costa", "+5511922220002", null});
            cursor.addRow(new Object[]{3, "c", "Carla Dias", "+5511933330003", null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // These stubs report no MIME type and no rows inserted, deleted or updated; the test
            // relies on queries alone.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void importThreeContactsAndAcceptInvite() {
        Accounts.master(true);
        // The list is taken before the screen opens, so the SMS sent later is recorded in it.
        List<String> sent = FakeSmsModule.connect().sms;
        // Registering under the contacts authority routes the resolver's contact queries to the
        // fake phone book above.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneBook());
        ImportContactsActivity activity = Robolectric.buildActivity(ImportContactsActivity.class).setup().get();
        // The adapter fills asynchronously; a count of 3 means every cursor row has arrived.
        Ui.idleUntil(() -> activity.adapter.getCount() == 3);
        activity.headerView.performClick();
        activity.findViewById(R.id.button_ok).performClick();
        // Waits for the invitation alert. By then the result code and the three stored clients,
        // asserted next, must already be in place.
        Ui.idleUntil(() -> Ui.alert() != null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(3, SalonUtils.getContactList(GlobalData.getInstance().getCurrentUser()).size());
        Ui.alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idleUntil(() -> !sent.isEmpty());
        // A single message goes to all three numbers, joined by semicolons in phone-book order,
        // and its body must contain the booking link. The message itself is the assertion text, so
        // a failure shows what was sent.
        assertTrue(sent.get(0), sent.get(0).startsWith("+5511911110001;+5511922220002;+5511933330003: ") && sent.get(0).contains("https://book.example.com/"));
    }
}
