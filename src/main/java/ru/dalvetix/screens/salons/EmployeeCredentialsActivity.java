/*
 * Lets the user set the login e-mail and a new password for one employee, picked by the id in the
 * starting intent. onCreate looks that employee up and closes the screen if none is found.
 * Otherwise it fills in the stored e-mail and wires the save button. The save handler checks the
 * three fields on the device and, if they pass, sends one request with the session key. onPause
 * hides the keyboard for all three fields.
 */
package ru.dalvetix.screens.salons;

import app.storage.SalonUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.HashMap;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.api.callbacks.MasterCallback2;
import app.salon.ui.BaseActivity;
import app.client.ui.BaseFragment;
import app.employee.ui.EmployeeCredentialsCallback;
import app.util.AppUtils;

import app.db.ActiveQuery;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.Master;

/**
 * Activity for setting the login e-mail and password of an employee.
 */
public class EmployeeCredentialsActivity extends BaseActivity {
  /**
   * Prefixed with the class name so it cannot clash with other extras; start writes it and
   * onCreate reads it.
   */
  public static final String EXTRA_EMPLOYEE_ID =
      EmployeeCredentialsActivity.class.getName() + ".EXTRA_EMPLOYEE_ID";

  public TextView emailField;
  public TextView passwordField;
  public TextView repeatPasswordField;
  public Master master;
  public View saveButton;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(getString(R.string.credentials_title));
    setContentView(R.layout.activity_employee_credentials);
    setupActionBar();
    // A missing extra yields -1; when no master matches, the early finish below keeps every later
    // use of master from running.
    master = SalonUtils.getMasterById(getIntent().getIntExtra(EXTRA_EMPLOYEE_ID, -1));
    if (master == null) {
      finish();
      return;
    }

    emailField = findViewById(R.id.email);
    passwordField = findViewById(R.id.password);
    repeatPasswordField = findViewById(R.id.repeat_password);
    saveButton = findViewById(R.id.btn_save);

    emailField.setText(master.email);
    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        String password = passwordField.getText().toString();
        String repeatPassword = repeatPasswordField.getText().toString();
        String email = emailField.getText().toString().trim().replace(" ", "");

        // Checks run in a fixed order (empty fields, e-mail format, password match), and each
        // failure shows one toast and returns, so a tap yields at most one message.
        if ((AppUtils.isEmpty(password)
            || AppUtils.isEmpty(repeatPassword)
            || AppUtils.isEmpty(email))) {
          AppUtils.showToast(EmployeeCredentialsActivity.this, R.string.registration_toast_text_empty);
          return;
        }
        if (!AppUtils.isValidEmail(email, false)) {
          AppUtils.showToast(EmployeeCredentialsActivity.this,
              getResources().getString(R.string.error_message_error_email));
          return;
        }
        // Compared exactly as typed, with no trimming, so "abc" and "abc " count as different.
        if (!password.equals(repeatPassword)) {
          AppUtils.showToast(EmployeeCredentialsActivity.this, R.string.registration_toast_passwords_not_equal);
          return;
        }
        RequestManager requestManager = RequestManager.getInstance();
        int employeeId = master.id;
        EmployeeCredentialsCallback callback =
            new EmployeeCredentialsCallback(EmployeeCredentialsActivity.this);
        // Both the password and its confirmation go to the server, so the server can check them
        // again.
        HashMap params = ActiveQuery.newMap(false);
        SalonsAPI api = ApiProvider.getApi();
        params.put("email", email);
        params.put("new_password", password);
        params.put("new_password_confirmation", repeatPassword);
        // The session key is read at tap time, not when the screen opened.
        params.put("session_key", requestManager.getSessionKey());
        // The employee id goes in the path argument rather than the map;
        // EmployeeCredentialsCallback gets the result through MasterCallback2.
        api.saveCredentials(employeeId, params, new MasterCallback2(requestManager, callback));
      }
    });
  }

  /**
   * Called from a fragment; the employee id travels as EXTRA_EMPLOYEE_ID.
   */
  public static void start(BaseFragment fragment, int employeeId) {
    Intent intent = new Intent(fragment.getActivity(), EmployeeCredentialsActivity.class);
    intent.putExtra(EXTRA_EMPLOYEE_ID, employeeId);
    fragment.startActivity(intent);
  }

  /**
   * The toolbar's home arrow closes the screen; every item still reaches the base implementation.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home: {
        finish();
        break;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public void onPause() {
    InputMethodManager imm = (InputMethodManager) getSystemService(
        Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
    imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
    imm.hideSoftInputFromWindow(repeatPasswordField.getWindowToken(), 0);
    super.onPause();
  }
}
