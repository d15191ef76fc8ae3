/*
 * Checks the date of a time picked on a three-day page. A page fragment with start date tomorrow
 * and shift 1 is added to the picker activity, and the test waits until the left column has rows.
 * It taps the first row, reads the date from the activity's result intent, and compares it with
 * the left column's header in day/month form.
 */
package app.timeselect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.util.AppUtils;
import ru.dalvetix.screens.smsspam.list.time.ThreeDaysTimeSelectionActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Picking a newsletter's send time on a three-day page: a time tapped in a column is on the date its header shows. */
@RunWith(AppTestRunner.class)
public class ThreeDaysTimeSelectionFragmentTest {

    @Test
    public void shiftedPageGivesTheHeaderDate() {
        Accounts.master(true);
        ThreeDaysTimeSelectionActivity picker = Robolectric.buildActivity(ThreeDaysTimeSelectionActivity.class).setup().get();
        ThreeDaysTimeSelectionFragment page = new ThreeDaysTimeSelectionFragment();
        Bundle args = new Bundle();
        // The page reads its start date in milliseconds and its shift from these argument keys.
        args.putLong("start_date", Visits.day(1).getTime());
        args.putInt("shift", 1);
        page.setArguments(args);
        picker.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        // Waits until the fragment is resumed and the left list has laid out at least one row.
        Ui.idleUntil(() -> page.isResumed() && page.leftList.getChildCount() > 0);
        page.leftList.getChildAt(0).performClick();
        Calendar picked = AppUtils.toCalendar(ThreeDaysTimeSelectionActivity.getSelectedDate(shadowOf(picker).getResultIntent()));
        TextView header = page.getView().findViewById(R.id.left_header_date);
        // Calendar.MONTH counts from zero, hence the +1. For example, 5 March gives "5/3", so the
        // header must show no leading zeros.
        assertEquals(header.getText().toString(), picked.get(Calendar.DATE) + "/" + (picked.get(Calendar.MONTH) + 1));
    }
}
