/*
 * Opens the drawer's Reports row for a master whose PRO flag is set on the test backend. Without
 * PRO, the container holds no report list and the latest dialog carries the PRO title. With PRO,
 * the list has eight rows, and its first and last rows start the income and stock report screens.
 */
package app.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.dalvetix.model.Master;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.reports.IncomeReportActivity;
import ru.dalvetix.screens.reports.stock.StockReportActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Backend;
import testing.Screens;

/** Jobs 19 and 77–84: the drawer's Reports row opens the reports list only for a PRO master; each row opens its report. */
@RunWith(AppTestRunner.class)
public class ReportSelectionFragmentTest {

    /**
     * setPro must run before Accounts.me, so that the signed-in master is read again after the
     * backend change and before the drawer row is used.
     */
    private MainActivity openReports(boolean pro) {
        Master master = Accounts.master(true);
        Backend.get().setPro(master.email, pro);
        Accounts.me();
        return Screens.drawerRow(R.string.title_reports);
    }

    @Test
    public void nonProMasterGetsProDialogInsteadOfReports() {
        MainActivity activity = openReports(false);
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ReportSelectionFragment);
        assertEquals(activity.getString(R.string.pro_dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void proMasterOpensEachReportFromTheList() {
        MainActivity activity = openReports(true);
        ReportSelectionFragment fragment = (ReportSelectionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        ListView list = ((ReportSelectionFragment.ReportListHolder) fragment.holder).listView;
        // Eight rows are positions 0 to 7, so the two clicks below hit the first row and the last.
        assertEquals(8, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // Each click starts an activity, and the shadow hands the started intents back in order,
        // so each check reads the one just started.
        assertEquals(IncomeReportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 7, 0);
        assertEquals(StockReportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
