/*
 * Hands a contact's event list back to the caller right away, while a background task assigns that
 * contact to each event and saves them.
 */
package app.api.callbacks;

import app.api.callbacks.RequestManager.ErrorCallback;
import android.os.AsyncTask;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;
import ru.dalvetix.model.Contact;

public class ContactListCallback extends ErrorCallback<ArrayList> {
	public final Contact contact;
	public final Callback callback;

	public ContactListCallback(RequestManager owner, Contact client, final Callback callback) {
		this.contact = client;
		this.callback = callback;
	}

	@Override
	public void success(ArrayList events, Response response) {
		AppUtils.hideProgress(false);
		// The copy is shallow, so the task and the caller share the same Event objects, and the
		// parallel task may set their contact after the caller already has them.
		new ContactAssignTask(this, new ArrayList<>(events)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		callback.success(events, response);
	}

	@Override
	public void failure(RetrofitError retrofitError) {
		super.failure(retrofitError);
		callback.failure(retrofitError);
	}
}
