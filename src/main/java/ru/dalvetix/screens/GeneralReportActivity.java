/*
 * Shows a table of yearly income figures, one row per date key, with columns for planned income,
 * actual income, expenses and profit. onCreate sets the period picker to the current year and
 * loads that year. Each later change of year in the picker is turned into an inclusive date range
 * and loaded again. loadReport gets the data from the server through GeneralReportLoader when
 * online, or builds it from locally stored GeneralReportEntity rows when offline. Both paths end
 * in showReport, which rebuilds the table rows.
 */
package ru.dalvetix.screens;

import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.callbacks.RangeCallback;
import app.general.report.GeneralReportLoader;
import app.general.report.GeneralReportRequest;
import app.util.AppUtils;
import app.util.LocaleHelper;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.leeloostore.R;

import app.db.ActiveQuery;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GeneralReportEntity;
import ru.dalvetix.model.GeneralReportItem;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.view.HorizontalPeriodPickerView;

public class GeneralReportActivity extends BaseActivity
{
    /**
     * Created in onCreate before any load. loadReport needs it for the online path.
     */
    public GeneralReportLoader reportLoader;

    public TableLayout reportTable;
    public ProgressBar progressBar;
    public HorizontalPeriodPickerView periodPicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        reportLoader = new GeneralReportLoader();

        setActionBarTitle(getString(R.string.report_general_title));

        // set custom actionbar
        ActionBar actionBar = getActionBar();
        // Without an action bar, onCreate returns before any layout is set, the views are looked
        // up or a report is loaded.
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowCustomEnabled(true);

        setContentView(R.layout.activity_report_general);

        periodPicker = (HorizontalPeriodPickerView) findView(R.id.period_picker);
        reportTable = (TableLayout) findView(R.id.report_table);
        progressBar = (ProgressBar) findView(com.facebook.R.id.progress_bar);

        // The bar stays hidden until loadReport starts a network request.
        progressBar.setVisibility(View.GONE);

        // initRangePicker
        Calendar yearStart = LocaleHelper.instance.getLocaleCalendar();
        // DAY_OF_YEAR 1 moves the calendar to the first day of the current year. The clone then
        // moves one year on, so year Y gives 1 Jan Y and 1 Jan Y+1.
        yearStart.set(Calendar.DAY_OF_YEAR, 1);
        // The clone gives nextYearStart a calendar of its own, so adding a year does not move
        // yearStart. For year Y the two calendars hold 1 Jan Y and 1 Jan Y+1.
        Calendar nextYearStart = (Calendar) yearStart.clone();
        nextYearStart.add(Calendar.YEAR, 1);

        // The results of startOfDay on these calendars give the picker a range that ends exactly
        // where the next year begins.
        Calendar from = AppUtils.startOfDay(yearStart);
        Calendar to = AppUtils.startOfDay(nextYearStart);

        periodPicker.setMode(HorizontalPeriodPickerView.PeriodMode.PERIOD_MODE_YEAR);
        periodPicker.setPeriod(
                from.getTimeInMillis(),
                to.getTimeInMillis());
        periodPicker.setDateFormat(new SimpleDateFormat("yyyy", Locale.getDefault()));
        periodPicker.setOnPeriodChangedListener(new RangeCallback() {
            @Override
            public void onRange(long start, long end) {
                Calendar calFrom = LocaleHelper.instance.getLocaleCalendar();
                calFrom.setTimeInMillis(start);
                calFrom = AppUtils.startOfDay(calFrom);
                Calendar calTo = LocaleHelper.instance.getLocaleCalendar();
                calTo.setTimeInMillis(end);
                calTo = AppUtils.startOfDay(calTo);
                // The picker gives an exclusive end, and the report needs an inclusive last day.
                // An end of 1 Jan Y+1 becomes 31 Dec Y here.
                calTo.add(Calendar.DAY_OF_YEAR, -1);

                loadReportFor(GeneralReportActivity.this, calFrom.getTime(), calTo.getTime());
            }
        });

        // Конец initRangePicker

