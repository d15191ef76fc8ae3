/*
 * When run, it shows the Google Play services error dialog over the sync activity. The stored
 * requestCode is passed as the dialog's error code, and the dialog's own request code is 0.
 */
package app.salon.ui;

import android.app.Dialog;

import com.google.android.gms.common.GooglePlayServicesUtil;

import ru.dalvetix.screens.GoogleCalendarSyncActivity;

public class GoogleErrorDialogRunnable implements Runnable {

    final public GoogleCalendarSyncActivity activity;
    final public int requestCode;

    public GoogleErrorDialogRunnable(GoogleCalendarSyncActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        final Dialog dlg = GooglePlayServicesUtil.getErrorDialog(requestCode, activity, 0);
        dlg.show();
    }
}
