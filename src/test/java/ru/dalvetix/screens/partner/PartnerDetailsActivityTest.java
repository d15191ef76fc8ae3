/*
 * Opens MainActivity with the offer extras a push would carry and expects the offers fragment in
 * the container, plus a details screen started for offer 1. Opening the promocode dropdown loads
 * the code and marks the offer as read on the server. The test then checks that the drawer's
 * offers list opens the same details screen when its name is clicked.
 */
package ru.dalvetix.screens.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.leeloostore.R;


import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.api.callbacks.RequestManager;
import app.salon.partner.TelleTixFragment;
import ru.dalvetix.model.PartnerOffer;
import ru.dalvetix.screens.MainActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Screens;
import testing.Ui;

/** Job 95: an offer opened from its push reveals its promocode; the drawer then lists the offers. */
@RunWith(AppTestRunner.class)
public class PartnerDetailsActivityTest {

    @Test
    public void offerPushOpensOfferAndRevealsPromocode() {
        Accounts.master(true);
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_START_WITH_OFFERS, true).putExtra(MainActivity.EXTRA_OFFER_ID, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TelleTixFragment);
        // MainActivity may start other activities first, so the wait matches the details screen by
        // class name, not just any intent.
        Ui.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null
                && PartnerDetailsActivity.class.getName().equals(shadowOf(main).peekNextStartedActivity().getComponent().getClassName()));
        PartnerDetailsActivity details = Robolectric.buildActivity(PartnerDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("ProHair Supplies", ((TextView) details.findViewById(R.id.partner_name)).getText().toString());

        DropdownLayout promocode = details.findViewById(R.id.partner_dropdown_promocode);
        promocode.header.performClick();
        TextView code = details.findViewById(R.id.partner_promocode);
        // The code arrives only after the dropdown header is clicked, and asynchronously, so the
        // test polls the text.
        Ui.idleUntil(() -> "PRO15".contentEquals(code.getText()));
        // Offers are fetched again from the server to confirm the read flag was stored there, not
        // only on screen.
        ArrayList<PartnerOffer> offers = Ui.call(cb -> RequestManager.getInstance().getTelleTix(cb));
        assertTrue(offers.get(0).is_read);

        MainActivity again = Screens.drawerRow(R.string.title_partner);
        TelleTixFragment list = (TelleTixFragment) again.getSupportFragmentManager().findFragmentById(R.id.container);
        Ui.clickText(list.recyclerView, "ProHair Supplies");
        assertEquals(PartnerDetailsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
