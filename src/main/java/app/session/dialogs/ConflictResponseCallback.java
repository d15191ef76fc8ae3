/*
 * Handles the server's validation reply for a pasted session and decides whether saving goes on. A
 * reply without a base object runs onConfirm at once. Otherwise one conflict message is picked and
 * shown in an alert. The alert's positive button still runs onConfirm through RunOnClickListener,
 * and its negative button does nothing.
 */
package app.session.dialogs;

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

public class ConflictResponseCallback implements Callback {
    public final Runnable onConfirm;

    public ConflictResponseCallback(SessionCopyManager owner, Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }

    @Override
    public void success(Object result, Response response) {
        // Only the base member is inspected; other members of the reply are ignored.
        JsonElement base = ((JsonElement) result).getAsJsonObject().get("base");
        if (base == null) {
            onConfirm.run();

        } else {
            String errorMessage;
            Set<Map.Entry<String, JsonElement>> entrySet = base.getAsJsonObject().entrySet();
            Map<String, String> errors = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : entrySet) {
                errors.put(entry.getKey(), entry.getValue().getAsString());
            }

            // The occupied-interval message wins when it is present. Otherwise the first value of
            // the HashMap is used, and HashMap order is not defined, so with several errors the
            // message shown can vary.
            if (errors.containsKey("occupied interval for ServiceProvider")) {
                errorMessage = errors.get("occupied interval for ServiceProvider");
            } else {
                errorMessage = errors.values().iterator().next();
            }

            // With no current activity no alert is shown and onConfirm is never run, so the paste
            // is dropped.
            if (SalonApp.instance.currentActivity != null) {
                new AlertDialog.Builder(SalonApp.instance.currentActivity)
                        .setTitle(R.string.new_session_wrong_time_alert_title)
                        .setMessage(errorMessage)
                        .setPositiveButton(R.string.registration_next, new RunOnClickListener(this))
                        .setNegativeButton(R.string.cancel, new NoopClickListener(this))
                        .show();
            }
        }
    }

    /**
     * Failures are ignored, and the session is then not saved.
     */
    @Override
    public void failure(RetrofitError error) {
    }
}
