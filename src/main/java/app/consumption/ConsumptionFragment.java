/*
 * Shows expenses month by month in a 1000-page ViewPager, where page 500 is the current month,
 * kept in step with a horizontal month date picker. Picking a day stores it as selectedDate and
 * animates the pager to that month's page. Swiping the pager fades the picker text and moves the
 * picker to the month being shown. The scrolledByUser flag keeps these two paths from feeding each
 * other. The options menu's add item opens the add-expense screen for selectedDate.
 */
package app.consumption;

import androidx.fragment.app.FragmentStatePagerAdapter;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.leeloostore.R;

import java.util.Calendar;
import java.util.Date;

import app.ui.base.ViewHolder;
import app.ui.base.ViewHolderFragment;
import app.util.AppUtils;

import ru.dalvetix.screens.consumption.AddConsumptionActivity;
import ru.dalvetix.view.HorizontalMonthDatePicker;

public class ConsumptionFragment extends ViewHolderFragment implements CalendarView.OnDateChangeListener {

    /**
     * Starts as the beginning of today and changes only in onSelectedDayChange;
     * launchAddConsumption uses it as the new expense's date.
     */
    public Date selectedDate = AppUtils.startOfDay(Calendar.getInstance()).getTime();
    /**
     * Defaults to false. It is cleared before a picker-driven scroll so the page listeners do not
     * push intermediate months back into the picker, and set again once the pager settles.
     */
    public boolean scrolledByUser;

    @Override
    public ViewHolder createHolder(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_consumption, container, false);
        return new ConsumptionViewHolder(v);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getActionBar() returns null when the activity has no action bar, so the custom-view flag
        // is then skipped.
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onDestroyView() {
        ((ConsumptionViewHolder) holder).pager.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, dayOfMonth);
        cal = AppUtils.startOfDay(cal);
        selectedDate = cal.getTime();
        // Stops the animated scroll started below from overwriting the date the user just picked.
        scrolledByUser = false;
        // Page 500 is the current month
        Calendar now = Calendar.getInstance();
        // The difference is counted in whole months, e.g. with "now" in month 1 of year Y and a
        // pick in month 11 of year Y-1: (Y-1)*12+11 - (Y*12+1) = -2, so the pager goes to page
        // 498.
        int monthDiff = cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH)
                - (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH));
        ((ConsumptionViewHolder) holder).pager.setCurrentItem(monthDiff + 500, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ConsumptionViewHolder) holder).pager.setAdapter(new MonthPagerAdapter(getChildFragmentManager()));
        ((ConsumptionViewHolder) holder).pager.setCurrentItem(500, false);
        ((ConsumptionViewHolder) holder).pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the left-hand page. Once more than half of the next page is visible,
                // the picker already shows the upcoming month.
                if (positionOffset > 0.5) {
                    position++;
                }

                Calendar cal = Calendar.getInstance();
                // Page month = current month + (position - 500), e.g. position 499 with offset 0.7
                // becomes 500, which is this month.
                cal.add(Calendar.MONTH, position - 500);

                // Alpha is 1 at offsets 0 and 1 and 0 halfway, e.g. offset 0.25 gives |0.25-0.5|*2
                // = 0.5. The label fades out and back in around the point where it switches month.
                float alpha = Math.abs(Math.abs(positionOffset) - 0.5f) * 2;
                ((ConsumptionViewHolder) holder).datePicker.setTextAlpha(alpha);
                if (scrolledByUser) {
                    ((ConsumptionViewHolder) holder).datePicker.setDate(cal.getTime());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any scroll ending in idle, including the animated one from onSelectedDayChange,
                // turns syncing from pager to picker back on.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    scrolledByUser = true;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Same month arithmetic as onPageScrolled. Full alpha is restored even when the
                // date is not changed.
                if (scrolledByUser) {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.MONTH, position - 500);
                    ((ConsumptionViewHolder) holder).datePicker.setDate(cal.getTime());
                }

                ((ConsumptionViewHolder) holder).datePicker.setTextAlpha(1.0F);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.consumption_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The date passed to launchAddConsumption is selectedDate, not the month of the visible
        // page.
        if (item.getItemId() == R.id.action_add_consumption) {
            // Opening the add screen goes through runIfSubscribed with the "expenses" key. The result
            // of super is returned even when this item was handled.
            runIfSubscribed("expenses", this::launchAddConsumption);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void bindHolder(View view) {
        ((ConsumptionViewHolder) holder).datePicker.setOnDateChangedListener(this);
        setHasOptionsMenu(true);
    }

    @Override
    public String getScreenName() {
        return "ConsumptionFragment";
    }

    public final void launchAddConsumption() {
        // null takes the slot in which ConsumptionPageFragment passes a tapped expense, and
        // selectedDate is sent as epoch millis.
        AddConsumptionActivity.start(ConsumptionFragment.this, null, ConsumptionFragment.this.selectedDate.getTime(), 1);
    }

    @Override
    public void onDetach() {
        // Reverses the custom-display flag turned on in onAttach.
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
        }
        super.onDetach();
    }

    /**
     * Adapter that returns a page fragment for each month; page 500 is the current month.
     */
    public class MonthPagerAdapter extends FragmentStatePagerAdapter {

        public MonthPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each page gets a new ConsumptionPageFragment with its month as a millisecond timestamp
         * in ARG_DATE.
         */
        @Override
        public Fragment getItem(int position) {

            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, position - 500);

            Fragment fragment = new ConsumptionPageFragment();
            Bundle args = new Bundle();

            AppUtils.startOfDay(cal);

            // ConsumeLoader keeps only the month of this value (it moves to day 1), so the time of
            // day does not change which expenses a page shows.
            args.putLong(ConsumptionPageFragment.ARG_DATE, cal.getTimeInMillis());
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Pages 0..999 cover months -500..+499 around the current month, about 41 years each
            // way.
            return 1000;
        }
    }

    public class ConsumptionViewHolder extends ViewHolder {

        public ViewPager pager;
        public HorizontalMonthDatePicker datePicker;

        public ConsumptionViewHolder(View v) {
            super(v);
            datePicker = (HorizontalMonthDatePicker) v.findViewById(R.id.date_picker);
            pager = (ViewPager) v.findViewById(R.id.pager);
        }
    }
}
