package app.transaction.googlesync;

import java.io.IOException;

import app.api.callbacks.RequestManager;
import app.transaction.Transaction;

import retrofit.RetrofitError;

/**
 * Base for calendar sync work. Id 0 means no deduplication, and execute stores doInBackground's
 * return value in result.
 */
public abstract class GoogleTransaction<T> extends Transaction {
    public T result;

    @Override
    public int getId() {
        return 0;
    }

    public abstract <T> T doInBackground() throws IOException;

    @Override
    public void execute() throws IOException {
        result = doInBackground();
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof RetrofitError) {
            RequestManager.getInstance().handleError((RetrofitError) e, true);
        }
    }
}
