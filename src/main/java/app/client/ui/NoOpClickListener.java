/*
 * Dialog click listener whose onClick does nothing, for buttons that need only the dialog's own
 * handling.
 */
package app.client.ui;

import android.content.DialogInterface;

/**
 * Does nothing.
 */
public class NoOpClickListener implements DialogInterface.OnClickListener {

    public NoOpClickListener(WrongTimeCallback callback) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        /* do nothing */
    }
}
