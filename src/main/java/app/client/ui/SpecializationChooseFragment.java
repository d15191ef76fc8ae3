/*
 * Shows a list of master kinds the user can select. Each onResume asks the server for the kinds
 * through MasterListCallback. getKinds returns the adapter's selected kinds, or a new empty list
 * when no adapter exists. The adapter outlives the view and is dropped in onDestroy; the list view
 * is dropped in onDestroyView.
 */
package app.client.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.analytics.Analytics;
import app.api.callbacks.RequestManager;
import app.ui.adapter.SpecializationAdapter;
import app.util.AppUtils;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import ru.dalvetix.model.MasterKind;

public class SpecializationChooseFragment extends Fragment {
    public SpecializationAdapter adapter;
    public ListView listView;

    public List<MasterKind> getKinds() {
        if (adapter != null) {
            // Returns the adapter's own list, so changes made by the caller reach the adapter.
            return adapter.selectedKinds;
        }
        return new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_specialization_choose, container, false);

        listView = ((ListView) view.findViewById(R.id.choose_specialization_list));
        // An adapter kept from an earlier load is attached to the new list and also receives its
        // item clicks.
        if (adapter != null) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
        }
        Analytics.instance.trackEvent("SpecializationChooseFragment.start");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // AppUtils.showProgress is called only while no adapter exists yet.
        if (SpecializationChooseFragment.this.adapter == null) {
            AppUtils.showProgress(false);
        }

        RequestManager.getInstance().getMasterKinds((retrofit.Callback) new MasterListCallback(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
    }
}
