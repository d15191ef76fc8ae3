/*
 * Creates a stock item through the details screen and runs receive and sell operations from its
 * card. The first test checks name validation, picks a category path and a brand through their
 * screens, saves, and reads the item back from the server through RequestManager. The second test
 * receives ten units at a new unit price while declining to update the item price. It then reopens
 * the card with the returned item, sells two units to a contact, and checks the quantity carried
 * in each card's result intent.
 */
package ru.dalvetix.screens.stock.sockdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;

import com.leeloostore.R;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import app.api.callbacks.RequestManager;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.stock.StockItem;
import ru.dalvetix.screens.stock.brand.StockBrandListActivity;
import ru.dalvetix.screens.stock.stockops.StockOperationActivity;
import ru.dalvetix.screens.stock.stocks.StockCategoriesTreeActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.ReportData;
import testing.Ui;

/** Jobs 88–89: create a stock item; its card and operations receive, write off, sell. */
@RunWith(AppTestRunner.class)
public class StockDetailsActivityTest {

    @Test
    public void shampooXIsCreatedWithBrandCategoryAndPrice() {
        Accounts.master(true);
        // Seeds the stock data the pickers below read; the test relies on a Main, Hair category
        // path and exactly one brand being present.
        ReportData.shampoo(0);
        StockDetailsActivity details = Robolectric.buildActivity(StockDetailsActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(details);
        // A two-letter name is rejected on accept, and the error is shown on the name field
        // instead of the item being saved.
        details.nameEdit.setText("Sh");
        shadow.clickMenuItem(R.id.action_stock_accept);
        assertEquals("The name is too short", details.nameEdit.getError().toString());
        details.nameEdit.setText("Shampoo X");
        details.remainsEdit.setText("5");
        details.priceEdit.setText("12");

        details.categoryView.performClick();
        Ui.answer(details, StockCategoriesTreeActivity.class, tree -> {
            Ui.idleUntil(() -> tree.adapter != null);
            Ui.clickText(tree.recyclerView, "Main");
            Ui.clickText(tree.recyclerView, "Hair");
        });
        // The category field shows the picked path, parent first, joined with a comma.
        assertEquals("Main, Hair", details.categoryView.getText().toString());

        details.brandView.performClick();
        // The brand picker is started for a result after the click, so the test waits for that
        // request before answering it.
        Ui.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        Ui.answer(details, StockBrandListActivity.class, brands -> {
            Ui.idleUntil(() -> brands.adapter.getCount() == 1);
            brands.listView.performItemClick(brands.listView, 0, 0);
        });

        shadow.clickMenuItem(R.id.action_stock_accept);
        Ui.idleUntil(details::isFinishing);
        // The saved item, with its new id, comes back in the details screen's result intent; the
        // server copy is read back to check what was stored.
        StockItem saved = StockDetailsActivity.getStockItem(shadow.getResultIntent());
        StockItem server = Ui.call(cb -> RequestManager.getInstance().getStockItem(saved.id, cb));
        assertEquals("Shampoo X", server.name);
        assertEquals("Acme", server.stock_item_brand_name);
        assertEquals("Hair", server.stock_item_category_name);
        // The field took 12 and the server holds 1200, so the stored price is 100 times the
        // entered value; compareTo is used because BigDecimal equals also compares scale.
        assertEquals(0, new BigDecimal(1200).compareTo(server.price));
        assertEquals(5, server.quantity);
    }

    @Test
    public void cardReceivesTenAtEightThenSellsTwoToMaria() {
        Accounts.master(true);
        StockItem shampoo = ReportData.shampoo(5);
        Contact maria = RequestManager.getInstance().postContact(new Contact(0, "Maria"), false);
        // The card reads the item from an extra whose key is the literal string shown.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StockItemCardActivity.class).putExtra("StockDetailsActivity.EXTRA_STOCK_ITEM", shampoo);
        StockItemCardActivity card = Robolectric.buildActivity(StockItemCardActivity.class, open).setup().get();
        assertEquals("Price: 12", card.priceView.getText().toString());
        card.replenishButton.performClick();
        Ui.answer(card, StockOperationActivity.class, income -> {
            income.numberView.setText("10");
            income.priceView.setText("80");
            // Ten units for a total of 80 give a unit price of 8, which the form's price label
            // shows.
            assertEquals("Price: 8", income.formGuard.priceLabel.getText().toString());
            shadowOf(income).clickMenuItem(R.id.action_stock_accept);
            // Accepting a unit price that differs from the item's 12 asks whether to update it;
            // the negative button keeps the old price, as the assertions on the card's result
            // confirm.
            assertEquals("The price changed from 12 to 8. Update the price of the item?",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        });
        Ui.idleUntil(card::isFinishing);
        StockItem received = StockItemCardActivity.extractStockItem(shadowOf(card).getResultIntent());
        // The 5 seeded units plus the 10 received give 15, and the price stays 1200.
        assertEquals(15, received.quantity);
        assertEquals(0, new BigDecimal(1200).compareTo(received.price));

        // Reuses the same intent, replacing the item extra with the received item, so the new card
        // starts from 15 units.
        StockItemCardActivity again = Robolectric.buildActivity(StockItemCardActivity.class, open.putExtra("StockDetailsActivity.EXTRA_STOCK_ITEM", received)).setup().get();
        assertTrue(again.remainsView.getText().toString().startsWith("15 "));
        again.sellButton.performClick();
        Ui.answer(again, StockOperationActivity.class, sell -> {
            sell.customerView.performClick();
            Intent contacts = shadowOf(sell).getNextStartedActivityForResult().intent;
            // The contact picker is answered by hand with a result carrying the contact's id, and
            // the sell screen must then show that contact's name.
            shadowOf(sell).receiveResult(contacts, Activity.RESULT_OK, new Intent().putExtra("contact_id", maria.id));
            assertEquals("Maria", sell.customerView.getText().toString());
            sell.numberView.setText("2");
            shadowOf(sell).clickMenuItem(R.id.action_stock_accept);
        });
        Ui.idleUntil(again::isFinishing);
        // 15 minus the 2 sold leaves 13 in the card's result.
        assertEquals(13, StockItemCardActivity.extractStockItem(shadowOf(again).getResultIntent()).quantity);
    }
}
