package app.client.ui;

import android.content.DialogInterface;

/**
 * "Cancel" on the occupied-time warning: nothing is saved and the form stays open for another time.
 */
public class WrongTimeCancelListener implements DialogInterface.OnClickListener {
	public final WrongTimeCallback owner;

	public WrongTimeCancelListener(WrongTimeCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
