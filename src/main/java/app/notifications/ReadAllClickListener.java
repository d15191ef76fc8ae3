/*
 * Positive-button handler for the read-all dialog. It asks the server to mark all notifications as
 * read and, on success, reloads the list from the first page.
 */
package app.notifications;

import android.content.DialogInterface;

import app.api.callbacks.RequestManager;
import app.api.callbacks.StringResultCallback;
import app.api.ApiProvider;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReadAllClickListener implements DialogInterface.OnClickListener {
    public final NotificationsListFragment fragment;

    public ReadAllClickListener(NotificationsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        RequestManager requestManager = RequestManager.getInstance();
        Callback<String> callback = new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // The reload runs only when canLoadMore returns true, which means isOffline() is
                // true. Failures are ignored and leave the list as it is.
                if (NotificationsListFragment.canLoadMore(fragment)) {
                    fragment.resetAndReload();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        };
        AppUtils.showProgress(false);
        ApiProvider.getApi().readAllNotifications(requestManager.getSessionKey(), new StringResultCallback(requestManager, callback));
    }
}
