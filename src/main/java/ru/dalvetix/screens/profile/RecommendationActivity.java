/*
 * Shows each marketplace recommendation from ImagePicker.getRecommendations() as a row, reading
 * the map's key as an identifier and its value as the displayed text. Tapping a row's fix button
 * returns that key as RESULT_OK through returnSelection, and callers read it back with
 * getSelectedRecommendation. The keys "at_least_10_photo" and "standardize_service_name" also get
 * an ignore button. That button opens a yes/no dialog whose handling is delegated to the
 * Recommendation listener classes. The screen closes when the map is empty.
 */
package ru.dalvetix.screens.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.Map;

import app.api.callbacks.ImagePicker;
import app.salon.ui.BaseActivity;
import app.profile.RecommendationCancelListener;
import app.profile.RecommendationDismissListener;
import app.profile.RecommendationNeutralListener;
import app.profile.RecommendationOptOutListener;

import ru.dalvetix.model.MPRecommendations;

public class RecommendationActivity extends BaseActivity {

    public LinearLayout recommendationsLayout;

    /**
     * Reads the key stored by returnSelection. Intent.getStringExtra gives null when the result
     * was not produced that way.
     */
    public static String getSelectedRecommendation(Intent data) {
        return data.getStringExtra("RecommendationActivity.EXTRA_RECOMMENDATION_SELECTED");
    }

    public static void startForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), RecommendationActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Re-runs renderRecommendations, which fetches the recommendations again on every call.
     */
    public static void refreshRecommendations(RecommendationActivity activity) {
        activity.renderRecommendations();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommentations);

        logScreenStart();

        setActionBarTitle(getString(R.string.profile_catalogue_recommendations));

        recommendationsLayout = findView(R.id.layout);

        renderRecommendations();
    }

    public final void renderRecommendations() {
        // Removes existing rows first, so rendering again does not duplicate them.
        recommendationsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        MPRecommendations mpRecommendations = ImagePicker.getRecommendations();
        Map<String, String> recommendations = mpRecommendations.marketplace_recommendations;

        // finish only schedules closing. Execution continues, and the loop below then iterates
        // over zero keys.
        if (recommendations.isEmpty()) {
            RecommendationActivity.this.finish();
        }

        // One listener serves every fix button and finds out which recommendation was tapped from
        // the view's tag, set further down.
        View.OnClickListener fixClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String token = (String) v.getTag();
                returnSelection(RecommendationActivity.this, token);
            }
        };

        // Rows appear in the iteration order of the returned map's key set.
        for (String recommendation : recommendations.keySet()) {
            ViewGroup recommendationView = (ViewGroup) inflater.inflate(R.layout.item_marketplace_recommendation,
                    recommendationsLayout, false);
            TextView textView = recommendationView.findViewById(pro.userx.R.id.text);
            View fixButton = recommendationView.findViewById(R.id.fix_button);
            View ignoreButton = recommendationView.findViewById(R.id.ignore_button);

            View.OnClickListener clickListener;
            // Only these two keys can be declined. Every other key hides the ignore button and can
            // only be fixed.
            switch (recommendation) {
                case "at_least_10_photo":
                    ignoreButton.setVisibility(View.VISIBLE);
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPhotosRefuseDialog(RecommendationActivity.this);
                        }
                    };
                    ignoreButton.setOnClickListener(clickListener);
                    break;
                case "standardize_service_name":
                    ignoreButton.setVisibility(View.VISIBLE);
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showServiceRefuseDialog(RecommendationActivity.this);
                        }
                    };
                    ignoreButton.setOnClickListener(clickListener);
                    break;
                default:
                    ignoreButton.setVisibility(View.GONE);
                    break;
            }
            // Stores the key on the button for the shared fix listener to read back.
            fixButton.setTag(recommendation);
            fixButton.setOnClickListener(fixClickListener);

            textView.setText(recommendations.get(recommendation));

            recommendationsLayout.addView(recommendationView);
        }
    }

    public static void returnSelection(RecommendationActivity activity, String recommendation) {
        // Returns the chosen key to the caller under the extra read by getSelectedRecommendation,
        // then closes the screen.
        Intent intent = new Intent();
        intent.putExtra("RecommendationActivity.EXTRA_RECOMMENDATION_SELECTED", recommendation);
        activity.setResult(RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home acts as back. Every item is reported as handled.
        if (itemId == android.R.id.home) {
            this.onBackPressed();
        }
        return true;
    }

    /**
     * Confirms declining the photo recommendation. Yes goes to RecommendationOptOutListener and no
     * goes to RecommendationCancelListener, both built with this activity.
     */
    public static void showPhotosRefuseDialog(RecommendationActivity activity) {
        DialogInterface.OnClickListener onPositive = new RecommendationOptOutListener(activity);
        DialogInterface.OnClickListener onNegative = new RecommendationCancelListener(activity);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.alert_dialog_title)
                .setMessage(R.string.profile_catalogue_recommendations_photos_refuse_text)
                .setPositiveButton(R.string.alert_dialog_yes, onPositive)
                .setNegativeButton(R.string.alert_dialog_no, onNegative)
                .show();
    }

    /**
     * Confirms declining the service-name recommendation. It uses a different pair of listeners
     * than the photo dialog.
     */
    public static void showServiceRefuseDialog(RecommendationActivity activity) {
        DialogInterface.OnClickListener onPositive = new RecommendationDismissListener(activity);
        DialogInterface.OnClickListener onNegative = new RecommendationNeutralListener(activity);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.alert_dialog_title)
                .setMessage(R.string.profile_catalogue_recommendations_service_refuse_text)
                .setPositiveButton(R.string.alert_dialog_yes, onPositive)
                .setNegativeButton(R.string.alert_dialog_no, onNegative)
                .show();
    }
}
