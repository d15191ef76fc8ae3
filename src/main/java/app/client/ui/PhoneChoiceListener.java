/*
 * Puts the phone number picked in the import dialog into CustomerCreateFragment's phone view and
 * closes the dialog; which indexes choices, the list shown as dialog items.
 */
package app.client.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * При выборе из диалога телефона для import контакта
 */

public class PhoneChoiceListener implements DialogInterface.OnClickListener {
	public final ArrayList choices;
	public final CustomerCreateFragment fragment;

	public PhoneChoiceListener(CustomerCreateFragment fragment, ArrayList choices) {
		this.fragment = fragment;
		this.choices = choices;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.phoneView.setPhone((String) choices.get(which), null);
		dialog.cancel();
	}
}
