/*
 * Receives the employee list that SalonFragment requests on resume. On success it stores the list
 * on the fragment, shows or hides the header and container by whether the list has entries, and
 * rebuilds the rows.
 */
package app.employee.ui;

import android.view.View;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Master;

public class SalonMastersCallback implements Callback<List<Master>> {

    public final SalonFragment fragment;

    public SalonMastersCallback(SalonFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void success(List<Master> lists, Response response) {

        // A reply that arrives after the fragment is detached is dropped, because the holder's
        // views and the activity are no longer in use.
        if(fragment.getActivity() == null || !fragment.isAdded()){
            return;
        }

        fragment.masters = lists;

        if (lists == null || lists.isEmpty()) {
            ((SalonFragment.SalonViewHolder)fragment.holder).headerView.setVisibility(View.GONE);
            ((SalonFragment.SalonViewHolder)fragment.holder).employeesContainer.setVisibility(View.GONE);
        } else {
            ((SalonFragment.SalonViewHolder)fragment.holder).headerView.setVisibility(View.VISIBLE);
            ((SalonFragment.SalonViewHolder)fragment.holder).employeesContainer.setVisibility(View.VISIBLE);
        }

        // Called even for a null or empty list, so stale rows are removed.
        fragment.populateEmployees();
    }

    /**
     * Failures are ignored, leaving the rows from the last successful load or from SalonUtils.
     */
    @Override
    public void failure(RetrofitError error) {

    }
}
