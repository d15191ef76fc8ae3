/*
 * Dialog dismiss listener that runs a stored action when the dialog closes; a null action is
 * allowed and skipped.
 */
package app.availability;

import android.content.DialogInterface;

public final class RunOnDismissListener implements DialogInterface.OnDismissListener {

    public final Runnable dismissAction;

    public RunOnDismissListener(Runnable dismissAction) {
        this.dismissAction = dismissAction;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissAction != null) dismissAction.run();
    }
}
