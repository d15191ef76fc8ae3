/*
 * Keeps the new-client notification settings of the current master in GlobalData: an on/off flag
 * plus a start and end time, stored as slot indexes in the "salon_preferences" shared preferences.
 * The static helpers build per-master keys and read and write these values, so other code can ask
 * whether notifications are on and whether now falls inside the window without opening the screen.
 * The screen binds a switch and two time rows to the same helpers. It writes each change at once
 * and redraws the labels from storage after every pick.
 */
package ru.dalvetix.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.Date;

import app.connection.OnlineAwareActivity;
import app.dialog.CustomTimePickerDialogFragment;
import app.util.AppUtils;
import app.util.CountryData;

import app.db.ActiveQuery;

import ru.dalvetix.model.GlobalData;

public class NewClientsSettingsActivity extends OnlineAwareActivity {

    /**
     * These are base keys. When a master is known, each getter below adds that master's id, so
     * each master keeps separate settings; without a master, the bare key is used.
     */
    private static final String KEY_NEW_CLIENT_SETTINGS = "NewClientsSettingsActivity.KEY_NEW_CLIENT_SETTINGS";
    private static final String KEY_NEW_CLIENT_SETTINGS_TIME_TO = "NewClientsSettingsActivity.KEY_NEW_CLIENT_SETTINGS_TIME_TO";
    private static final String KEY_NEW_CLIENT_SETTINGS_TIME_FROM = "NewClientsSettingsActivity.KEY_NEW_CLIENT_SETTINGS_TIME_FROM";

    public Switch alertSwitch;
    public TextView startTimeView, endTimeView;
    public View startTimeLayout, endTimeLayout;
    public CompoundButton.OnCheckedChangeListener checkedListener;

    /**
     * getMaster() is checked on every call, so the key follows whichever master GlobalData holds
     * at that moment. Values saved before a master is set stay under the bare key and are not read
     * once a master exists.
     */
    public static String getEnabledKey(){
        return GlobalData.getInstance().getMaster() != null
                ? ActiveQuery.builder(KEY_NEW_CLIENT_SETTINGS).append(GlobalData.getInstance().getMaster().id).toString()
                : KEY_NEW_CLIENT_SETTINGS;
    }

    public static String getEndTimeKey(){
        return GlobalData.getInstance().getMaster() != null
                ? ActiveQuery.builder(KEY_NEW_CLIENT_SETTINGS_TIME_TO).append(GlobalData.getInstance().getMaster().id).toString()
                : KEY_NEW_CLIENT_SETTINGS_TIME_TO;
    }

    public static String getStartTimeKey(){
        return GlobalData.getInstance().getMaster() != null
                ? ActiveQuery.builder(KEY_NEW_CLIENT_SETTINGS_TIME_FROM).append(GlobalData.getInstance().getMaster().id).toString()
                : KEY_NEW_CLIENT_SETTINGS_TIME_FROM;
    }

    public static void openSettings(Activity activity){
        ActiveQuery.startActivity(activity,NewClientsSettingsActivity.class);
    }

    public static void openSettingsForResult(Activity activity, int request) {
        activity.startActivityForResult(new Intent(activity, NewClientsSettingsActivity.class), request);
    }

