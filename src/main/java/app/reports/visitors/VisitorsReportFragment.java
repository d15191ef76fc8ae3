/*
 * Shows the visitors report for the period in the fragment arguments date_millis_start and
 * date_millis_end, with optional groups, type and custom_interval. onCreateView binds the text
 * views and progress bar, and onViewCreated writes the period label. loadReport sends a request
 * built from the arguments and the selected masters through the shared VisitReportCache.
 * VisitReportCallback then fills the summary texts and attaches the client list listeners.
 * loadReport and updatePeriodText touch the views, so they need onCreateView to have run.
 */
package app.reports.visitors;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leeloostore.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.connection.OnlineAwareFragment;
import app.consumption.loader.ConsumeLoader;
import app.master.EmployeeSelectionHelper;
import app.util.AppUtils;
import app.visitreport.cache.VisitReportCache;
import app.visitreport.cache.VisitReportRequest;

import ru.dalvetix.model.Master;
import ru.dalvetix.model.VisitReport;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

public class VisitorsReportFragment extends OnlineAwareFragment  {

    public Subscription subscription = Subscriptions.empty();

    public TextView periodText;
    public TextView visitedText;
    public TextView visitedNewText;
    public TextView amountText;
    public View progressBar;

    /**
     * Set by VisitReportCallback on success and read later by the client list click listeners; it
     * stays null until a report arrives.
     */
    public VisitReport report;

    /**
     * Both ends of the range are moved to the start of their day, and the selected masters become
     * a list of ids through MasterIdFunction.
     */
    public void loadReport () {

        progressBar.setVisibility(View.VISIBLE);
        ArrayList<Master> masters = EmployeeSelectionHelper.loadSelectedMasters(getContext());
        VisitReportRequest request = new VisitReportRequest(
                AppUtils.startOfDay(new Date(getArguments().getLong("date_millis_start"))),
                AppUtils.startOfDay(new Date(getArguments().getLong("date_millis_end"))),
                AppUtils.map(masters,  MasterIdFunction.INSTANCE),
                getArguments().getIntegerArrayList("groups"),
                getArguments().getStringArrayList("type"));

        // the cache is created on first use
        if (VisitReportCache.instance == null) {
            VisitReportCache.instance = new VisitReportCache();
        }
        // Results come back through VisitReportCallback, which checks isAdded before touching the
        // views.
        VisitReportCache.instance.loadVisitReport(request, new VisitReportCallback(this));

    }

    /**
     * Picks the label format from the length of the argument range, unless custom_interval is
     * present; in that case both dates are shown.
     */
    public final void updatePeriodText() {

        long startMillis = getArguments().getLong("date_millis_start");
        long endMillis = getArguments().getLong("date_millis_end");

        StringBuilder text = new StringBuilder();
        if (!getArguments().containsKey("custom_interval")) {

            // show a long range such as year or month, or a short range as two dates
            long diff = endMillis - startMillis;
            // For example, a 7-day span and an exactly 14-day span both show two dates. A 20-day
            // or exactly 31-day span shows the start's month and year, and anything over 31 days
            // shows only the start's year.
            if (diff > (DateUtils.DAY_IN_MILLIS * 31)) { // year

                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.getDefault());
                text.append(sdf.format(new Date(startMillis)));

            } else if (diff <= (DateUtils.DAY_IN_MILLIS * 14)) { // max upto two weeks

                // show two date
                text.append(AppUtils.formatDate(new Date(getArguments().getLong("date_millis_start"))));
                text.append(" - ");
                text.append(AppUtils.formatDate(new Date(getArguments().getLong("date_millis_end"))));

            } else { // month

                // LLLL is the standalone full month name in the default locale.
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat sdf = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
                text.append(sdf.format(new Date(startMillis)));

            }

        } else { // custom period specified

            // show two date
            text.append(AppUtils.formatDate(new Date(getArguments().getLong("date_millis_start"))));
            text.append(" - ");
            text.append(AppUtils.formatDate(new Date(getArguments().getLong("date_millis_end"))));

        }

        periodText.setText(text.toString());

    }

    @Override
    public String getScreenName() {
        return "ReportOutcomeByServicePageFragment";
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_report_visitors_page, viewGroup, false);
        periodText = (TextView) view.findViewById(R.id.period);
        visitedText = (TextView) view.findViewById(R.id.visited);
        visitedNewText = (TextView) view.findViewById(R.id.visited_new);
        amountText = (TextView) view.findViewById(R.id.amount);
        progressBar = view.findViewById(R.id.progress_bar);

        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = new Bundle();
        args.putLong(ConsumeLoader.ARG_LOADER_TIME_START, getArguments().getLong("date_millis_start"));
        args.putLong(ConsumeLoader.ARG_LOADER_TIME_END, getArguments().getLong("date_millis_end"));

        // The label depends only on the arguments, so it can be shown before any report loads.
        updatePeriodText();

    }

    @Override
    public void onDetach() {
        // Unsubscribing before super.onDetach stops whatever the subscription holds once the
        // fragment leaves its activity.
        subscription.unsubscribe();
        super.onDetach();
    }

}
