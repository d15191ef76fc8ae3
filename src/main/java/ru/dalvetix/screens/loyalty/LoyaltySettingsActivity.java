/*
 * Edits the current master's loyalty program: a switch turns it on or off, a list shows the
 * discount steps, and two buttons open the step editor and the services screen. Steps are first
 * read from the local ActiveAndroid table for this master, then replaced by the server's list when
 * online. A change to the switch is kept only in the widget until the user leaves the screen;
 * onBackPressed then copies it to the master and sends it with putUser. updateVisibility shows or
 * hides the add button and the list from the switch state and connectivity, and runs on start, on
 * every toggle and on connection changes.
 */
package ru.dalvetix.screens.loyalty;

import app.storage.SalonUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.api.callbacks.LoyaltyProgramStepsCallback;
import app.connection.ConnectionManager;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.LoyaltyProgramStep;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.SettingsMasterWebOrderingActivity;
import ru.dalvetix.screens.subscription.SubscriptionDialogActivity;

public class LoyaltySettingsActivity extends BaseActivity {
    public Master master;

    public Switch loyaltySwitch;
    public TextView addStepButton;
    public ListView stepsList;
    public TextView servicesButton;

    public StepsAdapter stepsAdapter;

    /**
     * Each row is a step's events_count and discount, formatted through loyalty_item_text. Row ids
     * are the step ids.
     */
    public static class StepsAdapter extends BaseAdapter {
        public Activity activity;
        public ArrayList<LoyaltyProgramStep> items = new ArrayList<>();

        public StepsAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. The inflated layout's root is cast to TextView, so it must
            // be a TextView.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.list_item_loyalty_discount, parent, false);
            }

            LoyaltyProgramStep step = items.get(position);

            TextView textView = (TextView) convertView;
            String text = activity.getString(
                    R.string.loyalty_item_text,
                    step.events_count,
                    step.discount);
            textView.setText(text);

            return convertView;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logScreenStart();

        GlobalData globalData = GlobalData.getInstance();

        master = globalData.getMaster();

        // With no master there is nothing to edit. The return stops the layout and listeners from
        // being set up, and the rest of the activity relies on both.
        if (master == null) {
            finish();
            return;
        }

        setActionBarTitle(getString(R.string.profile_loyalty_option));

        setContentView(R.layout.activity_settings_loyalty);

        loyaltySwitch = (Switch) findView(R.id.loyalty_switch);
        addStepButton = (TextView) findView(R.id.add_step_button);
        stepsList = (ListView) findView(R.id.loyalty_list);
        servicesButton = (TextView) findView(R.id.loyalty_services);

        loyaltySwitch.setChecked(master.loyalty_program_enabled);

