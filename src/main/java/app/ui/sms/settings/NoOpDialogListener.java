/*
 * A dialog click listener whose handler does nothing, so pressing its button only closes the
 * dialog through the dialog's own handling.
 */
package app.ui.sms.settings;

import android.content.DialogInterface;

import ru.dalvetix.screens.settings.SmsChannelSelectionActivity;

/**
 * {@link DialogInterface.OnClickListener}, который просто закрывает диалог
 */
public class NoOpDialogListener implements DialogInterface.OnClickListener {
    public NoOpDialogListener(SmsChannelSelectionActivity smsChannelSelectionActivity) {
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
