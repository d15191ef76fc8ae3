package app.salon.ui;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.ProfGroup;
import ru.dalvetix.screens.MainActivity;

/**
 * Start-up refresh from the main screen. The specialization groups are stored by
 * RequestManager.getMasterKindsGroups before this runs, and a failure is handled there, so the
 * screen has nothing more to do with the reply.
 */
public class ProductListCallback implements Callback<List<ProfGroup>> {
    public final MainActivity activity;

    public ProductListCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(List<ProfGroup> groups, Response response) {
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
