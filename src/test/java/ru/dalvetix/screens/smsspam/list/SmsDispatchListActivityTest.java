/*
 * Walks an SMS newsletter from the Settings entry through the edit, customer selection,
 * confirmation and time picker screens, and checks what FakeSmsModule records as sent. Each screen
 * started for a result is handled by a nested Ui.answer block in the order the app opens them. The
 * two helpers find the first page of the time picker and a time slot in its list, returning null
 * until those views exist so callers can poll. The other tests check that confirming with no
 * module keeps the screen open with an error toast, and that losing and regaining the network
 * leaves the editor usable.
 */
package ru.dalvetix.screens.smsspam.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.leeloostore.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.client.ui.SettingsFragment;
import app.contacts.select.CustomerSelectionListFragment;
import app.timeselect.ThreeDaysTimeSelectionFragment;
import app.util.AppUtils;
import app.util.CountryData;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.smsdispatch.SmsDispatch;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.smsspam.contacts.CustomerSelectionActivity;
import ru.dalvetix.screens.smsspam.list.time.ThreeDaysTimeSelectionActivity;
import ru.dalvetix.screens.subscription.SubscriptionDialogActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.FakeSmsModule;
import testing.ReportData;
import testing.Screens;
import testing.Ui;

/** Job 71: an SMS newsletter sent from the device (subscription and SMS module needed). */
@RunWith(AppTestRunner.class)
public class SmsDispatchListActivityTest {

    /**
     * Picks the picker page whose start_date argument equals the activity adapter's baseDate, and
     * only once its centerAdapter is set; a page that is created but not yet bound is skipped, so
     * null means keep waiting.
     */
    private static ThreeDaysTimeSelectionFragment firstPage(ThreeDaysTimeSelectionActivity time) {
        for (androidx.fragment.app.Fragment f : time.getSupportFragmentManager().getFragments()) {
            if (f instanceof ThreeDaysTimeSelectionFragment && ((ThreeDaysTimeSelectionFragment) f).centerAdapter != null
                    && f.getArguments().getLong("start_date") == time.adapter.baseDate.getTime()) {
                return (ThreeDaysTimeSelectionFragment) f;
            }
        }
        return null;
    }

