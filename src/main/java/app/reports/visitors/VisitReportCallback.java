/*
 * Retrofit callback that puts a loaded VisitReport into VisitorsReportFragment. On success it
 * stores the report on the fragment and redraws the period and the three summary texts. It also
 * makes the visited and new-visited texts open client lists when their totals are above zero. On
 * failure it hides the progress indicator and may show a toast.
 */
package app.reports.visitors;

import android.view.View;

import com.leeloostore.R;

import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.VisitReport;

public class VisitReportCallback implements Callback<VisitReport> {

    public final VisitorsReportFragment fragment;

    public VisitReportCallback(VisitorsReportFragment owner) {
        fragment = owner;
    }

    @Override
    public void failure(RetrofitError error) {

        fragment.progressBar.setVisibility(View.GONE);
        // The toast appears only while the fragment is attached to an activity and isOffline
        // returns true; otherwise the failure is silent.
        if (fragment.getActivity() != null && fragment.isAdded()) {
            if (fragment.isOffline()) {
                AppUtils.showToast(fragment.getActivity(), R.string.error_message_fail_to_load_report_date);
            }
        }

    }

    @Override
    public void success(VisitReport report, Response response) {

        // A fragment that is no longer added gets no updates at all, not even a hidden progress
        // bar.
        if (!fragment.isAdded()) {
            return;
        }
        fragment.progressBar.setVisibility(View.GONE);
        // The report is stored before the listeners are attached because they read fragment.report
        // when tapped, not this parameter.
        fragment.report = report;
        fragment.updatePeriodText();

        fragment.visitedText.setText(fragment.getString(R.string.report_visitors_visited, Integer.toString(fragment.report.clients.total)));
        fragment.visitedNewText.setText(fragment.getString(R.string.report_visitors_visited_new, Integer.toString(fragment.report.clients.newClients.total)));
        fragment.amountText.setText(fragment.getString(R.string.report_visitors_amount,
                AppUtils.formatPrice(fragment.report.events.price.average, GlobalData.getInstance().getMaster().currency)));

        // With a total of zero, the text gets neither the disclosure icon nor a click listener.
        if (fragment.report.clients.total > 0) {
            AppUtils.setRightDrawable(fragment.visitedText, R.drawable.ic_disclosure);
            fragment.visitedText.setOnClickListener(new RegularClientsClickListener(this));
        }
        if (fragment.report.clients.newClients.total > 0) {
            AppUtils.setRightDrawable(fragment.visitedNewText, R.drawable.ic_disclosure);
            fragment.visitedNewText.setOnClickListener(new NewClientsClickListener(this));
        }

    }

}
