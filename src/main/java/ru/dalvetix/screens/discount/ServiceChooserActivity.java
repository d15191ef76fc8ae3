/*
 * Lists the current master's services for picking, sorted by name in a checkable adapter. The list
 * is rebuilt in every onResume, so a service added in the meantime shows up. With the
 * "EXTRA_SALON_ONLY_EPLOYEE_SUPPORTED_SERVICES" extra, the master's services are narrowed to those
 * the host masters' employees provide. The OK button returns the checked services as an
 * EventService list under "event_service_list". A service created through ServiceActivity is
 * returned at once as a Parcelable under "services", the key EditActionActivity reads.
 */
package ru.dalvetix.screens.discount;

import app.storage.SalonUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.ui.adapter.CheckableServiceListAdapter;
import app.discount.ui.ServiceNameComparator;
import app.discount.ui.ServicePickListener;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;
import app.storage.ServiceKeys;

import app.db.ActiveQuery;

import ru.dalvetix.model.EventService;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.IService;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.Service;
import ru.dalvetix.screens.ServiceActivity;

public class ServiceChooserActivity extends BaseActivity implements View.OnClickListener {
    public ListView listView;
    public CheckableServiceListAdapter adapter;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A service created on ServiceActivity (request 4576) becomes the pick right away, and
        // this screen closes.
        if (requestCode == 4576 && resultCode == Activity.RESULT_OK) {
            Service service = (Service) data.getSerializableExtra("service");

            Intent intent = new Intent();
            intent.putExtra("services", (Parcelable) service);

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a current master the list stays empty.
        List<IService> services = new ArrayList<IService>();

        if (GlobalData.getInstance().getMaster() != null) {
            List<Service> serviceList;
            if (!getIntent().hasExtra("EXTRA_SALON_ONLY_EPLOYEE_SUPPORTED_SERVICES")) {
                serviceList = SalonUtils.getServicesByMaster(GlobalData.getInstance().getMaster().id);
            } else {
                int hostMasterId = GlobalData.getInstance().getMaster().id;
                List<Master> masters = SalonUtils.getHostMasters();
                // Queries every stored service whose MasterId is the current master's id, before
                // any employee filter.
                serviceList = ActiveQuery.from(Service.class)
                        .where("MasterId = ?", hostMasterId)
                        .execute();

                // With no host masters the filter is skipped, so every service stored under the
                // master id is offered.
                if (!masters.isEmpty()) {
                    HashSet supportedServices = new HashSet<>();
                    for (Master master : masters) {
                        supportedServices.addAll(AppUtils.map(master.getEmployeeServices(), ServiceKeys.DEFAULT));
                    }

                    // Keep only services that the salon's employees provide
                    serviceList = AppUtils.filter(serviceList, service -> {
                        return SalonUtils.containsService(supportedServices, service);
                    });
                }
            }

            services.addAll(serviceList);
        }
        // Sorted after filtering, so the adapter shows the services in ServiceNameComparator's
        // order.
        Collections.sort(services, new ServiceNameComparator(this));

        adapter = new CheckableServiceListAdapter(this, R.layout.list_item_service, services);

        listView.setAdapter(adapter);
        // Row taps go to ServicePickListener, while the OK button in onClick reads the adapter's
        // checked set.
        listView.setOnItemClickListener(new ServicePickListener(this));
    }

    public static void startWithSalonFilter(Activity activity, boolean onlyEmployeeSupportedServices, int requestCode) {
        Intent intent = new Intent(activity, ServiceChooserActivity.class);
        // The extra is added only for true, because onResume tests whether the key is present, not
        // its value.
        if (onlyEmployeeSupportedServices) {
            intent.putExtra("EXTRA_SALON_ONLY_EPLOYEE_SUPPORTED_SERVICES", true);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_bar_button_ok:
                Intent result = new Intent();
                List<IService> checkedServices = adapter.getCheckedServices();
                // With nothing checked, an alert shows and the screen stays open.
                if (checkedServices.size() == 0) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.new_session_wrong_time_alert_title)
                            .setMessage(R.string.new_session_wrong_time_empty_services)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).show();
                    return;
                }
                List<EventService> eventServices = new ArrayList<EventService>(checkedServices.size());
                // Items that are already EventService pass through as they are; others are wrapped
                // by the EventService constructor.
                for (IService service : checkedServices) {
                    if (EventService.class.isInstance(service)) {
                        eventServices.add((EventService) service);
                    } else {
                        eventServices.add(new EventService(service));
                    }
                }

                result.putExtra("event_service_list", (ArrayList<EventService>) eventServices);
                setResult(RESULT_OK, result);
                finish();
                break;
            case R.id.action_bar_button_cancel:
                // Cancel returns RESULT_CANCELED with no data.
                setResult(RESULT_CANCELED, null);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenStart();
        setActionBarTitle(getString(R.string.action_edit_service_chooser_title));

        setContentView(R.layout.fragment_service_choose);
        listView = (ListView) findViewById(R.id.service_list_list_view);
        findViewById(R.id.customer_info).setVisibility(View.GONE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_service_wizard, menu);
        // Employers with a current master cannot add a service here. This is the same condition
        // under which EditActionActivity opens the filtered list.
        if (GlobalData.getInstance().getMaster() != null && ActiveQuery.isEmployer()) {
            menu.findItem(R.id.action_add_service).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add_service:
                Intent intent = new Intent(this, ServiceActivity.class);
                startActivityForResult(intent, 4576);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public static void start(Activity activity, int requestCode) {
        // Opens the chooser without the employee filter, so onResume offers all of the master's
        // services.
        Intent intent = new Intent(activity, ServiceChooserActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
