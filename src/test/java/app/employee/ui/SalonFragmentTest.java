/*
 * Robolectric tests drive the salon's employee screens end to end against the test backend that
 * the `testing` helpers set up. Each test builds its accounts through `Accounts` before building
 * any activity, because `setup()` runs the whole lifecycle at once and the screens load their data
 * right away. Screens that are started for a result are built by hand from the recorded intent,
 * and their results are passed back with `receiveResult`. Asynchronous saves and loads are awaited
 * with `Ui.idleUntil` polling, and API calls are made through `Ui.call`.
 */
package app.employee.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.leeloostore.R;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import ru.dalvetix.api.results.LoginResult;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.SalonActivity;
import ru.dalvetix.screens.salons.EmployeeCredentialsActivity;
import ru.dalvetix.screens.salons.EmployeeProfileActivity;
import ru.dalvetix.screens.salons.EmployeeSpecializationsActivity;
import ru.dalvetix.screens.subscription.SubscriptionDialogActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Jobs 92–94: the salon's employee list; adding Joana (needs a subscription); her login and removal. */
@RunWith(AppTestRunner.class)
public class SalonFragmentTest {

    /**
     * Assumes the salon fragment is the first fragment in the activity's support manager; the cast
     * throws if another fragment comes first.
     */
    static SalonFragment salon(SalonActivity activity) {
        return (SalonFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Joins the loaded names, each followed by a pipe, for example "Ana|Joana|"; it returns an
     * empty string while `masters` is still null, so polling before the list loads doesn't throw.
     */
    static String names(SalonFragment fragment) {
        StringBuilder sb = new StringBuilder();
        if (fragment.masters != null) for (Master m : fragment.masters) sb.append(m.getName()).append('|');
        return sb.toString();
    }

    @Test
    public void joanaIsAddedAsNailTechnicianOnlyWithSubscription() {
        // The account and the nail-technician specialization exist before the activity is built,
        // so the salon screen opens with them already in place.
        Accounts.master(true);
        Accounts.nailTechnician();
        SalonActivity activity = Robolectric.buildActivity(SalonActivity.class).setup().get();
        SalonFragment fragment = salon(activity);
        ((SalonFragment.SalonViewHolder) fragment.holder).addEmployeeButton.performClick();
        // With no subscription, the add button opens the subscription dialog instead of the
        // employee form.
        assertEquals(SubscriptionDialogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Accounts.subscribe();
        ((SalonFragment.SalonViewHolder) fragment.holder).addEmployeeButton.performClick();
        // After subscribing, the same button starts the profile screen for a result; the intent is
        // kept so that result can be fed back to the salon later.
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        EmployeeProfileActivity profile = Robolectric.buildActivity(EmployeeProfileActivity.class, add).setup().get();
        EmployeeProfileFragment form = (EmployeeProfileFragment) profile.currentFragment;
        form.nameInput.setText("Joana");
        form.specializationsLayout.performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        EmployeeSpecializationsActivity kinds = Robolectric.buildActivity(EmployeeSpecializationsActivity.class, pick).setup().get();
        // The specialization picker arrives with nail technician already as its first selected
        // item.
        assertEquals("Nail technician", kinds.adapter.selection.getSelected().get(0).name);
        shadowOf(kinds).clickMenuItem(R.id.action_save);
        // Results between separately built activities are not delivered automatically, so the
        // picker's code and intent are forwarded by hand; the form's `masterKinds` then holds
        // exactly one entry.
        shadowOf(profile).receiveResult(pick, shadowOf(kinds).getResultCode(), shadowOf(kinds).getResultIntent());
        assertEquals(1, form.masterKinds.size());
        // Save goes through the fragment's own menu handler with a fake menu item, with no toolbar
        // involved.
        form.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_save));
        // The save request is asynchronous, so the test waits until the profile finishes before
        // reading its result.
        Ui.idleUntil(profile::isFinishing);
        shadowOf(activity).receiveResult(add, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());

        // A newly built salon activity loads the list again, so finding "Joana|" here means the
        // employee was stored, not just kept in the first screen's memory.
        SalonActivity again = Robolectric.buildActivity(SalonActivity.class).setup().get();
        Ui.idleUntil(() -> names(salon(again)).contains("Joana|"));
    }

    @Test
    public void existingAccountJoinsTheSalonWithItsPassword() {
        // Only the first account is kept: its email is typed in below, and its id must come back
        // as the salon's first employee.
        Master existing = Accounts.master(true);
        Accounts.master(true);
        Accounts.nailTechnician();
        Accounts.subscribe();
        EmployeeProfileActivity profile = Robolectric.buildActivity(EmployeeProfileActivity.class).setup().get();
        profile.existingSegment.performClick();
        // Switching segments swaps `currentFragment`, and its view must exist before the fields
        // are read.
        Ui.idleUntil(() -> profile.currentFragment.getView() != null);
        AddExistingEmployeeFragment form = (AddExistingEmployeeFragment) profile.currentFragment;
        form.emailField.setText(existing.email);
        form.passwordField.setText("wrong");
        form.saveButton.performClick();
        // Waits for whichever comes first, an alert or the screen closing; the next assertion then
        // requires that the wrong password left the screen open.
        Ui.idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null || profile.isFinishing());
        assertTrue(!profile.isFinishing());
        form.passwordField.setText(Accounts.PASSWORD);
        form.saveButton.performClick();
        Ui.idleUntil(profile::isFinishing);
        // Reads the employee list from the server through the request manager; the joined account
        // must be the first entry.
        List<Master> employees = Ui.call(cb -> RequestManager.getInstance().getEmployees(false, cb));
        assertEquals(existing.id, employees.get(0).id);
    }

