/*
 * Shows an invite block and, on tap, fetches invite text from the server and opens a share chooser
 * with it. addInviteView inflates the layout and wires clickListener; the click sends a text
 * request whose success calls sendInvite, which requests the text again and builds the ACTION_SEND
 * intent.
 */
package app.availability;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.leeloostore.R;

import java.util.HashMap;

import app.analytics.Analytics;
import app.api.callbacks.RequestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sets up handler for invite button. On click invite, app opens dialog for choosing application to send invite
 */
public class InviteClients {

    public Activity activity;

    public InviteClients(Activity activity) {
        this.activity = activity;
    }

    public InviteClients(Fragment fragment) {
        // The fragment must be attached, since getActivity() is read once here and kept.
        this.activity = fragment.getActivity();
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Clicks from other views are ignored.
            if (v.getId() == R.id.profile_send_application) {
                HashMap<String, String> options = new HashMap<>();
                RequestManager.getInstance().getInviteText(options, new Callback<Object>() {
                    @Override
                    public void success(Object result, Response response) {
                        sendInvite(activity);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }
        }
    };

    public void addInviteView(ViewGroup container) {
        // Inflating with attachToRoot false keeps the container's layout params and leaves adding
        // the view to the next line.
        View inviteView = LayoutInflater.from(activity).inflate(R.layout.layout_invite_clients, container, false);
        inviteView.findViewById(R.id.profile_send_application).setOnClickListener(clickListener);
        container.addView(inviteView);
    }

    /**
     * Sends invite
     */
    public static void sendInvite(final Activity activity) {
        HashMap<String, String> options = new HashMap<String, String>();
        RequestManager.getInstance().getInviteText(options, new Callback<Object>() {
            @Override
            public void success(Object result, Response response) {
                // A reply arriving after the activity starts finishing is dropped, so no chooser
                // opens over a closing screen.
                if (activity.isFinishing()) {
                    return;
                }
                Gson gson = new Gson();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The response is untyped, so it is turned into a Gson tree; it must be a JSON
                // object with a string invite_message, or this line throws.
                sendIntent.putExtra(Intent.EXTRA_TEXT, gson.toJsonTree(result).getAsJsonObject().get("invite_message").getAsString());
                activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.profile_send_app_button)));
                // The analytics event is sent only after the chooser has been started.
                Analytics.AnalyticsEvent.BrowseClickInviteClients.sendEvent();
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
