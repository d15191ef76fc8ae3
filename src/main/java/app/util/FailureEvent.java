package app.util;

import retrofit.Callback;
import retrofit.RetrofitError;

import ru.dalvetix.model.Dayoffs;

import rx.functions.Action1;

/**
 * Hands one failed days-off request to each callback that waited for the same range.
 */
public class FailureEvent implements Action1<Callback<Dayoffs>> {
    public final RetrofitError error;

    public FailureEvent(RetrofitError error) {
        this.error = error;
    }

    @Override
    public void call(Callback<Dayoffs> callback) {
        callback.failure(error);
    }
}
