/*
 * Lets the user search for a place and returns the chosen Place to the caller as an activity
 * result. Each edit cancels the pending searchRunnable, and from three characters on it reposts
 * the runnable 400 ms later. The runnable picks the customer, master or anonymous endpoint from
 * the session key and role, and placesCallback feeds the results into PlacesAdapter. With the
 * preset extra, short input shows DefaultPlacesAdapter's resource names instead, and tapping one
 * runs the same query with PlaceSearchCallback. Tapping a search result puts its Place under
 * extraPlaceKey and finishes with RESULT_OK.
 */
package ru.dalvetix.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.api.callbacks.RequestManager;
import app.analytics.Analytics;
import app.api.ApiProvider;
import app.salon.ui.BaseActivity;
import app.salon.ui.PlaceSearchCallback;
import app.util.AppUtils;
import app.util.PagedList;
import app.ui.service.list.AdapterListObserver;
import app.input.filter.SimpleTextWatcher;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.Place;

public class PlaceChooserActivity extends BaseActivity {

  public EditText searchInput;
  public RecyclerView placeList;
  public View backButton;
  public ProgressBar progressBar;

  public PlacesAdapter placesAdapter;
  public DefaultPlacesAdapter defaultAdapter;

  public View.OnClickListener placeSelectListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      Analytics.trackAmplitudeEvent("PlaceChooserActivity_country_selected");