    /**
     * commit() writes synchronously before returning, so a load right after this already sees the
     * new slot.
     */
    public static void saveStartTime(Context context, int slot){
        context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).edit().putInt(getStartTimeKey(),slot).commit();
    }

    public static void saveEndTime(Context context, int slot){
        context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).edit().putInt(getEndTimeKey(),slot).commit();
    }

    public static int loadStartTime(Context context){
        // Falls back to slot 28 when nothing is stored yet. Together with the end default of 92,
        // this gives the default window described on isWithinPeriod.
        return context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).getInt(getStartTimeKey(),28);
    }

    public static int loadEndTime(Context context){
        return context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).getInt(getEndTimeKey(),92);
    }

    /**
     * The stored values are slot indexes of today, so this is true while the time of day lies
     * between the start and end slots (by default 7:00 to 23:00).
     */
    public static boolean isWithinPeriod(Context context){
        Date now = new Date();
        Date periodStart = AppUtils.getSlotDate(now,loadStartTime(context));
        Date periodEnd = AppUtils.getSlotDate(now,loadEndTime(context));

        // Both bounds are inclusive, so a time exactly at the start or end slot still counts as
        // inside the period.
        return periodStart.getTime() <= now.getTime() && periodEnd.getTime() >= now.getTime();
    }

    public static void saveEnabled(Context context, boolean value){
        context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).edit().putBoolean(getEnabledKey(), value).commit();
    }

    public static boolean loadEnabled(Context context){
        // An unset flag reads as true, so notifications stay on until the user turns them off.
        return context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).getBoolean(getEnabledKey(),true);
    }

    public final void updateTimeLabels() {
        // Floats are needed because slot indexes multiplied by the ratio give fractional hours.
        // For example, with a ratio of 0.25, slot 28 becomes 7.0 and slot 30 becomes 7.5 before
        // formatting.
        float start = loadStartTime(this), end = loadEndTime(this);

        // stored values are slot indexes, convert them to time
        start*= CountryData.ratio;
        end*= CountryData.ratio;

        startTimeView.setText(AppUtils.formatTime(start));
        endTimeView.setText(AppUtils.formatTime(end));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.settings_new_client_notifications_title));
        logScreenStart();
        // The result is set to OK up front because every change is already saved as it happens, so
        // a caller using openSettingsForResult gets OK however the screen is left.
        setResult(RESULT_OK);
        setContentView(R.layout.activity_settings_client_alarm);

        alertSwitch = (Switch) findViewById(R.id.alert_switch);
        startTimeView = (TextView) findViewById(R.id.start_time);
        endTimeView = (TextView) findViewById(R.id.end_time);
        startTimeLayout = findViewById(R.id.ll_start_time);
        endTimeLayout = findViewById(R.id.ll_end_time);

        // The stored state is applied before the listener is attached, so this initial setChecked
        // does not write the value back.
        alertSwitch.setChecked(loadEnabled(this));

        // Each toggle is saved immediately, with no confirm step; the listener is also kept in
        // checkedListener.
        alertSwitch.setOnCheckedChangeListener(checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveEnabled(NewClientsSettingsActivity.this, isChecked);
            }
        });

        updateTimeLabels();

        // One listener serves both rows and reloads both stored slots on every click, so each
        // picker is bounded by the latest saved value of the other.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTimePickerDialogFragment fragment;
                int start = loadStartTime(NewClientsSettingsActivity.this);
                int end = loadEndTime(NewClientsSettingsActivity.this);
                // number of time slots in a day
                int max = (int) (24f / CountryData.ratio);

                switch (v.getId()){
                    case R.id.ll_start_time:
                        // The start picker gets 0, one slot before the current end (floored at 0),
                        // and the stored start. With end 92, that is 0, 91 and the current start,
                        // keeping the start below the end.
                        fragment = CustomTimePickerDialogFragment.newInstance(0,
                                Math.max(end - 1,0), start);
                        fragment.listener = new CustomTimePickerDialogFragment.TimeSelectListener() {
                            @Override
                            public void onSelected(float time) {
                                // The picked time is in hours. Dividing by the ratio and casting
                                // truncates it to a slot, e.g. 7.6 at a ratio of 0.25 gives 30.4
                                // and stores 30.
                                saveStartTime(NewClientsSettingsActivity.this,
                                        (int) (time/CountryData.ratio));
                                updateTimeLabels();
                            }
                        };
                        fragment.show(getSupportFragmentManager(),"start");
                        break;
                    case R.id.ll_end_time:
                    // The end picker gets one slot after the start (capped at max), max itself,
                    // and the stored end. With start 28 and a ratio of 0.25, that is 29, 96 and
                    // the current end.
                    fragment = CustomTimePickerDialogFragment.newInstance(
                            Math.min(start + 1, max),
                            max, end);
                    fragment.listener = new CustomTimePickerDialogFragment.TimeSelectListener() {
                        @Override
                        public void onSelected(float time) {
                            saveEndTime(NewClientsSettingsActivity.this, (int) (time/CountryData.ratio));
                            updateTimeLabels();
                        }
                    };
                    fragment.show(getSupportFragmentManager(),"end");
                    break;
                }
            }
        };

        startTimeLayout.setOnClickListener(listener);
        endTimeLayout.setOnClickListener(listener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The action bar's home button behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
