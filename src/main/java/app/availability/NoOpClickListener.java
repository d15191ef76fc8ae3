/*
 * Dialog button listener that ignores every click and does nothing.
 */
package app.availability;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
