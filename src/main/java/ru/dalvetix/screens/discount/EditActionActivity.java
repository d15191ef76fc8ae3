/*
 * Edits one discount received in the "EditActionActivity.EXTRA_DISCOUNT" extra, changing that
 * Discount object in place as the user works. Pickers for service (request 2029), time (3238),
 * photo (9642) and catalog terms (8245) report back through onActivityResult. It writes into
 * discount or photoPath and then calls refreshViews or refreshControls to redraw. refreshViews
 * fills the widgets from discount and ends in refreshControls, which locks the inputs once a saved
 * discount is placed in the catalog. The save menu item checks the fields in a fixed order. Only
 * when all checks pass does it send a post for a new discount or a put for an existing one, with a
 * DiscountCallback taking the response.
 */
package ru.dalvetix.screens.discount;

import app.storage.SalonUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.util.ImageUtils;
import app.util.AppUtils;

import app.input.filter.DecimalFilter;

import app.db.ActiveQuery;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.leeloostore.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.api.callbacks.RequestManager;
import app.api.callbacks.ImagePicker;
import app.api.callbacks.DiscountCallback;
import app.api.ApiProvider;
import app.billing.BillingManager;
import app.net.convert.GsonFactory;
import app.salon.ui.BaseActivity;
import app.discount.ui.SubscribedRunnable;
import app.discount.ui.NotSubscribedRunnable;
import app.discount.ui.DeleteDiscountListener;
import app.discount.ui.EditActionCallback;

import retrofit.mime.TypedFile;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.DaySlotMap;
import ru.dalvetix.model.Discount;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Service;
import ru.dalvetix.screens.subscription.SubscriptionDialogActivity;

public class EditActionActivity extends BaseActivity {
    public TextView serviceView;
    public EditText costInput;
    public EditText descriptionInput;
    public View removeButton;
    /**
     * The discount being edited. Picker results and the save step write straight into it, and
     * isNew() reads its id.
     */
    public Discount discount;
    /**
     * Cached service for discount.service_id. refreshViews loads it from SalonUtils only while it
     * is null, and the service picker result replaces it.
     */
    public Service service;
    public View timeButton;
    public Switch catalogSwitch;
    public ImageView photoView;
    /**
     * Photo state in three values: null means no new photo was chosen, "" means the user pressed
     * remove, and any other text is the local file path of a newly picked image to upload.
     */
    public String photoPath = null;
    public View removePhotoButton;
    public View addPhotoButton;
    /**
     * Set just before the code re-checks the switch, so the checked-change listener skips that one
     * call; the listener clears it again on that call.
     */
    public boolean skipCheckChange = false;

    /**
     * The catalog switch's listener. Its steps can run later: the subscription check hands it to
     * SubscribedRunnable / NotSubscribedRunnable.
     */
    public interface EditActionHandler extends CompoundButton.OnCheckedChangeListener {
        void openCatalogTerms();

        void openSubscription();

        void refreshUi();

        void updateUi();
    }

