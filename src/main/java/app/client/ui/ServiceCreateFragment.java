/*
 * Builds a new service from form input and saves it. onCreateView wires the fields, seeds the name
 * and specialization from the arguments, and opens pickers or child screens for time, visibility,
 * providing params, specialization and photos, whose results come back through onActivityResult
 * and the time listener into the fields. The add button checks the name, its uniqueness, the time
 * and the specialization, and asks for confirmation when the price is zero. saveService copies the
 * fields into serviceHolder's service with fillService and starts the save, registering
 * ServiceSaveRunnable to run on completion.
 */
package app.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.leeloostore.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.analytics.Analytics;
import app.availability.SpecializationPresenter;
import app.api.callbacks.ImagePicker;
import app.dialog.TimePickerDialogFragment;
import app.input.filter.DecimalFilter;
import l.a.n.reflect.sync.ChangeSynchronizer;
import app.storage.SalonUtils;
import app.util.AppUtils;
import app.util.CountryData;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.ProfGroup;
import ru.dalvetix.model.Service;
import ru.dalvetix.screens.ServicePhotosActivity;
import ru.dalvetix.screens.ServiceProvidingAtSelectionActivity;
import ru.dalvetix.screens.ServiceVisibilitySelectionActivity;
import ru.dalvetix.sync.offline.sync.service.ServiceHolder;
import ru.dalvetix.view.PortfolioView;

/**
 * Screen for creating a new service. It collects the name, duration, price, description,
 * visibility, providing params, specialization and photos, then saves through ImagePicker.
 * ServiceSaveRunnable finishes the activity with the result.
 */
