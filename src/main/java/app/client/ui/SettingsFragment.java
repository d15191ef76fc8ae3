/*
 * Settings screen for the signed-in user. createHolder inflates the layout into
 * SettingsViewHolder, and bindHolder attaches one shared click listener to the clickable rows,
 * sets row visibility and starts the online profile requests. onResume refreshes the currency,
 * flag and language rows for masters. Clicks are routed by view id to the matching screen, and
 * some routes depend on online state or the SMS service state. Logout goes through a confirm
 * dialog whose positive answer reaches RestartHandler, and the two status icons are recoloured by
 * the static apply*Status helpers on both bind and resume.
 */
package app.client.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.leeloostore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.analytics.Analytics;
import app.api.ApiProvider;
import app.api.callbacks.LoginCallback;
import app.api.callbacks.RequestManager;
import app.config.AppConfig;
import app.connection.ConnectionManager;
import app.profile.NewClientsFragment;
import app.sms2.SmsServiceManager;
import app.util.AppUtils;
import app.util.CountryData;
import app.util.ThrottledClickListener;
import app.ui.base.ViewHolder;
import app.ui.base.ViewHolderFragment;

import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.Country;
import ru.dalvetix.model.Currency;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.MasterSettings;
import ru.dalvetix.screens.ChangePasswordActivity;
import ru.dalvetix.screens.CurrencySelectionActivity;
import ru.dalvetix.screens.GoogleCalendarSyncActivity;
import ru.dalvetix.screens.LanguageActivity;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.NewClientsActivity;
import ru.dalvetix.screens.NewClientsSettingsActivity;
import ru.dalvetix.screens.OperationTimeChooseActivity;
import ru.dalvetix.screens.SalonActivity;
import ru.dalvetix.screens.SettingsCallWidgetActivity;
import ru.dalvetix.screens.SettingsOfflineModeActivity;
import ru.dalvetix.screens.SmsSettingsActivity;
import ru.dalvetix.screens.WebViewActivity;
import ru.dalvetix.screens.discount.ActionsActivity;
import ru.dalvetix.screens.loyalty.LoyaltySettingsActivity;
import ru.dalvetix.screens.marketing.MarketingSettingsActivity;
import ru.dalvetix.screens.master_sms.MasterRemindSettingsActivity;
import ru.dalvetix.screens.prepayment.PrepaymentSettingsActivity;
import ru.dalvetix.screens.settings.SmsModuleInstallActivity;
import ru.dalvetix.screens.smsspam.list.SmsDispatchListActivity;

/**
 * The static helpers take the fragment or its activity as a parameter instead of using this, so
 * they read only the state passed to them plus the global singletons.
 */
public class SettingsFragment extends ViewHolderFragment {

    /**
     * Builds the web cabinet address by appending the current session key to a base address chosen
     * by build type. It then opens it in WebViewActivity under the "url_extra" extra.
     */
    public static void openPersonalCabinet(SettingsFragment settingsFragment) {
        Analytics.instance.trackEvent("SettingsFragment.PersonalCabinet.start");
        String url;
        String sessionKeyQuery = "session_key=";
        // Production builds use one base address and every other build type uses the staging one.
        // Both end in the session key query name, so the key appended below becomes its value.
        String urlPersonalCabinet = AppConfig.buildType == SalonApp.Environment.PRODUCTION ?
                "https://app.example/masters/me?" + sessionKeyQuery : "https://stage.app.example/masters/me?" + sessionKeyQuery;

        StringBuilder userNameBuilder = new StringBuilder();
        userNameBuilder.append(urlPersonalCabinet);
        userNameBuilder.append(RequestManager.getInstance().getSessionKey());
        url = userNameBuilder.toString();

        Intent coomingSoonIntent = new Intent(settingsFragment.getActivity(), WebViewActivity.class);
        coomingSoonIntent.putExtra("url_extra", url);
        settingsFragment.startActivity(coomingSoonIntent);
    }

    /**
     * Depends only on the fragment's isOnline() and not on any loyalty setting. The
     * profile_loyalty click uses it to choose between opening the screen and showing the
     * online-only toast.
     */
    public static boolean isLoyaltyEnabled(SettingsFragment settingsFragment) {
        return settingsFragment.isOnline();
    }

    /**
     * Same rule as isLoyaltyEnabled: true only while the fragment reports itself online. It gates
     * the profile_prepayment click.
     */
    public static boolean isPrepaymentEnabled(SettingsFragment settingsFragment) {
        return settingsFragment.isOnline();
    }

