/*
 * Checks that the loyalty switch needs a subscription. Without one, the switch stays off and the
 * subscription dialog opens. With one, a step of 5 visits and 10 percent is added through the step
 * editor and shown in the list. Haircut is then included through the services screen. Leaving with
 * back must leave the account with the programme enabled and Haircut included.
 */
package ru.dalvetix.screens.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import ru.dalvetix.model.Master;
import ru.dalvetix.model.Service;
import ru.dalvetix.screens.subscription.SubscriptionDialogActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 73: the loyalty programme (subscription only): step "5th visit −10 %" applied to Haircut. */
@RunWith(AppTestRunner.class)
public class LoyaltySettingsActivityTest {

    @Test
    public void fifthVisitTenPercentOnHaircutNeedsSubscription() {
        Accounts.master(true);
        Service haircut = Visits.service("Haircut", 1, 1000);
        Accounts.me();
        LoyaltySettingsActivity settings = Robolectric.buildActivity(LoyaltySettingsActivity.class).setup().get();
        settings.loyaltySwitch.performClick();
        // The tap is refused: the switch stays unchecked and the dialog is started instead.
        assertFalse(settings.loyaltySwitch.isChecked());
        assertEquals(SubscriptionDialogActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Clearing the queue lets the later reads see the step and services screens, not the
        // dialog.
        shadowOf(settings).clearNextStartedActivities();

        Accounts.subscribe();
        settings.loyaltySwitch.performClick();
        assertTrue(settings.loyaltySwitch.isChecked());
        settings.addStepButton.performClick();
        IntentForResult add = shadowOf(settings).getNextStartedActivityForResult();
        LoyaltyStepEditActivity step = Robolectric.buildActivity(LoyaltyStepEditActivity.class, add.intent).setup().get();
        step.sessionsInput.setText("5");
        step.percentInput.setText("10");
        shadowOf(step).clickMenuItem(R.id.action_save);
        Ui.idleUntil(step::isFinishing);
        // The step editor's result is passed back by hand so the steps list reloads.
        shadowOf(settings).receiveResult(add.intent, shadowOf(step).getResultCode(), null);
        Ui.idleUntil(() -> settings.stepsAdapter.getCount() == 1);
        // The row text is the step format filled with 5 visits and 10 percent.
        assertEquals(settings.getString(R.string.loyalty_item_text, 5, 10),
                ((TextView) settings.stepsAdapter.getView(0, null, settings.stepsList)).getText().toString());

        settings.servicesButton.performClick();
        Intent servicesIntent = shadowOf(settings).getNextStartedActivity();
        LoyaltyServicesActivity services = Robolectric.buildActivity(LoyaltyServicesActivity.class, servicesIntent).setup().get();
        // Row 0 is Haircut, the only service, and selecting it includes it.
        services.serviceList.performItemClick(null, 0, 0);
        shadowOf(services).clickMenuItem(R.id.action_save);
        Ui.idleUntil(services::isFinishing);
        settings.onBackPressed();
        // The account is read only after the settings screen finishes.
        Ui.idleUntil(settings::isFinishing);

        Master master = Accounts.me();
        assertTrue(master.loyalty_program_enabled);
        assertTrue(((Service) master.getServices().get(0)).is_included_to_loyalty_program);
        // Haircut must be the first service and be flagged as in the programme.
        assertEquals(haircut.id, ((Service) master.getServices().get(0)).id);
    }
}
