package ru.dalvetix.screens.prepayment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import ru.dalvetix.model.Event;
import ru.dalvetix.screens.SessionActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 34: the visit card's prepayment row opens the visit's prepayment screen. */
@RunWith(AppTestRunner.class)
public class PrepaymentSessionViewActivityTest {

    @Test
    public void prepaymentRowOpensTheVisitsPrepayment() {
        Accounts.master(true);
        Event visit = Visits.haircut(Visits.day(1), 10f);
        SessionActivity card = Visits.card(visit.id);
        Ui.idleUntil(() -> card.findViewById(R.id.view_session_prepayment) != null);
        card.findViewById(R.id.view_session_prepayment).performClick();
        ShadowActivity.IntentForResult started = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(9422, started.requestCode & 0xffff);
        PrepaymentSessionViewActivity prepayment = Robolectric.buildActivity(PrepaymentSessionViewActivity.class, started.intent).setup().get();
        assertEquals(visit.id, prepayment.event.id);
    }
}
