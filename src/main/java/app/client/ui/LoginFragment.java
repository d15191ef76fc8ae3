/*
 * Builds the login form, pre-filling the email with the last address entered and reporting field
 * edits and lifecycle steps to analytics. The host sets enterListener before the view is created,
 * because it is attached to the enter button in onCreateView. It then calls getLoginParams, which
 * checks both fields, saves the email for next time, and returns the email and password map, or
 * null after showing a toast.
 */
package app.client.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.HashMap;
import java.util.Map;

import app.analytics.Analytics;
import app.util.AppUtils;
import app.input.filter.SimpleTextWatcher;

import ru.dalvetix.view.TransparentButton;

public class LoginFragment extends Fragment {

    public EditText loginField, passwordField;
    public TransparentButton enterButton;
    public View.OnClickListener enterListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, null);

        enterButton = view.findViewById(R.id.fragm_entr_btn_enter);
        enterButton.setOnClickListener(enterListener);

        loginField = view.findViewById(R.id.frag_entr_ed_login);
        passwordField = view.findViewById(R.id.frag_entr_ed_password);
        SharedPreferences prf = getActivity().getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
        String lastUserEmail = prf.getString("last_user_email", "");
        // Pre-fills the address saved by getLoginParams. An empty string is used when none has
        // been stored yet.
        loginField.setText(lastUserEmail, EditText.BufferType.EDITABLE);

        loginField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged() {
                Analytics.trackAmplitudeEvent("LoginFragment_text_email");
            }
        });
        passwordField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged() {
                Analytics.trackAmplitudeEvent("LoginFragment_text_password");
            }
        });



        Analytics.instance.trackEvent("LoginFragment.start");
        return view;
    }

    public Map<String, String> getLoginParams() {
        // If either field is empty, the user sees a toast and the caller receives null, so callers
        // must check for null before logging in.
        if (AppUtils.isEmpty(loginField) || AppUtils.isEmpty(passwordField)) {
            AppUtils.showToast(getActivity(), R.string.login_toast_text_empty);
            return null;
        } else {
            String email = loginField.getText().toString().trim().replace(" ", "");
            SharedPreferences prf = getActivity().getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
            prf.edit().putString("last_user_email", email).apply();
            Map<String, String> keyValues = new HashMap<>();
            keyValues.put("email", email);
            // The password is sent exactly as typed, without trimming.
            keyValues.put("password", passwordField.getText().toString());
            return keyValues;
        }
    }

    // ----------------------------------------------------------------
    // Fragment lifecycle.
    // ----------------------------------------------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Analytics.trackAmplitudeEvent("LoginFragment_attach");
    }

    @Override
    public void onDetach() {
        Analytics.trackAmplitudeEvent("LoginFragment_detach");
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Hides the keyboard for both fields before the fragment pauses.
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(loginField.getWindowToken(), 0);
        manager.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        super.onPause();
    }
}
