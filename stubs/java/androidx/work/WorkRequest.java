// Stand-in for AndroidX WorkManager's WorkRequest (not served as a jar).
package androidx.work;

import java.util.Set;
import java.util.UUID;

/**
 * This stub exposes no getters such as getId or getTags, which AndroidX's WorkRequest offers.
 */
public abstract class WorkRequest {

    final UUID mId = UUID.randomUUID();
    final Class<? extends ListenableWorker> mWorkerClass;
    final long mInitialDelay;
    final Data mInputData;
    final Constraints mConstraints;
    final Set<String> mTags;

    WorkRequest(Class<? extends ListenableWorker> workerClass, long initialDelay, Data inputData, Constraints constraints, Set<String> tags) {
        mWorkerClass = workerClass;
        mInitialDelay = initialDelay;
        mInputData = inputData;
        mConstraints = constraints;
        mTags = tags;
    }
}
