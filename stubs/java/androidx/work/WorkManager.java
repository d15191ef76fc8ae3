// Stand-in for AndroidX WorkManager (not served as a jar): only the members this app uses. Each request
// waits its initial delay on the main looper's clock, then its worker's doWork runs on a worker thread.
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class WorkManager {

    private static WorkManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "WorkManager");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final HashMap<UUID, WorkInfo.State> mStates = new HashMap<>();
    private final HashMap<UUID, Runnable> mPending = new HashMap<>();
    private final HashMap<String, List<UUID>> mUniqueWork = new HashMap<>();

    private WorkManager(Context context) {
        mContext = context;
    }

    /**
     * A new instance replaces the old one whenever another application context is passed; AndroidX
     * keeps one instance per process.
     */
    public static synchronized WorkManager getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new WorkManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void enqueue(List<? extends WorkRequest> requests) {
        for (WorkRequest request : requests) {
            schedule(request);
        }
    }

    public synchronized void enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy existingWorkPolicy, OneTimeWorkRequest work) {
        List<UUID> ids = mUniqueWork.get(uniqueWorkName);
        if (ids == null) {
            ids = new ArrayList<>();
            mUniqueWork.put(uniqueWorkName, ids);
        }
        // REPLACE: the work queued under the name before is cancelled.
        for (UUID id : ids) {
            cancel(id);
        }
        ids.clear();
        ids.add(work.mId);
        schedule(work);
    }

    public synchronized ListenableFuture<List<WorkInfo>> getWorkInfosForUniqueWork(String uniqueWorkName) {
        List<WorkInfo> infos = new ArrayList<>();
        List<UUID> ids = mUniqueWork.get(uniqueWorkName);
        if (ids != null) {
            for (UUID id : ids) {
                infos.add(new WorkInfo(mStates.get(id)));
            }
        }
        return Futures.immediateFuture(infos);
    }

    private synchronized void cancel(UUID id) {
        Runnable pending = mPending.remove(id);
        if (pending != null) {
            mHandler.removeCallbacks(pending);
        }
        if (mStates.get(id) == WorkInfo.State.ENQUEUED) {
            mStates.put(id, WorkInfo.State.CANCELLED);
        }
    }

    /**
     * States live only in memory, constraints are never checked and a Retry result counts as
     * FAILED; AndroidX persists work, waits for constraints and retries with backoff.
     */
    private synchronized void schedule(final WorkRequest request) {
        mStates.put(request.mId, WorkInfo.State.ENQUEUED);
        final Runnable work = new Runnable() {
            @Override
            public void run() {
                synchronized (WorkManager.this) {
                    if (mStates.get(request.mId) != WorkInfo.State.ENQUEUED) {
                        return;
                    }
                    mStates.put(request.mId, WorkInfo.State.RUNNING);
                }
                WorkInfo.State end;
                try {
                    Worker worker = (Worker) request.mWorkerClass.getConstructor(Context.class, WorkerParameters.class)
                            .newInstance(mContext, new WorkerParameters(request.mInputData));
                    end = worker.doWork() instanceof ListenableWorker.Result.Success ? WorkInfo.State.SUCCEEDED : WorkInfo.State.FAILED;
                } catch (Throwable t) {
                    end = WorkInfo.State.FAILED;
                }
                synchronized (WorkManager.this) {
                    mStates.put(request.mId, end);
                }
            }
        };
        Runnable start = new Runnable() {
            @Override
            public void run() {
                synchronized (WorkManager.this) {
                    mPending.remove(request.mId);
                }
                mExecutor.execute(work);
            }
        };
        mPending.put(request.mId, start);
        mHandler.postDelayed(start, request.mInitialDelay);
    }
}
