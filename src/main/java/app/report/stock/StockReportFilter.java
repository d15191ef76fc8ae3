/*
 * Holds the stock report's current stock, category and brand selections and keeps the filter label
 * and clear button in step with them. Tapping the label opens a dialog of filter types, handled by
 * StockFilterDialogListener, which reads these lists and the activity. Tapping clear empties all
 * selections, redraws the label and runs the owner's onFilterChanged callback. Code that changes
 * the lists directly must call updateFilterText afterwards for the label to match.
 */
package app.report.stock;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.ArrayList;

import app.util.AppUtils;

import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockBrand;
import ru.dalvetix.model.stock.StockCategory;

public class StockReportFilter {

    /**
     * The activity must contain views with the ids filter and filter_clear, because the
     * constructor looks them up and uses both at once.
     */
    public Activity activity;

    public TextView filterText;

    public View clearButton;

    public ArrayList<Stock> stocks = new ArrayList<>();

    public ArrayList<StockCategory> categories = new ArrayList<>();

    public  ArrayList<StockCategory> categoryOptions = new ArrayList<>();

    public ArrayList<StockBrand> brands = new ArrayList<>();

    public String[] filterTypes;

    public Runnable onFilterChanged;

    public StockReportFilter(Activity activity, Runnable onFilterChanged) {

        this.activity = activity;
        this.onFilterChanged = onFilterChanged;

        filterText = (TextView) activity.findViewById(R.id.filter);
        clearButton = activity.findViewById(R.id.filter_clear);
        // The lambda reads filterTypes only when the label is tapped, so the array assigned after
        // this line still supplies the dialog's items.
        filterText.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(R.string.stock_report_filter_type);
            builder.setItems(filterTypes, new StockFilterDialogListener(this));
            builder.create().show();
        });

        filterTypes = new String[] {
                activity.getString(R.string.stock_report_filter_store),
                activity.getString(R.string.stock_report_filter_category),
                activity.getString(R.string.stock_report_filter_brand)
        };

        clearButton.setOnClickListener(view -> {
            clearSelections();
            updateFilterText();
            onFilterChanged.run();
        });

        updateFilterText();
    }

    /**
     * True when any of the three selection lists is non-empty; categoryOptions does not count.
     */
    public final boolean hasFilters() {
        return (stocks.size() + brands.size() + categories.size()) > 0;
    }

    public final void clearSelections() {
        stocks.clear();
        brands.clear();
        categories.clear();
    }

    public final void updateFilterText() {

        // Each non-empty list adds one line made of its label and comma-separated names, with a
        // newline only before lines after the first. For example, stocks A, B and brand X give the
        // stocks label with "A, B", then a newline and the brands label with "X".
        StringBuilder filterTextBuilder = new StringBuilder();
        if (hasFilters()) {

            // append the selected filters to filter text
            if (!stocks.isEmpty()) {
                filterTextBuilder.append(activity.getString(R.string.report_stock_filters_stocks));
                filterTextBuilder.append(' ');
                filterTextBuilder.append(AppUtils.join(AppUtils.map(stocks, StockNameFunction.INSTANCE), ", "));
            }
            if (!categories.isEmpty()) {
                if (filterTextBuilder.length() > 0) {
                    filterTextBuilder.append('\n');
                }
                filterTextBuilder.append(activity.getString(R.string.report_stock_filters_categories));
                filterTextBuilder.append(' ');
                filterTextBuilder.append(AppUtils.join(AppUtils.map(categories, StockCategoryNameFunction.INSTANCE), ", "));
            }
            if (!brands.isEmpty()) {
                if (filterTextBuilder.length() > 0) {
                    filterTextBuilder.append('\n');
                }
                filterTextBuilder.append(activity.getString(R.string.report_stock_filters_brands));
                filterTextBuilder.append(' ');
                filterTextBuilder.append(AppUtils.join(AppUtils.map(brands, StockBrandNameFunction.INSTANCE), ", "));
            }
        }

        // With no selections the builder stays empty, so the generic filters string is shown
        // instead.
        if (filterTextBuilder.length() == 0) {
            filterText.setText(R.string.filters);
        } else {
            filterText.setText(filterTextBuilder.toString());
        }

        clearButton.setVisibility(hasFilters() ? View.VISIBLE : View.GONE);

    }

}
