/*
 * Collects a phone number, plus a name for customer builds, during registration. onCreateView
 * prefills the phone from the fragment arguments or from an unverified customer phone. It keeps
 * the continue button visible only when a master exists and the entered number is new.
 * collectRegistrationData turns the current input into the request map. The continue click
 * listener must be set before onCreateView, because it is attached there.
 */
package app.client.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.HashMap;
import java.util.Map;

import app.analytics.Analytics;
import app.util.AppUtils;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.view.CountryPhoneView;
import ru.dalvetix.view.TransparentButton;

public class RegistrationProfileFragment extends Fragment {

    public View.OnClickListener continueClickListener;
    public CountryPhoneView phoneView;

    /**
     * Returns null and shows a toast when the phone is empty. Otherwise it returns phone and
     * country_code, and for customer builds also name. The name comes from the loaded customer or
     * from the "customer_name" preference, which defaults to "".
     */
    public Map<String, String> collectRegistrationData() {
        if (AppUtils.isEmpty(phoneView.getPhone())) {
            AppUtils.showToast(getActivity(), R.string.registration_toast_text_empty);
            return null;
        }

        Map<String, String> customerData = new HashMap<>();
        if (SalonApp.instance.isCustomer()) {
            String name = GlobalData.getInstance().getCustomer() != null ? GlobalData.getInstance().getCustomer().name :
                    SalonApp.instance.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).getString("customer_name", "");
            customerData.put("name", name);
        }
        CountryPhoneView.FullPhone fullPhone = getPhoneInfo();
        customerData.put("phone", fullPhone.number);
        customerData.put("country_code", fullPhone.countryCode);
        return customerData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Customer builds finish the activity but still inflate and return the view below.
        if (SalonApp.instance.isCustomer()) {
            getActivity().finish();
        }
        View customerProfileView = inflater.inflate(R.layout.fragment_registration_customer_profile, container, false);


        phoneView = ((CountryPhoneView) customerProfileView.findViewById(R.id.country_phone));
        final TextView profileDescription = ((TextView)customerProfileView.findViewById(R.id.frag_tv));

        // The phone is prefilled only when "phone_number" is present; the country code may be
        // null.
        if (getArguments() != null) {
            String phone = getArguments().getString("phone_number");
            String countryCode = getArguments().getString("country_code");
            if (phone != null) {
	            phoneView.setPhone(phone, countryCode);
            }
        }

        TransparentButton nextButton = (TransparentButton)customerProfileView.findViewById(R.id.btn_reg_continue);
        nextButton.setOnClickListener(continueClickListener);
        // Posted rather than called directly, because getView() is still null during onCreateView
        // and updateContinueButton does nothing without a view.
        phoneView.post(this::updateContinueButton);

        // Uses the same rule as updateContinueButton, applied again on every phone edit.
        phoneView.setPhoneChangedListener(new CountryPhoneView.PhoneChangedListener() {
	        @Override
	        public void onPhoneChanged(CountryPhoneView.FullPhone fullPhone) {
		        if (GlobalData.getInstance().getMaster() != null && getView() != null) {
			        if (!TextUtils.isEmpty(phoneView.getFullPhone().number) &&
					        (TextUtils.isEmpty(GlobalData.getInstance().getMaster().getPhone()) ||
							        !GlobalData.getInstance().getMaster().getPhone().equals(phoneView.getFullPhone().number)))
			            getView().findViewById(R.id.btn_reg_continue).setVisibility(View.VISIBLE);
				    else
			            getView().findViewById(R.id.btn_reg_continue).setVisibility(View.INVISIBLE);
		        }
	        }
        });

        if (SalonApp.instance.isMaster()) {
            profileDescription.setText(getResources().getString(R.string.registration_customer_subtitle_phone_for_master));
            if (GlobalData.getInstance().getMaster() != null && GlobalData.getInstance().getMaster().getPhone() != null) {
                if (GlobalData.getInstance().getMaster() != null) {
                }
            }
        } else {
            // Only a customer phone that is not yet verified is prefilled; a verified one leaves
            // the field as set above.
            if (GlobalData.getInstance().getCustomer() != null)
                if (GlobalData.getInstance().getCustomer().phone != null && !GlobalData.getInstance().getCustomer().is_phone_verified)
                    phoneView.setPhone(GlobalData.getInstance().getCustomer().phone, GlobalData.getInstance().getCustomer().country_code);
        }

        Analytics.instance.trackEvent("ProfilePhoneFragment.start");

        return customerProfileView;
    }

    public CountryPhoneView.FullPhone getPhoneInfo() {
        return phoneView.getFullPhone();
    }

    /**
     * Acts only when a master is loaded and the view exists. The button shows when the entered
     * number is non-empty and the master has no phone or a different one. With a saved "5551234",
     * entering "5551234" hides it and entering "5559999" shows it.
     */
    public final void updateContinueButton() {
	    if (GlobalData.getInstance().getMaster() != null && getView() != null) {
		    if (!TextUtils.isEmpty(phoneView.getFullPhone().number) &&
				    (TextUtils.isEmpty(GlobalData.getInstance().getMaster().getPhone()) ||
						    !GlobalData.getInstance().getMaster().getPhone().equals(phoneView.getFullPhone().number)))
			    getView().findViewById(R.id.btn_reg_continue).setVisibility(View.VISIBLE);
		    else
			    getView().findViewById(R.id.btn_reg_continue).setVisibility(View.INVISIBLE);
	    }
    }

    @Override
    public void onPause() {
        phoneView.hideKeyboard();
        super.onPause();
    }
}
