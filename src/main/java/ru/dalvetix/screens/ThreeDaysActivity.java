/*
 * Picks a date and time slot for a booking and returns it to the caller as "date_result" in
 * milliseconds and "time" as the slot times CountryData.ratio. A ViewPager shows three days per
 * page: AllSlotsPagerAdapter supplies ThreeDaysFragment pages, and FreeSlotsPagerAdapter, which a
 * master can toggle to, supplies app.booking.slots.ThreeDaysFragment pages. The activity
 * implements the listener of each fragment type. The month menu opens MonthActivity as request 1;
 * afterwards a master continues to TimeChooseMasterActivity as request 2. Each path that picks a
 * slot ends in finishWithResult.
 */
package ru.dalvetix.screens;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import app.storage.SalonUtils;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import app.salon.ui.BaseActivity;
import app.client.ui.ThreeDaysFragment;
import app.availability.MasterSlotsLoader;
import app.availability.SlotLoader;
import app.util.AppUtils;
import app.util.CountryData;
import app.util.LocaleHelper;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Discount;
import ru.dalvetix.model.EventService;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.MasterSlot;
import ru.dalvetix.screens.timechoosermaster.TimeChooseMasterActivity;

public class ThreeDaysActivity extends BaseActivity implements ThreeDaysFragment.OnDaySelectedListener,
        app.booking.slots.ThreeDaysFragment.OnSlotSelectedListener {

    /**
     * Filled from the "services" extra; in this class it is only used to collect discounts.
     */
    public ArrayList<EventService> services;
    public int contactId;
    public float duration;
    public int eventId;
    public SlotLoader slotFinder;
    public MasterSlotsLoader contactFilter;
    public AllSlotsPagerAdapter allSlotsAdapter;
    public FreeSlotsPagerAdapter freeSlotsAdapter;
    public ViewPager pager;
    /**
     * Active discounts of every service, appended service by service, so a discount returned for
     * two services appears twice; hasDiscount only needs one match.
     */
    public ArrayList<Discount> discounts;
    /**
     * false means allSlotsAdapter is on the pager, true means freeSlotsAdapter.
     */
    public boolean showFreeSlots;
    public TextView allSlotsToggle;
    public TextView freeSlotsToggle;

    public ThreeDaysActivity() {
        this.contactId = 0;
        this.duration = 0.0f;
        this.eventId = 0;
        new Date();
        this.showFreeSlots = false;
        this.discounts = new ArrayList();
        this.services = new ArrayList();
    }

    /**
     * Stores the date in the global calendar before returning, then sends the date as epoch
     * milliseconds and the slot scaled by CountryData.ratio. The request 2 branch of
     * onActivityResult undoes that scaling before it calls this method.
     */
    public final void finishWithResult(Date date, Integer slot) {
        Calendar calendar = LocaleHelper.instance
                .getLocaleCalendar();
        calendar.setTime(date);
        GlobalData.getInstance().setCalendar(
                calendar);
        Intent result = new Intent();
        result.putExtra("date_result", date.getTime());
        result.putExtra("time", CountryData.ratio * slot);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onDaySelected(Date date, Integer slot) {
        finishWithResult(date, slot);
    }

    /**
     * Returns true at the first discount that reports the slot as available on that date, and
     * false when the list is empty or nothing matches.
     */
    public boolean hasDiscount(Date date, int slot) {
        Iterator it = this.discounts.iterator();
        while (it.hasNext()) {
            if (((Discount) it.next()).isSlotAvailable(date, slot)) {
                return true;

            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled month or time screen leaves this screen open on the page it already showed.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 1) {
                // Request 1 comes from the month menu item, and the chosen date is read from
                // GlobalData rather than from data.
                Date date = GlobalData.getInstance().getDate();
                this.allSlotsAdapter.scrollToDate(date);
                // Only a master goes on to pick a time. The boolean tells that screen whether this
                // one was started with a "time_choose_type" extra, and that screen answers as
                // request 2.
                if (SalonApp.instance.isMaster()) {
                    TimeChooseMasterActivity.startChoose(this, this.eventId,
                            this.contactId, this.duration, date,
                            getIntent().hasExtra("time_choose_type"),
                            2);
                }
            }
            if (requestCode == 2) {
                // The float "time" is divided by CountryData.ratio and cast to int, which
                // truncates toward zero. A time that falls inside a slot therefore maps to the
                // start of that slot before finishWithResult scales it back.
                finishWithResult(GlobalData.getInstance().getDate(),
                        Integer.valueOf((int) (data.getFloatExtra("time", 0.0f) / CountryData.ratio)));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_days);
        // A missing id defaults to CountryData.NO_ID and a missing duration to 0. The month screen
        // is later given the same three values.
        this.contactId = getIntent().getIntExtra("contact_id",
                CountryData.NO_ID);
        this.duration = getIntent().getFloatExtra("duration", 0.0f);
        this.eventId = getIntent().getIntExtra("event_id", CountryData.NO_ID);
        this.services = (ArrayList) getIntent().getSerializableExtra(
                "services");
        // A missing "services" extra becomes an empty list, so the discount pass below adds
        // nothing.
        if (this.services == null) {
            this.services = new ArrayList();
        }
        this.discounts.clear();
        AppUtils.forEach(this.services, service -> {
            ThreeDaysActivity.this.discounts.addAll(SalonUtils.getActiveDiscounts(service.service_id));
        });
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            // The slots toggle appears only for a master who has a contact. Without it,
            // showFreeSlots stays false and the pager keeps allSlotsAdapter.
            if (SalonApp.instance.isMaster()
                    && this.contactId != CountryData.NO_ID) {
                ViewGroup customActionBarView = (ViewGroup) LayoutInflater
                        .from(this).inflate(R.layout.view_action_slots_toggle, null);
                customActionBarView.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
                actionBar.setCustomView(customActionBarView);
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setTitle(R.string.title_activity_three_days);
                this.allSlotsToggle = (TextView) customActionBarView
                        .findViewById(R.id.show_all_slots);
                this.freeSlotsToggle = (TextView) customActionBarView
                        .findViewById(R.id.show_free_slots);
                // Hidden at start to match showFreeSlots being false. After that, exactly one of
                // the two labels is visible, and tapping it switches the mode.
                this.freeSlotsToggle.setVisibility(View.GONE);
                View.OnClickListener onClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (SalonApp.instance.isMaster()) {
                            ThreeDaysActivity.this.showFreeSlots = !ThreeDaysActivity.this
                                    .showFreeSlots;
                            ThreeDaysActivity.this.allSlotsToggle
                                    .setVisibility(ThreeDaysActivity.this.showFreeSlots ? View.GONE : View.VISIBLE);
                            ThreeDaysActivity.this.freeSlotsToggle
                                    .setVisibility(ThreeDaysActivity.this.showFreeSlots ? View.VISIBLE : View.GONE);

                            // Keeping the page index works because, for a master, both adapters
                            // count pages over the same minimum-to-maximum date range, use the
                            // same centerPage and start at the moment they were built, so one
                            // index covers the same three days in either adapter.
                            int currentPage = pager.getCurrentItem();

                            pager.setAdapter(
                                    !showFreeSlots ? allSlotsAdapter : freeSlotsAdapter);
                            pager.setCurrentItem(currentPage);
                        }


                    }
                };
                this.freeSlotsToggle.setOnClickListener(onClickListener);
                this.allSlotsToggle.setOnClickListener(onClickListener);
            }
        }
        this.slotFinder = new SlotLoader(this, this.contactId, this.eventId,
                this.duration);
        this.contactFilter = new MasterSlotsLoader(this,
                this.contactId);
        this.pager = (ViewPager) findViewById(R.id.container);
        this.allSlotsAdapter = new AllSlotsPagerAdapter(
                getSupportFragmentManager(), this.pager, SalonApp.instance
                .isMaster());
        this.freeSlotsAdapter = new FreeSlotsPagerAdapter(
                getSupportFragmentManager(), this.pager);

        // The pager starts on all slots and opens at the date held in GlobalData.
        this.pager.setAdapter(this.allSlotsAdapter);
        Date date = GlobalData.getInstance().getDate();
        this.allSlotsAdapter.scrollToDate(date);
        logScreenStart();
    }

    /**
     * Used by the OK button of the occupied-slot dialog in onSlotSelected.
     */
    public static void finishFromDialog(ThreeDaysActivity currentActivity, Date date, Integer slotIndex) {
        currentActivity.finishWithResult(date, slotIndex);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_three_days, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The month screen receives the same contact, duration and event id, and its answer
            // returns here as request 1.
            case R.id.action_month:
                Intent intent = new Intent(this, MonthActivity.class);
                intent.putExtra("contact_id", this.contactId);
                intent.putExtra("duration", this.duration);
                intent.putExtra("event_id", this.eventId);
                startActivityForResult(intent, 1);
                return true;
            case android.R.id.home:
                // Finishing without setResult hands RESULT_CANCELED back to the caller.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSlotSelected(final Date date, final MasterSlot slot) {
        // A slot that the client already occupies needs confirmation. OK returns the slot anyway
        // through finishFromDialog, while cancel only closes the dialog and keeps this screen
        // open.
        if (slot.consumer_occupied) {
            new AlertDialog.Builder(this).setTitle(R.string.title_activity_three_days)
                    .setMessage(R.string.create_event_customer_occupied)
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ThreeDaysActivity.finishFromDialog(ThreeDaysActivity.this,
                                            date, slot.slot);
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
            return;
        }
        finishWithResult(date, slot.slot);
    }

    /**
     * Page centerPage starts at startDate. Page p starts (p - centerPage) * 3 days from it, and
     * getCount() returns pageCount.
     */
    public class AllSlotsPagerAdapter extends FragmentStatePagerAdapter {

        public Date startDate;
        public int pageCount;
        public int centerPage;
        /**
         * Kept so that scrollToDate can move the pager this adapter feeds.
         */
        public ViewPager pager;

        public AllSlotsPagerAdapter(FragmentManager fm, ViewPager pager, boolean isMaster) {
            super(fm);
            this.startDate = new Date();
            this.pager = pager;

            Calendar startCalendar = Calendar
                    .getInstance();
            Calendar endCalendar = Calendar
                    .getInstance();
            endCalendar.setTime(AppUtils.getMaxDate());
            this.pageCount = AppUtils.daysBetween(startCalendar, endCalendar) / 3;
            this.centerPage = Math.round(pageCount * 0.33333334f);

            // A master pages from the minimum to the maximum date, with centerPage at pageCount
            // divided by 3 and rounded: 270 days give pageCount 90 and centerPage 30, and 272 days
            // still give 90 because the division drops the remainder. Anyone else pages from today
            // to the maximum date with centerPage 0, so no page lies before today.
            if (isMaster) {
                startCalendar = Calendar
                        .getInstance();
                startCalendar.setTime(AppUtils.getMinDate());
                this.pageCount = AppUtils.daysBetween(startCalendar, endCalendar) / 3;
                this.centerPage = Math.round(pageCount * 0.33333334f);
            } else {
                startCalendar = Calendar
                        .getInstance();
                startCalendar.setTime(new Date());
                this.pageCount = AppUtils.daysBetween(startCalendar, endCalendar) / 3;
                this.centerPage = 0;
            }

        }

        @Override
        public int getCount() {
            return this.pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            Calendar c = Calendar.getInstance();
            c.setTime(this.startDate);
            // With centerPage 30, position 32 starts 6 days after startDate and position 28 starts
            // 6 days before it. shift is always 0 and eventId is not passed, so each page gets
            // only its start date, the contact and the duration.
            c.add(Calendar.DAY_OF_MONTH, (position - centerPage) * 3);
            Fragment fragment = new ThreeDaysFragment();
            Bundle args = new Bundle();
            args.putLong("start_date", c.getTime().getTime());
            args.putInt("shift", 0);
            args.putInt("contact_id", ThreeDaysActivity.this.contactId);
            args.putFloat("duration", ThreeDaysActivity.this.duration);
            fragment.setArguments(args);
            return fragment;
        }

        public void scrollToDate(Date date) {
            int dayNum = AppUtils.daysBetween(AppUtils.toCalendar(this.startDate),
                    AppUtils.toCalendar(date));
            // The page is the day offset from page 0 divided by 3. With centerPage 30, a date 7
            // days after startDate gives (90 + 7) / 3 = 32, the page covering days 6 to 8; a date
            // 4 days before gives 86 / 3 = 28, covering days -6 to -4. Integer division truncates
            // toward zero, so with centerPage 0 a date 2 days back gives page 0.
            this.pager.setCurrentItem((this.centerPage * 3 + dayNum) / 3);
        }
    }

    /**
     * Pages like the master case of AllSlotsPagerAdapter, from the minimum to the maximum date
     * with centerPage at a third of pageCount. Its pages are the fragment type whose listener this
     * activity implements as onSlotSelected.
     */
    public class FreeSlotsPagerAdapter extends FragmentStatePagerAdapter {

        public Date startDate = new Date();
        public int pageCount;
        public int centerPage;

        public FreeSlotsPagerAdapter(FragmentManager fm, ViewPager pager) {
            super(fm);
            Calendar startCalendar = Calendar
                    .getInstance();
            Calendar endCalendar = Calendar
                    .getInstance();
            startCalendar.setTime(AppUtils.getMinDate());
            endCalendar.setTime(AppUtils.getMaxDate());
            this.pageCount = AppUtils.daysBetween(startCalendar, endCalendar) / 3;
            this.centerPage = Math.round(pageCount * 0.33333334f);
        }

        @Override
        public int getCount() {
            return this.pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            Calendar c = Calendar.getInstance();
            c.setTime(this.startDate);
            // Page p starts (p - centerPage) * 3 days from the time this adapter was built, as in
            // the other adapter.
            c.add(Calendar.DAY_OF_MONTH, (position - centerPage) * 3);
            Fragment fragment = new app.booking.slots.ThreeDaysFragment();
            Bundle args = new Bundle();
            args.putLong("start_date", c.getTime().getTime());
            args.putInt("shift", 0);
            args.putInt("contact_id", ThreeDaysActivity.this.contactId);
            args.putFloat("duration", ThreeDaysActivity.this.duration);
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