        // Load report for this year
        to.add(Calendar.DAY_OF_YEAR, -1);
        // The same one-day step back happens here for the first load. The picker is not affected,
        // because it already received `to` as a copied long value.
        loadReport(from.getTime(), to.getTime());
    }

    public final void loadReport(Date start, Date end) {
        // Old rows are cleared before both the online and the offline paths, so each load starts
        // from an empty table.
        reportTable.removeAllViews();

        if (isOnline()) {
            progressBar.setVisibility(View.VISIBLE);
            // The request carries the current session key from RequestManager along with the two
            // dates.
            GeneralReportRequest request = new GeneralReportRequest(start, end, RequestManager.getInstance().getSessionKey());
            reportLoader.loadPeriod(request, new Callback<Map<Date, GeneralReportItem>>() {
                @Override
                public void success(Map<Date, GeneralReportItem> report, Response response) {
                    GeneralReportActivity.showReportFor(GeneralReportActivity.this, report);
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the progress bar is hidden and the table stays empty, because it
                    // was cleared before the request.
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            // offline
            List<GeneralReportEntity> entities = ActiveQuery.from(GeneralReportEntity.class)
                    .where("Date >= ? AND Date <= ?", start.getTime(), end.getTime())
                    .execute();

            // A TreeMap keeps the offline rows in ascending date order. Two entities with the same
            // date leave only the one put last.
            Map<Date, GeneralReportItem> fakeReport = new TreeMap<>();

            for (GeneralReportEntity entity : entities) {
                GeneralReportItem item = new GeneralReportItem();
                item.fact = entity.fact;
                item.plan = entity.plan;
                item.expenses = entity.expenses;
                item.profit = entity.profit;
                fakeReport.put(entity.date, item);
            }

            showReport(fakeReport);
        }
    }

    /**
     * A static pass-through to the instance method, used from the period listener.
     */
    public static void loadReportFor(GeneralReportActivity activity, Date start, Date end) {
        activity.loadReport(start, end);
    }

    /**
     * A static pass-through used by the network success callback.
     */
    public static void showReportFor(GeneralReportActivity activity, Map<Date, GeneralReportItem> report) {
        activity.showReport(report);
    }

    public final void showReport(Map<Date, GeneralReportItem> report) {
        // Hiding the bar here covers the success path. The failure path hides it in its own
        // callback.
        progressBar.setVisibility(View.GONE);

        LayoutInflater inflater = LayoutInflater.from(this);

        // Add header row
        TableRow row = (TableRow) inflater.inflate(R.layout.view_report_table_row, reportTable, false);
        ((TextView) row.getChildAt(0)).setText(R.string.report_general_column_date);
        ((TextView) row.getChildAt(1)).setText(R.string.report_general_column_plan_income);
        ((TextView) row.getChildAt(2)).setText(R.string.report_general_column_fact_income);
        ((TextView) row.getChildAt(3)).setText(R.string.report_general_column_expence);
        ((TextView) row.getChildAt(4)).setText(R.string.report_general_column_income);

        ((TextView) row.getChildAt(0)).setTextSize(10);
        ((TextView) row.getChildAt(1)).setTextSize(10);
        ((TextView) row.getChildAt(2)).setTextSize(10);
        ((TextView) row.getChildAt(3)).setTextSize(10);
        ((TextView) row.getChildAt(4)).setTextSize(10);

        // The header cells get margins of this size on the left, top and bottom sides only. For
        // example, 1 dp at density 2 rounds to 2 px. Only the header row gets these margins and
        // the size-10 text.
        int border = Math.round(AppUtils.dpToPx(1.0F, this));
        ((TableRow.LayoutParams) row.getChildAt(0).getLayoutParams()).setMargins(border, border, 0, border);
        ((TableRow.LayoutParams) row.getChildAt(1).getLayoutParams()).setMargins(border, border, 0, border);
        ((TableRow.LayoutParams) row.getChildAt(2).getLayoutParams()).setMargins(border, border, 0, border);
        ((TableRow.LayoutParams) row.getChildAt(3).getLayoutParams()).setMargins(border, border, 0, border);
        ((TableRow.LayoutParams) row.getChildAt(4).getLayoutParams()).setMargins(border, border, 0, border);

        reportTable.addView(row);

        // Add data rows

        GeneralReportItem item;
        String planText;
        // Rows follow the map's key order. That order is ascending for the offline TreeMap and
        // whatever the loader's map gives when online.
        for (Date mapDate : report.keySet()) {
            row = (TableRow) inflater.inflate(R.layout.view_report_table_row, reportTable, false);
            item = report.get(mapDate);

            // Any date before the start of the current month shows "-" in the plan column. For
            // example, if the current month is March, a February row shows "-" while March and
            // later months show the formatted plan.
            if (mapDate.compareTo(AppUtils.startOfMonth(
                    LocaleHelper.instance.getLocaleCalendar()).getTime()) < 0) {
                planText = "-";
            } else {
                // All money columns are formatted with the currency of the master held in
                // GlobalData.
                planText = AppUtils.formatPrice(item.plan, GlobalData.getInstance().getMaster().currency);
            }

            ((TextView) row.getChildAt(0)).setText(new SimpleDateFormat(
                    "MMM", Locale.getDefault()).format(mapDate));
            ((TextView) row.getChildAt(1)).setText(planText);
            ((TextView) row.getChildAt(2)).setText(AppUtils.formatPrice(item.fact, GlobalData.getInstance().getMaster().currency));
            ((TextView) row.getChildAt(3)).setText(AppUtils.formatPrice(item.expenses, GlobalData.getInstance().getMaster().currency));
            ((TextView) row.getChildAt(4)).setText(AppUtils.formatPrice(item.profit, GlobalData.getInstance().getMaster().currency));

            reportTable.addView(row);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        // Items other than home return false and are not passed to the base class.
        return false;
    }

    /**
     * Starting the screen is handed to ActiveQuery.startActivity with this class.
     */
    public static void open(Activity activity) {
        ActiveQuery.startActivity(activity, GeneralReportActivity.class);
    }
}
