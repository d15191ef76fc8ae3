package app.api.callbacks;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

import ru.dalvetix.model.MasterSlot;

/**
 * Forwards the detailed slots by day (each slot with its occupancy) unchanged after clearing the
 * loading indicator; on failure the shared error handling runs before the caller.
 */
public class DetailedSlotsCallback extends RequestManager.ErrorCallback<Map<Date, ArrayList<MasterSlot>>> {

    private final Callback<Map<Date, ArrayList<MasterSlot>>> callback;

    public DetailedSlotsCallback(RequestManager host, Callback<Map<Date, ArrayList<MasterSlot>>> callback) {
        this.callback = callback;
    }

    @Override
    public void success(Map<Date, ArrayList<MasterSlot>> slots, Response response) {
        AppUtils.hideProgress(false);
        callback.success(slots, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
