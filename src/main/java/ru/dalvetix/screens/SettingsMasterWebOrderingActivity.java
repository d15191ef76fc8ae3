/*
 * Shows and edits the current employee's online booking settings: whether web ordering is on, how
 * far ahead clients may book and how many hours in advance. Each change is sent to the server
 * through RequestManager.putMasterField with masterCallback. On success or failure that callback
 * redraws the screen through updateViews from the employee held in GlobalData. The two counts are
 * picked in chooser activities started with request codes 1 and 2, and onActivityResult maps each
 * code to its field name. ToggleListener lets code set the switch without that change being sent
 * back to the server.
 */
package ru.dalvetix.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.leeloostore.R;

import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.salon.ui.ChooserActivity;
import app.availability.InviteClients;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.settings.HourOrderingChooser;
import ru.dalvetix.screens.settings.MonthOrderingChooser;

public class SettingsMasterWebOrderingActivity extends BaseActivity {

    public Switch webOrderingSwitch;
    public View slotsSettingsView;
    public TextView forMonthView;
    public TextView beforeHoursView;
    /**
     * Held so updateViews can mute it while syncing the switch to the stored value.
     */
    public ToggleListener webOrderingListener;

    public static void start(Activity activity) {
        app.db.ActiveQuery.startActivity(activity, SettingsMasterWebOrderingActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_online_ordering);
        logScreenStart();
        setActionBarTitle(getString(R.string.profile_web_ordering));

        webOrderingSwitch = (Switch) findViewById(R.id.web_ordering_switch);
        webOrderingSwitch.setOnCheckedChangeListener(
                webOrderingListener = new ToggleListener() {
                    @Override
                    public void onToggled(CompoundButton buttonView, boolean isChecked) {
                        // The flag is sent as the text "true" or "false".
                        RequestManager.getInstance().putMasterField("is_web_ordering", isChecked ? "true" : "false", masterCallback);
                    }
                }
        );

        slotsSettingsView = findViewById(R.id.profile_slots_settings);
        forMonthView = (TextView) findViewById(R.id.web_ordering_for_month);
        beforeHoursView = (TextView) findViewById(R.id.web_ordering_before_hours);
        forMonthView.setOnClickListener(clickListener);
        beforeHoursView.setOnClickListener(clickListener);
        slotsSettingsView.setOnClickListener(clickListener);

        final InviteClients inviteClients = new InviteClients(this);
        ViewGroup container = (ViewGroup) findView(R.id.web_ordering_container);
        // InviteClients appends its invite controls into this container.
        inviteClients.addInviteView(container);

        // Fills the views from the current employee; with no current employee they keep their
        // layout defaults.
        updateViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from onCreate and after each server reply; it does nothing when GlobalData has no
     * current employee.
     */
    public final void updateViews() {
        Master master = GlobalData.getInstance().getCurrentEmployee();
        if (master != null) {
            // A null is_web_ordering counts as false, and the switch is only touched when it
            // differs from that value.
            if (webOrderingSwitch.isChecked() != (master.is_web_ordering != null ? master.is_web_ordering : false)) {
                // Update the switch without sending the change back to the server.
                webOrderingListener.enabled = false;
                webOrderingSwitch.setChecked(master.is_web_ordering != null ? master.is_web_ordering : false);
                webOrderingListener.enabled = true;
            }

            int beforeHoursCount = master.allow_customers_to_book_after;
            int forMonthCount = master.allow_customers_to_book_for;
            // The count both picks the plural form and fills in the number; for example, 3 selects
            // the resource's quantity text for 3 with "3" inserted.
            beforeHoursView.setText(getResources().getQuantityString(
                            R.plurals.profile_ordering_after_hours,
                            beforeHoursCount,
                            beforeHoursCount
                    )
            );

            forMonthView.setText(getResources().getQuantityString(
                            R.plurals.profile_ordering_for_month,
                            forMonthCount,
                            forMonthCount
                    )
            );
        }
    }

    /**
     * Routes taps on the three rows by view id; any other id is ignored.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.profile_slots_settings:
                    OrderingSlotsActivity.openSettings(SettingsMasterWebOrderingActivity.this);
                    break;
                case R.id.web_ordering_for_month:
                    openMonthChooser(SettingsMasterWebOrderingActivity.this);
                    break;
                case R.id.web_ordering_before_hours:
                    openHourChooser(SettingsMasterWebOrderingActivity.this);
                    break;
            }
        }
    };

    /**
     * The chooser's title is the text for the current value, and request code 1 makes
     * onActivityResult send the choice as allow_customers_to_book_for.
     */
    public static void openMonthChooser(SettingsMasterWebOrderingActivity activity) {
        Master master = GlobalData.getInstance().getCurrentEmployee();
        if (master == null) {
            return;
        }
        int forMonthCount = master.allow_customers_to_book_for;
        String title = activity.getResources().getQuantityString(
                R.plurals.profile_ordering_for_month, forMonthCount, forMonthCount
        );
        MonthOrderingChooser.start(activity, title, 1);
    }

    public static void openHourChooser(SettingsMasterWebOrderingActivity activity) {
        Master master = GlobalData.getInstance().getCurrentEmployee();
        if (master == null) {
            return;
        }
        int beforeHoursCount = master.allow_customers_to_book_after;
        String title = activity.getResources().getQuantityString(
                R.plurals.profile_ordering_after_hours, beforeHoursCount, beforeHoursCount
        );
        // Request code 2 makes onActivityResult send the choice as allow_customers_to_book_after.
        HourOrderingChooser.start(activity, title, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        String result;
        switch (requestCode) {
            case 1:
                // The chosen value goes to the server as the string the chooser returned, without
                // parsing.
                result = data.getStringExtra(ChooserActivity.RESULT_EXTRA);
                RequestManager.getInstance().putMasterField("allow_customers_to_book_for", result, masterCallback);
                break;
            case 2:
                result = data.getStringExtra(ChooserActivity.RESULT_EXTRA);
                RequestManager.getInstance().putMasterField("allow_customers_to_book_after", result, masterCallback);
                break;
        }
    }

    /**
     * Both outcomes redraw; updateViews then resets the switch whenever it no longer matches the
     * value in GlobalData.
     */
    public Callback<Master> masterCallback = new Callback<Master>() {
        @Override
        public void success(Master master, Response response) {
            refresh(SettingsMasterWebOrderingActivity.this);
        }

        @Override
        public void failure(RetrofitError error) {
            refresh(SettingsMasterWebOrderingActivity.this);
        }
    };

    public static void refresh(SettingsMasterWebOrderingActivity activity) {
        activity.updateViews();
    }

    // Passes check changes on only while enabled.
    public static abstract class ToggleListener implements CompoundButton.OnCheckedChangeListener {

        /**
         * Callers set this to false around a programmatic setChecked and back to true afterwards,
         * as updateViews and SettingsOfflineModeActivity do, so that change never reaches
         * onToggled.
         */
        public boolean enabled = true;

        public abstract void onToggled(CompoundButton buttonView, boolean isChecked);

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // While disabled, the change is dropped, not queued.
            if (enabled) {
                onToggled(buttonView, isChecked);
            }
        }
    }

}
