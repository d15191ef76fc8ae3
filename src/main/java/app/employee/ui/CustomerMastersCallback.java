/*
 * Fills the master list on the customer employee-selection screen once the master list request
 * succeeds, putting the selected master at the top. Either outcome hides the activity's progress
 * bar.
 */
package app.employee.ui;

import android.view.View;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Master;
import ru.dalvetix.screens.salons.EmployeeSelectionCustomerActivity;

public class CustomerMastersCallback implements Callback<List<Master>> {

    public final EmployeeSelectionCustomerActivity activity;

    public CustomerMastersCallback(EmployeeSelectionCustomerActivity activity){
        this.activity = activity;
    }

    @Override
    public void success(List<Master> masters, Response response) {
        activity.progressBar.setVisibility(View.GONE);

        // findById looks the selected id up in the returned list. For [A, B, C] with C selected,
        // the remove and insert below give [C, A, B]. With no match, the order stays as received.
        Master m = Master.findById(masters, activity.getSelectedMasterId());

        // The selected master is shown first
        if(m != null){
            masters.remove(m);
            masters.add(0, m);
        }

        // A new adapter is built on every success and stored on the activity as well as set on its
        // list view.
        activity.adapter = activity.new MasterAdapter(activity, masters);
        activity.listView.setAdapter(activity.adapter);
    }

    @Override
    public void failure(RetrofitError error) {
        // On failure only the spinner is hidden, and whatever the list view already showed stays
        // as it was.
        activity.progressBar.setVisibility(View.GONE);
    }
}
