/*
 * Shows one period of the profit report: a heading built from the "arg_period_start" and
 * "arg_period_end" arguments, in epoch millis, and one amount loaded in onViewCreated. When
 * isOffline() is true, the amount comes from the host ProfitReportActivity's presenter through a
 * Retrofit callback. Otherwise it comes from an Rx stream over NetBalanceReport, whose
 * subscription is cancelled in onDetach. The progress bar is shown and the content hidden until a
 * result arrives.
 */
package app.client.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.leeloostore.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.api.callbacks.RequestManager;
import app.api.callbacks.ImagePicker;
import app.profit.report.ProfitReportRequest;
import app.salon.report.NetBalanceReport;
import app.connection.OnlineAwareFragment;
import app.util.AppUtils;

import rx.Subscription;
import rx.subscriptions.Subscriptions;
import rx.functions.Action1;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.api.results.ReportProfitResult;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.reports.ProfitReportActivity;

public class ProfitReportPageFragment extends OnlineAwareFragment {
    /**
     * Copied from the arguments in onCreate; they stay 0 when there are no arguments.
     */
    public long periodStart;
    public long periodEnd;
    public TextView incomeView;
    public TextView dateView;
    public View contentView;
    public ProgressBar progressBar;
    /**
     * Starts as Subscriptions.empty(), so subscription is never null when onDetach calls unsubscribe().
     */
    public Subscription subscription = Subscriptions.empty();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profit_report_page, container, false);
        this.incomeView = (TextView)view.findViewById(R.id.income);
        this.dateView = (TextView)view.findViewById(R.id.date);
        this.contentView = view.findViewById(com.facebook.R.id.content);
        this.progressBar = (ProgressBar)view.findViewById(com.facebook.R.id.progress_bar);
        this.progressBar.setVisibility(View.VISIBLE);
        // Unlike onCreate, this reads the arguments without a null check, so the fragment must be
        // created with them.
        long start = this.getArguments().getLong("arg_period_start");
        long end = this.getArguments().getLong("arg_period_end");
        StringBuilder sb = new StringBuilder();
        String dateString;
        // More than 31 days: year; up to 14 days: date range; otherwise: month
        if(end - start > 2678400000L) {
            dateString = (new SimpleDateFormat("yyyy", Locale.getDefault())).format(new Date(start));
        } else if (end - start <= 1209600000L) {
            long periodStart = this.getArguments().getLong("arg_period_start");
            String dateFromString = AppUtils.formatDate(new Date(periodStart));
            long periodEnd = this.getArguments().getLong("arg_period_end");
            String dateToString = AppUtils.formatDate(new Date(periodEnd));
            dateString = dateFromString + " - " + dateToString;
        } else {
            // "LLLL" is the standalone month form, which some locales spell differently from the
            // month used inside a date.
            dateString = (new SimpleDateFormat("LLLL yyyy", Locale.getDefault())).format(new Date(start));
        }

        sb.append(dateString);
        this.dateView.setText(sb.toString());
        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The progress bar is already visible from onCreateView; this also hides the content until
        // a result or failure arrives.
        if(this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.contentView.setVisibility(View.GONE);
        }

        if(this.isOffline()) {
            ProfitReportRequest request = new ProfitReportRequest(
                    new Date(this.periodStart), new Date(this.periodEnd),
                    RequestManager.getInstance().getSessionKey());
            ((ProfitReportActivity)this.getActivity()).presenter.fetch(request, new Callback() {
                public void success(Object result, Response response) {
                    ReportProfitResult tResult = (ReportProfitResult)result;
                    // The response can arrive after the fragment is removed; views are then left
                    // untouched.
                    if(!ProfitReportPageFragment.this.isAdded()) {
                        return;
                    }

                    if(ProfitReportPageFragment.this.progressBar != null) {
                        ProfitReportPageFragment.this.progressBar.setVisibility(View.GONE);
                        ProfitReportPageFragment.this.contentView.setVisibility(View.VISIBLE);
                    }

                    if(ProfitReportPageFragment.this.incomeView != null) {
                        // This branch formats the profit with the master's currency; the stream
                        // branch formats without one.
                        ProfitReportPageFragment.this.incomeView.setText(AppUtils.formatPrice(tResult.profit, GlobalData.getInstance().getMaster().currency));
                    }

                }

                // On failure the spinner is replaced by the content, and the amount keeps whatever
                // text it already had.
                public void failure(RetrofitError error) {
                    if(!ProfitReportPageFragment.this.isAdded()) {
                        return;
                    }

                    if(ProfitReportPageFragment.this.progressBar != null) {
                        ProfitReportPageFragment.this.progressBar.setVisibility(View.GONE);
                        ProfitReportPageFragment.this.contentView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // Kept in subscription so onDetach can call unsubscribe() on it.
            this.subscription = ImagePicker.wrap(new NetBalanceReport(new Date(this.periodStart), new Date(this.periodEnd)))
                    .subscribe((Action1<BigDecimal>) balance -> {
                        // This action has no isAdded check; it relies on onDetach unsubscribing
                        // first.
                        if (ProfitReportPageFragment.this.progressBar != null) {
                            ProfitReportPageFragment.this.progressBar.setVisibility(View.GONE);
                            ProfitReportPageFragment.this.contentView.setVisibility(View.VISIBLE);
                        }
                        if (ProfitReportPageFragment.this.incomeView != null) {
                            ProfitReportPageFragment.this.incomeView.setText(AppUtils.formatPrice(balance));
                        }
                    });
        }
    }

    @Override
    public String getScreenName() {
        return "ReportProfitPageFragment";
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() can be null here, and both bounds then stay 0.
        if(this.getArguments() != null) {
            this.periodStart = this.getArguments().getLong("arg_period_start", 0L);
            this.periodEnd = this.getArguments().getLong("arg_period_end", 0L);
        }

    }

    public void onDetach() {
        // In the callback branch this still holds Subscriptions.empty(), so the call does nothing;
        // in the stream branch it stops later results from reaching the views.
        this.subscription.unsubscribe();
        super.onDetach();
    }
}
