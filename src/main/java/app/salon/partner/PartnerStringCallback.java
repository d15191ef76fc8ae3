/*
 * Retrofit callback for a String response. The constructor discards the activity it is passed, and
 * the success and failure handlers are empty, so the result is dropped.
 */
package app.salon.partner;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.screens.partner.PartnerDetailsActivity;

public class PartnerStringCallback implements Callback<String> {

    public PartnerStringCallback(PartnerDetailsActivity activity) {
    }

    @Override
    public void success(String string, Response response) {

    }

    @Override
    public void failure(RetrofitError error) {

    }
}
