/*
 * Lets the user pick services for an event and returns them to the calling activity. loadServices
 * merges the event's services from the arguments with the employee's services, sorts them, looks
 * up discounts and binds a checkable adapter; it runs on every resume and again after
 * ServiceActivity adds a service (request 9435). OK turns the checked services into EventService
 * objects under "event_service_list" with RESULT_OK, and cancel sets RESULT_CANCELED; both finish
 * the activity. The add-service header is removed whenever the connection state is anything other
 * than ONLINE. The action bar is replaced by an OK/cancel view, and the options menu is cleared.
 */
package app.client.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.connection.ConnectionManager;
import app.connection.OnlineAwareFragment;
import app.api.callbacks.ImagePicker;
import app.storage.SalonUtils;
import app.ui.adapter.CheckableServiceListAdapter;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Discount;
import ru.dalvetix.model.EventService;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.IService;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.Service;
import ru.dalvetix.screens.ServiceActivity;
import ru.dalvetix.sync.offline.sync.service.ServiceHolder;
import ru.dalvetix.view.TransparentButton;

/**
 * This fragment is used for choosing service for event.
 */
public class ServiceChooseFragment extends OnlineAwareFragment implements View.OnClickListener {
    /**
     * Set in onCreateView and set to null in onDestroyView.
     */
    public ListView serviceList;
    /**
     * Replaced on every bind; OK reads checked items from whichever adapter was bound last.
     */
    public CheckableServiceListAdapter adapter;
    public View addServiceHeader;
    @Override
    public void onConnectionStateChanged(ConnectionManager.ConnectionState state) {
        // The header is only removed here; onCreateView is where it is added.
        if (state != ConnectionManager.ConnectionState.ONLINE) {
            serviceList.removeHeaderView(addServiceHeader);
        }
    }

