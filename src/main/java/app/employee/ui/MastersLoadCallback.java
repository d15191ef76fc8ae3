/*
 * Receives the Retrofit response of the employee list requested by SalonRegistrationFragment in
 * onResume, stores the list in the fragment's public fields, shows or hides its employee section
 * and asks it to rebuild the rows.
 */
package app.employee.ui;

import android.view.View;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Master;

public class MastersLoadCallback implements Callback {
    public final SalonRegistrationFragment fragment;

    public MastersLoadCallback(SalonRegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(Object o, Response response) {
        List<Master> masters = (List<Master>) o;

        // The response can arrive after the fragment has left its activity, and rendering needs
        // the activity's inflater, so the result is dropped then.
        if (fragment.getActivity() == null || !fragment.isAdded())
            return;

        fragment.masters = masters;
        // A null or empty list hides both the header and the container, so the section only shows
        // with at least one employee.
        int visibility = masters != null && !masters.isEmpty() ? View.VISIBLE : View.GONE;
        fragment.header.setVisibility(visibility);
        fragment.employeesContainer.setVisibility(visibility);

        fragment.renderMasters();
    }

    @Override
    public void failure(RetrofitError retrofitError) {
    }
}
