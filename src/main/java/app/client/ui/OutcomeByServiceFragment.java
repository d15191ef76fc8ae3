/*
 * Shows how an amount splits across services for the period in the arguments date_millis_start and
 * date_millis_end, as a ring chart, a legend list and a header with the period and total.
 * onCreateView binds the three views, then onViewCreated fills the header and loads data. Offline,
 * the data comes through the host activity's presenter; online, it comes through an Rx
 * subscription over a ServiceGroupReport. The online result goes into amounts, which
 * updatePeriodText reads for the total, and into the legend adapter and chart; onDetach ends the
 * subscription.
 */
package app.client.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.leeloostore.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import app.api.callbacks.RequestManager;
import app.api.callbacks.ImagePicker;
import app.connection.OnlineAwareFragment;
import app.consumption.loader.ConsumeLoader;
import app.master.EmployeeSelectionHelper;
import app.db.ActiveQuery;
import app.report.cache.IncomeByServiceKey;
import rx.functions.Action1;
import rx.Subscription;
import rx.subscriptions.Subscriptions;
import app.salon.report.ServiceGroupReport;
import app.util.AppUtils;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.reports.IncomeByServiceReportActivity;
import ru.dalvetix.view.RingChart;

public class OutcomeByServiceFragment extends OnlineAwareFragment {

    ListView legendList;
    public RingChart chart;
    TextView periodText;

    LegendAdapter adapter;

    /**
     * The per-service amounts last shown; while null, the header has no total line.
     */
    public Map<String, Float> amounts;

    /**
     * Starts as an empty subscription so onDetach can unsubscribe even when the offline branch
     * never subscribes.
     */
    private Subscription subscription = Subscriptions.empty();

    public void updatePeriodText() {
        final StringBuilder sb = new StringBuilder();
        final long timeStart = getArguments().getLong("date_millis_start");
        final long timeEnd = getArguments().getLong("date_millis_end");
        final long rangeDifference = timeEnd - timeStart;
        String dateString;

        // if the difference is bigger than a month, show year only
        if (rangeDifference > 2678400000L) {
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            dateString = dateFormat.format(new Date(timeStart));
        } else if (rangeDifference <= 1209600000L) {
            final long startMillis = getArguments().getLong(
                    "date_millis_start");
            final String timeStartString = AppUtils
                    .formatDate(new Date(startMillis));
            final long endMillis = getArguments().getLong(
                    "date_millis_end");
            final String timeEndString = AppUtils
                    .formatDate(new Date(endMillis));
            dateString = timeStartString + " - " + timeEndString;
        } else {
            // LLLL is the stand-alone month name in the default locale.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
            dateString = dateFormat.format(new Date(timeStart));
        }
        sb.append(dateString);
        // The total line is added only once amounts is set; an empty or all-zero map gives the
        // empty-report message instead of a price.
        if (amounts != null) {
            float amount = 0;
            for (float v : amounts.values()) {
                amount += v;
            }
            sb.append('\n');
            if (amount > 0) {
                sb.append(AppUtils.formatPrice(amount, GlobalData.getInstance()
                        .getMaster().currency));
            } else {
                sb.append(getString(R.string.report_income_by_services_empty_message));
            }
        }
        periodText.setText(sb.toString());

    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new LegendAdapter();
        legendList.setAdapter(adapter);
        final Bundle loaderArguments = new Bundle();
        loaderArguments.putLong(ConsumeLoader.ARG_LOADER_TIME_START, getArguments().getLong("date_millis_start"));
        loaderArguments.putLong(ConsumeLoader.ARG_LOADER_TIME_END, getArguments().getLong("date_millis_end"));
        updatePeriodText();
        // Offline, the report is requested by a cache key, and the result goes to
        // ReportDateCallback rather than back into this method.
        if (isOffline()) {

            ArrayList masterIds = EmployeeSelectionHelper.loadSelectedMasters(getContext());

            Calendar timeStart = Calendar.getInstance();
            timeStart.setTimeInMillis(getArguments().getLong("date_millis_start"));
            // Both bounds pass through AppUtils.startOfDay and then go into the key with the
            // session key and the selected master IDs mapped by MasterIdFunction.
            timeStart = AppUtils.startOfDay(timeStart);

            Calendar timeEnd = Calendar.getInstance();
            timeEnd.setTimeInMillis(getArguments().getLong("date_millis_end"));
            timeEnd = AppUtils.startOfDay(timeEnd);
            IncomeByServiceKey key = new IncomeByServiceKey(RequestManager.getInstance().getSessionKey(),
                    timeStart.getTime(), timeEnd.getTime(), AppUtils.map(masterIds, MasterIdFunction.INSTANCE));
            ((IncomeByServiceReportActivity) getActivity()).presenter.fetch(key, new ReportDateCallback(this));
        } else {
            // Online, the report for the two argument dates is run through ImagePicker.create, and
            // the subscription is kept so onDetach can end it.
            subscription = ImagePicker.create(new ServiceGroupReport(getContext(), new Date(getArguments().getLong("date_millis_start")), new Date(getArguments().getLong("date_millis_end"))))
                    .subscribe(new Action1<TreeMap>() {
                        @Override
                        public void call(TreeMap result) {
                            // Names are sorted with ValueComparator and then inserted into a
                            // LinkedHashMap, so the adapter and chart get them in that sorted
                            // order.
                            ArrayList<String> names = new ArrayList<>(result.keySet());
                            Collections.sort(names, new ValueComparator(OutcomeByServiceFragment.this, result));
                            LinkedHashMap<String, Float> amountsByName = new LinkedHashMap<>();
                            for (String name : names) {
                                // Only amounts above zero are kept; services at zero or below
                                // appear in neither the chart nor the legend.
                                if (((BigDecimal) result.get(name)).compareTo(BigDecimal.ZERO) > 0)
                                amountsByName.put(name, ((BigDecimal) result.get(name)).floatValue());
                            }
                            amounts = amountsByName;
                            adapter.setAmounts(amountsByName);
                            // An empty result hides the legend list.
                            legendList.setVisibility(amountsByName.isEmpty() ? View.GONE : View.VISIBLE);
                            chart.setData(amountsByName);
                            // Rerun now that amounts is set, so the header gains its total line.
                            updatePeriodText();
                        }
                    });
        }
    }

