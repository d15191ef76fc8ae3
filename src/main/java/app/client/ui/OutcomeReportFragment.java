/*
 * Shows expenses for a period as a ring chart, a per-category legend and a period header. The
 * bounds come from the date_millis_start and date_millis_end arguments and are handed to a
 * ConsumeLoader. When the loader finishes, the consume list feeds the chart through
 * buildCategoryTotals and feeds the LegendAdapter. updatePeriodText then adds the summed total
 * under the period label. consumes stays null until the first successful load, and both the chart
 * animation and the total line depend on that.
 */
package app.client.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.leeloostore.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.connection.OnlineAwareFragment;
import app.consumption.loader.ConsumeLoader;
import app.util.AppUtils;
import app.util.CountryData;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.consumption.Category;
import ru.dalvetix.model.consumption.Consume;
import ru.dalvetix.view.RingChart;

public class OutcomeReportFragment extends OnlineAwareFragment {

    public RingChart ringChart;
    public ListView legendList;
    public TextView periodView;

    /**
     * Stays null until the first successful load, then always holds the latest loaded list.
     */
    public List<Consume> consumes;
    public LegendAdapter legendAdapter;

    @Override
    public String getScreenName() {
        return "ReportOutcomePageFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with the activity's inflater rather than the one passed in.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_report_outcome_page, container, false);
        legendList = (ListView) view.findViewById(R.id.legend_list);
        ringChart = (RingChart) view.findViewById(R.id.outcome_chart);
        periodView = (TextView) view.findViewById(R.id.period);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        legendAdapter = new LegendAdapter();
        legendList.setAdapter(legendAdapter);
        Bundle args = new Bundle();
        args.putLong(ConsumeLoader.ARG_LOADER_TIME_START, getArguments().getLong("date_millis_start"));
        args.putLong(ConsumeLoader.ARG_LOADER_TIME_END, getArguments().getLong("date_millis_end"));
        // restartLoader drops any earlier loader with this id, so each new view loads the current
        // range again instead of reusing a cached result.
        getLoaderManager().restartLoader(51432, args, loaderCallbacks);
        // Called before any data arrives, so at first the header shows only the period line.
        updatePeriodText();
    }

