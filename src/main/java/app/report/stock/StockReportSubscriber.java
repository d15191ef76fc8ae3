/*
 * Receives the stock report for StockReportPageFragment on the main thread. On success it stores
 * the report for later detail lists and writes the four summary totals (income, outcome, sales,
 * session outcome) into their labels, using zero when a movement kind is missing. On error it
 * hides the progress bar and shows a toast only when the device is offline.
 */
package app.report.stock;

import android.view.View;

import com.leeloostore.R;

import app.util.AppUtils;

import rx.Subscriber;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.stock.StocksReports;

public class StockReportSubscriber extends Subscriber<StocksReports> {
    public final StockReportPageFragment fragment;

    public StockReportSubscriber(StockReportPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // The progress bar is hidden on every error, even when the fragment is no longer attached.
        fragment.progressBar.setVisibility(View.GONE);
        // A toast needs a live activity, so it is shown only while the fragment is added; errors
        // while online show nothing.
        if (fragment.getActivity() != null && fragment.isAdded()) {
            if (fragment.isOffline()) {
                AppUtils.showToast(fragment.getActivity(), R.string.error_message_fail_to_load_report_date);
            }
        }
    }

    @Override
    public void onNext(StocksReports stocksReports) {
        // Stored first so the total rows can open their detail lists once the labels are filled.
        fragment.report = stocksReports;

        fragment.progressBar.setVisibility(View.GONE);

        // Each total reads its movement from the summary; a null movement means none happened in
        // the period.
        StocksReports.ReportMovement income = stocksReports.report.stats.summary.stockMovements.income;
        if (income != null) {
            fragment.incomeView.setText(fragment.getString(R.string.report_stock_total_income, AppUtils.formatPrice(
                    income.totalPrice,
                    GlobalData.getInstance().getMaster().currency
            )));
        } else {
            // 0L is formatted in the same currency, so the label reads zero rather than staying
            // blank.
            fragment.incomeView.setText(fragment.getString(R.string.report_stock_total_income, AppUtils.formatPrice(
                    0L,
                    GlobalData.getInstance().getMaster().currency
            )));
        }

        StocksReports.ReportMovement outcome = stocksReports.report.stats.summary.stockMovements.outcome;
        if (outcome != null) {
            fragment.outcomeView.setText(fragment.getString(R.string.report_stock_total_outcome, AppUtils.formatPrice(
                    outcome.totalPrice,
                    GlobalData.getInstance().getMaster().currency
            )));
        } else {
            fragment.outcomeView.setText(fragment.getString(R.string.report_stock_total_outcome, AppUtils.formatPrice(
                    0L,
                    GlobalData.getInstance().getMaster().currency
            )));
        }

        StocksReports.ReportMovement sell = stocksReports.report.stats.summary.stockMovements.outcomeSell;
        if (sell != null) {
            fragment.sellView.setText(fragment.getString(R.string.report_stock_total_sell, AppUtils.formatPrice(
                    sell.totalPrice,
                    GlobalData.getInstance().getMaster().currency
            )));
        } else {
            fragment.sellView.setText(fragment.getString(R.string.report_stock_total_sell, AppUtils.formatPrice(
                    0L,
                    GlobalData.getInstance().getMaster().currency
            )));
        }

        StocksReports.ReportMovement sessions = stocksReports.report.stats.summary.stockMovements.outcomeCalendarEvent;
        if (sessions != null) {
            fragment.outcomeSessionView.setText(fragment.getString(R.string.report_stock_total_outcome_session, AppUtils.formatPrice(
                    sessions.totalPrice,
                    GlobalData.getInstance().getMaster().currency
            )));
        } else {
            fragment.outcomeSessionView.setText(fragment.getString(R.string.report_stock_total_outcome_session, AppUtils.formatPrice(
                    0L,
                    GlobalData.getInstance().getMaster().currency
            )));
        }
    }
}
