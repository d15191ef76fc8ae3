/*
 * Records a product sale inside a visit and checks how the visit card exposes stock movements. The
 * helper saves a stock item through RequestManager, creates a visit for the day before, and drives
 * the movement list: its operations dialog opens the stock picker, the picked item leads to the
 * operation screen, and each screen's result is fed back to the list by hand with receiveResult.
 * The test then reloads the visit, checks the saved movement, and opens the visit card without and
 * then with a subscription to check when the stock row is shown and where it leads.
 */
package ru.dalvetix.screens.stock.session;

import static testing.Ui.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.leeloostore.R;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import app.api.callbacks.RequestManager;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.model.stock.StockItem;
import ru.dalvetix.screens.SessionActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 35: record a product sold in a visit, and the card's stock row that lists it. */
@RunWith(AppTestRunner.class)
public class SessionMovementListActivityTest {

    /**
     * Returns the visit as reloaded with Visits.fetch after the sale, so the assertions see what
     * was stored rather than what the list holds in memory.
     */
    private static Event visitWithShampooSold() {
        StockItem shampoo = new StockItem();
        shampoo.name = "Shampoo X";
        shampoo.price = new BigDecimal(20);
        shampoo.quantity = 5;
        shampoo.active = true;
        // Ui.call hands back the callback's result, so the item is saved before the picker loads
        // its list.
        Ui.<StockItem>call(cb -> RequestManager.getInstance().saveStockItem(shampoo, cb));
        Event visit = Visits.haircut(Visits.day(-1), 10f);
        // With EXTRA_CREATE_FROM_START set, the test expects an operations dialog to show once the
        // list starts, and it picks that dialog's first entry.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SessionMovementListActivity.class)
                .putExtra(SessionMovementListActivity.EXTRA_MOVEMENTS, new ArrayList<MovementItem>())
                .putExtra(SessionMovementListActivity.EXTRA_EVENT_ID, visit.id)
                .putExtra(SessionMovementListActivity.EXTRA_CREATE_FROM_START, true);
        SessionMovementListActivity list = Robolectric.buildActivity(SessionMovementListActivity.class, open).setup().get();
        Ui.idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        AlertDialog operations = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        operations.getListView().performItemClick(null, 0, 0);
        Intent select = shadowOf(list).getNextStartedActivityForResult().intent;
        StockSelectionActivity selection = Robolectric.buildActivity(StockSelectionActivity.class, select).setup().get();
        // The picker's rows are searched by their text, so the picker is laid out again on every
        // poll until the item name appears.
        Ui.idleUntil(() -> {
            Visits.layout(selection);
            return find(selection.getWindow().getDecorView(), "Shampoo X") != null;
        });
        Ui.clickText(selection.getWindow().getDecorView(), "Shampoo X");
        // Activities built separately do not pass results to each other here, so the picker's
        // result code and intent are handed to the list explicitly; the list then requests the
        // operation screen.
        shadowOf(list).receiveResult(select, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        Intent operation = shadowOf(list).getNextStartedActivityForResult().intent;
        StockSessionOperationActivity sale = Robolectric.buildActivity(StockSessionOperationActivity.class, operation).setup().get();
        sale.quantityView.setText("1");
        sale.priceView.setText("20");
        // Accepting through onOptionsItemSelected with a RoboMenuItem makes a sale of quantity 1
        // at price 20 the operation screen's result.
        sale.onOptionsItemSelected(new RoboMenuItem(R.id.action_stock_accept));
        shadowOf(list).receiveResult(operation, shadowOf(sale).getResultCode(), shadowOf(sale).getResultIntent());
        // Waiting for one movement in the list's adapter ensures the sale has been added before
        // the visit is fetched again.
        Ui.idleUntil(() -> list.movementAdapter.size == 1);
        return Visits.fetch(visit.id);
    }

    @Test
    public void shampooSoldInTheVisitIsRecordedAndTheCardListsItOnlyWithSubscription() {
        Accounts.master(true);
        Event visit = visitWithShampooSold();
        assertEquals(1, visit.stock_movements.size());
        MovementItem sold = visit.stock_movements.get(0);
        assertEquals("Shampoo X", sold.stock_item_name);
        assertEquals(MovementItem.OperationType.outcome_sell, sold.operation_type);
        assertEquals(1, sold.quantity);
        SessionActivity card = Visits.card(visit.id);
        // Waits for the session state view first, so the stock row is checked only after the card
        // has loaded; without a subscription that row stays GONE.
        Ui.idleUntil(() -> card.findViewById(R.id.view_session_state).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, card.findViewById(R.id.stock_list).getVisibility());
        Accounts.subscribe();
        // A fresh card is opened after subscribing, and its stock row must now be visible and open
        // the movement list for a result.
        SessionActivity paid = Visits.card(visit.id);
        Ui.idleUntil(() -> paid.findViewById(R.id.stock_list).getVisibility() == View.VISIBLE);
        paid.findViewById(R.id.stock_list).performClick();
        Intent started = shadowOf(paid).getNextStartedActivityForResult().intent;
        assertEquals(SessionMovementListActivity.class.getName(), started.getComponent().getClassName());
    }
}
