/*
 * The screen where a master turns SMS notifications on or off and edits the list of notification
 * templates. The main switch goes through CheckedChangeListener, which setSwitchSilently mutes so
 * that switch changes made by the code start no requests. refreshSettings reads the master from
 * GlobalData and builds the shown template list: the settings from
 * getCustomerSettingsByChannel(true), plus a default entry when the master sends by Android. It
 * also syncs the switch with SmsServiceManager and reuses or inflates rows in templateList. Edits
 * come back through onActivityResult; successful network calls end in refreshSettings.
 */
package app.ui.sms.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.leeloostore.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

import app.api.ApiProvider;
import app.api.callbacks.MasterSettingsUpdateCallback;
import app.api.callbacks.RequestManager;
import app.client.ui.BaseFragment;
import app.connection.ConnectionManager;
import app.log.CrashLogger;
import app.api.callbacks.ImagePicker;
import app.schedule.SplitReservedSlotHolder;
import app.sms2.SmsServiceManager;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.MasterSetting;
import ru.dalvetix.model.MasterSettings;
import ru.dalvetix.model.SmsSetting;
import ru.dalvetix.model.SmsSettings;
import ru.dalvetix.screens.ImportContactsActivity;
import ru.dalvetix.screens.SmsProblemsActivity;
import ru.dalvetix.screens.WebViewActivity;
import ru.dalvetix.screens.settings.AddSmsSettingActivity;
import ru.dalvetix.screens.settings.EditNotificationActivity;

/**
 * Фрагмент с настройками SMS-уведомлений для мастера
 */
public class SmsSettingsFragment extends BaseFragment {

    // UI references.
    public Switch smsSwitch;

    public LinearLayout templateList;
    public View addNotificationButton;
    public View notificationLayout;
    public TextView alternativeText;
    public TextView problemsText;

    /**
     * settings is the master's full SmsSettings; activeSettings is the list drawn as rows, and
     * each row's tag points into it.
     */
    public SmsSettings settings;
    public SmsSettings activeSettings;

    /**
     * Assigned only in onCreateView when settings is non-null, and setSwitchSilently dereferences
     * it, so silent changes need that path to have run first.
     */
    public CheckedChangeListener switchListener;

    public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * False while setSwitchSilently is running; it only gates the branch after the connection
         * check.
         */
        public boolean enabled = true;

