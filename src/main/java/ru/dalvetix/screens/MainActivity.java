/*
 * Runs the main screen for a master account. It builds the navigation drawer and swaps one content
 * fragment at a time into R.id.container, then starts the background loads and prompts that a
 * session needs. Drawer picks, event-bus FragmentEvents and launch extras all set currentFragment
 * and title, then call a show method; onCreateOptionsMenu later reads title back to draw the
 * action bar. Data loads run as a chain of callbacks, master settings then contacts then events
 * then employees, and onCreate also starts the last three directly. In the master branch, onCreate
 * registers the phone-state receiver and the event bus, and onDestroy releases them; onResume and
 * onPause bracket the Adjust session.
 */
package ru.dalvetix.screens;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.adjust.sdk.Adjust;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.leeloostore.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.config.AppConfig;
import app.api.ApiProvider;
import app.schedule.SplitReservedSlotHolder;
import app.api.callbacks.ContactsCallback;
import app.api.callbacks.EmployeeSyncCallback;
import app.api.callbacks.MasterSettingsCallback;
import app.api.callbacks.BradaVelCallback;
import app.api.callbacks.RequestManager;
import app.analytics.Analytics;
import app.billing.BillingManager;
import app.connection.ConnectionManager;
import app.onboarding.CourseManager;
import app.api.callbacks.ImagePicker;
import app.sms2.SmsServiceManager;
import app.calendar.sync.GoogleCalendarSync;
import l.a.n.reflect.sync.ChangeSynchronizer;
import app.salon.ui.BaseActivity;
import app.salon.ui.ClearPreferenceClickListener;
import app.salon.ui.ContactCallback;
import app.salon.ui.FixedSizeColorDrawable;
import app.salon.ui.ListResponseCallback;
import app.salon.ui.MainRecommendationsCallback;
import app.core.ui.PaidFeaturesCallback;
import app.salon.ui.PhoneStateReceiver;
import app.salon.ui.ProductListCallback;
import app.salon.ui.SmsInstallClickListener;
import app.salon.ui.SmsSettingsCallback;
import app.salon.ui.UserCallback;
import app.consumption.ConsumptionFragment;
import app.customers.ui.CustomersTabFragment;
import app.client.ui.AccountsFragment;
import app.client.ui.BaseFragment;
import app.client.ui.CalendarFragment;
import app.client.ui.MasterProfileFragment;
import app.client.ui.NavigationDrawerRunnable;
import app.client.ui.NavigationDrawerToggle;
import app.client.ui.ReportSelectionFragment;
import app.client.ui.SettingsFragment;
import app.notifications.NotificationsTabFragment;
import app.notifications.WhatsAppListFragment;
import app.profile.NewClientsFragment;
import app.salon.partner.TelleTixFragment;
import app.schedule.reminder.ReminderScheduler;
import app.schedule.reminder.ReminderStateStore;
import app.employee.ui.SalonFragment;
import app.ui.sms.settings.SmsSettingsFragment;
import app.stock.StockFragment;
import app.util.AppUtils;
import app.core.util.TitleSpan;

import app.storage.SalonUtils;
import de.greenrobot.event.EventBus;
import rx.functions.Action1;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.appwidget.AppWidgetProvider;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.MasterSettings;
import ru.dalvetix.model.PartnerOffer;
import ru.dalvetix.screens.fragments.HelpFragment;
import ru.dalvetix.screens.fragments.NavigationDrawerFragment;
import ru.dalvetix.screens.master_sms.WhatsappFloatingService;
import ru.dalvetix.screens.onboarding2.OnboardingActivity2;
import ru.dalvetix.screens.partner.PartnerDetailsActivity;
import ru.dalvetix.screens.profile.ProfileMasterPersonalSiteActivity;
import ru.dalvetix.screens.schedule_reminder.ScheduleRemindActivity;
import ru.dalvetix.screens.settings.SmsModuleInstallActivity;

/**
 * Receives drawer selections through NavigationDrawerCallbacks and acts as the click listener
 * handed to the calendar and profile fragments; its own onClick body is empty.
 */