        stepsAdapter = new StepsAdapter(this);
        stepsList.setAdapter(stepsAdapter);
        stepsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Steps open for editing only while online. The 9845 request code leads back to
                // onActivityResult, which reloads the list on success.
                if (canEditSteps(LoyaltySettingsActivity.this)) {
                    LoyaltyProgramStep step = stepsAdapter.items.get(position);
                    LoyaltyStepEditActivity.start(LoyaltySettingsActivity.this, step, 9845);
                }
            }
        });

        addStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null as the step opens the editor to create a new one. This button is
                // visible only while the switch is on.
                LoyaltyStepEditActivity.start(LoyaltySettingsActivity.this, null, 9845);
            }
        });
        servicesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoyaltyServicesActivity.start(LoyaltySettingsActivity.this);
            }
        });

        // Runs before the toggle listener is attached, so the starting layout matches the saved
        // flag.
        updateVisibility();

        loyaltySwitch.setOnCheckedChangeListener(new SettingsMasterWebOrderingActivity.ToggleListener() {
            @Override
            public void onToggled(CompoundButton v, boolean on) {
                if (on) {
                    // Turning the program on is only allowed with a subscription
                    SalonUtils.checkSubscription((b) -> {
                        if (!isFinishing()) {
                            if (!b) {
                                // Without a subscription the switch is reset to off while the
                                // listener's enabled field is false. The subscription dialog is
                                // then opened with the loyalty_program source.
                                enabled = false;
                                loyaltySwitch.setChecked(false);
                                enabled = true;
                                SubscriptionDialogActivity.start(LoyaltySettingsActivity.this, "loyalty_program");
                            }
                            refreshVisibility(LoyaltySettingsActivity.this);
                        }
                    });
                } else {
                    refreshVisibility(LoyaltySettingsActivity.this);
                }
            }
        });

        // Local rows for this master are shown at once and sorted by the step's natural order. The
        // server list, loaded next when online, replaces them.
        stepsAdapter.items.clear();
        stepsAdapter.items.addAll(
                new Select().from(LoyaltyProgramStep.class).where("MasterId=?", master.id).execute());

        Collections.sort(stepsAdapter.items);
        stepsAdapter.notifyDataSetChanged();

        if (isOnline()) {
            loadLoyaltySteps();
        }
    }

    public static void start(Activity activity)
    {
        activity.startActivity(new Intent(activity, LoyaltySettingsActivity.class));
    }

    /**
     * Step editing depends only on connectivity.
     */
    public static boolean canEditSteps(LoyaltySettingsActivity self) {
        return self.isOnline();
    }

    public static void refreshVisibility(LoyaltySettingsActivity self) {
        self.updateVisibility();
    }

    @Override
    public void onConnectionStateChanged(ConnectionManager.ConnectionState state) {
        super.onConnectionStateChanged(state);

        // Going offline hides the step list, and coming back online shows it again while the
        // switch is on.
        updateVisibility();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any successful result reloads the steps from the server, whatever the request code.
        if (resultCode == RESULT_OK) {
            loadLoyaltySteps();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // True only when the switch differs from the flag stored on the master.
        boolean loyaltyChanged = (!(master.loyalty_program_enabled == loyaltySwitch.isChecked()));

        if (!loyaltyChanged) {
            super.onBackPressed();
        } else {
            // The flag is set on master before the request and restored if the request fails.
            final boolean previousLoyalty = master.loyalty_program_enabled;
            // Example: the stored flag is false and the switch is on. The master is set to true
            // and sent. If the request fails, the flag returns to false but the switch stays on,
            // so the next back press sends it again.
            master.loyalty_program_enabled = loyaltySwitch.isChecked();

            AppUtils.showProgress(false);

            RequestManager.getInstance().putUser(master, new Callback() {
                @Override
                public void success(Object result, Response response) {
                    // The screen closes only after the server accepts the change.
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    master.loyalty_program_enabled = previousLoyalty;
                    // The dialog lets the user leave without saving, or stay and try again.
                    if (!isFinishing()) {
                        new AlertDialog.Builder(LoyaltySettingsActivity.this)
                                .setTitle(R.string.profile_loyalty_option)
                                .setMessage(R.string.profile_master_save_failed)
                                .setNegativeButton(R.string.profile_master_exit_not_save, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .setPositiveButton(R.string.profile_master_exit_to_edit, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // ignore it
                                    }
                                })
                                .show();
                    }
                }
            });
        }
    }

    public final void updateVisibility() {
        // Switch on and online shows the add button and the list. Switch on and offline shows only
        // the add button. Switch off hides both.
        if (loyaltySwitch.isChecked()) {
            addStepButton.setVisibility(View.VISIBLE);
            if (isOnline()) {
                stepsList.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            addStepButton.setVisibility(View.GONE);
        }

        stepsList.setVisibility(View.GONE);
    }

    public final void loadLoyaltySteps() {
        RequestManager requestManager = RequestManager.getInstance();
        Callback<List<LoyaltyProgramStep>> callback = new Callback<List<LoyaltyProgramStep>>() {
            @Override
            public void success(List<LoyaltyProgramStep> loyaltyProgramSteps, Response response) {
                // Server steps replace the list completely, sorted the same way as the local rows.
                // Nothing is updated once the screen is finishing.
                if (!isFinishing()) {
                    stepsAdapter.items.clear();
                    stepsAdapter.items.addAll(loyaltyProgramSteps);

                    Collections.sort(stepsAdapter.items);
                    stepsAdapter.notifyDataSetChanged();
                }
            }

            // On failure the list keeps whatever it showed before, such as the local rows.
            @Override
            public void failure(RetrofitError error) {
                // ignore
            }
        };
        AppUtils.showProgress(false);
        // The token comes from RequestManager, and the result reaches the callback above through
        // LoyaltyProgramStepsCallback.
        ApiProvider.getApi().getMasterLoyaltySteps(requestManager.getToken(),
                new LoyaltyProgramStepsCallback(requestManager, callback));
    }
}
