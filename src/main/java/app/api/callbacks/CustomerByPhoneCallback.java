/*
 * Handles a customer lookup by phone: it logs the outcome, and when a contact is found it marks
 * and reloads the contact and posts it with its photo, chaining the same caller callback so the
 * caller's result comes from that post.
 */
package app.api.callbacks;

import app.api.callbacks.RequestManager.ErrorCallback;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.log.EventLogger;
import app.storage.SalonUtils;
import app.util.AppUtils;
import ru.dalvetix.model.Contact;

public class CustomerByPhoneCallback extends ErrorCallback<Contact> {
	public final Callback callback;

	@Override
	public void failure(RetrofitError retrofitError) {
		EventLogger.instance.log("Contact", "getCustomerByPhone failed");
		AppUtils.hideProgress(false);
		// The base ErrorCallback failure handling is not run here, and a null callback is
		// tolerated.
		if (callback != null) callback.failure(retrofitError);
	}

	@Override
	public void success(Contact contact, Response response) {
		AppUtils.hideProgress(false);
		EventLogger.instance.log("Contact", "getCustomerByPhone success");
		if (contact != null) {
			contact.isFromContactList = true;
			SalonUtils.reloadModel(contact);
			EventLogger.instance.log("Contact", "post contact from getCustomerByPhone");
			RequestManager.getInstance().postContactWithPhoto(contact, callback, false, false);
		} else {
			// When no contact is found, the caller gets null directly and no post is made.
			callback.success(contact, response);
		}
	}

	public CustomerByPhoneCallback(RequestManager owner, final Callback callback) {
		this.callback = callback;
	}
}
