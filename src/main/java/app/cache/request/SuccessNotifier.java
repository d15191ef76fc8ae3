/*
 * Action1 that casts each item to a Retrofit Callback and calls success() with the stored result
 * and Response; PersistentCache applies it to each waiting callback.
 */
package app.cache.request;

import retrofit.Callback;
import retrofit.client.Response;

import rx.functions.Action1;

public final class SuccessNotifier implements Action1
{
	@Override
	public final void call(final Object o)
	{
		((Callback) o).success(result, response);
	}

	public SuccessNotifier(final Object result, final Response response)
	{
		this.result = result;
		this.response = response;
	}

	private final Object result;

	private final Response response;
}
