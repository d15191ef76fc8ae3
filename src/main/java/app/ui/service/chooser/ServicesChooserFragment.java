/*
 * Lists the services the current employee can choose, sorted by name and tagged with any discount
 * active on the day and slot given to newInstance. The chosen service, whether tapped in the list
 * or newly created, is reported to the host activity. onResume rebuilds everything on each resume:
 * it collects the services, passes them through ImagePicker.filter keyed by service id, sorts them
 * and builds a discount map. It then wraps the services in a ServiceHolder, whose callback
 * rebuilds the adapter. A selection reaches the ServiceSelectedListener captured in onAttach,
 * either from a row tap or from the result of ServiceActivity started from the menu.
 */
package app.ui.service.chooser;

import app.connection.ConnectionManager;
import app.connection.OnlineAwareFragment;
import app.api.callbacks.ImagePicker;
import app.storage.SalonUtils;
import app.ui.adapter.CheckableServiceListAdapter;
import app.util.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ru.dalvetix.model.Discount;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.IService;
import ru.dalvetix.model.Service;
import ru.dalvetix.screens.ServiceActivity;
import ru.dalvetix.sync.offline.sync.service.ServiceHolder;

/**
 * Фрагмент выбора услуги
 */
public class ServicesChooserFragment extends OnlineAwareFragment implements AdapterView.OnItemClickListener {
    /**
     * Argument keys written by newInstance and read in onResume.
     */
    private static final String ARG_DAY = "ServicesChooserFragment.ARG_DAY";
    private static final String ARG_SLOT = "ServicesChooserFragment.ARG_SLOT";
    /**
     * Stays null when the host activity does not implement ServiceSelectedListener; taps and
     * results are then ignored.
     */
    public ServiceSelectedListener listener;
    public ListView listView;
    public CheckableServiceListAdapter adapter;
    public ServiceHolder serviceHolder;

    public interface ServiceSelectedListener {
        void onServiceSelected(Service service);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_add_service) {
            // Request code 1 is the only one onActivityResult acts on.
            startActivityForResult(new Intent(getActivity(), ServiceActivity.class), 1);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void onResume() {
        super.onResume();
        List arrayList = new ArrayList();
        List services;
        // Both branches run the same filter call; they differ only in which employee service lists
        // are collected.
        if (GlobalData.getInstance().getCurrentEmployee().isNotCurrentMaster()) {
            arrayList.addAll(GlobalData.getInstance().getCurrentEmployee().getEmployeeServices());
            services = ImagePicker.filter(IService::getServiceId, arrayList, Service.class);
        } else {
            // This branch merges two sources, the services SalonUtils finds for the current
            // employee and the master's own employee services, before filtering.
            arrayList.addAll(SalonUtils.getServicesForMaster(GlobalData.getInstance().getCurrentEmployee()));
            arrayList.addAll(GlobalData.getInstance().getMaster().getEmployeeServices());
            services = ImagePicker.filter(IService::getServiceId, arrayList, Service.class);
        }
        // Sorting happens before the ServiceHolder and adapter are built, so the list shows
        // services in name order.
        Collections.sort(services, new ServiceNameComparator(this));
        HashMap hashMap = new HashMap();
        // getArguments() must be non-null here; newInstance always sets it. Discounts are keyed by
        // getServiceId() and looked up for the given day and slot.
        if (getArguments().containsKey(ARG_DAY)) {
            for (IService iService : (List<IService>) services) {
                // The day is rebuilt from the stored millis and paired with the slot; services
                // with no active discount get no entry, so a missing key means no discount.
                Discount findActiveDiscount = SalonUtils.findActiveDiscount(iService.getServiceId(), new Date(getArguments().getLong(ARG_DAY)), getArguments().getInt(ARG_SLOT));
                if (findActiveDiscount != null) {
                    hashMap.put(iService.getServiceId(), findActiveDiscount);
                }
            }
        }
        // The holder's callback reuses this same discount map, so rebuilt adapters keep the
        // discount tags.
        this.serviceHolder = new ServiceHolder(this, AppUtils.map(services, ServiceMapper.INSTANCE), () -> showServices(hashMap));
        this.adapter = new CheckableServiceListAdapter(getActivity(), R.layout.list_item_service, this.serviceHolder.items, hashMap);
        if (services.isEmpty()) {
            this.listView.setEmptyView(getView().findViewById(R.id.list_empty_view));
        }
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
    }

    /**
     * Called back by ServiceHolder; it replaces the adapter so the list shows the current
     * serviceHolder.items with the given discount map.
     */
    private void showServices(HashMap map) {
        this.adapter = new CheckableServiceListAdapter(getActivity(), R.layout.list_item_service, this.serviceHolder.items, map);
        if (this.serviceHolder.isEmpty()) {
            this.listView.setEmptyView(getView().findViewById(R.id.list_empty_view));
        }
        this.listView.setAdapter(this.adapter);
    }

    @Override
    public void onConnectionStateChanged(ConnectionManager.ConnectionState connectionState) {
        // Every connection state rebuilds the options menu.
        switch (connectionState) {
            default:
                getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public String getScreenName() {
        return "ServicesChooserFragment";
    }

    /**
     * Stores the AppUtils.startOfDay value of the given date as millis, together with the slot;
     * onResume needs both keys.
     */
    public static ServicesChooserFragment newInstance(Date date, int slot) {
        Bundle bundle = new Bundle();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        bundle.putLong(ARG_DAY, AppUtils.startOfDay(calendar).getTimeInMillis());
        bundle.putInt(ARG_SLOT, slot);
        ServicesChooserFragment servicesChooserFragment = new ServicesChooserFragment();
        servicesChooserFragment.setArguments(bundle);
        return servicesChooserFragment;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful result of the add-service request is forwarded, with the service read
        // as the Serializable extra "service".
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && this.listener != null) {
            this.listener.onServiceSelected((Service) intent.getSerializableExtra("service"));
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ServiceSelectedListener) {
            this.listener = (ServiceSelectedListener) activity;
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Clearing first drops items added by other menu sources, so only the add-service menu is
        // shown.
        menu.clear();
        menuInflater.inflate(R.menu.add_service_wizard, menu);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_service_choose, viewGroup, false);
        this.listView = (ListView) view.findViewById(R.id.service_list_list_view);
        this.listView.setOnItemClickListener(this);
        return view;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // The list view is released once the view hierarchy is gone; onResume and showServices use
        // it again after a new onCreateView.
        this.listView = null;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (this.listener != null) {
            // The adapter item is cast to Service before it is passed on.
            this.listener.onServiceSelected((Service) this.adapter.getItem(position));
        }
    }

    /**
     * Returns the same object typed as IService; ServiceMapper calls it for each item.
     */
    public static IService toIService(Service service) {
        return service;
    }
}
