/*
 * Builds a warehouse, a category inside it and a brand through the stock tree and brand list
 * screens, then checks what those screens loaded from the server. Each create action starts a
 * lookup screen and then an edit screen, which nested Ui.answer blocks fill and save in that
 * order. The second test clears the session key before the tree loads and checks that turning edit
 * mode on afterwards leaves the screen out of edit mode.
 */
package ru.dalvetix.screens.stock.stocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.api.callbacks.RequestManager;
import ru.dalvetix.model.stock.StockBrand;
import ru.dalvetix.screens.stock.brand.StockBrandEditActivity;
import ru.dalvetix.screens.stock.brand.StockBrandListActivity;
import ru.dalvetix.screens.stock.brand.StockBrandListSelectionActivity;
import ru.dalvetix.screens.stock.category.StockCategoryEditActivity;
import ru.dalvetix.screens.stock.stock.StockEditActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Job 90: warehouse "Cabinet 2", its category "Nails", brand "Acme". */
@RunWith(AppTestRunner.class)
public class StockCategoriesTreeActivityTest {

    @Test
    public void cabinetTwoWithNailsAndBrandAcmeAreCreated() {
        Accounts.master(true);
        StockCategoriesTreeActivity tree = Robolectric.buildActivity(StockCategoriesTreeActivity.class).setup().get();
        // The tree's create entries are tapped by their text only after it reports editMode.
        Ui.idleUntil(() -> tree.editMode);
        Ui.clickText(tree.recyclerView, tree.getString(R.string.store_details_create_stock));
        // The lookup answers with its first entry, and only after that is the edit screen for the
        // new warehouse started.
        Ui.answer(tree, StockLookupListActivity.class, lookup -> lookup.listView.performItemClick(lookup.listView, 0, 0));
        Ui.answer(tree, StockEditActivity.class, edit -> {
            edit.nameEdit.setText("Cabinet 2");
            shadowOf(edit).clickMenuItem(R.id.action_save);
        });
        Ui.clickText(tree.recyclerView, tree.getString(R.string.store_details_create_category));
        // The category lookup is answered without any action; the edit screen that follows gets
        // the name.
        Ui.answer(tree, StockCategoriesLookupActivity.class, lookup -> { });
        Ui.answer(tree, StockCategoryEditActivity.class, edit -> {
            edit.nameField.setText("Nails");
            shadowOf(edit).clickMenuItem(R.id.action_save);
        });
        // Waits until some warehouse has a category, then expects the new warehouse first in the
        // list, with the new category as its first category.
        Ui.idleUntil(() -> !tree.noStockHasCategories());
        assertEquals("Cabinet 2", tree.stocks.get(0).name);
        assertEquals("Nails", tree.stocks.get(0).stock_item_categories.get(0).name);

        StockBrandListActivity brands = Robolectric.buildActivity(StockBrandListActivity.class).setup().get();
        Ui.idleUntil(() -> brands.loadedBrands != null);
        // Brand creation runs in edit mode: the first row is clicked, the first entry of the
        // selection screen is picked, and then the name is saved.
        shadowOf(brands).clickMenuItem(R.id.action_edit_category_on);
        brands.listView.performItemClick(brands.listView, 0, 0);
        Ui.answer(brands, StockBrandListSelectionActivity.class, pick -> pick.listView.performItemClick(pick.listView, 0, 0));
        Ui.answer(brands, StockBrandEditActivity.class, edit -> {
            edit.nameField.setText("Acme");
            shadowOf(edit).clickMenuItem(R.id.action_save);
        });
        Ui.idleUntil(() -> brands.adapter.items.size() == 1);
        StockBrand acme = brands.adapter.items.get(0);
        assertEquals("Acme", acme.name);
        // A positive id is expected once the brand has been saved.
        assertTrue(acme.id > 0);
    }

    @Test
    public void editTappedAfterTheStockLoadFailedKeepsTheScreen() {
        Accounts.master(true);
        // Without a session key the stock load fails, and the edit toggle must then leave editMode
        // off.
        RequestManager.getInstance().clearSessionKey();
        StockCategoriesTreeActivity tree = Robolectric.buildActivity(StockCategoriesTreeActivity.class).setup().get();
        shadowOf(tree).clickMenuItem(R.id.action_edit_category_on);
        assertFalse(tree.editMode);
    }
}
