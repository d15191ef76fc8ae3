/*
 * A prepayment of 30 and 1500 is added on the test backend to a fresh visit, and the visit card's
 * prepayment row is opened. The view screen is checked to carry the same event. The edit screen is
 * then built from the card's next for-result intent. It must show the switch on, 30%, an
 * already-paid amount of 1500 with its toast, and no save button.
 */
package ru.dalvetix.screens.prepayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.leeloostore.R;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.SessionActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Backend;
import testing.Ui;
import testing.Visits;

/** Job 34: the visit card's prepayment row shows the visit's prepayment and what the client has paid. */
@RunWith(AppTestRunner.class)
public class PrepaymentSessionViewActivityTest {

    @Test
    public void prepaymentRowShowsTheVisitsPrepaymentAndWhatWasPaid() {
        Master master = Accounts.master(true);
        Event visit = Visits.haircut(Visits.day(1), 10f);
        Backend.get().addPrepayment(master.email, visit.id, 30, 1500);
        SessionActivity card = Visits.card(visit.id);
        // The prepayment row appears only after the card loads the visit, so the test waits for
        // it.
        Ui.idleUntil(() -> card.findViewById(R.id.view_session_prepayment) != null);
        card.findViewById(R.id.view_session_prepayment).performClick();
        Ui.answer(card, PrepaymentSessionViewActivity.class, view -> assertEquals(visit.id, view.event.id));
        PrepaymentSessionEditActivity prepayment = Robolectric.buildActivity(PrepaymentSessionEditActivity.class,
                shadowOf(card).getNextStartedActivityForResult().intent).setup().get();
        Ui.idleUntil(() -> prepayment.paidAmount != null);
        assertTrue(prepayment.prepaymentSwitch.isChecked());
        assertEquals("30%", prepayment.percentText.getText().toString());
        // Uses compareTo so a different scale, such as 1500 against 1500.00, still counts as
        // equal.
        assertEquals(0, new BigDecimal(1500).compareTo(prepayment.paidAmount.amount.success));
        assertEquals(prepayment.getString(R.string.prepayment_already_paid_2), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, prepayment.saveButton.getVisibility());
    }
}
