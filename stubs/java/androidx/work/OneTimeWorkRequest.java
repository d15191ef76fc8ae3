// Stand-in for AndroidX WorkManager's OneTimeWorkRequest (not served as a jar): only the members this app uses.
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class OneTimeWorkRequest extends WorkRequest {

    OneTimeWorkRequest(Builder builder) {
        super(builder.mWorkerClass, builder.mInitialDelay, builder.mInputData, builder.mConstraints, builder.mTags);
    }

    public static final class Builder {
        final Class<? extends ListenableWorker> mWorkerClass;
        long mInitialDelay;
        Data mInputData = Data.EMPTY;
        Constraints mConstraints = new Constraints.Builder().build();
        final Set<String> mTags = new HashSet<>();

        public Builder(Class<? extends ListenableWorker> workerClass) {
            mWorkerClass = workerClass;
            mTags.add(workerClass.getName());
        }

        public Builder setInitialDelay(long duration, TimeUnit timeUnit) {
            // This stub stores the delay without checking it; AndroidX throws
            // IllegalArgumentException when the delay is too large and would overflow.
            mInitialDelay = timeUnit.toMillis(duration);
            return this;
        }

        public Builder setInputData(Data inputData) {
            mInputData = inputData;
            return this;
        }

        public Builder setConstraints(Constraints constraints) {
            mConstraints = constraints;
            return this;
        }

        public Builder addTag(String tag) {
            mTags.add(tag);
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}
