/*
 * Shows a fixed list of report names and opens the matching report screen when a row is tapped.
 * onCreateView enables the action bar's custom view, creates the holder, and binds the list
 * adapter with this fragment as the click listener. onItemClick maps the tapped position to an
 * analytics event name and a launch action, then passes both to logAndRun. onDetach clears the
 * action bar's custom view again. The order of the names in bindHolder must match the case numbers
 * in onItemClick.
 */
package app.client.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.leeloostore.R;

import app.ui.base.ViewHolder;
import app.ui.base.ViewHolderFragment;

import ru.dalvetix.screens.GeneralReportActivity;
import ru.dalvetix.screens.reports.IncomeByServiceReportActivity;
import ru.dalvetix.screens.reports.IncomeReportActivity;
import ru.dalvetix.screens.reports.OutcomeReportActivity;
import ru.dalvetix.screens.reports.ProfitReportActivity;
import ru.dalvetix.screens.reports.clients.ClientsReportActivity;
import ru.dalvetix.screens.reports.stock.StockReportActivity;
import ru.dalvetix.screens.reports.visitors.VisitorsReportActivity;

public class ReportSelectionFragment extends ViewHolderFragment implements AdapterView.OnItemClickListener {

    @Override
    public String getScreenName() {
        return "ReportSelectionFragment";
    }

    @Override
    public ViewHolder createHolder(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ReportListHolder(inflater.inflate(R.layout.fragment_report_selection, container, false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // Builds and binds the holder here instead of relying on base-class code, right after
        // setting up the action bar.
        holder = createHolder(inflater, container, savedInstanceState);
        bindHolder(holder.view);
        return holder.view;
    }

    @Override
    public void bindHolder(View rootView) {
        ((ReportListHolder) holder).listView.setAdapter(new ArrayAdapter<String>(
                getActivity(),
                R.layout.list_item_category,
                R.id.name,
                new String[]{
                        getString(R.string.report_income),
                        getString(R.string.report_outcome),
                        getString(R.string.report_profit),
                        getString(R.string.report_income_by_service),
                        getString(R.string.report_clients),
                        getString(R.string.report_visitors),
                        getString (R.string.report_general_title),
                        getString (R.string.report_stock_title),
                }
        ));
        ((ReportListHolder) holder).listView.setOnItemClickListener(this);
    }

    @Override
    public void onDetach() {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            // Undoes the custom view enabled in onCreateView before the fragment leaves its
            // activity.
            actionBar.setCustomView(null);
        }
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

        Runnable action;
        String event;
        // Each case pairs an analytics event name with a deferred launch. For example, tapping
        // position 2 yields "report_profit" and a Runnable that starts ProfitReportActivity.
        switch (position) {
            case 0:
                event = "report_income";
                action = () -> IncomeReportActivity.start(this);
                break;
            case 1:
                event = "report_expenses";
                action = () -> OutcomeReportActivity.start(this);
                break;
            case 2:
                event = "report_profit";
                action = () -> ProfitReportActivity.start(this);
                break;
            case 3:
                event = "report_income_by_services";
                action = () -> IncomeByServiceReportActivity.start(this);
                break;
            case 4:
                event = "report_about_clients";
                action = () -> ClientsReportActivity.start(this);
                break;
            case 5:
                event = "report_about_visits";
                // From this case on, launchers receive the host activity instead of the fragment.
                action = () -> VisitorsReportActivity.start(getActivity());
                break;
            case 6:
                event = "report_income_and_expenses_consolidated";
                action = () -> GeneralReportActivity.open(getActivity());
                break;
            case 7:
                event = "storage";
                action = () -> StockReportActivity.openStockReport(getActivity());
                break;
            default:
                // A position outside 0 to 7 does nothing; no event is named and nothing is
                // launched.
                return;
        }

        // The launch is deferred as a Runnable, so logAndRun receives the event name and decides
        // when to run it.
        logAndRun(event, action);

    }

    public class ReportListHolder extends ViewHolder {
        public ListView listView;

        public ReportListHolder(View view) {
            super(view);
            // Requires the inflated layout to contain a ListView with the id list_view.
            listView = (ListView) view.findViewById(R.id.list_view);
        }
    }
}
