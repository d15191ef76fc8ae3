/*
 * Dialog button listener that, on click, stores false under ImagePicker's dismiss preference key
 * in the salon_preferences file. It then has RecommendationActivity refresh recommendations for
 * the stored activity.
 */
package app.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.api.callbacks.ImagePicker;

import ru.dalvetix.SalonApp;
import ru.dalvetix.screens.profile.RecommendationActivity;

public class RecommendationDismissListener implements DialogInterface.OnClickListener {

  public final RecommendationActivity activity;

  public RecommendationDismissListener(RecommendationActivity recommendationActivity) {
    this.activity = recommendationActivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    SharedPreferences preferences = SalonApp.instance
        .getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
    // commit() writes synchronously, so the value is saved before the refresh below runs.
    preferences.edit().putBoolean(ImagePicker.dismissPreferenceKey(), false).commit();

    RecommendationActivity.refreshRecommendations(activity);
  }

}
