/*
 * Displays the income total and session count for a period whose start and end millis come from
 * the fragment arguments. When isOffline() is true, the period is cut to whole days and sent as an
 * IncomeReportRequest through the hosting IncomeReportActivity's presenter, with a Retrofit
 * callback filling the views. Otherwise an IncomeReport is run through ImagePicker.create on the
 * io scheduler, and its result is delivered on the main thread. That subscription is kept in
 * loadSubscription so onDetach can cancel it.
 */
package app.client.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.Calendar;
import java.util.Date;

import app.api.callbacks.RequestManager;
import app.connection.OnlineAwareFragment;
import app.income.report.IncomeReportRequest;
import app.master.EmployeeSelectionHelper;
import app.salon.report.IncomeReport;
import app.api.callbacks.ImagePicker;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.api.results.ReportIncomesResult;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.reports.IncomeReportActivity;

import rx.Subscription;
import rx.subscriptions.Subscriptions;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

public class IncomeReportFragment extends OnlineAwareFragment {

    public long periodStart;
    public long periodEnd;
    public ProgressBar progressBar;
    public TextView incomeView;
    public TextView sessionsView;

    /**
     * Starts as an empty subscription so onDetach can unsubscribe even when no load was ever
     * started.
     */
    public Subscription loadSubscription = Subscriptions.empty();

    @Override
    public void onDetach() {
        // Cancelling before detaching stops a late result from reaching views of a fragment that
        // is no longer attached.
        loadSubscription.unsubscribe();
        super.onDetach();
    }

    @Override
    public String getScreenName() {
        return "ReportPageFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_page, container, false);
        incomeView = (TextView) view.findViewById(R.id.income);
        sessionsView = (TextView) view.findViewById(R.id.count);
        progressBar = (ProgressBar) view.findViewById(com.facebook.R.id.progress_bar);
        // The spinner is visible from inflation until one of the load paths hides it.
        progressBar.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments leave both bounds at 0, and a missing key also reads as 0, which is
        // the epoch.
        if (getArguments() != null) {
            periodStart = getArguments().getLong("arg_period_start", 0);
            periodEnd = getArguments().getLong("arg_period_end", 0);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // The two branches use different report sources, and only this one sends the session key
        // and the selected masters.
        if (isOffline()) {
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(periodStart);
            // Both bounds are reduced to the start of their day, so an end of 15 March 18:30 is
            // sent as 15 March 00:00.
            Calendar startDay = AppUtils.startOfDay(start);
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(periodEnd);
            Calendar endDay = AppUtils.startOfDay(end);

            IncomeReportRequest request = new IncomeReportRequest(
                    startDay.getTime(),
                    endDay.getTime(),
                    RequestManager.getInstance().getSessionKey(),
                    EmployeeSelectionHelper.loadSelectedMasters(getContext())
            );

            ((IncomeReportActivity)getActivity()).presenter.fetch(request, new Callback<ReportIncomesResult>() {
                @Override
                public void success(ReportIncomesResult reportIncomesResult, Response response) {
                    // The reply can arrive after the fragment is removed, and touching views or
                    // resources then is skipped.
                    if (!isAdded()) {
                        return;
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (incomeView != null) {
                        // The amount is formatted in the current master's currency from
                        // GlobalData.
                        incomeView.setText(AppUtils.formatPrice(reportIncomesResult.income, GlobalData.getInstance().getMaster().currency));
                    }
                    if (sessionsView != null) {
                        sessionsView.setText(String.valueOf(reportIncomesResult.sessions));
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure only the spinner is hidden, and the text views keep whatever they
                    // showed before.
                    if (!isAdded()) {
                        return;
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        } else {

            // The assignment replaces the empty default, so onDetach cancels this load.
            loadSubscription = ImagePicker.create(
                    new IncomeReport(new Date(periodStart), new Date(periodEnd)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            // This branch formats the total with formatPrice, without the
                            // master's currency that the other branch adds.
                            IncomeReport.Result result = (IncomeReport.Result) o;
                            progressBar.setVisibility(View.GONE);
                            if (incomeView != null) {
                                incomeView.setText(AppUtils.formatPrice(result.total));
                            }
                            if (sessionsView != null) {
                                // result.count is shown as a plain integer string, the same as the
                                // sessions value in the other branch.
                                sessionsView.setText(String.valueOf(result.count));
                            }
                        }
                    });
        }
    }
}
