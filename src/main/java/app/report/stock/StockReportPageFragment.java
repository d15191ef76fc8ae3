/*
 * Shows one period page of the stock movement report. newInstance packs the dates and the stock,
 * item, brand and category filters into arguments. onCreateView binds the four total rows, and
 * onViewCreated titles the page from the dates. loadReport requests the report on an IO thread and
 * hands the result to StockReportSubscriber, which fills the totals on the main thread and stores
 * the report. A tap on a total then calls openMovementList, which turns the stored report into a
 * per-item list and opens the detail screen. onDetach cancels any request still running.
 */
package app.report.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leeloostore.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.connection.OnlineAwareFragment;
import app.util.AppUtils;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockBrand;
import ru.dalvetix.model.stock.StockCategory;
import ru.dalvetix.model.stock.StocksReports;
import ru.dalvetix.screens.reports.stock.ReportMovementListActivity;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.Subscriptions;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Func1;

public class StockReportPageFragment extends OnlineAwareFragment {
    /**
     * Starts as an empty subscription so onDetach can unsubscribe even if loadReport never ran.
     */
    public Subscription subscription = Subscriptions.empty();

    /**
     * Null until StockReportSubscriber delivers a response; openMovementList reads it.
     */
    public StocksReports report;

    public TextView periodLabel;
    public TextView incomeView;
    public TextView outcomeView;
    public TextView sellView;
    public TextView outcomeSessionView;
    public View progressBar;

    /**
     * Builds one MovementItem per stock item, using the selector to pick which movement kind to
     * show, then opens the list screen for the page's date range.
     */
    public static void openMovementList(
            StockReportPageFragment fragment,
            Func1<StocksReports.StockMovements, StocksReports.ReportMovement> selector,
            MovementItem.OperationType operationType,
            String title
    ) {
        ArrayList<MovementItem> items = new ArrayList<>();
        // Requires report to be loaded already; a tap before the first response has nothing to
        // iterate.
        for (StocksReports.StockItem item : fragment.report.report.stats.stockItems) {
            StocksReports.ReportMovement movement = selector.call(item.stockMovements);
            // Items with no movement of the chosen kind are left out of the list.
            if (movement == null) {
                continue;
            }

            MovementItem movementItem = new MovementItem();
            // Copies the total unchanged, still in minor units as the legend adapter expects.
            movementItem.total_price = new BigDecimal(movement.totalPrice);
            movementItem.id = item.id;
            movementItem.stock_item_name = item.name;
            movementItem.operation_type = operationType;
            // The cast narrows the quantity to an int.
            movementItem.quantity = (int)movement.quantity;

            items.add(movementItem);
        }

        ReportMovementListActivity.start(
                fragment,
                items,
                title.split(":")[0],
                new Date(fragment.getArguments().getLong("date_millis_start")),
                new Date(fragment.getArguments().getLong("date_millis_end"))
        );
    }

    /**
     * Reads the filters from arguments, maps each list to ids with the singleton functions, and
     * subscribes StockReportSubscriber to the report request.
     */
    public void loadReport() {
        progressBar.setVisibility(View.VISIBLE);
        ArrayList<Stock> stocks = getArguments().getParcelableArrayList("ARG_FILTER_STOCK_ID");
        ArrayList<StockCategory> categories = getArguments().getParcelableArrayList("ARG_FILTER_CATEGORY_ID");
        ArrayList<StockBrand> brands = getArguments().getParcelableArrayList("ARG_FILTER_BRAND_ID");
        RequestManager apiClient = RequestManager.getInstance();
        // Both ends are moved to the start of their day before being formatted for the API.
        Date dateFrom = AppUtils.startOfDay(new Date(getArguments().getLong("date_millis_start")));
        Date dateTo = AppUtils.startOfDay(new Date(getArguments().getLong("date_millis_end")));
        // getInt returns 0 when the key is absent, so the check below treats 0 as no item chosen.
        Integer stockItemId = getArguments().getInt("ARG_FILTER_STOCK_ITEM_ID");
        ArrayList<Integer> brandIds = AppUtils.map(brands, StockBrandIdFunction.INSTANCE);
        ArrayList<Integer> categoryIds = AppUtils.map(categories, StockCategoryIdFunction.INSTANCE);
        ArrayList<Integer> stockIds = AppUtils.map(stocks, StockIdFunction.INSTANCE);
        ArrayList<Integer> stockItemIds = null;
        String dateFromText = dateFrom != null ? AppUtils.formatDate(dateFrom) : null;
        String dateToText = dateTo != null ? AppUtils.formatDate(dateTo) : null;
        SalonsAPI api = ApiProvider.getApi();
        // a single stock item is only used as a filter when one was chosen
        if (stockItemId != null && stockItemId > 0) {
            stockItemIds = new ArrayList<>();
            stockItemIds.add(stockItemId);
        }

        // The subscription is kept so onDetach can cancel it. The request runs on the IO
        // scheduler, and results are delivered on the main thread, where the subscriber updates
        // views.
        subscription = api.getStockReport(
                apiClient.getSessionKey(),
                dateFromText,
                dateToText,
                stockIds,
                stockItemIds,
                brandIds,
                categoryIds,
                null
        )
                .flatMap(RequestManager::wrapReports)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new StockReportSubscriber(this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title format follows the length of the period unless the caller asked for a custom
        // interval.
        long dateFrom = getArguments().getLong("date_millis_start");
        long dateTo = getArguments().getLong("date_millis_end");
        // A 7-day range is 604,800,000 ms and shows as a date range. A 30-day month is
        // 2,592,000,000 ms and shows as a month name. Anything longer than 31 days shows the year
        // only.
        long interval = dateTo - dateFrom;
        StringBuilder title = new StringBuilder();
        // Custom ranges always show explicit start and end dates, whatever their length.
        if (getArguments().containsKey("custom_interval")) {
            title
                    .append(AppUtils.formatShortDate(new Date(getArguments().getLong("date_millis_start")))).append(" - ")
                    .append(AppUtils.formatShortDate(new Date(getArguments().getLong("date_millis_end"))));
        } else if (interval <= 14 * 24 * 60 * 60 * 1000) { // up to two weeks
            title
                    .append(AppUtils.formatShortDate(new Date(getArguments().getLong("date_millis_start")))).append(" - ")
                    .append(AppUtils.formatShortDate(new Date(getArguments().getLong("date_millis_end"))));
        } else if (interval <= 31L * 24 * 60 * 60 * 1000) { // month
            // LLLL gives the stand-alone month name in the device locale, followed by the year of
            // the start date.
            title.append(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(new Date(dateFrom)));
        } else {
            // Periods longer than 31 days are titled with the start date's year only.
            title.append(new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date(dateFrom)));
        }
        periodLabel.setText(title.toString());
    }

