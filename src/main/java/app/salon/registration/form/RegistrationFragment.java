/*
 * First registration screen. onCreateView builds four holders on one root view and registers each
 * as a hook. The country holder is also kept in a field so onActivityResult can pass it the
 * country chosen in CountryActivity.
 */
package app.salon.registration.form;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ui.registration.base.BaseRegistrationView;
import ui.registration.fragment.RegistrationFragmentBase;

import app.analytics.Analytics;

import ru.dalvetix.model.Country;
import ru.dalvetix.screens.CountryActivity;

public class RegistrationFragment extends RegistrationFragmentBase {

    public CountrySelectionHolder countryHolder;

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        CountrySelectionHolder countryHolder = this.countryHolder;
        if (countryHolder == null) {
            // throw null raises a NullPointerException, so a result arriving before onCreateView
            // has built the holder fails here.
            throw null;
        }
        // Only an OK result for request 4924, the code CountrySelectionHolder starts with, is
        // handled. The country is stored, its name is sent to analytics, and showCountry
        // redisplays it, broadcasts it and saves it.
        if (responseCode == Activity.RESULT_OK && requestCode == 4924) {
            Country country = countryHolder.country = CountryActivity.getCountryFromIntent(data);
            Analytics.AnalyticsEvent.OnboardingStep1SelectCountry.sendEventWithValue(country.name);
            countryHolder.showCountry();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called before any holder is created.
        resolveBus();

        // Built first because it inflates the layout; the other three holders look up their views
        // in its rootView.
        BaseRegistrationView viewHolder = new RegistrationLinksHolder(this, container);
        hooks.add(viewHolder);
        RegistrationFormHolder formHolder = new RegistrationFormHolder(this, viewHolder.rootView);
        hooks.add(formHolder);
        RegistrationSubmitHolder submitHolder = new RegistrationSubmitHolder(this, viewHolder.rootView);
        hooks.add(submitHolder);
        CountrySelectionHolder countryHolder = this.countryHolder = new CountrySelectionHolder(this, viewHolder.rootView);
        hooks.add(countryHolder);
        return viewHolder.rootView;
    }

}
