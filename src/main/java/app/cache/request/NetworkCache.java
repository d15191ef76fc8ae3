/*
 * Keeps network results in memory under expiring keys and merges requests for the same key while
 * one is in flight. fetch first drops expired entries and answers a hit at once; otherwise it
 * attaches the callback to a PendingRequest for that key. Only the call that creates the request
 * invokes the subclass's fetchFromNetwork. The wrapping callback notifies every attached callback
 * and removes the pending request, and only on success stores the result in entries.
 */
package app.cache.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class NetworkCache<E extends ExpiringKey, M> {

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
			// A hit is answered at once, before fetch returns, with a null Response.
			callback.success(entries.get(__key), null);
		} else {

			final E key = __key;
			PendingRequest<M> request = AppUtils.findFirst(pendingRequests, it -> it.key.equals(key));

			boolean create = request == null;
			if (create) {
				request = new PendingRequest<>(key);
				// The request is registered before fetchFromNetwork runs, so findPending inside
				// the callbacks finds it even if the result arrives before fetchFromNetwork
				// returns.
				pendingRequests.add(request);
			}
			// Adding the same callback twice for one key would notify it twice.
			if (!request.callbacks.contains(callback)) {
				request.callbacks.add(callback);
			}
			if (create) {
				fetchFromNetwork(key, new Callback<M>() {
					@Override
					public void success(M result, Response response) {
						// Notify everyone waiting on this key, then drop the pending request.
						PendingRequest<M> r = findPending(key);
						AppUtils.forEach(r.callbacks, new LegacySuccessNotifier(result, response));
						pendingRequests.remove(r);

						// Cache the response because we didn't fail:
						entries.put(key, result);
					}

					@Override
					public void failure(RetrofitError error) {
						// Notify everyone waiting on this key, then drop the pending request.
						PendingRequest<M> r = findPending(key);
						AppUtils.forEach(r.callbacks, new LegacyFailureNotifier(error));
						pendingRequests.remove(r);
					}
				});
			}
		}
	}

	public PendingRequest<M> findPending(final E __key) {
		return AppUtils.findFirst(pendingRequests, it -> it.key.equals(__key));
	}

	public abstract void fetchFromNetwork(E key, Callback<M> callback);

	public NetworkCache() {
		this.entries = new HashMap<>();
		this.pendingRequests = new ArrayList<>();
	}

	public HashMap<E, M> entries;
	public ArrayList<PendingRequest> pendingRequests;

	public static class PendingRequest<M> {
		public ExpiringKey key;

		public ArrayList<Callback<M>> callbacks = new ArrayList<Callback<M>>();

		public PendingRequest(ExpiringKey key) {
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
					if (PendingRequest.class == otherClass) {
						result = this.key.equals(((PendingRequest) o).key);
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
