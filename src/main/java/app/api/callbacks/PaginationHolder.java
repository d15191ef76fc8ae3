package app.api.callbacks;

import retrofit.Callback;

import ru.dalvetix.model.MarketingTemplatePagination;

/**
 * A templates page callback that keeps the caller's callback, so the follow-up request for the
 * custom events (DateEventsCallback) can deliver the completed page to it.
 */
public abstract class PaginationHolder extends RequestManager.ErrorCallback<MarketingTemplatePagination> {
	public final Callback<MarketingTemplatePagination> callback;

	public PaginationHolder(Callback<MarketingTemplatePagination> callback) {
		this.callback = callback;
	}
}
