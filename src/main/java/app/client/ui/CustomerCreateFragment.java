/*
 * Collects a new customer's name, phone, email, birthday and photo, checks them, and saves them as
 * a local Contact, optionally also writing them to the device address book. Fields can be typed or
 * imported from a device contact picked through the READ_CONTACTS request; onActivityResult fills
 * them (request 1) and hands several numbers to PhoneChoiceListener, while request 2 crops a
 * chosen image into the avatar. The add button checks name and email, refuses a phone already used
 * by a saved contact, validates the phone, saves, then either opens ContactActivity or returns the
 * new id to the caller before finishing. birthday comes from onDateChosen, and photoUri is shared
 * by import and image picking.
 */
package app.client.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.analytics.Analytics;
import app.connection.OnlineAwareFragment;
import app.api.callbacks.ImagePicker;
import app.salon.ui.BaseActivity;
import app.storage.SalonUtils;
import app.ui.datepicker.DatePickerFragment;
import app.util.AppUtils;
import app.util.option.Predicate;
import app.util.ImageUtils;
import app.log.EventLogger;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.ContactActivity;
import ru.dalvetix.view.CountryPhoneView;
import ru.dalvetix.view.TransparentButton;
import ru.dalvetix.view.TransparentImageButton;

/**
 * Фрагмент на первом шаге создания клиента, запрос данных
 */

public class CustomerCreateFragment extends OnlineAwareFragment implements View.OnClickListener, DatePickerFragment.OnDateChosenListener {
	/**
	 * One compiled matcher reused through reset(). It accepts either a "+" country code with
	 * optional separators or a 2-3 digit area code in optional parentheses, then groups of 3-4 and
	 * 4 digits, with an optional " x"/" ext" suffix of 1-5 digits; "(495)123-4567" matches as
	 * "(495)", "123", "-", "4567".
	 */
	public static final Matcher phonePattern = Pattern.compile("^((\\+\\d{1,3}(-| )?\\(?\\d\\)?(-| )?\\d{1,3})|(\\(?\\d{2,3}\\)?))(-| )?(\\d{3,4})(-| )?(\\d{4})(( x| ext)\\d{1,5}){0,1}$").matcher("");

	public EditText nameField;
	public CountryPhoneView phoneView;
	public TextView birthdayView;
	public EditText emailField;
	public ImageView avatarView;
	/**
	 * Set by an imported contact's photo or by a cropped image and passed into the new Contact;
	 * stays null when no photo was chosen.
	 */
	public Uri photoUri = null;
	public Bundle arguments = null;
	public Switch contactSwitch;
	/**
	 * Once true, every later press of the add button returns at once, so one fragment saves at
	 * most one customer.
	 */
	public boolean added = false;
	/**
	 * Guards one press of the add button; each path out of that handler after it is set resets it.
	 */
	public boolean submitting = false;

