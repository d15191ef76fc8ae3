/*
 * Screen for creating or editing one consumption record. onCreate fills the form from a Consume
 * passed in the intent, or from a new one that can be dated from a timestamp extra, and keeps a
 * copy in originalConsumption. Taps open a month picker (request 3), the category list (request 2)
 * or the image chooser (request 1), and onActivityResult writes each result back into consumption
 * and the views. A locally picked photo is kept in photoPath, which is saved with the instance
 * state, until Save moves it into photo_versions.m. Save passes the record to ImagePicker.update
 * or ImagePicker.start depending on its id, remove passes it to ImagePicker.put, and each then
 * finishes.
 */
package ru.dalvetix.screens.consumption;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.leeloostore.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.api.callbacks.ImagePicker;
import app.salon.ui.BaseActivity;
import app.ui.datepicker.DatePickerFragment;
import app.util.AppUtils;
import app.util.ImageUtils;
import app.input.filter.DecimalFilter;

import ru.dalvetix.model.Photo;
import ru.dalvetix.model.consumption.Category;
import ru.dalvetix.model.consumption.Consume;
import ru.dalvetix.screens.ImageViewerActivity;

public class AddConsumptionActivity extends BaseActivity implements View.OnClickListener, DatePickerFragment.OnDateChosenListener {

	/**
	 * Intent extra keys are prefixed with the class name. EXTRA_PHOTO_PATH is also the key under
	 * which photoPath is stored in the saved instance state.
	 */
	public static final String EXTRA_CONSUMPTION = AddConsumptionActivity.class.getName() + ".CONSUMPTION";
	public static final String EXTRA_INITIAL_DATE = AddConsumptionActivity.class.getName() + ".INITIAL_DATE";
	public static final String EXTRA_PHOTO_PATH = AddConsumptionActivity.class.getName() + ".PHOTO_PATH";
	
	
	public EditText amountField;
	public EditText descriptionField;
	public TextView dateView;
	public TextView categoryView;
	public ImageView photoImage;
	public View addPhotoButton;
	public View dateLayout;
	public View amountLayout;
	public View categoryLayout;
	public View removeButton;
	public View removePhotoButton;
	public ImageView clearCategoryButton;
	
