package app.salon.ui;

import android.content.DialogInterface;

/**
 * Set on a dialog whose real dismiss listener is kept in the activity's dismissListeners, keyed by
 * the dialog: on dismiss the entry is taken out of the map and run, so the map keeps no closed
 * dialogs.
 */
public class OnDismissRemovalListener implements DialogInterface.OnDismissListener {
    public final BaseActivity activity;

    public OnDismissRemovalListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DialogInterface.OnDismissListener listener = activity.dismissListeners.remove(dialog);
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }
}
