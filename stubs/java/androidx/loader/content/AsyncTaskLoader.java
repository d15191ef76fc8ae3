// Stand-in for AndroidX AsyncTaskLoader (not served as a jar): only the members this app uses.
// loadInBackground runs on a worker thread; the result is delivered on the main thread.
package androidx.loader.content;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

public abstract class AsyncTaskLoader<D> extends Loader<D> {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Object mTask;

    public AsyncTaskLoader(Context context) {
        super(context);
    }

    public abstract D loadInBackground();

    public void onCanceled(D data) {
    }

    public boolean cancelLoad() {
        // This only drops the token, so the background load runs on and its result goes to
        // onCanceled; AndroidX also calls cancelLoadInBackground.
        boolean running = mTask != null;
        mTask = null;
        return running;
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        final Object task = new Object();
        mTask = task;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final D data = loadInBackground();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mTask != task || isReset()) {
                            onCanceled(data);
                        } else {
                            mTask = null;
                            deliverResult(data);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onReset() {
        super.onReset();
        cancelLoad();
    }
}