    @Override
    public String getScreenName() {
        return "ReportOutcomeByServicePageFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.fragment_report_outcome_page, container, false);
        // These fields are read by onViewCreated, which the fragment lifecycle runs after this
        // method returns.
        legendList = (ListView) view.findViewById(R.id.legend_list);
        chart = (RingChart) view.findViewById(R.id.outcome_chart);
        periodText = (TextView) view.findViewById(R.id.period);
        return view;
    }

    @Override
    public void onDetach() {
        subscription.unsubscribe();
        super.onDetach();
    }

    /**
     * Legend rows, one per key of the map given to setAmounts, each showing a colour, the name,
     * its share of the total and the formatted amount.
     */
    public class LegendAdapter extends BaseAdapter {

        private Map<String, Float> amounts = new HashMap<>();
        private ArrayList<String> legendKeys = new ArrayList<>();

        /**
         * The sum of all amounts, recomputed by setAmounts and used as the denominator for each
         * row's percentage.
         */
        private int total;

        public void setAmounts(final Map<String, Float> amounts) {
            this.amounts = amounts;

            total = 0;
            for (final Float amount : amounts.values()) {
                total += amount;
            }

            // Keys are rebuilt in the map's own iteration order, so with the LinkedHashMap from
            // onViewCreated the row positions follow the sorted order.
            this.legendKeys.clear();
            legendKeys.addAll(this.amounts.keySet());

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return amounts != null ? amounts.size() : 0;
        }

        @Override
        public Object getItem(final int position) {
            return legendKeys.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                convertView = ActiveQuery.inflate(parent, R.layout.list_item_outcome_legend, parent, false);
            }
            final String key = legendKeys.get(position);
            final float value = amounts.get(key);

            final View legendColor = convertView.findViewById(R.id.legend_color);
            // The colour depends on both the key and the row position, so changing the row order
            // can change the colours.
            final int color = RingChart.colorFor(key, position);
            legendColor.setBackgroundColor(color);

            final TextView legendName = (TextView) convertView.findViewById(R.id.name);
            legendName.setText(legendKeys.get(position));

            final TextView percent = (TextView) convertView.findViewById(R.id.percent);
            // The share is rounded to a whole percent: amounts 30 and 70 give a total of 100 and
            // rows of 30% and 70%.
            final int percentValue = Math.round(value / total * 100);
            percent.setText(String.valueOf(percentValue) + "%");

            TextView amount = (TextView) convertView.findViewById(R.id.amount);
            amount.setText(AppUtils.formatPrice(value, GlobalData.getInstance().getMaster()
                    .currency));
            return convertView;
        }

    }

}