    /**
     * Packs every page parameter into the arguments bundle so the fragment can be recreated by the
     * system with the same state.
     */
    public static StockReportPageFragment newInstance(
            Calendar dateFrom,
            Calendar dateTo,
            ArrayList<Stock> stocks,
            int stockItem,
            ArrayList<StockBrand> brands,
            ArrayList<StockCategory> categories,
            boolean customInterval
    ) {
        final StockReportPageFragment fragment = new StockReportPageFragment();
        final Bundle arguments = new Bundle();
        arguments.putLong("date_millis_start", dateFrom.getTimeInMillis());
        arguments.putLong("date_millis_end", dateTo.getTimeInMillis());
        arguments.putParcelableArrayList("ARG_FILTER_STOCK_ID", stocks);
        arguments.putInt("ARG_FILTER_STOCK_ITEM_ID", stockItem);
        arguments.putParcelableArrayList("ARG_FILTER_BRAND_ID", brands);
        arguments.putParcelableArrayList("ARG_FILTER_CATEGORY_ID", categories);
        // The flag is stored only when true, which is why onViewCreated tests containsKey rather
        // than reading a value.
        if (customInterval) {
            arguments.putBoolean("custom_interval", true);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getScreenName() {
        return "StockReportPageFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the page and keeps references to the label, the four totals and the progress
        // bar, which loadReport and StockReportSubscriber update.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_report_stock_page, container, false);

        periodLabel = (TextView)view.findViewById(R.id.period);
        incomeView = (TextView)view.findViewById(R.id.total_income);
        outcomeView = (TextView)view.findViewById(R.id.total_outcome);
        sellView = (TextView)view.findViewById(R.id.total_sell);
        outcomeSessionView = (TextView)view.findViewById(R.id.total_outcome_session);
        progressBar = view.findViewById(R.id.progress_bar);

        // One listener serves all four totals; the clicked view's id chooses the movement
        // selector, operation type and title for the detail list.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.total_income:
                        openMovementList(
                                StockReportPageFragment.this,
                                StockIncomeFunction.INSTANCE,
                                MovementItem.OperationType.income,
                                getString(R.string.report_stock_total_income)
                        );
                        return;

                    case R.id.total_outcome:
                        openMovementList(
                                StockReportPageFragment.this,
                                StockOutcomeFunction.INSTANCE,
                                MovementItem.OperationType.outcome,
                                getString(R.string.report_stock_total_outcome)
                        );
                        return;

                    case R.id.total_sell:
                        openMovementList(
                                StockReportPageFragment.this,
                                StockOutcomeSellFunction.INSTANCE,
                                MovementItem.OperationType.outcome_sell,
                                getString(R.string.report_stock_total_sell)
                        );
                        return;

                    case R.id.total_outcome_session:
                        // Session outcomes are read with the calendar-event selector.
                        openMovementList(
                                StockReportPageFragment.this,
                                StockOutcomeCalendarEventFunction.INSTANCE,
                                MovementItem.OperationType.outcome_sell,
                                getString(R.string.report_stock_total_outcome_session)
                        );
                        return;
                }
            }
        };

        incomeView.setOnClickListener(clickListener);
        outcomeView.setOnClickListener(clickListener);
        sellView.setOnClickListener(clickListener);
        outcomeSessionView.setOnClickListener(clickListener);

        return view;
    }

    @Override
    public void onDetach() {
        // Cancels a pending report request so its subscriber does not touch views of a detached
        // fragment.
        subscription.unsubscribe();
        super.onDetach();
    }
}
