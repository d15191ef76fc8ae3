/*
 * Handles the submit click of a rating dialog. A rating of four or more opens the store page for
 * the master or client build and records, per user, that it was shown. A lower nonzero rating
 * opens an email chooser prefilled with feedback text and the user's phone. A zero rating does
 * nothing and leaves the dialog open.
 */
package app.availability;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RatingBar;

import com.leeloostore.R;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.GlobalData;

public final class RatingDialogClickListener implements View.OnClickListener {

    public final RatingBar ratingBar;
    public final Activity activity;
    public final AlertDialog dialog;

    public RatingDialogClickListener(RatingBar rb, Activity activity, AlertDialog dialog){
        this.ratingBar = rb;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        float rating = ratingBar.getRating();
        // Zero means no star was picked, so skipping keeps the dialog up and the user can still
        // choose.
        if (rating > 0){
            // Threshold example: 4.0 goes to the store, while 3.5 goes to the feedback email.
            if (rating >= 4){
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(SalonApp.instance.isMaster() ?
                        "https://play.google.com/store/apps/details?id=MASTER_APP_ID" : "https://play.google.com/store/apps/details?id=CLIENT_APP_ID"));
                activity.startActivity(i);
                // The key includes the current user id, so each user on the device gets a separate
                // flag, and only this branch writes it.
                activity.getSharedPreferences("rate_alert_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("prefs_was_shown_" + GlobalData.getInstance().getCurrentUser().getUserId(), true)
                        .apply();
            } else {
                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@company.example", null));
                i.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.rate_app_email_theme));
                String appendix;
                // The phone comes from the master profile in the master build and from the
                // customer otherwise.
                if (SalonApp.instance.isMaster()){
                    appendix = activity.getString(R.string.rate_app_email_text) + "\n"
                            + GlobalData.getInstance().getMaster().getPhone();
                } else {
                    appendix = activity.getString(R.string.rate_app_email_text) + "\n"
                            + GlobalData.getInstance().getCustomer().phone;
                }
                i.putExtra(Intent.EXTRA_TEXT, appendix);
                activity.startActivity(Intent.createChooser(i, "Отправить E-mail с помощью..."));
            }
            // Reached after either branch, so the dialog closes once a nonzero rating is acted on.
            dialog.dismiss();
        }
    }
}
