/*
 * Robolectric tests drive the marketing settings screen through its chain of result-returning
 * activities, then check both the list text and the template the app stored. The first test
 * presses add twice: without a subscription it expects the subscription dialog, and after
 * subscribing it answers each nested screen in turn with Ui.answer (add, editor, contact
 * selection, time picker) before saving. The second test skips the list and builds the editor
 * intent by hand from a default template set whose event type was altered. Each test sets up its
 * account through Accounts before touching any screen.
 */
package ru.dalvetix.screens.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.api.callbacks.RequestManager;
import app.net.convert.GsonFactory;
import app.salon.ui.contacts.select.ContactSelectionFragment;
import app.storage.SalonUtils;
import ru.dalvetix.model.MarketingTemplate;
import ru.dalvetix.model.MarketingTemplates;
import ru.dalvetix.model.customergroups.CustomerGroup;
import ru.dalvetix.screens.marketing.template_edit.ContactsSelectionActivity;
import ru.dalvetix.screens.marketing.template_edit.MarketingTemplateEditActivity;
import ru.dalvetix.screens.marketing.template_edit.controllers.time.choosers.PresetDateIntervalTimeSelectionActivity;
import ru.dalvetix.screens.subscription.SubscriptionDialogActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.ReportData;
import testing.Ui;

/** Job 70: a birthday SMS one day before at 10:00 to group VIP; marketing tools need a subscription. */
@RunWith(AppTestRunner.class)
public class MarketingSettingsActivityTest {

    @Test
    public void birthdaySmsDayBeforeAtTenToGroupVip() {
        Accounts.master(true);
        CustomerGroup vip = ReportData.group("VIP", ReportData.client("Anna"));
        MarketingSettingsActivity settings = Robolectric.buildActivity(MarketingSettingsActivity.class).setup().get();
        settings.addButton.performClick();
        assertEquals(SubscriptionDialogActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Drops any other queued intents so the wait after the second click only sees what that
        // click starts.
        shadowOf(settings).clearNextStartedActivities();

        Accounts.subscribe();
        settings.addButton.performClick();
        // The add screen is started for result only after the click's work finishes, so the test
        // polls before answering it.
        Ui.idleUntil(() -> shadowOf(settings).peekNextStartedActivityForResult() != null);
        Ui.answer(settings, MarketingNotificationAddActivity.class, add -> {
            View birthday = null;
            // Scans the attached rows for the one whose text reads Birthday; if none matches,
            // birthday stays null and the click below throws.
            for (int i = 0; i < add.listView.getChildCount(); i++) {
                View row = add.listView.getChildAt(i);
                if ("Birthday".equals(((TextView) row.findViewById(R.id.text)).getText().toString())) {
                    birthday = row;
                }
            }
            birthday.performClick();
            Ui.answer(add, MarketingTemplateEditActivity.class, editor -> {
                editor.contactsEditor.addClientsButton.performClick();
                Ui.answer(editor, ContactsSelectionActivity.class, selection -> {
                    // The second segment switches the source to groups, which load asynchronously,
                    // so the test waits until two are listed and expects the created group at
                    // index 1, the position it clicks.
                    selection.segmentControl.getChildAt(1).performClick();
                    Ui.idleUntil(() -> selection.selectionSource instanceof ContactSelectionFragment
                            && ((ContactSelectionFragment) selection.selectionSource).groups.size() == 2);
                    ContactSelectionFragment groups = (ContactSelectionFragment) selection.selectionSource;
                    assertEquals("VIP", groups.groups.get(1).name);
                    groups.listView.performItemClick(null, 1, 0);
                });
                editor.timeEditor.timeView.performClick();
                Ui.answer(editor, PresetDateIntervalTimeSelectionActivity.class, time -> {
                    // The days picker stores the offset shifted by minDays, so a one-day-before
                    // offset with a minDays of -30 sets the picker to 29.
                    time.daysPicker.setValue(-1 - time.minDays);
                    time.hoursPicker.setValue(10);
                    shadowOf(time).clickMenuItem(R.id.action_save);
                });
                assertEquals("1 day before, at 10:00", editor.timeEditor.timeView.getText().toString());
                assertEquals("Channels:\n• sms service", editor.channelEditor.channelsText.getText().toString());
                shadowOf(editor).clickMenuItem(R.id.action_save);
            });
        });

        Ui.idleUntil(() -> settings.templateList.getChildCount() == 1);
        assertEquals("Birthday (1 day before, at 10:00)",
                ((TextView) settings.templateList.getChildAt(0).findViewById(R.id.notification_name)).getText().toString());
        // The saved template is read back from local storage by type. Group contacts are stored as
        // "g_" plus the group id. The durations use ISO 8601 notation: "-P1D" is minus one day and
        // "PT10H" is ten hours, matching the "1 day before, at 10:00" label.
        MarketingTemplate saved = SalonUtils.getMarketingTemplateByType("birthday");
        MarketingTemplate.Notice notice = saved.notices.get(0);
        assertEquals("g_" + vip.id, notice.contact_ids.get(0));
        assertEquals("-P1D", notice.durations.get(0).interval);
        assertEquals("PT10H", notice.durations.get(0).at);
        // The channel shown as "sms service" is keyed "sms_server" in the channels map.
        assertTrue(notice.channels.get("sms_server"));
    }

    @Test
    public void templateOfAnUnlistedEventTypeOpensInTheEditor() {
        Accounts.master(true);
        MarketingTemplates defaults = Ui.call(cb -> RequestManager.getInstance().getMarketingDefaultTemplates(cb));
        MarketingTemplates.TemplateSet set = defaults.types.get("birthday");
        // Replaces the event type with one the add screen does not list; the editor must still
        // open and show the first notice's text.
        set.date_event.type = "mothers_day";
        // The template set is handed over as JSON made by the app's own Gson instance, the same
        // form the editor parses.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MarketingTemplateEditActivity.class)
                .putExtra(MarketingTemplateEditActivity.EXTRA_TEMPLATE_SET, GsonFactory.getGson().toJson(set));
        MarketingTemplateEditActivity editor = Robolectric.buildActivity(MarketingTemplateEditActivity.class, open).setup().get();
        assertEquals(set.date_event.notices.get(0).template, editor.notificationText.getText().toString());
    }
}
