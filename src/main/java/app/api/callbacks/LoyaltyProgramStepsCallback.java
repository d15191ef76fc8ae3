/*
 * Brings the stored loyalty program steps of the current master in line with a list from the
 * server, then passes the list on. Failures run the inherited ErrorCallback handling before the
 * wrapped callback's failure.
 */
package app.api.callbacks;

import com.activeandroid.ActiveAndroid;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.LoyaltyProgramStep;
import ru.dalvetix.model.Master;
import app.util.AppUtils;
import app.db.ActiveQuery;

public class LoyaltyProgramStepsCallback extends RequestManager.ErrorCallback<List<LoyaltyProgramStep>>  {

    private final Callback<List<LoyaltyProgramStep>> callback;

    public LoyaltyProgramStepsCallback(RequestManager host, Callback<List<LoyaltyProgramStep>> callback) {
        this.callback = callback;
    }

    @Override
    public void success(List<LoyaltyProgramStep> steps, Response response) {
        AppUtils.hideProgress(false);

        // With no master nothing is written, but the list still reaches the callback.
        Master master = GlobalData.getInstance().getMaster();
        if (master != null) {
            // replace the master's stored steps with the loaded ones
            ActiveAndroid.beginTransaction();
            // The query is limited to rows whose MasterId is the current master's id, so other
            // masters' steps are left alone.
            ActiveQuery
                    .from(LoyaltyProgramStep.class)
                    .where("MasterId=?", master.id)
                    .execute();
            for (LoyaltyProgramStep step : steps) {
                // Each step is stamped with the master's id before it is saved, so the MasterId
                // filter matches it next time.
                step.masterId = master.id;
                step.save();
            }
            ActiveAndroid.setTransactionSuccessful();
            ActiveAndroid.endTransaction();
        }


        callback.success(steps, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