public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, View.OnClickListener {
    /**
     * Bus event that switches the visible screen from outside the activity; onEventMainThread sets
     * fragment as currentFragment, shows it, and then runs callback if one was given.
     */
    public static class FragmentEvent {
        public final FragmentType fragment;
        public Action1<MainActivity> callback;
        public FragmentEvent(FragmentType fragment) {
            this.fragment = fragment;
        }

        /**
         * The callback runs after showCurrentFragment has called commit, which is asynchronous, so
         * the new fragment may not be attached yet when callback runs.
         */
        public FragmentEvent(FragmentType fragment, Action1<MainActivity> callback) {
            this.fragment = fragment;
            this.callback = callback;
        }
    }

    /**
     * Sticky bus event holding work that must run against a resumed MainActivity; onPostResume
     * removes it before posting callback, so each posted instance runs at most once.
     */
    public static class PendingCallback {
        public Action1<MainActivity> callback;

        public PendingCallback(Action1<MainActivity> callback) {
            this.callback = callback;
        }
    }

    /**
     * Intent extra keys read in onCreate; for most of them only the key's presence matters, while
     * EXTRA_OFFER_ID carries an int offer id.
     */
    public static final String EXTRA_SETTINGS = "settings";
    public static final String EXTRA_NOTIFICATIONS = "notifications";
    public static final String EXTRA_NEW_CLIENTS = "new_clients";
    public static final String EXTRA_CLIENTS_LIST = "clients_list";
    public static final String EXTRA_SITE_ADDRESS = "site_address";
    public static final String EXTRA_SMS_SETTINGS = "sms_settings";
    public static final String EXTRA_CONSUMPTION = "consumption";
    public static final String EXTRA_SKIP_CONTACT_REQUEST = "skip_contact_request";
    public static final String EXTRA_START_WITH_ONBOARDING_HELP = "EXTRA_START_WITH_ONBOARDING_HELP";
    public static final String EXTRA_START_WITH_ONBOARDING = "EXTRA_START_WITH_ONBOARDING";
    public static final String EXTRA_GROUP_NOTIFICATIONS = "group_notifications";
    public static final String EXTRA_START_WITH_EVENTS = "start_with_events";
    public static final String EXTRA_START_WITH_OFFERS = "start_with_offers";
    public static final String EXTRA_OFFER_ID = "offer_id";
    /**
     * Fetched when the activity object is built and reused by every show method for its replace
     * transaction.
     */
    public FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Action bar text; each show method sets it before replacing the fragment, and
     * onCreateOptionsMenu wraps it in a TitleSpan when the drawer is closed.
     */
    public CharSequence title;
    public NavigationDrawerFragment navigationDrawer;
    /**
     * Set and registered only in the master branch of onCreate; it stays null otherwise, which
     * onDestroy checks before unregistering.
     */
    public BroadcastReceiver phoneStateReceiver = null;
    /**
     * Null until the first screen is shown; onNavigationDrawerItemSelected compares against it to
     * decide whether to replace the fragment.
     */
    public FragmentType currentFragment;
    /**
     * The first drawer selection after creation is not sent to analytics; each later one is.
     */
    public boolean isFirstSelection = true;

    /**
     * Called from onResume and whenever the connection state changes to offline; it always
     * requests a calendar sync, and for a master whose connection is not usable it also runs the
     * change synchronizer.
     */
    public static void initTracking() {
        GoogleCalendarSync.sharedInstance.requestSync();

        if (SalonApp.instance.isMaster() && !ConnectionManager.instance.isUsable())
            ChangeSynchronizer.instance.sync();
    }

    /**
     * Requests the paid status with the current session key; BradaVelCallback wraps the request
     * manager and passes the result on to PaidFeaturesCallback bound to this activity.
     */
    public static void checkPaidStatus(MainActivity activity) {
        // check is service is paid
        RequestManager requestManager = RequestManager.getInstance();
        PaidFeaturesCallback callback = new PaidFeaturesCallback(activity);
        ApiProvider.getApi().getPaidStatus(requestManager.getSessionKey(), new BradaVelCallback(requestManager, callback));
    }

    /**
     * Reached when the employee sync in loadEmployees succeeds; it reloads the current employee,
     * then requests marketplace status for the recommendations callback.
     */
    public static void refreshEmployeeList(MainActivity activity) {
        GlobalData.getInstance().loadCurrentEmployee();
        // update recommendation list
        RequestManager.getInstance().getMarketplaceStatus(new MainRecommendationsCallback(activity));
    }

    /**
     * Requests the master kinds groups, handing the result to ProductListCallback bound to the
     * activity.
     */
    public static void loadSalonInfo(MainActivity activity) {
        RequestManager.getInstance().getMasterKindsGroups(new ProductListCallback(activity));
    }

    /**
     * Requests the master SMS settings, handing the result to SmsSettingsCallback bound to the
     * activity.
     */
    public static void loadMasterInfo(MainActivity activity) {
        RequestManager.getInstance().getMasterSmsSettings(new SmsSettingsCallback(activity));
    }

    /**
     * Opening the list also cancels posted system notifications and wipes the stored GCM
     * preferences through clearNotifications.
     */
    public void showNotificationsFragment() {
        title = getString(R.string.title_notifications);
        currentFragment = FragmentType.FRAGMENT_NOTIFICATIONS;
        fragmentManager.beginTransaction().replace(R.id.container, new NotificationsTabFragment(), null).commit();
        clearNotifications();
        Analytics.AMPLITUDE.trackEvent("NotificationsListFragment.start");
    }

    public void showPartnerFragment() {
        title = getString(R.string.title_partner);
        currentFragment = FragmentType.FRAGMENT_PARTNER;
        fragmentManager.beginTransaction().replace(R.id.container, new TelleTixFragment(), null).commit();
        Analytics.AMPLITUDE.trackEvent("PartnerListFragment.start");
    }

    /**
     * The fragment gets this activity as clickListener before the transaction is committed, so
     * clicks reach onClick as soon as it is attached.
     */
    public void showProfileFragment() {
        title = getString(R.string.title_profile);
        currentFragment = FragmentType.FRAGMENT_PROFILE;
        MasterProfileFragment profile = new MasterProfileFragment();
        profile.clickListener = this;
        // onNavigationDrawerItemSelected looks the profile fragment up again by this tag, so both must stay
        // the same.
        fragmentManager.beginTransaction().replace(R.id.container, profile, "tag_fragment_profile").commit();
        Analytics.AMPLITUDE.trackEvent("ProfileFragment.start");
    }

    public void showSmsFragment() {
        title = getString(R.string.title_sms);
        currentFragment = FragmentType.FRAGMENT_SMS;
        fragmentManager.beginTransaction().replace(R.id.container, new SmsSettingsFragment(), null).commit();
        Analytics.AMPLITUDE.trackEvent("SmsSettingsFragment.start");
    }

    /**
     * Maps a drawer item to a FragmentType, sends menu analytics, and replaces the screen only
     * when the type changed. For example, choosing CONTACTS while the calendar is shown sets
     * FRAGMENT_CONTACTS and calls showCurrentFragment; choosing CALENDAR again leaves the fragment
     * in place.
     */
    @Override
    public void onNavigationDrawerItemSelected(NavigationDrawerFragment.NavigationItem item, String title) {
        this.title = title;
        if (currentFragment == FragmentType.FRAGMENT_PROFILE) {
            MasterProfileFragment tabFragment = (MasterProfileFragment) fragmentManager.findFragmentByTag("tag_fragment_profile");
            if (tabFragment != null) {
                tabFragment.isVisible();
            }
        }

        // Saved before the switch so the screen is replaced only when the selection actually
        // changes.
        FragmentType oldFragment = currentFragment;

        // Items with no case keep the old currentFragment, so the comparison below sees no change
        // and nothing is replaced. MASTERS maps to FRAGMENT_MARKETPLACE, which has no case in
        // showCurrentFragment.
        switch (item) {
            case CALENDAR:
                currentFragment = FragmentType.FRAGMENT_CALENDAR;
                Analytics.AnalyticsEvent.MenuViewMenu.sendEventWithParam("Calendar");
                break;
            case CONTACTS:
                currentFragment = FragmentType.FRAGMENT_CONTACTS;
                Analytics.AnalyticsEvent.MenuViewMenu.sendEventWithParam("Clients");
                break;
            case PROFILE:
                currentFragment = FragmentType.FRAGMENT_PROFILE;
                Analytics.AnalyticsEvent.MenuViewMenu.sendEventWithParam("Profile");
                break;
            case NOTIFICATIONS:
                currentFragment = FragmentType.FRAGMENT_NOTIFICATIONS;
                Analytics.AnalyticsEvent.MenuViewMenu.sendEventWithParam("Notifications");
                break;
            case NEW_CLIENTS:
                currentFragment = FragmentType.FRAGMENT_NEW_CLIENTS;
                break;
            case MASTERS:
                currentFragment = FragmentType.FRAGMENT_MARKETPLACE;
                break;
            case PARTNER:
                currentFragment = FragmentType.FRAGMENT_PARTNER;
                break;
            case SETTINGS:
                currentFragment = FragmentType.FRAGMENT_SETTINGS;
                Analytics.AnalyticsEvent.MenuViewMenu.sendEventWithParam("Settings");
                break;
            case SMS:
                currentFragment = FragmentType.FRAGMENT_SMS;
                break;
            case CONSUMPTION:
                currentFragment = FragmentType.FRAGMENT_CONSUMPTION;
                Analytics.AnalyticsEvent.MenuViewMenu.sendEventWithParam("Costs");
                break;
            case ACCOUNTS:
                currentFragment = FragmentType.FRAGMENT_ACCOUNTS;
                break;
            case STOCK:
                currentFragment = FragmentType.FRAGMENT_STOCK;
                break;
            case HELP:
                currentFragment = FragmentType.FRAGMENT_HELP;
                Analytics.AnalyticsEvent.MenuViewMenu.sendEventWithParam("Help");
                break;
            case REPORTS:
                currentFragment = FragmentType.FRAGMENT_REPORTS;
                Analytics.AnalyticsEvent.MenuViewMenu.sendEventWithParam("Reports");
                break;
            case SALON:
                currentFragment = FragmentType.FRAGMENT_SALON;
                break;
            default:
                break;
        }

        // The menu-click event carries the enum name, such as
        // "MainActivity_menu_click:FRAGMENT_STOCK".
        if (this.isFirstSelection)
            this.isFirstSelection = false;
        else
            Analytics.trackAmplitudeEvent(
                "MainActivity_menu_click:" +
                currentFragment.toString()
            );

        if (oldFragment != currentFragment) {
            showCurrentFragment();
        }
    }

    /**
     * Callers set currentFragment first; this replaces the container with the matching fragment,
     * hides the soft keyboard and returns true. A type without a case reaches default and returns
     * false with the container and keyboard untouched. For example, a MASTERS pick sets
     * FRAGMENT_MARKETPLACE and ends there.
     */
    public final boolean showCurrentFragment() {
        switch (currentFragment) {
            case FRAGMENT_PARTNER:
                this.showPartnerFragment();
                break;
            case FRAGMENT_CALENDAR:
                this.showCalendarFragment();
                break;
            case FRAGMENT_ACCOUNTS:
                // When ensureProAccess refuses, it has already shown the upgrade dialog, the
                // container keeps its old fragment, and currentFragment keeps the value it had on
                // entry.
                if (this.ensureProAccess()) {
                    this.title = getString(R.string.title_accounts);
                    this.fragmentManager.beginTransaction().replace(R.id.container, new AccountsFragment(), null).commit();
                    this.currentFragment = FragmentType.FRAGMENT_ACCOUNTS;
                }
                break;
            case FRAGMENT_SALON:
                if (this.ensureProAccess()) {
                    this.title = getString(R.string.title_salon);
                    this.fragmentManager.beginTransaction().replace(R.id.container, new SalonFragment(), null).commit();
                    this.currentFragment = FragmentType.FRAGMENT_SALON;
                }
                // This start event is sent whether or not access was granted.
                Analytics.AMPLITUDE.trackEvent("SalonFragment.start");
                break;
            case FRAGMENT_CONSUMPTION:
                this.showConsumptionFragment();
                break;
            case FRAGMENT_CONTACTS:
                this.showContactsFragment();
                break;
            case FRAGMENT_NEW_CLIENTS:
                this.showNewClientsFragment();
                break;
            case FRAGMENT_NOTIFICATIONS:
                this.showNotificationsFragment();
                break;
            case FRAGMENT_PROFILE:
                this.showProfileFragment();
                break;
            case FRAGMENT_REPORTS:
                if (this.ensureProAccess()) {
                    this.title = getString(R.string.title_reports);
                    this.fragmentManager.beginTransaction().replace(R.id.container, new ReportSelectionFragment(), null).commit();
                    this.currentFragment = FragmentType.FRAGMENT_REPORTS;
                }
                // Sent even when the pro check refused and no report screen was shown.
                Analytics.AMPLITUDE.trackEvent("ReportSelectionFragment.start");
                break;
            case FRAGMENT_SETTINGS:
                this.title = getString(R.string.title_settings);
                this.fragmentManager.beginTransaction().replace(R.id.container, new SettingsFragment(), null).commit();
                this.currentFragment = FragmentType.FRAGMENT_SETTINGS;
                Analytics.AMPLITUDE.trackEvent("SettingsFragment.start");
                break;
            case FRAGMENT_SMS:
                this.showSmsFragment();
                break;
            case FRAGMENT_STOCK:
                if (this.ensureProAccess()) {
                    this.title = getString(R.string.title_stock);
                    this.fragmentManager.beginTransaction().replace(R.id.container, new StockFragment(), null).commit();
                    this.currentFragment = FragmentType.FRAGMENT_STOCK;
                }
                // Sent even when the pro check refused and no stock screen was shown.
                Analytics.AMPLITUDE.trackEvent("StockFragment.start");
                break;
            case FRAGMENT_HELP:
                this.showHelpFragment();
                break;
            default:
                return false;
        }

        // Hides the keyboard of the focused view so input opened on the previous screen does not
        // stay over the new one; with no focused view nothing is hidden.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        return true;
    }

    /**
     * Non-masters are finished at once, and a master with no loaded Master record is sent to
     * onboarding. Otherwise it builds the drawer, routes launch extras to a screen, starts data
     * loads and prompts, and registers the receiver and bus listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the master check, so purchases are requested even when the activity finishes
        // straight away.
        BillingManager.instance.getPurchasedProducts();

        if (!SalonApp.instance.isMaster()) {
            finish();
            return;
        }

        // The app-open event is sent only on a fresh creation not started from a notification, and
        // only while SalonApp.enabled is true; clearing the flag keeps later creations from
        // sending it again.
        if (savedInstanceState == null && !getIntent().hasExtra("BaseActivity.EXTRA_FROM_NOTIFICATION")) {
            if (SalonApp.enabled)
            {
                Analytics.AnalyticsEvent.AdminAppOpen.sendEventWithParam("Direct");
                SalonApp.enabled = false;
            }
        }

        ReminderScheduler reminderScheduler = ReminderScheduler.instance;
        // The state is read before saveState below overwrites it, so the push decision uses the
        // state left by earlier runs.
        if (reminderScheduler.stateStore.readState(reminderScheduler.context).needsPush()) {
            startActivity(new Intent(this, ScheduleRemindActivity.class));
            reminderScheduler.logDebug("schedule screen showing");
        }

        ReminderStateStore stateStore = reminderScheduler.stateStore;
        // An eligible store is switched to DisabledState; otherwise a WaitingForTimeoutState is
        // saved from the millisecond value AppUtils.startOfDay returns for the current calendar.
        stateStore.saveState(reminderScheduler.context, stateStore.isEligible()
                ? new ReminderStateStore.DisabledState()
                : new ReminderStateStore.WaitingForTimeoutState(
                        AppUtils.startOfDay(Calendar.getInstance()).getTimeInMillis()));

        reminderScheduler.scheduleReminder();

        // Without a loaded master the screen cannot be built, so the else branch opens onboarding
        // instead.
        Master myMaster = GlobalData.getInstance().getMaster();
        if (myMaster != null) {
            setContentView(R.layout.activity_main);

            // The drawer fragment is defined in the layout, so it exists only after setContentView
            // above.
            navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            title = getTitle();

            // set up the navigation drawer
            NavigationDrawerFragment drawerFragment = navigationDrawer;
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The drawer fragment's fields are filled in from here; the toggle and the open call
            // below read drawerLayout and fragmentContainerView, so these assignments must come
            // first.
            drawerFragment.fragmentContainerView = drawerFragment.getActivity().findViewById(R.id.navigation_drawer);
            drawerFragment.drawerLayout = drawerLayout;
            drawerLayout.setDrawerShadow(ContextCompat.getDrawable(drawerLayout.getContext(), R.drawable.drawer_shadow), GravityCompat.START);
            ActionBar drawerActionBar = drawerFragment.getActionBar();
            drawerActionBar.setDisplayHomeAsUpEnabled(true);
            drawerActionBar.setHomeButtonEnabled(true);
            drawerFragment.drawerToggle = new NavigationDrawerToggle(drawerFragment, drawerFragment.getActivity(), drawerFragment.drawerLayout,
                    R.drawable.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            // Opens the drawer on launch until the user has learned it, except when the fragment
            // was restored from saved state.
            if (!drawerFragment.userLearnedDrawer && !drawerFragment.fromSavedInstanceState) {
                drawerFragment.drawerLayout.openDrawer(drawerFragment.fragmentContainerView, true);
            }
            // Posted so the runnable runs after the drawer layout has been laid out; the toggle
            // then becomes the drawer listener.
            drawerFragment.drawerLayout.post(new NavigationDrawerRunnable(drawerFragment));
            drawerFragment.drawerLayout.setDrawerListener(drawerFragment.drawerToggle);

            // These are separate if statements, not else-if, so several matching extras each
            // commit a replacement, and the one committed last stays visible.
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                if (extras.containsKey(EXTRA_SETTINGS)) {
                    showProfileFragment();
                }
                if (extras.containsKey(EXTRA_NEW_CLIENTS)) {
                    showNewClientsFragment();
                } if (extras.containsKey(EXTRA_NOTIFICATIONS)) {
                    showNotificationsFragment();
                } if (extras.containsKey(EXTRA_CLIENTS_LIST)) {
                    showContactsFragment();
                } if (extras.containsKey(EXTRA_SMS_SETTINGS)) {
                    showSmsFragment();
                } if (extras.containsKey(EXTRA_CONSUMPTION)) {
                    showConsumptionFragment();
                } if (extras.containsKey(EXTRA_START_WITH_EVENTS)) {
                    showCalendarFragment();
                } if (extras.containsKey(EXTRA_START_WITH_ONBOARDING)) {
                    // Posting defers the course until the pending commit has run; if the fragment
                    // was not attached by then, getActivity() is null and the course is skipped.
                    CalendarFragment fragment = showCalendarFragment();
                    new Handler().post(() -> {
                        if (fragment.getActivity() != null)
                            CourseManager.instance.startCourse(fragment);
                    });
                } if (extras.containsKey(EXTRA_START_WITH_ONBOARDING_HELP)) {
                    HelpFragment fragment = showHelpFragment();
                    new Handler().post(() -> {
                        if (fragment.getActivity() != null)
                            CourseManager.instance.startCourse(fragment);
                    });
                } if (extras.containsKey(EXTRA_SITE_ADDRESS)) {
                    showProfileFragment();
                    ProfileMasterPersonalSiteActivity.start(this);
                } if (extras.containsKey(EXTRA_START_WITH_OFFERS)) {
                    showPartnerFragment();
                    // A missing extra yields 0, so only a positive id triggers the lookup.
                    final int offerId = getIntent().getIntExtra(EXTRA_OFFER_ID, 0);
                    if (offerId > 0) {
                        // Fetches the offer list and opens details for the first offer whose id
                        // matches; an absent match or a failed request leaves the partner list as
                        // the only result.
                        RequestManager.getInstance().getTelleTix(new Callback<ArrayList<PartnerOffer>>() {
                            @Override
                            public void success(ArrayList<PartnerOffer> telleTix, Response response) {
                                PartnerOffer offer = AppUtils.findFirst(
                                    telleTix,
                                    value -> value.id == offerId
                                );

                                if (offer != null)
                                    PartnerDetailsActivity.start(MainActivity.this, offer);
                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });
                    }
                }
            }

            // With EXTRA_SKIP_CONTACT_REQUEST present, none of the user, SMS, settings, contact,
            // event, employee or currency requests below are made.
            if (!getIntent().hasExtra(EXTRA_SKIP_CONTACT_REQUEST)) {
                RequestManager.getInstance().getMe(new UserCallback(this), true);

                RequestManager.getInstance().getMasterSmsSettings(new SmsSettingsCallback(this));

                // Starts the chain settings, then contacts, then events, then employees, each step
                // triggered by the previous success.
                loadMasterSettings();

                if (getIntent().getExtras() == null || !getIntent().hasExtra(EXTRA_SKIP_CONTACT_REQUEST)) {
                    // These three are also requested directly, alongside the chain started by
                    // loadMasterSettings.
                    loadContacts();
                    loadEvents();
                    loadEmployees();
                }

                RequestManager.getInstance().getCurrencies(new ListResponseCallback(this));

                // Enables the call panel only when remote SMS is already on; onResume enables it
                // after a later connection.
                if (SmsServiceManager.instance.isRemoteSmsEnabled()) {
                    SmsServiceManager.instance.setCallPanelEnabled(true);
                }
            }

            Bundle bundle = getIntent().getExtras();
            // A group-notifications extra shows the list; otherwise an event_id opens
            // SessionActivity in view mode for that event.
            if (bundle != null && bundle.containsKey(EXTRA_GROUP_NOTIFICATIONS)) {
                showNotificationsFragment();
            } else if (bundle != null && bundle.containsKey("event_id")) {
                int event_id = bundle.getInt("event_id");
                Intent intent = new Intent(this, SessionActivity.class);
                intent.putExtra("view", true);
                intent.putExtra("event_id", event_id);
                startActivity(intent);
            }

            // Runs on every master launch, so posted notifications and the GCM preferences are
            // cleared even when another screen was chosen.
            clearNotifications();

            int isAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(SalonApp.instance);
            // When Play services are missing or outdated, the platform is asked to resolve it,
            // which can show its own dialog.
            if (isAvailable != ConnectionResult.SUCCESS)
                GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);

            String pkgName = "com.leeloostore.smsdis";
            boolean getOldModuleMessage = false;
            // The flag is stored per master id in salon_preferences, so each account on the device
            // has its own flag.
            String preferenceKey = "sms_notifications" + GlobalData.getInstance().getMaster().id;
            SharedPreferences preferences = getSharedPreferences("salon_preferences", MODE_PRIVATE);
            // When the flag is set, the listeners take the install path or clear the flag, and
            // getOldModuleMessage suppresses the rating prompt below.
            if (preferences.getBoolean(preferenceKey, false)) {
                getOldModuleMessage = true;
                new AlertDialog.Builder(this)
                    .setTitle(R.string.title_sms)
                    .setMessage(R.string.sms_old_alert)
                    .setPositiveButton(R.string.alert_dialog_ok, new SmsInstallClickListener(this, preferences, preferenceKey))
                    .setNegativeButton(R.string.cancel, new ClearPreferenceClickListener(this, preferences, preferenceKey))
                    .show();
            } else {
                SmsServiceManager smsServiceManager = SmsServiceManager.instance;
                boolean installNeeded = true;
                // installNeeded ends false when the package is missing or reports version 13, and
                // true for any other installed version.
                try {
                    // module version 13 needs no update prompt
                    if (smsServiceManager.context.getPackageManager()
                            .getPackageInfo(AppConfig.buildType == SalonApp.Environment.PRODUCTION ? "com.leeloostore.smsdis"
                            : "com.leeloostore.smsdis.stage", 0).versionCode == 13) {
                        installNeeded = false;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    installNeeded = false;
                }

                if (installNeeded) {
                    // Stays -1 when the package lookup fails, so the versionCode > 0 test below
                    // skips the prompt.
                    int versionCode = -1;
                    try {
                        versionCode = smsServiceManager.context.getPackageManager()
                                .getPackageInfo(AppConfig.buildType != SalonApp.Environment.PRODUCTION ? "com.leeloostore.smsdis.stage" : pkgName,
                                0).versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                    }

                    if (versionCode > 0) {
                        // The key includes the installed version, so cancelling silences the
                        // prompt only for that version; an installed version with a different code
                        // prompts again.
                        String oldVersionPromptKey = "OldModuleVersionShown_" + Integer.toString(versionCode);
                        if (!preferences.getBoolean(oldVersionPromptKey, false)) {
                            new AlertDialog.Builder(this)
                                .setTitle(R.string.title_sms)
                                .setMessage(R.string.sms_old_app_alert)
                                .setPositiveButton(R.string.alert_dialog_ok, (d, which) -> {
                                    showSmsFragment();
                                    SmsModuleInstallActivity.startForResult(MainActivity.this, 8543);
                                })
                                .setNegativeButton(R.string.cancel, (d, which) -> preferences.edit().putBoolean(oldVersionPromptKey, true).commit())
                                .show();
                        }
                    }
                }
            }

            if (!getOldModuleMessage) {
                // если не показали диалог о старом модуле - показываем напоминалку о рейтинге приложения
                GlobalData.getInstance().getMaster().hasMasterSettings();
                SharedPreferences prefs = getSharedPreferences("rate_alert_prefs", MODE_PRIVATE);
                // All must hold: a master, no recorded "was_shown" key for this id, at least 5
                // contacts by OwnerId, at least 10 events by MasterId, and an online connection.
                if (SalonApp.instance.isMaster() && GlobalData.getInstance().getMaster() != null &&
                        !prefs.contains("prefs_was_shown_" + GlobalData.getInstance().getMaster().id) &&
                        ImagePicker.countByField(Contact.class, "OwnerId") >= 5 &&
                        ImagePicker.countByField(Event.class, "MasterId") >= 10 &&
                        ConnectionManager.instance.isOnline()) {
                    long lastShownTime = prefs.getLong("prefs_last_show_time_" + GlobalData.getInstance().getMaster().id, 0);
                    // With no stored time the default 0 passes at once; after a prompt at time T
                    // the next is allowed when now is at least T plus DateUtils.WEEK_IN_MILLIS,
                    // that is 604800000 ms later.
                    if (lastShownTime + DateUtils.WEEK_IN_MILLIS <= System.currentTimeMillis()) {
                        ImagePicker.showPrompt(this, null);
                        prefs.edit().putLong("prefs_last_show_time_" + GlobalData.getInstance().getMaster().id, System.currentTimeMillis()).apply();
                    }
                }
            }

            // Listens for phone-state changes and new outgoing calls; the receiver is released in
            // onDestroy.
            IntentFilter filter = new IntentFilter();
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            phoneStateReceiver = new PhoneStateReceiver(this);
            registerReceiver(phoneStateReceiver, filter);

            // Registered last, so bus events such as FragmentEvent reach the activity only after
            // the drawer and first screen are set up.
            EventBus.getDefault().register(this);
        } else {
            Intent onboardingIntent = new Intent(this, OnboardingActivity2.class);
            // CLEAR_TOP plus finish below leaves onboarding as the only screen of this flow.
            onboardingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(onboardingIntent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (navigationDrawer != null && !navigationDrawer.isDrawerOpen()) {
            menu.clear();
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                actionBar.setDisplayShowTitleEnabled(true);
                SpannableString styledTitle = new SpannableString(title);
                styledTitle.setSpan(new TitleSpan(this), 0, styledTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                actionBar.setTitle(styledTitle);

                // A transparent icon 16 dp wide acts as a spacer in place of the app icon.
                int transparentWidth = (int) AppUtils.dpToPx(16f, this);
                FixedSizeColorDrawable transparent = new FixedSizeColorDrawable(this, getResources().getColor(android.R.color.transparent), transparentWidth);
                actionBar.setIcon(transparent);
            }
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        // The close event is sent only when the activity is really finishing, not when it is
        // recreated for a configuration change.
        if (isFinishing())
            Analytics.AnalyticsEvent.AdminAppClose.sendEvent();

        if (phoneStateReceiver != null)
            unregisterReceiver(phoneStateReceiver);

        super.onDestroy();
    }

    /**
     * Bus delivery on the main thread; a finishing activity ignores the event. Unlike a drawer
     * pick, this re-shows the screen even when the type is unchanged.
     */
    public void onEventMainThread(FragmentEvent event) {
        if (!this.isFinishing()) {
            this.currentFragment = event.fragment;
            this.showCurrentFragment();
            if (event.callback != null)
                event.callback.call(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        Adjust.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Adjust.onResume();

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        int[] widgetIds = widgetManager.getAppWidgetIds(AppWidgetProvider.getComponentName(this));

        // FLAG_NO_CREATE returns null when no matching broadcast PendingIntent exists, so alarmUp
        // tells whether widget updates are already scheduled.
        boolean alarmUp = (PendingIntent.getBroadcast(this, 0,
            new Intent("ru.dalvetix.appwidget.SALON_APPWIDGET_UPDATE"),
            PendingIntent.FLAG_NO_CREATE) != null);

        // Schedules updates only when at least one widget is placed and no alarm is pending, so
        // repeated resumes do not stack alarms.
        if (widgetIds.length > 0 && !alarmUp)
            AppWidgetProvider.scheduleUpdates(this);

        this.syncAccounts();

        SmsServiceManager smsServiceManager = SmsServiceManager.instance;
        // Applies only to a compatible SMS app that is not yet connected. The call panel is
        // enabled once the connection comes up, while SplitReservedSlotHolder is posted right away.
        if (smsServiceManager.isSmsAppCompatible()
            && !smsServiceManager.isConnected()) {
            smsServiceManager.runWhenConnected(() -> {
                if (smsServiceManager.isRemoteSmsEnabled()) {
                    smsServiceManager.setCallPanelEnabled(true);
                }
            });

            EventBus.getDefault().post(new SplitReservedSlotHolder());
        }

        initTracking();
    }

    @Override
    public void onStart() {
        super.onStart();

        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
            int networkType = activeNetwork != null ? activeNetwork.getType() : 0;
            boolean isWiFi = networkType == ConnectivityManager.TYPE_WIFI;
            boolean isMobile = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
        }
    }

    /**
     * Static entry points that let callbacks continue the load chain on a given activity.
     */
    public static void loadMasterSettingsFor(MainActivity activity) {
        activity.loadMasterSettings();
    }

    public static void loadEventsFor(MainActivity activity) {
        activity.loadEvents();
    }

    public static void loadContactsFor(MainActivity activity) {
        activity.loadContacts();
    }

    public static void syncAccountsFor(MainActivity activity) {
        activity.syncAccounts();
    }

    public static void loadEmployeesFor(MainActivity activity) {
        activity.loadEmployees();
    }

    /**
     * Cancels every notification of the app; a SecurityException from the manager is reported to
     * Crashlytics instead of propagating. The GCM preference file is then cleared with a
     * synchronous commit.
     */
    public final void clearNotifications() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            notificationManager.cancelAll();
        } catch (SecurityException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        getSharedPreferences("GCM", MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Joins the device's Google accounts into one string and stores it. When it differs from the
     * stored copy, purchases are reloaded and AccountsChangedEvent is posted.
     */
    public final void syncAccounts() {
        BillingManager billingManager = BillingManager.instance;
        String accounts = AppUtils.joinToString(Arrays.asList(billingManager.accountManager.getAccountsByType("com.google")));
        SharedPreferences preferences = billingManager.context.getSharedPreferences("salon_preferences", 0);
        // The comparison is made before the put below, which overwrites the stored list on every
        // call.
        boolean accountsChanged = !preferences.getString("SubscriptionManager.KEY_ACCOUNT_LIST", "").equals(accounts);
        preferences.edit().putString("SubscriptionManager.KEY_ACCOUNT_LIST", accounts).commit();
        if (accountsChanged) {
            billingManager.getPurchasedProducts();
            EventBus.getDefault().post(new BillingManager.AccountsChangedEvent());
        }
    }

    /**
     * Returns true for a pro master. A null master returns false without any dialog, and a non-pro
     * master gets the upgrade confirm dialog and false.
     */
    public final boolean ensureProAccess() {
        Master master = GlobalData.getInstance().getMaster();
        if (master == null)
            return false;

        if (master.is_pro)
            return true;

        AppUtils.showConfirmDialog(this, new BaseFragment.ProDialogHandler(this), getResources().getString(R.string.pro_dialog_title), getResources().getString(R.string.pro_dialog_description), getResources().getString(R.string.pro_dialog_get_pro), getResources().getString(R.string.pro_dialog_later));
        return false;
    }

    /**
     * The first successful run does a full fetch and marks the key; later runs fetch only contacts
     * updated since the last stored update. Both paths go on to loadEvents on success.
     */
    public final void loadContacts() {
        final SharedPreferences preferences = getSharedPreferences("salon_preferences", MODE_PRIVATE);
        if (!preferences.contains("KEY_ONCE.MainActivity")) {
            RequestManager.getInstance().getContacts(false, (Callback) new Callback<ArrayList<Contact>>() {
                @Override
                public void success(ArrayList<Contact> contacts, Response response) {
                    // Update phone if we have changed it.
                    ArrayList<Contact> phoneChangedContacts = new ArrayList<>();
                    List<Contact> localContacts = SalonUtils.getContactList(GlobalData.getInstance().getCurrentUser());
                    for (final Contact contact : contacts) {
                        // Matches server and local contacts by id; where phones differ, the local
                        // phone wins and the contact is put back. For example, server id 7 with
                        // phone A and local id 7 with phone B makes contact.phone B and sends it.
                        Contact local = AppUtils.findFirst(localContacts, value -> value.id == contact.id);
                        if (local != null) {
                            if (!AppUtils.equal(local.phone, contact.phone)) {
                                contact.phone = local.phone;
                                phoneChangedContacts.add(contact);
                            }
                        }
                    }
                    if (!phoneChangedContacts.isEmpty()) {
                        for (Contact contact : phoneChangedContacts) {
                            RequestManager.getInstance().putContactWithCallback(contact, new ContactCallback(this));
                        }
                    }
                    // Continues the chain once the full fetch succeeds, even when no phones were
                    // sent.
                    loadEventsFor(MainActivity.this);

                    // Set only after success; a failure is ignored, so the next launch retries the
                    // full fetch.
                    preferences.edit().putBoolean("KEY_ONCE.MainActivity", true).commit();
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        } else {
            RequestManager requestManager = RequestManager.getInstance();
            Date lastUpdate = Contact.getLastContactUpdate(this);
            Callback<ArrayList<Contact>> callback = new Callback<ArrayList<Contact>>() {
                @Override
                public void success(ArrayList<Contact> contacts, Response response) {
                    loadEventsFor(MainActivity.this);
                }

                @Override
                public void failure(RetrofitError error) {

                }
            };
            SalonsAPI api = ApiProvider.getApi();
            HashMap<String, String> params = new HashMap<>();
            params.put("session_key", requestManager.getSessionKey());
            // Without a stored last update the parameter is omitted, which asks for the full list.
            if (lastUpdate != null) {
                // The timestamp is written in UTC with a US locale, in the pattern year-month-day,
                // a literal T, time with milliseconds, then the zone name.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS zzz", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                params.put("updated_at_from", format.format(lastUpdate));
            }
            ContactsCallback contactsCallback = new ContactsCallback(requestManager, callback);
            // Customer and master sessions use different endpoints with the same parameters and
            // wrapper callback.
            if (SalonApp.instance.isCustomer()) {
                api.getContactsCustomer(params, contactsCallback);
            } else {
                api.getContactsMaster(params, contactsCallback);
            }
        }
    }

    /**
     * Reloads the current employee, then syncs employees; EmployeeSyncCallback gets isEmployee,
     * which is true when the stored host masters list is not empty. Success ends the chain in
     * refreshEmployeeList.
     */
    public final void loadEmployees() {
        GlobalData.getInstance().loadCurrentEmployee();
        RequestManager requestManager = RequestManager.getInstance();
        final List<Master> hostMasters = SalonUtils.getHostMasters();
        boolean isEmployee = !hostMasters.isEmpty();
        Callback<ArrayList<Master>> callback = new Callback<ArrayList<Master>>() {
            @Override
            public void success(ArrayList<Master> masters, Response response) {
                refreshEmployeeList(MainActivity.this);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        };
        SalonsAPI api = ApiProvider.getApi();
        api.getEmployees(requestManager.getSessionKey(), true, 1, 100, new EmployeeSyncCallback(requestManager, callback, isEmployee));
    }

    /**
     * Requests events from now until the same moment seven days later; for example, a call at
     * 10:00 covers up to 10:00 a week on. Success continues with loadEmployees.
     */
    public final void loadEvents() {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_YEAR, 7);
        RequestManager.getInstance().getEvents(start.getTime(), end.getTime(), true, new Callback<ArrayList<Event>>() {
            @Override
            public void success(ArrayList<Event> events, Response response) {
                loadEmployeesFor(MainActivity.this);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * First link of the load chain; a successful settings fetch calls loadContacts, and a failure
     * stops the chain.
     */
    public final void loadMasterSettings() {
        RequestManager requestManager = RequestManager.getInstance();
        Callback<MasterSettings> callback = new Callback<MasterSettings>() {
            @Override
            public void success(MasterSettings s, Response response) {
                loadContactsFor(MainActivity.this);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        };
        SalonsAPI api = ApiProvider.getApi();
        api.getMasterSettings(requestManager.getSessionKey(), new MasterSettingsCallback(requestManager, callback));
    }

    /**
     * Returns the new fragment so onCreate can start the onboarding course on it once the commit
     * has run.
     */
    public CalendarFragment showCalendarFragment() {
        title = getString(R.string.title_calendar);
        currentFragment = FragmentType.FRAGMENT_CALENDAR;
        CalendarFragment calendarFragment = new CalendarFragment();
        calendarFragment.clickListener = this;
        fragmentManager.beginTransaction().replace(R.id.container, calendarFragment, null).commit();
        Analytics.AMPLITUDE.trackEvent("CalendarFragment.start");
        return calendarFragment;
    }

    /**
     * With pro access refused, the title, currentFragment and container all stay as they were, but
     * the start event is still sent.
     */
    public void showConsumptionFragment() {
        if (this.ensureProAccess()) {
            title = getString(R.string.title_consumption);
            currentFragment = FragmentType.FRAGMENT_CONSUMPTION;
            fragmentManager.beginTransaction().replace(R.id.container, new ConsumptionFragment(), null).commit();
        }
        Analytics.AMPLITUDE.trackEvent("ConsumptionFragment.start");
    }

    public final void showContactsFragment() {
        // The contacts screen shows an empty action bar title.
        title = "";
        currentFragment = FragmentType.FRAGMENT_CONTACTS;
        fragmentManager.beginTransaction().replace(R.id.container, new CustomersTabFragment(), null).commit();
        Analytics.AMPLITUDE.trackEvent("CustomersFragment.start");
    }

    /**
     * Returns the new fragment so onCreate can start the help course on it after the commit.
     */
    public HelpFragment showHelpFragment() {
        title = getString(R.string.title_help);
        currentFragment = FragmentType.FRAGMENT_HELP;
        HelpFragment helpFragment = new HelpFragment();
        fragmentManager.beginTransaction().replace(R.id.container, helpFragment, null).commit();
        Analytics.AMPLITUDE.trackEvent("HelpFragment.start");
        return helpFragment;
    }

    public void showNewClientsFragment() {
        title = getString(R.string.title_new_clients);
        currentFragment = FragmentType.FRAGMENT_NEW_CLIENTS;
        fragmentManager.beginTransaction().replace(R.id.container, new NewClientsFragment(), null).commit();
        Analytics.AMPLITUDE.trackEvent("NewClientsFragment.start");
    }

    @Override
    public void onConnectionStateChanged(ConnectionManager.ConnectionState state) {
        super.onConnectionStateChanged(state);
        if (this.isOffline())
            initTracking();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // The sticky event is removed before posting so it cannot run twice; the posted block
        // skips it if the activity started finishing meanwhile.
        PendingCallback event = EventBus.getDefault().getStickyEvent(PendingCallback.class);
        if (event != null) {
            EventBus.getDefault().removeStickyEvent(PendingCallback.class);
            new Handler().post(() -> {
                if (!isFinishing())
                    event.callback.call(MainActivity.this);
            });
        }

        // Restarts the floating service only when messages are pending today and no sticky
        // ServiceEvent exists.
        if (WhatsAppListFragment.countPendingToday() > 0 &&
            EventBus.getDefault().getStickyEvent(WhatsappFloatingService.ServiceEvent.class) == null) {
            WhatsappFloatingService.scheduleDelayedRestart(this);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Screens the container can show; FRAGMENT_MARKETPLACE is set by the MASTERS item but has no
     * case in showCurrentFragment.
     */
    public enum FragmentType {
        FRAGMENT_CALENDAR,
        FRAGMENT_CONTACTS,
        FRAGMENT_MARKETPLACE,
        FRAGMENT_PROFILE,
        FRAGMENT_NOTIFICATIONS,
        FRAGMENT_ACCOUNTS,
        FRAGMENT_SALON,
        FRAGMENT_SETTINGS,
        FRAGMENT_HELP,
        FRAGMENT_REPORTS,
        FRAGMENT_CONSUMPTION,
        FRAGMENT_STOCK,
        FRAGMENT_SMS,
        FRAGMENT_NEW_CLIENTS,
        FRAGMENT_PARTNER
    }
}
