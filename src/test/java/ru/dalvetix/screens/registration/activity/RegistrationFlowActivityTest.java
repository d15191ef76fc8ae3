/*
 * Covers the sign-up flow in RegistrationFlowActivity step by step: the account form, phone
 * confirmation by code, profession choice, services, weekly schedule and the about page that
 * finishes registration. Most tests use resumeAt to save a registration status on a new master, so
 * the activity opens straight at that step. They then locate the current step's fragment with open
 * once its view exists. Several tests point ApiProvider.api at an unreachable address while a step
 * loads and restore it in finally, to check that the step still shows an alert and lets the user
 * continue. One test drives the ActivityNavigator path for the schedule step instead.
 */
package ru.dalvetix.screens.registration.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.salon.ui.ActivityNavigator;
import app.core.ui.registration.steps.start.StartFragment;
import app.registration.profile.AboutEditDialog;
import app.registration.profile.RegistrationAboutFragment;
import app.registration.service.RegistrationServicesPage;
import app.registration.service.ServicesFragment;
import app.registration.service.edit.DurationEditFragment;
import app.registration.service.edit.RegServiceEditFragment;
import app.registration.service.edit.ServiceKindFragment;
import app.storage.SalonUtils;
import com.activeandroid.query.Delete;
import l.a.m.f3.d.registration.confirm.RegistrationConfirmFragment;
import registration.schedule.ScheduleFragment;
import registration.schedule.dialog.ScheduleDayDialog;
import registration.schedule.dialog.SlotsPickerDialog;
import retrofit.RestAdapter;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.Country;
import ru.dalvetix.model.Currency;
import ru.dalvetix.model.FixedSlots;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.MasterKind;
import ru.dalvetix.model.ProfGroup;
import ru.dalvetix.model.Service;
import ru.dalvetix.model.User;
import ru.dalvetix.model.WorkSlots;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.registration.view.RegistrationCountryPhoneView;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Backend;
import testing.Ui;

/** Jobs 3-8: the sign-up steps (form, phone code, professions, services, schedule, about and finish). */
@RunWith(AppTestRunner.class)
public class RegistrationFlowActivityTest {

