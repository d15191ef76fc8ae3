/*
 * Shows a pager of three-day time grids and returns the time slot the user picks to the activity
 * that started it. DayPagerAdapter builds one ThreeDaysTimeSelectionFragment per page, and page N
 * starts (N - offset) * 3 days after the adapter's base date. The fragments report a chosen slot
 * back through onSlotSelected. That method stores the slot's start in GlobalData, puts the start
 * plus the slot count into the result Intent, and finishes. onCreate opens the pager on the page
 * holding the date currently kept in GlobalData.
 */
package ru.dalvetix.screens.smsspam.list.time;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.leeloostore.R;

import java.util.Calendar;
import java.util.Date;

import app.salon.ui.BaseActivity;
import app.timeselect.ThreeDaysTimeSelectionFragment;
import app.util.AppUtils;
import app.util.CountryData;

import ru.dalvetix.model.GlobalData;

/**
 * Callers launch this with start() and read the picked date back with getSelectedDate() in their
 * onActivityResult.
 */
public class ThreeDaysTimeSelectionActivity extends BaseActivity
        implements ThreeDaysTimeSelectionFragment.OnTimeSelectedListener
{
    ////////// Inner class /////////////////////////////////////////////////////////////////////////

    public class DayPagerAdapter extends FragmentStatePagerAdapter
    {
        ////////// Constructors ////////////////////////////////////////////////////////////////////

        public DayPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, boolean isFirstElementToday)
        {
            // Works out how many three-day pages fit before the range end, and which page stands
            // for the base date.
            super(fragmentManager);

            this.viewPager = viewPager;

            Calendar currDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            currDate.setTime(AppUtils.getRangeStart());
            endDate.setTime(AppUtils.getRangeEnd());
            int firstPage;
            // With isFirstElementToday, pages are counted from the range start and the first page
            // sits about a third of the way in. For example, 90 days gives count 30 and firstPage
            // round(10.0000002) = 10. Otherwise pages are counted from now and firstPage is 0.
            if (isFirstElementToday)
            {
                currDate.setTime(AppUtils.getRangeStart());
                // Integer division drops leftover days, so 89 days yields 29 pages.
                count = AppUtils.daysBetween(currDate, endDate) / 3;
                firstPage = Math.round(count * 0.33333334f);
            }
            else
            {
                currDate.setTime(new Date());
                count = AppUtils.daysBetween(currDate, endDate) / 3;
                firstPage = 0;
            }
            // getItem and onCreate both subtract or add offset, so the page at index offset always
            // starts on baseDate.
            offset = firstPage;
        }

        ////////// Public methods //////////////////////////////////////////////////////////////////

        @Override
        public Fragment getItem(int position)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(baseDate);
            // With offset 0, position 2 starts 6 days after baseDate. Positions below offset give
            // earlier dates.
            calendar.add(Calendar.DAY_OF_MONTH, (position - offset) * 3);
            Date startDate = calendar.getTime();
            float duration = CountryData.ratio;

            Fragment fragment = new ThreeDaysTimeSelectionFragment();
            Bundle args = new Bundle();
            args.putLong("start_date", startDate.getTime());
            // The fragment gets its start as epoch milliseconds, zero for shift and contact_id,
            // and CountryData.ratio as its duration.
            args.putInt("shift", 0);
            args.putInt("contact_id", 0);
            args.putFloat("duration", duration);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount()
        {
            return count;
        }

        ////////// Members /////////////////////////////////////////////////////////////////////////

        public Date baseDate = new Date();
        public ViewPager viewPager;
        public int count;
        public int offset;
    }

    ////////// Public methods //////////////////////////////////////////////////////////////////////

    public static Date getSelectedDate(Intent resultData)
    {
        // Reads the Date that onSlotSelected stored under EXTRA_DATE_RESULT as a Serializable
        // extra.
        return (Date) resultData.getSerializableExtra(EXTRA_DATE_RESULT);
    }

    ////////// Implements OnTimeSelectedListener methods ///////////////////////////////////////////

    @Override
    public void onSlotSelected(Date start, int slots)
    {
        int duration = slots;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        // The slot start is kept in GlobalData. The returned date is the start advanced by
        // AppUtils.addDuration by the number of slots.
        GlobalData.getInstance().setCalendar(calendar);
        Intent data = new Intent();
        data.putExtra(EXTRA_DATE_RESULT, AppUtils.addDuration(start, duration));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    ////////// Implements Activity methods /////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_three_days);
        setActionBarTitle(getString(R.string.title_activity_three_days));

        pager = findViewById(R.id.container);
        // Passing false makes offset 0, so pages count forward from now.
        adapter = new DayPagerAdapter(getSupportFragmentManager(), pager, false);
        pager.setAdapter(adapter);

        // Turns the date held in GlobalData into a page index. For example, 7 whole days after
        // baseDate gives 7 / 3 + 0 = page 2.
        Date currDate = GlobalData.getInstance().getDate();
        int daysSinceCurr =
                AppUtils.daysBetween(AppUtils.startOfDay(adapter.baseDate), AppUtils.startOfDay(currDate));
        // The adapter must already be attached to the pager, or setCurrentItem would have no pages
        // to move to.
        adapter.viewPager.setCurrentItem(daysSinceCurr / 3 + adapter.offset);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                // The Up button acts like Back and sets no result here.
                onBackPressed();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    ////////// Static methods //////////////////////////////////////////////////////////////////////

    private static final String EXTRA_DATE_RESULT = "date_result";

    /**
     * Opens the picker for a result under the caller's requestCode.
     */
    public static void start(Activity act, int requestCode)
    {
        Intent intent = new Intent(act, ThreeDaysTimeSelectionActivity.class);
        act.startActivityForResult(intent, requestCode);
    }

    ////////// Members /////////////////////////////////////////////////////////////////////////////

    public DayPagerAdapter adapter;
    public ViewPager pager;
}
