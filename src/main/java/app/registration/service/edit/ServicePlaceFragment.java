/*
 * Edits where a service is offered: at the customer's home, in a salon, or at the master's home.
 * The three booleans act as a working copy, read from a Service.ProvidingParams built from the
 * service when the view is created. Each row click flips one flag and refreshViews copies all
 * three flags onto the checkboxes and labels. The service changes only on save, which applies
 * fresh params and returns the result.
 */
package app.registration.service.edit;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leeloostore.R;

import ru.dalvetix.model.Service;

public class ServicePlaceFragment extends ServiceFieldEditFragment {

    public LinearLayout placeOutdoorsLayout;
    public LinearLayout placeSalonLayout;
    public LinearLayout placeMasterLayout;

    public TextView outdoorsLabel;
    public TextView salonLabel;
    public TextView masterLabel;

    public CheckBox outdoorsCheck;
    public CheckBox salonCheck;
    public CheckBox masterCheck;

    /**
     * Working flags for the three places; edits stay here until the save button applies them.
     */
    public boolean customerHome;
    public boolean salon;
    public boolean masterHome;

    /**
     * Pushes the three flags onto the views: each checkbox is checked and its label enabled from
     * the same flag.
     */
    public final void refreshViews() {
        Service service = this.service;
        // throw null raises a NullPointerException, so service must be set before this runs.
        if (service == null) {
            throw null;
        }
        new Service.ProvidingParams(service);
        outdoorsCheck.setChecked(customerHome);
        outdoorsLabel.setEnabled(customerHome);
        salonCheck.setChecked(salon);
        salonLabel.setEnabled(salon);
        masterCheck.setChecked(masterHome);
        masterLabel.setEnabled(masterHome);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        placeOutdoorsLayout = (LinearLayout) view.findViewById(R.id.place_outdoors);
        placeSalonLayout = (LinearLayout) view.findViewById(R.id.place_salon);
        placeMasterLayout = (LinearLayout) view.findViewById(R.id.place_master);
        // Each place row must hold its label as child 0 and its checkbox as child 1; any other
        // layout fails these casts.
        outdoorsLabel = (TextView) placeOutdoorsLayout.getChildAt(0);
        salonLabel = (TextView) placeSalonLayout.getChildAt(0);
        masterLabel = (TextView) placeMasterLayout.getChildAt(0);
        outdoorsCheck = (CheckBox) placeOutdoorsLayout.getChildAt(1);
        salonCheck = (CheckBox) placeSalonLayout.getChildAt(1);
        masterCheck = (CheckBox) placeMasterLayout.getChildAt(1);
        Service service = this.service;
        if (service == null) {
            throw null;
        }
        Service.ProvidingParams params = new Service.ProvidingParams(service);
        customerHome = params.customerHome;
        salon = params.salon;
        masterHome = params.masterHome;
        refreshViews();

        // One listener serves all three rows and tells them apart by comparing the clicked view
        // with each stored layout reference.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == ServicePlaceFragment.this.placeOutdoorsLayout) {
                    customerHome = !customerHome;
                }
                if (view == ServicePlaceFragment.this.placeSalonLayout) {
                    salon = !salon;
                }
                if (view == ServicePlaceFragment.this.placeMasterLayout) {
                    masterHome = !masterHome;
                }
                refreshViews();
            }
        };

        placeOutdoorsLayout.setOnClickListener(clickListener);
        placeSalonLayout.setOnClickListener(clickListener);
        placeMasterLayout.setOnClickListener(clickListener);

        view.findViewById(R.id.save).setOnClickListener(v -> {
            // A new params object is filled from the working flags, so only the state at save time
            // reaches the service.
            Service.ProvidingParams providingParams = new Service.ProvidingParams();
            providingParams.customerHome = customerHome;
            providingParams.salon = salon;
            providingParams.masterHome = masterHome;
            this.service.applyProvidingParams(providingParams);
            returnResult();
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_reg_edit_service_place;
    }

}
