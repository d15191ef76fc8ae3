/*
 * Negative-button handler for the read-all dialog; it ignores its fragment argument and does
 * nothing.
 */
package app.notifications;

import android.content.DialogInterface;

public class CancelDialogListener implements DialogInterface.OnClickListener {
    public CancelDialogListener(NotificationsListFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
