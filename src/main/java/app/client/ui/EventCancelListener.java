/*
 * Dialog button handler that opens the reject-reason screen for the host's fragment, but only
 * while that fragment is still attached to an activity.
 */
package app.client.ui;

import android.content.DialogInterface;

public class EventCancelListener implements DialogInterface.OnClickListener {
	public final CustomerCallCallback host;

	public EventCancelListener(CustomerCallCallback host) {
		this.host = host;
	}

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (host.fragment.getActivity() != null) {
            SessionViewFragment.startRejectReason(host.fragment, true);
        }
    }
}
