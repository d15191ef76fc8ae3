/*
 * Checks that adding a discount while unsubscribed opens the subscription dialog instead of the
 * editor. After subscribing, the test fills the editor with the only service, a date range, a
 * photo and a price of 850. It passes the editor's result back to the list. The single list row
 * must then show the service name and the formatted new price.
 */
package ru.dalvetix.screens.discount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.leeloostore.R;

import java.math.BigDecimal;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import app.util.AppUtils;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.subscription.SubscriptionDialogActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 72: a discount on Haircut for the next month; creating one needs a subscription. */
@RunWith(AppTestRunner.class)
public class ActionsActivityTest {

    @Test
    public void discountOnHaircutForNextMonthNeedsSubscription() {
        Master master = Accounts.master(true);
        Visits.service("Haircut", 1, 1000);
        ActionsActivity list = Robolectric.buildActivity(ActionsActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_add_action);
        assertEquals(SubscriptionDialogActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // Clearing the started-activity queue lets the later read see the editor intent, not the
        // dialog.
        shadowOf(list).clearNextStartedActivities();

        Accounts.subscribe();
        shadowOf(list).clickMenuItem(R.id.action_add_action);
        // The editor's own intent is kept, because the result is routed back against it later.
        IntentForResult edit = shadowOf(list).peekNextStartedActivityForResult();
        EditActionActivity editor = Robolectric.buildActivity(EditActionActivity.class, edit.intent).setup().get();
        editor.serviceView.performClick();
        // Chooses the first row of the service chooser; only one service exists.
        Ui.answer(editor, ServiceChooserActivity.class, chooser -> chooser.listView.performItemClick(null, 0, 0));
        editor.timeButton.performClick();
        Ui.answer(editor, ActionTimeActivity.class, time -> {
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DAY_OF_MONTH, 1);
            // The discount runs from tomorrow to one month after tomorrow.
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.MONTH, 1);
            Ui.pickDate(time, R.id.start_time, start);
            Ui.pickDate(time, R.id.end_time, end);
            shadowOf(time).clickMenuItem(R.id.action_save);
        });
        editor.addPhotoButton.performClick();
        Ui.pickPicture(editor);
        editor.costInput.setText("850");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        Ui.idleUntil(editor::isFinishing);

        // The editor's result code is passed back by hand, and the list then reloads to one row.
        shadowOf(list).receiveResult(edit.intent, shadowOf(editor).getResultCode(), null);
        Ui.idleUntil(() -> list.adapter.getCount() == 1);
        View row = list.adapter.getView(0, null, list.list);
        assertEquals("Haircut", ((TextView) row.findViewById(R.id.action_service_name)).getText().toString());
        // The expected price text is built with the same string resource and formatter the row
        // uses for 850.
        assertEquals(list.getString(R.string.action_edit_new_price, AppUtils.formatPrice(new BigDecimal(850))),
                ((TextView) row.findViewById(R.id.action_service_new_cost)).getText().toString());
    }
}
