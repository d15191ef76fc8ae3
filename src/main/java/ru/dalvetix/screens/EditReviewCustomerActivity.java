/*
 * Lets the user write a review of a customer, given by customerIdExtra, or edit one, above a list
 * of that customer's reviews. onCreate sets up the rating and text fields, then a RecyclerView
 * whose adapter reads from a PagedList kept newest first. It then requests the customer's reviews
 * through CustomerReviewsCallback. Accept visibility follows the same rule as for event reviews.
 * Accept posts a new review as a form map, or puts edits to the existing review, each with its own
 * callback holding this activity.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import java.util.HashMap;

import app.api.ApiProvider;
import app.api.callbacks.ListCallback;
import app.api.callbacks.ReviewCallback;
import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.salon.ui.CustomerReviewEditCallback;
import app.salon.ui.CustomerReviewSubmitCallback;
import app.salon.ui.CustomerReviewsCallback;
import app.ui.service.list.AdapterListObserver;
import app.util.AppUtils;
import app.util.CountryData;
import app.util.PagedList;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.marketplace.Review;

public class EditReviewCustomerActivity extends BaseActivity {

   public static final String customerIdExtra = EditReviewCustomerActivity.class.getName() + ".CUSTOMER_ID";

   public RatingBar ratingBar;
   public EditText bodyField;

   /**
    * Null means a new review; non-null means that review is edited.
    */
   public Review review;
   /**
    * The same list object becomes adapter.items, so changes made through the observer update the
    * adapter it wraps.
    */
   public PagedList<Review> reviewList;
   public MasterReviewActivity.ReviewAdapter adapter;


   public TextView overallRating;
   public RecyclerView recyclerView;


   /**
    * Accept needs non-empty trimmed text, and for an existing review a changed rating or trimmed
    * body. Example: rating 3 with body "Late" stays hidden for " Late" at 3 and shows at 2.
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
      setActionBarTitle(getString(R.string.reviews_customer));
      setContentView(R.layout.activity_edit_customer_review);

      ratingBar = (RatingBar) findViewById(R.id.rating);
      bodyField = (EditText) findViewById(pro.userx.R.id.text);

      overallRating = (TextView) findView(R.id.overall_rating);
      // The overall rating starts blank.
      overallRating.setText("");

      recyclerView = findViewById(R.id.recycler);
      LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
      recyclerView.setLayoutManager(layoutManager);

      // The subclass only swaps the hint text for the enter_review_list_empty string; everything
      // else comes from MasterReviewActivity.ReviewAdapter.
      adapter = new MasterReviewActivity.ReviewAdapter(this) {
         @Override public String getHintText() {
            return getBaseContext().getString(R.string.enter_review_list_empty);
         }
      };
      // newest reviews first
      reviewList = new PagedList<>(Review.class, new AdapterListObserver<Review>(adapter) {
         // Items match by id, while contents match by Review.equals, so a review that keeps its id
         // but changes fields counts as the same item with new contents.
         @Override public boolean areContentsTheSame(Review o1, Review o2) {
            return o1.equals(o2);
         }

         @Override public boolean areItemsTheSame(Review o1, Review o2) {
            return o1.id == o2.id;
         }

         // Comparing o2 to o1 reverses the natural order of created_at; a null created_at would
         // throw here.
         @Override public int compare(Review o1, Review o2) {
            return o2.created_at.compareTo(o1.created_at);
         }
      });
      adapter.items = reviewList;
      recyclerView.setAdapter(adapter);

      ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
         @Override public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // a rating below one star is not allowed
            if(rating == 0) {
               // Resetting to one star replaces the zero value; the menu is not refreshed directly
               // in this branch.
               ratingBar.setRating(1);
            } else {
               refreshMenu(EditReviewCustomerActivity.this);
            }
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
            refreshMenu(EditReviewCustomerActivity.this);
         }
      });

      RequestManager requestManager = RequestManager.getInstance();
      // A missing extra gives CountryData.NO_ID, and that value is used in the request.
      int customerId = getCustomerId();
      CustomerReviewsCallback reviewsCallback = new CustomerReviewsCallback(this);
      AppUtils.showProgress(false);
      SalonsAPI api = ApiProvider.getApi();
      ListCallback<Review> callback = new ListCallback<>(requestManager, reviewsCallback);
      api.getCustomerReviews(customerId, requestManager.getSessionKey(), callback);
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
               // event_id is set to the customer id on the local object, but only rating and body
               // are put in the map that is sent.
               review.event_id = getCustomerId();
               RequestManager requestManager = RequestManager.getInstance();
               int customerId = getCustomerId();
               CustomerReviewSubmitCallback submitCallback = new CustomerReviewSubmitCallback(this);
               AppUtils.showProgress(false);
               SalonsAPI api = ApiProvider.getApi();
               HashMap<String, String> map = new HashMap<>();
               // The form keys use the review[...] nesting, with the rating sent as a decimal
               // string.
               map.put("review[rating]", Integer.toString(review.rating));
               map.put("review[body]", review.body);
               ReviewCallback callback = new ReviewCallback(requestManager, submitCallback);
               api.postReviewToCustomer(customerId, map, requestManager.getSessionKey(), callback);
            } else {
               RequestManager requestManager = RequestManager.getInstance();
               int customerId = getCustomerId();
               int id = review.id;
               // The edit path sends the body as typed, without the trim used for a new review.
               String body = bodyField.getText().toString();
               int progress = ratingBar.getProgress();
               CustomerReviewEditCallback editCallback = new CustomerReviewEditCallback(this);
               AppUtils.showProgress(false);
               SalonsAPI api = ApiProvider.getApi();
               ReviewCallback callback = new ReviewCallback(requestManager, editCallback);
               api.putReviewToCustomer(customerId, id, body, progress, requestManager.getSessionKey(), callback);
            }
      }

      // Both handled items also go on to the base class.
      return super.onOptionsItemSelected(item);
   }

   /**
    * The fragment must be attached; the result returns to it with requestCode.
    */
   public static void start(Fragment fragment, int customerId, int requestCode) {
      Intent intent = new Intent(fragment.getActivity(), EditReviewCustomerActivity.class);
      intent.putExtra(customerIdExtra, customerId);
      fragment.startActivityForResult(intent, requestCode);
   }

   /**
    * Read from the intent on each call; a missing extra gives CountryData.NO_ID.
    */
   public final int getCustomerId() {
      return getIntent().getIntExtra(customerIdExtra, CountryData.NO_ID);
   }

   /**
    * Invalidating the menu makes onPrepareOptionsMenu recompute whether accept is visible.
    */
   public static void refreshMenu(EditReviewCustomerActivity activity) {
      activity.invalidateOptionsMenu();
   }
}