    /**
     * Returns the fragment now in the container, used to check that a rejected step did not
     * advance.
     */
    private static Fragment step(RegistrationFlowActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Polls until some fragment of the wanted type has a created view, then scans again to return
     * it, because the wait condition can only report true or false. A fragment without a view is
     * skipped, so an instance still being created is not returned before its widgets exist.
     */
    private static <T extends Fragment> T open(RegistrationFlowActivity activity, Class<T> type) {
        Ui.idleUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    return true;
                }
            }
            return false;
        });
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** A new master who has reached the given sign-up step (saved as the registration status). */
    private static RegistrationFlowActivity resumeAt(String status, String kind) {
        // Starts from a master whose registration is unfinished. When kind is given, master_kinds
        // is replaced by the server's kinds with exactly that name, so an unknown name leaves it
        // empty. The master is written back only when status is given, so the kinds reach the
        // server through that same putUser call.
        Master master = Accounts.master(false);
        if (kind != null) {
            master.master_kinds = new ArrayList<>();
            for (MasterKind k : Ui.<List<MasterKind>>call(cb -> RequestManager.getInstance().getMasterKinds(cb))) {
                if (k.name.equals(kind)) {
                    master.master_kinds.add(k);
                }
            }
        }
        if (status != null) {
            master.registration_status = status;
            Ui.call(cb -> RequestManager.getInstance().putUser(master, cb));
        }
        // Built after the status is saved, so the activity opens at the step that status names.
        return Robolectric.buildActivity(RegistrationFlowActivity.class).setup().get();
    }

    private static void scroll(NumberPicker picker, int value) throws Exception {
        // NumberPicker.setValue does not notify its value-change listener, while the private
        // setValueInternal called with true does, so this imitates a user scroll that the dialogs
        // react to.
        Method m = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        m.setAccessible(true);
        m.invoke(picker, value, true);
    }

    private static String newPhone() {
        // Takes the last eight digits of System.nanoTime, zero padded, so repeated calls get
        // different numbers; for example, a remainder of 1234 gives "11 900001234".
        return "11 9" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    @Test
    public void signUpFormCreatesTheAccountAndOpensThePhoneStep() {
        Backend.get();
        // With no current user, the activity is expected to show the account form, which the next
        // lines wait for.
        GlobalData.getInstance().currentUser.onNext(null);
        RegistrationFlowActivity activity = Robolectric.buildActivity(RegistrationFlowActivity.class).setup().get();
        open(activity, app.salon.registration.form.RegistrationFragment.class);
        String email = Accounts.newEmail();
        ((EditText) activity.findViewById(R.id.frag_reg_ed_email)).setText(email);
        ((EditText) activity.findViewById(R.id.frag_reg_ed_pass)).setText("secret12");
        ((EditText) activity.findViewById(R.id.frag_reg_ed_pass_repeat)).setText("secret13");
        activity.findViewById(R.id.registration_country_selection_layout).performClick();
        // The country picker is started for a result, so choosing a country means returning a
        // result to the activity below.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Waits for the currency countries to load, then takes the one with iso2 BR as the
        // picker's result.
        Ui.idleUntil(() -> !SalonUtils.getCurrencyCountries().isEmpty());
        Country brazil = null;
        for (Country c : SalonUtils.getCurrencyCountries()) {
            if ("BR".equals(c.iso2)) brazil = c;
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("CountryActivity.EXTRA_COUNTRY", brazil));
        Ui.idleUntil(() -> true);
        // The repeat field holds secret13 against secret12, so continue stays disabled until the
        // repeat is corrected.
        assertFalse(activity.findViewById(R.id.btn_reg_continue).isEnabled());
        ((EditText) activity.findViewById(R.id.frag_reg_ed_pass_repeat)).setText("secret12");
        Ui.idleUntil(() -> activity.findViewById(R.id.btn_reg_continue).isEnabled());
        activity.findViewById(R.id.btn_reg_continue).performClick();
        open(activity, StartFragment.class);
        // Continuing creates the account and signs in, as shown by the logged-in flag and the
        // stored master's email and country.
        assertTrue(RequestManager.getInstance().isLoggedIn());
        assertEquals(email, GlobalData.getInstance().getMaster().email);
        assertEquals("BR", GlobalData.getInstance().getMaster().country);
    }

    @Test
    public void countryIsChosenOnTheFormWhenTheKnownCountriesHoldNeitherThePhonesNorTheUs() {
        Backend.get();
        GlobalData.getInstance().currentUser.onNext(null);
        // The only country set up here is Brazil, on a single saved currency; the test checks that
        // picking it still fills the form's country label.
        Country brazil = new Country();
        brazil.id = brazil.iso2 = "BR";
        brazil.iso3 = "BRA";
        brazil.name = "Brazil";
        Currency real = new Currency();
        real.id = 1;
        real.countries = new ArrayList<>(List.of(brazil));
        real.save();
        RegistrationFlowActivity activity = Robolectric.buildActivity(RegistrationFlowActivity.class).setup().get();
        open(activity, app.salon.registration.form.RegistrationFragment.class);
        activity.findViewById(R.id.registration_country_selection_layout).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("CountryActivity.EXTRA_COUNTRY", brazil));
        assertEquals("Brazil", ((TextView) activity.findViewById(R.id.registration_country)).getText().toString());
    }

    @Test
    public void phoneIsConfirmedWithTheSmsCodeAndResendSendsANewOne() {
        // A null status and kind leave the new master unchanged, so the flow opens on the phone
        // step.
        RegistrationFlowActivity activity = resumeAt(null, null);
        String email = GlobalData.getInstance().getMaster().email;
        RegistrationCountryPhoneView phone = open(activity, StartFragment.class).getView().findViewById(R.id.country_phone);
        phone.setCountryLetterCode("BR");
        phone.phoneInput.setText(newPhone());
        activity.findViewById(R.id.btn_reg_continue).performClick();
        open(activity, RegistrationConfirmFragment.class);
        // The first code sent for this email is kept, to be entered after a new one has been
        // requested.
        String first = Backend.get().lastPhoneCode(email);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        activity.findViewById(R.id.resend_code).performClick();
        // Resend has worked once the backend holds a different last code for this email.
        Ui.idleUntil(() -> !first.equals(Backend.get().lastPhoneCode(email)));
        ((EditText) activity.findViewById(R.id.code)).setText(first);
        activity.findViewById(R.id.btn_reg_continue).performClick();
        Ui.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(step(activity) instanceof RegistrationConfirmFragment);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ((EditText) activity.findViewById(R.id.code)).setText(Backend.get().lastPhoneCode(email));
        activity.findViewById(R.id.btn_reg_continue).performClick();
        open(activity, ui.registration.step.RegistrationFragment.class);
        assertTrue(Accounts.me().is_phone_verified);
    }

    @Test
    public void enteredPhoneSurvivesRecreation() {
        Accounts.master(false);
        ActivityController<RegistrationFlowActivity> screen = Robolectric.buildActivity(RegistrationFlowActivity.class).setup();
        RegistrationCountryPhoneView phone = open(screen.get(), StartFragment.class).getView().findViewById(R.id.country_phone);
        phone.setCountryLetterCode("BR");
        phone.phoneInput.setText(newPhone());
        screen.get().findViewById(R.id.btn_reg_continue).performClick();
        // Continue stores the entered phone on the activity's model; the same value must still be
        // there after recreate.
        String number = screen.get().model.phone;
        assertNotNull(number);
        screen.recreate();
        assertEquals(number, screen.get().model.phone);
    }

    @Test
    public void chosenProfessionIsSavedAndBackFromItReturnsToThePhoneStep() {
        RegistrationFlowActivity activity = resumeAt("3", null);
        // Status 3 opens the profession step, where the kinds are added to spec_container
        // asynchronously.
        ViewGroup kinds = open(activity, ui.registration.step.RegistrationFragment.class).getView().findViewById(R.id.spec_container);
        Ui.idleUntil(() -> kinds.getChildCount() > 0);
        // No profession is selected yet, so continue starts disabled.
        assertFalse(activity.findViewById(R.id.btn_reg_continue).isEnabled());
        Ui.find(kinds, "Hairdresser").performClick();
        activity.findViewById(R.id.btn_reg_continue).performClick();
        open(activity, ServicesFragment.class);
        Master saved = Accounts.me();
        assertEquals("Hairdresser", saved.getMasterKinds().get(0).name);
        // The first back returns from services to the profession step, and the second returns to
        // the phone step.
        activity.onBackPressed();
        activity.onBackPressed();
        open(activity, StartFragment.class);
    }

    @Test
    public void servicesStepCanBeLeftWhenTheProfileFailsToLoad() {
        Master master = Accounts.master(false);
        // The master gets the first server kind and status 4, the services step, before the API is
        // swapped for one that cannot connect.
        master.master_kinds = new ArrayList<>(Ui.<List<MasterKind>>call(cb -> RequestManager.getInstance().getMasterKinds(cb)).subList(0, 1));
        master.registration_status = "4";
        Ui.call(cb -> RequestManager.getInstance().putUser(master, cb));
        SalonsAPI server = ApiProvider.api;
        ApiProvider.api = new RestAdapter.Builder().setEndpoint("http://127.0.0.1:1").build().create(SalonsAPI.class);
        RegistrationFlowActivity activity;
        try {
            activity = Robolectric.buildActivity(RegistrationFlowActivity.class).setup().get();
            open(activity, ServicesFragment.class);
            // Settles while the unreachable API is in place, so the failed load and its alert
            // happen before the real API is restored.
            Ui.settle();
        } finally {
            ApiProvider.api = server;
        }
        assertNotNull(Ui.alert());
        // The profession name still appears, and continue still leads on to the schedule step,
        // despite the failed load.
        assertNotNull(Ui.find(activity.findViewById(R.id.spec_container), master.master_kinds.get(0).name));
        activity.findViewById(R.id.btn_reg_continue).performClick();
        open(activity, ScheduleFragment.class);
    }

    @Test
    public void templateServiceIsAddedAndThenDeleted() {
        // With Hairdresser saved as the profession, the services step lists its templates;
        // position 2 is the Haircut template, as the editor's name field shows.
        RegistrationFlowActivity activity = resumeAt("4", "Hairdresser");
        ListView list = open(activity, ServicesFragment.class).getView().findViewById(R.id.list_view);
        Ui.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        RegistrationServicesPage.ServicesAdapter adapter = (RegistrationServicesPage.ServicesAdapter) list.getAdapter();
        adapter.getView(2, null, list).performClick();
        RegServiceEditFragment editor = open(activity, RegServiceEditFragment.class);
        assertEquals("Haircut", ((EditText) editor.getView().findViewById(R.id.reg_srv_name)).getText().toString());
        editor.getView().findViewById(R.id.reg_srv_duration).performClick();
        DurationEditFragment duration = open(activity, DurationEditFragment.class);
        ((NumberPicker) duration.getView().findViewById(R.id.custom_time_picker_hours)).setValue(1);
        duration.getView().findViewById(R.id.save).performClick();
        ((EditText) editor.getView().findViewById(R.id.reg_srv_price)).setText("50");
        editor.getView().findViewById(R.id.save).performClick();
        Ui.idleUntil(() -> adapter.addedRows.size() == 1);
        Service added = adapter.addedRows.get(0).service;
        assertEquals("Haircut", added.name);
        assertEquals(1.0f, added.duration, 0f);
        assertEquals(50, added.price.intValue());
        // An added template moves out of the available rows, so Haircut is found among the added
        // rows and not among the available ones.
        assertFalse(rowNames(adapter.availableRows).contains("Haircut"));
        adapter.getView(1, null, list).findViewById(R.id.add_remove_button).performClick();
        // Removing asks for confirmation; the positive button deletes the service, after which
        // addedRows empties and no services remain for the master.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idleUntil(() -> adapter.addedRows.isEmpty());
        assertTrue(SalonUtils.getServicesForMaster(GlobalData.getInstance().getMaster()).isEmpty());
    }

    @Test
    public void groupPickerTellsWhenTheGroupsCannotBeLoaded() {
        RegistrationFlowActivity activity = resumeAt("4", "Hairdresser");
        ListView list = open(activity, ServicesFragment.class).getView().findViewById(R.id.list_view);
        Ui.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.getAdapter().getView(1, null, list).performClick();
        RegServiceEditFragment editor = open(activity, RegServiceEditFragment.class);
        Ui.settle();
        // Removes the stored profession groups from the ActiveAndroid table, so they are not
        // already present when the category picker opens against the unreachable API.
        new Delete().from(ProfGroup.class).execute();
        SalonsAPI server = ApiProvider.api;
        ApiProvider.api = new RestAdapter.Builder().setEndpoint("http://127.0.0.1:1").build().create(SalonsAPI.class);
        try {
            editor.getView().findViewById(R.id.reg_srv_category).performClick();
            open(activity, ServiceKindFragment.class);
            Ui.settle();
        } finally {
            ApiProvider.api = server;
        }
        assertNotNull(Ui.alert());
    }

    /**
     * Collects the display names of the rows so that membership can be checked by name.
     */
    private static List<String> rowNames(List<RegistrationServicesPage.ServicesAdapter.ServiceRow> rows) {
        List<String> names = new ArrayList<>();
        for (RegistrationServicesPage.ServicesAdapter.ServiceRow row : rows) {
            names.add(row.name);
        }
        return names;
    }

    @Test
    public void weekdayHoursAndAnOpenSlotAreSaved() throws Exception {
        RegistrationFlowActivity activity = resumeAt("5", null);
        ScheduleFragment schedule = open(activity, ScheduleFragment.class);
        // The schedule lists seven day rows; the first five receive the same hours and the sixth
        // is checked to be left as a day off.
        Ui.idleUntil(() -> schedule.scheduleStep.dayRows.size() == 7);
        for (int d = 0; d < 5; d++) {
            schedule.scheduleStep.dayRows.get(d).timeView.performClick();
            ScheduleDayDialog day = open(activity, ScheduleDayDialog.class);
            // Picker values 36 and 72 are shown by the row as 9:00 - 18:00 and are read back from
            // the server as that day's start and end.
            scroll(day.startPicker, 36);
            scroll(day.endPicker, 72);
            day.getView().findViewById(R.id.save).performClick();
            int row = d;
            // The row index is copied to an effectively final local because the lambda cannot
            // capture the changing loop variable.
            Ui.idleUntil(() -> schedule.scheduleStep.dayRows.get(row).timeView.getText().toString().equals("9:00 - 18:00"));
        }
        assertEquals(activity.getString(R.string.day_off), schedule.scheduleStep.dayRows.get(5).timeView.getText().toString());
        schedule.scheduleStep.dayRows.get(0).scheduleButton.performClick();
        SlotsPickerDialog slots = open(activity, SlotsPickerDialog.class);
        // Picks the 10:00 button in the morning section of the first row's slot picker, which the
        // server later returns as slot 10.0.
        Ui.find(slots.getView().findViewById(R.id.reg_slots_morning), "10:00").performClick();
        slots.getView().findViewById(R.id.save).performClick();
        Ui.idleUntil(() -> !slots.isAdded());
        activity.findViewById(R.id.btn_reg_continue).performClick();
        open(activity, RegistrationAboutFragment.class);
        // After continuing, the slots are read back from the server: an edited day holds start 36
        // and end 72, another day has no hours, and the picked slot is stored as 10.0.
        WorkSlots work = Ui.call(cb -> RequestManager.getInstance().getCurrentWorkSlots(cb));
        assertEquals(36, work.getDayList(6).get(0).start);
        assertEquals(72, work.getDayList(6).get(0).end);
        assertTrue(work.getDayList(7).isEmpty());
        FixedSlots fixed = Ui.call(cb -> RequestManager.getInstance().getCurrentFixedSlots(cb));
        assertEquals(List.of(10.0f), fixed.getDaySlots(2));
    }

    @Test
    public void scheduleStepCanBeLeftWhenTheSlotsFailToLoad() {
        // Status 5 opens the schedule step while the API cannot connect; an alert is expected, and
        // continue must still reach the about step.
        Master master = Accounts.master(false);
        master.registration_status = "5";
        Ui.call(cb -> RequestManager.getInstance().putUser(master, cb));
        SalonsAPI server = ApiProvider.api;
        ApiProvider.api = new RestAdapter.Builder().setEndpoint("http://127.0.0.1:1").build().create(SalonsAPI.class);
        RegistrationFlowActivity activity;
        try {
            activity = Robolectric.buildActivity(RegistrationFlowActivity.class).setup().get();
            open(activity, ScheduleFragment.class);
            Ui.settle();
        } finally {
            ApiProvider.api = server;
        }
        assertNotNull(Ui.alert());
        activity.findViewById(R.id.btn_reg_continue).performClick();
        open(activity, RegistrationAboutFragment.class);
    }

    @Test
    public void navigatorScheduleStepContinuesToStep5() {
        Accounts.master(false);
        ActivityNavigator navigator = Robolectric.buildActivity(ActivityNavigator.class).setup().get();
        Ui.settle();
        navigator.showRegistrationStep4();
        // Once step 4 has its slot list with an adapter, continue must switch currentScreen to the
        // step 5 screen id.
        Ui.idleUntil(() -> navigator.registrationStep4Fragment.slotsList != null && navigator.registrationStep4Fragment.slotsList.getAdapter() != null);
        navigator.findViewById(R.id.btn_reg_continue).performClick();
        Ui.idleUntil(() -> navigator.currentScreen == ActivityNavigator.ScreenId.FRAGMENT_REGISTRATION_REGISTRATION_STEP5);
    }

    @Test
    public void aboutTextAndCoverFinishRegistrationIntoTheCalendar() throws Exception {
        RegistrationFlowActivity activity = resumeAt("6", null);
        open(activity, RegistrationAboutFragment.class);
        activity.findViewById(R.id.about_text).performClick();
        AboutEditDialog about = open(activity, AboutEditDialog.class);
        ((EditText) about.getView().findViewById(R.id.description)).setText("10 years experience");
        about.getView().findViewById(R.id.save).performClick();
        Ui.idleUntil(() -> ((EditText) activity.findViewById(R.id.about_text)).getText().toString().equals("10 years experience"));
        activity.findViewById(R.id.photo_image).performClick();
        // Picks a cover picture with the test helper; the loop that follows empties every recorded
        // started activity, so the next peek sees only what continue launches.
        Ui.pickPicture(activity);
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        activity.findViewById(R.id.btn_reg_continue).performClick();
        Ui.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Finishing opens the main screen with quick_tour set and closes this activity. The saved
        // master has status finished, the about text and a cover photo.
        assertTrue(main.getBooleanExtra("quick_tour", false));
        assertTrue(activity.isFinishing());
        Master saved = Accounts.me();
        assertEquals("finished", saved.registration_status);
        assertEquals("10 years experience", saved.about);
        assertNotEquals(null, saved.cover_photo);
    }
}
