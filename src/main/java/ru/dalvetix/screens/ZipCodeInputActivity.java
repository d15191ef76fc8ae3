/*
 * Collects a postal address and hands it back to the calling screen. Once the zip field holds
 * eight characters after hyphens are removed, the code asks the API for street data. The reply
 * fills state, city and street, and also number and district when they are non-empty. The user can
 * instead pick state and city from a place chooser, which replaces the place and clears the
 * street. The OK button checks the address fields, then returns the place and several address
 * strings. The last code the API returned is saved in shared preferences and typed back in on the
 * next start, which runs the lookup again.
 */
package ru.dalvetix.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import app.api.callbacks.RequestManager;
import app.api.callbacks.ZipCodeCallback;
import app.analytics.Analytics;
import app.api.ApiProvider;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Place;
import ru.dalvetix.model.ZipCodeData;

public class ZipCodeInputActivity extends BaseActivity {

	/**
	 * Preference key for the last zip code a lookup returned.
	 */
	public static final String KEY_CEP = ZipCodeInputActivity.class.getName() + ".KEY_CEP";
	public static String EXTRA_PLACE = ZipCodeInputActivity.class.getName() + "EXTRA_PLACE";

	public static String EXTRA_ADDRESS = ZipCodeInputActivity.class.getName() + "EXTRA_ADDRESS";

	public static String EXTRA_STREET = ZipCodeInputActivity.class.getName() + "EXTRA_STREET";
	public static String EXTRA_BUILDING = ZipCodeInputActivity.class.getName() + "EXTRA_BUILDING";
	public static String EXTRA_FULL_ADDRESS = ZipCodeInputActivity.class.getName() + "EXTRA_FULL_ADDRESS";

	public EditText zipInput;

	public TextView stateView;
	public TextView cityView;
	public TextView districtView;
	public TextView streetView;
	public TextView streetNumberView;
	public TextView buildingView;

	public TextView[] addressViews;

	public ZipCodeData zipCodeData;

	public Place place;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logScreenStart();
		View view = this.getLayoutInflater().inflate(R.layout.activity_zip_code, null);
		this.setContentView(view);

		setActionBarTitle(getString(R.string.address_header));

		zipInput = (EditText) findViewById(R.id.zip_input);
		stateView = (TextView) findViewById(R.id.address_state);
		cityView = (TextView) findViewById(R.id.address_city);
		streetView = (TextView) findViewById(R.id.address_street);
		streetNumberView = (TextView) findViewById(R.id.address_street_number);
		buildingView = (TextView) findViewById(R.id.address_building);
		districtView = (TextView) findViewById(R.id.address_district);

		// The order matters: it is the order in which empty fields get focus and the order of
		// parts in the full address. The state view is not checked.
		addressViews =
				new TextView[] {cityView, districtView, streetView, streetNumberView, buildingView};

