/*
 * Shows slots in pages of three days, lets the user page through them, and returns a DaySlotMap or
 * a picked date and time to the caller. onCreate reads the map from the launch intent, builds two
 * pager adapters over the same date range, and shows the all-slots adapter scrolled to the date
 * held in GlobalData. Employers get an action-bar toggle that swaps the pager between the two
 * adapters while keeping the page index. The save action sends the map back. The month action
 * opens MonthActivity, and its result scrolls the pager to the date it left in GlobalData.
 */
package ru.dalvetix.screens.discount;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.leeloostore.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import app.salon.ui.BaseActivity;
import app.availability.MasterSlotsLoader;
import app.availability.SlotFetcher;
import app.discount.ui.ThreeDaysFragment;
import app.discount.ui.ThreeDaysMasterFragment;
import app.util.AppUtils;
import app.util.CountryData;
import app.util.LocaleHelper;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.DaySlotMap;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.MasterSlot;
import ru.dalvetix.screens.MonthActivity;

public class ThreeDaysSelectionActivity extends BaseActivity implements ThreeDaysFragment.OnDaySelectedListener, app.booking.slots.ThreeDaysFragment.OnSlotSelectedListener {

    public ViewPager pager;
    public AllSlotsPagerAdapter allSlotsAdapter;
    public FreeSlotsPagerAdapter freeSlotsAdapter;
    public SlotFetcher slotsObserver;

    public MasterSlotsLoader dataObserver;
    public TextView freeSlotsLabel;
    public TextView allSlotsLabel;
    /**
     * Tracks which adapter the toggle last installed; it starts false because onCreate installs
     * allSlotsAdapter.
     */
    public boolean showingFreeSlots = false;

    /**
     * Both start() and the save action use this key, so the map the caller sends in comes back
     * under the same key.
     */
    public static final String EXTRA_DAY_SLOTS_MAP_KEY = ThreeDaysSelectionActivity.class.getName() + ".EXTRA_DAY_SLOTS_MAP";

    /**
     * Seeded in onCreate from the launch extra, or empty when there is none, and sent back whole
     * by the save action.
     */
    public DaySlotMap daySlotMap;

    @Override
    public void onDaySelected(Date date, Integer selectedTime) {
    }

    @Override
    public void onSlotSelected(Date date, MasterSlot masterSlot) {
    }

