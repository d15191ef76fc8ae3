/*
 * Action1 that casts each item to a Retrofit Callback and calls success() with the result and
 * Response given at construction; NetworkCache uses it to notify each waiting callback.
 */
package app.cache.request;

import retrofit.Callback;
import retrofit.client.Response;

import rx.functions.Action1;

public final class LegacySuccessNotifier implements Action1
{
	@Override
	public final void call(final Object o)
	{
		((Callback) o).success(this.result, this.response);
	}

	public LegacySuccessNotifier(final Object result, final Response response)
	{
		this.result = result;
		this.response = response;
	}

	private final Object result;
	private final Response response;
}
