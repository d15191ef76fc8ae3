/*
 * Edits an existing client through the contact screen and reads the client back to check what the
 * save sent. The screen is opened in edit mode with the client's id, the name field is changed and
 * the action bar's OK button is pressed. The test then checks that the loyalty-exclusion flag came
 * back false.
 */
package app.client.ui;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.api.callbacks.RequestManager;
import ru.dalvetix.model.Contact;
import ru.dalvetix.screens.ContactActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** The client edit form: what a save sends for the client. */
@RunWith(AppTestRunner.class)
public class CustomerEditFragmentTest {

    @Test
    public void savingWithoutLoyaltyProgramKeepsTheClientInIt() {
        Accounts.master(true);
        Contact maria = Visits.contact("Maria Silva", "+5511900000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class).putExtra("edit_contact_id", maria.id);
        ContactActivity edit = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        // The edit form is the fragment placed in the activity's container, so it is taken from
        // there and cast.
        CustomerEditFragment form = (CustomerEditFragment) edit.getSupportFragmentManager().findFragmentById(R.id.activity_contact_container);
        form.nameInput.setText("Maria Souza");
        edit.getActionBar().getCustomView().findViewById(R.id.action_bar_button_ok).performClick();
        // The save finishes asynchronously, so the test polls fresh fetches until the new name
        // appears and only then reads the flag; reading earlier could return the record from
        // before the save.
        Ui.idleUntil(() -> "Maria Souza".equals(Ui.<Contact>call(cb -> RequestManager.getInstance().getContact(maria.id, cb)).name));
        assertFalse(Ui.<Contact>call(cb -> RequestManager.getInstance().getContact(maria.id, cb)).is_excluded_from_loyalty_program);
    }
}
