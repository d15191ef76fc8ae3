/*
 * Slide-up dialog for creating or editing one Service. Each summary row opens a
 * ServiceFieldEditFragment subclass on the same service, and that dialog reports back through
 * onActivityResult, which replaces service and redraws the rows in refreshViews. Photos picked for
 * the portfolio wait in newPhotos, are uploaded one at a time on save, and their server ids are
 * merged into gallery_ids. Save checks the name, duration and category, and for new services that
 * the name is not already taken, before it closes the dialog and sends a ServiceEvent to the bus
 * listeners.
 */
package app.registration.service.edit;

import app.storage.SalonUtils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.leeloostore.R;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.api.callbacks.RequestManager;
import app.api.callbacks.ImagePicker;
import app.input.filter.DecimalFilter;
import app.core.screens.registration.details.service.edit.portfolio.ServiceEditPortfolioListener;
import app.registration.service.RegistrationServicesPage;
import app.util.AppUtils;
import app.util.CountryData;
import bus.core.EventBus;
import bus.core.BusMessage;
import ui.dialog.SlideUpDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.MasterKind;
import ru.dalvetix.model.Photo;
import ru.dalvetix.model.ProfGroup;
import ru.dalvetix.model.Service;
import ru.dalvetix.screens.registration.view.RegistrationPortfolioView;

public class RegServiceEditFragment extends SlideUpDialog {

    /**
     * This key is shared by this dialog's arguments, the field editors' arguments and the result
     * Intent those editors send back.
     */
    static final String ARG_SERVICE = "RegServiceEditFragment.ARG_SERVICE";
    /**
     * REQ_ADD_PHOTO is read as the final image result and REQ_NEW_SERVICE_PICK_WORK_PHOTO as the
     * gallery pick. The other codes only travel with field edit results, which onActivityResult
     * handles all alike.
     */
    private static final int REQ_ADD_PHOTO = 203;
    private static final int REQ_NEW_SERVICE_NAME = 1001;
    private static final int REQ_NEW_SERVICE_TIME = 1002;
    private static final int REQ_NEW_SERVICE_KIND = 1003;
    private static final int REQ_NEW_SERVICE_PLACE = 1004;
    private static final int REQ_NEW_SERVICE_AVAILABILITY = 1005;
    private static final int REQ_NEW_SERVICE_PICK_WORK_PHOTO = 1006;

    public EditText nameInput;
    public TextView descriptionText;
    public TextView durationText;
    public EditText priceInput;
    public TextView placeText;
    public TextView categoryText;
    public TextView availabilityText;
    public Service service;

