/*
 * Confirms the invite dialog. It hands the selected contacts to the activity's static sendInvites
 * helper, then closes the screen as soon as that call returns.
 */
package app.salon.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

import ru.dalvetix.screens.ImportContactsActivity;

public class ImportContactsOkListener implements DialogInterface.OnClickListener {

    public final ImportContactsActivity activity;
    public final ArrayList contacts;

    public ImportContactsOkListener(ImportContactsActivity activity, ArrayList contacts) {
        this.activity = activity;
        this.contacts = contacts;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ImportContactsActivity.sendInvites(activity, contacts);
        activity.finish();
    }
}
