/*
 * Dialog button handler for the notice that the synced account is gone: it closes the dialog, then
 * clears the selected account and turns the sync switch off through GoogleCalendarSyncActivity,
 * using the owning sync's context.
 */
package app.calendar.sync;

import android.content.DialogInterface;

import ru.dalvetix.screens.GoogleCalendarSyncActivity;

public class AccountDeactivatedListener implements DialogInterface.OnClickListener {
    public final GoogleCalendarSync owner;

    public AccountDeactivatedListener(GoogleCalendarSync sync) {
        this.owner = sync;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        GoogleCalendarSyncActivity.clearSelectedAccount(owner.context);
        GoogleCalendarSyncActivity.setSyncOn(owner.context, false);
    }
}
