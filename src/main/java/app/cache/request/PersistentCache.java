/*
 * Caches results in memory under expiring keys, backed by a DiskCacheStore from createStore(), and
 * merges requests for the same key through a list of pending requests. The constructor fills
 * entries from loadAll, so entries already past expiresAt but still inside the 30-day purge window
 * are loaded, then dropped by the first fetch's expiry pass. On a miss, the call that creates the
 * pending request is answered from disk when possible, otherwise through fetchFromNetwork. Success
 * notifies each waiting callback, caches the value in memory and writes it to disk; failure only
 * notifies and clears the pending request.
 */
package app.cache.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.connection.ConnectionManager;

import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class PersistentCache<E extends ExpiringKey, M> {

    public void fetch(final E __key, final Callback<M> callback) {

        final List<E> elementsToRemove = new ArrayList<>();

        /**
         * Expire old keys
         */
        AppUtils.forEach(entries.keySet(), (E key) -> {
            if (System.currentTimeMillis() > key.expiresAt) {
                elementsToRemove.add(key);
            }
        });

        AppUtils.forEach(elementsToRemove, key -> entries.remove(key));
        if (entries.containsKey(__key)) {
            // A hit is answered at once with a null Response.
            callback.success(entries.get(__key), null);
        } else {

            final E key = __key;
            PersistentPendingRequest<M> request = AppUtils.findFirst(pendingRequests, it -> it.key.equals(key));

            boolean create = request == null;
            if (create) {
                request = new PersistentPendingRequest<>(key);
                // The request is registered before any lookup, so findPending in networkCallback
                // finds it, even when the disk path just below calls success before fetch returns.
                pendingRequests.add(request);
            }
            if (!request.callbacks.contains(callback)) {
                request.callbacks.add(callback);
            }
            if (create) {
                final Callback<M> networkCallback = new Callback<M>() {
                    @Override
                    public void success(M result, Response response) {
                        // Notify everyone waiting on this key, then drop the pending request.
                        PersistentPendingRequest<M> r = findPending(key);
                        AppUtils.forEach(r.callbacks, new SuccessNotifier(result, response));
                        pendingRequests.remove(r);

                        // Cache the response because we didn't fail:
                        entries.put(key, result);

                        // Write to disk
                        store.writeValue(key, result);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Notify everyone waiting on this key, then drop the pending request.
                        PersistentPendingRequest<M> r = findPending(key);
                        AppUtils.forEach(r.callbacks, new FailureNotifier(error));
                        pendingRequests.remove(r);
                    }
                };

                // Try the disk cache before going to the network
                if (ConnectionManager.instance.isUsable()) {
                    M result = store.readValue(key);
                    if (result != null) {
                        networkCallback.success(result, null);
                        return;
                    }
                }
                fetchFromNetwork(key, networkCallback);
            }
        }
    }

    public PersistentPendingRequest<M> findPending(final E __key) {
        return AppUtils.findFirst(pendingRequests, it -> it.key.equals(__key));
    }

    public abstract void fetchFromNetwork(E key, Callback<M> callback);

    public PersistentCache() {
        this.entries = new HashMap<>();
        this.pendingRequests = new ArrayList<>();

        this.store = createStore();
        // Replaces the empty map made above with the entries read from disk.
        this.entries = this.store.loadAll();
    }

    public abstract DiskCacheStore<E, M> createStore();

    public HashMap<E, M> entries;
    public ArrayList<PersistentPendingRequest> pendingRequests;
    public DiskCacheStore<E, M> store;

    public static class PersistentPendingRequest<M> {
        public ExpiringKey key;

        public ArrayList<Callback<M>> callbacks = new ArrayList<Callback<M>>();

        public PersistentPendingRequest(ExpiringKey key) {
            this.key = key;
        }

        @Override
        public boolean equals(Object o) {
            boolean result;
            if (this == o) {
                result = true;
                return result;
            } else {
                Class otherClass;
                if (o != null) {
                    otherClass = o.getClass();
                    if (PersistentPendingRequest.class == otherClass) {
                        result = this.key.equals(((PersistentPendingRequest) o).key);
                        return result;
                    }
                }

                result = false;
                return result;
            }
        }

        @Override
        public int hashCode() {
            return this.key.hashCode();
        }
    }
}
