/*
 * Password recovery screen with a single email field. A tap on the recover button checks that the
 * address is a valid email and shows an alert if not. Otherwise it posts the email directly to the
 * master password-recovery endpoint, and a callback bound to this activity receives the result.
 * Opening the screen logs an analytics event and clears the current session.
 */
package ru.dalvetix.screens.registration.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import com.leeloostore.R;

import java.util.HashMap;

import app.api.callbacks.RequestManager;
import app.api.callbacks.ObjectPassCallback;
import app.analytics.Analytics;
import app.api.ApiProvider;
import app.salon.ui.BaseActivity;
import app.registration.PasswordRecoverCallback;
import app.util.AppUtils;
import app.db.ActiveQuery;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.view.TransparentButton;

public class PasswordRecoverActivity extends BaseActivity {

    public EditText emailField;
    public TransparentButton recoverButton;

    /**
     * Launches through the shared helper, with no extras.
     */
    public static void start(Activity activity) {
        ActiveQuery.startActivity(activity, PasswordRecoverActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(getString(R.string.recover_title));
        setContentView(R.layout.fragment_recover);

        emailField = findViewById(R.id.email);

        recoverButton = findViewById(R.id.recover_button_recover);
        recoverButton.setOnClickListener((view) -> {
            // The field never yields null here, so the null check has no effect. Any text failing
            // the email format check, including empty text, shows the alert.
            if (getEmail() == null || !AppUtils.isValidEmail(getEmail(), false)) {
                AppUtils.showAlert(this, getString(R.string.step1_hint_email), getString(R.string.error_message_error_email));
            } else {
                RequestManager apiClient = RequestManager.getInstance();
                String email = getEmail();
                PasswordRecoverCallback callback = new PasswordRecoverCallback(this);
                AppUtils.showProgress(false);
                SalonsAPI api = ApiProvider.getApi();
                HashMap<String, String> params = new HashMap<>();
                params.put("email", email);
                // The response passes through a wrapper that receives both the client and this
                // screen's callback.
                api.recoverPasswordMaster(params, new ObjectPassCallback(apiClient, callback));
            }
        });

        Analytics.instance.trackEvent("PasswordRecoverActivity.start");
        // Runs on every create, so any existing session is dropped as soon as recovery opens.
        RequestManager.getInstance().clearSession();
    }

    public String getEmail() {
        return emailField.getText().toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                // Every other menu item is reported as handled without doing anything.
                return true;
        }
    }

    @Override
    public void onPause() {
        // Hides the keyboard before the screen loses focus.
        AppUtils.hideKeyboard(this, emailField);
        super.onPause();
    }
}
