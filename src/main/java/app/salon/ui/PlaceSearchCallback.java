/*
 * From the search results, it picks the place whose name exactly matches the searched name and
 * returns it to the caller as the activity result with RESULT_OK.
 */
package app.salon.ui;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import app.api.callbacks.RequestManager;
import app.util.AppUtils;

import retrofit.client.Response;

import ru.dalvetix.model.Place;
import ru.dalvetix.screens.PlaceChooserActivity;

/**
 * Callback on Place requests
 */
public class PlaceSearchCallback extends RequestManager.ErrorCallback<List<Place>> {

    public final PlaceChooserActivity activity;
    public final String placeName;

    public PlaceSearchCallback(PlaceChooserActivity activity, String placeName) {
        this.activity = activity;
        this.placeName = placeName;
    }

    @Override
    public void success(List<Place> placeList, Response response) {
        // The progress indicator is hidden before the finishing check, so it goes away even when
        // the screen is already closing.
        AppUtils.hideProgress(false);
        if (activity.isFinishing()) {
            return;
        }
        // The first exact, case-sensitive match wins. If nothing matches, the screen stays open
        // and no result is set.
        for (Place place : placeList) {
            if (place.getName().equals(placeName)) {
                AppUtils.hideKeyboard(activity, activity.searchInput);
                Intent intent = new Intent();
                intent.putExtra(PlaceChooserActivity.extraPlaceKey, place);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                return;
            }
        }
    }
}
