/*
 * Adds a three-day free-slot page with shift 1 to the discount time picker, taps the first slot in
 * its left column and saves through the menu. It then checks that the first date in the returned
 * DaySlotMap formats to the left header's text.
 */
package app.discount.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.TextView;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.util.AppUtils;
import ru.dalvetix.model.DaySlotMap;
import ru.dalvetix.screens.discount.ThreeDaysSelectionActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Choosing a discount's times on a three-day page of free slots: a slot tapped in a column is saved on the date its header shows. */
@RunWith(AppTestRunner.class)
public class ThreeDaysMasterFragmentTest {

    @Test
    public void shiftedPageSavesTheHeaderDate() {
        Accounts.master(true);
        ThreeDaysSelectionActivity picker = Robolectric.buildActivity(ThreeDaysSelectionActivity.class).setup().get();
        ThreeDaysMasterFragment page = new ThreeDaysMasterFragment();
        Bundle args = new Bundle();
        args.putInt("shift", 1);
        page.setArguments(args);
        picker.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        // This wait checks only that the page is resumed and has a row in its left list; it does
        // not check for a loading flag.
        Ui.idleUntil(() -> page.isResumed() && page.leftList.getChildCount() > 0);
        page.leftList.getChildAt(0).performClick();
        // The save menu item puts the DaySlotMap of tapped slots into the picker's result intent.
        shadowOf(picker).clickMenuItem(R.id.action_save);
        DaySlotMap saved = (DaySlotMap) shadowOf(picker).getResultIntent().getSerializableExtra(ThreeDaysSelectionActivity.EXTRA_DAY_SLOTS_MAP_KEY);
        TextView header = page.getView().findViewById(R.id.left_header_date);
        // firstKey of the saved map is formatted the same way as the header, so the two strings
        // match only when the slot was saved on the date its column shows.
        assertEquals(header.getText().toString(), AppUtils.formatDate(saved.firstKey()));
    }
}