    /**
     * Shows the icon and tints its circle with NewClientsFragment.statusColor for the master's
     * marketplace status. It returns true only when that colour equals 0xff50c050. With no
     * activity or no master the view is left untouched and the result stays true.
     */
    public static boolean applyLoyaltyStatus(Activity activity, ImageView loyaltyStatusView) {
        boolean loyaltyEnabled = true;
        if (activity != null) {
            Master master = GlobalData.getInstance().getMaster();
            if (master != null) {
                loyaltyStatusView.setVisibility(View.VISIBLE);
                // The cast assumes the icon's drawable is a GradientDrawable, as set in the
                // layout. setColor changes that drawable in place.
                GradientDrawable statusCircle = (GradientDrawable) loyaltyStatusView.getDrawable();
                int color = NewClientsFragment.statusColor(master.getMarketplaceStatus());
                statusCircle.setColor(color);
                // The result comes from comparing colours rather than reading the status itself.
                // If statusColor's mapping changes, this check has to change with it.
                loyaltyEnabled = color == 0xff50c050;
            }
        }
        return loyaltyEnabled;
    }

    /**
     * Reflects SmsServiceManager's notification state on the icon. When notifications are on, the
     * icon is hidden and the result is true. When they are off, the icon is shown tinted
     * 0xffc05050 and the result is false. With no activity or no master it returns true and leaves
     * the view alone.
     */
    public static boolean applyPrepaymentStatus(Activity activity, ImageView prepaymentStatusView) {
        int colorNotActive = 0xffc0c050;
        boolean prepaymentEnabled = true;
        // Both guards must pass before the view is touched, so a detached fragment or a missing
        // master leaves the icon in its layout state.
        if (activity != null && GlobalData.getInstance().getMaster() != null) {
            if (SmsServiceManager.instance.isNotificationsEnabled()) {
                if (SmsServiceManager.instance.isNotificationsEnabled()) {
                    prepaymentStatusView.setVisibility(View.INVISIBLE);
                    prepaymentEnabled = true;
                } else {
                    prepaymentStatusView.setVisibility(View.VISIBLE);
                    GradientDrawable statusCircle = (GradientDrawable) prepaymentStatusView.getDrawable();
                    statusCircle.setColor(colorNotActive);
                }
            } else {
                // The icon becomes visible again in this branch, because an earlier call may have
                // set it INVISIBLE.
                prepaymentStatusView.setVisibility(View.VISIBLE);
                GradientDrawable statusCircle = (GradientDrawable) prepaymentStatusView.getDrawable();
                statusCircle.setColor(0xffc05050);
                prepaymentEnabled = false;
            }
        }
        return prepaymentEnabled;
    }

    @Override
    public ViewHolder createHolder(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The holder built here is the one later cast to SettingsViewHolder in onResume and
        // bindHolder. Those casts depend on this method returning that type.
        return new SettingsViewHolder(inflater.inflate(R.layout.fragment_settings, container, false));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Customers who open the screen offline only get a toast; the screen still opens.
        if (SalonApp.instance.isCustomer() && !ConnectionManager.instance.isOnline()) {
            AppUtils.showToast(getActivity(), R.string.available_online_only);
        }
    }

    /**
     * Receives the logout confirm dialog's answer and only acts on DIALOG_POSITIVE. It holds the
     * fragment weakly, so a pending message does not keep a destroyed fragment alive.
     */
    public static class RestartHandler extends Handler {

        /**
         * Set on the first positive message so that a repeated positive message cannot log out and
         * restart twice.
         */
        public boolean messageHandled = false;
        public final WeakReference<SettingsFragment> fragmentRef;