    public LoaderManager.LoaderCallbacks<List<Consume>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<Consume>>() {

        @Override
        public Loader<List<Consume>> onCreateLoader(int id, Bundle args) {
            return new ConsumeLoader(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<List<Consume>> loader, List<Consume> data) {
            // A null list means the load failed: a toast is shown and the chart, legend and header
            // keep their earlier state.
            if (data == null) {
                AppUtils.showToast(getActivity(), R.string.error_message_fail_to_load_expanses);
            } else {
                // Only the first load animates the chart, and later reloads replace the data
                // without animation.
                if (consumes == null) {
                    ringChart.setData(buildCategoryTotals(data));
                } else {
                    ringChart.setDataNoAnimation(buildCategoryTotals(data));
                }
                // The list is stored before updatePeriodText runs, because that method sums this
                // field for the total line.
                consumes = data;
                legendAdapter.setConsumes(data);
                // The legend is hidden when the period has no expenses.
                legendList.setVisibility(consumes.isEmpty() ? View.GONE : View.VISIBLE);
                updatePeriodText();
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Consume>> loader) {
            // A reset empties the legend but leaves the chart and the consumes field as they were.
            legendAdapter.setConsumes(new ArrayList<>());
        }
    };

    /**
     * Picks the label from the span length. More than 31 days gives the start year, 14 days or
     * less gives "start - end" dates, and anything between gives the month name and year. For
     * example, a 30-day span shows the month name and year, and a 7-day span shows two dates.
     */
    public final void updatePeriodText() {
        long periodStart = getArguments().getLong("date_millis_start");
        long periodEnd = getArguments().getLong("date_millis_end");
        StringBuilder text = new StringBuilder();
        String periodStr;
        if (periodEnd - periodStart > TimeUnit.DAYS.toMillis(31)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy", Locale.getDefault());
            periodStr = format.format(new Date(periodStart));
        } else if (periodEnd - periodStart <= TimeUnit.DAYS.toMillis(14)) {
            periodStr = AppUtils.formatDate(new Date(getArguments().getLong("date_millis_start")))
                    + " - "
                    + AppUtils.formatDate(new Date(getArguments().getLong("date_millis_end")));
        } else {
            SimpleDateFormat format = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
            periodStr = format.format(new Date(periodStart));
        }
        text.append(periodStr);

        // The total line is added only after a load, and a sum of zero or less shows the
        // consumption_report_empty string instead of an amount.
        if (consumes != null) {
            BigDecimal total = BigDecimal.ZERO;
            for (Consume consume: consumes) {
                total = total.add(consume.amount);
            }
            text.append('\n');
            text.append(total.compareTo(BigDecimal.ZERO) > 0
                    ? AppUtils.formatPrice(total, GlobalData.getInstance().getMaster().currency)
                    : getString(R.string.consumption_report_empty));
        }
        periodView.setText(text.toString());
    }

    /**
     * Each row is one category, not one consume, in the descending share order produced by
     * buildCategoryTotals.
     */
    public class LegendAdapter extends BaseAdapter {

        public ArrayList<Consume> consumes = new ArrayList<>();
        public BigDecimal totalAmount;
        public ArrayList<String> categoryNames;
        public LinkedHashMap<String, Float> categoryTotals;
        public LinkedHashMap<String, BigDecimal> amountsByCategory;

        @Override
        public int getCount() {
            // Before the first setConsumes there are no category names yet, so the list reports
            // zero rows.
            return categoryNames != null ? categoryNames.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return categoryNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Copies the input into its own list, then rebuilds every derived field from it before
         * notifying the list view.
         */
        public void setConsumes(List<Consume> consumes) {
            this.consumes.clear();
            this.consumes.addAll(consumes);
            categoryTotals = buildCategoryTotals(this.consumes);
            totalAmount = BigDecimal.ZERO;
            for (Consume consume : this.consumes) {
                totalAmount = totalAmount.add(consume.amount);
            }
            // The names are taken from the LinkedHashMap, so row order follows the sorted shares.
            categoryNames = new ArrayList<>(categoryTotals.keySet());
            // The exact BigDecimal amounts per category come from Consume.groupAmountsByCategory,
            // while the percentages come from the float shares.
            amountsByCategory = Consume.groupAmountsByCategory(this.consumes, OutcomeReportFragment.this.getContext());
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_outcome_legend, parent, false);
            }
            String cat = categoryNames.get(position);
            // The swatch color is chosen from both the category name and its row position.
            convertView.findViewById(R.id.legend_color).setBackgroundColor(RingChart.colorFor(cat, position));
            ((TextView) convertView.findViewById(R.id.name)).setText(cat);
            ((TextView) convertView.findViewById(R.id.percent)).setText(
                    Math.round(categoryTotals.get(cat) * 100f)
                            + "%"
            );

            ((TextView) convertView.findViewById(R.id.amount)).setText(
                    AppUtils.formatPrice(amountsByCategory.get(cat), GlobalData.getInstance().getMaster().currency)
            );
            return convertView;
        }
    }

    /**
     * Sums the amounts for each category name as floats, divides each sum by the overall total,
     * and returns the shares in descending order. For example, 30 for Rent and 10 without a
     * category gives a total of 40, so Rent is 0.75 and the no-category label is 0.25.
     */
    public final LinkedHashMap<String, Float> buildCategoryTotals(List<Consume> consumes) {
        final HashMap<String, Float> totals = new HashMap<>();
        BigDecimal totalAmount = BigDecimal.ZERO;
        // Consumes without an expense_category are grouped under the localized
        // consumption_no_category name.
        Category noCategory = new Category();
        noCategory.id = CountryData.NO_CATEGORY_ID;
        noCategory.name = getString(R.string.consumption_no_category);
        for (Consume consume : consumes) {
            totalAmount = totalAmount.add(consume.amount);
            // Resolves to the expense category's name, or to the no-category label when there is
            // none.
            String category = consume.expense_category != null
                    ? (!totals.containsKey(consume.expense_category.name)
                    ? consume.expense_category.name
                    : consume.expense_category.name)
                    : (!totals.containsKey(noCategory.name) ? noCategory.name : noCategory.name);
            totals.put(
                    category,
                    !totals.containsKey(category)
                            ? consume.amount.floatValue()
                            : totals.get(category) + consume.amount.floatValue());
        }
        float total = totalAmount.floatValue();
        for (String cat : totals.keySet()) {
            // After this loop each value is a share of the total, not an amount.
            totals.put(cat, totals.get(cat) / total);
        }
        ArrayList<String> categories = new ArrayList<>(totals.keySet());
        Collections.sort(categories, new Comparator<String>() {

            @Override
            public int compare(String lhs, String rhs) {
                // The difference is scaled by 1000 and truncated, so shares closer than 0.001
                // compare equal. Equal shares keep the HashMap iteration order, since the sort is
                // stable.
                return (int) ((totals.get(rhs) - totals.get(lhs)) * 1000);
            }
        });
        LinkedHashMap<String, Float> sortedTotals = new LinkedHashMap<>();
        for (String cat : categories) {
            sortedTotals.put(cat, totals.get(cat));
        }
        return sortedTotals;
    }
}
