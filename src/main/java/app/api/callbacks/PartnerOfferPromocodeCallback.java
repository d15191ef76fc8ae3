/*
 * Reads a promo code from a JSON reply, stores it trimmed on the offer and passes the code string
 * to the caller.
 */
package app.api.callbacks;

import app.api.callbacks.RequestManager.ErrorCallback;
import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;
import ru.dalvetix.model.PartnerOffer;

public class PartnerOfferPromocodeCallback extends ErrorCallback<JsonElement> {
	public final PartnerOffer offer;
	public final Callback callback;

	public PartnerOfferPromocodeCallback(RequestManager owner, PartnerOffer offer, Callback callback) {
		this.offer = offer;
		this.callback = callback;
	}

	@Override
	public void success(JsonElement jsonElement, Response response) {
		AppUtils.hideProgress(false);
		// The reply must be a JSON object with a "promocode" primitive; if that member is absent,
		// getAsJsonPrimitive returns null and this line throws.
		String promocode = jsonElement.getAsJsonObject().getAsJsonPrimitive("promocode").getAsString();
		offer.promocode = promocode.trim();
		offer.save();
		// The caller gets the untrimmed string, while the offer keeps the trimmed one.
		callback.success(promocode, response);
	}

	@Override
	public void failure(RetrofitError error) {
		super.failure(error);
		callback.failure(error);
	}
}
