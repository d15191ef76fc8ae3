package app.client.ui;

import android.content.DialogInterface;

/**
 * "Next" on the occupied-time warning: the save goes ahead anyway, marked pending again as on the
 * path without a conflict.
 */
public class WrongTimeProceedListener implements DialogInterface.OnClickListener {
	public final WrongTimeCallback owner;

	public WrongTimeProceedListener(WrongTimeCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.fragment.transactionPending = true;
		owner.onFinish.run();
	}
}
