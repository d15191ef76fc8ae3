/*
 * On a dialog button click, opens the system screen for the permission to draw over other apps,
 * for this app only through a package: URI.
 */
package app.ui.sms.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import ru.dalvetix.screens.settings.SmsChannelSelectionActivity;

/**
 * {@link DialogInterface.OnClickListener}, который запускает активити с экраном
 * {@link android.provider.Settings#ACTION_MANAGE_OVERLAY_PERMISSION}
 */
public class OverlayPermissionListener implements DialogInterface.OnClickListener {
    public final SmsChannelSelectionActivity activity;

    public OverlayPermissionListener(SmsChannelSelectionActivity smsChannelSelectionActivity) {

        this.activity = smsChannelSelectionActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                Uri.parse(new StringBuilder("package:").append(activity.getPackageName()).toString()));
        // Started for a result with request code 123, so the activity's own onActivityResult sees
        // the user's return from the settings screen.
        this.activity.startActivityForResult(intent, 123);

    }
}
