package app.api.callbacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import ru.dalvetix.screens.WebViewActivity;

/**
 * The "more details" button of the access error dialog: it closes the dialog and opens the help
 * FAQ in WebViewActivity. The owner is not kept.
 */
public class OpenWebViewDialogListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public OpenWebViewDialogListener(RequestManager owner, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url_extra", "https://salonhelper.example/faq");
        activity.startActivity(intent);
    }
}