		final View okButton = findViewById(R.id.button_ok);
		okButton.setOnClickListener(v -> {
			// Every empty field gets an error, but focus goes only to the first one, because valid
			// is still true only until then.
			boolean valid = true;
			for (TextView tv : addressViews) {
				if (tv.getText().length() == 0) {
					if (valid) {
						tv.requestFocus();
					}

					tv.setError(getString(R.string.registration_toast_text_empty));
					// The error clears itself after 3000 ms.
					tv.postDelayed(() -> tv.setError(null), 3000);

					valid = false;
				}
			}

			if (valid) {
				Intent intent = new Intent();
				intent.putExtra(EXTRA_PLACE, place);

				// Config do endereço completo
				String fullAddress = streetView.getText() +
						", " +
						streetNumberView.getText() +
						", " +
						buildingView.getText();
				// For example, district "Centro", street "Rua A", number "5" and building "2" give
				// "Centro, Rua A, 5, 2".
				if (districtView.length() > 0) {
					fullAddress = districtView.getText() + ", " + fullAddress;
				}
				intent.putExtra(EXTRA_ADDRESS, fullAddress);

				intent.putExtra(EXTRA_STREET, streetView.getText().toString() + ", " + streetNumberView.getText().toString());
				intent.putExtra(EXTRA_BUILDING, buildingView.getText().toString());

				// Joins the non-empty views with ", " and skips the separator before the first
				// one. Since validation passed, this joins city, district, street, number and
				// building.
				boolean first = true;
				StringBuilder builder = new StringBuilder();
				for (TextView tv : addressViews) {
					if (tv.getText().length() > 0) {
						if (first) {
							first = false;
						} else {
							builder.append(", ");
						}
						builder.append(tv.getText());
					}
				}
				intent.putExtra(EXTRA_FULL_ADDRESS, builder.toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// Request code 1949 is the value onActivityResult checks to accept the chooser's result.
		View.OnClickListener clickListener =
				v -> PlaceChooserActivity.startForResultFromActivity(ZipCodeInputActivity.this, place, false, 1949);

		stateView.setOnClickListener(clickListener);
		cityView.setOnClickListener(clickListener);

		final SharedPreferences prefs = getSharedPreferences("salon_preferences", MODE_PRIVATE);

		zipInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(final Editable editable) {
				// For example, "12345-678" becomes "12345678", which has eight characters, so a
				// lookup runs. The query still sends the text with its hyphen. Any other length
				// clears state, city and street.
				if (editable.toString().replaceAll("-", "").length() == 8) {
					RequestManager requestManager = RequestManager.getInstance();
					Callback<ZipCodeData> callback = new Callback<ZipCodeData>() {

						@Override
						public void success(ZipCodeData zipCodeData, Response response) {
							showAddress(ZipCodeInputActivity.this, zipCodeData);

							// Stores the code from the reply, not the typed text. The write is
							// synchronous.
							prefs.edit().putString(KEY_CEP, zipCodeData.code).commit();
						}

						@Override
						public void failure(RetrofitError error) {
							showAddress(ZipCodeInputActivity.this, null);
						}
					};
					AppUtils.showProgress(false);
					ApiProvider.getService().getZipCodeData(requestManager.getToken(), editable.toString(), new ZipCodeCallback(requestManager, callback));
				} else {
					showAddress(ZipCodeInputActivity.this, null);
				}
			}
		});

		// This must come after the listener is added, because setText fires afterTextChanged and
		// so repeats the lookup for the saved code.
		if (prefs.contains(KEY_CEP)) zipInput.setText(prefs.getString(KEY_CEP, ""));

		Analytics.trackEvent("ZipCodeInputActivity_create");
	}

	@Override
	public void onDestroy() {
		// Hides the keyboard that the zip field may have opened.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(zipInput.getWindowToken(), 0);

		Analytics.trackEvent("ZipCodeInputActivity_destroy");
		super.onDestroy();
	}

	/**
	 * The result is delivered to the fragment, not to the activity passed in.
	 */
	public static void startForResult(Activity from, Fragment fragment, int requestCode) {
		fragment.startActivityForResult(new Intent(from, ZipCodeInputActivity.class), requestCode);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(zipInput.getWindowToken(), 0);
			finish();
		}
		// Consumes every menu item, but finishes only on the home item.
		return true;
	}

	/**
	 * On null, only state, city and street are cleared. Number, district, place and zipCodeData
	 * keep their earlier values. On success, number and district are overwritten only when the
	 * reply has non-empty values.
	 */
	public static void showAddress(ZipCodeInputActivity activity, ZipCodeData zipCodeData) {
		if (zipCodeData != null) {
			activity.stateView.setText(zipCodeData.street.place.region_name);
			activity.cityView.setText(zipCodeData.street.place.getName());
			activity.streetView.setText(zipCodeData.street.name);
			activity.zipCodeData = zipCodeData;
			activity.place = zipCodeData.street.place;
			if (!TextUtils.isEmpty(zipCodeData.street.number)) {
				activity.streetNumberView.setText(zipCodeData.street.number);
			}

			if (!TextUtils.isEmpty(zipCodeData.street.district)) {
				activity.districtView.setText(zipCodeData.street.district);
			}
		} else {
			activity.stateView.setText("");
			activity.cityView.setText("");
			activity.streetView.setText("");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1949) {
			// Assumes the chooser always sends data and a place when it returns RESULT_OK.
			place = (Place) data.getParcelableExtra(PlaceChooserActivity.extraPlaceKey);
			stateView.setText(place.region_name);
			cityView.setText(place.getName());
			// Clears the street, which came from a lookup and may not belong to the newly chosen
			// place.
			streetView.setText("");
		}
	}

}
