/*
 * Dialog button handler that, whatever button was pressed, asks the owning fragment's
 * SessionActivity to start editing the session, skipping this when the fragment is detached.
 */
package app.client.ui;

import android.content.DialogInterface;

import ru.dalvetix.screens.SessionActivity;

public class SessionExitDialogListener implements DialogInterface.OnClickListener {

    public final SessionViewFragment owner;

    public SessionExitDialogListener(final SessionViewFragment owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(owner.getActivity() != null){
            ((SessionActivity)owner.getActivity()).startEditSession();
        }
    }
}
