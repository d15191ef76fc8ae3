/*
 * Lets the user change their password by typing the old one and the new one twice, then sending
 * all three to the server. onClick validates the fields in order and shows at most one toast. When
 * changePassword succeeds, it stores the session key returned by the server and closes the screen
 * with the keyboard hidden. onCreate styles the action bar title and binds the fields that onClick
 * reads.
 */
package ru.dalvetix.screens;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.leeloostore.R;

import java.util.HashMap;
import java.util.Map;

import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;
import app.core.util.TitleSpan;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.view.FontedEditTextView;
import ru.dalvetix.view.TransparentButton;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    public ActionBar actionBar;
    public TransparentButton changeButton;

    public FontedEditTextView oldPasswordField;
    public FontedEditTextView newPasswordField;
    public FontedEditTextView newPasswordAgainField;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_password_change: {
                // Stays null unless the old-password check passes. The later equals call is only
                // reached after it has been set.
                String newPassword = null;
                boolean isOkToChangePassword = true;

                String oldPassword = oldPasswordField.getText().toString();
                if(oldPassword == null || oldPassword.isEmpty()) {
                    AppUtils.showToast(this, R.string.change_password_toast_text_empty);
                    isOkToChangePassword = false;
                }

                // Each check runs only while all earlier ones passed, so a form with several
                // problems shows only the first problem's toast.
                if(isOkToChangePassword == true) {
                    newPassword = newPasswordField.getText().toString();
                    if(newPassword == null || newPassword.isEmpty()) {
                        AppUtils.showToast(this, R.string.change_password_toast_text_empty);
                        isOkToChangePassword = false;
                    }
                }

                if(isOkToChangePassword == true) {
                    String newPasswordAgain = newPasswordAgainField.getText().toString();
                    if(newPasswordAgain == null || newPasswordAgain.isEmpty()) {
                        AppUtils.showToast(this, R.string.change_password_toast_text_empty);
                        isOkToChangePassword = false;
                    }
                    else {
                        // For example, new "abc" and repeat "abd" are both non-empty but unequal,
                        // so the not-equal toast is shown and no request is sent.
                        if(!newPassword.equals(newPasswordAgain)) {
                            AppUtils.showToast(this, R.string.change_password_toast_passwords_not_equal);
                            isOkToChangePassword = false;
                        }
                    }
                }

                if(isOkToChangePassword == true) {
                    // The fields are read again instead of reusing the checked strings. The three
                    // keys are the parameter names passed to changePassword.
                    Map<String, String> requestParameters = new HashMap<String, String>();
                    requestParameters.put("old_password", oldPasswordField.getText().toString());
                    requestParameters.put("new_password", newPasswordField.getText().toString());
                    requestParameters.put("new_password_confirmation", newPasswordAgainField.getText().toString());

                    Callback<Object> callback = new Callback<Object>() {
                        @Override
                        public void success(Object result, Response response) {
                            Toast.makeText(ChangePasswordActivity.this, ChangePasswordActivity.this.getString(R.string.change_password_success), Toast.LENGTH_SHORT).show();

                            Gson gson = new Gson();
                            // The result arrives typed as Object, so it is serialized back to JSON
                            // with Gson and reparsed to reach the session_key member.
                            String customerJsonStr = gson.toJson(result);
                            JsonParser jsonParser = new JsonParser();
                            JsonElement customerJson = jsonParser.parse(customerJsonStr);

                            /*
                            Response might look like this:
                            {
                              "session_key": "<session_key>"
                            }
                             */

                            String newSessionKey = customerJson.getAsJsonObject().get("session_key").getAsString();
                            // If the response lacks session_key, get returns null and getAsString
                            // throws inside the callback before the key is saved or the screen
                            // closes.
                            RequestManager.getInstance().saveSessionKey(newSessionKey);

                            // Called before finish so the focused field still exists and its
                            // window token can be used to hide the keyboard.
                            ChangePasswordActivity.this.dismissKeyboard();
                            ChangePasswordActivity.this.finish();
                        }

                        // A failed request shows nothing and leaves the screen and fields as they
                        // were.
                        @Override
                        public void failure(RetrofitError error) {
                        }
                    };

                    RequestManager.getInstance().changePassword(requestParameters, callback);
                }

                break;
            }

            default:
                break;
        }
    }

    public final void dismissKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if(view == null) {
            return;
        }
        // HIDE_NOT_ALWAYS hides the keyboard unless the user explicitly opened it.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the default back handling closes the screen.
        dismissKeyboard();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);

        logScreenStart();

        // getActionBar is used without a null check, so this screen relies on a theme that
        // provides an action bar.
        actionBar = getActionBar();

        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(R.drawable.ic_logo);

        String change_password_title = getResources().getString(R.string.change_password_change);
        // Wrapped in a SpannableString so TitleSpan can style the whole title before setTitle.
        SpannableString spannableString = new SpannableString(change_password_title);
        spannableString.setSpan(new TitleSpan(this), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(spannableString);


        changeButton = (TransparentButton) findViewById(R.id.change_password_change);
        // The activity itself is the click listener. onClick dispatches on the view id and handles
        // only change_password_change.
        changeButton.setOnClickListener(this);

        // Bound in the same onCreate as the listener, so these fields are set before any click can
        // reach onClick.
        oldPasswordField = (FontedEditTextView) findViewById(R.id.change_password_old_password);
        newPasswordField = (FontedEditTextView) findViewById(R.id.change_password_new_password);
        newPasswordAgainField = (FontedEditTextView) findViewById(R.id.change_password_new_password_again);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            dismissKeyboard();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
