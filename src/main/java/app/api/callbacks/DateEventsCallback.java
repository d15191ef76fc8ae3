/*
 * Turns a page of date events into marketing templates added to a shared pagination object, then
 * reports that pagination through the owning holder's callback.
 */
package app.api.callbacks;

import app.api.callbacks.RequestManager.ErrorCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.DateEvent;
import ru.dalvetix.model.DateEvents;
import ru.dalvetix.model.MarketingTemplate;
import ru.dalvetix.model.MarketingTemplatePagination;

public class DateEventsCallback extends ErrorCallback<DateEvents> {
	public final PaginationHolder owner;
	public final MarketingTemplatePagination pagination;

	public DateEventsCallback(PaginationHolder owner, MarketingTemplatePagination pagination) {
		this.owner = owner;
		this.pagination = pagination;
	}

	@Override
	public void success(DateEvents events, Response response) {
		// One MarketingTemplate is built per date event and added through extractTemplates, in
		// server order.
		for (DateEvent event : events.date_events) {
			pagination.extractTemplates().add(new MarketingTemplate(event));
		}
		owner.callback.success(pagination, response);
	}

	@Override
	public void failure(RetrofitError error) {
		super.failure(error);
		// Failures also reach the holder's callback, after the base handling.
		owner.callback.failure(error);
	}
}
