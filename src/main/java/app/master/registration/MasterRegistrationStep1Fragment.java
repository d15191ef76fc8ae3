/*
 * Collects a master's first and last name, an optional Latin name, phone, place and avatar for the
 * first registration step. onCreateView prefills the fields from the stored master, or else picks
 * a default phone country from a saved preference or the device locale. Choosing an avatar runs
 * pick, then crop, then decode, and leaves the cropped file path in avatarPath. The continue click
 * validates the input and sends the profile; on success the returned master is saved and made
 * global, the pending avatar is uploaded through PhotoLoadCallback, and savedListener is told.
 * onPause writes edited names and place back to an unfinished master.
 */
package app.master.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.theartofdev.edmodo.cropper.CropImage;

import com.leeloostore.R;

import java.util.HashMap;
import java.util.Locale;

import app.analytics.Analytics;
import app.api.callbacks.RequestManager;
import app.api.callbacks.ImagePicker;
import app.input.filter.SimpleTextWatcher;
import app.storage.SalonUtils;
import app.util.AppUtils;
import app.util.ImageUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Country;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.CountryActivity;
import ru.dalvetix.view.CountryPhoneView;
import ru.dalvetix.view.PlaceInputView;
import ru.dalvetix.view.TransparentButton;

/**
 * Frame fragment for the 1st master registration screen with possibility to choose master avatar, specify master name and place.
 */
public class MasterRegistrationStep1Fragment extends Fragment implements OnClickListener {

	/**
	 * Placeholder that opens the picker and is hidden once an avatar image is shown.
	 */
	public View avatarHintView;
	/**
	 * Shown only while the first name contains a character above code 255, and then required by
	 * onClick.
	 */
	public EditText englishNameField;
	public PlaceInputView placeInput;
	public ImageView avatarView;
	public CountryPhoneView phoneView;
	public EditText firstNameField;
	public EditText lastNameField;
	/**
	 * Called only from the save success path, always with true; a failed save leaves it uncalled.
	 */
	public ProfileSavedListener savedListener;
	/**
	 * File path of the cropped avatar; when set, onClick uploads it once the profile has been
	 * created.
	 */
	public String avatarPath;

	public interface ProfileSavedListener {
		public void onProfileSaved(boolean success);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or crop screen returns early and leaves the current avatar unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		data.getExtras();
		// Every successful result goes to the place input first, whatever its request code, before
		// the avatar cases below.
		placeInput.processActivityResult (requestCode, resultCode, data);

		switch (requestCode) {
		// Code 1 matches the pickImage call in avatarListener; the picked image goes on to the
		// cropper, whose result comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
		case 1:
			ImagePicker.cropImage(this, data.getData(), 1, 1);
			break;
		case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
			Uri uri = ImagePicker.getResultUri(requestCode, resultCode, data);
			avatarPath = AppUtils.getFilePath(getActivity(), uri);
			// The bitmap is decoded against the view's current width, which is set because the
			// view starts INVISIBLE rather than GONE.
			int viewWidth = avatarView.getWidth();
			Bitmap bmp = ImageUtils.decodeSampledFile(avatarPath, viewWidth);
			avatarView.setScaleType(ScaleType.FIT_CENTER);
			avatarView.setImageDrawable(ImageUtils.roundedLeftDrawable(bmp));
			avatarView.setVisibility(View.VISIBLE);
			avatarHintView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		Analytics.trackAmplitudeEvent("FragmentMasterRegistrationStep1_click_next");
		HashMap<String, String> params = new HashMap<String, String>();
		String firstName = firstNameField.getText().toString();
		String lastName = lastNameField.getText().toString();
		String inputPhone = phoneView.getPhone();
		String nameEn = englishNameField.getText().toString();
		// First name, last name and phone are required, and a first name such as "Иван" with an
		// empty Latin-name field is rejected with the same toast.
		if (AppUtils.isEmpty(firstName) || AppUtils.isEmpty(lastName) || AppUtils.isEmpty(inputPhone)
				|| (containsNonLatin(firstName) && TextUtils.isEmpty(nameEn))) {
			AppUtils.showToast(getActivity(), R.string.registration_toast_text_empty);
			return;
		}

		CountryPhoneView.FullPhone phone = phoneView.getFullPhone();

		// Keeps only ASCII letters, so "Ivan-Petrov 2" becomes "IvanPetrov".
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < nameEn.length(); i++) {
			char ch = nameEn.charAt(i);
			if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) {
				builder.append(ch);
			}
		}
		nameEn = builder.toString();

