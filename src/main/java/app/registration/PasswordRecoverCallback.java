/*
 * When a password recovery request succeeds, shows a dialog that cannot be cancelled, with a
 * success message and a single OK button. The activity finishes once that dialog is dismissed. If
 * the activity is already finishing, nothing is shown.
 */
package app.registration;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.leeloostore.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.screens.registration.activity.PasswordRecoverActivity;

public class PasswordRecoverCallback implements Callback<Object> {
    public final PasswordRecoverActivity activity;

    public PasswordRecoverCallback(PasswordRecoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(Object aVoid, Response response) {
        // Showing a dialog on a finishing activity can fail with a bad window token, so the result
        // is dropped.
        if (activity.isFinishing()) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.welcome_password_recover_sucess)
                .setNeutralButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
        // The activity is closed by the dismiss listener, not by the button, so every path that
        // dismisses the dialog ends the screen. Because back and outside taps cannot cancel it,
        // the OK button is the user's way out.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                activity.finish();
            }
        });
        dialog.show();
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
