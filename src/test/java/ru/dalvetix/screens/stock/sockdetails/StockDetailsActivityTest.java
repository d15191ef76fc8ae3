package ru.dalvetix.screens.stock.sockdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leeloostore.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import retrofit.Callback;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockBrand;
import ru.dalvetix.model.stock.StockCategory;
import ru.dalvetix.model.stock.StockItem;
import ru.dalvetix.screens.stock.brand.StockBrandListActivity;
import ru.dalvetix.screens.stock.stockops.StockOperationActivity;
import ru.dalvetix.screens.stock.stocks.StockCategoriesTreeActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Jobs 88–89: create a stock item; its card and operations receive, write off, sell. */
@RunWith(AppTestRunner.class)
public class StockDetailsActivityTest {

    @SuppressWarnings("unchecked")
    public static <T> T call(Consumer<Callback<T>> request) {
        AtomicReference<Object> result = new AtomicReference<>();
        request.accept(Accounts.callback(result));
        Ui.idleUntil(() -> result.get() != null);
        return (T) result.get();
    }

    public static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
        map.put("session_key", RequestManager.getInstance().getSessionKey());
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    public static StockItem seedShampoo(int quantity) {
        SalonsAPI api = ApiProvider.getApi();
        Stock main = call(cb -> api.postStock(params("name", "Main"), cb));
        StockCategory hair = StockDetailsActivityTest.<StockCategory>call(cb -> api.postStockCategory(main.id, params("name", "Hair"), cb));
        StockBrand acme = call(cb -> api.postStockBrand(params("name", "Acme"), cb));
        if (quantity == 0) return null;
        StockItem item = new StockItem();
        item.name = "Shampoo X";
        item.stock_id = main.id;
        item.stock_item_category_id = hair.id;
        item.stock_item_brand_id = acme.id;
        item.price = new BigDecimal(1200);
        item.quantity = quantity;
        item.active = true;
        return call(cb -> RequestManager.getInstance().saveStockItem(item, cb));
    }

    public static void clickText(View root, String text) {
        Ui.idleUntil(() -> find(root, text) != null);
        View view = find(root, text);
        while (!view.hasOnClickListeners() && view != root && !(view.getParent() instanceof android.widget.AdapterView)) view = (View) view.getParent();
        if (!view.hasOnClickListeners()) view = clickable(view);
        view.performClick();
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <A extends Activity> A result(ShadowActivity caller, Class<A> type, Consumer<A> user) {
        Intent intent = caller.peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        A opened = Robolectric.buildActivity(type, intent).setup().get();
        user.accept(opened);
        Ui.idleUntil(opened::isFinishing);
        caller.receiveResult(caller.getNextStartedActivityForResult().intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        return opened;
    }

    @Test
    public void shampooXIsCreatedWithBrandCategoryAndPrice() {
        Accounts.master(true);
        seedShampoo(0);
        StockDetailsActivity details = Robolectric.buildActivity(StockDetailsActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(details);
        details.nameEdit.setText("Shampoo X");
        details.remainsEdit.setText("5");
        details.priceEdit.setText("12");

        details.categoryView.performClick();
        result(shadow, StockCategoriesTreeActivity.class, tree -> {
            Ui.idleUntil(() -> tree.adapter != null);
            clickText(tree.recyclerView, "Main");
            clickText(tree.recyclerView, "Hair");
        });
        assertEquals("Main, Hair", details.categoryView.getText().toString());

        details.brandView.performClick();
        Ui.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        result(shadow, StockBrandListActivity.class, brands -> {
            Ui.idleUntil(() -> brands.adapter.getCount() == 1);
            brands.listView.performItemClick(brands.listView, 0, 0);
        });

        shadow.clickMenuItem(R.id.action_stock_accept);
        Ui.idleUntil(details::isFinishing);
        StockItem saved = StockDetailsActivity.getStockItem(shadow.getResultIntent());
        StockItem server = call(cb -> RequestManager.getInstance().getStockItem(saved.id, cb));
        assertEquals("Shampoo X", server.name);
        assertEquals("Acme", server.stock_item_brand_name);
        assertEquals("Hair", server.stock_item_category_name);
        assertEquals(0, new BigDecimal(1200).compareTo(server.price));
        assertEquals(5, server.quantity);
    }

    @Test
    public void cardReceivesTenAtEightThenSellsTwoToMaria() {
        Accounts.master(true);
        StockItem shampoo = seedShampoo(5);
        Contact maria = RequestManager.getInstance().postContact(new Contact(0, "Maria"), false);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StockItemCardActivity.class).putExtra("StockDetailsActivity.EXTRA_STOCK_ITEM", shampoo);
        StockItemCardActivity card = Robolectric.buildActivity(StockItemCardActivity.class, open).setup().get();
        card.replenishButton.performClick();
        result(shadowOf(card), StockOperationActivity.class, income -> {
            income.numberView.setText("10");
            income.priceView.setText("80");
            shadowOf(income).clickMenuItem(R.id.action_stock_accept);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        });
        Ui.idleUntil(card::isFinishing);
        StockItem received = StockItemCardActivity.extractStockItem(shadowOf(card).getResultIntent());
        assertEquals(15, received.quantity);
        assertEquals(0, new BigDecimal(1200).compareTo(received.price));

        StockItemCardActivity again = Robolectric.buildActivity(StockItemCardActivity.class, open.putExtra("StockDetailsActivity.EXTRA_STOCK_ITEM", received)).setup().get();
        assertTrue(again.remainsView.getText().toString().startsWith("15 "));
        again.sellButton.performClick();
        result(shadowOf(again), StockOperationActivity.class, sell -> {
            sell.customerView.performClick();
            Intent contacts = shadowOf(sell).getNextStartedActivityForResult().intent;
            shadowOf(sell).receiveResult(contacts, Activity.RESULT_OK, new Intent().putExtra("contact_id", maria.id));
            assertEquals("Maria", sell.customerView.getText().toString());
            sell.numberView.setText("2");
            shadowOf(sell).clickMenuItem(R.id.action_stock_accept);
        });
        Ui.idleUntil(again::isFinishing);
        assertEquals(13, StockItemCardActivity.extractStockItem(shadowOf(again).getResultIntent()).quantity);
    }
}
