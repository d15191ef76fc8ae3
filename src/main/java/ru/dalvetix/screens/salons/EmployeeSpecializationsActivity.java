/*
 * Lists the specializations of GlobalData's master as a searchable checklist and returns the
 * checked ones to the calling fragment. start packs the preselected kinds into the Intent.
 * onCreate copies them and the master's kinds into a SelectionMap held by SpecializationAdapter,
 * row taps toggle that map, and the save item returns its selection with RESULT_OK. Rows keep the
 * master's own order, and each row view is itself a CheckedTextView.
 */
package ru.dalvetix.screens.salons;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import app.employee.ui.SelectionMap;
import app.salon.ui.BaseActivity;
import app.db.ActiveQuery;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.MasterKind;

public class EmployeeSpecializationsActivity extends BaseActivity {

    /**
     * The same key carries the input list and the returned selection, so the caller must read the
     * result under this constant.
     */
    public static final String extraSpecializations =
            ActiveQuery.buildKey(EmployeeSpecializationsActivity.class, new StringBuilder(), ".SPECIALIZATIONS");

    public ArrayList<MasterKind> selectedKinds;
    public SpecializationAdapter adapter;

    /**
     * The kinds travel as a Serializable extra, and the result reaches the fragment's
     * onActivityResult under requestCode.
     */
    public static void start(Fragment fragment,
                             ArrayList<MasterKind> kinds,
                             int requestCode) {

        Intent intent = new Intent(fragment.getActivity(), EmployeeSpecializationsActivity.class);
        intent.putExtra(extraSpecializations, kinds);

        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.specializations));
        setContentView(R.layout.fragment_service_choose);

        logScreenStart();

        // The list starts empty and the extra is copied into it, so a missing or null extra gives
        // an empty preselection rather than a null list.
        selectedKinds = new ArrayList<MasterKind>();
        if (getIntent().hasExtra(extraSpecializations)) {
            ArrayList<MasterKind> argList =
                    (ArrayList<MasterKind>) getIntent().getSerializableExtra(extraSpecializations);
            if (argList != null) selectedKinds.addAll(argList);
        }

        ListView listView = findViewById(R.id.service_list_list_view);

        List<MasterKind> kinds = new ArrayList<MasterKind>();

        // A null list from the master leaves the checklist empty instead of failing, and no
        // sorting is applied.
        List<MasterKind> masterKinds = GlobalData.getInstance().getMaster().getMasterKinds();
        if (masterKinds != null) kinds.addAll(masterKinds);

        SelectionMap<MasterKind> selectionMap = new SelectionMap<MasterKind>(kinds, selectedKinds);
        adapter = new SpecializationAdapter(this, R.layout.list_item_specialization_employee, selectionMap, kinds);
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
        // Reuses the services screen's menu, which must contain both action_search and
        // action_save, since both ids are looked up here.
        inflater.inflate(R.menu.choose_service_employee, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering uses ArrayAdapter's built-in filter on each MasterKind's toString(),
                // and returning false keeps SearchView's default handling.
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
        // Up finishes without a result, so the caller sees RESULT_CANCELED, and then falls through
        // to super.
        if (id == android.R.id.home) {
            finish();
        }

        if (id == R.id.action_save) {
            Intent intent = new Intent();
            // The selection is returned under the same key used for input.
            intent.putExtra(extraSpecializations, adapter.selection.getSelected());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The item layout's root view must be a CheckedTextView, because getView and the click
     * listener both cast the row view to it directly.
     */
    public class SpecializationAdapter extends ArrayAdapter<MasterKind> implements AdapterView.OnItemClickListener {

        public int itemLayout;
        public Context context;
        public SelectionMap<MasterKind> selection;

        public SpecializationAdapter(Context context, int resource, SelectionMap<MasterKind> selectedSpecializations, List<MasterKind> kinds) {
            super(context, resource, kinds);
            this.context = context;
            this.itemLayout = resource;
            this.selection = selectedSpecializations;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            view.findViewById(R.id.checkBox);
        }

        /**
         * The listener takes the kind from the row's tag, flips its flag in the SelectionMap and
         * sets the row's check mark to the new value without rebinding the list.
         */
        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterKind kind = (MasterKind) v.getTag();
                selection.put(kind, !selection.get(kind));
                CheckedTextView checkBox = (CheckedTextView) v;
                checkBox.setChecked(selection.get(kind));

                v.invalidate();
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // The listener is attached only at inflation, because recycled rows already carry it.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(itemLayout, parent, false);
                view.setOnClickListener(clickListener);
            }

            MasterKind kind = (MasterKind) getItem(position);

            CheckedTextView serviceName = (CheckedTextView) view;
            serviceName.setText(kind.name);

            serviceName.setChecked(selection.get(kind));

            // The tag is refreshed on every bind so a recycled row toggles the kind it now shows.
            view.setTag(kind);

            return view;
        }
    }
}
