/*
 * Runs the sign-in and master registration flow inside one activity by swapping fragments into a
 * single container, R.id.activity_welcome_container. Every show method replaces the container's
 * content, records the new screen in currentScreen and sets the action bar title and subtitle.
 * onClick, onBackPressed and handleBackNavigation read currentScreen to pick the next screen.
 * Server results from login, registration and getMe go to routeByRegistrationStatus, which maps
 * the master's registration_status string to a step screen or launches MainActivity. Most
 * fragments are created on first use and cached in fields, so returning to a step shows the same
 * instance again.
 */
package app.salon.ui;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.adjust.sdk.Adjust;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.leeloostore.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import app.ui.adapter.Dismissable;
import app.ui.adapter.Updatable;
import app.api.callbacks.LoginRunnable;
import app.api.callbacks.RegistrationRunnable;
import app.api.callbacks.RequestManager;
import app.api.callbacks.StringCallback2;
import app.analytics.Analytics;
import app.connection.ConnectionManager;
import app.api.callbacks.ImagePicker;
import app.api.ApiProvider;
import app.client.ui.ConfirmPhoneProfileFragment;
import app.client.ui.LoginFragment;
import app.client.ui.PasswordRecoverFragment;
import app.client.ui.RegistrationFragment;
import app.client.ui.WelcomeFragment;
import app.ui.login.PhoneLoginFragment;
import app.master.registration.MasterRegistrationStep1Fragment;
import app.master.registration.MasterRegistrationStep2Fragment;
import app.master.registration.RegistrationStep3Fragment;
import app.master.registration.MasterRegistrationStep4Fragment;
import app.master.registration.MasterRegistrationStep5Fragment;
import app.master.registration.MasterRegistrationStep6Fragment;
import app.employee.ui.SalonRegistrationFragment;
import app.util.AppUtils;
import app.salon.util.ClickableSubtitleSpan;
import app.util.CountryData;
import app.util.ThrottledClickListener;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Account;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.User;
import ru.dalvetix.screens.MainActivity;

/**
 * Serves as the shared click, long-click, Dismissable, Updatable and profile-saved listener for
 * the fragments it creates, so the fragments call back into it instead of navigating themselves.
 */
public class ActivityNavigator extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, Dismissable, Updatable, MasterRegistrationStep1Fragment.ProfileSavedListener {
    /**
     * Cached fragments, each null until its show method first creates it and wires this activity
     * in as its listener. Later visits reuse the cached instance, so whatever the fragment holds
     * survives moving back and forth. forgotPasswordFragment is the exception: it is recreated on
     * every forgot-password click.
     */
    public RegistrationFragment registrationFragment;
    public LoginFragment loginFragment;
    public ConfirmPhoneProfileFragment confirmPhoneFragment;
    public WelcomeFragment welcomeFragment;
    public MasterRegistrationStep1Fragment registrationStep1Fragment;
    public MasterRegistrationStep2Fragment registrationStep2Fragment;
    public RegistrationStep3Fragment registrationStep3Fragment;
    public MasterRegistrationStep4Fragment registrationStep4Fragment;
    public MasterRegistrationStep5Fragment registrationStep5Fragment;
    public MasterRegistrationStep6Fragment registrationStep6Fragment;
    public SalonRegistrationFragment salonFragment;
    public PasswordRecoverFragment forgotPasswordFragment;
    /**
     * Assigned in onCreate. Every show method begins a transaction on it, so none of them may run
     * before onCreate has set it.
     */
    public FragmentManager fragmentManager;
    /**
     * Set in onCreate and set again by setSubtitleText. resetActionBar and setSubtitleText check
     * it for null, while showWelcome, showLogin and showRegistration call it directly.
     */
    public ActionBar actionBar;

    /**
     * Null until the first show method runs. Back handling treats null as "decide the start screen
     * again". Its ordinal is also saved into the recover fragment's arguments, so the order of
     * ScreenId constants matters.
     */
    public ScreenId currentScreen;


