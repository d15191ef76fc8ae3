/*
 * Shows an income report for a day, week, month or year. The segment buttons and the period picker
 * each work out a start and an exclusive end in startDate and endDate. showPeriod then records the
 * mode, updates the picker and puts a fresh IncomeReportFragment with those bounds into the child
 * container. Picking employees from the options menu rewrites the label and reloads the current
 * period. All of these paths share startDate, endDate and periodMode.
 */
package app.client.ui;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.callbacks.RangeCallback;
import app.master.EmployeeSelectionHelper;
import app.util.AppUtils;
import app.util.LocaleHelper;

import app.db.ActiveQuery;

import com.leeloostore.R;

import java.util.Calendar;
import java.util.List;

import rx.functions.Func1;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.view.HorizontalPeriodPickerView;

/**
 * Фрагмент, отображающий отчеты
 */
public class ReportFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Child fragment manager set in onCreate; showPeriod uses it, so showPeriod cannot run before
     * onCreate.
     */
    public FragmentManager fragmentManager;

    public HorizontalPeriodPickerView periodPicker;
    /**
     * Mode last passed to showPeriod; onClick compares against it so that tapping the active
     * segment does not reload the report.
     */
    public HorizontalPeriodPickerView.PeriodMode periodMode = HorizontalPeriodPickerView.PeriodMode.PERIOD_MODE_DAY;
    public Button dayButton;
    public Button weekButton;
    public Button monthButton;
    public Button yearButton;
    public TextView masterLabel;

    /**
     * Bounds of the shown period, with the end exclusive; onClick replaces both, the picker
     * callback moves them and the employee listener reloads with them.
     */
    public Calendar startDate = LocaleHelper.instance.getLocaleCalendar();
    public Calendar endDate = LocaleHelper.instance.getLocaleCalendar();

    public EmployeeSelectionHelper masterSelector;

    /**
     * отобразить отчет на дату
     *
     * @param mode      режим отображения даты (день, неделя, месяц, год)
     * @param startDate дата начала периода
     * @param endDate   дата конца периода
     */
    public final void showPeriod(HorizontalPeriodPickerView.PeriodMode mode, long startDate, long endDate) {
        this.periodMode = mode;

        periodPicker.setPeriod(startDate, endDate);
        periodPicker.setMode(mode);
        // The picker works with an exclusive end, but the report gets the last day itself: for
        // March, start 1 March and end 1 April become 1 March to 31 March. Equal bounds are passed
        // on unchanged.
        if (startDate != endDate) {
            // уменьшить дату на день т.к. конечная дата всегда следующий день
            Calendar calendar = Calendar.getInstance();
            // The default calendar, not LocaleHelper's, is used here only to step the timestamp
            // back one day.
            calendar.setTimeInMillis(endDate);
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            endDate = calendar.getTimeInMillis();
        }

        // A new report fragment is made on each call, and replace drops whichever one the
        // container held before.
        IncomeReportFragment fragment = new IncomeReportFragment();
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putLong("arg_period_start", startDate);
        fragmentArgs.putLong("arg_period_end", endDate);
        fragment.setArguments(fragmentArgs);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragments_container_report, fragment, null);
        transaction.commit();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // With no action bar, the custom view setting is skipped.
        final ActionBar actionBar = getActivity().getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Both bounds are rebuilt from fresh calendars on every click, before any mode check
        // below.
        startDate = LocaleHelper.instance.getLocaleCalendar();
        endDate = LocaleHelper.instance.getLocaleCalendar();
        HorizontalPeriodPickerView.PeriodMode newMode = null;
        switch (v.getId()) {
            case R.id.btn_segment_day:
                dayButton.setSelected(true);
                weekButton.setSelected(false);
                monthButton.setSelected(false);
                yearButton.setSelected(false);

                // Day: the end is the start plus one day, keeping the time of day, e.g. today
                // 10:00 to tomorrow 10:00.
                endDate.add(Calendar.DATE, 1);
                newMode = HorizontalPeriodPickerView.PeriodMode.PERIOD_MODE_DAY;
                // Tapping the segment already shown returns after setting the button states,
                // without reloading; the same check follows each case.
                if (periodMode == newMode) {
                    return;
                }
                break;
            case R.id.btn_segment_month:
                dayButton.setSelected(false);
                weekButton.setSelected(false);
                monthButton.setSelected(true);
                yearButton.setSelected(false);

                // Month: the start moves to day 1 and the end to the same day a month on, so 15
                // February gives 1 February to 1 March.
                startDate.set(Calendar.DATE, 1);
                endDate = (Calendar) startDate.clone();
                endDate.add(Calendar.MONTH, 1);
                newMode = HorizontalPeriodPickerView.PeriodMode.PERIOD_MODE_MONTH;
                if (periodMode == newMode) {
                    return;
                }
                break;
            case R.id.btn_segment_week:
                dayButton.setSelected(false);
                weekButton.setSelected(true);
                monthButton.setSelected(false);
                yearButton.setSelected(false);

                // Weeks begin on Monday here, so this moves back to the Monday of today's week,
                // or stays on today when it is a Monday.
                startDate.setFirstDayOfWeek(Calendar.MONDAY);
                startDate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                endDate = (Calendar) startDate.clone();
                // The end is the following Monday, one week after the start.
                endDate.add(Calendar.WEEK_OF_YEAR, 1);
                newMode = HorizontalPeriodPickerView.PeriodMode.PERIOD_MODE_WEEK;
                if (periodMode == newMode) {
                    return;
                }
                break;
            case R.id.btn_segment_year:
                dayButton.setSelected(false);
                weekButton.setSelected(false);
                monthButton.setSelected(false);
                yearButton.setSelected(true);

                // Year: 1 January of this year to 1 January of the next.
                startDate.set(Calendar.DAY_OF_YEAR, 1);
                endDate = (Calendar) startDate.clone();
                endDate.add(Calendar.YEAR, 1);
                newMode = HorizontalPeriodPickerView.PeriodMode.PERIOD_MODE_YEAR;
                if (periodMode == newMode) {
                    return;
                }
                break;
            // Clicks from any other view are ignored.
            default:
                return;
        }

        // Passes the exclusive end; showPeriod steps it back a day for the report.
        showPeriod(newMode, startDate.getTimeInMillis(), endDate.getTimeInMillis());
    }

    @Override
    public String getScreenName() {
        return "ReportFragment";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to the employee helper after the base class sees it.
        masterSelector.handleEmployeeResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getChildFragmentManager();

        // When employees are chosen, the label lists their names joined with ", " and the report
        // is rebuilt for the current mode and bounds, so it reflects the new choice.
        masterSelector = new EmployeeSelectionHelper(this, new EmployeeSelectionHelper.SelectionListener() {
            @Override
            public void onMastersSelected(final List<Master> selectedEmployees) {
                masterLabel.setText(getString(R.string.employee_selected,
                        AppUtils.join(AppUtils.map(
                                selectedEmployees,
                                (Func1<Master, String>) Master::getName), ", ")));

                showPeriod(periodMode, startDate.getTimeInMillis(), endDate.getTimeInMillis());
            }
        }, true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The employee-choice item is added before the base class handles the menu.
        masterSelector.addChooseEmployerItem(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);

        periodPicker = (HorizontalPeriodPickerView) view.findViewById(R.id.period_picker);
        // When the user steps the picker, both fields take the new bounds and the report reloads
        // in the current mode; the calendar round trip leaves the millisecond values unchanged.
        periodPicker.setOnPeriodChangedListener(new RangeCallback() {
            @Override
            public void onRange(long start, long end) {
                Calendar startCal = Calendar.getInstance();
                startCal.setTimeInMillis(start);
                Calendar endCal = Calendar.getInstance();
                endCal.setTimeInMillis(end);

                startDate.setTimeInMillis(start);
                endDate.setTimeInMillis(end);
                showPeriod(periodMode, startCal.getTime().getTime(), endCal.getTime().getTime());
            }
        });

        dayButton = (Button) view.findViewById(R.id.btn_segment_day);
        weekButton = (Button) view.findViewById(R.id.btn_segment_week);
        monthButton = (Button) view.findViewById(R.id.btn_segment_month);
        yearButton = (Button) view.findViewById(R.id.btn_segment_year);

        masterLabel = (TextView) view.findViewById(R.id.selected_master);
        // With no master, the label keeps its layout state; an employer with a current employee
        // sees the stored employee selection; everyone else has the label hidden.
        if (GlobalData.getInstance().getMaster() != null) {
            if (ActiveQuery.isEmployer() && GlobalData.getInstance().getCurrentEmployee() != null) {

                masterLabel.setText(getString(R.string.employee_selected,
                        AppUtils.join(AppUtils.map(EmployeeSelectionHelper.loadSelectedMasters(getActivity()),
                                (Func1<Master, String>) Master::getName), ", ")));
            } else {
                masterLabel.setVisibility(View.GONE);
            }
        }

        dayButton.setOnClickListener(this);
        weekButton.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        yearButton.setOnClickListener(this);


        // The opening state is the current month, started through showPeriod so periodMode becomes
        // MONTH, matching the segment selected just below.
        startDate.set(Calendar.DATE, 1);
        endDate = (Calendar) startDate.clone();
        endDate.add(Calendar.MONTH, 1);
        showPeriod(HorizontalPeriodPickerView.PeriodMode.PERIOD_MODE_MONTH, startDate.getTimeInMillis(), endDate.getTimeInMillis());

        dayButton.setSelected(false);
        weekButton.setSelected(false);
        monthButton.setSelected(true);
        yearButton.setSelected(false);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item goes to the employee helper first, then to the base class.
        masterSelector.onChooseEmployerSelected(item);
        return super.onOptionsItemSelected(item);
    }
}
