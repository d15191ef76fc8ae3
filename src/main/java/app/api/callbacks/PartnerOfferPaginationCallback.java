/*
 * Passes a page of partner offers straight to the caller after hiding the progress indicator,
 * storing nothing; failures run the base handling and then reach the caller.
 */
package app.api.callbacks;

import app.api.callbacks.RequestManager.ErrorCallback;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;
import ru.dalvetix.model.PartnerOfferPagination;

public class PartnerOfferPaginationCallback extends ErrorCallback<PartnerOfferPagination> {
	public final Callback callback;

	public PartnerOfferPaginationCallback(RequestManager owner, Callback callback) {
		this.callback = callback;
	}

	@Override
	public void success(PartnerOfferPagination offerPagination, Response response) {
		AppUtils.hideProgress(false);
		callback.success(offerPagination, response);
	}

	@Override
	public void failure(RetrofitError error) {
		super.failure(error);
		callback.failure(error);
	}
}
