/*
 * Tests for the stock movements tab. openMovements creates a PRO master with five shampoos and
 * moves the stocking movement to this week's Monday. It then opens the stock screen, switches the
 * toggle to movements and waits until a TextView reads exactly "Shampoo X". One test filters the
 * list through the filter activity. The other opens a movement, which needs a subscription, and
 * edits its quantity. Activities started for a result are built by hand from the captured intent,
 * and their result is fed back to MainActivity with receiveResult.
 */
package app.stock.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leeloostore.R;

import android.os.Looper;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.stock.StockFragment;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.screens.stock.movement.main.MovementFilterActivity;
import ru.dalvetix.screens.stock.session.StockSessionOperationActivity;
import ru.dalvetix.screens.subscription.SubscriptionDialogActivity;
import stock.list.pagination.StockItemPaginator;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Backend;
import testing.ReportData;
import testing.Screens;
import testing.Ui;

/** Job 91: this week's stock movements, filtered to Shampoo X. */
@RunWith(AppTestRunner.class)
public class StockMovementsFragmentTest {

    /**
     * Flattens a view tree into the text of every TextView, each followed by "|". For example, a
     * group holding "A" and "B" gives "A|B|". Other leaf views and null give "", so
     * contains("Shampoo X|") matches only a text that ends in "Shampoo X".
     */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    static StockMovementsFragment openMovements() {
        Master master = Accounts.master(true);
        ReportData.shampoo(5);
        // The week page starts on the Monday of today's week, so the stocking movement is moved to that day
        // to be on the current week's page.
        Calendar week = Calendar.getInstance();
        // The first day of the week must be Monday before DAY_OF_WEEK is set. Otherwise, on a
        // Sunday the Monday after today would be chosen instead of the one six days before. The
        // time of day is left at the current time.
        week.setFirstDayOfWeek(Calendar.MONDAY);
        week.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // Reads the first movement on page 0, with a page size of 25 and no filters, straight from
        // the API and blocking until it arrives.
        MovementItem stocked = ApiProvider.getApi().getMovementItems(RequestManager.getInstance().getSessionKey(), true, 0, 25,
                null, null, null, null, null, null, null, null, null, null).toBlocking().first().stock_movements.get(0);
        stocked.date = week.getTime();
        // Saves the moved date back to the server before the screen is opened, so the first load
        // already shows it on this week's page.
        Ui.<MovementItem>call(cb -> RequestManager.getInstance().putMovement(stocked, cb));
        Backend.get().setPro(master.email, true);
        Accounts.me();
        MainActivity main = Screens.drawerRow(R.string.title_stock);
        StockFragment stock = (StockFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The second child of the toggle switches the stock screen to the movements tab.
        stock.toggle.getChildAt(1).performClick();
        // Advances the main looper clock by 200 ms so that tasks posted with a short delay run
        // before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Ui.idleUntil(() -> texts(stock.movementFragment.getView()).contains("Shampoo X|"));
        return stock.movementFragment;
    }

    @Test
    public void weekMovementsFilteredToShampooX() {
        StockMovementsFragment movements = openMovements();
        MainActivity main = (MainActivity) movements.getActivity();
        movements.filterLabel.performClick();
        // The filter label starts the filter activity for a result. That activity is then built
        // from the same intent so the result can be fed back later.
        Intent filter = shadowOf(main).getNextStartedActivityForResult().intent;
        MovementFilterActivity picker = Robolectric.buildActivity(MovementFilterActivity.class, filter).setup().get();
        Ui.clickText(picker.list, "Shampoo X");
        // Tapping the item finishes the picker at once, with no separate confirm step.
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(filter, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(main.getString(R.string.store_movement_filter_stock_item, "Shampoo X"), movements.filterLabel.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Both tests read the adapter's page at position 500.
        StockMovementPageFragment page = movements.pagesAdapter.getFragmentAt(500);
        // Waits until the page's presenter has been replaced by the item paginator and has loaded
        // at least one row.
        Ui.idleUntil(() -> page.listPresenter instanceof StockItemPaginator && page.listPresenter.list.size > 0);
        assertTrue(texts(page.getView()).contains("Shampoo X|"));
    }

    @Test
    public void movementOpensOnlyWithSubscriptionAndItsQuantityIsEdited() {
        StockMovementsFragment movements = openMovements();
        MainActivity main = (MainActivity) movements.getActivity();
        StockMovementPageFragment page = movements.pagesAdapter.getFragmentAt(500);
        Ui.clickText(page.getView(), "Shampoo X");
        // The first tap, made without a subscription, starts the subscription dialog instead of
        // the edit screen.
        assertEquals(SubscriptionDialogActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Accounts.subscribe();
        Ui.clickText(page.getView(), "Shampoo X");
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        StockSessionOperationActivity operation = Robolectric.buildActivity(StockSessionOperationActivity.class, edit).setup().get();
        // The quantity field starts at 5, the amount that ReportData.shampoo put in stock.
        assertEquals("5", operation.quantityView.getText().toString());
        operation.quantityView.setText("6");
        operation.priceView.setText("72");
        shadowOf(operation).clickMenuItem(R.id.action_stock_accept);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Ui.idleUntil(operation::isFinishing);
        shadowOf(main).receiveResult(edit, shadowOf(operation).getResultCode(), shadowOf(operation).getResultIntent());
        // Waits until the page's first row shows the new quantity. After that, settle lets the
        // remaining work run before the server copy is checked.
        Ui.idleUntil(() -> ((MovementItem) page.listPresenter.list.get(0)).quantity == 6);
        Ui.settle();
        MovementItem server = ApiProvider.getApi().getMovementItems(RequestManager.getInstance().getSessionKey(), true, 0, 25,
                null, null, null, null, null, null, null, null, null, null).toBlocking().first().stock_movements.get(0);
        assertEquals(6, server.quantity);
    }
}
