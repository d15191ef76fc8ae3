/*
 * Adds a three-day slot page with shift 1 to the time picker, taps the first slot in its left
 * column, and compares the date returned in the picker's result with the left column's header
 * text. Both dates are formatted with AppUtils.formatDate.
 */
package app.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.util.AppUtils;
import ru.dalvetix.screens.ThreeDaysActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Picking a visit time on a three-day page of all slots: a slot tapped in a column is on the date its header shows. */
@RunWith(AppTestRunner.class)
public class ThreeDaysFragmentTest {

    @Test
    public void shiftedPageGivesTheHeaderDate() {
        Accounts.master(true);
        Visits.nineToSix();
        ThreeDaysActivity picker = Robolectric.buildActivity(ThreeDaysActivity.class).setup().get();
        // The page is created and given its shift argument by hand, so a shifted page is tested
        // without paging to it.
        ThreeDaysFragment page = new ThreeDaysFragment();
        Bundle args = new Bundle();
        args.putInt("shift", 1);
        page.setArguments(args);
        picker.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        // The wait needs the fragment resumed, its left adapter done loading and at least one row
        // laid out; tapping earlier would find no child to click.
        Ui.idleUntil(() -> page.isResumed() && !page.leftAdapter.loading && page.leftList.getChildCount() > 0);
        page.leftList.getChildAt(0).performClick();
        // The tap sets the activity result. If the extra were missing, the fallback 0 would format
        // as the epoch date and fail the comparison.
        long picked = shadowOf(picker).getResultIntent().getLongExtra("date_result", 0);
        TextView header = page.getView().findViewById(R.id.left_header_date);
        assertEquals(header.getText().toString(), AppUtils.formatDate(new Date(picked)));
    }
}
