/*
 * Shows the master's general prepayment settings: an on/off switch, a choice among three groups
 * (all, new, own) and a percentage for the chosen group. Each change edits the settings object and
 * is sent to the server at once by saveSettings. The server's reply replaces the object, and
 * refreshViews redraws the screen from it. refreshViews raises the updating flag so the switch
 * listener ignores its own redraws. The screen also holds a card payment controller, reloaded on
 * every resume, and a savings withdraw controller whose result comes back through
 * onActivityResult.
 */
package ru.dalvetix.screens.prepayment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import app.api.ApiProvider;
import app.api.callbacks.PrepaymentCallback;
import app.api.callbacks.RequestManager;
import app.payments.PaymentCardController;
import app.payments.SavingsWithdrawController;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.PrepaymentSettings;
import ru.dalvetix.model.PrepaymentSettings.PaymentSetting;
import ru.dalvetix.screens.WebViewActivity;

public class PrepaymentSettingsActivity extends BaseActivity {

    /**
     * Taken from the master held in GlobalData, so changes made before the server replies edit
     * that shared object. After a successful save this field points to the server's copy instead.
     */
    public PrepaymentSettings settings;
    /**
     * True only while refreshViews writes to the widgets, so the switch listener can tell its own
     * redraws apart from user taps.
     */
    public boolean updating = false;

    public Switch prepaymentSwitch;
    public LinearLayout optionsLayout;
    public LinearLayout allLayout;
    public LinearLayout newLayout;
    public LinearLayout ownLayout;
    public CheckBox allCheck;
    public CheckBox newCheck;
    public CheckBox ownCheck;
    public SeekBar seekBar;
    public TextView percentText;

    public PaymentCardController resumeHandler;

    public SavingsWithdrawController withdrawHelper;

