/*
 * Lets the master choose which of their services belong to the loyalty program, and saves only the
 * choices that changed. onCreate shows the current master's services sorted by name, each row
 * pre-checked from its is_included_to_loyalty_program flag. The save action compares the adapter's
 * checked rows with those flags and flips the flag on each service that differs. It then passes
 * those services to saveServices, which sends one request at a time and closes the screen once
 * every request has succeeded.
 */
package ru.dalvetix.screens.loyalty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ui.adapter.CheckableServiceListAdapter;
import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.loyalty.ServiceNameComparator;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.IService;
import ru.dalvetix.model.Service;

public class LoyaltyServicesActivity extends BaseActivity {

    public ListView serviceList;
    public CheckableServiceListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(getString(R.string.loyalty_services_title));
        logScreenStart();

        setContentView(R.layout.activity_loyalty_services);

        serviceList = (ListView) findView(R.id.service_list);

        // The services are copied into a new list, so sorting it does not reorder the master's own
        // collection.
        ArrayList<IService> list = new ArrayList<IService>();
        list.addAll(GlobalData.getInstance().getMaster().getServices());

        Collections.sort(list, new ServiceNameComparator(this));

        // Filled after the sort, so index i of checkedStates matches row i of the adapter. Each
        // entry is cast to Service, so every service of the master must be a Service instance.
        final ArrayList<Boolean> checkedStates = new ArrayList<>();
        for (IService service : list)
        {
            checkedStates.add(((Service)service).is_included_to_loyalty_program);
        }

        adapter = new CheckableServiceListAdapter(this, R.layout.list_item_service, list);
        // The adapter's own check states are replaced with the stored flags, which gives the rows
        // their initial checks.
        adapter.checkedStates.clear();
        adapter.checkedStates.addAll(checkedStates);
        adapter.notifyDataSetChanged();
        serviceList.setAdapter(adapter);
        serviceList.setOnItemClickListener(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_save) {
            ArrayList<Service> servicesForSave = new ArrayList<>();
            final List<IService> checkedServices = adapter.getCheckedServices();

            // Collects only services whose checked state differs from the stored flag. Example: A
            // is included and checked, so it is skipped. B is not included but checked, so its
            // flag becomes true. C is included but unchecked, so its flag becomes false. Only B
            // and C are saved.
            for (int i = 0; i < adapter.getCount(); i++)
            {
                final Service controlService = (Service) adapter.getItem(i);
                // A row counts as checked when a service with the same id is in the list from
                // getCheckedServices.
                boolean inChecked = AppUtils.findFirst(checkedServices, s -> ((Service) s).id == controlService.id) != null;
                if (inChecked && !controlService.is_included_to_loyalty_program)
                {
                    controlService.is_included_to_loyalty_program = true;
                }
                else if (!inChecked && controlService.is_included_to_loyalty_program)
                {
                    controlService.is_included_to_loyalty_program = false;
                }
                else
                {
                    continue;
                }
                servicesForSave.add(controlService);
            }

            // With no changes the screen closes without sending a request.
            if (servicesForSave.isEmpty())
            {
                finish();
            }
            else
            {
                saveServices(servicesForSave);
            }
        }
        // The save branch also reaches this call, so the superclass still handles that item.
        return super.onOptionsItemSelected(item);
    }

    public static void start(Activity activity)
    {
        activity.startActivity(new Intent(activity, LoyaltyServicesActivity.class));
    }

    // Saves the services one by one and finishes when all are saved
    public void saveServices(final List<Service> services)
    {
        // Works through the list from the front. Each success removes the saved service and calls
        // this method again, so requests run one after another and an empty list ends the chain.
        // The caller's list is changed as it goes.
        if (services.isEmpty())
        {
            finish();
        }
        else {
            final Service service = services.get(0);
            RequestManager.getInstance().putService(service, new Callback() {
                @Override
                public void success(Object result, Response response) {
                    services.remove(0);
                    saveServices(services);
                }

                @Override
                public void failure(RetrofitError error) {
                    // Services not yet saved get back the flag they had before the change.
                    for (Service s : services)
                    {
                        // This includes the service whose request failed, because it is still at
                        // index 0. The screen stays open with the remaining flags back at their
                        // values from before this save.
                        s.is_included_to_loyalty_program = !s.is_included_to_loyalty_program;
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_session, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
