/*
 * Dialog button listener that opens the store page in the given activity, choosing the master or
 * client app link by SalonApp.instance.isMaster(); which button was pressed is ignored.
 */
package app.availability;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import ru.dalvetix.SalonApp;

public final class StoreLinkClickListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public StoreLinkClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(SalonApp.instance.isMaster() ?
                "https://play.google.com/store/apps/details?id=MASTER_APP_ID" : "https://play.google.com/store/apps/details?id=CLIENT_APP_ID"));
        activity.startActivity(i);
    }
}
