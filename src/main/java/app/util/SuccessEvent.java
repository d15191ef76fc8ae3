package app.util;

import retrofit.Callback;
import retrofit.client.Response;

import ru.dalvetix.model.Dayoffs;

import rx.functions.Action1;

/**
 * Hands one server answer for days off to each callback that waited for the same range.
 */
public class SuccessEvent implements Action1<Callback<Dayoffs>> {
    public final Dayoffs dayoffs;
    public final Response response;

    public SuccessEvent(Dayoffs dayoffs, Response response) {
        this.dayoffs = dayoffs;
        this.response = response;
    }

    @Override
    public void call(Callback<Dayoffs> callback) {
        callback.success(dayoffs, response);
    }
}
