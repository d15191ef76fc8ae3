/*
 * Action1 that casts each item it receives to a Retrofit Callback and passes the stored error to
 * failure().
 */
package app.cache.request;

import retrofit.Callback;
import retrofit.RetrofitError;

import rx.functions.Action1;

public final class FailureNotifier implements Action1 {

	@Override
	public final void call(final Object o)
	{
		((Callback) o).failure(error);
	}

	public FailureNotifier(final RetrofitError error)
	{
		this.error = error;
	}

	private final RetrofitError error;
}
