/*
 * Receives the specializations list, stores it through SalonUtils.saveAll, and binds a new
 * SpecializationAdapter to the fragment's list. The adapter gets the current master's kinds, or
 * null when there is no master, and also serves as the item click listener. Failures go to
 * RequestManager.handleError.
 */
package app.client.ui;

import java.util.List;

import app.api.callbacks.RequestManager;
import app.storage.SalonUtils;
import app.ui.adapter.SpecializationAdapter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;

public class MasterListCallback implements Callback<List> {

    public final SpecializationChooseFragment fragment;

    public MasterListCallback(SpecializationChooseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(List specializations, Response response) {
        // Skips everything once the fragment has no activity, including saving the list.
        if (fragment.getActivity() != null) {
            SalonUtils.saveAll(specializations);
            Master master = GlobalData.getInstance().getMaster();

            fragment.adapter = new SpecializationAdapter(fragment.getActivity(), specializations, master == null ? null : master.getMasterKinds());
            fragment.listView.setAdapter(fragment.adapter);
            fragment.listView.setOnItemClickListener(fragment.adapter);
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        RequestManager.getInstance().handleError(retrofitError, true);
    }
}
