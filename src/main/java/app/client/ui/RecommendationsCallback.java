/*
 * Retrofit callback that, once recommendations arrive, refreshes the new-clients loyalty status
 * icon in SettingsFragment.
 */
package app.client.ui;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.MPRecommendations;

public class RecommendationsCallback implements Callback {

    public final SettingsFragment fragment;

    public RecommendationsCallback(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(Object o, Response response) {
        // The response body must be an MPRecommendations, or the cast throws.
        MPRecommendations rec = (MPRecommendations) o;

        // Needs the fragment attached and its holder to be a SettingsViewHolder.
        SettingsFragment.applyLoyaltyStatus(fragment.getActivity(),
                ((SettingsFragment.SettingsViewHolder)fragment.holder).newClientsStatusIcon);
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
