/*
 * Lists the master's saved services, sorted by name, as ServiceView rows, with add and continue
 * buttons whose clicks go to clickListener. Editing a row opens ServiceActivity for that service's
 * id, and any activity result rebuilds the rows from SalonUtils. getExistingServices gives the
 * host the names currently held in services.
 */
package app.master.registration;

import app.storage.SalonUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.ui.widget.ServiceView;
import app.util.AppUtils;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.IService;
import ru.dalvetix.model.Service;
import ru.dalvetix.screens.ServiceActivity;

public class ServiceListFragment extends Fragment implements
        ServiceView.OnEditListener {

    /**
     * Attached to both buttons in onCreateView, so the host must set it before the view is built.
     */
    public View.OnClickListener clickListener;
    public LinearLayout serviceContainer;
    /**
     * Replaced on each refresh; it is empty until the first refresh runs.
     */
    public List<Service> services = new ArrayList<Service>();

    public ServiceListFragment() {
        ;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_master_registration_step3_container_services, parent, false);

        serviceContainer = (LinearLayout) view.findViewById(R.id.service_list_container);

        Button addServiceButton = (Button) view
                .findViewById(R.id.service_list_add_service);
        addServiceButton.setOnClickListener(clickListener);

        Button continueButton = (Button) view
                .findViewById(R.id.btn_reg_continue);
        continueButton.setOnClickListener(clickListener);

        refreshServices();

        return view;
    }

    public final void refreshServices() {
        // The list is read from SalonUtils again on every refresh, so services saved elsewhere
        // appear on the next refresh.
        services = SalonUtils.getServicesForMaster(
                GlobalData.getInstance().getMaster());

        // Case is ignored, so "apple" sorts before "Banana".
        Collections.sort(services, new Comparator<IService>() {
            @Override
            public int compare(IService lhs, IService rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });

        try {
            // Old rows are removed before the new ones are added, so a refresh does not duplicate
            // them.
            serviceContainer.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (Service service : services) {
            RelativeLayout newservice = new ServiceView(getActivity(),
                    service, this, R.drawable.ic_edit_green);
            // Rows wrap their content with weight 0, and each is at least 80dp high after
            // conversion to pixels.
            newservice
                    .setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 0));
            newservice.setMinimumHeight((int) AppUtils.dpToPx(80, getActivity()));
            serviceContainer.addView(newservice);
        }
    }

    public ArrayList<CharSequence> getExistingServices() {
        ArrayList<CharSequence> serviceNames = new ArrayList<CharSequence>();
        // Built from services, so it reflects the last refresh rather than what SalonUtils holds
        // now.
        for (Service service : services)
            serviceNames.add(service.name);
        return serviceNames;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        serviceContainer = null;
    }

    @Override
    public void onEdit(View view, IService service) {
        Intent serviceActivityIntent = new Intent(getActivity(),
                ServiceActivity.class);
        serviceActivityIntent.putExtra("service_id",
                service.getServiceId());
        // Request code 0 is never checked; onActivityResult refreshes for every result.
        startActivityForResult(serviceActivityIntent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes whatever the result code, so a cancelled edit also rebuilds the rows.
        refreshServices();
        super.onActivityResult(requestCode, resultCode, data);
    }
}
