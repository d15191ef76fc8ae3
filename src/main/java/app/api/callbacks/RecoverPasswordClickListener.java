/*
 * Dialog button listener that requests a password recovery for the phone number in a registration
 * parameter map. On success, it shows a confirmation dialog that the user can close only with its
 * OK button.
 */
package app.api.callbacks;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.leeloostore.R;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

public class RecoverPasswordClickListener implements DialogInterface.OnClickListener {
    public final MasterRegisterCallback owner;
    public final Map params;

    public RecoverPasswordClickListener(MasterRegisterCallback owner, Map params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // params must hold a String under "phone", and the cast fails for any other type. The
        // number is normalized before the request is sent.
        RequestManager.getInstance().recoverPassword(AppUtils.normalizePhone((String) params.get("phone")), new Callback<Object>() {
            @SuppressWarnings("deprecation")
            @Override
            public void success(Object o, Response response) {
                // The confirmation dialog appears only through the owner's activity, via
                // ifPresent.
                RequestManager.activityOf(owner.requestManager).ifPresent(context -> {
                    // setCancelable(false) leaves the neutral OK button, which only dismisses the
                    // dialog, as the sole way out.
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.alert_dialog_recover_password_done)
                            .setNeutralButton(R.string.alert_dialog_ok, new DismissClickListener2(this))
                            .setCancelable(false).create().show();
                });
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
