/*
 * Onboarding step with id 8, done when the server reports at least one review for the master.
 * check requests the first page of ten reviews and reads only the pagination total. launch
 * restarts MainActivity on settings, starts MasterReviewActivity, then finishes the caller.
 */
package app.tasks.checks;

import android.app.Activity;
import android.content.Intent;

import app.api.callbacks.RequestManager;
import app.onboarding.SetupTask;
import app.util.AppUtils;

import rx.functions.Action1;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.ReviewPaginationResult;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.MasterReviewActivity;
import ru.dalvetix.screens.onboarding_course.OnboardingStageActivity;

public class MasterReviewTask extends SetupTask {
    @Override
    public int getTaskId() {
        return 8;
    }

    @Override
    public void launch(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_SETTINGS, "true");
        intent.putExtra(MainActivity.EXTRA_SKIP_CONTACT_REQUEST, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        MasterReviewActivity.start(activity);
        activity.finish();
    }

    @Override
    public void check(Activity activity, Action1<Boolean> callback) {
        // For any other kind of activity, no request is made and the callback is never called.
        if (activity instanceof MasterReviewActivity ||  activity instanceof MainActivity
                ||  activity instanceof OnboardingStageActivity ) {
            // Progress is hidden before the request only for OnboardingStageActivity.
            if ((activity instanceof OnboardingStageActivity)) AppUtils.hideProgress(false);
            RequestManager.getInstance().getMasterReviews(1, 10, new Callback<ReviewPaginationResult>() {
                @Override
                public void success(ReviewPaginationResult result, Response response) {
                    // Uses the total from pagination rather than the size of this page, so one
                    // review anywhere is enough.
                    callback.call(result.pagination.total_objects > 0);
                }

                // A failed request leaves the callback uncalled.
                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }
}
