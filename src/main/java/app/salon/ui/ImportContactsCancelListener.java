/*
 * Closes the import contacts screen when its dialog button is pressed, without sending invites.
 * The button index is not looked at.
 */
package app.salon.ui;

import android.content.DialogInterface;

import ru.dalvetix.screens.ImportContactsActivity;

public class ImportContactsCancelListener implements DialogInterface.OnClickListener {

    public final ImportContactsActivity activity;

    public ImportContactsCancelListener(ImportContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