    /**
     * Handles results from activities started from this flow. Only the two branches below react;
     * any other request code is passed to super alone.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SalonApp.instance.isMaster();

        // When both extras are present, showLogin runs first and showRegistration then replaces
        // it, so registration is the screen left showing.
        if (requestCode == 2364 && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("WelcomeActivity.EXTRA_START_WITH_LOGIN")) {
                showLogin();
            }

            if (data.hasExtra("WelcomeActivity.EXTRA_START_WITH_REGISTRATION")) {
                showRegistration();
            }
        }
        // Request codes 1 to 7 are forwarded to the step 4 fragment. If that fragment was never
        // created, the result is dropped.
        if (requestCode == 2 ||
                requestCode == 3 ||
                requestCode == 6 ||
                requestCode == 5 ||
                requestCode == 4 ||
                requestCode == 7 ||
                requestCode == 1) {
            if (registrationStep4Fragment != null) {
                registrationStep4Fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
    /**
     * Set true after a fresh registration or finishRegistration, and false after a login or a
     * restored session. startMainActivity adds the "quick_tour" extra from it, and only for
     * masters.
     */
    public boolean quickTour = false;
    /**
     * Read from the launching intent in onCreate. When true, routeByRegistrationStatus sends any
     * non-null user to the registration form instead of their saved step.
     */
    public boolean createMasterExtra = false;
    /**
     * Receives the answer from the exit confirmation dialog that handleBackNavigation shows on
     * step 1 and the customer profile screen. A yes returns to the welcome screen; a no leaves the
     * current screen as it is.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CountryData.MSG_DIALOG_YES) {
                //exit
                openWelcome(ActivityNavigator.this);
            } else if (msg.what == CountryData.MSG_DIALOG_NO) {
                //cancel dialog
            }
        }
    };
    /**
     * A null screen restarts start-screen resolution. Step 3 passes the press to its fragment's
     * goBack and stops there, so nothing further happens when that fragment is null.
     */
    @Override
    public void onBackPressed() {
        if (currentScreen == null) {
            resolveStartScreen();
            return;
        }
        if (currentScreen == ScreenId.FRAGMENT_REGISTRATION_REGISTRATION_STEP3) {
            if (registrationStep3Fragment != null) {
                registrationStep3Fragment.goBack();
            }
            return;
        }

        // handleBackNavigation returns false only for step 3, which is intercepted above, so a
        // back press that reaches this line stays inside the flow.
        if (!handleBackNavigation()) {
            super.onBackPressed();
        }
    }

