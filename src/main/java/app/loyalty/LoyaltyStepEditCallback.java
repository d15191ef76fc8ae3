/*
 * Closes the step edit screen with a RESULT_OK result once the server returns the saved loyalty
 * program step. The returned step itself is not read.
 */
package app.loyalty;

import android.app.Activity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.LoyaltyProgramStep;
import ru.dalvetix.screens.loyalty.LoyaltyStepEditActivity;

public class LoyaltyStepEditCallback implements Callback<LoyaltyProgramStep> {
    public final LoyaltyStepEditActivity activity;

    public LoyaltyStepEditCallback(LoyaltyStepEditActivity activity){
        this.activity = activity;
    }

    @Override
    public void success(LoyaltyProgramStep loyaltyProgramStep, Response response) {
        // The result is set before finish so that it reaches the screen that started this
        // activity.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
