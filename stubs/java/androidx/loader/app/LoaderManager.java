// Stand-in for AndroidX LoaderManager (not served as a jar): only the members this app uses. Loaders
// run while their owner's lifecycle is started and are reset when it is destroyed.
package androidx.loader.app;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.loader.content.Loader;

public class LoaderManager {

    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }

    private static final class LoaderInfo<D> implements Loader.OnLoadCompleteListener<D> {
        final Loader<D> loader;
        LoaderCallbacks<D> callbacks;
        boolean haveData;
        D data;

        LoaderInfo(Loader<D> loader, LoaderCallbacks<D> callbacks) {
            this.loader = loader;
            this.callbacks = callbacks;
        }

        @Override
        public void onLoadComplete(Loader<D> loader, D data) {
            this.haveData = true;
            this.data = data;
            callbacks.onLoadFinished(loader, data);
        }

        void destroy() {
            loader.unregisterListener(this);
            if (haveData) {
                callbacks.onLoaderReset(loader);
            }
            loader.reset();
        }
    }

    private final SparseArray<LoaderInfo<?>> mLoaders = new SparseArray<>();
    private boolean mStarted;

    private LoaderManager() {
    }

    public static LoaderManager getInstance(LifecycleOwner owner) {
        // Each call makes a new manager, so loaders are not shared between calls or kept across
        // configuration changes. AndroidX returns the one manager held for the owner.
        final LoaderManager manager = new LoaderManager();
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_START) {
                    manager.setStarted(true);
                } else if (event == Lifecycle.Event.ON_STOP) {
                    manager.setStarted(false);
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    manager.destroy();
                }
            }
        });
        return manager;
    }

    @SuppressWarnings("unchecked")
    public <D> Loader<D> initLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
        LoaderInfo<D> info = (LoaderInfo<D>) mLoaders.get(id);
        if (info == null) {
            return createLoader(id, args, callback);
        }
        info.callbacks = callback;
        if (info.haveData && mStarted) {
            callback.onLoadFinished(info.loader, info.data);
        }
        return info.loader;
    }

    public <D> Loader<D> restartLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
        LoaderInfo<?> old = mLoaders.get(id);
        if (old != null) {
            mLoaders.remove(id);
            old.destroy();
        }
        return createLoader(id, args, callback);
    }

    private <D> Loader<D> createLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
        Loader<D> loader = callback.onCreateLoader(id, args);
        LoaderInfo<D> info = new LoaderInfo<>(loader, callback);
        mLoaders.put(id, info);
        loader.registerListener(id, info);
        if (mStarted) {
            loader.startLoading();
        }
        return loader;
    }

    private void setStarted(boolean started) {
        if (mStarted == started) {
            return;
        }
        mStarted = started;
        for (int i = 0; i < mLoaders.size(); i++) {
            if (started) {
                mLoaders.valueAt(i).loader.startLoading();
            } else {
                mLoaders.valueAt(i).loader.stopLoading();
            }
        }
    }

    private void destroy() {
        for (int i = 0; i < mLoaders.size(); i++) {
            mLoaders.valueAt(i).destroy();
        }
        mLoaders.clear();
        mStarted = false;
    }
}