public class ServiceCreateFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Taken from the arguments, then overwritten from the name field on each add click and in
     * fillService.
     */
    public String serviceName;
    /**
     * Set only by the time picker; stays 0 until a time is picked.
     */
    public float duration;
    /**
     * Parsed from the cost field only on an add click that passed the name checks; fillService
     * uses ZERO while it is still null.
     */
    public BigDecimal price;
    public EditText nameEdit;
    public TextView timeView;
    public EditText costEdit;
    public TextView currencyView;
    public EditText descriptionEdit;
    public TextView onlineOrderingView;
    public TextView providingView;
    public TextView specialityView;
    public ServiceHolder serviceHolder;
    public PortfolioView portfolioView;

    /**
     * These defaults hold until the visibility and providing screens return a result.
     */
    public Service.ProvidingParams providingParams = new Service.ProvidingParams();
    public Service.Visibility visibility = Service.Visibility.visible;
    public SpecializationPresenter specialityPicker;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are processed. Codes 2, 3 and 4 match the screens started from
        // onClick and the portfolio listener; every RESULT_OK result, including those, is also
        // passed to the specialization picker.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    visibility = ServiceVisibilitySelectionActivity.getVisibilityExtra(data);
                    onlineOrderingView.setText(ServiceEditFragment.visibilityText(getContext(), visibility));
                    break;

                case 3:
                    providingParams = ServiceProvidingAtSelectionActivity.extractParams(data);
                    providingView.setHint(getString(R.string.create_service_provided_at) + ": " +
                            providingParams.getProvidedAtText(getContext()));
                    break;

                case 4:
                    Service photosService = ServicePhotosActivity.extractService(data);
                    // The gallery ids are replaced, not merged: the existing list is cleared and
                    // refilled with the ids the photos screen returned.
                    serviceHolder.getService().gallery_ids.clear();
                    serviceHolder.getService().gallery_ids.addAll(photosService.gallery_ids);

                    this.portfolioView.setPicturesList(SalonUtils.getServicePhotos(serviceHolder.getService()));
                    break;

                default:
                    break;

            }
            specialityPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_create_service, container, false);

        this.nameEdit = (EditText) rootView.findViewById(R.id.create_service_name);
        // On first creation serviceName is still null; the arguments read further down can
        // overwrite whatever is set here.
        if (serviceName != null) {
            this.nameEdit.setText(serviceName, TextView.BufferType.EDITABLE);
        }

        this.timeView = (TextView) rootView.findViewById(R.id.create_service_time);

        this.timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.instance.trackEvent("ServiceCreateFragment.TimePickerDialogFragment.start");

                // The dialog starts from the time currently shown; the picked value is stored in
                // duration and shown formatted.
                TimePickerDialogFragment newFragment = TimePickerDialogFragment.newInstance(ServiceCreateFragment.this.timeView.getText().toString());
                newFragment.listener = new TimePickerDialogFragment.TimePickListener() {
                    @Override
                    public void onPicked(float time) {
                        ServiceCreateFragment.this.duration = time;
                        timeView.setText(AppUtils.formatTime(time));
                    }
                };

                newFragment.show(ServiceCreateFragment.this.getFragmentManager(), "1");
            }
        });

        this.costEdit = (EditText) rootView.findViewById(R.id.create_service_cost);
        this.currencyView = (TextView) rootView.findViewById(R.id.create_service_currency);
        // The current master must be set here, since its currency name is read directly.
        this.currencyView.setHint(GlobalData.getInstance().getMaster().currency.name);

        // Typed cost text goes through DecimalFilter and is parsed into price only when the add
        // button is pressed.
        this.costEdit.setFilters(new InputFilter[]{new DecimalFilter()});

        specialityView = (TextView) rootView.findViewById(R.id.edit_service_speciality);
        View specialityContainer = rootView.findViewById(R.id.edit_service_speciality_layout);
        specialityContainer.setOnClickListener(this);
        descriptionEdit = (EditText) rootView.findViewById(R.id.edit_service_description);

        onlineOrderingView = (TextView) rootView.findViewById(R.id.edit_service_online_ordering);
        providingView = (TextView) rootView.findViewById(R.id.edit_service_providing_text);

        Service service = new Service();
        serviceHolder = new ServiceHolder(this, service);

        // The method reference is bound to this holder instance, so the picker reads its entity on
        // demand.
        specialityPicker = new SpecializationPresenter(this, specialityView, serviceHolder::getEntity);


        if (getArguments() != null) {
            this.serviceName = getArguments().getString("ARG_NAME.ServiceCreateFragment");
            if (nameEdit != null) {
                nameEdit.setText(this.serviceName);
            }
            ProfGroup pickedGroup;
            // The group id defaults to 0. A positive id picks that group directly; otherwise a
            // group is guessed from the service name, and when none is found the specialization
            // stays unset.
            int pickedGroupId = getArguments().getInt("ARG_GROUP_ID.ServiceCreateFragment", 0);
            if (pickedGroupId > 0) {
                // The id must resolve to a group, because its id and name are read without a
                // check.
                pickedGroup = SalonUtils.getProfGroupById(getArguments().getInt("ARG_GROUP_ID.ServiceCreateFragment"));
                serviceHolder.getEntity().setGroupId(pickedGroup.id);
                specialityView.setText(pickedGroup.name);
            } else {
                pickedGroup = specialityPicker.pickSpecializationByServiceName(this.serviceName);
                if (pickedGroup != null && serviceHolder.getEntity() != null) {
                    serviceHolder.getEntity().setGroupId(pickedGroup.id);
                    specialityView.setText(pickedGroup.name);
                }
            }
        }

        onlineOrderingView.setText(ServiceEditFragment.visibilityText(getContext(), visibility));
        rootView.findViewById(R.id.edit_service_online_ordering_layout).setOnClickListener(this);

        providingView.setHint(getString(R.string.create_service_provided_at) + ": " +
                providingParams.getProvidedAtText(getContext()));

        View providingContainer = rootView.findViewById(R.id.edit_service_providing_layout);
        providingContainer.setOnClickListener(this);


        portfolioView = (PortfolioView) rootView.findViewById(R.id.service_portfolio);
        rootView.findViewById(R.id.service_portfolio_header);
        portfolioView.setType(4);
        portfolioView.emptyView.setText(R.string.portfolio_empty_for_service);
        // The form is copied into the service first, so the photos screen receives the current
        // values; its result returns with request code 4.
        portfolioView.setOnAddPortfolioListener(() -> {
            fillService();
            ServicePhotosActivity.start(ServiceCreateFragment.this, serviceHolder.getService(), 4);
        });

        Button addService = (Button) rootView.findViewById(R.id.create_service_add);

        addService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty name, name already used, empty or "0:00" time,
                // invalid specialization, then zero price; the first failure stops the save.
                ServiceCreateFragment.this.serviceName = ServiceCreateFragment.this.nameEdit.getText().toString();

                if ((ServiceCreateFragment.this.serviceName.isEmpty())) {
                    AppUtils.showAlert(getActivity(), getResources().getString(R.string.new_session_wrong_time_alert_title), getResources().getString(R.string.create_service_alert_empty_name));
                } else {
                    List<Service> servicesForMaster = SalonUtils.getServicesForMaster(GlobalData.getInstance().getMaster());
                    // The duplicate check uses exact, case-sensitive equality, so "Cut" and "cut"
                    // are treated as different names.
                    Service already = AppUtils.findFirst(ImagePicker.loadAll(ServiceIdExtractor.INSTANCE, servicesForMaster, Service.class),
                            service -> service.name.equals(serviceName));

                    if (already != null) {
                        AppUtils.showAlert(getActivity(), getResources().getString(R.string.new_session_wrong_time_alert_title), getResources().getString(R.string.create_service_alert_used_name));
                    } else {
                        // An empty or unparsable cost becomes ZERO, which leads to the
                        // confirmation dialog below.
                        ServiceCreateFragment.this.price = AppUtils.parseAmount(ServiceCreateFragment.this.costEdit.getText().toString(), BigDecimal.ZERO);
                        if ((ServiceCreateFragment.this.timeView.getText().toString().isEmpty()) || (ServiceCreateFragment.this.timeView.getText().toString().equals("0:00"))) {
                            AppUtils.showAlert(getActivity(), getResources().getString(R.string.new_session_wrong_time_alert_title), getResources().getString(R.string.create_service_alert_empty_time));
                        } else if (!specialityPicker.validateSpecialization()) {
                            // speciality required.
                            return;
                        } else {
                            if (ServiceCreateFragment.this.price.equals(BigDecimal.ZERO)) {
                                // The answer arrives as a message on handler; a positive answer
                                // saves with the zero price.
                                AppUtils.showConfirmDialog(getActivity(), ServiceCreateFragment.this.handler, getResources().getString(R.string.warning_title),
                                        getResources().getString(R.string.alert_message_go_set_cost),
                                        getResources().getString(R.string.alert_dialog_yes),
                                        getResources().getString(R.string.alert_dialog_no));
                            } else {
                                saveService(ServiceCreateFragment.this);
                                return;
                            }
                        }
                    }
                }
            }

        });

        Analytics.instance.trackEvent("ServiceCreateFragment.start");

        return rootView;
    }

    /**
     * Copies the form into the holder's service, creating a holder only when none exists. A null
     * price becomes ZERO, the master id is set only when a master exists, and gallery_ids is
     * created when null so photo results can clear and refill it. It runs before saving and before
     * the photos screen opens.
     */
    public final void fillService(){
        // retrieve data
        this.serviceName = this.nameEdit.getText().toString();

        if (serviceHolder == null) {
            serviceHolder = new ServiceHolder(this, new Service());
        }

        // copy data
        serviceHolder.getService().name = this.serviceName;
        serviceHolder.getService().duration = this.duration;
        serviceHolder.getService().price = this.price == null ? BigDecimal.ZERO : this.price;
        serviceHolder.getService().description = descriptionEdit.getText().toString();
        serviceHolder.getService().visibility_state = visibility;
        serviceHolder.getService().applyProvidingParams(providingParams);

        if (GlobalData.getInstance().getMaster() != null){
            serviceHolder.getService().master_id = GlobalData.getInstance().getMaster().id;
        }

        if (serviceHolder.getService().gallery_ids == null) {
            serviceHolder.getService().gallery_ids = new ArrayList<>();
        }
    }

    @Override
    public String getScreenName() {
        return "ServiceCreateFragment";
    }

    /**
     * The form is copied before the completion callback is registered and the save starts, so the
     * saved service holds the current input. The lambda writes the assigned id back into the
     * service, so the result returned on completion carries it.
     */
    public static void saveService(ServiceCreateFragment fragment) {
        fragment.fillService();
        // onComplete is a single shared slot, so this replaces any callback set earlier.
        ChangeSynchronizer.instance.onComplete = new ServiceSaveRunnable(fragment);

        AppUtils.showProgress(false);

        ImagePicker.start(id -> fragment.serviceHolder.getService().id = id, fragment.serviceHolder.getService());
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A negative answer and any other message are ignored, leaving the form as it is.
            if (msg.what == CountryData.DIALOG_POSITIVE) {
                ServiceCreateFragment.saveService(ServiceCreateFragment.this);
            } else if (msg.what == CountryData.DIALOG_NEGATIVE) {
                // declined, nothing to do
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every item the superclass or activity added, so this screen shows no option
        // items.
        menu.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_service_speciality_layout:
                // The current group id is passed so the chooser can start from the specialization
                // already set.
                specialityPicker.openSpecializationChooser(serviceHolder.getEntity().getGroupId());
                break;

            case R.id.edit_service_online_ordering_layout:
                ServiceVisibilitySelectionActivity.startForResult(this, 2);
                break;

            case R.id.edit_service_providing_layout:
                ServiceProvidingAtSelectionActivity.start(this, providingParams, 3);
                break;
        }
    }
}
