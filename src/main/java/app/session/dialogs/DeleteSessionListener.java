/*
 * Confirms deletion of a session from the delete dialog. Events marked thanks_to_moiprofi first
 * open EventRejectReasonActivity with request code 3823, which SessionCopyManager.onActivityResult
 * matches before cancelling. Other events are cancelled at once through owner.saveEvent.
 */
package app.session.dialogs;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import ru.dalvetix.model.Event;
import ru.dalvetix.screens.EventRejectReasonActivity;

public class DeleteSessionListener implements DialogInterface.OnClickListener {
    public final SessionCopyManager owner;
    public final Event event;
    public final Fragment fragment;

    public DeleteSessionListener(SessionCopyManager owner, Event event, Fragment fragment) {
        this.owner = owner;
        this.event = event;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (event.thanks_to_moiprofi) {
            EventRejectReasonActivity.openForResult(fragment, event.id, 3823);
        } else {
            owner.saveEvent(event);
        }
    }
}