    /**
     * Dispatches on the clicked view's id rather than on the screen, because several fragments
     * share this listener. The continue button is then disambiguated by currentScreen.
     */
    @Override
    public void onClick(View clicked) {
        if (clicked.getId() == R.id.action_bar_button_cancel) {
            showRegistrationStep1();
        }
        else if (clicked.getId() == R.id.action_bar_button_ok) {
            if (confirmPhoneFragment.collectToken() != null) {
                RequestManager.getInstance().verifyPhone(confirmPhoneFragment.collectToken(), new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        completeRegistrationFlow(ActivityNavigator.this);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }
        }
        else if (clicked.getId() == R.id.frag_wel_btn_entrance) {
            Analytics.trackAmplitudeEvent("WelcomeFragment_click_login");
            Analytics.trackAppsFlyerEvent(Analytics.UserFlowEvent.MasterAuthorization.label);
            showLogin();
        }
        else if (clicked.getId() == R.id.frag_entr_tv_forgot_pass) {
            forgotPasswordFragment = new PasswordRecoverFragment();
            forgotPasswordFragment.clickListener = ActivityNavigator.this;
            FragmentManager fm = fragmentManager;
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.activity_welcome_container, forgotPasswordFragment, null);
            transaction.commitAllowingStateLoss();
            Bundle args = new Bundle();
            // Saves the ordinal of the screen the user came from, so currentScreen must be
            // non-null here. handleBackNavigation maps it back through ScreenId.values(): coming
            // from FRAGMENT_LOGIN (ordinal 0), back returns to login; from any other screen it
            // goes to welcome.
            args.putInt("ARG_LAST_FRAGMENT_ID", currentScreen.ordinal());
            forgotPasswordFragment.setArguments(args);

            currentScreen = ScreenId.FRAGMENT_RECOVER;
            String title = getResources().getString(R.string.recover_title);
            setActionBarTitle(title);
            setSubtitleText(null);
        }
        else if (clicked.getId() == R.id.customer_phone_login) {
            sendLoginSmsCode(new Runnable() {
                @Override
                public void run() {
                    confirmPhoneFromCallback(ActivityNavigator.this);
                }
            });

        }
        else if (clicked.getId() == R.id.tv_send_again) {
            if (SalonApp.instance.isMaster()) {
                Map<String, String> token = new HashMap<>();
                RequestManager.getInstance().resendVerificationPhone(token, new retrofit.Callback<Object>() {
                    @Override
                    public void success(Object o, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                    }
                });
            } else {
                Runnable callback = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                sendLoginSmsCode(callback);
            }
        }
        else if (clicked.getId() == R.id.login_action_button) {
            onBackPressed();
        }
        else if (clicked.getId() == R.id.recover_button_recover) {
            // The phone number is fetched from the recover fragment's phone view twice, once to
            // test it for null and once to send it.
            if (forgotPasswordFragment.phoneView.getFullPhone().number != null) {
                RequestManager.getInstance().recoverPassword(forgotPasswordFragment.phoneView.getFullPhone().number, new Callback<Object>() {
                    @Override
                    public void failure(RetrofitError error) {

                    }

                    @Override
                    public void success(Object o, Response response) {
                        // The check skips the dialog if the activity began finishing while the
                        // request was in flight.
                        if (!ActivityNavigator.this.isFinishing()) {
                            AlertDialog alert = new AlertDialog.Builder(ActivityNavigator.this)
                                    .setTitle(R.string.app_name)
                                    .setMessage(R.string.alert_dialog_recover_password_done)
                                    .setNeutralButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false)
                                    .create();
                            // Navigation to login lives in the dismiss listener. Since the dialog
                            // cannot be cancelled, it runs after the OK button dismisses it.
                            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    showLoginFromCallback(ActivityNavigator.this);
                                }
                            });
                            alert.show();
                        }
                    }
                });
            }
        }
        else if (clicked.getId() == R.id.btn_reg_continue) {
            // A null result from buildRegistrationData stops this branch. A successful
            // registration turns quickTour on and routes the returned user by their stored
            // registration status.
            if (currentScreen == ScreenId.FRAGMENT_REGISTRATION && registrationFragment != null) {
                Map<String, String> data = registrationFragment.buildRegistrationData();
                if (data != null) {
                    RequestManager.getInstance().trackEvent("g274wq");
                    Analytics.trackAppsFlyerEvent(Analytics.UserFlowEvent.MasterAuthorizationSuccess.label);
                    RequestManager requestManager = RequestManager.getInstance();
                    Map<String, String> registrationData = registrationFragment.buildRegistrationData();
                    Callback<User> callback = new Callback<User>() {
                        @Override
                        public void success(User user, Response response) {
                            quickTour = true;
                            routeByRegistrationStatus(user);
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                        }
                    };
                    AppUtils.showProgress(false);
                    new RegistrationRunnable(requestManager, registrationData, callback).run();
                    return;
                }
            }

            // Verifies the entered code. On success it finishes registration, but only while the
            // activity is not finishing, because the callback can arrive late.
            if (currentScreen == ScreenId.FRAGMENT_REGISTRATION_CONFIRM_PHONE_PROFILE) {
                if (confirmPhoneFragment != null) {
                    if (confirmPhoneFragment.collectToken() != null) {
                        Analytics.trackAppsFlyerEvent(Analytics.UserFlowEvent.MasterRegistrationConfirm.label);

                        RequestManager.getInstance().verifyPhone(confirmPhoneFragment.collectToken(), new Callback<String>() {
                            @Override
                            public void success(String s, Response response) {
                                if (!isFinishing()) {
                                    completeRegistrationFlow(ActivityNavigator.this);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                            }
                        });
                        return;
                    }
                }
            }

            if (currentScreen == ScreenId.FRAGMENT_CUSTOMER_NAME) {
                throw new NullPointerException();
            }

            if (currentScreen == ScreenId.FRAGMENT_REGISTRATION_REGISTRATION_STEP1) {
                if (registrationStep1Fragment != null) {
                    return;
                }
            }

            // Continue on step 2 completes registration at once instead of moving to step 3.
            if (currentScreen == ScreenId.FRAGMENT_REGISTRATION_REGISTRATION_STEP2) {
                finishRegistration();
                return;
            }

            if (currentScreen == ScreenId.FRAGMENT_REGISTRATION_REGISTRATION_STEP3) {
                        showRegistrationStep4();
                return;
            }

            // Employers go from step 5 to the salon screen and from there to step 6, while other
            // masters skip the salon screen. The branch needs a non-null master in GlobalData.
            if (currentScreen == ScreenId.FRAGMENT_REGISTRATION_REGISTRATION_STEP5) {
                if (GlobalData.getInstance().getMaster().isEmployer()) {
                    showSalonRegistration();
                    return;
                }
                showRegistrationStep6();
                return;
            }
            else if (currentScreen == ScreenId.FRAGMENT_REGISTRATION_SALON) {
                showRegistrationStep6();
                return;
            }

            // Marks the cached master as finished and sends it to the server. MainActivity starts
            // straight away, without waiting for that update to return.
            if (currentScreen == ScreenId.FRAGMENT_REGISTRATION_REGISTRATION_STEP6) {
                Master master = GlobalData.getInstance().getMaster();
                if (master != null) {
                    master.registration_status = "finished";
                    RequestManager.getInstance().putUser(master, new RequestManager.ErrorCallback<Object>());
                }
                RequestManager.getInstance().trackEvent("4qzth5");
                startMainActivity(this, quickTour, false);
            }

        }
        else if (clicked.getId() == R.id.fragm_entr_btn_enter) {
            if (loginFragment.getLoginParams() != null) {
                Analytics.trackAmplitudeEvent("LoginFragment_click_login");
                RequestManager requestManager = RequestManager.getInstance();
                Map<String, String> loginParams = loginFragment.getLoginParams();
                Callback<User> callback = new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        quickTour = false;
                        routeByRegistrationStatus(user);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                    }
                };
                AppUtils.showProgress(false);
                new LoginRunnable(requestManager, loginParams, callback).run();
            }
        }
        else if (clicked.getId() == R.id.frag_wel_btn_registration) {
            Analytics.trackAmplitudeEvent("WelcomeFragment_click_registration");
            Analytics.trackAppsFlyerEvent(Analytics.UserFlowEvent.MasterRegistrationStart.label);
            showRegistration();
        }
    }

    /**
     * Consumes every long click by returning true, and takes no action for any id.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
        }

        return true;
    }

    /**
     * Builds the flow only for masters; in any other case the activity finishes before a layout is
     * set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!SalonApp.instance.isMaster()) {
            finish();
            return;
        }

        // The home intent is sent as a broadcast, not as an activity start, so it reaches only
        // registered receivers.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        sendBroadcast(intent);

        setContentView(R.layout.activity_welcome);


        actionBar = getActionBar();
        fragmentManager = getSupportFragmentManager();

        createMasterExtra = getIntent().getBooleanExtra("create_master_extra", false);
        // A missing extra reads as -1. A stored account with a master and a non-blank session key
        // is installed as the current session before resolveStartScreen runs, so routing sees that
        // account instead of the previous one.
        int accountId = getIntent().getIntExtra("account_id", -1);

        if (accountId != -1 && !SalonApp.instance.isCustomer()) {
            Account accountById = (Account) app.db.ActiveQuery.from(Account.class).where("AccountId = " + accountId).executeSingle();
            if (accountById != null) {
                final Master master = accountById.master;
                String sessionKey = accountById.session_key;
                if (master != null && !AppUtils.isBlank(sessionKey)) {
                    RequestManager.getInstance().saveSessionKey(sessionKey);
                    RequestManager.getInstance().saveUser(master);
                    GlobalData.getInstance().setMaster(master);
                    // Pushes the master to whatever observes currentUser, in addition to storing
                    // it in GlobalData.
                    GlobalData.getInstance().currentUser.onNext(master);
                }
            }
        }
        resolveStartScreen();

    }

    /**
     * Keeps the Adjust SDK's session tracking in step with this activity's pause and resume.
     */
    @Override
    public void onPause() {
        super.onPause();

        Adjust.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Adjust.onResume();
    }

    /**
     * The home (up) button hides the soft keyboard first, then applies the same navigation as
     * back. It reports the event unhandled only when handleBackNavigation returns false, which
     * happens on step 3.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            return handleBackNavigation();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Dismissable callback from a fragment: it moves the flow to step 5.
     */
    @Override
    public void dismiss() {
        showRegistrationStep5();
    }

    /**
     * Updatable callback from a fragment: it moves the flow to step 4.
     */
    @Override
    public void update() {
        showRegistrationStep4();
    }

    /**
     * Sets registration_status to "finished" and saves the master. With a cached master, a
     * successful save turns on quickTour and opens MainActivity. Otherwise the profile is fetched
     * first and cast to Master, and the save's outcome is left to AdjustEventCallback; this branch
     * does not start MainActivity itself.
     */
    public final void finishRegistration() {
        Master master = GlobalData.getInstance().getMaster();
        if (master != null) {
            master.registration_status = "finished";
            RequestManager.getInstance().putUser(master, new RequestManager.ErrorCallback<Object>() {
                @Override
                public void success(Object user, Response response) {
                    quickTour = true;
                    startMainActivity(ActivityNavigator.this, quickTour, false);
                }
            });
        }
        else {
            RequestManager.getInstance().getMe(new Callback<User>() {
                @Override
                public void success(User user, Response response) {
                    Master master = (Master) user;
                    master.registration_status = "finished";
                    RequestManager.getInstance().putUser(master, new AdjustEventCallback(this));
                }

                @Override
                public void failure(RetrofitError error) {

                }
            }, false);
        }
    }

    /**
     * Chooses the first screen. With a session key and a connection, it routes the cached user, or
     * the user from getMe when nothing is cached; if getMe fails it routes the cached user, which
     * is null here and so leads to step 1. With a session key but no connection, it goes straight
     * to MainActivity. Without a session key, customers see phone login and everyone else sees
     * welcome.
     */
    public final void resolveStartScreen() {
        final User currentUser = GlobalData.getInstance().getCurrentUser();
        if (RequestManager.getInstance().getSessionKey() != null && !RequestManager.getInstance().getSessionKey().isEmpty()) {
            if (ConnectionManager.instance.isOnline()) {
                if (currentUser == null) {
                    AppUtils.showProgress(true);
                    RequestManager.getInstance().getMe(new Callback<User>() {
                        @Override
                        public void success(User user, Response response) {
                            AppUtils.hideProgress(true);
                            quickTour = false;
                            routeByRegistrationStatus(user);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            AppUtils.hideProgress(true);
                            quickTour = false;
                            routeByRegistrationStatus(currentUser);
                        }
                    }, false);
                } else {
                    quickTour = false;
                    routeByRegistrationStatus(currentUser);
                }

            }
            else {
                // Offline with a session, the local state is trusted. This activity reports
                // RESULT_OK, starts MainActivity with CLEAR_TOP and closes itself.
                Intent activityIntent = new Intent(ActivityNavigator.this, MainActivity.class);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                setResult(Activity.RESULT_OK);
                ActivityNavigator.this.startActivity(activityIntent);
                ActivityNavigator.this.finish();
            }
        } else {
            if (((SalonApp) getApplication()).isCustomer()) {
                showLoginPhone();
            }
            else
                showWelcome();
        }
    }

    /**
     * Requires loginPhoneFragment, which only showLoginPhone creates. An empty number shows an
     * alert and sends nothing. The callback runs only on success; failures add nothing beyond
     * whatever StringCallback2 does with them.
     */
    public final void sendLoginSmsCode(final Runnable callback) {
        String phone = loginPhoneFragment.countryPhoneView.getFullPhone().number;
        if (TextUtils.isEmpty(phone)) {
            AppUtils.showAlert(this, getString(R.string.add_customer_phone_hint), getString(R.string.add_customer_phone_empty));
            return;
        }
        RequestManager requestManager = RequestManager.getInstance();
        Callback<String> smsCallback = new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        };
        AppUtils.showProgress(false);
        ApiProvider.getService().requestLoginSmsCode(phone, new StringCallback2(requestManager, smsCallback));
    }

    /**
     * A null user restarts registration at step 1. The status is then read from the master in
     * GlobalData, not from the user argument, and a null master leaves the screen unchanged.
     */
    public final void routeByRegistrationStatus(User user) {
        if (user == null) {
            showRegistrationStep1();
            return;
        }
        if (createMasterExtra) {
            showRegistration();
            return;
        }

        Master master = GlobalData.getInstance().getMaster();
        if (master == null) {
            return;
        }

        // Each known status opens its screen; for example "step4" opens showRegistrationStep4. Any
        // other value, including null or "finished", starts MainActivity.
        String status = master.registration_status;

        if ("step1".equals(status)) {
            showRegistrationStep1();
        }
        else if ("confirm_phone".equals(status)) {
            showConfirmPhone();
        }
        else if ("step2".equals(status)) {
            showRegistrationStep2();
        }
        else if ("step3".equals(status)) {
            showRegistrationStep3();
        }
        else if ("step4".equals(status)) {
            showRegistrationStep4();
        }
        else if ("step5".equals(status)) {
            showRegistrationStep5();
        }
        else if ("step6".equals(status)) {
            showRegistrationStep6();
        }
        else if ("step_salon".equals(status)) {
            showSalonRegistration();
        }
        else {
            startMainActivity(this, quickTour, false);
        }

    }


    /**
     * Restores the default action bar: no custom view, no up arrow, the launcher icon and the app
     * name as title.
     */
    public final void resetActionBar() {
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setIcon(R.drawable.ic_launcher);
            actionBar.setTitle(R.string.app_name);
        }
    }

    /**
     * Maps the current screen to the one before it and returns true when it handled the move.
     * Cases that break out of the switch end on the welcome screen, while the default case
     * consumes the press without changing screen.
     */
    public final boolean handleBackNavigation() {
        if (currentScreen == null) {
            resolveStartScreen();
            return true;
        }
        switch (currentScreen) {
            case FRAGMENT_CUSTOMER_NAME:
                showLoginPhone();
                return true;
            case FRAGMENT_RECOVER:

                // Reads back the ordinal saved when recovery opened. Only a recovery started from
                // login returns there; any other origin breaks to welcome.
                ScreenId id = ScreenId.values()[forgotPasswordFragment.getArguments().getInt("ARG_LAST_FRAGMENT_ID")];

                if (id == ScreenId.FRAGMENT_LOGIN) {
                    showLogin();
                    return true;
                }
                break;
            case FRAGMENT_LOGIN:
            case FRAGMENT_REGISTRATION:
            case FRAGMENT_FACEBOOK:
                break;
            case FRAGMENT_REGISTRATION_CUSTOMER_PROFILE:
            // Leaving the first profile screen asks for confirmation, and the answer arrives later
            // in messageHandler.
            case FRAGMENT_REGISTRATION_REGISTRATION_STEP1:
                AppUtils.showConfirmDialog(ActivityNavigator.this,
                        messageHandler,
                        getResources().getString(R.string.alert_dialog_exit_title),
                        getResources().getString(R.string.alert_dialog_exit_msg),
                        getResources().getString(R.string.alert_dialog_yes),
                        getResources().getString(R.string.alert_dialog_no));
                return true;
            case FRAGMENT_REGISTRATION_CONFIRM_PHONE_PROFILE:
                if (SalonApp.instance.isCustomer()) {
                    showLoginPhone();
                    return true;
                }
                showRegistrationStep1();
                return true;
            case FRAGMENT_REGISTRATION_REGISTRATION_STEP2:
                showRegistrationStep1();
                return true;
            // Returns false so the caller knows the press was not handled; onBackPressed instead
            // passes step 3 presses to the fragment.
            case FRAGMENT_REGISTRATION_REGISTRATION_STEP3:
                return false;
            case FRAGMENT_REGISTRATION_REGISTRATION_STEP4:
                showRegistrationStep3();
                return true;
            case FRAGMENT_REGISTRATION_REGISTRATION_STEP5:
                showRegistrationStep4();
                return true;
            // Employers step back to the salon screen. Other masters fall through into the salon
            // case and land on step 5, which matches the forward order step 5, salon, step 6.
            case FRAGMENT_REGISTRATION_REGISTRATION_STEP6:
                if (GlobalData.getInstance().getMaster().isEmployer()) {
                    showSalonRegistration();
                    return true;
                }
            case FRAGMENT_REGISTRATION_SALON:
                showRegistrationStep5();
                return true;
            default:
                return true;
        }

        showWelcome();
        return true;
    }


    /**
     * The welcome fragment is created once and reused. Both branches perform the same replace, and
     * only the first also wires the throttled continue listener.
     */
    public final void showWelcome() {
        if (welcomeFragment == null) {
            welcomeFragment = new WelcomeFragment();
            welcomeFragment.continueListener = new ThrottledClickListener(ActivityNavigator.this);

            FragmentManager fm = fragmentManager;
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.activity_welcome_container, welcomeFragment, null);
            transaction.commitAllowingStateLoss();
        }
        else {
            FragmentManager fm = fragmentManager;
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.activity_welcome_container, welcomeFragment, null);
            transaction.commitAllowingStateLoss();
        }

        // hide the action bar without its show/hide animation
        try {
            // getDeclaredMethod searches only the runtime class's own declarations, so a method
            // that is inherited, or missing, sends control to the fallback below.
            Method method = actionBar.getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class);
            method.invoke(actionBar, false);
        } catch (Exception ex) {
            try {
                // The fallback expects a wrapper whose superclass holds the real bar in
                // mActionBar. It disables that bar's show/hide animation and clears any animation
                // currently stored. Any failure is ignored.
                Field mActionBarField = actionBar.getClass().getSuperclass().getDeclaredField("mActionBar");
                mActionBarField.setAccessible(true);
                Object icsActionBar = mActionBarField.get(actionBar);

                Field mShowHideAnimationEnabledField = icsActionBar.getClass().getDeclaredField("mShowHideAnimationEnabled");
                mShowHideAnimationEnabledField.setAccessible(true);
                mShowHideAnimationEnabledField.set(icsActionBar, false);

                Field mCurrentShowAnimField = icsActionBar.getClass().getDeclaredField("mCurrentShowAnim");
                mCurrentShowAnimField.setAccessible(true);
                mCurrentShowAnimField.set(icsActionBar, null);
            } catch (Exception ex1) {
            }
        }

        // Hides the bar whether or not either reflection attempt succeeded; the attempts affect
        // only whether the hide is animated.
        actionBar.hide();

        // Customers keep the custom action bar view enabled even while the bar is hidden.
        if (SalonApp.instance.isCustomer()) {
            actionBar.setDisplayShowCustomEnabled(true);
        }
        currentScreen = ScreenId.FRAGMENT_WELCOME;
    }


    /**
     * Employers reach this screen between step 5 and step 6, so it borrows the step 6 subtitle,
     * and step 6 itself then shows the step 7 subtitle.
     */
    public final void showSalonRegistration() {
        if (salonFragment == null) {
            salonFragment = new SalonRegistrationFragment();
            salonFragment.clickListener = this;
        }
        FragmentManager fm = fragmentManager;
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.activity_welcome_container, salonFragment, null);
        transaction.commitAllowingStateLoss();

        currentScreen = ScreenId.FRAGMENT_REGISTRATION_SALON;
        String title = getResources().getString(R.string.registration_title_step_salon);
        String subtitle = getResources().getString(R.string.registration_subtitle_step_6, 2);
        setActionBarTitle(title);
        setSubtitleText(subtitle);
    }

    /**
     * Needs a non-null master in GlobalData, because the subtitle depends on isEmployer.
     */
    public final void showRegistrationStep6() {
        if (registrationStep6Fragment == null) {
            registrationStep6Fragment = new MasterRegistrationStep6Fragment();
            registrationStep6Fragment.photoClickListener = this;
        }
        FragmentManager fm = fragmentManager;
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.activity_welcome_container, registrationStep6Fragment, null);
        transaction.commitAllowingStateLoss();

        currentScreen = ScreenId.FRAGMENT_REGISTRATION_REGISTRATION_STEP6;
        String title = getResources().getString(R.string.registration_title_step_6);

        int subtitleId = R.string.registration_subtitle_step_6;
        // For an employer the salon screen already used the step 6 subtitle, so this screen moves
        // on to the step 7 string.
        if (GlobalData.getInstance().getMaster().isEmployer()) {
            subtitleId = R.string.registration_subtitle_step_7;
        }

        String subtitle = getResources().getString(subtitleId, 2);
        setActionBarTitle(title);
        setSubtitleText(subtitle);
    }

    /**
     * Customers have the custom view turned off so the login title is visible.
     */
    public final void showLogin() {
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
            loginFragment.enterListener = ActivityNavigator.this;
        }
        FragmentManager fm = fragmentManager;
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.activity_welcome_container, loginFragment, null);
        transaction.commitAllowingStateLoss();

        currentScreen = ScreenId.FRAGMENT_LOGIN;
        String title = getResources().getString(R.string.login_title);
        if (SalonApp.instance.isCustomer()) {
            actionBar.setDisplayShowCustomEnabled(false);
        }
        setActionBarTitle(title);
        setSubtitleText(null);
    }

    /**
     * Shows the account registration form and clears the subtitle, because it is not one of the
     * numbered steps.
     */
    public final void showRegistration() {
        if (registrationFragment == null) {
            registrationFragment = new RegistrationFragment();
            registrationFragment.continueClickListener = this;
        }
        FragmentManager fm = fragmentManager;
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.activity_welcome_container, registrationFragment, null);
        transaction.commitAllowingStateLoss();

        if (SalonApp.instance.isCustomer()) {
            actionBar.setDisplayShowCustomEnabled(false);
        }

        currentScreen = ScreenId.FRAGMENT_REGISTRATION;
        String title = getResources().getString(R.string.registration_title);

        setActionBarTitle(title);
        setSubtitleText(null);
    }

    /**
     * Unlike the other fragments, this one is recreated on every showLoginPhone, and
     * sendLoginSmsCode reads its phone view.
     */
    public PhoneLoginFragment loginPhoneFragment;
    public void showLoginPhone() {
        resetActionBar();
        loginPhoneFragment = new PhoneLoginFragment();

        FragmentManager fm = fragmentManager;
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.activity_welcome_container, loginPhoneFragment, PhoneLoginFragment.TAG);
        transaction.commitAllowingStateLoss();

        loginPhoneFragment.loginClickListener = this;

        currentScreen = ScreenId.FRAGMENT_LOGIN_PHONE;
        // Shows the up arrow, so the home button leads back through onOptionsItemSelected.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }


    /**
     * Any exception raised while building or showing the screen is sent to Crashlytics instead of
     * crashing the activity.
     */
    public final void showConfirmPhone() {
        try {
            resetActionBar();

            if (confirmPhoneFragment == null) {
                confirmPhoneFragment = new ConfirmPhoneProfileFragment();
                // Continue and OK with a token send the verification directly. Any other click, or
                // a missing token, is forwarded to the activity's onClick, where the same token
                // test runs again.
                confirmPhoneFragment.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.btn_reg_continue ||
                                v.getId() == R.id.action_bar_button_ok) {
                            if (confirmPhoneFragment.collectToken() != null) {
                                RequestManager.getInstance().verifyPhone(confirmPhoneFragment.collectToken(), new Callback<String>() {
                                    @Override
                                    public void success(String s, Response response) {
                                        completeRegistrationFlow(ActivityNavigator.this);
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                    }
                                });
                                return;
                            }
                        }
                        ActivityNavigator.this.onClick(v);
                    }
                };
            }
            Bundle args = new Bundle();
            // The arguments are set again on every visit, including when the fragment instance is
            // reused.
            args.putBoolean("use_modal_mode", true);
            confirmPhoneFragment.setArguments(args);

            FragmentManager fm = fragmentManager;
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.activity_welcome_container, confirmPhoneFragment, null);
            transaction.commitAllowingStateLoss();

            currentScreen = ScreenId.FRAGMENT_REGISTRATION_CONFIRM_PHONE_PROFILE;
            String title = getResources().getString(R.string.registration_customer_confirm_phone_title);
            setActionBarTitle(title);
            setSubtitleText(null);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Returns early when the activity is finishing or destroyed, since this can be reached from
     * network callbacks that arrive late.
     */
    public final void showRegistrationStep1() {
        if (this.isFinishing()) return;
        if (this.isDestroyed()) return;
        if (registrationStep1Fragment == null) {
            registrationStep1Fragment = new MasterRegistrationStep1Fragment();
            registrationStep1Fragment.savedListener = this;
        }
        FragmentManager fm = fragmentManager;
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.activity_welcome_container, registrationStep1Fragment, null);
        transaction.commitAllowingStateLoss();

        currentScreen = ScreenId.FRAGMENT_REGISTRATION_REGISTRATION_STEP1;
        String title = getResources().getString(R.string.registration_title_step_1);
        getResources().getString(R.string.registration_subtitle_step_1, 2);
        setActionBarTitle(title);
    }

    /**
     * Called by step 1 after it saves the profile: the picture step follows when requested,
     * otherwise the flow moves to phone confirmation.
     */
    @Override
    public void onProfileSaved(boolean needOpenPictureStep) {
        if (needOpenPictureStep) {
            showRegistrationStep2();
        } else {
            showConfirmPhone();
        }
    }

    /**
     * Fetches the action bar again before use. Null or empty text clears the subtitle. Any other
     * text is wrapped, end to end, in a ClickableSubtitleSpan.
     */
    public void setSubtitleText(String text) {
        actionBar = getActionBar();
        if (actionBar != null) {
            SpannableString s = null;
            if (text != null && !text.isEmpty()) {
                s = new SpannableString(text);
                s.setSpan(new ClickableSubtitleSpan(this), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            actionBar.setSubtitle(s);
        }
    }

    public void showRegistrationStep2() {
        if (registrationStep2Fragment == null) {
            registrationStep2Fragment = new MasterRegistrationStep2Fragment();
            registrationStep2Fragment.clickListener = this;
        }
        FragmentManager fm = fragmentManager;
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.activity_welcome_container, registrationStep2Fragment, null);
        transaction.commitAllowingStateLoss();

        currentScreen = ScreenId.FRAGMENT_REGISTRATION_REGISTRATION_STEP2;
        String title = getResources().getString(R.string.registration_title_step_2);
        String subtitle = getResources().getString(R.string.registration_subtitle_step_2, 2);
        setActionBarTitle(title);
        setSubtitleText(subtitle);
    }

    public final void showRegistrationStep3() {
        if (registrationStep3Fragment == null) {
            registrationStep3Fragment = new RegistrationStep3Fragment();
            registrationStep3Fragment.continueHandler = this;
        }
        FragmentManager fm = fragmentManager;
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.activity_welcome_container, registrationStep3Fragment, null);
        transaction.commitAllowingStateLoss();

        currentScreen = ScreenId.FRAGMENT_REGISTRATION_REGISTRATION_STEP3;
        String title = getResources().getString(R.string.registration_title_step_3);
        String subtitle = getResources().getString(R.string.registration_subtitle_step_3, 2);
        setActionBarTitle(title);
        setSubtitleText(subtitle);
    }

    /**
     * The step 4 fragment receives this activity in two roles, as click listener and as
     * workSlotsView, and onActivityResult also forwards results to it.
     */
    public final void showRegistrationStep4() {
        if (registrationStep4Fragment == null) {
            registrationStep4Fragment = new MasterRegistrationStep4Fragment();
            registrationStep4Fragment.clickListener = this;
            registrationStep4Fragment.workSlotsView = this;
        }
        FragmentManager fm = fragmentManager;
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.activity_welcome_container, registrationStep4Fragment, null);
        transaction.commitAllowingStateLoss();

        currentScreen = ScreenId.FRAGMENT_REGISTRATION_REGISTRATION_STEP4;
        String title = getResources().getString(R.string.registration_title_step_4);
        String subtitle = getResources().getString(R.string.registration_subtitle_step_4, 2);
        setActionBarTitle(title);
        setSubtitleText(subtitle);
    }

    public final void showRegistrationStep5() {
        if (registrationStep5Fragment == null) {
            registrationStep5Fragment = new MasterRegistrationStep5Fragment();
            registrationStep5Fragment.continueListener = this;
        }
        FragmentManager fm = fragmentManager;
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.activity_welcome_container, registrationStep5Fragment, null);
        transaction.commitAllowingStateLoss();

        currentScreen = ScreenId.FRAGMENT_REGISTRATION_REGISTRATION_STEP5;
        String title = getResources().getString(R.string.registration_title_step_5);
        String subtitle = getResources().getString(R.string.registration_subtitle_step_5, 2);
        setActionBarTitle(title);
        setSubtitleText(subtitle);
    }

    /**
     * These static helpers let anonymous callbacks reach the activity through an explicit
     * reference instead of an outer-instance qualifier.
     */
    public static void confirmPhoneFromCallback(ActivityNavigator activityNavigator) {
        activityNavigator.showConfirmPhone();
    }

    public static void showLoginFromCallback(ActivityNavigator activityNavigator) {
        activityNavigator.showLogin();
    }

    public static void openWelcome(ActivityNavigator activityNavigator) {
        activityNavigator.showWelcome();
    }
    public static void completeRegistrationFlow(ActivityNavigator activityNavigator) {
        activityNavigator.finishRegistration();
    }

    /**
     * Initialises ImagePicker with a SessionRefreshRunnable when no device token is stored, opens
     * MainActivity, and finishes the caller. The Facebook flag swaps the back stack for a new
     * task; every call in this class passes false.
     */
    public static void startMainActivity(final Activity activity, boolean quickTour, boolean fromFacebook) {
        if (TextUtils.isEmpty(ImagePicker.getDeviceToken(activity.getApplicationContext()))) {
            ImagePicker.init(activity.getApplicationContext(), new SessionRefreshRunnable(), null);
        }

        Intent mainIntent = new Intent(activity, MainActivity.class);
        if (fromFacebook) {
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        if (quickTour && SalonApp.instance.isMaster()) {
            mainIntent.putExtra("quick_tour", true);
        }
        activity.startActivity(mainIntent);
        activity.finish();

    }

    /**
     * Ordinals are stored in fragment arguments and read back with values(), so inserting or
     * reordering constants changes which saved screen an ordinal refers to.
     */
    public enum ScreenId {
        FRAGMENT_LOGIN,
        FRAGMENT_WELCOME,
        FRAGMENT_WELCOME_SCREENS,
        FRAGMENT_RECOVER,
        FRAGMENT_REGISTRATION,
        FRAGMENT_REGISTRATION_CUSTOMER_PROFILE,
        FRAGMENT_REGISTRATION_CONFIRM_PHONE_PROFILE,
        FRAGMENT_REGISTRATION_REGISTRATION_STEP1,
        FRAGMENT_REGISTRATION_REGISTRATION_STEP2,
        FRAGMENT_REGISTRATION_REGISTRATION_STEP3,
        FRAGMENT_REGISTRATION_REGISTRATION_STEP4,
        FRAGMENT_REGISTRATION_REGISTRATION_STEP5,
        FRAGMENT_REGISTRATION_REGISTRATION_STEP6,
        FRAGMENT_REGISTRATION_SALON,
        FRAGMENT_FACEBOOK,
        FRAGMENT_RESET_PASSWORD,
        FRAGMENT_MARKETPLACE,
        FRAGMENT_MARKETPLACE_MASTERS,
        FRAGMENT_MARKETPLACE_MASTER_DETAILS,
        FRAGMENT_ADD_MASTER,
        FRAGMENT_REGISTRATION_PHONE,
        FRAGMENT_LOGIN_PHONE,
        FRAGMENT_CUSTOMER_NAME
    }
}
