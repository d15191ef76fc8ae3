/*
 * Covers the expense editor and the expense category screens against the server. The tests add an
 * expense with amount, description, a month-picker date and a receipt photo, edit and then delete
 * a stored expense, create and rename a category, and open a new expense on a preset day. Checks
 * read expenses or categories straight from the API. Screens finish before the server has the
 * change, so each check waits on server state.
 */
package ru.dalvetix.screens.consumption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.leeloostore.R;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import ru.dalvetix.model.consumption.Category;
import ru.dalvetix.model.consumption.Consume;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Jobs 85–86: expenses with a photo, expense categories. */
@RunWith(AppTestRunner.class)
public class AddConsumptionActivityTest {

    /**
     * Reads the session's expenses through the service with fixed arguments. Every test stores at
     * most one expense, so get(0) is that expense.
     */
    private static List<Consume> serverExpenses() {
        return ApiProvider.getService().getExpenses(RequestManager.getInstance().getSessionKey(), false, 1, 1, null, null);
    }

    @Test
    public void rentWithReceiptPhotoIsSavedOnTheFirst() {
        Accounts.master(true);
        AddConsumptionActivity activity = Robolectric.buildActivity(AddConsumptionActivity.class).setup().get();
        // A new expense shows no delete control; it is looked for by its label text.
        assertNull(Ui.find(activity.getWindow().getDecorView(), activity.getString(R.string.delete)));
        ShadowActivity shadow = shadowOf(activity);
        activity.amountField.setText("800");
        activity.descriptionField.setText("Rent");

        Calendar first = Calendar.getInstance();
        // First day of the current month. Only the day of month is checked later.
        first.set(Calendar.DAY_OF_MONTH, 1);
        activity.dateLayout.performClick();
        // Tapping the date row starts the month picker for a result. Its reply carries the chosen
        // date under the picker's extra key.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MonthPicker.class.getName(), picker.getComponent().getClassName());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(MonthPicker.extraDate, first.getTime()));

        activity.addPhotoButton.performClick();
        Ui.pickPicture(activity);
        // The picked picture must leave a non-empty local path before saving.
        assertTrue(activity.photoPath != null && !activity.photoPath.isEmpty());

        shadow.clickMenuItem(R.id.action_save);
        // Save closes the screen at once. The stored expense is awaited on the server afterwards.
        assertTrue(activity.isFinishing());
        Ui.idleUntil(() -> !serverExpenses().isEmpty());
        Consume saved = serverExpenses().get(0);
        // BigDecimal.compareTo ignores scale, so 800 matches 800.00 where equals would not.
        assertEquals(0, new BigDecimal("800").compareTo(saved.amount));
        assertEquals("Rent", saved.description);
        assertEquals(1, dayOfMonth(saved));
        assertNotNull(saved.photo_versions.original);
    }

    @Test
    public void savedExpenseIsEditedThenDeleted() {
        Accounts.master(true);
        Consume rent = new Consume();
        rent.amount = new BigDecimal("800");
        rent.description = "Rent";
        // Saves the expense with a picture file through the request manager, so the editor opens a
        // server copy that has a photo.
        RequestManager.getInstance().saveConsume(rent, Ui.picture(RuntimeEnvironment.getApplication()).getPath());
        Consume saved = serverExpenses().get(0);

        // The same intent opens both the editor and, later, the delete screen. It carries the
        // expense as read before the edit.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AddConsumptionActivity.class).putExtra(AddConsumptionActivity.EXTRA_CONSUMPTION, saved);
        AddConsumptionActivity edit = Robolectric.buildActivity(AddConsumptionActivity.class, open).setup().get();
        assertEquals("800", edit.amountField.getText().toString());
        edit.amountField.setText("850");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Ui.idleUntil(() -> serverExpenses().get(0).amount.compareTo(new BigDecimal("850")) == 0);
        // Changing only the amount must keep the stored photo reference.
        assertEquals(saved.photo_versions.original, serverExpenses().get(0).photo_versions.original);

        AddConsumptionActivity delete = Robolectric.buildActivity(AddConsumptionActivity.class, open).setup().get();
        delete.removeButton.performClick();
        // Remove closes the screen first; the deletion is then awaited on the server.
        assertTrue(delete.isFinishing());
        Ui.idleUntil(() -> serverExpenses().isEmpty());
    }

    @Test
    public void categorySuppliesIsCreatedThenRenamedMaterials() {
        Accounts.master(true);
        CategoryListActivity list = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_edit_category_on);
        assertTrue(list.editMode);
        // In edit mode, row 0 starts creating a category. Once one category exists, it sits at row
        // 1, as the rename step relies on.
        list.listView.performItemClick(list.listView, 0, 0);
        CategoryEditActivity create = Robolectric.buildActivity(CategoryEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // A new category shows no remove control.
        assertNull(Ui.find(create.getWindow().getDecorView(), create.getString(R.string.consumption_remove_category)));
        create.nameField.setText("Supplies");
        shadowOf(create).clickMenuItem(R.id.action_save);
        Ui.idleUntil(create::isFinishing);
        // The list is awaited until it holds its single new category.
        Ui.idleUntil(() -> list.adapter.items.size() == 1);
        assertEquals("Supplies", list.adapter.items.get(0).name);

        list.listView.performItemClick(list.listView, 1, 1);
        CategoryEditActivity rename = Robolectric.buildActivity(CategoryEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Supplies", rename.nameField.getText().toString());
        rename.nameField.setText("Materials");
        shadowOf(rename).clickMenuItem(R.id.action_save);
        Ui.idleUntil(rename::isFinishing);
        List<Category> server = ApiProvider.getService().getExpenseCategories(RequestManager.getInstance().getSessionKey());
        assertEquals(1, server.size());
        assertEquals("Materials", server.get(0).name);
    }

    @Test
    public void newExpenseStartsOnTheDayPickedInTheCalendar() {
        Accounts.master(true);
        Calendar day = Calendar.getInstance();
        // Ten days back, so the preset day differs from today. It is passed as milliseconds and
        // must come back exactly as the expense date.
        day.add(Calendar.DAY_OF_YEAR, -10);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AddConsumptionActivity.class).putExtra(AddConsumptionActivity.EXTRA_INITIAL_DATE, day.getTimeInMillis());
        AddConsumptionActivity activity = Robolectric.buildActivity(AddConsumptionActivity.class, open).setup().get();
        assertEquals(day.getTime(), activity.consumption.date);
    }

    /**
     * Day of month in the default time zone, the same zone the expected date was built in.
     */
    private static int dayOfMonth(Consume consume) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(consume.date);
        return cal.get(Calendar.DAY_OF_MONTH);
    }
}