    /**
     * Scans only the children the column has laid out, skipping rows without a time_single label;
     * a slot scrolled off screen is not a child, which is why the caller scrolls before searching.
     */
    private static View slot(ViewGroup column, String time) {
        for (int i = 0; i < column.getChildCount(); i++) {
            TextView label = column.getChildAt(i).findViewById(R.id.time_single);
            if (label != null && time.equals(label.getText().toString())) {
                return column.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void twentyPercentOffToThreeClientsTomorrowAtEleven() {
        Accounts.master(true);
        List<Contact> clients = List.of(ReportData.client("Anna"), ReportData.client("Boris"), ReportData.client("Clara"));
        List<Object[]> sent = FakeSmsModule.install().dispatches;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.page(main, MainActivity.FragmentType.FRAGMENT_SETTINGS, SettingsFragment.class);
        main.findViewById(R.id.profile_sms_dispatch).performClick();
        // Without a subscription the dispatch entry opens the subscription dialog instead of the
        // list; clearing the recorded starts makes the later getNextStartedActivity return the
        // list screen rather than this dialog.
        assertEquals(SubscriptionDialogActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clearNextStartedActivities();

        Accounts.subscribe();
        // Advances the main looper by two seconds so work posted after subscribing runs before the
        // entry is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.findViewById(R.id.profile_sms_dispatch).performClick();
        SmsDispatchListActivity list = Robolectric.buildActivity(SmsDispatchListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_add_dispatch);
        // Each nested block drives the screen its parent started, in the order edit, customer
        // selection, confirmation, time picker.
        Ui.answer(list, SmsDispatchEditActivity.class, edit -> {
            edit.<android.widget.EditText>findView(R.id.edit_service_name).setText("Weekly offer");
            edit.<android.widget.EditText>findView(R.id.notification_text).setText("20 % off this week");
            edit.findViewById(R.id.sms_send).performClick();
            // The test waits until the editor has requested its next screen before answering it.
            Ui.idleUntil(() -> shadowOf(edit).peekNextStartedActivityForResult() != null);
            Ui.answer(edit, CustomerSelectionActivity.class, selection -> {
                CustomerSelectionListFragment clientsList = (CustomerSelectionListFragment) selection.getSupportFragmentManager().findFragmentById(R.id.container);
                ListView rows = clientsList.listView;
                // Rows come from an adapter that is filled later; the wait requires exactly three
                // rows so each seeded client can be tapped.
                Ui.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
                for (int i = 0; i < 3; i++) {
                    // getView with a null convertView builds a fresh row for each position, and
                    // clicking it adds that client to the selection; the sent recipient list later
                    // has to hold all three.
                    rows.getAdapter().getView(i, null, rows).performClick();
                }
                shadowOf(selection).clickMenuItem(R.id.action_accept);
                Ui.answer(selection, SmsDispatchConfirmActivity.class, confirm -> {
                    confirm.findViewById(R.id.notification_time).performClick();
                    Ui.answer(confirm, ThreeDaysTimeSelectionActivity.class, time -> {
                        Ui.idleUntil(() -> firstPage(time) != null);
                        ThreeDaysTimeSelectionFragment days = firstPage(time);
                        // Scrolls the day column to the position of slot value 44 in
                        // availableSlots so that row is bound; the label searched for is that
                        // value times CountryData.ratio, formatted by AppUtils.formatTime.
                        days.centerList.scrollToPosition(days.centerAdapter.availableSlots.indexOf(44));
                        Ui.idleUntil(() -> slot(days.centerList, AppUtils.formatTime(44 * CountryData.ratio)) != null);
                        slot(days.centerList, AppUtils.formatTime(44 * CountryData.ratio)).performClick();
                    });
                    confirm.findViewById(R.id.sms_send).performClick();
                });
            });
        });

        // Each recorded dispatch is an Object array: the SmsDispatch at index 0, the recipient
        // list at 1 and the scheduled time in epoch milliseconds at 2.
        Ui.idleUntil(() -> list.adapter.getCount() == 1);
        assertEquals("Weekly offer", list.adapter.dispatches.get(0).name);
        assertEquals("20 % off this week", ((SmsDispatch) sent.get(0)[0]).body);
        assertEquals(3, ((List<?>) sent.get(0)[1]).size());
        // The expected time is the current local time plus one day, with the hour set to 11 and
        // minutes, seconds and milliseconds cleared, so the chosen slot must map to exactly
        // 11:00:00.000 tomorrow.
        Calendar tomorrowAtEleven = Calendar.getInstance();
        tomorrowAtEleven.add(Calendar.DAY_OF_MONTH, 1);
        tomorrowAtEleven.set(Calendar.HOUR_OF_DAY, 11);
        tomorrowAtEleven.set(Calendar.MINUTE, 0);
        tomorrowAtEleven.set(Calendar.SECOND, 0);
        tomorrowAtEleven.set(Calendar.MILLISECOND, 0);
        assertEquals(tomorrowAtEleven.getTimeInMillis(), (long) (Long) sent.get(0)[2]);
    }

    @Test
    public void dispatchThatCannotReachTheModuleKeepsTheScreenOpen() {
        Accounts.master(true);
        FakeSmsModule.absent();
        // Only one client id is passed; the confirmation screen is started through its own
        // startForResult helper and then built from the intent that helper recorded.
        ArrayList<Integer> ids = new ArrayList<>(List.of(ReportData.client("Anna").id));
        SmsDispatchListActivity list = Robolectric.buildActivity(SmsDispatchListActivity.class).setup().get();
        SmsDispatchConfirmActivity.startForResult(list, new SmsDispatch(), ids, 1);
        SmsDispatchConfirmActivity confirm = Robolectric.buildActivity(SmsDispatchConfirmActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        confirm.findViewById(R.id.sms_send).performClick();
        // With the module absent, sending must fail in place: the confirmation stays open and the
        // generic SMS failure text is the latest toast.
        assertFalse(confirm.isFinishing());
        assertEquals(confirm.getString(R.string.sms_error_generic_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editorStaysEditableWhenTheNetworkComesBack() {
        Accounts.master(true);
        SmsDispatchListActivity list = Robolectric.buildActivity(SmsDispatchListActivity.class).setup().get();
        SmsDispatchEditActivity.startForResult(list, new SmsDispatch(), 1);
        SmsDispatchEditActivity edit = Robolectric.buildActivity(SmsDispatchEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Going offline and back online must leave the text field enabled and no subtitle on the
        // action bar once the connection returns.
        Ui.network(false);
        Ui.network(true);
        assertTrue(edit.findViewById(R.id.notification_text).isEnabled());
        assertNull(edit.getActionBar().getSubtitle());
    }
}
