/*
 * Lets a customer write a review for one event, or edit an existing one; the event is given by
 * eventIdExtra. onCreate loads the event's reviews through ReviewLoadCallback. Rating and text
 * changes call refreshMenu, and onPrepareOptionsMenu then decides whether the accept action shows.
 * Accept posts a new review when the review field is null, and otherwise puts the changes to that
 * review. Each path shows progress and reports back through a callback that holds this activity.
 */
package ru.dalvetix.screens;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import app.api.ApiProvider;
import app.api.callbacks.ReviewCallback;
import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.salon.ui.ReviewEditResultCallback;
import app.salon.ui.ReviewEditSubmitCallback;
import app.salon.ui.ReviewLoadCallback;
import app.util.AppUtils;
import app.util.CountryData;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.marketplace.Review;

public class EditReviewActivity extends BaseActivity {

   /**
    * The key is prefixed with the class name so it is unique among extras.
    */
   public static final String eventIdExtra = EditReviewActivity.class.getName() + ".EVENT_ID";


   public RatingBar ratingBar;
   public EditText bodyField;
   /**
    * Null means a new review is being written; a non-null value means that review is being edited.
    */
   public Review review;


   /**
    * Accept shows only when the trimmed text is non-empty, and for an existing review only when
    * the rating or the trimmed text differs too. Example: a review with rating 4 and body "Good"
    * edited to "Good " at rating 4 compares equal after trimming, so accept stays hidden; moving
    * the rating to 5 shows it.
    */
   @Override public boolean onPrepareOptionsMenu(Menu menu) {
      MenuItem accept = menu.findItem(R.id.action_accept);
      boolean showAccept;
      if(review == null) {
         showAccept = !TextUtils.isEmpty(bodyField.getText().toString().trim());
      } else {
         showAccept = !TextUtils.isEmpty(bodyField.getText().toString().trim())
               && (review.rating != ratingBar.getProgress() || !review.body.equals(bodyField.getText().toString().trim()));
      }
      accept.setVisible(showAccept);
      return true;
   }

   @Override public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setActionBarTitle(getString(R.string.reviews));
      setContentView(R.layout.activity_edit_review);

      ratingBar = (RatingBar) findViewById(R.id.rating);
      bodyField = (EditText) findViewById(pro.userx.R.id.text);

      ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
         @Override public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            refreshMenu(EditReviewActivity.this);
         }
      });
      // New reviews start at 5.
      ratingBar.setProgress(5);

      bodyField.addTextChangedListener(new TextWatcher() {
         @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

         }

         @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

         }

         @Override public void afterTextChanged(Editable editable) {
            refreshMenu(EditReviewActivity.this);
         }
      });

      // A missing extra falls back to CountryData.NO_ID as the event id.
      RequestManager.getInstance().getEventReviews(getIntent().getIntExtra(eventIdExtra, CountryData.NO_ID), new ReviewLoadCallback(this), true);
   }

   @Override public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.edit_review_menu, menu);
      return true;
   }


   @Override public boolean onOptionsItemSelected(MenuItem item) {
      switch(item.getItemId()) {
         case android.R.id.home:
            finish();
            break;


         case R.id.action_accept:
            if(review == null) {
               // This local Review shadows the field, so the field stays null after a post.
               Review review = new Review();
               review.body = bodyField.getText().toString().trim();
               review.rating = ratingBar.getProgress();
               review.event_id = getIntent().getIntExtra(eventIdExtra, CountryData.NO_ID);
               RequestManager requestManager = RequestManager.getInstance();
               ReviewEditResultCallback resultCallback = new ReviewEditResultCallback(this);
               // The progress indicator is shown before the request, and the callback is expected
               // to close it.
               AppUtils.showProgress(false);
               SalonsAPI api = ApiProvider.getApi();
               ReviewCallback callback = new ReviewCallback(requestManager, resultCallback);
               api.postReviewCustomer(review, requestManager.getSessionKey(), callback);
            } else {
               RequestManager requestManager = RequestManager.getInstance();
               int id = review.id;
               // The edit path sends the body as typed, without the trim used for a new review.
               String body = bodyField.getText().toString();
               int progress = ratingBar.getProgress();
               ReviewEditSubmitCallback submitCallback = new ReviewEditSubmitCallback(this);
               AppUtils.showProgress(false);
               SalonsAPI api = ApiProvider.getApi();
               ReviewCallback callback = new ReviewCallback(requestManager, submitCallback);
               api.putReviewCustomer(id, body, progress, requestManager.getSessionKey(), callback);
            }
      }

      // Both handled items also go on to the base class.
      return super.onOptionsItemSelected(item);
   }

   /**
    * The fragment must be attached because getActivity supplies the context. The result returns to
    * it with requestCode.
    */
   public static void start(Fragment fragment, int eventId, int requestCode) {
      Intent intent = new Intent(fragment.getActivity(), EditReviewActivity.class);
      intent.putExtra(eventIdExtra, eventId);
      fragment.startActivityForResult(intent, requestCode);
   }

   /**
    * Invalidating the menu makes onPrepareOptionsMenu run again, so accept visibility follows the
    * latest rating and text.
    */
   public static void refreshMenu(EditReviewActivity activity) {
      activity.invalidateOptionsMenu();
   }
}