    /**
     * Routes the screen's taps. Each branch either opens another screen for a result or, for photo
     * removal, changes photoPath and the photo views directly.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_service:
                    // The service can be picked only while the discount is unsaved, so taps on an
                    // existing discount's service do nothing; the update request also sends no
                    // service id.
                    if (isNewAction(EditActionActivity.this)) {

                        // With a current master and an employer account, the chooser gets the flag
                        // that limits it to services the salon's employees provide; otherwise the
                        // plain chooser opens. Both report back under request code 2029.
                        if (GlobalData.getInstance().getMaster() != null && ActiveQuery.isEmployer()) {
                            ServiceChooserActivity.startWithSalonFilter(EditActionActivity.this, true, 2029);
                            return;
                        }

                        ServiceChooserActivity.start(EditActionActivity.this, 2029);
                    }
                    break;
                case R.id.action_time:
                    // Passes the current dates and slots so the time screen opens on them;
                    // whatever it returns is handled under 3238.
                    ActionTimeActivity.start(EditActionActivity.this, discount.begins_at, discount.ends_at, discount.act_slots, 3238);
                    break;
                case R.id.action_remove:
                    showDeleteConfirmation(EditActionActivity.this);
                    break;
                case R.id.add_action_photo_button:
                case R.id.add_action_photo_image:
                    // Wraps the gallery pick intent in a chooser. If starting it throws, the
                    // exception goes to Crashlytics and nothing else happens.
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    photoPickerIntent.setType("image/*");
                    try {
                        startActivityForResult(Intent.createChooser(photoPickerIntent, getString(R.string.choose_image)), 9642);
                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                    break;
                case R.id.add_action_remove_photo_button:
                    // Sets the "" sentinel for a removed photo. While it is set, the save step
                    // stops at the cover-image toast.
                    photoPath = "";
                    addPhotoButton.setVisibility(View.VISIBLE);
                    photoView.setImageResource(android.R.color.transparent);
                    removePhotoButton.setVisibility(View.GONE);

                    break;

            }
        }
    };

    /**
     * An id of 0 marks a discount not yet stored on the server. This picks post versus put on save
     * and hides or shows the remove button.
     */
    public final boolean isNew() {
        return discount.id == 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ImagePicker sees every result first, whatever the request code or outcome.
        ImagePicker.handleResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2029:
                    // The chooser returns the picked service as a Parcelable under "services". Its
                    // id is copied into the discount so the save checks see a service.
                    service = (Service) data.getParcelableExtra("services");
                    discount.service_id = service.id;
                    refreshViews();
                    break;

                case 3238:
                    // Start/end dates and day slots are alternatives, and each branch clears the
                    // other form. If both extras came back, the slot branch runs second and wins,
                    // leaving begins_at and ends_at null.
                    if (data.hasExtra("ActionTimeActivity.EXTRA_START_TIME")) {
                        discount.begins_at = (Date) data.getSerializableExtra("ActionTimeActivity.EXTRA_START_TIME");
                        discount.ends_at = (Date) data.getSerializableExtra("ActionTimeActivity.EXTRA_END_TIME");
                        discount.act_slots = null;
                    }
                    if (data.hasExtra("ActionTimeActivity.EXTRA_SLOTS")) {
                        DaySlotMap slotMap = new DaySlotMap((Map) data.getSerializableExtra("ActionTimeActivity.EXTRA_SLOTS"));
                        discount.act_slots = slotMap;
                        discount.begins_at = null;
                        discount.ends_at = null;
                    }
                    refreshViews();
                    break;
                case 9642:
                    // The listener set here gets a uri from ImagePicker. It resolves a file path,
                    // decodes a bitmap scaled to the photo view's width, and swaps the add button
                    // for the image and the remove button.
                    ImagePicker.handlePickedImage(this, data.getData());
                    ImagePicker.listener = uri -> {
                        photoPath = AppUtils.getFilePath(EditActionActivity.this, uri);
                        // An unresolved path leaves the views untouched. If the bitmap fails to
                        // decode, the path is reset to null so save does not upload it, and a
                        // toast reports the error.
                        if (!TextUtils.isEmpty(photoPath)) {
                            Bitmap bitmap = ImageUtils.decodeSampledUri(getContentResolver(), uri, photoView.getWidth());
                            if (bitmap != null) {
                                addPhotoButton.setVisibility(View.GONE);

                                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                                photoView.setImageDrawable(drawable);

                                removePhotoButton.setVisibility(View.VISIBLE);
                            } else {
                                photoPath = null;
                                AppUtils.showToast(EditActionActivity.this, R.string.action_photo_loading_error);
                            }
                        }
                    };

                    break;
            }
        } else if (requestCode == 8245) {
            catalogSwitch.setChecked(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after every result, so the inputs' enabled state matches the switch afterwards.
        refreshControls();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_edit);
        logScreenStart();
        serviceView = (TextView) findViewById(R.id.action_service);
        costInput = (EditText) findViewById(R.id.action_service_new_cost);
        descriptionInput = (EditText) findViewById(R.id.action_service_description);
        removeButton = findViewById(R.id.action_remove);
        timeButton = findViewById(R.id.action_time);
        catalogSwitch = (Switch) findView(R.id.discount_in_catalog_switch);
        addPhotoButton = findViewById(R.id.add_action_photo_button);
        photoView = (ImageView) findViewById(R.id.add_action_photo_image);
        removePhotoButton = findViewById(R.id.add_action_remove_photo_button);
        // The caller must supply a Discount in this extra (see start); the whole screen reads it.
        discount = getIntent().getParcelableExtra("EditActionActivity.EXTRA_DISCOUNT");
        setActionBarTitle(getString(R.string.action_edit_action));
        // Set before the listener is attached at the end of onCreate, so loading the saved value
        // does not trigger the catalog handling.
        catalogSwitch.setChecked(discount.is_agree_to_marketplace);

        serviceView.setOnClickListener(clickListener);
        timeButton.setOnClickListener(clickListener);
        removeButton.setOnClickListener(clickListener);
        addPhotoButton.setOnClickListener(clickListener);
        photoView.setOnClickListener(clickListener);
        removePhotoButton.setOnClickListener(clickListener);

        costInput.setFilters(new InputFilter[]{new DecimalFilter()});
        costInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (hasFocus) {
                    // Posted so the caret moves to the end of the price after the focus event
                    // finishes, not during it.
                    costInput.post(new Runnable() {
                        @Override
                        public void run() {
                            costInput.setSelection(costInput.length());
                        }
                    });
                }
            }
        });

        // Fills the views from the discount before the switch listener exists.
        refreshViews();

        catalogSwitch.setOnCheckedChangeListener(new EditActionHandler() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // When skipCheckChange is set, this call came from the code re-checking the switch
                // below. The flag is consumed and cleared, and nothing else runs.
                if (!skipCheckChange) {
                    if (isChecked) {
                        // When isOffline() is true, the billing subscription state decides whether
                        // SubscribedRunnable or NotSubscribedRunnable gets this handler. Otherwise
                        // the catalog terms open only if SalonUtils.isFeatureAvailable(). If it is
                        // not, a toast shows and the switch goes back off.
                        if (isOffline()) {
                            SubscribedRunnable subscribedRunnable = new SubscribedRunnable(this);
                            NotSubscribedRunnable notSubscribedRunnable = new NotSubscribedRunnable(this);

                            if (BillingManager.instance.hasSubscription()) {
                                subscribedRunnable.run();
                            } else {
                                notSubscribedRunnable.run();
                            }
                        } else {
                            if (SalonUtils.isFeatureAvailable()) {
                                openCatalogTerms();
                            } else {
                                AppUtils.showToast(EditActionActivity.this, R.string.available_online_only);
                                catalogSwitch.setChecked(false);
                            }
                        }
                    } else {
                        // An existing discount already in the catalog cannot be taken out here.
                        // The alert explains why, and the posted task sets skipCheckChange and
                        // re-checks the switch so this listener ignores that change. New
                        // discounts, or ones not yet agreed, simply turn off.
                        if (!isNew() && discount.is_agree_to_marketplace) {
                            AppUtils.showAlert(EditActionActivity.this, getString(R.string.title_marketplace), getString(R.string.action_marketplace_cancel_message));
                            compoundButton.post(() -> {
                                skipCheckChange = true;
                                compoundButton.setChecked(true);
                            });
                        }
                    }
                } else {
                    skipCheckChange = false;
                }
            }

            public void openCatalogTerms() {
                // The terms screen answers under 8245, and a non-OK answer unchecks the switch in
                // onActivityResult.
                CatalogPlacementTermsActivity.start(EditActionActivity.this, 8245);
            }

            public void openSubscription() {
                // The switch goes back off before the subscription screen opens.
                catalogSwitch.setChecked(false);
                SubscriptionDialogActivity.start(EditActionActivity.this, "discounts");
            }

            public void refreshUi() {
                refreshControls();
            }

            public void updateUi() {
                refreshViews();
            }
        });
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
                return true;
            case R.id.action_save:
                // The checks run in order and stop at the first failure with a toast: a chosen
                // service, then a start date or a non-empty slot map, then a price, then a photo.
                if (discount.service_id <= 0) {
                    AppUtils.showToast(EditActionActivity.this, R.string.action_select_service);
                } else if (discount.begins_at == null && (discount.act_slots == null || discount.act_slots.isEmpty())) {
                    AppUtils.showToast(EditActionActivity.this, R.string.action_select_service_time);
                } else if (TextUtils.isEmpty(costInput.getText()) || ".".equals(costInput.getText().toString())) {
                    AppUtils.showToast(EditActionActivity.this, R.string.action_select_service_action_price);
                } else if ((discount.photo_versions != null || !TextUtils.isEmpty(photoPath)) && !"".equals(photoPath)) {
                    // Form values are copied into discount only now, after every check has passed.
                    discount.description = descriptionInput.getText().toString();
                    discount.price = new BigDecimal(costInput.getText().toString());
                    discount.is_agree_to_marketplace = catalogSwitch.isChecked();
                    EditActionCallback callback = new EditActionCallback(EditActionActivity.this);

                    if (isNew()) {
                        RequestManager requestManager = RequestManager.getInstance();
                        AppUtils.showProgress(false);
                        SalonsAPI api = ApiProvider.getSalonsApi();
                        TypedFile photoFile = !TextUtils.isEmpty(photoPath)
                                ? new TypedFile("multipart/form-data", new File(photoPath)) : null;
                        // An empty path means the existing photo was removed
                        Boolean removePhoto = "".equals(photoPath) ? Boolean.TRUE : null;
                        // Form fields go into an ordered map keyed by "discount[...]" names. Dates
                        // pass through AppUtils.formatDate and the price is sent as a double.
                        LinkedHashMap<String, JsonElement> params = new LinkedHashMap<>();
                        if (removePhoto != null && removePhoto) {
                            params.put("discount[remove_photo]", new JsonPrimitive(removePhoto));
                        }
                        // Only the create request carries service_id; the update request below
                        // leaves it out.
                        params.put("discount[service_id]", new JsonPrimitive(Integer.valueOf(discount.service_id)));
                        params.put("discount[price]", new JsonPrimitive(Double.valueOf(discount.price.doubleValue())));
                        if (discount.begins_at != null) {
                            params.put("discount[begins_at]", new JsonPrimitive(AppUtils.formatDate(discount.begins_at)));
                        }
                        if (discount.ends_at != null) {
                            params.put("discount[ends_at]", new JsonPrimitive(AppUtils.formatDate(discount.ends_at)));
                        }
                        params.put("discount[is_agree_to_marketplace]",
                                new JsonPrimitive(Boolean.valueOf(discount.is_agree_to_marketplace)));
                        if (discount.act_slots != null) {
                            // Slot map keys are Dates. They are formatted to strings before Gson
                            // turns the map into a JSON tree.
                            HashMap<String, Object> slots = new HashMap<>();
                            for (Date date : discount.act_slots.keySet()) {
                                slots.put(AppUtils.formatDate(date), discount.act_slots.get(date));
                            }
                            params.put("discount[act_slots]", GsonFactory.getGson().toJsonTree(slots));
                        }
                        // The description and the optional photo file travel as separate arguments
                        // next to params. photoFile is null when no new image was picked.
                        api.postDiscountWithPhoto(requestManager.getToken(), photoFile, discount.description, params,
                                new DiscountCallback(requestManager, callback));
                    } else {
                        RequestManager requestManager = RequestManager.getInstance();
                        AppUtils.showProgress(false);
                        SalonsAPI api = ApiProvider.getSalonsApi();
                        TypedFile photoFile = !TextUtils.isEmpty(photoPath)
                                ? new TypedFile("multipart/form-data", new File(photoPath)) : null;
                        // An empty path means the existing photo was removed
                        Boolean removePhoto = "".equals(photoPath) ? Boolean.TRUE : null;
                        LinkedHashMap<String, JsonElement> params = new LinkedHashMap<>();
                        if (removePhoto != null && removePhoto) {
                            params.put("discount[remove_photo]", new JsonPrimitive(removePhoto));
                        }
                        params.put("discount[price]", new JsonPrimitive(Double.valueOf(discount.price.doubleValue())));
                        if (discount.begins_at != null) {
                            params.put("discount[begins_at]", new JsonPrimitive(AppUtils.formatDate(discount.begins_at)));
                        }
                        if (discount.ends_at != null) {
                            params.put("discount[ends_at]", new JsonPrimitive(AppUtils.formatDate(discount.ends_at)));
                        }
                        params.put("discount[is_agree_to_marketplace]",
                                new JsonPrimitive(Boolean.valueOf(discount.is_agree_to_marketplace)));
                        if (discount.act_slots != null) {
                            HashMap<String, Object> slots = new HashMap<>();
                            for (Date date : discount.act_slots.keySet()) {
                                slots.put(AppUtils.formatDate(date), discount.act_slots.get(date));
                            }
                            params.put("discount[act_slots]", GsonFactory.getGson().toJsonTree(slots));
                        }
                        // Sends the same fields as the create request minus service_id, addressed
                        // by discount.id.
                        api.putDiscountWithPhoto(requestManager.getToken(), discount.id, photoFile, discount.description, params,
                                new DiscountCallback(requestManager, callback));
                    }
                } else {
                    AppUtils.showToast(EditActionActivity.this, R.string.action_select_cover);
                }
                break;
        }
        // Handled items also reach the superclass, which still decides the return value.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The inputs stay editable unless the catalog switch is on for a saved discount. For example,
     * id 15 with the switch on disables service, time, price, description and photo and hides
     * photo removal, while id 0 keeps everything enabled.
     */
    public final void refreshControls() {
        boolean active = true;
        if (catalogSwitch.isChecked() && !isNew()) {
            active = false;
        }

        serviceView.setEnabled(active);
        timeButton.setEnabled(active);
        costInput.setEnabled(active);
        descriptionInput.setEnabled(active);
        photoView.setEnabled(active);
        // The remove-photo button shows only while editable and when there is a picked path or a
        // server photo.
        removePhotoButton.setVisibility(active && (!TextUtils.isEmpty(photoPath) || discount.hasPhoto()) ? View.VISIBLE : View.GONE);
    }

    public void refreshViews() {
        Service selectedService = null;
        // A service_id of 0 or less leaves the service text empty; otherwise the cached service or
        // a SalonUtils lookup supplies the name and old price.
        if (discount.service_id > 0) {
            if (service == null) {
                service = SalonUtils.getServiceById(discount.service_id);
            }
            selectedService = service;
        }
        if (selectedService != null) {
            serviceView.setText(selectedService.name + "\n" + getString(R.string.action_edit_old_price, AppUtils.formatPrice(selectedService.price)));
        } else {
            serviceView.setText("");
        }
        // The price is written into the field only when it is positive or the discount has an id.
        // A new discount priced 0 therefore shows an empty field and fails the price check until a
        // value is typed.
        if (discount.price.compareTo(BigDecimal.ZERO) > 0 ||
                discount.getId() != null) {
            costInput.setText(discount.price.toString());
        }

        if (!TextUtils.isEmpty(discount.description)) {
            descriptionInput.setText(discount.description);
        }
        removeButton.setVisibility(isNew() ? View.GONE : View.VISIBLE);

        if (TextUtils.isEmpty(photoPath) && !discount.hasPhoto()) {
            removePhotoButton.setVisibility(View.GONE);
        } else {
            addPhotoButton.setVisibility(View.GONE);
            removePhotoButton.setVisibility(View.VISIBLE);
        }

        // A locally picked file takes precedence over the server image. The server photo is loaded
        // by URL from photo_versions.rct through Universal Image Loader.
        if (!TextUtils.isEmpty(photoPath)) {
            BitmapDrawable photoDrawable = new BitmapDrawable(getResources(), ImageUtils.decodeSampledFile(photoPath, photoView.getWidth()));
            photoView.setImageDrawable(photoDrawable);
        } else if (discount.hasPhoto()) {
            ImageLoader.getInstance().displayImage(discount.photo_versions.rct, new ImageViewAware(photoView), null, null, null);
        }

        refreshControls();
    }

    /**
     * Opens the editor for a result; the caller's requestCode comes back with it.
     */
    public static void start(Activity activity, Discount discount, int requestCode) {
        Intent intent = new Intent(activity, EditActionActivity.class);
        intent.putExtra("EditActionActivity.EXTRA_DISCOUNT", discount);
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean isNewAction(EditActionActivity activity) {
        return activity.isNew();
    }

    public static void showDeleteConfirmation(EditActionActivity activity) {
        // The Yes button hands over to DeleteDiscountListener; No only closes the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.action_delete_prompt)
                .setPositiveButton(R.string.alert_dialog_yes, new DeleteDiscountListener(activity))
                .setNegativeButton(R.string.alert_dialog_no, null)
                .show();
    }
}