        public CheckedChangeListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // When isUsable() returns true, the change is not acted on: a toast is shown, and
            // refreshSettings may reset the switch to the service's state.
            if (ConnectionManager.instance.isUsable()) {
                AppUtils.showToast(SmsSettingsFragment.this.getActivity(), R.string.available_online_only);
                SmsSettingsFragment.this.refreshSettings();
            } else if (this.enabled) {
                if (isChecked) {
                    // Without settings there is nothing to turn on, so the switch is turned back
                    // off without triggering this listener.
                    if (SmsSettingsFragment.this.settings == null) {
                        SmsSettingsFragment.this.setSwitchSilently(Boolean.valueOf(false));
                        return;
                    } else {
                        SmsActivator
                                success = new SmsActivator(SmsSettingsFragment.this);
                        // If the master's SMS settings are not loaded yet, they are fetched first
                        // and SmsActivator runs from that callback; otherwise it runs at once.
                        if (GlobalData.getInstance().getMaster().smsSettings == null || GlobalData.getInstance().getMaster().smsSettings.isEmpty()) {
                            AppUtils.showProgress(false);
                            RequestManager.getInstance().getMasterSmsSettings(new SmsSettingsCallback(SmsSettingsFragment.this, success));
                            return;
                        }
                        success.run();
                        return;
                    }
                }
                // Turning off: saveMasterSettings with no setting sends the Android sending flags
                // taken from an empty MasterSettings.
                SmsSettingsFragment.this.saveMasterSettings((SmsSetting) null, null);
                if (SmsSettingsFragment.this.settings == null) {
                    SmsSettingsFragment.this.setSwitchSilently(Boolean.valueOf(true));
                    return;
                }
                // enabled is set to true so that ImportCompletionTask ends by disabling
                // notifications.
                ImportContactsActivity.Flags flags = new ImportContactsActivity.Flags();
                flags.enabled = true;
                ArrayList<SmsSetting> smsSettings = SmsSettingsFragment.this.settings.getCustomerSettingsByChannel(true);
                // With no customer settings to update, notifications are disabled at once and no
                // requests are sent.
                if (smsSettings.isEmpty()) {
                    SmsServiceManager.instance.setNotificationsEnabled(false);
                    return;
                }
                // The latch is sized to the number of PUT requests, so the shared completion task
                // does its final step only after all of them report back through ImportCallback.
                CountDownLatch latch = new CountDownLatch(smsSettings.size());

                ImportCompletionTask onComplete = new ImportCompletionTask(SmsSettingsFragment.this, latch, flags);

                Iterator it = smsSettings.iterator();
                while (it.hasNext()) {
                    SmsSetting setting = (SmsSetting) it.next();
                    // Both Android sending flags are cleared on each setting before it is sent.
                    setting.is_send_sms_by_android = false;
                    setting.is_send_whatsapp_by_android = false;
                    RequestManager.getInstance().putSmsSetting(setting, new ImportCallback(SmsSettingsFragment.this, onComplete, flags));
                }
            }
        }
    }

    /**
     * Rows carry their SmsSetting as the view tag; editing it uses request code 2, which is
     * handled in onActivityResult.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SmsSetting setting = (SmsSetting) v.getTag();
            EditNotificationActivity.start(SmsSettingsFragment.this, setting, 2);
        }
    };

    /**
     * Mutes the listener around setChecked so that changes made by the code do not start enable or
     * disable requests.
     */
    public final void setSwitchSilently(Boolean checked) {
        this.switchListener.enabled = false;
        this.smsSwitch.setChecked(checked);
        this.switchListener.enabled = true;
    }

    public void onDetach() {
        // Pairs with the registration in onAttach, so the fragment stops receiving EventBus events
        // once it is detached.
        EventBus.getDefault().unregister(this);

        super.onDetach();
    }

    public void onEventMainThread(SplitReservedSlotHolder mEvent) {
        throw null;
    }



    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_sms_settings, container, false);
        this.smsSwitch = (Switch) view.findViewById(R.id.sms_switch);
        this.templateList = (LinearLayout) view.findViewById(R.id.sms_template_list);
        this.addNotificationButton = view.findViewById(R.id.add_notification);
        this.notificationLayout = view.findViewById(R.id.sms_notification_layout);
        this.alternativeText = (TextView) view.findViewById(R.id.sms_alternative);
        this.problemsText = (TextView) view.findViewById(R.id.sms_problems);
        // The two returned values are used as the start and end offsets of the marker text, which
        // gets the link spans.
        int[] position = AppUtils.findMarker(this.alternativeText.getText().toString(), getString(R.string.marker_sms_instruction));
        SpannableString sr = new SpannableString(this.alternativeText.getText());
        // The link span opens WebViewActivity with the page address in the url_extra extra.
        sr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmsSettingsFragment.this.getActivity(), WebViewActivity.class);
                intent.putExtra("url_extra", "https://booking.example/sms");
                SmsSettingsFragment.this.startActivity(intent);
            }
        }, position[0], position[1], 33);
        sr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_green)), position[0], position[1], 33);


        // 4 is View.INVISIBLE: the text is hidden but keeps its layout space.
        this.alternativeText.setVisibility( 4);
        // Without SMS settings, the switch listener, the add button and the deferred refresh are
        // all skipped; only the problems link is updated.
        this.settings = GlobalData.getInstance().getMaster().getSmsSettings();
        if (this.settings != null) {
            this.smsSwitch.setOnCheckedChangeListener(this.switchListener = new CheckedChangeListener());
            refreshSettings();
            this.addNotificationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SmsSettings sourceSettings = SmsSettingsFragment.this.settings.getCustomerSettingsByChannel(false);

                    // A default on-creation entry is offered when there are no master settings or
                    // they do not send SMS by Android; the picker result comes back under request
                    // code 1.
                    if(GlobalData.getInstance().getMaster().masterSettings == null || GlobalData.getInstance().getMaster().masterSettings != null && !GlobalData.getInstance().getMaster().masterSettings.isSendSmsByAndroid()){
                        sourceSettings.add(createDefaultSetting(SmsSettingsFragment.this.getActivity()));
                    }

                    AddSmsSettingActivity.start(SmsSettingsFragment.this, sourceSettings, SmsSetting.Target.customer,1);

                }

            });

            // If the SMS app is compatible but its service is not yet connected, a refresh is
            // queued for later; the activity check skips it if the fragment has been detached by
            // then.
            if (SmsServiceManager.instance.isSmsAppCompatible()) {
                if (!SmsServiceManager.instance.isConnected()) {
                    SmsServiceManager.instance.runWhenConnected(new Runnable() {
                        @Override
                        public void run() {
                            if (SmsSettingsFragment.this.getActivity() != null) {
                                SmsSettingsFragment.this.refreshSettings();
                            }
                        }
                    });
                }
            }

        }
        updateProblemsLink();
        return view;
    }

    /**
     * Asks the connected SMS service whether it has problems; a RemoteException, or no connection,
     * counts as no problems. The problems screen returns under request code 3.
     */
    public final void updateProblemsLink() {
        boolean hasProblems = false;
        if (SmsServiceManager.instance.isConnected()) {
            try {
                hasProblems = SmsServiceManager.instance.service.hasProblems();
            } catch (RemoteException e) {
            }
        }
        if (hasProblems) {
            this.problemsText.setVisibility(View.VISIBLE);
            this.problemsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SmsProblemsActivity.startForResult(SmsSettingsFragment.this, 3);
                }
            });
            return;
        }
        this.problemsText.setVisibility(View.GONE);
    }

    public void refreshSettings() {
        // Nothing is touched once the activity is gone or finishing, or when there is no master.
        if (getActivity() != null && !getActivity().isFinishing() && GlobalData.getInstance().getMaster() != null) {
            Master master = GlobalData.getInstance().getMaster();

            SmsSettings smsSettings = master.getSmsSettings();
            this.settings = smsSettings;
            if (smsSettings != null) {

                SmsSettings sourceSettings = this.settings.getCustomerSettingsByChannel(true);

                // activeSettings and sourceSettings are the same object, so the default entry
                // added below is also seen by the getFreePeriods check.
                activeSettings = sourceSettings;

                if(master.masterSettings != null){
                    if (master.masterSettings.isSendSmsByAndroid() || master.masterSettings.isSendWhatsappByAndroid()) {
                        activeSettings.add(createDefaultSetting(getActivity()));
                    }
                }


                // The XOR is true only when the service state and the switch differ; only then is
                // the switch moved, silently.
                if (SmsServiceManager.instance.isNotificationsEnabled() ^ this.smsSwitch.isChecked()) {
                    setSwitchSilently(Boolean.valueOf(SmsServiceManager.instance.isNotificationsEnabled()));
                }
                this.notificationLayout.setVisibility(SmsServiceManager.instance.isNotificationsEnabled() ? View.VISIBLE : View.GONE);

                // The add button hides only when there are no free periods and activeSettings
                // holds exactly one more entry than getCustomerSettings. Example: 3 customer
                // settings and 4 active entries (the default added) hide it, while 3 active
                // entries keep it visible.
                this.addNotificationButton.setVisibility((activeSettings.size() != this.settings.getCustomerSettings().size()+1 || !sourceSettings.getFreePeriods(SmsSetting.Target.customer).isEmpty()) ? View.VISIBLE : View.GONE);
                // Existing rows are captured before any inflation, so rows inserted at index 0
                // below do not shift what is reused.
                View[] views = new View[this.templateList.getChildCount()];
                for (int i = 0; i < this.templateList.getChildCount(); i++) {
                    views[i] = this.templateList.getChildAt(i);
                }
                int reusedCount = 0;
                Iterator it = activeSettings.iterator();
                while (it.hasNext()) {
                    SmsSetting s = (SmsSetting) it.next();
                    View v;
                    // Existing rows are reused in order and keep the click listener set when they
                    // were inflated; extra rows are inflated, inserted at the top and given the
                    // listener.
                    if (reusedCount < views.length) {
                        int itr = reusedCount + 1;
                        v = views[reusedCount];
                        reusedCount = itr;
                    } else {
                        v = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_sms_notification, this.templateList, false);

                        this.templateList.addView(v, 0);
                        v.setOnClickListener(this.itemClickListener);
                    }
                    ((TextView) v.findViewById(R.id.notification_name)).setText(s.title);
                    v.setTag(s);
                }
                // Rows are only inflated once every captured row was reused, so when this check
                // passes no row was added. The leftovers run from reusedCount to the end. Example:
                // 5 rows and 2 settings remove indices 4, 3 and 2.
                if (reusedCount < views.length) {
                    for (int childIndex = this.templateList.getChildCount() - 1; childIndex >= reusedCount; childIndex--) {
                        this.templateList.removeViewAt(childIndex);
                    }
                }
            }
        }
    }

    /**
     * Builds the on-creation entry with period 0, so saveNotificationSetting sends it to
     * saveMasterSettings. The title needs a context, and the text and Android flags are copied
     * from masterSettings only when they exist.
     */
    public static SmsSetting createDefaultSetting(Context context) {
        SmsSetting defaultSetting = new SmsSetting();
        defaultSetting.active = true;
        defaultSetting.period = 0;
        if (context != null) {
            defaultSetting.title = context.getString(R.string.profile_sms_on_session_create);
        }
        if (GlobalData.getInstance().getMaster() != null && GlobalData.getInstance().getMaster().masterSettings != null) {
            defaultSetting.sms_text = GlobalData.getInstance().getMaster().masterSettings.getSmsText();
            defaultSetting.is_send_sms_by_android = GlobalData.getInstance().getMaster().masterSettings.isSendSmsByAndroid();
            defaultSetting.is_send_whatsapp_by_android = GlobalData.getInstance().getMaster().masterSettings.isSendWhatsappByAndroid();
        }
        defaultSetting.target = SmsSetting.Target.customer;
        return defaultSetting;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On any successful result, ImagePicker's cache is invalidated and refreshed before the
        // request code is dispatched.
        if (resultCode == Activity.RESULT_OK) {
            ImagePicker.cacheValid = false;
            ImagePicker.refresh();
            switch (requestCode) {
                // Result of the add screen: with EXTRA_GLOBAL_SETTINGS only the period is updated
                // through PeriodChangeCallback; otherwise the chosen setting is saved.
                case 1:
                    SmsSetting setting = (SmsSetting) data.getParcelableExtra(AddSmsSettingActivity.RESULT_SELECTION);
                    if (!data.hasExtra(EditNotificationActivity.EXTRA_GLOBAL_SETTINGS)) {
                        saveNotificationSetting(setting);
                        return;
                    } else {
                        CrashLogger.instance.log("SmsNotificationsManager", "Global notifications settings changed");
                        RequestManager.getInstance().updatePeriod(setting.period, new PeriodChangeCallback(this, setting));
                        return;
                    }
                case 2:
                    // Result of editing a row started by itemClickListener.
                    saveNotificationSetting((SmsSetting) data.getParcelableExtra(EditNotificationActivity.RESULT_SELECTION));
                    return;
                case 3:
                    // Returning from the problems screen re-checks whether the link should still
                    // be shown.
                    updateProblemsLink();
                    return;
                case 4:
                    refreshSettings();
                    SmsServiceManager.instance.isSmsAppCompatible();
                    throw null;

                default:
                    return;
            }
        } else if (requestCode == 4) {
            SmsServiceManager.instance.isSmsAppCompatible();
            throw null;
        }
    }

    /**
     * Starts from a new MasterSettings, so with a null eventCreated the values sent are whatever
     * an empty MasterSettings reports. The two Android flags are always sent, and sms_text is
     * added only when getSmsText() is non-null. A success refreshes the screen, and a failure
     * leaves it unchanged.
     */
    public final void saveMasterSettings(SmsSetting eventCreated, String smsText) {
        MasterSettings masterSettings = new MasterSettings();

        if (eventCreated != null) {
            if (masterSettings.customer__event_created == null) {
                masterSettings.customer__event_created = new MasterSetting();
            }
            masterSettings.customer__event_created.is_send_sms_by_android = eventCreated.is_send_sms_by_android;
            masterSettings.customer__event_created.is_send_whatsapp_by_android = eventCreated.is_send_whatsapp_by_android;

            if (masterSettings.customer__event_created == null) {
                masterSettings.customer__event_created = new MasterSetting();
            }
            masterSettings.customer__event_created.sms_text = smsText;

        }

        RequestManager requestManager = RequestManager.getInstance();
        Callback callback = new Callback() {
            @Override
            public void success(Object o, Response response) {
                MasterSettings data = (MasterSettings) o;
                SmsSettingsFragment.this.refreshSettings();
            }

            @Override
            public void failure(RetrofitError error) {
            }
        };
        AppUtils.showProgress(false);
        SalonsAPI api = ApiProvider.getApi();
        HashMap<String, String> params = new HashMap<>();
        params.put("customer__event_created[is_send_sms_by_android]", Boolean.toString(masterSettings.isSendSmsByAndroid()));
        params.put("customer__event_created[is_send_whatsapp_by_android]", Boolean.toString(masterSettings.isSendWhatsappByAndroid()));
        if (masterSettings.getSmsText() != null) {
            MasterSetting eventCreatedSetting = masterSettings.customer__event_created;
            params.put("customer__event_created[sms_text]",
                    eventCreatedSetting != null ? eventCreatedSetting.sms_text : null);
        }
        // The local callback is wrapped in MasterSettingsUpdateCallback together with the
        // RequestManager, and the request is sent for the master id the RequestManager holds.
        api.putMasterSettings(requestManager.getMasterId(), params, new MasterSettingsUpdateCallback(requestManager, callback));
    }

    public void saveNotificationSetting(SmsSetting setting) {
        CrashLogger.instance.log("SmsNotificationsManager", "Global notifications settings changed");
        // A positive period is sent as its own SMS setting; a period of zero or less is treated as
        // the on-creation entry and stored in master settings along with its text.
        if (setting.period > 0) {
            RequestManager.getInstance().putSmsSetting(setting, new Callback() {
                @Override
                public void success(Object o, Response response) {
                    SmsSetting data = (SmsSetting) o;
                    SmsSettingsFragment.this.refreshSettings();
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
            return;
        }

        saveMasterSettings(setting, setting.sms_text);
    }

    @Override
    public String getScreenName() {
        return "SmsSettingsFragment";
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