    /**
     * Request 1 is the MonthActivity launch; request 2 returns a picked date and time to this
     * screen's own caller. A cancelled result changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_CANCELED == resultCode) {
            return;
        }
        if (requestCode == 1) {
            // The picked date is not in the result intent; it is read from the GlobalData
            // singleton, which the month screen is expected to have set.
            Date chosenDate = GlobalData.getInstance().getDate();
            allSlotsAdapter.scrollToDate(chosenDate);
        }
        if (requestCode == 2) {
            Date chosenDate = GlobalData.getInstance().getDate();
            // Relies on a non-null result intent. The float time is divided by CountryData.ratio
            // and cast to int, which truncates; multiplying back on the next lines rounds the time
            // down to a whole step. With a ratio of 15, a time of 47 gives 3 steps and returns 45.
            Integer selectedTime = (int) (data.getFloatExtra("time", 0) / CountryData.ratio);

            // Stores a locale calendar set to the picked date in GlobalData before finishing, so
            // later screens that read the shared calendar see this date.
            Calendar mCalendar = LocaleHelper.instance.getLocaleCalendar();
            mCalendar.setTime(chosenDate);
            GlobalData.getInstance().setCalendar(mCalendar);

            Intent intent = new Intent();
            intent.putExtra("date_result", chosenDate.getTime());
            intent.putExtra("time", selectedTime * CountryData.ratio);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_days);
        initActionBar();

        // The extra is read back as a raw Map and wrapped in a new DaySlotMap; with no extra the
        // screen starts from an empty map.
        daySlotMap = getIntent().hasExtra(EXTRA_DAY_SLOTS_MAP_KEY) ?
                new DaySlotMap((Map) getIntent().getSerializableExtra(EXTRA_DAY_SLOTS_MAP_KEY)) : new DaySlotMap();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            // Only employers get the toggle view, so allSlotsLabel and freeSlotsLabel stay null
            // for other users and are only touched inside this branch.
            if (GlobalData.getInstance().getMaster().isEmployer()) {
                ViewGroup customView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_action_slots_toggle, null);
                ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                customView.setLayoutParams(layoutParams);
                actionBar.setCustomView(customView);
                actionBar.setDisplayShowCustomEnabled(true);
                allSlotsLabel = (TextView) customView.findViewById(R.id.show_all_slots);
                freeSlotsLabel = (TextView) customView.findViewById(R.id.show_free_slots);
                // The all-slots label shows first to match the adapter installed below; the two
                // labels are never visible together.
                freeSlotsLabel.setVisibility(View.GONE);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (GlobalData.getInstance().getMaster().isEmployer()) {
                            showingFreeSlots = !showingFreeSlots;
                            allSlotsLabel.setVisibility(showingFreeSlots ? View.GONE : View.VISIBLE);
                            freeSlotsLabel.setVisibility(showingFreeSlots ? View.VISIBLE : View.GONE);
                            // Both adapters are built with isDeactivated false, so each starts
                            // today with todayOffset 0 and has the same page count; the same index
                            // therefore shows the same three days after the swap.
                            int currentItem = pager.getCurrentItem();
                            pager.setAdapter(showingFreeSlots ? freeSlotsAdapter : allSlotsAdapter);
                            pager.setCurrentItem(currentItem);
                        }
                    }
                };
                freeSlotsLabel.setOnClickListener(listener);
                allSlotsLabel.setOnClickListener(listener);
            }
        }
        // Created before the pager and adapters; both get this activity and 0.
        slotsObserver = new SlotFetcher(this, 0);
        dataObserver = new MasterSlotsLoader(this, 0);

        pager = (ViewPager) findViewById(R.id.container);
        // The adapters are built after findViewById so allSlotsAdapter can keep the pager it needs
        // for scrollToDate.
        allSlotsAdapter = new AllSlotsPagerAdapter(getSupportFragmentManager(), pager, false);
        freeSlotsAdapter = new FreeSlotsPagerAdapter(getSupportFragmentManager(), pager, false);

        pager.setAdapter(allSlotsAdapter);
        Date chosenDate = GlobalData.getInstance().getDate();

        allSlotsAdapter.scrollToDate(chosenDate);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_three_days_discount, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // Hands back the map under EXTRA_DAY_SLOTS_MAP_KEY, the key start() uses, so the
            // caller reads it the same way it sent it.
            case R.id.action_save:
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DAY_SLOTS_MAP_KEY, daySlotMap);
                setResult(Activity.RESULT_OK, intent);
                finish();
                return true;
            // Opens the month picker with request code 1, which onActivityResult answers by
            // scrolling to the date GlobalData holds.
            case R.id.action_month:
                Intent monthIntent = new Intent(this, MonthActivity.class);
                monthIntent.putExtra("contact_id", 0);
                monthIntent.putExtra("event_id", 0);
                monthIntent.putExtra("duration", CountryData.ratio);
                startActivityForResult(monthIntent, 1);
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * When the map is null the extra is left out, and onCreate then starts from an empty
     * DaySlotMap. The result comes back to the caller under requestCode.
     */
    public static void start(Activity activity, DaySlotMap daySlotMap, int requestCode) {
        Intent intent = new Intent(activity, ThreeDaysSelectionActivity.class);

        if (daySlotMap != null) {
            intent.putExtra(EXTRA_DAY_SLOTS_MAP_KEY, daySlotMap);
        }

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Page i covers the three days starting (i - todayOffset) * 3 days after startDate, so page
     * todayOffset starts at startDate.
     */
    public class AllSlotsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Set when the adapter is built; every page date and scrollToDate are measured from this
         * moment.
         */
        public Date startDate = new Date();
        public int pageCount;
        public ViewPager pager;
        public int todayOffset;

        /**
         * Not deactivated: pages run from now to the range end, and todayOffset is 0. Deactivated:
         * pages run from the range start, and todayOffset is about a third of the page count, so
         * pages before it show earlier dates. With 90 pages, round(90 * 0.33333334) gives 30.
         */
        public AllSlotsPagerAdapter(FragmentManager fm, ViewPager pager, boolean isDeactivated) {
            super(fm);

            this.pager = pager;
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();

            end.setTime(AppUtils.getRangeEndDate());
            pageCount = AppUtils.daysBetween(start, end) / 3;
            todayOffset = Math.round(pageCount * 0.33333334f);

            if (isDeactivated) {
                start.setTime(AppUtils.getRangeStartDate());
                pageCount = AppUtils.daysBetween(start, end) / 3;
                todayOffset = Math.round(pageCount * 0.33333334f);
            } else {
                start.setTime(new Date());
                pageCount = AppUtils.daysBetween(start, end) / 3;
                todayOffset = 0;
            }
        }

        @Override
        public Fragment getItem(int i) {
            Calendar c = Calendar.getInstance();
            c.setTime(startDate);
            // With todayOffset 0, page 2 starts 6 days after startDate. With todayOffset 30, page
            // 28 starts 6 days before it.
            c.add(Calendar.DAY_OF_MONTH, (i - todayOffset) * 3);

            Date date = c.getTime();
            float duration = CountryData.ratio;

            Fragment fr = new ThreeDaysFragment();
            Bundle args = new Bundle();
            args.putLong("start_date", date.getTime());
            args.putInt("shift", 0);
            args.putInt("contact_id", 0);
            args.putFloat("duration", duration);
            fr.setArguments(args);
            return fr;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Both dates are cut to the start of the day before counting, so the time of day does not
         * change the page. If daysBetween gives 7 and todayOffset is 0, (0 + 7) / 3 gives page 2,
         * which covers days 6 to 8.
         */
        public void scrollToDate(Date date) {
            Date startDay = AppUtils.startOfDay(startDate);
            Date selectedDay = AppUtils.startOfDay(date);
            int daysFromStart = AppUtils.daysBetween(startDay, selectedDay);
            pager.setCurrentItem((todayOffset * 3 + daysFromStart) / 3);
        }
    }

    /**
     * Same page-to-date arithmetic as AllSlotsPagerAdapter, but each page is a
     * ThreeDaysMasterFragment. The pager argument is not kept, so this adapter has no
     * scrollToDate.
     */
    public class FreeSlotsPagerAdapter extends FragmentStatePagerAdapter {

        public Date startDate = new Date();
        public int pageCount;
        public int todayOffset;

        public FreeSlotsPagerAdapter(FragmentManager fm, ViewPager pager, boolean isDeactivated) {
            super(fm);

            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();

            // Starts from the range start; when not deactivated it is reset to now before the
            // pages are counted.
            start.setTime(AppUtils.getRangeStartDate());
            end.setTime(AppUtils.getRangeEndDate());

            if (isDeactivated) {
                start.setTime(AppUtils.getRangeStartDate());
                pageCount = AppUtils.daysBetween(start, end) / 3;
                todayOffset = Math.round(pageCount * 0.33333334f);
            } else {
                start.setTime(new Date());
                pageCount = AppUtils.daysBetween(start, end) / 3;
                todayOffset = 0;
            }
        }

        @Override
        public Fragment getItem(int i) {
            Calendar c = Calendar.getInstance();
            c.setTime(startDate);
            c.add(Calendar.DAY_OF_MONTH, (i - todayOffset) * 3);

            Date date = c.getTime();
            float duration = CountryData.ratio;

            Fragment fr = new ThreeDaysMasterFragment();
            Bundle args = new Bundle();
            args.putLong("start_date", date.getTime());
            args.putInt("shift", 0);
            args.putInt("contact_id", 0);
            args.putFloat("duration", duration);
            fr.setArguments(args);
            return fr;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
}