    /**
     * Lists the event's existing services first, then employee services whose getServiceId() value
     * is not already an event service_id. The list is sorted by name case-insensitively, and each
     * entry gets its cheapest discount keyed by getServiceId().
     */
    public final void loadServices() {
        ArrayList<IService> employeeServices = new ArrayList<>();
        Bundle args = getArguments();
        List<? extends IService> serviceArrayList = args.containsKey("contact_service_list")
                ? (ArrayList<Service>) args.getSerializable("contact_service_list")
                : null;
        Master user = GlobalData.getInstance().getCurrentEmployee();
        // With no argument, a user for whom isNotCurrentMaster() is true gives that user's
        // services. Otherwise SalonUtils' services for a present user are added together with the
        // master's services.
        if (serviceArrayList == null) {
            if (user != null && user.isNotCurrentMaster()) {
                serviceArrayList = user.getEmployeeServices();
            } else {
                if (user != null) {
                    employeeServices.addAll(ImagePicker.convertList(ServiceIdExtractor.INSTANCE, SalonUtils.getServicesForMaster(user), Service.class));
                }
                // The current master must be non-null on this path.
                serviceArrayList = GlobalData.getInstance().getMaster().getEmployeeServices();
            }
        } else if (user != null) {
            // When the argument is present and there is a current employee, the argument list is
            // replaced by that employee's services, so the argument is used only without one.
            serviceArrayList = user.getEmployeeServices();
        }
        employeeServices.addAll(serviceArrayList);
        Bundle args2 = getArguments();
        ArrayList<EventService> eventServiceList = args2.containsKey("event_service_list")
                ? (ArrayList<EventService>) args2.getSerializable("event_service_list")
                : null;
        // Example: an event service with service_id 7 suppresses any employee service whose
        // getServiceId() is 7, so that entry appears once, as the event's own object.
        Set<Integer> existingServiceIds = new HashSet<>();
        List<IService> iServiceList = new ArrayList<>(employeeServices.size());
        if (eventServiceList != null) {
            for (EventService eventService : eventServiceList) {
                iServiceList.add(eventService);
                existingServiceIds.add(eventService.service_id);
            }
        }
        for (IService service : employeeServices) {
            if (!existingServiceIds.contains(service.getServiceId())) {
                iServiceList.add(service);
            }
        }
        Collections.sort(iServiceList, new Comparator<IService>() {
            @Override
            public int compare(IService lhs, IService rhs) {
            return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
        // Discounts are looked up only for employee services, keyed by their service id.
        Map<Integer, Discount> discountMap = new HashMap<>();
        for (IService service : employeeServices) {
            Discount discount = SalonUtils.getCheapestDiscount(service.getServiceId());
            if (discount != null) {
                discountMap.put(service.getServiceId(), discount);
            }
        }
        if (iServiceList.isEmpty()) {
            // Set only when the merged list is empty; getView() is non-null because this runs
            // after onCreateView.
            serviceList.setEmptyView(getView().findViewById(R.id.list_empty_view));
        }
        // The runnable rebinds a new adapter over the same list and discount map whenever
        // ServiceHolder runs it, while the binding just below shows the list at once.
        new ServiceHolder(ServiceChooseFragment.this, iServiceList, new Runnable() {
            @Override
            public void run() {
                serviceList.setAdapter(adapter = new CheckableServiceListAdapter(getActivity(),
                        R.layout.list_item_service, iServiceList, discountMap));
                serviceList.setOnItemClickListener(adapter);
            }
        });
        serviceList.setAdapter(adapter = new CheckableServiceListAdapter(getActivity(),
                R.layout.list_item_service, iServiceList, discountMap));
        serviceList.setOnItemClickListener(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_choose, container, false);
        serviceList = (ListView) view.findViewById(R.id.service_list_list_view);
        // Inflated against the list for its layout parameters but not attached; addHeaderView
        // attaches it.
        addServiceHeader = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_add_service, serviceList, false);
        addServiceHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ServiceActivity.class);
                // The same request code is checked in onActivityResult.
                startActivityForResult(intent, 9435);
            }
        });
        // Added here, before loadServices sets an adapter in onResume, since older platforms
        // reject headers added after setAdapter.
        serviceList.addHeaderView(addServiceHeader);
        // The customer info block is shown only in customer mode.
        view.findViewById(R.id.customer_info).setVisibility(SalonApp.instance.isCustomer() ? View.VISIBLE : View.GONE);

        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            View v = inflater.inflate(R.layout.action_bar_edit_layout, null);
            actionBar.setCustomView(v);
            actionBar.setDisplayShowCustomEnabled(true);

            TransparentButton btn = (TransparentButton) v.findViewById(R.id.action_bar_button_ok);
            // OK and cancel both route to this fragment's onClick.
            btn.setOnClickListener(this);
            btn = (TransparentButton) v.findViewById(R.id.action_bar_button_cancel);
            btn.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public String getScreenName() {
        return "ServiceChooseFragment";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 9435)) {
            // Reloads only after a successful add; super still receives every result.
            loadServices();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.action_bar_button_ok:
                Intent data = new Intent();
                List<IService> checkedServices = adapter.getCheckedServices();
                // With nothing checked, an alert is shown and the screen stays open, since the
                // return skips finish.
                if (checkedServices.size() == 0) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.new_session_wrong_time_alert_title)
                            .setMessage(R.string.new_session_wrong_time_empty_services)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                    return;
                }

                List<EventService> result = new ArrayList<>(checkedServices.size());
                for (IService service : checkedServices) {
                    // Existing event services are kept as they are, so their stored values
                    // survive; other services are wrapped in a new EventService.
                    if (EventService.class.isInstance(service)) {
                        result.add((EventService) service);
                    } else {
                        result.add(new EventService(service));
                    }
                }
                data.putExtra("event_service_list", (ArrayList<EventService>) result);
                getActivity().setResult(Activity.RESULT_OK, data);
                break;
            case R.id.action_bar_button_cancel:
                getActivity().setResult(Activity.RESULT_CANCELED, null);
                break;
            default:
                // Other views return here so they do not finish the activity.
                return;
        }
        getActivity().finish();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Removes every item, including ones added by the activity or by other fragments.
        menu.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        serviceList = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadServices();
    }
}
