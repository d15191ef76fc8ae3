/*
 * Once the server confirms a loyalty step removal, deletes the local step given at construction
 * and forwards the server's response object. Failures run the inherited handling and then reach
 * the wrapped callback.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.LoyaltyProgramStep;
import app.util.AppUtils;

public class LoyaltyStepDeleteCallback extends RequestManager.ErrorCallback<LoyaltyProgramStep>  {

    private final Callback<LoyaltyProgramStep> callback;
    private final LoyaltyProgramStep step;

    public LoyaltyStepDeleteCallback(RequestManager host, LoyaltyProgramStep step, Callback<LoyaltyProgramStep> callback) {
        this.step = step;
        this.callback = callback;
    }

    @Override
    public void success(LoyaltyProgramStep loyaltyProgramStep, Response response) {
        AppUtils.hideProgress(false);
        // The deleted model is the one passed to the constructor, not the object the server
        // returned.
        step.delete();
        callback.success(loyaltyProgramStep, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
