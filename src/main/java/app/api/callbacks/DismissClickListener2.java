/*
 * Dialog button listener that only dismisses the dialog; the callback given to its constructor is
 * not kept.
 */
package app.api.callbacks;

import android.content.DialogInterface;

import retrofit.Callback;

public class DismissClickListener2 implements DialogInterface.OnClickListener {
    public DismissClickListener2(Callback<Object> recoverCallback) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
