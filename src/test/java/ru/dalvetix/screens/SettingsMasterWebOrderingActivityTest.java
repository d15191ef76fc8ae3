/*
 * Sets up online booking through the settings screen and checks what is saved on the master's
 * account. The switch turns web ordering on; each of the two rows opens a chooser for a result,
 * and choose builds that chooser from the started intent, clicks the row whose text matches, and
 * returns its result to the settings screen. After both choices the saved account must show 2 for
 * months ahead and 3 for hours before. Without a master account set up, neither row starts a
 * chooser.
 */
package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.salon.ui.ChooserActivity;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.settings.HourOrderingChooser;
import ru.dalvetix.screens.settings.MonthOrderingChooser;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Job 41: online booking on, bookable 2 months ahead, not within 3 hours of the visit. */
@RunWith(AppTestRunner.class)
public class SettingsMasterWebOrderingActivityTest {

    /**
     * Finds the row by comparing the label with each list item, so items must equal the label
     * exactly; a missing label means no row is clicked, yet the chooser's result is still passed
     * back.
     */
    private static void choose(SettingsMasterWebOrderingActivity settings, Class<? extends ChooserActivity> type, String label) {
        Intent open = shadowOf(settings).getNextStartedActivityForResult().intent;
        ChooserActivity chooser = Robolectric.buildActivity(type, open).setup().get();
        ListView list = chooser.listView;
        for (int i = 0; i < list.getCount(); i++) {
            // Every row equal to the label is clicked, in list order.
            if (label.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
        // Uses the chooser's own result code and data, so whatever it set when the row was clicked
        // reaches the settings screen.
        shadowOf(settings).receiveResult(open, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void twoMonthsAheadNotWithinThreeHours() {
        Accounts.master(true);
        SettingsMasterWebOrderingActivity settings = Robolectric.buildActivity(SettingsMasterWebOrderingActivity.class).setup().get();
        settings.webOrderingSwitch.performClick();
        settings.forMonthView.performClick();
        choose(settings, MonthOrderingChooser.class, "2 months");
        settings.beforeHoursView.performClick();
        choose(settings, HourOrderingChooser.class, "3 hours");
        // Waits for the hours label to begin with "3 ", the sign that the second choice was
        // processed.
        Ui.idleUntil(() -> settings.beforeHoursView.getText().toString().startsWith("3 "));
        assertEquals("2 months ahead", settings.forMonthView.getText().toString());
        Master saved = Accounts.me();
        // The saved values are plain numbers: 2 for the months-ahead field and 3 for the
        // hours-before field.
        assertEquals(2, saved.allow_customers_to_book_for);
        assertEquals(3, saved.allow_customers_to_book_after);
        assertTrue(saved.is_web_ordering);
    }

    @Test
    public void chooserRowsDoNothingWithoutAnEmployee() {
        // No account is set up here, which leaves the screen without an employee.
        SettingsMasterWebOrderingActivity settings = Robolectric.buildActivity(SettingsMasterWebOrderingActivity.class).setup().get();
        settings.forMonthView.performClick();
        settings.beforeHoursView.performClick();
        // A null here means neither row click started any activity for a result.
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
    }
}