        public RestartHandler(SettingsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            // Any message other than DIALOG_POSITIVE, or any message after the first handled one,
            // is ignored.
            if (message.what == CountryData.DIALOG_POSITIVE && !messageHandled) {
                messageHandled = true;
                SettingsFragment settingsFragment = fragmentRef.get();
                if (settingsFragment.getActivity() != null) {
                    // A failing logout is only printed, so the restart below still happens even if
                    // the session was not cleared.
                    try {
                        RequestManager.getInstance().logout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // SalonApp decides which activity starts the app. NEW_TASK with CLEAR_TOP
                    // starts it on a task cleared down to it, and finishing the current activity
                    // removes the settings host.
                    Intent i = new Intent(settingsFragment.getActivity(), SalonApp.getStartActivityClass());
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    settingsFragment.startActivity(i);
                    settingsFragment.getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (SalonApp.instance.isMaster()) {
            // The branch runs only for masters, and the holder is assumed to be the
            // SettingsViewHolder created in createHolder.
            SettingsViewHolder settingsViewHolder = (SettingsViewHolder) holder;
            // Flags are rebuilt on every resume, so the container is emptied first; otherwise each
            // return to the screen would add another copy of every flag.
            settingsViewHolder.flagContainer.removeAllViews();
            // Looks up the locally stored Currency whose CurrencyId matches the master's currency
            // id. executeSingle gives null when no row matches, and then the currency text and
            // flags are skipped.
            Currency currencySelected = new Select().from(Currency.class).where("CurrencyId=?", GlobalData.getInstance().getMaster().currency.id).executeSingle();
            // getActivity is checked because the flag views below are created with the activity as
            // their context.
            if (currencySelected != null && getActivity() != null) {
                settingsViewHolder.currencyText.setText(currencySelected.name + " (" + currencySelected.iso3 + ")");
                // One options object is shared by every flag request, so each image is cached in
                // memory and on disk.
                DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
                ArrayList<Country> countries = currencySelected.countries;
                if (countries != null) {
                    for (Country country : countries) {
                        ImageView flagView = new ImageView(getActivity());
                        // Each flag gets a fixed 32dp width converted to pixels for this device,
                        // and its height follows the image because adjustViewBounds is on.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) AppUtils.dpToPx(32.0F, getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
                        flagView.setLayoutParams(layoutParams);
                        flagView.setAdjustViewBounds(true);
                        ImageLoader.getInstance().displayImage(country.image_url, flagView, displayImageOptions);
                        ((SettingsViewHolder) holder).flagContainer.addView(flagView);
                    }
                }
            }
            ((SettingsViewHolder) holder).languageText.setText(LanguageActivity.getLanguageName(getContext()));
            // The status icons are refreshed on each resume, so changes made on other screens show
            // up when the user returns.
            applyLoyaltyStatus(getActivity(), ((SettingsViewHolder) holder).newClientsStatusIcon);
            applyPrepaymentStatus(getActivity(), ((SettingsViewHolder) holder).smsStatusIcon);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled screen leaves this fragment as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 8393 is the request code passed to LanguageActivity.startForResult in the click
                // listener below.
                case 8393:
                    // restart the activity stack after a language change
                    Intent i = new Intent(getActivity(), MainActivity.class);
                    // CLEAR_TOP with NEW_TASK brings up MainActivity on a cleared stack, and
                    // finishing the current activity drops the old screens.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(i);
                    getActivity().finish();
                    break;
            }
        }
    }

    /**
     * One listener serves every row; the row is picked by view id. The real handler is wrapped in
     * ThrottledClickListener, and bindHolder attaches this single instance to each clickable row.
     */
    public View.OnClickListener itemClickListener = new ThrottledClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.profile_logout:
                    // The dialog reports its result to a new RestartHandler. Logout and restart
                    // happen only if the positive button reaches it.
                    AppUtils.showConfirmDialog(getActivity(),
                                               new RestartHandler(SettingsFragment.this),
                                               getResources().getString(R.string.alert_dialog_exit_title),
                                               getResources().getString(R.string.alert_dialog_exit),
                                               getResources().getString(R.string.alert_dialog_yes),
                                               getResources().getString(R.string.alert_dialog_no));
                    break;

                case R.id.profile_new_client_notification_settings:
                    NewClientsSettingsActivity.openSettings(getActivity());
                    break;

                case R.id.profile_offline_mode:
                    SettingsOfflineModeActivity.start(getActivity());
                    break;

                case R.id.profile_actions:
                    ActionsActivity.open(getActivity());
                    break;

                case R.id.profile_call_widget_settings:
                    // If the SMS app is not compatible, its install screen opens for result with
                    // request code 4934. If it is compatible, the outcome depends on the service's
                    // state.
                    if (SmsServiceManager.instance.isSmsAppCompatible()) {
                        SmsServiceManager sms = SmsServiceManager.instance;
                        // When the service is connected but its notifications are off, the SMS
                        // screen opens first. When connected with notifications on, the widget
                        // settings open. When it is not connected, nothing happens.
                        if (sms.isConnected() && !sms.isServiceNotificationsEnabled()) {
                            SmsServiceManager.instance.openSmsScreenFromFragment(SettingsFragment.this);
                        } else if (sms.isConnected()) {
                            SettingsCallWidgetActivity.start(getActivity());
                        }
                    } else {
                        // This fragment has no onActivityResult case for 4934, so the result of
                        // this screen is not acted on here.
                        SmsModuleInstallActivity.startForResult(SettingsFragment.this, 4934);
                    }
                    break;

                case R.id.profile_sms_dispatch:
                    // The same SMS compatibility and connection rules as the call widget row
                    // apply. They run inside runIfSubscribed with the "sms_from_device_newsletter"
                    // key, and only a connected service with notifications on reaches the dispatch
                    // list.
                    runIfSubscribed("sms_from_device_newsletter", new Runnable() {
                        @Override
                        public void run() {
                            if (SmsServiceManager.instance.isSmsAppCompatible()) {
                                SmsServiceManager sms = SmsServiceManager.instance;
                                if (sms.isConnected() && !sms.isServiceNotificationsEnabled()) {
                                    SmsServiceManager.instance.openSmsScreenFromFragment(SettingsFragment.this);
                                } else if (sms.isConnected()) {
                                    SmsDispatchListActivity.start(getActivity());
                                }
                            } else {
                                SmsModuleInstallActivity.startForResult(SettingsFragment.this, 4934);
                            }
                        }
                    });
                    break;

                case R.id.profile_sms:
                    SmsSettingsActivity.start(getActivity());
                    break;

                case R.id.profile_currency_selection_layout:
                    CurrencySelectionActivity.start(getActivity());
                    break;

                case R.id.profile_language_selection_layout:
                    // 8393 ties this launch to the restart in onActivityResult, so the two values
                    // must match.
                    LanguageActivity.startForResult(SettingsFragment.this, 8393);
                    break;

                case R.id.profile_change_password:
                    Intent changePasswordIntent = new Intent(getActivity(), ChangePasswordActivity.class);
                    SettingsFragment.this.startActivity(changePasswordIntent);
                    break;

                case R.id.profile_google_calendar_sync:
                    GoogleCalendarSyncActivity.launch(getActivity());
                    break;

                case R.id.profile_employees:
                    SalonActivity.startSalonScreen(getActivity());
                    break;

                case R.id.profile_new_clients:
                    NewClientsActivity.start(getActivity());
                    break;

                case R.id.profile_master_reminds:
                    MasterRemindSettingsActivity.start(getActivity());
                    break;

                case R.id.personal_cabinet:
                    openPersonalCabinet(SettingsFragment.this);
                    break;

                case R.id.profile_marketing_settings:
                    MarketingSettingsActivity.start(SettingsFragment.this);
                    break;

                case R.id.profile_loyalty:
                    // When offline, only the online-only toast is shown and the loyalty screen is
                    // not opened.
                    if (isLoyaltyEnabled(SettingsFragment.this)) {
                        LoyaltySettingsActivity.start(getActivity());
                    } else {
                        AppUtils.showToast(getActivity(), R.string.available_online_only);
                    }
                    break;

                case R.id.profile_prepayment:
                    // When online, the prepayment screen is launched for result with code 123.
                    // That code has no case in onActivityResult here.
                    if (isPrepaymentEnabled(SettingsFragment.this)) {
                        PrepaymentSettingsActivity.launch(SettingsFragment.this, 123);
                    } else {
                        AppUtils.showToast(getActivity(), R.string.available_online_only);
                    }
                    break;

                case R.id.profile_operation_time_ll:
                    Intent intent = new Intent(SettingsFragment.this.getActivity(), OperationTimeChooseActivity.class);
                    SettingsFragment.this.startActivity(intent);
                    break;
            }
        }
    });

    /**
     * Inner class, so it is tied to this fragment instance. Its fields hold the settings rows and
     * labels looked up once from the inflated layout.
     */
    public class SettingsViewHolder extends ViewHolder {

        public View offlineModeItem;
        public View callWidgetItem;
        public View logoutItem;
        public View googleCalendarItem;
        public View changePasswordItem;
        public View newClientNotificationItem;
        public View personalCabinetItem;
        public RelativeLayout operationTimeLayout;
        public RelativeLayout currencyLayout;
        public TextView currencyText;
        public LinearLayout flagContainer;
        public ImageView newClientsStatusIcon;
        public ImageView smsStatusIcon;
        public View actionsItem;
        public View newClientsItem;
        public View loyaltyItem;
        public View prepaymentItem;
        public View marketingItem;
        public View smsItem;
        public View smsDispatchItem;
        public View languageLayout;
        public View employeesItem;
        public TextView languageText;
        public View masterRemindsItem;

        /**
         * Each field is looked up by id once. A row whose id is missing from the layout stays
         * null, and bindHolder would fail when it sets that row's listener.
         */
        public SettingsViewHolder(View view) {
            super(view);
            offlineModeItem = view.findViewById(R.id.profile_offline_mode);
            callWidgetItem = view.findViewById(R.id.profile_call_widget_settings);
            logoutItem = view.findViewById(R.id.profile_logout);
            googleCalendarItem = view.findViewById(R.id.profile_google_calendar_sync);
            newClientNotificationItem = view.findViewById(R.id.profile_new_client_notification_settings);
            personalCabinetItem = view.findViewById(R.id.personal_cabinet);
            operationTimeLayout = (RelativeLayout) view.findViewById(R.id.profile_operation_time_ll);
            currencyLayout = (RelativeLayout) view.findViewById(R.id.profile_currency_selection_layout);
            currencyText = (TextView) view.findViewById(R.id.currency_selected);
            changePasswordItem = view.findViewById(R.id.profile_change_password);
            // The looked-up flag view is kept only in this local variable; flags are drawn into
            // flagContainer instead.
            ImageView currencyFlag = (ImageView) view.findViewById(R.id.currency_flag);
            flagContainer = (LinearLayout) view.findViewById(R.id.flag_container);
            actionsItem = view.findViewById(R.id.profile_actions);
            loyaltyItem = view.findViewById(R.id.profile_loyalty);
            smsDispatchItem = view.findViewById(R.id.profile_sms_dispatch);
            languageLayout = view.findViewById(R.id.profile_language_selection_layout);
            languageText = (TextView) view.findViewById(R.id.language_selected);
            masterRemindsItem = view.findViewById(R.id.profile_master_reminds);
            prepaymentItem = view.findViewById(R.id.profile_prepayment);
            newClientsItem = view.findViewById(R.id.profile_new_clients);
            smsItem = view.findViewById(R.id.profile_sms);
            newClientsStatusIcon = (ImageView) view.findViewById(R.id.new_clients_status);
            smsStatusIcon = (ImageView) view.findViewById(R.id.sms_status);
            employeesItem = view.findViewById(R.id.profile_employees);
            marketingItem = view.findViewById(R.id.profile_marketing_settings);
        }
    }

    /**
     * Runs once the holder exists. It wires every clickable row to itemClickListener, sets
     * visibility by auth type and role, adds the database copy action, and starts the online
     * requests. It then paints both status icons from the data already in memory.
     */
    @Override
    public void bindHolder(View root) {
        GlobalData globalData = GlobalData.getInstance();
        Master master = globalData.getMaster();

        ((SettingsViewHolder) holder).personalCabinetItem.setOnClickListener(itemClickListener);
        ((SettingsViewHolder) holder).operationTimeLayout.setOnClickListener(itemClickListener);

        ((SettingsViewHolder) holder).offlineModeItem.setOnClickListener(itemClickListener);
        ((SettingsViewHolder) holder).logoutItem.setOnClickListener(itemClickListener);
        ((SettingsViewHolder) holder).languageLayout.setOnClickListener(itemClickListener);
        ((SettingsViewHolder) holder).currencyLayout.setOnClickListener(itemClickListener);

        ((SettingsViewHolder) holder).callWidgetItem.setOnClickListener(itemClickListener);
        ((SettingsViewHolder) holder).newClientNotificationItem.setOnClickListener(itemClickListener);
        ((SettingsViewHolder) holder).changePasswordItem.setOnClickListener(itemClickListener);

        ((SettingsViewHolder) holder).googleCalendarItem.setOnClickListener(itemClickListener);
        ((SettingsViewHolder) holder).employeesItem.setOnClickListener(itemClickListener);
        ((SettingsViewHolder) holder).newClientsItem.setOnClickListener(itemClickListener);

        ((SettingsViewHolder) holder).actionsItem.setOnClickListener(itemClickListener);
        ((SettingsViewHolder) holder).loyaltyItem.setOnClickListener(itemClickListener);
        ((SettingsViewHolder) holder).marketingItem.setOnClickListener(itemClickListener);

        ((SettingsViewHolder) holder).smsDispatchItem.setOnClickListener(itemClickListener);
        ((SettingsViewHolder) holder).masterRemindsItem.setOnClickListener(itemClickListener);
        ((SettingsViewHolder) holder).prepaymentItem.setOnClickListener(itemClickListener);

        ((SettingsViewHolder) holder).smsItem.setOnClickListener(itemClickListener);

        // Reads the auth type saved in the "salon_preferences" file through RequestManager's
        // context, not this fragment's.
        SharedPreferences sharedPreferenceManager =
                RequestManager.getInstance().getContext().getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
        // With no stored value the default is email. A stored string that is not an AuthType name
        // makes valueOf throw IllegalArgumentException.
        RequestManager.AuthType lastAuthType =
                RequestManager.AuthType.valueOf(sharedPreferenceManager.getString("auth_type", RequestManager.AuthType.email.toString()));
        // Change password is shown only to masters who signed in by email and is hidden for every
        // other case.
        if (lastAuthType == RequestManager.AuthType.email && SalonApp.instance.isMaster()) {
            ((SettingsViewHolder) holder).changePasswordItem.setVisibility(View.VISIBLE);
        } else {
            ((SettingsViewHolder) holder).changePasswordItem.setVisibility(View.GONE);
        }

        ((SettingsViewHolder) holder).newClientNotificationItem.setVisibility(View.GONE);
        MasterSettings masterSettings = master.masterSettings;
        ((SettingsViewHolder) holder).prepaymentItem.setVisibility(View.GONE);

        // The dump_database row copies the app database file "Salon3.db" to "salon3.db" in the
        // external files dir, or in the internal files dir when there is no external one. It shows
        // progress and toasts around the copy.
        root.findViewById(R.id.dump_database).setOnClickListener(v -> {
            AppUtils.showProgress(false);
            Toast.makeText(getActivity(), "Идет выгрузка...", Toast.LENGTH_SHORT).show();
            // The copy is posted 100 ms later, which gives the progress indicator and toast a
            // chance to show. The posted code still runs on the main thread, so the UI waits until
            // the copy ends.
            v.postDelayed(() -> {
                Context context = SalonApp.instance;

                // getExternalFilesDir returns null when external storage is unavailable; that is
                // why the internal files dir is used as a fallback.
                File file = context.getExternalFilesDir(null);
                String dbPath;
                if (file != null) {
                    dbPath = file.getAbsolutePath() + "/salon3.db";
                } else {
                    dbPath = context.getFilesDir().getAbsolutePath() + "/salon3.db";
                }

                // The source is located by database name through the platform, so the copy reads
                // the same file the app's database uses.
                File dbFile = context.getDatabasePath("Salon3.db");

                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                try {
                    bis = new BufferedInputStream(new FileInputStream(dbFile));
                    bos = new BufferedOutputStream(new FileOutputStream(dbPath));
                    // The file is copied in 1024-byte chunks. The loop writes only the len bytes
                    // each read returns and stops when read gives -1.
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = bis.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    bos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // bos is closed before bis, and each is null-checked because either open may
                    // have failed. An IOException from close is ignored.
                    try {
                        if (bos != null) {
                            bos.close();
                        }
                        if (bis != null) {
                            bis.close();
                        }
                    } catch (IOException e) {
                    }
                }
                // Progress is hidden and the completion toast is shown even when the copy failed,
                // because failures are only printed above.
                AppUtils.hideProgress(false);
                Toast.makeText(SalonApp.instance, "База данных выгружена", Toast.LENGTH_SHORT).show();
            }, 100);
        });

        // Network requests start only when online. Offline, the icons below are still painted from
        // the current global data.
        if (ConnectionManager.instance.isOnline()) {
            // Asks for the marketplace status with a RecommendationsCallback that holds this
            // fragment.
            RequestManager.getInstance().getMarketplaceStatus(new RecommendationsCallback(this));
            RequestManager requestManager = RequestManager.getInstance();
            UserLoadCallback userLoadCallback = new UserLoadCallback(this);
            SalonsAPI api = ApiProvider.getApi();
            // The master profile is fetched with the current session key. The reply goes to
            // LoginCallback, which wraps a UserLoadCallback for this fragment.
            LoginCallback apiCallback = new LoginCallback(requestManager, userLoadCallback, true);
            api.getMeMaster(requestManager.getSessionKey(), apiCallback);
        }

        // The icons are painted right away from GlobalData and SmsServiceManager, without waiting
        // for the requests above to finish.
        applyLoyaltyStatus(getActivity(), ((SettingsViewHolder) holder).newClientsStatusIcon);
        applyPrepaymentStatus(getActivity(), ((SettingsViewHolder) holder).smsStatusIcon);
    }

    /**
     * Fixed name that the screen reports for this fragment.
     */
    @Override
    public String getScreenName() {
        return "SettingsFragment";
    }

}
