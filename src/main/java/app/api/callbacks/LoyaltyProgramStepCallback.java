/*
 * Stores one loyalty program step received from the server, tied to the current master when there
 * is one, and then passes it to the wrapped callback. Failures run the inherited handling before
 * the wrapped callback.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.LoyaltyProgramStep;
import ru.dalvetix.model.Master;
import app.util.AppUtils;

public class LoyaltyProgramStepCallback extends RequestManager.ErrorCallback<LoyaltyProgramStep>  {

    private final Callback<LoyaltyProgramStep> callback;

    public LoyaltyProgramStepCallback(RequestManager host, Callback<LoyaltyProgramStep> callback) {
        this.callback = callback;
    }

    @Override
    public void success(LoyaltyProgramStep step, Response response) {
        AppUtils.hideProgress(false);

        Master master = GlobalData.getInstance().getMaster();
        // With no master in GlobalData, the step keeps the masterId it arrived with and is still
        // saved.
        if (master != null) {
            step.masterId = master.id;
        }
        step.save();
        callback.success(step, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