	/**
	 * After READ_CONTACTS is granted, opens the system contact picker with request code 1. The
	 * resolveActivity check skips the launch when no app can pick a contact, and the catch records
	 * a failed launch instead of crashing.
	 */
	public BaseActivity.PermissionRequest importPermission = new BaseActivity.PermissionRequest(Manifest.permission.READ_CONTACTS, new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
				try{
					startActivityForResult(intent, 1);
				}catch (ActivityNotFoundException ex){
					FirebaseCrashlytics.getInstance().recordException(ex);
				}
			}
		}
	}, 4564);
	/**
	 * Asks for both read and write access when the switch is turned on; its list callback unchecks
	 * contactSwitch, and an unchecked switch keeps addContact from running on submit.
	 */
	public BaseActivity.PermissionRequest contactsPermission = new BaseActivity.PermissionRequest(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, null, list -> contactSwitch.setChecked(false), 6954);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreateView reads this without a null check, so the fragment must be created with an
		// arguments bundle.
		arguments = getArguments();
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_create_client, container, false);

		permissionListeners.add(contactsPermission);
		permissionListeners.add(importPermission);

		nameField = view.findViewById(R.id.create_client_name);
		EditText publicNameField = view.findViewById(R.id.edit_public_name);

		phoneView = view.findViewById(R.id.create_client_phone);
		phoneView.applyCompactLayout();

		// Optional prefill: "contact_phone" and "contact_name" are applied only when the caller
		// put them in the arguments.
		if(arguments.containsKey("contact_phone")) {
			phoneView.setPhone(arguments.getString("contact_phone"), null);
		}
		if(arguments.containsKey("contact_name")) {
			nameField.setText(arguments.getString("contact_name"), null);
		}
		emailField = view.findViewById(R.id.edit_client_email);
		birthdayView = view.findViewById(R.id.edit_client_birthday);

		birthdayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Showing the dialog only while resumed avoids committing a fragment transaction
				// after state has been saved, which throws IllegalStateException.
				if(isResumed()) {
					Calendar calendar = Calendar.getInstance();
					// The picker opens on the birthday chosen before, or on today when none was
					// chosen yet.
					if (birthday != null) {
						calendar.setTime(birthday);
					}
					DatePickerFragment datePickerFragment = DatePickerFragment.newPastDateInstance(calendar);
					datePickerFragment.show(getChildFragmentManager(), null);
				}
			}
		});

		TransparentButton next = view.findViewById(R.id.create_client_add);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A press while a save is running or after a customer was added does nothing.
				if(added || submitting) return;
				submitting = true;

				if (AppUtils.isEmpty(nameField)) {
					AppUtils.showToast(getActivity(), R.string.warning_message_add_client_empty_name);
				}
				else if (!AppUtils.isValidEmail(emailField.getText().toString(), true)) {
					AppUtils.showAlert(getActivity(), getString(R.string.step1_hint_email), getString(R.string.error_message_error_email));
				}
				else {
					// The duplicate check runs only when a phone was typed. Stored contacts with
					// an empty phone never match; the others must equal the full number from
					// phoneView exactly.
					if(!TextUtils.isEmpty(phoneView.getPhone())) {
						Contact[] contacts = ImagePicker.loadAll(ContactIdExtractor.INSTANCE, SalonUtils.getContactList(GlobalData.getInstance().getCurrentUser()), Contact.class);
						Contact existing = AppUtils.findFirst(contacts, new Predicate<Contact>() {
							@Override
							public boolean apply(Contact item) {
								return !TextUtils.isEmpty(item.phone) && item.phone.equals(phoneView.getFullPhone().number);
							}
						});
						// On a duplicate nothing is saved; the dialog can open the existing
						// contact and close this screen, or just dismiss.
						if(existing != null) {
							final Contact ex = existing;
							new AlertDialog.Builder(getActivity())
								.setTitle(getString(R.string.warning_title))
								.setMessage(getString(R.string.add_client_phone_occupied, existing.getName()))
								.setPositiveButton(R.string.edit_client_go_to_contact, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										Intent intent = new Intent(getActivity(), ContactActivity.class);
										intent.putExtra("contact_id", ex.id);
										startActivityForResult(intent, 123);
										if(getActivity() != null){
											getActivity().finish();
										}
									}
								})
								.setNegativeButton(R.string.alert_dialog_ok, NoOpDialogClickListener.INSTANCE)
								.show();
							// Reset here because the return skips the reset at the end of the
							// handler.
							submitting = false;
							return;
						}
					}
					Analytics.AnalyticsEvent.BrowseAddClients.track();
					if (!AppUtils.isEmpty(nameField)) {
						boolean valid = true;
						CountryPhoneView.FullPhone fullPhone = phoneView.getFullPhone();
						// Phone is optional: an empty phone leaves valid true. Otherwise it must
						// pass both phonePattern and AppUtils.isValidPhone, and a failure shows
						// the empty-phone warning.
						if (!TextUtils.isEmpty(phoneView.getPhone())) {
							String aa = fullPhone.number;
							valid = phonePattern.reset(aa).matches() &&
									AppUtils.isValidPhone(aa);
						}
						if (valid) {
							// The contact starts with id 0 and gets its real id from save(); the
							// intents below read contact.id after that call.
							Contact contact = new Contact(0, nameField.getText().toString(), fullPhone.number, "", photoUri);
							contact.active = true;
							contact.country_code = fullPhone.countryCode;
							contact.isFromContactList = true;
							contact.owner_id = GlobalData.getInstance().getCurrentUser().getUserId();
							CountryPhoneView.FullPhone phone = phoneView.getFullPhone();
							contact.phone = phone.number;
							contact.country_code = phone.countryCode;
							// country_code is assigned three times; this last value, the letter
							// code from phoneView, is the one kept.
							contact.country_code = phoneView.getCountryLetterCode();

							if (birthday != null) {
								contact.birthday = birthday;
							}
							contact.email = emailField.getText().toString();

							// The address-book copy is written only when the switch is on, from
							// the same typed name, number and email.
							if(contactSwitch.isChecked())
								addContact(nameField.getText().toString(), fullPhone.number, emailField.getText().toString());

							EventLogger.instance.log("Contact", "Added offline, id=" + contact.id);
							ImagePicker.start(new ContactIdListener(contact), contact);
							contact.save();

							// Set before finishing, so a second tap during teardown cannot save
							// again.
							added = true;

							if(getActivity() != null) {
								// When the host was started with "add_and_finish", the new id goes
								// back to the caller as the result; otherwise ContactActivity
								// opens on the new customer. The activity finishes in both cases.
								if (!getActivity().getIntent().hasExtra("add_and_finish")) {
									Intent intent = new Intent(getActivity(), ContactActivity.class);
									intent.putExtra("contact_id", contact.id);
									startActivity(intent);
								} else {
									Intent intent = new Intent();
									intent.putExtra("contact_id", contact.id);
									getActivity().setResult(Activity.RESULT_OK, intent);
								}
								Toast.makeText(getActivity(), getResources().getString(R.string.toast_customer_added), Toast.LENGTH_LONG).show();
								getActivity().finish();
							}
						} else {
							AppUtils.showToast(getActivity(), R.string.warning_message_add_client_empty_phone);
						}
					} else {
						AppUtils.showToast(getActivity(), R.string.warning_message_add_client_empty_name);
					}
				}
				submitting = false;
			}
		});
		TransparentImageButton imp = view.findViewById(R.id.create_client_import);
		imp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				importPermission.request(CustomerCreateFragment.this);
			}
		});

		contactSwitch = view.findViewById(R.id.create_client_switch);
		contactSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if(b) {
					boolean permitted = true;
					// permitted stays true only if every permission in contactsPermission is
					// granted, so one missing permission triggers a request. Turning the switch
					// off asks nothing.
					for (String s : contactsPermission.permissions) {
						permitted = permitted && (ContextCompat.checkSelfPermission(SalonApp.instance, s) == PackageManager.PERMISSION_GRANTED);
					}
					if(!permitted) {
						contactsPermission.request(CustomerCreateFragment.this);
					}
				}
			}
		});
		avatarView = view.findViewById(R.id.create_client_avatar);
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Request code 2 is handled in onActivityResult, which starts the crop.
				AppUtils.pickImage(CustomerCreateFragment.this, 2);
			}
		});

		return view;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ContactActivity contactActivity = (ContactActivity) activity;
	}

	public Date birthday;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Removes every item already in the menu, so this screen shows no options items.
		menu.clear();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only importPermission gets results here; contactsPermission is not passed them in this
		// method.
		importPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled pick or crop leaves all fields unchanged, and ImagePicker.handleResult only
		// ever sees OK results.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		ImagePicker.handleResult(requestCode, resultCode, intent);
		if (requestCode == 1) {
			Uri contactData = intent.getData();
			// The picker returns the chosen contact's uri; only its first row is read.
			Cursor c = getActivity().getContentResolver().query(contactData, null, null, null, null);
			if (c == null) {
				return;
			}
			if (c.moveToFirst()) {
				String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
				String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				String pic = c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

				nameField.setText(name);
				// HAS_PHONE_NUMBER is "1" when the contact has numbers; its phone rows are then
				// read by CONTACT_ID.
				if (hasPhone.equalsIgnoreCase("1")) {
					Cursor phones = getActivity().getContentResolver().query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
					ArrayList<String> phoneNumbers = new ArrayList<>();
					if (phones == null){
						return;
					}
					if (phones.moveToFirst()) {
						do {
							String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							phoneNumbers.add(phoneNumber);
						} while (phones.moveToNext());
					}
					// Several numbers open a single-choice dialog handled by PhoneChoiceListener,
					// one number is set directly, and no numbers leave the phone field as it was.
					if (phoneNumbers.size() > 1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(getString(R.string.add_customer_choose_phone));
						builder.setSingleChoiceItems(phoneNumbers.toArray(new String[phoneNumbers.size()]), -1, new PhoneChoiceListener(this, phoneNumbers));
						AlertDialog al = builder.create();
						al.show();
					} else if(!phoneNumbers.isEmpty()) {
						phoneView.setPhone(phoneNumbers.get(0), null);
					}
					phones.close();
				}
				if (pic != null && !pic.isEmpty()) {
					// photoUri becomes the contact's own content uri built from its _ID (id "42"
					// gives .../contacts/42); the PHOTO_URI value only decides whether this
					// happens.
					photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
				}
				// Only the first email that passes AppUtils.isValidEmail fills the field; later
				// ones are skipped.
				Cursor emails = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
				if (emails != null) {
					if (emails.getCount() > 0) {
						while (emails.moveToNext()) {
							String email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
							if(AppUtils.isValidEmail(email, false)) {
								//email is correct
								emailField.setText(email);
								break;
							}
						}
					}
					emails.close();
				}
				// Decoded to the view's current width and drawn as a circle; when the contact has
				// no photo, photoUri keeps whatever it held before.
				Bitmap bitmap = ImageUtils.decodeSampledUri(getActivity().getContentResolver(), photoUri, avatarView.getWidth());
				avatarView.setImageDrawable(ImageUtils.circleDrawable(bitmap));
			}
			c.close();
		} else if(requestCode == 2){
			Uri uri = intent.getData();
			// Crops to a 1:1 aspect ratio; the static onCropped hook then receives the cropped
			// Uri, stores it in photoUri and loads it into the avatar.
			ImagePicker.cropImage(this, uri, 1, 1);
			ImagePicker.onCropped = cropped -> {
				photoUri = (Uri) cropped;
				ImageUtils.loadImageInto(CustomerCreateFragment.this, photoUri, CustomerCreateFragment.this.avatarView);
			};
		}
	}

	/**
	 * Builds one batch that inserts a raw contact with no account type or name, then a name row, a
	 * mobile phone row and an email row. Each row is linked to the raw contact by a back reference
	 * to operation 0, and a null argument skips its row.
	 */
	public void addContact(String name, String phone, String email){
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());

		if (name != null) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
					.build());
		}

		if (phone != null) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
							ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
					.build());
		}

		if (email != null) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Email.DATA, email)
					.withValue(ContactsContract.CommonDataKinds.Email.TYPE,
							ContactsContract.CommonDataKinds.Email.TYPE_MOBILE)
					.build());
		}
		try {
			// A failed batch is only printed, so the local save in the add handler still goes
			// ahead.
			getActivity().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDateChosen(Calendar calendar) {
		// Kept for the add handler and for reopening the picker on the same date.
		birthday = calendar.getTime();
		birthdayView.setText(AppUtils.formatDate(birthday));
	}

	@Override
	public String getScreenName() {
		return "CustomerCreateFragment";
	}
}
