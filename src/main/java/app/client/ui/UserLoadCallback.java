/*
 * After a user load succeeds, reapplies the loyalty status icon in the settings fragment's view
 * holder.
 */
package app.client.ui;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.User;

public class UserLoadCallback implements Callback<User> {

    public final SettingsFragment fragment;

    public UserLoadCallback(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(User serverUser, Response response) {
        // The fragment's holder must be a SettingsViewHolder, or this cast throws.
        SettingsFragment.SettingsViewHolder vh = (SettingsFragment.SettingsViewHolder) fragment.holder;
        SettingsFragment.applyLoyaltyStatus(fragment.getActivity(), vh.newClientsStatusIcon);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        //empty
    }
}