		// The server's Latin name is the filtered field for a non-Latin first name, and the first
		// name itself otherwise.
		if (containsNonLatin(firstName)) {
			params.put("name_en", nameEn);
		} else {
			params.put("name_en", firstName);
		}
		params.put("first_name", firstName);
		params.put("last_name", lastName);
		// The nickname is always set from the number, while phone and country code are sent only
		// when the number is non-empty.
		params.put("moiprofi_nickname", phone.number);
		if (!TextUtils.isEmpty(phone.number)) {
			params.put("phone", phone.number);
			params.put("country_code", phone.countryCode);
		}
		// place might be not exist so put it in params only if not null
		boolean placeIsNull = placeInput.presetPlace == null && placeInput.place == null;
		if (!placeIsNull) {
			params.put("place_id", String.valueOf(placeInput.getPlace().id));
		}

		AppUtils.showProgress(false);
		RequestManager.getInstance().putMasterProfile(params, new Callback<Master>() {
			@Override
			public void success(Master master, Response response) {
				// The returned master replaces the global one before the avatar upload, which
				// reads it back from GlobalData.
				RequestManager.getInstance().saveUser(master);
				GlobalData.getInstance().setMaster(master);
				// upload the avatar chosen before the profile was created
				if (avatarPath != null) {
					RequestManager.getInstance().putMasterAvatar(GlobalData.getInstance().getMaster(),
							Uri.parse(avatarPath), new PhotoLoadCallback(MasterRegistrationStep1Fragment.this));
				}
				// The listener fires right after the upload request is started, without waiting
				// for its result.
				if (savedListener != null) {
					savedListener.onProfileSaved(true);
				}
			}

			// A failed save neither uploads the avatar nor notifies savedListener.
			@Override
			public void failure(RetrofitError error) {
			}
		});
	}

	/**
	 * Fills the fields from the stored master and loads the avatar asynchronously.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_master_registration_step_1, container, false);
		firstNameField = (EditText) rootView.findViewById(R.id.profile_first_name);
		englishNameField = (EditText) rootView.findViewById(R.id.profile_english_name);
		lastNameField = (EditText) rootView.findViewById(R.id.profile_last_name);
		phoneView = (CountryPhoneView) rootView.findViewById(R.id.country_phone_view);

		avatarView = (ImageView) rootView.findViewById(R.id.profile_avatar);

		TextView input = (TextView) phoneView.findViewById(R.id.phone_number);
		input.setHint(R.string.step1_hint_phone_required);

		// Shows the Latin-name field while the first name has a character above code 255 and hides
		// it otherwise; the early returns skip redundant visibility changes.
		firstNameField.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				String name = s.toString();
				if (isNonLatinName(MasterRegistrationStep1Fragment.this, name)) {
					if (englishNameField.getVisibility() == View.VISIBLE) {
						return;
					} else {
						englishNameField.setVisibility(View.VISIBLE);
					}
				} else {
					if (englishNameField.getVisibility() == View.GONE) {
						return;
					} else {
						englishNameField.setVisibility(View.GONE);
					}
				}
			}
		});

		// Shared by the avatar image and its hint, and both start the picker with request code 1,
		// which onActivityResult handles.
		final OnClickListener avatarListener = new OnClickListener() {

			@Override
			public void onClick(View view) {
				Analytics.trackAmplitudeEvent("FragmentMasterRegistrationStep1_click_avatar");
				AppUtils.pickImage(MasterRegistrationStep1Fragment.this, 1);
			}
		};

		avatarView.setOnClickListener(avatarListener);

		TransparentButton continueBtn = (TransparentButton) rootView.findViewById(R.id.btn_reg_continue);
		continueBtn.setOnClickListener(this);

		placeInput = (PlaceInputView) rootView.findViewById(R.id.place_title);
		placeInput.setFragment(this);

		avatarHintView = rootView.findViewById(R.id.choose_avatar_hint);
		avatarHintView.setOnClickListener(avatarListener);

		// Kept INVISIBLE until an image arrives, either from AvatarLoadListener or from the crop
		// result.
		avatarView.setVisibility(View.INVISIBLE);

		Analytics.instance.trackEvent("FragmentMasterRegistrationStep1.start");

		// Prefill order is the stored master first, then a saved country preference, then the
		// device locale.
		Master master = GlobalData.getInstance().getMaster();
		if (master != null) {
			firstNameField.setText(master.first_name, BufferType.EDITABLE);
			lastNameField.setText(master.last_name, BufferType.EDITABLE);
			phoneView.setPhone(master.getPhone(), master.country_code);
			if (master.place != null) {
				placeInput.setPlace(master.place);
			}
			String pictureUrl = master.avatar;
			if (!AppUtils.isEmpty(pictureUrl)) {
				DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
				optionsBuilder.cacheOnDisk(true);
				optionsBuilder.cacheInMemory(false);
				// avatar image view has shape, so we perform round corner adjust in AvatarLoadListener
				avatarView.setScaleType(ScaleType.FIT_CENTER);
				ImageLoader.getInstance().displayImage(pictureUrl, avatarView, optionsBuilder.build(), new AvatarLoadListener(this));
			}
			// The prefilled master is pushed to the server unchanged here.
			RequestManager.getInstance().putUser(master, new RequestManager.ErrorCallback());
		} else if (getContext() != null && !TextUtils.isEmpty(CountryActivity.getSavedCountry(getContext()))) {
			SharedPreferences pref = getContext().getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
			// A saved "EN" code is mapped to "GB" before it is set on the phone view.
			String countryCodeEnToGb = pref.getString("CountryActivity.COUNTRY", "");
			if (countryCodeEnToGb.equals("EN")) {
				countryCodeEnToGb = "GB";
			}
			phoneView.setCountryLetterCode(countryCodeEnToGb);
		} else {
			// The locale country is used only if it appears among the currency countries; any
			// other locale country falls back to "US".
			String countryCode = Locale.getDefault().getCountry().toUpperCase();
			Country c = AppUtils.findFirst(SalonUtils.getCurrencyCountries(), country -> country.iso2.equalsIgnoreCase(countryCode));
			phoneView.setCountryLetterCode(c == null ? "US" : countryCode);
		}
		// Added after the prefill setText calls, so filling in the name does not send a
		// name-change event.
		firstNameField.addTextChangedListener(new NameChangeWatcher(this));

		// attach analytics listeners after the fields have been filled
		rootView.postDelayed(this::attachAnalyticsListeners, 200);

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		Master master = GlobalData.getInstance().getMaster();
		// save fields if here is master object and master isn't registered yet
		if (master != null && !"finished".equals(master.registration_status)) {
			// Only the names and place are written back; phone and Latin name reach the server
			// only through onClick.
			master.first_name = firstNameField.getText().toString();
			master.last_name = lastNameField.getText().toString();
			master.place = placeInput.getPlace();
			RequestManager.getInstance().putUser(master, new RequestManager.ErrorCallback());
		}
	}

	/**
	 * Static entry point used by the first-name watcher; it delegates to containsNonLatin.
	 */
	public static boolean isNonLatinName(MasterRegistrationStep1Fragment fragment, String name) {
		return fragment.containsNonLatin(name);
	}

	/**
	 * True when any character code is above 255, so "José" (é is 233) counts as Latin while any
	 * Cyrillic letter does not; an empty string gives false.
	 */
	public final boolean containsNonLatin(String name) {
		for (int i = 0; i < name.length(); i++) {
			if (name.charAt(i) > 255) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Run 200 ms after onCreateView, so the phone and place values set during view creation do not
	 * fire these events.
	 */
	public final void attachAnalyticsListeners() {
		lastNameField.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void onTextChanged() {
				Analytics.trackAmplitudeEvent("FragmentMasterRegistrationStep1_text_last_name");
			}
		});
		englishNameField.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void onTextChanged() {
				Analytics.trackAmplitudeEvent("FragmentMasterRegistrationStep1_text_english_name");
			}
		});

		phoneView.setPhoneChangedAnalyticsListener(new CountryPhoneView.PhoneAnalyticsListener() {
			@Override
			public void onCountryChanged(Country country) {
			}

			@Override
			public void onPhoneChanged(CountryPhoneView.FullPhone fullPhone) {
				Analytics.trackAmplitudeEvent("FragmentMasterRegistrationStep1_phone_changed");
			}
		});

		placeInput.setClickDelegate(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.trackAmplitudeEvent("FragmentMasterRegistrationStep1_click_place_selection");
			}
		});

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Analytics.trackAmplitudeEvent("FragmentMasterRegistrationStep1_attach");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Removes every menu item while this step is shown.
		menu.clear();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// AvatarLoadListener checks avatarView for null, so an image arriving after this point is
		// not shown.
		avatarView = null;
		firstNameField = null;
		lastNameField = null;
		phoneView = null;
	}

	@Override
	public void onDetach() {
		Analytics.trackAmplitudeEvent("FragmentMasterRegistrationStep1_detach");
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
