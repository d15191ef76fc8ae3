/*
 * Dialog button listener that runs the owning callback's onConfirm. It lets the user save a pasted
 * session despite the reported conflict.
 */
package app.session.dialogs;

import android.content.DialogInterface;

public class RunOnClickListener implements DialogInterface.OnClickListener {
    public final ConflictResponseCallback callback;

    public RunOnClickListener(ConflictResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onConfirm.run();
    }
}
