package ru.dalvetix.screens.stock.stocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.leeloostore.R;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import ru.dalvetix.model.stock.StockBrand;
import ru.dalvetix.screens.stock.brand.StockBrandEditActivity;
import ru.dalvetix.screens.stock.brand.StockBrandListActivity;
import ru.dalvetix.screens.stock.brand.StockBrandListSelectionActivity;
import ru.dalvetix.screens.stock.category.StockCategoryEditActivity;
import ru.dalvetix.screens.stock.sockdetails.StockDetailsActivityTest;
import ru.dalvetix.screens.stock.stock.StockEditActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Job 90: warehouse "Cabinet 2", its category "Nails", brand "Acme". */
@RunWith(AppTestRunner.class)
public class StockCategoriesTreeActivityTest {

    private static <A extends Activity> void run(ShadowActivity caller, Class<A> type, Consumer<A> user) {
        Intent intent = caller.getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        A opened = Robolectric.buildActivity(type, intent).setup().get();
        user.accept(opened);
        Ui.idleUntil(opened::isFinishing);
        caller.receiveResult(intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    @Test
    public void cabinetTwoWithNailsAndBrandAcmeAreCreated() {
        Accounts.master(true);
        StockCategoriesTreeActivity tree = Robolectric.buildActivity(StockCategoriesTreeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(tree);
        Ui.idleUntil(() -> tree.editMode);
        StockDetailsActivityTest.clickText(tree.recyclerView, tree.getString(R.string.store_details_create_stock));
        run(shadow, StockLookupListActivity.class, lookup -> lookup.listView.performItemClick(lookup.listView, 0, 0));
        run(shadow, StockEditActivity.class, edit -> {
            edit.nameEdit.setText("Cabinet 2");
            shadowOf(edit).clickMenuItem(R.id.action_save);
        });
        StockDetailsActivityTest.clickText(tree.recyclerView, tree.getString(R.string.store_details_create_category));
        run(shadow, StockCategoriesLookupActivity.class, lookup -> { });
        run(shadow, StockCategoryEditActivity.class, edit -> {
            edit.nameField.setText("Nails");
            shadowOf(edit).clickMenuItem(R.id.action_save);
        });
        Ui.idleUntil(() -> !tree.noStockHasCategories());
        assertEquals("Cabinet 2", tree.stocks.get(0).name);
        assertEquals("Nails", tree.stocks.get(0).stock_item_categories.get(0).name);

        StockBrandListActivity brands = Robolectric.buildActivity(StockBrandListActivity.class).setup().get();
        Ui.idleUntil(() -> brands.loadedBrands != null);
        shadowOf(brands).clickMenuItem(R.id.action_edit_category_on);
        brands.listView.performItemClick(brands.listView, 0, 0);
        run(shadowOf(brands), StockBrandListSelectionActivity.class, pick -> pick.listView.performItemClick(pick.listView, 0, 0));
        run(shadowOf(brands), StockBrandEditActivity.class, edit -> {
            edit.nameField.setText("Acme");
            shadowOf(edit).clickMenuItem(R.id.action_save);
        });
        Ui.idleUntil(() -> brands.adapter.items.size() == 1);
        StockBrand acme = brands.adapter.items.get(0);
        assertEquals("Acme", acme.name);
        assertTrue(acme.id > 0);
    }
}
