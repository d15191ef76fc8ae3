/*
 * Once the dialog is shown, it replaces the negative button's handler with one that forwards the
 * session call button to the owner's onClick, so that button acts like the call button. Setting
 * the listener on the button itself takes over from the dialog's own handling, and this is done in
 * onShow because the button only exists after the dialog is shown. Nothing happens while the owner
 * is detached.
 */
package app.client.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.leeloostore.R;

public class SessionDialogShowListener implements DialogInterface.OnShowListener {

    public final SessionViewFragment owner;
    public final AlertDialog dialog;

    public SessionDialogShowListener(SessionViewFragment owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (owner.getActivity() != null) {
                    View clientCallButton = owner.getView().findViewById(R.id.view_session_call);
                    owner.onClick(clientCallButton);
                }
            }
        });
    }
}
