/*
 * Action1 for each waiting Callback: it casts the item to Callback and passes the stored
 * RetrofitError to failure().
 */
package app.cache.request;

import retrofit.Callback;
import retrofit.RetrofitError;

import rx.functions.Action1;

public final class LegacyFailureNotifier implements Action1
{
	@Override
	public final void call(final Object o)
	{
		((Callback) o).failure(this.error);
	}

	public LegacyFailureNotifier(final RetrofitError error)
	{
		this.error = error;
	}

	private final RetrofitError error;
}