      // The tag is the Place set in PlacesAdapter.onBindViewHolder, so this listener is only
      // attached to rows of that adapter.
      final Place place = ((Place) v.getTag());
      AppUtils.hideKeyboard(PlaceChooserActivity.this, searchInput);
      Intent data = new Intent();
      data.putExtra(extraPlaceKey, place);
      setResult(RESULT_OK, data);
      finish();
    }
  };

  public View.OnClickListener suggestionClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      // The name is read back from the row's text view because DefaultPlacesAdapter sets no tag on
      // its rows.
      onClickSuggestionItem(((TextView) v.findViewById(R.id.place_name)).getText().toString());
    }
  };

  /**
   * Keys are the canonical class name plus a suffix with no separator, e.g.
   * "ru.dalvetix.screens.PlaceChooserActivityEXTRA_PLACE".
   */
  public static String extraPlaceKey = PlaceChooserActivity.class.getCanonicalName() + "EXTRA_PLACE";
  /**
   * Only the presence of this extra matters: hasNeedShowPresetExtra checks hasExtra, so the stored
   * boolean is never read.
   */
  public static String extraNeedShowPresetKey = PlaceChooserActivity.class.getCanonicalName() + "EXTRA_NEED_SHOW_PRESET";

  /**
   * Place passed in by the caller; when non-null it prefills the search field and keeps the preset
   * list from being shown at start.
   */
  public Place place;

  @Override public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    logScreenStart();

    View v = getLayoutInflater().inflate(R.layout.fragment_dialog_place, null);
    setContentView(v);

    searchInput = (EditText) v.findViewById(R.id.place_input);
    placeList = (RecyclerView) v.findViewById(R.id.place_list);
    backButton = v.findViewById(R.id.back);
    // The progress bar is looked up by an id from the com.facebook R class, not the app's own R.
    progressBar = (ProgressBar) v.findViewById(com.facebook.R.id.progress_bar);

    placeList.setLayoutManager(new LinearLayoutManager(v.getContext(), LinearLayoutManager.VERTICAL, false));
    placesAdapter = new PlacesAdapter();
    placeList.setAdapter(placesAdapter);
    if (hasNeedShowPresetExtra()) {
      // Without the extra, defaultAdapter stays null; every later use of it is guarded by
      // hasNeedShowPresetExtra.
      defaultAdapter = new DefaultPlacesAdapter(this);
    }

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    setActionBarTitle(getString(R.string.select_location));

    place = (Place) getIntent().getParcelableExtra(extraPlaceKey);
    if (place != null) {
      // This setText runs before any TextWatcher is added, so it does not post a search; the
      // initial query comes from the post further down.
      searchInput.setText(place.getName());
      searchInput.setSelection(place.getName().length());
    }
    // With a prefilled place the results adapter stays in place, since the initial search will
    // fill it.
    if (hasNeedShowPresetExtra() && place == null) placeList.setAdapter(defaultAdapter);

    searchInput.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(final CharSequence s, int start, int before, int count) {}

      @Override public void afterTextChanged(Editable s) {
        // Removing the pending runnable first means only the last edit within 400 ms sends a
        // request.
        searchInput.removeCallbacks(searchRunnable);
        // For example "Mo" (2 characters) sends nothing, while "Mos" (3) posts a search.
        boolean isShort = s.length() < 3;

        if (isShort && hasNeedShowPresetExtra()) {
            if (placeList.getAdapter() != defaultAdapter) placeList.setAdapter(defaultAdapter);
        }
        if (isShort) {
          // Short input empties the result list; the pending search was already removed above, so
          // no new request is sent.
          placesAdapter.places.clear();
        } else {
          if (placeList.getAdapter() != placesAdapter) placeList.setAdapter(placesAdapter);
          searchInput.postDelayed(searchRunnable, 400);
        }
      }
    });

    // Runs one search right after the view is laid out, so a prefilled name is queried at once
    // whatever its length; empty text sends nothing.
    searchInput.post(searchRunnable);
    searchInput.requestFocus();
    // A second watcher used only for analytics; it fires on every text change, independent of the
    // search threshold.
    searchInput.addTextChangedListener(new SimpleTextWatcher() {
      @Override public void onTextChanged() {
        Analytics.trackAmplitudeEvent("PlaceChooserActivity_text_place");
      }
    });

    Analytics.trackAmplitudeEvent("PlaceChooserActivity_create");
  }

  @Override public void onDestroy() {
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    // Hides the keyboard before the window goes away, as the search field requested focus in
    // onCreate.
    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    Analytics.trackAmplitudeEvent("PlaceChooserActivity_destroy");
    super.onDestroy();
  }

  public Runnable searchRunnable = new Runnable() {
    @Override public void run() {
      // The runnable is posted with a delay, so it can fire after finish; the guard stops a
      // request for a closing screen.
      if (isFinishing()) return;
      final String search = searchInput.getText().toString();

          SalonsAPI salonsAPI = ApiProvider.getApi();
            final HashMap<String, String> options = new HashMap<>();
            // Empty text sends no request and leaves the progress bar and list visibility
            // unchanged.
            if (!TextUtils.isEmpty(search)) {
              options.put("search", search);
              if (!TextUtils.isEmpty(RequestManager.getInstance().getSessionKey())) {
                  options.put("session_key", RequestManager.getInstance().getSessionKey());
              }

              progressBar.setVisibility(View.VISIBLE);
              // INVISIBLE keeps the list's layout space while the progress bar is shown; both
              // callbacks restore it.
              placeList.setVisibility(View.INVISIBLE);

                // With a session key the role decides between customer and master endpoints;
                // without one the anonymous getPlace is used.
                if (!TextUtils.isEmpty(RequestManager.getInstance().getSessionKey())) {
                    if (SalonApp.instance.isCustomer()) {
                        salonsAPI.getCustomerPlace(options, placesCallback);
                    } else {
                        salonsAPI.getMasterPlace(options, placesCallback);
                    }
                } else {
                    salonsAPI.getPlace(options, placesCallback);
                }
            }
    }
  };

  /**
   * Both outcomes hide the progress bar and show the list again; on failure the previous results
   * stay as they were.
   */
  public Callback<List<Place>> placesCallback = new RequestManager.ErrorCallback<List<Place>>() {

    @Override
    public void success(List<Place> places, Response response) {
      if (isFinishing()) return;
      progressBar.setVisibility(View.GONE);
      placeList.setVisibility(View.VISIBLE);

      placesAdapter.replacePlaces(places);
    }

    @Override
    public void failure(RetrofitError error) {
      if (isFinishing()) return;
      progressBar.setVisibility(View.GONE);
      placeList.setVisibility(View.VISIBLE);
    }
  };

  /**
   * Shared by both adapters; regionView is only filled by PlacesAdapter.
   */
  public class PlaceViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public TextView nameView;
    public TextView regionView;

    public PlaceViewHolder(View view) {
      super(view);
      rootView = view;
      nameView = (TextView) view.findViewById(R.id.place_name);
      regionView = (TextView) view.findViewById(R.id.region_name);
    }
  }

  public class PlacesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public PagedList<Place> places;

    public PlacesAdapter() {
      super();
      // The observer is built around this adapter and gives the list name ordering via
      // String.compareTo plus equals-based identity and content checks.
      places = new PagedList<Place>(Place.class, new AdapterListObserver<Place>(this) {
        @Override public int compare(Place o1, Place o2) {
          return o1.getName().compareTo(o2.getName());
        }

        @Override public boolean areContentsTheSame(Place item1, Place item2) {
          return item1.equals(item2);
        }

        @Override public boolean areItemsTheSame(Place oldItem, Place newItem) {
          return oldItem.equals(newItem);
        }
      });
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      PlaceViewHolder holder = new PlaceViewHolder(LayoutInflater.from(parent.getContext())
          .inflate(R.layout.list_item_place, parent, false));
      holder.rootView.setOnClickListener(placeSelectListener);
      return holder;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      PlaceViewHolder holder = ((PlaceViewHolder) viewHolder);
      Place place = places.get(position);
      holder.nameView.setText(place.getName());
      // region_name is read as a field, not through a getter.
      holder.regionView.setText(place.region_name);
      holder.rootView.setTag(place);
    }

    @Override public int getItemCount() {
      return places.size;
    }

    /**
     * Places missing from the new list are collected first and removed afterwards, so removing
     * during the indexed loop cannot skip elements. Example: current [A, B, C], new [B, D] removes
     * A and C, then replaceAll applies [B, D].
     */
    public void replacePlaces(List<Place> items) {
      ArrayList<Place> oldItems = new ArrayList<>();
      // All removals and the replacement sit between beginBatchedUpdates and endBatchedUpdates.
      places.beginBatchedUpdates();
      for (int i = 0; i < places.size; ++i) {
        if (!items.contains(places.get(i))) {
          oldItems.add(places.get(i));
        }
      }
      for (Place place : oldItems) {
        places.remove(place);
      }
      places.replaceAll(items);
      places.endBatchedUpdates();
    }
  }

  public class DefaultPlacesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Suggestion names loaded once from the R.array.places resource; rows only show a name.
     */
    public String[] names;

    public DefaultPlacesAdapter(Context context) {
      super();
      names = context.getResources().getStringArray(R.array.places);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      PlaceViewHolder holder = new PlaceViewHolder(LayoutInflater.from(parent.getContext())
              .inflate(R.layout.list_item_place, parent, false));
      // Rows here get the suggestion listener, not placeSelectListener, because no Place tag is
      // ever set on them.
      holder.rootView.setOnClickListener(suggestionClickListener);
      return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      PlaceViewHolder holder = ((PlaceViewHolder) viewHolder);
      String name = names[position];
      holder.nameView.setText(name);
    }

    @Override
    public int getItemCount() {
      return names.length;
    }
  }

    /**
     * Uses the same endpoint choice as searchRunnable but hands the result to PlaceSearchCallback
     * with this activity and the name, bypassing the progress bar and PlacesAdapter.
     */
    private void onClickSuggestionItem(String name) {
        final String search = name;
        SalonsAPI salonsAPI = ApiProvider.getApi();

        final HashMap<String, String> options = new HashMap<>();
        options.put("search", search);
        if (!TextUtils.isEmpty(RequestManager.getInstance().getSessionKey())) {
            options.put("session_key", RequestManager.getInstance().getSessionKey());
        }

        Callback callback = new PlaceSearchCallback(this, search);

        if (!TextUtils.isEmpty(RequestManager.getInstance().getSessionKey())) {
            if (SalonApp.instance.isCustomer()) {
                salonsAPI.getCustomerPlace(options, callback);
            } else {
                salonsAPI.getMasterPlace(options, callback);
            }
        } else {
            salonsAPI.getPlace(options, callback);
        }
    }

    /**
     * The place is always put in the intent, even when null; the preset extra is added only when
     * requested, since its mere presence turns the preset list on.
     */
    public static void startForResultFromFragment(Activity context, Fragment fragment, Place place, boolean needShowPresetExtra, int requestCode) {
        Intent intent = new Intent(context, PlaceChooserActivity.class);
        intent.putExtra(extraPlaceKey, place);
        if (needShowPresetExtra) intent.putExtra(extraNeedShowPresetKey, true);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Same intent as startForResultFromFragment, but the result is delivered to the activity
     * instead of a fragment.
     */
    public static void startForResultFromActivity(Activity context, Place place, boolean needShowPresetExtra, int requestCode) {
        Intent intent = new Intent(context, PlaceChooserActivity.class);
        intent.putExtra(extraPlaceKey, place);
        if (needShowPresetExtra) intent.putExtra(extraNeedShowPresetKey, true);
        context.startActivityForResult(intent, requestCode);
    }

    public final boolean hasNeedShowPresetExtra() {
        return getIntent().hasExtra(extraNeedShowPresetKey);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the keyboard explicitly before finishing from the action bar home button.
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                finish();
        }
        // Returns true for every item, including ones not handled above.
        return true;
    }
}
