/*
 * Handles the reply to a request made while calling a customer. On success it shows a dialog
 * saying that calling is unavailable. The dialog offers to open a chat when a conversation came
 * back, or only to cancel when none did.
 */
package app.client.ui;

import android.app.AlertDialog;

import com.leeloostore.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.chat.Conversation;

public class CustomerCallCallback implements Callback {

    public final SessionViewFragment fragment;

    public CustomerCallCallback(SessionViewFragment sessionViewFragment) {
        fragment = sessionViewFragment;
    }

    @Override
    public void success(Object result, Response response) {
        Conversation conversation = (Conversation) result;
        // Skips the dialog when the fragment is no longer attached, since the builder needs an
        // activity.
        if (fragment.getActivity() != null) {
            AlertDialog.Builder callDialog = new AlertDialog.Builder(fragment.getActivity())
                    .setTitle(fragment.getString(R.string.view_session_call_customer))
                    .setMessage(R.string.view_session_call_unavailable);

            if (conversation == null)
                callDialog.setPositiveButton(R.string.view_session_cancel, new EventCancelListener(this));
            else
                callDialog.setPositiveButton(R.string.view_session_call_unavailable_action_chat,
                        new ConversationClickListener(this, conversation));

            callDialog.setNegativeButton(R.string.view_session_accept,
                new ActionsDialogClickListener(this)
            ).show();

        }
    }

    /**
     * Failures are ignored, so the user sees no dialog.
     */
    @Override
    public void failure(RetrofitError error) {

    }
}
