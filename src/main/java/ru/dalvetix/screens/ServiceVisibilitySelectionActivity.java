/*
 * Lists every Service.Visibility constant in declaration order and returns the tapped row's
 * position as the activity result. Callers start it with startForResult and read the choice back
 * with getVisibilityExtra, which turns the position into the constant at that ordinal.
 */
package ru.dalvetix.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import app.db.ActiveQuery;

import app.client.ui.ServiceEditFragment;
import app.salon.ui.BaseActivity;

import ru.dalvetix.model.Service;

/**
 * Activity for selecting service visibility.
 */

public class ServiceVisibilitySelectionActivity extends BaseActivity {

    /**
     * The key is private, so callers must read the result through getVisibilityExtra.
     */
    private static final String EXTRA_VISIBILITY = "ServiceVisibilitySelectionActivity.EXTRA_VISIBILITY";

    public static Service.Visibility getVisibilityExtra(Intent data) {
        // A missing extra reads as 0, giving the first constant; an index outside the constants
        // throws.
        return Service.Visibility.values()[data.getIntExtra(EXTRA_VISIBILITY, 0)];
    }

    public static void startForResult(Fragment from, int requestCode) {
        // When the fragment has no activity, nothing is started and no result will arrive.
        if (from.getActivity() != null) {
            Intent intent = new Intent(from.getActivity(), ServiceVisibilitySelectionActivity.class);
            from.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Each row stands for one constant, with the row's position equal to its ordinal and also used
     * as its item id.
     */
    public class VisibilityAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return Service.Visibility.values().length;
        }

        @Override
        public Object getItem(int position) {
            return Service.Visibility.values()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // A view is inflated only when no recycled one is offered; the layout's root must
                // be a TextView because of the cast below.
                view = ActiveQuery.inflate(parent, R.layout.list_item_simple_text, parent, false);
            }
            TextView text = (TextView) view;
            // The label text comes from ServiceEditFragment.visibilityText, keeping it the same as
            // on the edit screen.
            text.setText(ServiceEditFragment.visibilityText(view.getContext(), Service.Visibility.values()[position]));
            return view;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.create_service_online_ordering));
        logScreenStart();
        setContentView(R.layout.activity_service_visibility_list);
        ListView listView = (ListView) findView(R.id.list_view);
        listView.setAdapter(new VisibilityAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                Intent selectedData = new Intent();
                // Because the adapter follows declaration order, position is the ordinal that
                // getVisibilityExtra reads back.
                selectedData.putExtra(EXTRA_VISIBILITY, position);
                setResult(RESULT_OK, selectedData);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Finishes without calling setResult, so the caller receives the default cancelled
                // result.
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
