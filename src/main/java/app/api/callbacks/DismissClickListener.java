/*
 * Dialog button listener that only closes the dialog; MasterRegisterCallback uses it as the
 * negative choice on its phone-taken alert.
 */
package app.api.callbacks;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {

    public DismissClickListener(MasterRegisterCallback masterRegisterCallback) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
