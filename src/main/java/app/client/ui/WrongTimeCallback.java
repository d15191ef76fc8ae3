/*
 * Checks a server reply for a "base" error object before a session is saved. If there is none,
 * onFinish runs. Otherwise it clears transactionPending and collects every key's text. It prefers
 * the "occupied interval for ServiceProvider" message and otherwise takes whichever value the
 * HashMap yields first. It shows that message in a dialog on the current activity, with a continue
 * button and a cancel button.
 */
package app.client.ui;

import android.app.AlertDialog;

import com.google.gson.JsonElement;
import com.leeloostore.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;

public class WrongTimeCallback implements Callback<JsonElement> {

	public final SessionEditFragment fragment;
	public final Runnable onFinish;

	public WrongTimeCallback(SessionEditFragment fragment, Runnable onFinish) {
		this.fragment = fragment;
		this.onFinish = onFinish;
	}

	@Override
	public void success(JsonElement s, Response response) {
		final JsonElement baseNode = s.getAsJsonObject().get("base");

		if (baseNode == null)
			onFinish.run();
		else {
			// Cleared only on this error path; on the clean path onFinish continues the
			// transaction.
			fragment.transactionPending = false;

			final Set<Map.Entry<String, JsonElement>> entrySet = baseNode.getAsJsonObject().entrySet();
			final HashMap<String, String> errorTextByKey = new HashMap<>();
			for (final Map.Entry<String, JsonElement> entry : entrySet) {
				// Each value is read with getAsString, so the entries are expected to be
				// string-like JSON primitives.
				errorTextByKey.put(entry.getKey(), entry.getValue().getAsString());
			}

			final String errorMessage;
			if (errorTextByKey.containsKey("occupied interval for ServiceProvider"))
				errorMessage = errorTextByKey.get("occupied interval for ServiceProvider");
			else
				errorMessage = errorTextByKey.values().iterator().next();

			// Without a current activity no dialog appears, though transactionPending has already
			// been cleared.
			if (SalonApp.instance.currentActivity != null)
				new AlertDialog.Builder(SalonApp.instance.currentActivity)
						.setTitle(R.string.new_session_wrong_time_alert_title)
						.setMessage(errorMessage)
						.setPositiveButton(R.string.registration_next, new RunnableClickListener(this))
						.setNegativeButton(R.string.cancel, new WrongTimeCancelListener(this))
						.show();
		}
	}

	@Override
	public void failure(RetrofitError retrofitError) {
		fragment.transactionPending = false;
	}

}
