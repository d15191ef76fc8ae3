/*
 * Runs a two-step phone change in one fragment container: first a profile form where the phone is
 * entered, then a form for the confirmation code. The step field records which fragment is shown.
 * showCustomerProfile and showConfirmPhoneFragment swap the fragments and update step, and goBack
 * reads step to move from confirmation back to the form. Both fragments send their button taps to
 * onClick, which submits the data through RequestManager or SalonsAPI. The screen closes with
 * RESULT_OK once the server accepts the master update or the code. Masters skip the confirmation
 * step, while customers always go through it.
 */
package ru.dalvetix.screens;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.JsonObject;
import com.leeloostore.R;

import java.util.HashMap;
import java.util.Map;

import app.api.callbacks.RequestManager;
import app.api.callbacks.MasterCallback;
import app.api.ApiProvider;
import app.salon.ui.BaseActivity;
import app.client.ui.ConfirmPhoneProfileFragment;
import app.client.ui.RegistrationProfileFragment;
import app.util.AppUtils;
import app.util.CountryData;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.Customer;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;

/**
 * Implements View.OnClickListener so both fragments can pass their buttons here. Each fragment is
 * created once and reused on later swaps, so its state survives moving back and forth.
 */
public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {

    public ConfirmPhoneProfileFragment confirmPhoneFragment;
    public FragmentManager fragmentManager;
    public RegistrationProfileFragment customerFragment;
    /**
     * Starts as null so that the first showCustomerProfile call passes its guard. goBack switches
     * on this value, so it must be set before back or up is handled, and onCreate makes sure it
     * is.
     */
    public RegistrationStep step = null;
    /**
     * Closes the screen when a message with what equal to CountryData.CODE_C arrives; any other
     * message is ignored.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what != CountryData.CODE_D && msg.what == CountryData.CODE_C) {
                ChangePhoneActivity.this.finish();
            }
        }
    };

    public enum RegistrationStep {
        FRAGMENT_REGISTRATION_CUSTOMER_PROFILE, FRAGMENT_REGISTRATION_CONFIRM_PHONE_PROFILE
    }

    /**
     * On the confirmation step, back returns to the profile form. On the profile step, goBack
     * declines and the default back handling closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (!goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Window requires the action bar feature to be requested before setContentView.
     * showCustomerProfile needs fragmentManager, so it is assigned before the first fragment is
     * shown.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_view_change_phone);
        getActionBar();
        this.fragmentManager = getSupportFragmentManager();
        showCustomerProfile();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the options menu stays empty; the up button is still delivered
        // to onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action bar up button.
        if (item.getItemId() == android.R.id.home) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                // The keyboard is hidden before the
                // fragment is swapped so it does not stay over the profile form.
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // On the profile step goBack returns false and up closes the screen; on the
            // confirmation step up goes back to the form.
            if (!goBack()) {
                finish();
            }
        }
        // Super is also called after home has been handled, and its result is returned for every
        // item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when it changed the page, which means leaving confirmation for the profile
     * form; on every other step the caller closes the screen itself.
     */
    public final boolean goBack() {
        switch (this.step) {
            case FRAGMENT_REGISTRATION_CUSTOMER_PROFILE /*0*/:
                return false;
            case FRAGMENT_REGISTRATION_CONFIRM_PHONE_PROFILE /*1*/:
                showCustomerProfile();
                return true;
            default:
                return false;
        }
    }

    /**
     * Does nothing if the profile form is already showing. The phone_number and country_code
     * extras from the launching intent are put into the fragment only when phone_number is
     * present, so a country code on its own is dropped.
     */
    public final void showCustomerProfile() {
        if (this.step != RegistrationStep.FRAGMENT_REGISTRATION_CUSTOMER_PROFILE) {
            if (this.customerFragment == null) {
                this.customerFragment = new RegistrationProfileFragment();
                String phoneNumber = getIntent().getStringExtra("phone_number");
                String countryCode = getIntent().getStringExtra("country_code");
                if (phoneNumber != null) {
                    Bundle arguments = new Bundle();
                    arguments.putString("phone_number", phoneNumber);
                    arguments.putString("country_code", countryCode);
                    this.customerFragment.setArguments(arguments);
                }
                this.customerFragment.continueClickListener = this;
            }
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            // replace removes whatever fragment is in activity_container. Plain commit is used
            // here because this method runs from onCreate and from taps, not from network
            // callbacks.
            transaction.replace(R.id.activity_container, this.customerFragment, (String) null);
            transaction.commit();
            this.step = RegistrationStep.FRAGMENT_REGISTRATION_CUSTOMER_PROFILE;
            setActionBarTitle(getResources().getString(R.string.registration_customer_title));
        }
    }

    /**
     * Does nothing if confirmation is already showing. It can also be reached from the putCustomer
     * success callback and from showConfirmPhoneFor.
     */
    public final void showConfirmPhoneFragment() {
        if (this.step != RegistrationStep.FRAGMENT_REGISTRATION_CONFIRM_PHONE_PROFILE) {
            if (this.confirmPhoneFragment == null) {
                this.confirmPhoneFragment = new ConfirmPhoneProfileFragment();
                this.confirmPhoneFragment.buttonClickListener = this;
            }
            // A fresh arguments Bundle with use_modal_mode false is set on every swap, including
            // when the fragment is reused.
            Bundle arguments = new Bundle();
            arguments.putBoolean("use_modal_mode", false);
            this.confirmPhoneFragment.setArguments(arguments);
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            transaction.replace(R.id.activity_container, this.confirmPhoneFragment, (String) null);
            // commitAllowingStateLoss lets the swap go ahead even if the activity has already
            // saved its state, which can happen when this runs from a network callback.
            transaction.commitAllowingStateLoss();
            this.step = RegistrationStep.FRAGMENT_REGISTRATION_CONFIRM_PHONE_PROFILE;
            setActionBarTitle(getResources().getString(R.string.registration_customer_confirm_phone_title));
        }
    }

    /**
     * Handles taps from both fragments by view id. The ok button and btn_reg_continue on the
     * confirmation step send the same verifyPhone request.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_button_cancel:
                showCustomerProfile();
                break;
            case R.id.action_bar_button_ok:
                // Only the confirmation fragment is read here, so confirmPhoneFragment must
                // already exist when this button fires. A null token sends nothing.
                if (this.confirmPhoneFragment.collectToken() != null) {
                    RequestManager.getInstance().verifyPhone(this.confirmPhoneFragment.collectToken(), new Callback<String>() {
                        public void success(String o, Response response) {
                            Intent result = new Intent();
                            // The empty Intent carries no data; the caller learns of success from
                            // RESULT_OK alone.
                            ChangePhoneActivity.this.setResult(RESULT_OK, result);
                            ChangePhoneActivity.this.finish();
                        }

                        // Every failure, whether a network error or a rejected code, shows the
                        // same wrong-code alert and leaves the screen open for another try.
                        public void failure(RetrofitError error) {
                            AppUtils.showAlert(ChangePhoneActivity.this, ChangePhoneActivity.this.getResources().getString(R.string.warning_title), ChangePhoneActivity.this.getResources().getString(R.string.error_message_error_wrong_code_confirm));
                        }
                    });
                    break;
                }
                break;
            case R.id.btn_reg_continue:
                // Goes ahead only on the profile step, with a fragment whose
                // collectRegistrationData returns a map; a null map makes the tap do nothing.
                if (this.step == RegistrationStep.FRAGMENT_REGISTRATION_CUSTOMER_PROFILE && this.customerFragment != null && this.customerFragment.collectRegistrationData() != null) {
                    if (SalonApp.instance.isMaster()) {
                        RequestManager apiClient = RequestManager.getInstance();
                        Map<String, String> registrationData = this.customerFragment.collectRegistrationData();
                        Callback<Master> masterCallback = new Callback<Master>() {
                            // The returned master is stored both by RequestManager and in GlobalData
                            // before the screen closes with RESULT_OK.
                            public void success(Master master, Response response) {
                                RequestManager.getInstance().saveUser(master);
                                GlobalData.getInstance().setMaster(master);
                                ChangePhoneActivity.this.setResult(RESULT_OK, new Intent());
                                ChangePhoneActivity.this.finish();
                            }

                            // A failed master update is ignored, and the user stays on the form.
                            public void failure(RetrofitError error) {
                            }
                        };
                        SalonsAPI api = ApiProvider.getApi();
                        // The phone is run through AppUtils.formatPhone before the empty check. If
                        // the result is empty, no request is sent. Otherwise the body has the
                        // shape {"master":{"phone":formatted,"country_code":code}}.
                        String phone = AppUtils.formatPhone(registrationData.get("phone"));
                        // Only the phone and its country code are sent for the master
                        if (SalonApp.instance.isMaster() && !TextUtils.isEmpty(phone)) {
                            JsonObject masterJson = new JsonObject();
                            masterJson.addProperty("phone", phone);
                            masterJson.addProperty("country_code", registrationData.get("country_code"));
                            JsonObject body = new JsonObject();
                            body.add("master", masterJson);
                            AppUtils.showProgress(false);
                            // The request carries the RequestManager session key. MasterCallback
                            // wraps masterCallback together with apiClient.
                            api.putMaster(apiClient.getSessionKey(), body, new MasterCallback(apiClient, masterCallback));
                        }
                        break;
                    } else if (!GlobalData.getInstance().getCustomer().is_phone_verified && this.customerFragment.getPhoneInfo().number.equals(GlobalData.getInstance().getCustomer().phone)) {
                        showConfirmPhoneFragment();
                        break;
                    } else {
                        // Otherwise the profile is saved first, and only its success callback
                        // stores the returned customer and moves on to confirmation. A failed save
                        // is ignored and leaves the form showing.
                        RequestManager.getInstance().putCustomer(this.customerFragment.collectRegistrationData(), new Callback<Customer>() {
                            public void failure(RetrofitError error) {
                            }

                            public void success(Customer customer, Response response) {
                                RequestManager.getInstance().saveUser(customer);
                                GlobalData.getInstance().setCustomer(customer);
                                ChangePhoneActivity.this.showConfirmPhoneFragment();
                            }
                        });
                        break;
                    }
                } else if (this.step == RegistrationStep.FRAGMENT_REGISTRATION_CONFIRM_PHONE_PROFILE && this.confirmPhoneFragment != null && this.confirmPhoneFragment.collectToken() != null) {
                    RequestManager.getInstance().verifyPhone(this.confirmPhoneFragment.collectToken(), new Callback<String>() {
                        public void success(String o, Response response) {
                            Intent result = new Intent();
                            ChangePhoneActivity.this.setResult(RESULT_OK, result);
                            ChangePhoneActivity.this.finish();
                        }

                        public void failure(RetrofitError error) {
                            AppUtils.showAlert(ChangePhoneActivity.this, ChangePhoneActivity.this.getResources().getString(R.string.warning_title), ChangePhoneActivity.this.getResources().getString(R.string.error_message_error_wrong_code_confirm));
                        }
                    });
                    break;
                }
                break;
            case R.id.tv_send_again:
                // Asks for the code to be sent again with an empty parameter map. Both outcomes
                // are ignored, so the user gets no feedback.
                RequestManager.getInstance().resendVerificationPhone(new HashMap<String, String>(), new Callback<Object>() {
                    public void success(Object o, Response response) {
                    }

                    public void failure(RetrofitError error) {
                    }
                });
                break;
        }
    }

    /**
     * Moves the given instance to confirmation through the same guard, so nothing happens if
     * confirmation is already showing.
     */
    public static void showConfirmPhoneFor(ChangePhoneActivity callback) {
        callback.showConfirmPhoneFragment();
    }

}
