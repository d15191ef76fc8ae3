/*
 * Shows the services of GlobalData's master as a sorted, searchable checklist and hands the
 * checked ones back to the calling fragment. start packs the preselected list into the Intent, and
 * onCreate reads it back, sorts the services by name and wraps both in a SelectionMap held by
 * ServiceAdapter. Row taps flip entries in that map. The save menu item returns the map's
 * selection with RESULT_OK, while the up button finishes without setting a result.
 */
package ru.dalvetix.screens.salons;

import app.storage.SalonUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.employee.ui.SelectionMap;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;
import app.db.ActiveQuery;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.IService;
import ru.dalvetix.model.Service;

public class EmployeeServicesSelectionActivity extends BaseActivity {

    /**
     * One key carries the preselected services in and the chosen services back out, so the caller
     * and this screen must both use this constant.
     */
    public static final String extraMasterId =
            ActiveQuery.buildKey(EmployeeProfileActivity.class, new StringBuilder(), ".EXTRA_MASTER_ID");

    public ArrayList<Service> selectedServices;
    public ServiceAdapter adapter;

    /**
     * The list travels as a Serializable extra, and the caller receives the outcome in its own
     * onActivityResult under requestCode.
     */
    public static void start(Fragment fragment,
                             ArrayList<Service> selectedServices,
                             int requestCode) {

        Intent intent = new Intent(fragment.getActivity(), EmployeeServicesSelectionActivity.class);
        intent.putExtra(extraMasterId, selectedServices);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.services));
        setContentView(R.layout.fragment_service_choose_employee);

        logScreenStart();
        // When the extra is absent, selectedServices stays null and is handed to SelectionMap as
        // it is.
        if (getIntent().hasExtra(extraMasterId)) {
            selectedServices = (ArrayList<Service>) getIntent().getSerializableExtra(extraMasterId);
        }

        ListView listView = findViewById(R.id.service_list_list_view);

        // The header is detached from its layout parent first because an Android view can belong
        // to only one parent. Its params are swapped for AbsListView.LayoutParams because ListView
        // rows need that type.
        View headerView = findViewById(R.id.salon_header);
        ((ViewGroup) headerView.getParent()).removeView(headerView);
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(headerView);

        // Copying into a new list means the sort below reorders this copy, not the collection
        // returned by SalonUtils.
        List<Service> services = new ArrayList<Service>();
        services.addAll(SalonUtils.getServicesForMaster(GlobalData.getInstance().getMaster()));

        Collections.sort(services, new Comparator<IService>() {
            @Override
            public int compare(IService lhs, IService rhs) {
                // The comparison ignores case, so "beard trim" sorts before "Cut", and names that
                // differ only in case compare as equal.
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });

        SelectionMap<Service> selectionMap = new SelectionMap<Service>(services, selectedServices);
        adapter = new ServiceAdapter(this, R.layout.list_item_service_employee, selectionMap, services);
        listView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.choose_service_employee, menu);

        // Both submit and every keystroke run ArrayAdapter's built-in filter, which matches
        // against each item's toString(). Returning false leaves SearchView's own handling in
        // place.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up finishes without calling setResult, so the caller sees RESULT_CANCELED. Execution
        // still falls through to super.
        if (id == android.R.id.home) {
            finish();
        }

        if (id == R.id.action_save) {
            Intent intent = new Intent();
            intent.putExtra(extraMasterId, adapter.selection.getSelected());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds each service to a row showing its name, duration, price and a checkbox that mirrors
     * the SelectionMap. Save reads back the same map instance.
     */
    public class ServiceAdapter extends ArrayAdapter<Service> implements AdapterView.OnItemClickListener {

        public int itemLayout;
        public Context context;
        public SelectionMap<Service> selection;

        public ServiceAdapter(Context context, int resource, SelectionMap<Service> selectedServices, List<Service> services) {
            super(context, resource, services);
            this.context = context;
            this.itemLayout = resource;
            this.selection = selectedServices;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            view.findViewById(R.id.checkBox);
        }

        /**
         * One listener is shared by every row and finds its service through the view tag set in
         * getView. It flips the stored flag and updates only this row's checkbox, with no rebind
         * of the whole list.
         */
        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Service service = (Service) v.getTag();
                selection.put(service, !selection.get(service));
                CheckBox checkBox = v.findViewById(R.id.checkBox);
                checkBox.setChecked(selection.get(service));

                v.invalidate();
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // The listener is attached only when a row is inflated, because recycled views already
            // carry it.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(itemLayout, parent, false);
                view.setOnClickListener(clickListener);
            }

            Service service = (Service) getItem(position);

            TextView serviceName = view.findViewById(R.id.item_service_name);
            serviceName.setText(service.name);

            CheckBox checkBox = view.findViewById(R.id.checkBox);
            checkBox.setChecked(selection.get(service));

            TextView duration = view.findViewById(R.id.service_view_subtitle_time);
            duration.setText(AppUtils.formatTime(service.duration) + " ");

            TextView cost = view.findViewById(R.id.service_view_subtitle_cost);
            // In master mode every row is priced in the master's own currency; otherwise each
            // service uses its own currency name.
            String code = ((SalonApp) context.getApplicationContext()).isMaster() ?
                    GlobalData.getInstance().getMaster().currency.name : service.getCurrencyName();
            cost.setText(AppUtils.formatPrice(context, service.price, code));

            // The tag is reset on every bind, recycled views included, so clickListener reads the
            // service now shown rather than the one the view held before.
            view.setTag(service);

            return view;
        }
    }
}