    @Test
    public void joanaGetsLoginThenIsRemoved() {
        Accounts.master(true);
        Accounts.nailTechnician();
        JsonObject body = new JsonObject();
        body.add("master", new JsonObject());
        body.getAsJsonObject("master").addProperty("first_name", "Joana");
        // Creates Joana directly through the API with a body of the form
        // {"master":{"first_name":"Joana"}}, so this test starts from an existing employee without
        // using the add flow.
        Master joana = Ui.call(cb -> ApiProvider.getApi().postEmployee(RequestManager.getInstance().getToken(), body, cb));
        Ui.<List<Master>>call(cb -> RequestManager.getInstance().getEmployees(false, cb));
        // Opening the profile with `EXTRA_MASTER_ID` loads that employee into the form, which the
        // name check confirms.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EmployeeProfileActivity.class).putExtra(EmployeeProfileActivity.EXTRA_MASTER_ID, joana.id);
        EmployeeProfileActivity profile = Robolectric.buildActivity(EmployeeProfileActivity.class, open).setup().get();
        EmployeeProfileFragment form = (EmployeeProfileFragment) profile.currentFragment;
        assertEquals("Joana", form.nameInput.getText().toString());

        form.credentialsLayout.performClick();
        // The credentials screen is started plainly, not for a result, so it is taken from
        // `getNextStartedActivity`.
        EmployeeCredentialsActivity credentials = Robolectric.buildActivity(EmployeeCredentialsActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        credentials.emailField.setText("joana@example.com");
        credentials.passwordField.setText("pass1234");
        credentials.repeatPasswordField.setText("pass1234");
        credentials.saveButton.performClick();
        Ui.idleUntil(credentials::isFinishing);
        Map<String, String> login = new HashMap<>();
        login.put("email", "joana@example.com");
        login.put("password", "pass1234");
        // A login through the API with the new email and password must return Joana's id, which
        // shows the credentials were stored on her record.
        LoginResult signedIn = Ui.call(cb -> ApiProvider.getApi().loginMaster(login, cb));
        assertEquals(joana.id, signedIn.master.id);

        // Delete first asks for confirmation, and only the dialog's positive button goes on; after
        // that the salon's employee list must be empty.
        form.deleteButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idleUntil(profile::isFinishing);
        List<Master> employees = Ui.call(cb -> RequestManager.getInstance().getEmployees(false, cb));
        assertTrue(employees.isEmpty());
    }
}
