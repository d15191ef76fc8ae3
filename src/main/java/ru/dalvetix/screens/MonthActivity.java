/*
 * Hosts a CalendarMonthFragment for picking a day and returns the result to the caller. Intent
 * extras set the contact, slot duration and event, which are passed on as fragment arguments.
 * While resumed, a local broadcast carrying a picked day stores that date in GlobalData; for a
 * customer with a contact it then requests free slots for the date, otherwise it finishes at once
 * with RESULT_OK. finishWithTimes reduces a list of free slot values to the starts that fit the
 * duration and finishes with them under "time_for_day".
 */
package ru.dalvetix.screens;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.api.callbacks.ArrayListCallback2;
import app.api.callbacks.RequestManager;
import app.api.ApiProvider;
import app.salon.ui.BaseActivity;
import app.salon.ui.MonthLoadCallback;
import app.client.ui.CalendarMonthFragment;
import app.util.AppUtils;
import app.util.CountryData;
import app.util.LocaleHelper;

import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.GlobalData;

public class MonthActivity extends BaseActivity {
    public CalendarMonthFragment calendarFragment;
    public FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Starts as CountryData.NO_ID; onCreate replaces it, and the broadcast receiver compares it
     * with NO_ID to decide whether to fetch slots.
     */
    public int contactId = CountryData.NO_ID;
    public float duration = 0;
    public int eventId = CountryData.NO_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logScreenStart();

        setContentView(R.layout.activity_month);
        // Two keys are accepted: "contactId" falls back to NO_ID, while "contact_id" falls back to
        // 0, so a caller that sends neither gets 0 instead of NO_ID.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("contactId")) {
            contactId = getIntent().getIntExtra("contactId", CountryData.NO_ID);
        } else {
            contactId = getIntent().getIntExtra("contact_id", 0);
        }
        boolean isClient = false;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("duration")) {
            isClient = true;
        }
        duration = getIntent().getFloatExtra("duration", 0);
        eventId = getIntent().getIntExtra("event_id", CountryData.NO_ID);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        calendarFragment = new CalendarMonthFragment();
        Bundle args = new Bundle();
        // Past days are disabled only for customers.
        args.putBoolean("disable_past", SalonApp.instance.isCustomer());
        args.putInt("contact_id", contactId);
        args.putInt("event_id", eventId);
        args.putFloat("duration", duration);
        calendarFragment.setArguments(args);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.activity_month_container, calendarFragment, null);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home)
            return super.onOptionsItemSelected(item);
        finish();
        return true;
    }

    public BroadcastReceiver updateEventsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The action matches the filter registered in onResume. Day, month and year default to
            // today's values from the locale calendar; month is zero-based as in Calendar, so a
            // sender must use the same convention.
            if (intent.getAction().equalsIgnoreCase("evtdchngd")) {
                Calendar currentCalendar = LocaleHelper.instance.getLocaleCalendar();
                int day = intent.getIntExtra("day", currentCalendar.get(Calendar.DAY_OF_MONTH));
                int month = intent.getIntExtra("month", currentCalendar.get(Calendar.MONTH));
                int year = intent.getIntExtra("year", currentCalendar.get(Calendar.YEAR));

                Calendar calendar = LocaleHelper.instance.getLocaleCalendar();
                // calendar.set replaces only the date fields and keeps the current time of day.
                calendar.set(year, month, day);
                GlobalData.getInstance().setCalendar(calendar);

                if (contactId != CountryData.NO_ID && SalonApp.instance.isCustomer()) {
                    int masterId = contactId;
                    Date date = GlobalData.getInstance().getDate();
                    float slotDuration = duration;
                    ArrayList<Integer> eventIds = null;
                    RequestManager requestManager = RequestManager.getInstance();
                    int currentEventId = eventId;
                    MonthLoadCallback loadCallback = new MonthLoadCallback(MonthActivity.this);
                    if (SalonApp.instance.isCustomer()) {
                        SalonsAPI api = ApiProvider.getApi();
                        ArrayListCallback2 apiCallback = new ArrayListCallback2(requestManager, loadCallback);
                        if (SalonApp.instance.isCustomer()) {
                            // The event id is sent as a one-element list only when the screen was
                            // opened with an event_id; otherwise null is passed.
                            if (currentEventId != CountryData.NO_ID) {
                                eventIds = new ArrayList<>();
                                eventIds.add(currentEventId);
                            }
                            // The response is delivered through ArrayListCallback2 to the
                            // MonthLoadCallback built for this activity; nothing on this path
                            // finishes the activity.
                            api.getFreeSlotsCustomerByDuration(masterId, eventIds, AppUtils.formatDate(date),
                                    slotDuration, requestManager.getTimeZone(), null, apiCallback);
                        }
                    }
                } else {
                    // Without a contact, or for a non-customer, the picked date stays in
                    // GlobalData and the result carries no extras.
                    MonthActivity.this.setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so picks are handled only while the activity is
        // in the foreground.
        IntentFilter updateEventIntentFilter = new IntentFilter("evtdchngd");
        LocalBroadcastManager.getInstance(this).registerReceiver(updateEventsReceiver, updateEventIntentFilter);
    }


    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateEventsReceiver);
    }

    public static void finishWithTimes(MonthActivity activity, ArrayList<Integer> timeArray){
        ArrayList<Integer> timeForDay = new ArrayList<Integer>();
        // An empty list, or a single 0 value, counts as no free time: only an alert is shown and
        // the activity stays open.
        if (timeArray.size() == 0 || (timeArray.size() == 1 && timeArray.get(0) == 0)) {
            AppUtils.showAlert(activity, activity.getResources().getString(R.string.warning_title),
                    activity.getResources().getString(R.string.error_message_error_wrong_date));
            return;
        }
        // Slots needed per booking, truncated. A result of 0 or less never equals counter, which
        // starts at 1 and only grows, so no start is kept.
        int amount = (int) (activity.duration / CountryData.ratio);
        if (amount == 1) {
            timeForDay.addAll(timeArray);
        } else {
            // Keep the start of each run of consecutive slots long enough for the duration
            for (int i = 0; i < timeArray.size(); i++) {
                int counter = 1;
                int j = i;
                // Adds the slot value at the start of the run and jumps past the run it used,
                // so starts never overlap. Example: [4,5,6,7,8] with amount 2 gives [4,6].
                while (j < timeArray.size() - 1 && timeArray.get(j + 1) - timeArray.get(j) == 1) {
                    counter++;
                    j++;
                    if (counter == amount) {
                        timeForDay.add(timeArray.get(i));
                        // The loop's i++ then moves past j. Example with amount 3 and [1,2,3,5,6]:
                        // 1 is kept and i jumps to 3; the run 5,6 only reaches a counter of 2, so
                        // the result is [1].
                        i = j;
                        break;
                    }
                }
            }
        }
        // An empty result alerts only for non-customers; a customer still gets RESULT_OK with an
        // empty list.
        if (timeForDay.isEmpty() && !SalonApp.instance.isCustomer()) {
            AppUtils.showAlert(activity, activity.getResources().getString(R.string.warning_title),
                    activity.getResources().getString(R.string.error_message_error_wrong_date));
        } else {
            Intent intent = new Intent();
            intent.putExtra("time_for_day", timeForDay);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
