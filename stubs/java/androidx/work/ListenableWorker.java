// Stand-in for AndroidX WorkManager's ListenableWorker (not served as a jar): only the members this app uses.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {

    public abstract static class Result {
        Result() {
        }

        /**
         * This stub's success carries no output data; in AndroidX a result can hold a Data object.
         */
        public static final class Success extends Result {
            public Success() {
            }
        }

        public static final class Failure extends Result {
            public Failure() {
            }
        }

        public static final class Retry extends Result {
            public Retry() {
            }
        }
    }

    private final Context mAppContext;
    private final WorkerParameters mWorkerParams;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        mAppContext = appContext;
        mWorkerParams = workerParams;
    }

    public final Context getApplicationContext() {
        return mAppContext;
    }

    public final Data getInputData() {
        return mWorkerParams.mInputData;
    }
}
