/*
 * Screen that adds an already registered employee to the salon by email and password. Clicking
 * save checks both fields, builds a parameter map that also carries the session key from
 * RequestManager, and sends it through the API. The reply goes through a MasterCallback2 wrapper
 * to AddMasterCallback, which closes the activity. Pausing hides the keyboard for both fields.
 */
package app.employee.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.HashMap;

import app.api.ApiProvider;
import app.api.callbacks.MasterCallback2;
import app.api.callbacks.RequestManager;
import app.connection.OnlineAwareFragment;
import app.util.AppUtils;
import app.db.ActiveQuery;

import ru.dalvetix.api.SalonsAPI;

public class AddExistingEmployeeFragment extends OnlineAwareFragment {

    /**
     * Set in onCreateView; the click listener and onPause read these fields, so they must not be
     * used before the view is created.
     */
    public TextView emailField;
    public TextView passwordField;
    public View saveButton;

    @Override
    public String getScreenName() {
        return "EmployeeAddExistingFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_add_existing_employee, container, false);

        emailField = (TextView) root.findViewById(R.id.email);
        passwordField = (TextView) root.findViewById(R.id.password);

        saveButton = root.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordField.getText().toString();
                String email = emailField.getText().toString().trim().replace(" ", "");
                // Emptiness is checked before format, so a blank form gets the empty-fields toast
                // rather than the bad-email one.
                if (!AppUtils.isEmpty(password) && !AppUtils.isEmpty(email)) {
                    if (AppUtils.isValidEmail(email, false)) {
                        RequestManager requestManager = RequestManager.getInstance();
                        AddMasterCallback callback = new AddMasterCallback(AddExistingEmployeeFragment.this);
                        HashMap params = ActiveQuery.newMap(false);
                        SalonsAPI api = ApiProvider.getApi();
                        params.put("email", email);
                        params.put("password", password);
                        // The session key is read at click time, so it is the one current when the
                        // request is sent.
                        params.put("session_key", requestManager.getSessionKey());
                        // The reply reaches AddMasterCallback through the MasterCallback2 wrapper,
                        // which is built from the same RequestManager.
                        api.addMasterToSalon(params, new MasterCallback2(requestManager, callback));
                    } else {
                        AppUtils.showToast(getActivity(),
                                getResources().getString(R.string.error_message_error_email));
                    }
                } else {
                    AppUtils.showToast(getActivity(), R.string.registration_toast_text_empty);
                }
            }
        });

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button closes the whole activity, and the item is still passed to
                // super, so the return value is whatever super gives.
                getActivity().finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard from each field's window so it does not stay open once the
        // screen leaves the foreground.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        super.onPause();
    }
}
