/*
 * Screen for creating or editing the customer contact held by contactsHolder: onCreateView fills
 * the inputs from it, and the OK button validates them, writes them back into that same contact
 * object and finishes with RESULT_OK and the contact id. Import from the phone book goes through
 * importPermission and request code 0, and picking an avatar uses request code 2 followed by a
 * crop whose callback sets the avatar. Cancel, delete and block also end the activity: cancel
 * through a confirm dialog answered in CustomerEditHandler, delete through ContactDeleteListener.
 */
package app.client.ui;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.leeloostore.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.api.callbacks.RequestManager;
import app.connection.OnlineAwareFragment;
import app.api.callbacks.ImagePicker;
import app.salon.ui.BaseActivity;
import app.ui.datepicker.DatePickerFragment;
import app.util.AppUtils;
import app.util.CountryData;
import app.util.ImageLoadScaleListener;
import app.util.ImageUtils;
import app.storage.SalonUtils;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.ContactActivity;
import ru.dalvetix.sync.offline.sync.contacts.ContactsHolder;
import ru.dalvetix.view.CountryPhoneView;
import ru.dalvetix.view.TransparentButton;
import ru.dalvetix.view.TransparentImageButton;

public class CustomerEditFragment extends OnlineAwareFragment implements View.OnClickListener,
		DatePickerFragment.OnDateChosenListener {

	/**
	 * Receives the cancel confirmation; it holds the fragment only weakly so a queued message does
	 * not keep a finished fragment alive.
	 */
	public static class CustomerEditHandler extends Handler {
		public final WeakReference<CustomerEditFragment> activityRef;

		public CustomerEditHandler(CustomerEditFragment fragment) {
			activityRef = new WeakReference<CustomerEditFragment>(fragment);
		}

		@Override
		public void handleMessage(Message message) {
			// Only a CountryData.CODE_C reply closes the screen with RESULT_CANCELED; any other
			// message is ignored.
			if (message.what == CountryData.CODE_C) {
				CustomerEditFragment fragment = activityRef.get();
				if (fragment.getActivity() != null) {
					fragment.getActivity().setResult(Activity.RESULT_CANCELED, null);
					fragment.getActivity().finish();
				}
			}
		}
	}

	/**
	 * Must be set before onCreateView, which dereferences it to install the custom OK and cancel
	 * bar.
	 */
	public ActionBar actionBar;
	/**
	 * Source of the contact being edited; getContact returns null while it is unset.
	 */
	public ContactsHolder contactsHolder;
	public EditText nameInput;
	public EditText legalNameInput;
	public CountryPhoneView phoneView;
	public EditText emailInput;
	public TextView birthdayView;
	/**
	 * Date picked in this session; it stays null until onDateChosen, and saving copies it only
	 * when set, so an existing birthday is never cleared here.
	 */
	public Date birthday;
	public ImageView avatarView;
	/**
	 * Kept apart from getContact(): it is the second argument to ImagePicker.update, and its id is
	 * compared with a duplicate-phone match.
	 */
	public Contact contact;

	public Switch loyaltySwitch;

	/**
	 * Starts the pick-contact intent with request code 0 once READ_CONTACTS is granted;
	 * onCreateView adds it to permissionListeners so the grant result reaches it.
	 */
	public BaseActivity.PermissionRequest importPermission = new BaseActivity.PermissionRequest(
			Manifest.permission.READ_CONTACTS,
			new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
					startActivityForResult(intent, 0);
				}
			}, 2589);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is offered to ImagePicker.handleResult first; request codes 0 and 2 are
		// then handled here.
		ImagePicker.handleResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 0:
				if (resultCode == Activity.RESULT_OK)
					try {
						Uri contactData = data.getData();
						Cursor c =
								getActivity().getContentResolver().query(contactData, null, null, null, null);

						if (c.moveToFirst()) {
							String id = c.getString(c.getColumnIndexOrThrow(Contacts._ID));
							String name = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
							String hasPhone =
									c.getString(c.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
							nameInput.setText(name, TextView.BufferType.EDITABLE);
							// HAS_PHONE_NUMBER is the string "1" when the contact has numbers;
							// then every number for that contact id is collected from the Phone
							// table.
							if (hasPhone.equalsIgnoreCase("1")) {
								Cursor phones =
										getActivity().getContentResolver().query(Phone.CONTENT_URI,
												null, Phone.CONTACT_ID + " = ?", new String[] {id}, null);
								ArrayList<String> phoneList = new ArrayList<String>();
								if (phones.moveToFirst()) {
									do {
										phoneList.add(phones.getString(phones
												.getColumnIndex(Phone.NUMBER)));
									} while (phones.moveToNext());
								}
								// Two or more numbers open a single-choice dialog whose
								// AccountChooseListener receives the list; exactly one is set
								// directly with the contact's current country code; none leaves
								// the phone field untouched.
								if (phoneList.size() > 1) {
									android.app.AlertDialog.Builder builder =
											new android.app.AlertDialog.Builder(getActivity());
									builder.setTitle(getString(R.string.add_customer_choose_phone));
									builder.setSingleChoiceItems(
											phoneList.toArray(new String[phoneList.size()]), -1,
											new AccountChooseListener(this,phoneList));
									builder.create().show();
								} else if (!phoneList.isEmpty()) {
									phoneView.setPhone(phoneList.get(0), getContact().country_code);
								}

							}
						}
						c.close();
					} catch (Exception e) {
					}
				break;
			case 2: // Cropping the picked image for the avatar
				if (resultCode == Activity.RESULT_OK) {
					ImagePicker.cropImage(this, data.getData(), 1, 1);
					// The crop callback stores the image through setAvatar and draws it into
					// avatarView.
					ImagePicker.callback = image -> {
						getContact().setAvatar( image );
						ImageUtils
								.loadImageInto( CustomerEditFragment.this, image, avatarView );
					};
				}
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.action_bar_button_cancel:
				AppUtils.showConfirmDialog(getActivity(),
						new CustomerEditHandler(this), getResources().getString(
								R.string.alert_dialog_exit_title), getResources().getString(
								R.string.alert_dialog_exit_msg), getResources().getString(
								R.string.alert_dialog_yes), getResources().getString(
								R.string.alert_dialog_no));
				break;
			case R.id.action_bar_button_ok:
				if (AppUtils.isEmpty(nameInput)) {
					break;
				}
				String email = emailInput.getText().toString();
				if (!AppUtils.isValidEmail(email, true)) {
					AppUtils.showAlert(getActivity(), getString(R.string.step1_hint_email),
							getString(R.string.error_message_error_email));
					break;
				}
				// A phone that is entered but whose full number fails isValidPhone blocks the save
				// with a toast; an empty phone is allowed.
				if (!TextUtils.isEmpty(phoneView.getPhone())
						&& !AppUtils.isValidPhone(phoneView.getFullPhone().number)) {
					AppUtils
							.showToast(getActivity(), R.string.warning_message_add_client_empty_phone);
					break;
				}

				// The avatar read here is written back below, also into all three avatar_versions
				// sizes.
				String avatar = getContact().avatar;
				// if another contact already has this phone
				if (!TextUtils.isEmpty(phoneView.getPhone())) {
					// Searches the master's contacts for one with the same full number; a match
					// whose id differs from contact.id stops the save and offers to open that
					// contact.
					final Contact client = AppUtils.findFirst(
							ImagePicker.queryModels(ContactQueries.BY_MASTER,
									new Object[] { GlobalData.getInstance().getMaster().id },
									Contact.class),
							other -> !TextUtils.isEmpty(other.phone)
									&& other.phone.equals(phoneView.getFullPhone().number));
					if (client != null && client.id != contact.id) {
						new AlertDialog.Builder(getActivity())
								.setTitle(getString(R.string.warning_title))
								.setMessage(
										getString(R.string.edit_client_phone_occupied,
												client.getName()))
								.setPositiveButton(R.string.edit_client_go_to_contact,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												// Going to the other contact starts its screen and
												// then finishes this one, dropping the unsaved
												// edits.
												Intent intent =
														new Intent(getActivity(),
																ContactActivity.class);
												intent.putExtra("contact_id", client.id);
												startActivityForResult(intent, 123);
												if (getActivity() != null) {
													getActivity().finish();
												}
											}
										})
								.setNegativeButton(R.string.alert_dialog_ok, (dialog, which) -> {
								}).show();
						break;
					}
				}

				getContact().avatar = avatar;
				if (getContact().avatar_versions == null) {
					getContact().avatar_versions = new Contact.AvatarVersions();
				}
				if (birthday != null) {
					getContact().birthday = birthday;
				}
				getContact().avatar_versions.medium = avatar;
				getContact().avatar_versions.original = avatar;
				getContact().avatar_versions.thumb = avatar;
				getContact().name = nameInput.getText().toString();
				getContact().legal_name = legalNameInput.getText().toString();
				// country_code is first taken from the FullPhone and then overwritten by the
				// view's letter code, so the letter code is what is kept.
				CountryPhoneView.FullPhone phone = phoneView.getFullPhone();
				getContact().phone = phone.number;
				getContact().country_code = phone.countryCode;
				getContact().country_code = phoneView.getCountryLetterCode();
				getContact().email = emailInput.getText().toString();
				// The switch shows inclusion, but the field stores exclusion. Saving reads the
				// switch only while it is shown.
				if (loyaltySwitch.getVisibility() == View.VISIBLE) {
					getContact().is_excluded_from_loyalty_program = !loyaltySwitch.isChecked();
				}
				// Offline edits of a contact with a non-negative row id go through
				// putContactWithCallback, and ContactSelectCallback handles the outcome; this
				// branch does not finish the activity here.
				if (isOffline() && getContact().getId() != null && getContact().getId() >= 0) {
					RequestManager.getInstance().putContactWithCallback(getContact(),
							new ContactSelectCallback(CustomerEditFragment.this));
					break;
				}
				// Otherwise the change goes through ImagePicker.update, and the model is saved
				// locally only when its id is positive.
				ImagePicker.update(getContact().id, contact, getContact());
				if (getContact().id > 0) {
					getContact().save();
				}
				// The caller reads the contact id under "contact_id"; RequestManager.syncTimes is
				// cleared after finish is requested.
				Intent result = new Intent();
				result.putExtra("contact_id", getContact().id);
				getActivity().setResult(Activity.RESULT_OK, result);
				getActivity().finish();
				RequestManager.getInstance().syncTimes.clear();

				break;
			// Deletion happens only after the positive button, in ContactDeleteListener; cancel
			// just closes the dialog.
			case R.id.edit_client_remove:
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.edit_client_dialog_remove_title);
				builder.setMessage(R.string.edit_client_dialog_remove_text);
				builder.setPositiveButton(android.R.string.ok, new ContactDeleteListener(this) );
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.create().show();
				break;
			// The picker opens on the contact's stored birthday, or on today when there is none,
			// not on a date picked earlier in this session; the choice arrives in onDateChosen.
			case R.id.edit_client_birthday:
				Calendar calendar = Calendar.getInstance();
				if (getContact().birthday != null) {
					calendar.setTime(getContact().birthday);
				}
				DatePickerFragment.newPastDateInstance(calendar).show(
						getChildFragmentManager(), null);
				break;
			// Blocking flips is_blocked from isBlocked(), passes the contact to ImagePicker.update
			// and finishes at once, without OK's checks and without copying the other inputs into
			// the contact.
			case R.id.edit_client_block:
				getContact().is_blocked = !getContact().isBlocked();
				ImagePicker.update(getContact().id, contact, getContact());
				Intent intent = new Intent();
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edit_client, container, false);
		// Without a contact the screen finishes at once and returns the bare layout, so every view
		// field set below stays null.
		if(getContact() == null){

			getActivity().finish();
			return view;
		}
		permissionListeners.add(importPermission);
		nameInput = (EditText) view.findViewById(R.id.edit_client_name);
		nameInput.setText(getContact().getName(), TextView.BufferType.EDITABLE);
		legalNameInput = (EditText) view.findViewById(R.id.edit_public_name);
		if(!TextUtils.isEmpty(getContact().legal_name)){
			legalNameInput.setText(getContact().legal_name);
		}
		phoneView = (CountryPhoneView) view.findViewById(R.id.edit_client_phone);
		phoneView.setPhone(getContact().phone, getContact().country_code);
		emailInput = (EditText) view.findViewById(R.id.edit_client_email);
		birthdayView = (TextView) view.findViewById(R.id.edit_client_birthday);
		birthdayView.setOnClickListener(this);
		loyaltySwitch = (Switch) view.findViewById(R.id.loyalty_switch);
		// The loyalty switch is shown only when a master exists and has loyalty_program_enabled;
		// otherwise it is set to GONE.
		final Master master = GlobalData.getInstance().getMaster();
		if(master != null && master.loyalty_program_enabled){
			loyaltySwitch.setVisibility(View.VISIBLE);
			loyaltySwitch.setChecked(!getContact().is_excluded_from_loyalty_program);
		}else{
			loyaltySwitch.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(getContact().email)) {
			emailInput.setText(getContact().email);
		}
		if (getContact().birthday != null) {
			birthdayView.setText(AppUtils.formatDate(getContact().birthday));
		}
		TransparentImageButton importFromBook =
				(TransparentImageButton) view.findViewById(R.id.edit_client_import);
		importFromBook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				importPermission.request(CustomerEditFragment.this);
			}
		});
		phoneView.applyCompactLayout();
		phoneView.setShowMode(CountryPhoneView.ShowMode.COMPACT);
		// Import from the phone book is hidden for a contact whose isReal() is true.
		if (getContact().isReal()) {
			importFromBook.setVisibility(View.GONE);
		}
		avatarView = (ImageView) view.findViewById(R.id.edit_client_avatar);
		// The avatar is loaded only when its URL is not blank, cached on disk but not in memory,
		// and drawn as a circle once a bitmap arrives.
		if(!AppUtils.isBlank(getContact().getAvatarUrl())){
			DisplayImageOptions.Builder configBuilder = new DisplayImageOptions.Builder();
			configBuilder.cacheOnDisk(true);
			configBuilder.cacheInMemory(false);
			final DisplayImageOptions options = configBuilder.build();

			ImageLoader.getInstance().displayImage( getContact().getAvatarUrl(), avatarView, options, new ImageLoadScaleListener(){

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					if(loadedImage != null){
						((ImageView)view).setImageDrawable(ImageUtils.circleDrawable(loadedImage));
					}
				}

			});
		}
		avatarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 2 sends the chosen image to the crop branch of onActivityResult.
				AppUtils.pickImage(CustomerEditFragment.this, 2);
			}
		});
		TransparentButton removeButton = (TransparentButton) view.findViewById(R.id.edit_client_remove);
		removeButton.setOnClickListener(this);
		// The label shows whether pressing the button will block or unblock the contact.
		Button blockButton = (TransparentButton) view.findViewById(R.id.edit_client_block);
		blockButton.setOnClickListener(this);
		blockButton.setText(getContact().isBlocked() ? R.string.edit_client_unblock : R.string.edit_client_block);
		// The stock title and home icon are turned off and replaced by a custom view holding the
		// OK and cancel buttons, both handled by onClick.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		View actionbarView = inflater.inflate(R.layout.action_bar_edit_layout, null);
		actionBar.setCustomView(actionbarView);
		actionBar.setDisplayShowCustomEnabled(true);
		Button ok = (Button) actionbarView.findViewById(R.id.action_bar_button_ok);
		ok.setOnClickListener(this);
		Button cancel = (Button) actionbarView.findViewById(R.id.action_bar_button_cancel);
		cancel.setOnClickListener(this);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return view;
	}

	@Override
	public void onDateChosen(Calendar calendar) {
		// Only the local field and label change; the contact gets the date when OK is pressed.
		birthday = calendar.getTime();
		birthdayView.setText(AppUtils.formatDate(birthday));
	}

	@Override
	public String getScreenName() {
		return "CustomerEditFragment";
	}

	/**
	 * Reads the contact from contactsHolder on every call; returns null while no holder is set.
	 */
	public Contact getContact() {
		if (contactsHolder != null) {
			return contactsHolder.getContact();
		}
		return null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Removes any items added by the base class, so this screen shows no options menu.
		menu.clear();
	}
}