	/**
	 * consumption is the record being edited. originalConsumption is a copy taken in onCreate
	 * before any edits, and Save passes it along with the edited record on update.
	 */
	public Consume consumption;
	public Consume originalConsumption;
	/**
	 * File path of a photo picked on this screen. Null or empty means no new photo, so the
	 * record's stored photo versions are used.
	 */
	public String photoPath;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_add_consumption);
		logScreenStart();

		dateView = findViewById(R.id.consumption_date);
		amountField = findViewById(R.id.consumption_amount);
		descriptionField = findViewById(R.id.consumption_description);
		addPhotoButton = findViewById(R.id.add_consumption_photo_button);
		categoryView = findViewById(R.id.consumption_category);
		photoImage = findViewById(R.id.add_consumption_photo_image);
		dateLayout = findViewById(R.id.consumption_date_layout);
		amountLayout = findViewById(R.id.consumption_amount_layout);
		categoryLayout = findViewById(R.id.consumption_category_layout);
		removeButton = findViewById(R.id.consumption_remove);
		clearCategoryButton = findViewById(R.id.clear_category);
		removePhotoButton = findViewById(R.id.add_consumption_remove_photo_button);
		
		addPhotoButton.setOnClickListener(this);
		photoImage.setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		categoryLayout.setOnClickListener(this);
		clearCategoryButton.setOnClickListener(this);
		removePhotoButton.setOnClickListener(this);
		amountLayout.setOnClickListener(this);
		
		setActionBarTitle(getString(R.string.consumption_title));
		
		// Only the picked photo path is restored here. The consumption itself is read again from
		// the intent below.
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString(EXTRA_PHOTO_PATH);
		}

		// A record in the intent means edit mode, which shows the remove button. The copy is taken
		// before any field is changed.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_CONSUMPTION)) {
			consumption = getIntent().getExtras().getParcelable(EXTRA_CONSUMPTION);
			originalConsumption = consumption.copy();
			removeButton.setVisibility(View.VISIBLE);
			removeButton.setOnClickListener(this);
		} else {
			consumption = new Consume();
			// A new record gets an initial date only when start was given a positive timestamp.
			// Otherwise it keeps the date a new Consume starts with.
			if (getIntent().hasExtra(EXTRA_INITIAL_DATE)) {
				consumption.date = new Date(getIntent().getLongExtra(EXTRA_INITIAL_DATE, 0));
			}
			originalConsumption = consumption.copy();
		}

		amountField.setFilters(new InputFilter[]{new DecimalFilter()});

		dateView.setText(AppUtils.formatDate(consumption.date));
		// A zero or negative amount leaves the field empty. For example, a new record with amount
		// 0 opens with a blank amount.
		amountField.setText(consumption.amount.compareTo(BigDecimal.ZERO) > 0 ? AppUtils.formatPrice(consumption.amount) : "");

		if (consumption.expense_category != null) {
			categoryView.setText(consumption.expense_category.name);
		}

		descriptionField.setText(!TextUtils.isEmpty(consumption.description) ? consumption.description: "");
		
		// If no local path was restored, the remove-photo button shows only when the record has at
		// least one of the m, s or original versions.
		if (TextUtils.isEmpty(photoPath)) {
			Photo.PhotoVersions photo_versions = consumption.photo_versions;
			boolean hasPhoto = photo_versions != null && (!TextUtils.isEmpty(photo_versions.m) || !TextUtils.isEmpty(photo_versions.s) || !TextUtils.isEmpty(photo_versions.original));
			
			if (hasPhoto) {
				addPhotoButton.setVisibility(View.GONE);
				removePhotoButton.setVisibility(View.VISIBLE);
			} else {
				removePhotoButton.setVisibility(View.GONE);
			}

		} else {
			
			addPhotoButton.setVisibility(View.GONE);
			removePhotoButton.setVisibility(View.VISIBLE);
			
		}
		
		// A freshly picked local path takes priority over the record's stored photo. The file is
		// decoded sampled to the image view's current width.
		if (!TextUtils.isEmpty(photoPath)) {
			
			Drawable photoDrawable = new BitmapDrawable(getResources(), ImageUtils.decodeSampledFile(photoPath, photoImage.getWidth()));
			photoImage.setImageDrawable(photoDrawable);
			
		} else if (consumption.photo_versions != null && !TextUtils.isEmpty(consumption.photo_versions.m)) {
			
			// Saved consumptions hold a remote photo, unsaved ones a local file path
			if (consumption.id >= 0) {
				ImageLoader.getInstance().displayImage(consumption.photo_versions.m, photoImage);
			} else {
				Drawable photoDrawable = new BitmapDrawable(getResources(), ImageUtils.decodeSampledFile(consumption.photo_versions.m, photoImage.getWidth()));
				photoImage.setImageDrawable(photoDrawable);
			}
		}
		
		// The category icon doubles as a clear control: it shows a delete icon when a category is
		// set and a disclosure arrow otherwise.
		clearCategoryButton.setImageResource(consumption.expense_category != null ? R.drawable.img_delete_time_block : R.drawable.ic_disclosure);

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.edit_session, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				break;

			case R.id.action_save:
				// Only the text before the first space is parsed, with 0 given as the default, so
				// "150 x" is read as 150. An empty or zero amount shows the amount hint and keeps
				// the screen open.
				if (!TextUtils.isEmpty(amountField.getText()) && AppUtils.parseAmount(amountField.getText().toString().split(" ")[0], new BigDecimal(0)).compareTo(BigDecimal.ZERO) != 0) {
					// A negative amount shows the negative-amount hint instead of saving.
					if (TextUtils.isEmpty(amountField.getText()) || AppUtils.parseAmount(amountField.getText().toString().split(" ")[0], new BigDecimal(0)).compareTo(BigDecimal.ZERO) >= 0) {
						consumption.amount = AppUtils.parseAmount(amountField.getText().toString().split(" ")[0], new BigDecimal(0));
						consumption.description = descriptionField.getText().toString();
						if (consumption.photo_versions == null) {
							consumption.photo_versions = new Photo.PhotoVersions();
						}

						// A newly picked photo replaces the m version and clears original, so the
						// stored original no longer opens in the viewer.
						if (!TextUtils.isEmpty(photoPath)) {
							consumption.photo_versions.m = photoPath;
							consumption.photo_versions.original = null;
						}

						// Ids above 0 or below -1 go to ImagePicker.update together with the
						// pre-edit copy. Ids 0 and -1 go to ImagePicker.start, whose callback
						// writes the returned id back onto consumption. For example, ids 5 and -3
						// update, while id -1 starts a new record.
						if (consumption.id > 0 || consumption.id < -1) {
							ImagePicker.update(consumption.id, originalConsumption, consumption);
						} else {
							ImagePicker.start(id -> consumption.id = id, consumption);
						}

						// The screen closes right after the hand-off, without waiting for the
						// callback and without setting a result.
						finish();
					}else {
						AppUtils.showToast(this, R.string.consumption_amount_hint_negative);
					}
				}else {
					AppUtils.showToast(this, R.string.consumption_amount_hint);
				}
				break;

		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Opens the screen for result from a fragment. A null consumption opens an empty form, and a
	 * timestamp of 0 or less sets no initial date.
	 */
	public static void start(Fragment fragment, Consume consumption, long timeStamp, int actionCode) {

		Intent intent = new Intent(fragment.getActivity(), AddConsumptionActivity.class);
		if (consumption != null) {
			intent.putExtra(EXTRA_CONSUMPTION, consumption);
		}
		if (timeStamp > 0) {
			intent.putExtra(EXTRA_INITIAL_DATE, timeStamp);
		}

		fragment.startActivityForResult(intent, actionCode);
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
			case R.id.consumption_date_layout:
				
				// These request codes must match the cases in onActivityResult: 3 for the date, 2
				// for the category and 1 for the photo.
				MonthPicker.start(this, consumption.date, 3);
				
				break;
				
			case R.id.consumption_category_layout:
				
				CategoryListActivity.start(this, consumption.expense_category, 2);
				
				break;
				
			case R.id.consumption_remove:
				
				// Removal passes the current id and record to ImagePicker.put and closes the
				// screen without asking for confirmation.
				ImagePicker.put(consumption.id, consumption);
				
				finish();
				
				break;
				
			case R.id.add_consumption_photo_image:
			case R.id.add_consumption_photo_button:
				if ((consumption.photo_versions != null && !TextUtils.isEmpty(consumption.photo_versions.original)) || !TextUtils.isEmpty(photoPath)) {
					ArrayList<String> photos = new ArrayList<>();
					photos.add(!TextUtils.isEmpty(photoPath) ? Uri.parse("file://" + photoPath).toString() : consumption.photo_versions.original);
					ImageViewerActivity.open(this, photos, 0);
					
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					try {
						Intent chooserIntent = Intent.createChooser(intent, getString(R.string.choose_image));
						startActivityForResult(chooserIntent, 1);
					} catch (Exception e) {
						// If the chooser fails to launch, the exception is only recorded to
						// Crashlytics and the screen stays as it is.
						FirebaseCrashlytics.getInstance().recordException(e);
					}
				}
				
				break;
				
			case R.id.add_consumption_remove_photo_button:
				
				// Clears the local path and the stored original but leaves m as it is. An empty
				// photoPath also stops Save from writing into m.
				photoPath = "";
				
				if (consumption.photo_versions != null) {
					consumption.photo_versions.original = "";
				}
				
				addPhotoButton.setVisibility(View.VISIBLE);
				photoImage.setImageResource(android.R.color.transparent);
				removePhotoButton.setVisibility(View.GONE);
				
				break;
				
			case R.id.consumption_amount_layout:
				
				// A tap anywhere in the amount row focuses the field and asks for the soft
				// keyboard.
				amountField.requestFocus();
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(amountField, InputMethodManager.SHOW_IMPLICIT);
				
				break;
				
			case R.id.clear_category:
				
				consumption.expense_category = null;
				categoryView.setText("");
				clearCategoryButton.setImageResource(R.drawable.ic_disclosure);
				
				break;
				
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled results are ignored for every request code. Each OK result is first passed to
		// ImagePicker.handleResult.
		if (resultCode == Activity.RESULT_OK) {
			ImagePicker.handleResult(requestCode, resultCode, data);
			switch (requestCode) {
			case 1:
				
				// The picked URI goes to ImagePicker.handlePickedImage, and the resulting path is
				// applied through the uriCallback assigned next. If the path resolves to empty,
				// the form stays unchanged.
				ImagePicker.handlePickedImage(this, data.getData());
				ImagePicker.uriCallback = uri -> {

					photoPath = AppUtils.getFilePath(AddConsumptionActivity.this, uri);

					if (!TextUtils.isEmpty(photoPath)) {
						addPhotoButton.setVisibility(View.GONE);
						Drawable photoDrawable = new BitmapDrawable(getResources(), ImageUtils.decodeSampledFile(photoPath, photoImage.getWidth()));
						photoImage.setImageDrawable(photoDrawable);
						removePhotoButton.setVisibility(View.VISIBLE);
					}
				};
				break;
			case 2:
				// The chosen category comes from CategoryListActivity's result extra. The clear
				// icon is then switched the same way as in onCreate.
				Category category = data.getParcelableExtra(CategoryListActivity.EXTRA_RESULT_CATEGORY);
				consumption.expense_category = category;
				categoryView.setText(category.name);
				clearCategoryButton.setImageResource(consumption.expense_category != null ? R.drawable.img_delete_time_block : R.drawable.ic_disclosure);
				break;
			case 3:
				// MonthPicker returns the chosen date as a serializable Date under its extraDate
				// key.
				Date date = (Date) data.getSerializableExtra(MonthPicker.extraDate);
				consumption.date = date;
				dateView.setText(AppUtils.formatDate(consumption.date));

				break;
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_PHOTO_PATH, photoPath);
	}

	@Override
	public void onPause() {

		// Field values are copied into consumption on every pause. An empty amount field keeps the
		// previous amount, and the text is parsed the same way as on Save.
		if (!TextUtils.isEmpty(amountField.getText())) {
			consumption.amount = AppUtils.parseAmount(amountField.getText().toString().split(" ")[0], new BigDecimal(0));
		}
		consumption.description = descriptionField.getText().toString();


		super.onPause();
	}

	@Override
	public void onDateChosen(Calendar calendar) {

		// DatePickerFragment callback. It sets the date the same way as the month picker result
		// does.
		consumption.date = calendar.getTime();
		dateView.setText(AppUtils.formatDate(consumption.date));
	}
}
