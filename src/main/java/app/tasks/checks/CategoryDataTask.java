/*
 * Onboarding step with id 10 that counts as done once the local database holds at least one
 * Category or Consume row. check answers synchronously with hasData(). launch reopens MainActivity
 * on the consumption screen and finishes the caller.
 */
package app.tasks.checks;

import android.app.Activity;
import android.content.Intent;

import com.activeandroid.query.Select;

import java.util.List;

import rx.functions.Action1;

import app.onboarding.SetupTask;
import app.storage.SalonUtils;

import ru.dalvetix.model.consumption.Category;
import ru.dalvetix.model.consumption.Consume;
import ru.dalvetix.screens.MainActivity;

public class CategoryDataTask extends SetupTask {

    public final boolean hasData() {
        // Both queries load every row only to test whether the list is empty.
        List categories = new Select().from(Category.class).execute();
        List consumes = new Select().from(Consume.class).execute();
        return categories.size() > 0
                ||  consumes.size() > 0;
    }

    @Override
    public boolean shouldSkip() {
        // The step is skipped only when there is no data and the feature is unavailable. Existing
        // data keeps the step even without the feature.
        return !hasData() && !SalonUtils.isFeatureAvailable();
    }

    @Override
    public int getTaskId() {
        return 10;
    }

    @Override
    public void launch(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_CONSUMPTION, "true");
        intent.putExtra(MainActivity.EXTRA_SKIP_CONTACT_REQUEST, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void check(Activity activity, Action1<Boolean> callback) {
        callback.call(hasData());
    }
}
