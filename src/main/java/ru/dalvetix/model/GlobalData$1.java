package ru.dalvetix.model;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Both handlers are empty, so success and failure have no effect.
 */
public class GlobalData$1 implements Callback<User> {
    public GlobalData globalData;

    @Override
    public void success(User user, Response response) {

    }

    @Override
    public void failure(RetrofitError error) {

    }
}
