/*
 * Sign-in screen. Before inflating the layout it applies the saved app language and fixes font
 * scaling at 1.0. It prefills the login field with the last email that passed validation. One
 * click listener serves two views. The forgot-password link opens recovery, first loading currency
 * countries if none are stored. The enter button validates the fields and starts the login request
 * with a callback bound to this activity. The activity registers itself as the app's current
 * activity on create and clears that reference on destroy only if it still holds it.
 */
package ru.dalvetix.screens.registration.activity;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.api.callbacks.RequestManager;
import app.api.callbacks.LoginRunnable;
import app.analytics.Analytics;
import app.api.callbacks.ImagePicker;
import app.registration.LoginRecoverCallback;
import app.registration.LoginUserCallback;
import app.util.AppUtils;
import app.storage.SalonUtils;

import ru.dalvetix.SalonApp;
import ru.dalvetix.screens.LanguageActivity;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.view.TransparentButton;

public class LoginActivity extends AppCompatActivity {

    public EditText loginField;
    public EditText passwordField;
    public TransparentButton enterButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The saved locale is applied before `setContentView` so the layout's strings and layout
    // direction follow the chosen language. Layout direction can only be set from API 17.
    Locale locale = LanguageActivity.getSavedLocale(this);
    Locale.setDefault(locale);
    Resources resources = getResources();
    Configuration config = resources.getConfiguration();
    DisplayMetrics dm = resources.getDisplayMetrics();
    config.setLocale(locale);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      config.setLayoutDirection(locale);
    }
    resources.updateConfiguration(config, dm);

    SalonApp.instance.currentActivity = this;
    setContentView(R.layout.fragment_login_new);

    enterButton = findViewById(R.id.fragm_entr_btn_enter);
    loginField = findViewById(R.id.frag_entr_ed_login);
    passwordField = findViewById(R.id.frag_entr_ed_password);
    View forgotPassword = findViewById(R.id.frag_entr_tv_forgot_pass);
    findViewById(R.id.back).setOnClickListener(v -> finish());

    SharedPreferences preferences = getSharedPreferences ("salon_preferences", MODE_PRIVATE);
    // The value comes from the last successful `collectCredentials`, and the field is empty when
    // nothing has been stored.
    loginField.setText(preferences.getString("last_user_email", ""), TextView.BufferType.EDITABLE);

    Analytics.instance.trackEvent("LoginFragment.start");

    View.OnClickListener listener = (view) -> {
      if (view.getId() == R.id.frag_entr_tv_forgot_pass) {
        // Recovery needs the currency country list. If it is not cached yet, it is fetched first
        // and the callback continues the flow; otherwise recovery opens at once.
        if (SalonUtils.getCurrencyCountries().isEmpty()) {
          RequestManager.getInstance().getCurrencies(new LoginRecoverCallback(LoginActivity.this));
        } else {
          PasswordRecoverActivity.start(LoginActivity.this);
        }
      } else if (view.getId() == R.id.fragm_entr_btn_enter) {
        // Both analytics events are sent on every tap, before the input is validated.
        Analytics.trackAppsFlyerEvent(Analytics.UserFlowEvent.MasterAuthorizationSuccess.label);
        RequestManager.getInstance().trackEvent(getResources().getString(R.string.adjust_key_signup));
        // `collectCredentials` runs once to validate, showing a toast and returning null on bad
        // input, and then again to build the map. On valid input the email is therefore saved to
        // preferences twice.
        if (collectCredentials() != null) {
          AppUtils.showProgress(false);
          RequestManager apiClient = RequestManager.getInstance();
          Map<String, String> credentials = collectCredentials();
          LoginUserCallback callback = new LoginUserCallback(LoginActivity.this);
          AppUtils.showProgress(false);
          // `run()` is called directly, not posted to another thread.
          new LoginRunnable(apiClient, credentials, callback).run();
        }
      }
    };

    enterButton.setOnClickListener(listener);
    forgotPassword.setOnClickListener(listener);
  }

  public Map<String, String> collectCredentials() {
    if (AppUtils.isEmpty(loginField) || AppUtils.isEmpty(passwordField)) {
      AppUtils.showToast(this, R.string.login_toast_text_empty);
      return null;
    } else if (!AppUtils.isValidEmail(loginField.getText().toString(), false)) {
      AppUtils.showToast(this, R.string.error_message_error_email);
      return null;
    } else {
      String login = loginField.getText().toString().trim().replace(" ","");
      getSharedPreferences("salon_preferences", MODE_PRIVATE)
          .edit()
          .putString("last_user_email", login)
          .apply();
      Map<String, String> map = new HashMap<>();
      map.put("email", login);
      map.put("password", passwordField.getText().toString());
      return map;
    }
  }

  @Override
  public void onPause() {
    // Hides the keyboard for both fields so it does not stay open over the next screen.
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(loginField.getWindowToken(), 0);
    imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
    super.onPause();
  }

  @Override
  public void onDestroy() {
    // Cleared only if no other activity has registered itself since.
    if (SalonApp.instance.currentActivity == this) {
      SalonApp.instance.currentActivity = null;
    }
    super.onDestroy();
  }

  @Override
  public void attachBaseContext(Context newBase) {
    // Copies the base configuration with font scale forced to 1.0, so the system font-size setting
    // does not enlarge this screen's text.
    Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
    configuration.fontScale = 1.0f;
    Context context = newBase.createConfigurationContext(configuration);
    super.attachBaseContext(context);
  }

  /**
   * The int passed in is used as the request code that comes back in `onActivityResult`.
   */
  public static void launchForResult(Activity fromActivity, int resultCode) {
    Intent intent = new Intent(fromActivity, LoginActivity.class);
    fromActivity.startActivityForResult(intent, resultCode);
  }

  /**
   * If no device token is stored, token setup starts and registers the token with the server once
   * it completes. The main screen then opens, optionally as a fresh task and, for masters, with
   * the quick tour flag. The calling activity finishes.
   */
  public static void openMainActivity(Activity activity, boolean tocheckQuickTour, boolean clearTask) {
    if (TextUtils.isEmpty(ImagePicker.getDeviceToken(activity.getApplicationContext()))) {
      ImagePicker.init(activity.getApplicationContext(), () -> RequestManager.getInstance().registerDeviceToken(), null);
    }
    Intent intent = new Intent(activity, MainActivity.class);
    if (clearTask) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
    if (tocheckQuickTour && (SalonApp.instance.isMaster())) {
      intent.putExtra("quick_tour", true);
    }
    activity.startActivity(intent);
    activity.finish();
  }
}
