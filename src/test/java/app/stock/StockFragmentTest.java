/*
 * Single test that walks the stock screen through three account states using the same drawer row.
 * A master without PRO does not get the stock fragment. After the backend marks the master PRO and
 * the account is reloaded, tapping the quantity row starts the subscription dialog. After
 * subscribing, tapping the item itself starts the item card.
 */
package app.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.dalvetix.model.Master;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.stock.sockdetails.StockItemCardActivity;
import ru.dalvetix.screens.subscription.SubscriptionDialogActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Backend;
import testing.ReportData;
import testing.Screens;
import testing.Ui;

/** Job 87: Drawer → Stock is PRO-only; expanding "Main" shows "Shampoo X 5 pcs"; the card needs a subscription. */
@RunWith(AppTestRunner.class)
public class StockFragmentTest {

    @Test
    public void proMasterExpandsMainAndSeesShampooRemains() {
        Master master = Accounts.master(true);
        ReportData.shampoo(5);
        MainActivity main = Screens.drawerRow(R.string.title_stock);
        // Without PRO, the container holds something other than the stock fragment.
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StockFragment);

        Backend.get().setPro(master.email, true);
        // Called after the backend flag changes and before the drawer row is opened again.
        Accounts.me();
        main = Screens.drawerRow(R.string.title_stock);
        StockFragment stock = (StockFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // "Main" has to be expanded first, because its rows are what show the "5 pcs" quantity
        // text.
        Ui.clickText(stock.remainsFragment.recyclerView, "Main");
        Ui.clickText(stock.remainsFragment.recyclerView, "5 " + main.getString(R.string.unit_one_item));
        // Without a subscription, the tap starts the subscription dialog instead of the card.
        assertEquals(SubscriptionDialogActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Accounts.subscribe();
        // The same fragment is reused after subscribing, with no reopening, so the click is
        // handled against the new subscription state.
        Ui.clickText(stock.remainsFragment.recyclerView, "Shampoo X");
        assertEquals(StockItemCardActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
