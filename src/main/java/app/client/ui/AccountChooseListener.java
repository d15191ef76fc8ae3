/*
 * Handles a click in a list dialog by putting the chosen entry into the fragment's phone view and
 * then cancelling the dialog.
 */
package app.client.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Puts the chosen item into the phone field and closes the dialog.
 */
public class AccountChooseListener implements DialogInterface.OnClickListener {

    public final CustomerEditFragment fragment;
    public final ArrayList items;

    public AccountChooseListener(CustomerEditFragment fragment, ArrayList items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the clicked row, so items must hold Strings in the dialog's row order.
        String selectedText = (String) items.get(which);
        fragment.phoneView.setPhone(selectedText, null);
        dialog.cancel();
    }
}