    public RegistrationPortfolioView portfolio;
    /**
     * newPhotos holds picked photos that are not yet uploaded, newest first; uploadedPhotos
     * collects the Photo objects the server returns as each upload succeeds.
     */
    public ArrayList<Photo> newPhotos = new ArrayList<>();
    public ArrayList<Photo> uploadedPhotos = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_reg_edit_service;
    }

    public static RegServiceEditFragment newInstance(Service service) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_SERVICE, service);
        RegServiceEditFragment f = new RegServiceEditFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The arguments built by newInstance are required here; service is read before the view
        // exists, and onViewCreated uses it without a null check.
        service = (Service) args.getParcelable(ARG_SERVICE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        nameInput = (EditText) view.findViewById(R.id.reg_srv_name);
        durationText = (TextView) view.findViewById(R.id.reg_srv_duration_text);
        priceInput = (EditText) view.findViewById(R.id.reg_srv_price);
        descriptionText = (TextView) view.findViewById(R.id.reg_srv_desc_text);
        categoryText = (TextView) view.findViewById(R.id.reg_srv_category_text);
        placeText = (TextView) view.findViewById(R.id.reg_srv_place_text);
        availabilityText = (TextView) view.findViewById(R.id.reg_srv_availability_text);
        // views
        portfolio = (RegistrationPortfolioView) view.findViewById(R.id.gallery);
        portfolio.setType(1);
        // hack for decimal prices
        InputFilter[] filters = priceInput.getFilters();
        // DecimalFilter is added after the filters the layout already set instead of replacing
        // them, so a length limit, for example, would stay in force.
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        for (int i = 0; i < filters.length; i++)
            newFilters[i] = filters[i];
        newFilters[filters.length] = new DecimalFilter();
        priceInput.setFilters(newFilters);

        // click listeners
        view.findViewById(R.id.close).setOnClickListener((View v) -> {
            dismiss();
        });
        view.findViewById(R.id.reg_srv_availability).setOnClickListener(clickListener);
        view.findViewById(R.id.reg_srv_availability_text).setOnClickListener(clickListener);
        view.findViewById(R.id.reg_srv_place).setOnClickListener(clickListener);
        view.findViewById(R.id.reg_srv_place_text).setOnClickListener(clickListener);
        view.findViewById(R.id.reg_srv_category).setOnClickListener(clickListener);
        view.findViewById(R.id.reg_srv_category_text).setOnClickListener(clickListener);
        view.findViewById(R.id.reg_srv_desc_text).setOnClickListener(clickListener);
        view.findViewById(R.id.reg_srv_desc_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.reg_srv_duration).setOnClickListener(clickListener);
        view.findViewById(R.id.reg_srv_duration_text).setOnClickListener(clickListener);
        view.findViewById(R.id.save).setOnClickListener(clickListener);
        // fill data
        nameInput.setText(service.name);
        // The field is blank for a null price or for the BigDecimal.ZERO instance itself. The
        // check is by reference, and that instance is the fallback that save passes to
        // AppUtils.parseAmount.
        priceInput.setText(service.price == null || service.price == BigDecimal.ZERO ? "" : service.price.toString());
        // Only services with a server id have stored photos to show.
        if (service.id > 0) {
            // display photos
            for (Photo p : SalonUtils.getServicePhotos(service))
                portfolio.addPhoto(p, -1);
        }
        refreshViews();
        // callbacks
        portfolio.setOnAddPortfolioListener(() -> AppUtils.pickImage(RegServiceEditFragment.this, REQ_NEW_SERVICE_PICK_WORK_PHOTO));

        portfolio.setOnRemoveFromPortfolioListener(new ServiceEditPortfolioListener(this));
    }

    /**
     * Redraws every summary row from service, and does nothing while service is null.
     */
    public void refreshViews() {
        if (service != null) {
            descriptionText.setText(service.getDescription());
            // Shows the whole hours plus a minutes label of 15 times the truncated count of ratios
            // in the fractional part; a duration of 3 + 1 × ratio shows the hour label for 3 and
            // the minute label for 15.
            durationText.setText(getString(R.string.hour_template, (int) Math.floor(service.duration)) + " " + getString(R.string.minutes_template, 15 * (int) ((service.duration - Math.floor(service.duration)) / CountryData.ratio)));
            // category
            if (service.group_id != 0) {
                // group_id is checked before master_kind_id. When neither is set, or the lookup
                // finds nothing, the row keeps its previous text.
                ProfGroup group = SalonUtils.getProfGroupById(service.group_id);
                if (group != null)
                    categoryText.setText(group.name);
            } else if (service.master_kind_id != 0) {
                MasterKind kind = AppUtils.findFirst(GlobalData.getInstance().getMaster().getMasterKinds(), input -> input.id == service.master_kind_id);
                if (kind != null)
                    categoryText.setText(kind.name);
            }
            Service.ProvidingParams params = new Service.ProvidingParams(service);
            // Joins the chosen places with commas in the order customer home, salon, master home,
            // and lowercases every label except the first; salon with master home gives place_2,
            // then a comma, then place_3 in lower case.
            StringBuilder text = new StringBuilder();
            if (new Service.ProvidingParams(service).customerHome)
                text.append(getString(R.string.reg_srv_place_1));
            if (new Service.ProvidingParams(service).salon) {
                if (text.length() > 0) {
                    text.append(", ");
                    text.append(getString(R.string.reg_srv_place_2).toLowerCase());
                } else text.append(getString(R.string.reg_srv_place_2));
            }
            if (new Service.ProvidingParams(service).masterHome) {
                if (text.length() > 0) {
                    text.append(", ");
                    text.append(getString(R.string.reg_srv_place_3).toLowerCase());
                } else text.append(getString(R.string.reg_srv_place_3));
            }
            placeText.setText(text);
            // Any visibility state not listed here leaves the previous availability text.
            switch (service.visibility_state) {
                case hidden:
                    availabilityText.setText(R.string.reg_srv_availability_1);
                    break;
                case visible:
                    availabilityText.setText(R.string.reg_srv_availability_2);
                    break;
                case only_for_contacts:
                    availabilityText.setText(R.string.reg_srv_availability_3);
                    break;
                case only_for_guests:
                    availabilityText.setText(R.string.reg_srv_availability_4);
                    break;
            }
        }
    }

    /**
     * One listener serves the row clicks and the save click. A row click builds a field editor for
     * service with that row's request code and shows it over top_parent_view. Save runs its checks
     * in order and stops with an alert at the first one that fails.
     */
    public View.OnClickListener clickListener = (View v) -> {
        ServiceFieldEditFragment fragment = null;
        switch (v.getId()) {
            case R.id.reg_srv_desc_text:
            case R.id.reg_srv_desc_layout:
                fragment = ServiceFieldEditFragment.newInstance(new DescriptionEditFragment(), service, REQ_NEW_SERVICE_NAME);
                break;
            case R.id.reg_srv_duration:
            case R.id.reg_srv_duration_text:
                fragment = ServiceFieldEditFragment.newInstance(new DurationEditFragment(), service, REQ_NEW_SERVICE_TIME);
                break;
            case R.id.reg_srv_category:
            case R.id.reg_srv_category_text:
                fragment = ServiceFieldEditFragment.newInstance(new ServiceKindFragment(), service, REQ_NEW_SERVICE_KIND);
                break;
            case R.id.reg_srv_place:
            case R.id.reg_srv_place_text:
                fragment = ServiceFieldEditFragment.newInstance(new ServicePlaceFragment(), service, REQ_NEW_SERVICE_PLACE);
                break;
            case R.id.reg_srv_availability:
            case R.id.reg_srv_availability_text:
                fragment = ServiceFieldEditFragment.newInstance(new AvailabilityEditFragment(), service, REQ_NEW_SERVICE_AVAILABILITY);
                break;
            case R.id.save:
                // The name and price are written to service before the later checks, so they stay
                // there even when a check stops the save.
                service.name = nameInput.getText().toString();
                if (service.name.isEmpty()) {
                    AppUtils.showAlert(getActivity(), getResources().getString(R.string.new_session_wrong_time_alert_title), getResources().getString(R.string.create_service_alert_empty_name));
                } else {
                    String price = priceInput.getText().toString();
                    service.price = AppUtils.parseAmount(price, BigDecimal.ZERO);
                    // A zero duration blocks the save; DurationEditFragment only ever writes
                    // positive values.
                    if (service.duration == 0) {
                        AppUtils.showAlert(getActivity(), getResources().getString(R.string.new_session_wrong_time_alert_title), getResources().getString(R.string.create_service_alert_empty_time));
                    } else {
                        // A category is required as group_id, and a master_kind_id alone does not
                        // pass this check. Once this check and the name check pass, saving
                        // finishes at once if no photos are queued; otherwise the upload chain
                        // starts.
                        if (service.group_id == 0)
                            AppUtils.showAlert(getActivity(), getResources().getString(R.string.new_session_wrong_time_alert_title), getResources().getString(R.string.consumption_select_category));
                        else {
                            // check same name service exist
                            Cursor allServices = ActiveAndroid.getDatabase().rawQuery("SELECT Name FROM Services", new String[0]);
                            // The names come from every row of the local Services table. The match
                            // below is exact and case-sensitive, and the name is not trimmed.
                            if (allServices != null && allServices.getCount() > 0) {
                                ArrayList<String> names = new ArrayList<>();
                                allServices.moveToFirst();
                                do {
                                    names.add(allServices.getString(0));
                                } while (allServices.moveToNext());
                                allServices.close();
                                String match = AppUtils.findFirst(names, input -> input.equals(service.name));
                                // A duplicate name blocks only new services (id 0), because an
                                // existing service's own name is also in the table. The break
                                // leaves the switch, so no upload starts.
                                if (match != null && service.id == 0) {
                                    AppUtils.showAlert(getActivity(), getResources().getString(R.string.new_session_wrong_time_alert_title), getResources().getString(R.string.create_service_alert_used_name));
                                    break;
                                }
                            }
                            // upload new photos
                            if (newPhotos.isEmpty())
                                finishEditing();
                            else uploadNextPhoto();
                        }
                    }
                }
                break;
        }
        // This is null after a save click, so only row clicks show a dialog.
        if (fragment != null)
            fragment.showIn(R.id.top_parent_view, getActivity().getSupportFragmentManager());

    };

    /**
     * Merges the uploaded photo ids into gallery_ids, closes the dialog, and then sends a
     * ServiceEvent with the final service to each bus listener.
     */
    public final void finishEditing() {
        // add uploaded photos
        if (!uploadedPhotos.isEmpty()) {
            // A null list is built from the ids in uploadedPhotos order. An existing list gets
            // each id inserted at the front in turn, so uploaded [A, B] in front of [C] becomes
            // [B, A, C].
            if (service.gallery_ids == null)
                service.gallery_ids = AppUtils.map(uploadedPhotos, PhotoIdFunction.INSTANCE);
            else AppUtils.forEach(uploadedPhotos, p -> service.gallery_ids.add(0, p.id));
        }
        // return data
        dismiss();
        BusMessage event = new RegistrationServicesPage.ServiceEvent(service);
        AppUtils.forEach(bus.listeners, listener -> EventBus.dispatch(event, listener));
    }

    /**
     * Uploads newPhotos one at a time, starting at index 0, which is the newest photo; the list
     * must not be empty. Each success moves the photo to uploadedPhotos and calls this method
     * again until the queue is empty, and then finishEditing runs.
     */
    public final void uploadNextPhoto() {
        Photo pending = newPhotos.get(0);
        RequestManager.getInstance().postMasterGallery(Uri.parse(pending.photo), new Callback() {
            @Override
            public void success(Object o, Response response) {
                Photo photo = (Photo) o;
                uploadedPhotos.add(photo);
                // remove photo from tmp list
                newPhotos.remove(pending);
                // upload next
                if (newPhotos.isEmpty())
                    finishEditing();
                else uploadNextPhoto();
            }

            // On failure the chain stops and the dialog stays open. Photos not yet uploaded stay
            // queued and those already uploaded stay in uploadedPhotos, so another save continues
            // with the rest.
            @Override
            public void failure(RetrofitError retrofitError) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Photo results need RESULT_OK. Field editors also send RESULT_OK, with other request
        // codes, and those fall through to the replacement of service below.
        if (resultCode == Activity.RESULT_OK) {
            // The final image is queued as a new Photo with the current master's id and its URI.
            if (requestCode == REQ_ADD_PHOTO) {
                Uri uri = ImagePicker.getResultUri(requestCode, resultCode, data);
                Photo p = new Photo();
                p.master_id = GlobalData.getInstance().getMaster().id;
                p.setPhoto(uri.toString());
                // The photo is put first in both the queue and the portfolio, which keeps the
                // newest first in each.
                newPhotos.add(0, p);
                portfolio.addPhoto(p, 0);
                return;
            } else if (requestCode == REQ_NEW_SERVICE_PICK_WORK_PHOTO) {
                Uri image = data.getData();
                // This only starts cropping; the photo is queued later, when a REQ_ADD_PHOTO
                // result arrives.
                ImagePicker.startCrop(this, image);
                return;
            }
        } else if (data == null || !data.hasExtra(RegServiceEditFragment.ARG_SERVICE)) {
            return;
        }

        // The edited service, for example from a duration edit sent with code 1002, replaces
        // service, and every row is redrawn.
        service = (Service) data.getExtras().getParcelable(RegServiceEditFragment.ARG_SERVICE);
        refreshViews();
    }
}
