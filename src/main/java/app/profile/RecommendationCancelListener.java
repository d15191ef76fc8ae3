/*
 * Dialog button listener whose click does nothing; the activity passed to the constructor is not
 * stored.
 */
package app.profile;

import android.content.DialogInterface;

import ru.dalvetix.screens.profile.RecommendationActivity;

public class RecommendationCancelListener implements DialogInterface.OnClickListener {

  public RecommendationCancelListener(RecommendationActivity recommendationActivity) {
  }

  @Override
  public void onClick(DialogInterface dialog, int which) { }
}
