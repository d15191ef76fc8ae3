/*
 * Click listener that does nothing. It serves as the conflict alert's cancel button, so choosing
 * it skips the save.
 */
package app.session.dialogs;

import android.content.DialogInterface;

public class NoopClickListener implements DialogInterface.OnClickListener {
    public NoopClickListener(ConflictResponseCallback owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
