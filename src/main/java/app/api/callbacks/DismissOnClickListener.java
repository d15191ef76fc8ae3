/*
 * Dialog button listener that dismisses the dialog it belongs to and does nothing else.
 */
package app.api.callbacks;

import android.content.DialogInterface;

public class DismissOnClickListener implements DialogInterface.OnClickListener {
    public DismissOnClickListener(RequestManager owner) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