    public static void launch(Fragment fragment, int requestCode) {

        Intent intent = new Intent(fragment.getActivity(), PrepaymentSettingsActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Only a successful result for request code 9473 is handled. commit writes the flag
     * synchronously, before the delayed reload runs 300 ms later.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // remember the successful withdraw and reload after a short delay
        if (resultCode == RESULT_OK && requestCode == 9473) {
            AppUtils.showProgress(false);
            withdrawHelper.activity.getSharedPreferences("salon_preferences", 0).edit()
                    .putBoolean("WithdrawController.KEY_SHOW_SUCCESS", true).commit();
            new Handler().postDelayed(() -> withdrawHelper.reload(), 300L);
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_settings);
        setActionBarTitle(getString(R.string.prepayment_title));

        withdrawHelper = new SavingsWithdrawController(this);
        prepaymentSwitch = findViewById(R.id.prepayment_switch);
        optionsLayout = findViewById(R.id.options_layout);

        allLayout = findViewById(R.id.option_all_layout);
        newLayout = findViewById(R.id.option_new_layout);
        ownLayout = findViewById(R.id.option_own_layout);
        allCheck = findViewById(R.id.option_all_check);
        newCheck = findViewById(R.id.option_new_check);
        ownCheck = findViewById(R.id.option_own_check);
        seekBar = findViewById(R.id.seek_bar);
        percentText = findViewById(R.id.prepayment_percent);

        // load prepayment settings
        settings = GlobalData.getInstance().getMaster().prepayment;
        refreshViews();
        prepaymentSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (!updating) {
                settings.accept = isChecked;
                // When no group is active, "all" is chosen before saving, so the request carries a
                // selected group.
                if (settings.getActiveSetting() == null) {
                    settings.all.accept = true;
                }
                saveSettings();
            }
        });
        // Each option row is a ViewGroup whose first child is its CheckBox. A tap ticks only that
        // box, clears the three accept flags, sets the flag for the tapped row's id and saves. An
        // unknown id returns without saving.
        View.OnClickListener checkListener = v -> {

            allCheck.setChecked(false);
            newCheck.setChecked(false);
            ownCheck.setChecked(false);
            ((CheckBox) ((ViewGroup) v).getChildAt(0)).setChecked(true);

            settings.all.accept = false;
            settings.toNew.accept = false;
            settings.own.accept = false;
            switch (v.getId()) {
                case R.id.option_all_layout:
                    if (settings.all.accept) {
                        return;
                    }
                    settings.all.accept = true;
                    settings.toNew.accept = false;
                    settings.own.accept = false;
                    break;
                case R.id.option_new_layout:
                    if (settings.toNew.accept) {
                        return;
                    }
                    settings.all.accept = false;
                    settings.toNew.accept = true;
                    settings.own.accept = false;
                    break;
                case R.id.option_own_layout:
                    if (settings.own.accept) {
                        return;
                    }
                    settings.all.accept = false;
                    settings.toNew.accept = false;
                    settings.own.accept = true;
                    break;
                default:
                    return;
            }
            saveSettings();
        };
        allLayout.setOnClickListener(checkListener);
        newLayout.setOnClickListener(checkListener);
        ownLayout.setOnClickListener(checkListener);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The label shows at least 1% even at progress 0.
                percentText.setText(getString(R.string.prepayment_percent, Math.max(1, seekBar.getProgress())));
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}

            // Saved only when the drag ends and only when a group is active; during the drag only
            // the label changes.
            @Override public void onStopTrackingTouch(SeekBar seekBar) {

                PaymentSetting settings = PrepaymentSettingsActivity.this.settings.getActiveSetting();
                if (settings != null) {
                    settings.percents = Math.max(1, seekBar.getProgress());
                    saveSettings();
                }
            }
        });
        // enable payment handler
        resumeHandler = new PaymentCardController(this, WebViewActivity.class);
    }

    @Override public void onResume() {

        super.onResume();
        // Payment methods are requested on every resume, including the first one after onCreate.
        resumeHandler.loadPaymentMethods();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override public void onDestroy() {

        // unsubscribe from events
        EventBus.getDefault().unregister(resumeHandler);
        EventBus.getDefault().unregister(withdrawHelper);
        super.onDestroy();
    }

    /**
     * Sends the whole settings object, not just the change, as a flat map with bracketed keys for
     * each group's accept flag and percentage. The parameters are built from the object held when
     * the call starts. On success the reply becomes settings and the screen is redrawn. Failure is
     * ignored, so the widgets and settings keep the local change.
     */
    public final void saveSettings() {

        // save changes to server
        AppUtils.showProgress(false);
        RequestManager requestManager = RequestManager.getInstance();
        PrepaymentSettings settings = this.settings;
        Callback<PrepaymentSettings> callback = new Callback<PrepaymentSettings>() {
            @Override public void success(PrepaymentSettings prepaymentSettings, Response response) {

                PrepaymentSettingsActivity.this.settings = prepaymentSettings;
                refreshViews();
            }

            @Override public void failure(RetrofitError retrofitError) {}
        };
        SalonsAPI api = ApiProvider.getApi();
        HashMap<String, String> params = new HashMap<>();
        params.put("accept", Boolean.toString(settings.accept));
        params.put("all[accept]", Boolean.toString(settings.all.accept));
        params.put("all[percents]", Integer.toString(settings.all.percents));
        // The toNew group is sent under the key "new".
        params.put("new[accept]", Boolean.toString(settings.toNew.accept));
        params.put("new[percents]", Integer.toString(settings.toNew.percents));
        params.put("own[accept]", Boolean.toString(settings.own.accept));
        params.put("own[percents]", Integer.toString(settings.own.percents));
        api.putPrepaymentSettings(requestManager.getToken(), params, new PrepaymentCallback(requestManager, callback));
    }

    /**
     * Redraws every widget from settings. Setting the switch fires its listener, which would
     * otherwise save again; the updating flag blocks that. If no group is active, the slider and
     * label keep their previous values.
     */
    public void refreshViews() {

        updating = true;

        prepaymentSwitch.setChecked(settings.accept);
        optionsLayout.setVisibility(settings.accept ? View.VISIBLE : View.GONE);

        allCheck.setChecked(settings.all.accept);
        newCheck.setChecked(settings.toNew.accept);
        ownCheck.setChecked(settings.own.accept);

        PaymentSetting not = settings.getActiveSetting();
        if (not != null) {
            seekBar.setProgress(not.percents);
            percentText.setText(getString(R.string.prepayment_percent, Math.max(1, seekBar.getProgress())));
        }
        updating = false;
    }
}
