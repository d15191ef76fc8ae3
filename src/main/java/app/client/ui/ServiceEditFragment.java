/*
 * Edits one service: either a master's Service loaded by id, or an EventService passed in the
 * arguments, kept as the single entity of a ServiceHolder. onCreateView loads the entity, fills
 * the form and wires the listeners. On OK, onClick checks the name, duplicate names, duration and
 * specialization, then returns the result to the activity. Selection screens started with request
 * codes 2, 3 and 4 report back through onActivityResult, and delete and cancel go through
 * confirmation dialogs whose positive answer DeleteHandler and ExitHandler handle.
 */
package app.client.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.analytics.Analytics;
import app.api.callbacks.ImagePicker;
import app.availability.SpecializationPresenter;
import app.dialog.TimePickerDialogFragment;
import app.input.filter.DecimalFilter;
import app.storage.SalonUtils;
import app.util.AppUtils;
import app.util.CountryData;

import com.leeloostore.R;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.List;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.EventService;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.IService;
import ru.dalvetix.model.Service;
import ru.dalvetix.screens.ServicePhotosActivity;
import ru.dalvetix.screens.ServiceProvidingAtSelectionActivity;
import ru.dalvetix.screens.ServiceVisibilitySelectionActivity;
import ru.dalvetix.sync.offline.sync.service.ServiceHolder;
import ru.dalvetix.view.PortfolioView;

public class ServiceEditFragment extends BaseFragment implements View.OnClickListener {
    public EditText nameInput;
    public TextView timeView, currencyView, specialityView;
    public EditText descriptionInput;
    /**
     * Unedited copy of the loaded Service, made in onCreateView beside the working copy in
     * serviceHolder and given to ImagePicker.update with the edited one on save; it stays null for
     * an event service.
     */
    public Service service;

    public EditText costInput;

    /**
     * getEntity gives the edited item as IService and getService as Service; the visibility,
     * providing and portfolio flows call getService, and they are wired only when the entity is a
     * Service.
     */
    public ServiceHolder serviceHolder;
    public SpecializationPresenter pickerHelper;
    public PortfolioView portfolio;
    public TextView onlineOrderingView;
    public TextView providingTextView;

    /**
     * Every RESULT_OK result reaches pickerHelper first, for the specialization chooser. Codes 2,
     * 3 and 4 match the visibility, providing and photos screens started from this fragment. A
     * cancelled result changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            pickerHelper.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 2) {
                // The chosen visibility is stored only on the working copy; it reaches
                // ImagePicker.update only when OK is pressed.
                serviceHolder.getService().visibility_state = ServiceVisibilitySelectionActivity.getVisibilityExtra(data);
                onlineOrderingView.setText(visibilityText(getContext(), serviceHolder.getService().visibility_state));
            }
            if (requestCode == 3) {
                serviceHolder.getService().applyProvidingParams(ServiceProvidingAtSelectionActivity.extractParams(data));
                // The hint is rebuilt from the updated service with the same text that
                // onCreateView sets.
                providingTextView.setHint(
                        getString(R.string.create_service_provided_at)
                                + ": " + new Service.ProvidingParams(serviceHolder.getService()).getProvidedAtText(getContext()));
            }
            if (requestCode == 4) {
                // The photos screen returns the whole service, which replaces the working copy
                // before the portfolio is redrawn from it.
                serviceHolder.replaceIfSingle(ServicePhotosActivity.extractService(data));
                portfolio.setPicturesList(SalonUtils.getServicePhotos(serviceHolder.getService()));
            }
        }
    }

    /**
     * Handles the positive answer of the exit dialog by hiding the keyboard and closing the
     * activity with RESULT_CANCELED, so unsaved edits are dropped. The fragment is held through a
     * WeakReference so the handler does not keep it reachable.
     */
    public static class ExitHandler extends Handler {
        public final WeakReference<ServiceEditFragment> activityRef;

        public ExitHandler(ServiceEditFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CountryData.DIALOG_POSITIVE) {
                if (activityRef.get().getActivity().getCurrentFocus() != null) {
                    AppUtils.hideKeyboard(activityRef.get().getActivity(), activityRef.get().getActivity().getCurrentFocus());
                }
                activityRef.get().getActivity().setResult(Activity.RESULT_CANCELED);
                activityRef.get().getActivity().finish();
            }
        }
    }

    /**
     * Handles the positive answer of the delete dialog. A Service, recognised by an empty holder
     * or a first item that is not an EventService, has unsynced events using it deleted, is passed
     * to ImagePicker.put and is returned by id. An event service returns the id from getServiceId.
     * Both set RESULT_FIRST_USER with a "service_id" extra before the activity finishes.
     */
    public static class DeleteHandler extends Handler {
        public final WeakReference<ServiceEditFragment> activityRef;

        public DeleteHandler(ServiceEditFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CountryData.DIALOG_POSITIVE) {
                if (activityRef.get().serviceHolder.items.isEmpty() || !(activityRef.get().serviceHolder.items.get(0) instanceof EventService)) {
                    Service service = activityRef.get().serviceHolder.getService();

                    // Events that still reference the deleted service are removed as well
                    for (Event event : SalonUtils.getUnsyncedEvents()) {
                        EventService eventService = AppUtils.findFirst(event.event_services, candidate -> candidate.service_id == service.id);
                        if (eventService != null) {
                            event.delete();
                        }
                    }

                    ImagePicker.put(service.id, service);
                    Intent intent = new Intent();
                    intent.putExtra("service_id", service.id);

                    // A detached fragment stops the handler here, after the events and ImagePicker
                    // have been updated, with no result set and no finish.
                    if (activityRef.get().getActivity() == null) {
                        return;
                    }

                    if (activityRef.get().getActivity().getCurrentFocus() != null) {
                        AppUtils.hideKeyboard(activityRef.get().getActivity(), activityRef.get().getActivity().getCurrentFocus());
                    }
                    activityRef.get().getActivity().setResult(Activity.RESULT_FIRST_USER, intent);
                } else {
                    if (activityRef.get().getActivity().getCurrentFocus() != null) {
                        AppUtils.hideKeyboard(activityRef.get().getActivity(), activityRef.get().getActivity().getCurrentFocus());
                    }
                    if (activityRef.get().serviceHolder != null) {
                        Intent intent = new Intent();
                        // In this branch the "service_id" extra comes from getServiceId(), the same
                        // value onClick compares against service ids when checking names.
                        intent.putExtra("service_id", activityRef.get().serviceHolder.getEntity().getServiceId());
                        activityRef.get().getActivity().setResult(Activity.RESULT_FIRST_USER, intent);
                    }
                }
                activityRef.get().getActivity().finish();
            }
        }
    }

    /**
     * Maps by ordinal, so the cases follow the enum's declaration order: 0 visible, 1 contacts
     * only, 2 guests only, 3 hidden. Reordering the enum changes the labels, and any ordinal above
     * 3 falls back to the visible label.
     */
    public static String visibilityText(Context context, Service.Visibility state) {
        switch (state.ordinal()) {
            case 0:
                return context.getString(R.string.edit_service_state_visible);
            case 1:
                return context.getString(R.string.edit_service_state_only_for_contacts);
            case 2:
                return context.getString(R.string.edit_service_state_only_for_guests);
            case 3:
                return context.getString(R.string.edit_service_state_hidden);
            default:
                return context.getString(R.string.edit_service_state_visible);
        }
    }

    @Override
    public String getScreenName() {
        return "ServiceEditFragment";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item the parent added, since save and cancel live in the custom action bar
        // view set up in onCreateView.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_service, container, false);

        // The holder starts empty; the argument branch below fills it with the single entity to
        // edit.
        serviceHolder = new ServiceHolder(this, (List<IService>) null, null);

        Bundle args = getArguments();
        // Arguments must carry "service_id" for a master's service or "event_service" for an event
        // service; anything else throws before a view is returned.
        if (args == null) {
            throw new IllegalArgumentException("arguments are required by ServiceEditFragment");
        } else if (args.containsKey("service_id")) {
            // The stored service is fetched by id and passed through ImagePicker.cache, and what
            // that returns is what gets edited.
            IService iservice = (IService) ImagePicker.cache(args.getInt("service_id"), SalonUtils.getServiceById(args.getInt("service_id")));
            if (iservice == null) {
                // With no service found, the activity finishes and the view is returned without
                // any fields or listeners set up.
                getActivity().finish();
                return view;
            } else {
                // The holder gets one copy and the service field another, so edits to the working
                // copy leave the baseline passed on save unchanged.
                serviceHolder.replaceIfSingle(((Service) iservice).copy());
                service = serviceHolder.getService().copy();
            }
        } else if (args.containsKey("event_service")) {
            // An event service is edited as deserialized from the arguments, without a second
            // copy, so the service field stays null.
            serviceHolder.replaceIfSingle((IService) args.getSerializable("event_service"));
        } else {
            throw new IllegalArgumentException("service_id or event_service_id is required by ServiceEditFragment");
        }

        nameInput = (EditText) view.findViewById(R.id.edit_service_name);
        timeView = (TextView) view.findViewById(R.id.edit_service_time);
        currencyView = (TextView) view.findViewById(R.id.edit_service_currency);
        // The currency shown is always the current master's, taken from GlobalData.
        currencyView.setHint(GlobalData.getInstance().getMaster().currency.name);
        descriptionInput = (EditText) view.findViewById(R.id.edit_service_description);
        onlineOrderingView = (TextView) view.findViewById(R.id.edit_service_online_ordering);
        providingTextView = (TextView) view.findViewById(R.id.edit_service_providing_text);

        // The picker is seeded with the text shown. The picked value is written to the entity and
        // shown formatted, and OK later checks this text, not the entity, for a zero duration.
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.instance.trackEvent("ServiceCreateFragment.TimePickerDialogFragment.start");
                TimePickerDialogFragment tpdf = TimePickerDialogFragment.newInstance(timeView.getText().toString());
                tpdf.listener = new TimePickerDialogFragment.TimePickListener() {
                    @Override
                    public void onPicked(float time) {
                        if (serviceHolder != null) {
                            // The picked time goes through setDuration. getDuration is what fills
                            // timeView when the screen opens.
                            serviceHolder.getEntity().setDuration(time);
                        }
                        if (timeView != null) {
                            timeView.setText(AppUtils.formatTime(time));
                        }
                    }
                };
                tpdf.show(getFragmentManager(), "1");
            }
        });

        costInput = (EditText) view.findViewById(R.id.edit_service_cost);
        // DecimalFilter limits what can be typed; the text is turned into an amount only on OK.
        costInput.setFilters(new InputFilter[]{new DecimalFilter()});
        specialityView = (TextView) view.findViewById(R.id.edit_service_speciality);

        view.findViewById(R.id.edit_service_speciality_layout).setOnClickListener(this);
        view.findViewById(R.id.edit_service_online_ordering_layout).setOnClickListener(this);
        portfolio = (PortfolioView) view.findViewById(R.id.service_portfolio);
        View portfolioHeader = view.findViewById(R.id.service_portfolio_header);

        // Screens opened with EXTRA_FROM_SESSION hide the specialization row, so the chooser
        // cannot be opened from them.
        if (getActivity() != null && getActivity().getIntent().hasExtra("EXTRA_FROM_SESSION")) {
            view.findViewById(R.id.edit_service_speciality_layout).setVisibility(View.GONE);
        }


        if (serviceHolder != null) {
            // The entity is passed as a method reference on serviceHolder rather than as a value,
            // so each call through it asks the holder again and sees later replacements.
            pickerHelper = new SpecializationPresenter(this, specialityView, serviceHolder::getEntity);

            nameInput.setText(serviceHolder.getEntity().getName(), TextView.BufferType.EDITABLE);
            timeView.setText(AppUtils.formatTime(serviceHolder.getEntity().getDuration()), TextView.BufferType.EDITABLE);
            costInput.setText(String.valueOf(serviceHolder.getEntity().getPrice()), TextView.BufferType.EDITABLE);
            descriptionInput.setText(serviceHolder.getEntity().getDescription());
            // Only a Service gets the visibility, providing and portfolio sections; an event
            // service has them hidden.
            if (serviceHolder.getEntity() instanceof ru.dalvetix.model.Service) {
                onlineOrderingView.setText(visibilityText(getContext(), serviceHolder.getService().visibility_state));
                providingTextView.setHint(
                        getString(R.string.create_service_provided_at)
                                + ": " + new Service.ProvidingParams(serviceHolder.getService()).getProvidedAtText(getContext()));
                view.findViewById(R.id.edit_service_providing_layout).setOnClickListener(this);

                portfolio.setType(4);
                portfolio.emptyView.setText(R.string.portfolio_empty_for_service);
                // The add action opens the photos screen with request code 4, whose result
                // replaces the service in onActivityResult.
                portfolio.setOnAddPortfolioListener(() -> {
                    ServicePhotosActivity.start(ServiceEditFragment.this, serviceHolder.getService(), 4);
                });
                portfolio.setPicturesList(SalonUtils.getServicePhotos(serviceHolder.getService()));
            } else {
                view.findViewById(R.id.edit_service_online_ordering_layout).setVisibility(View.GONE);
                view.findViewById(R.id.edit_service_providing_layout).setVisibility(View.GONE);
                portfolio.setVisibility(View.GONE);
                portfolioHeader.setVisibility(View.GONE);
            }
        }

        Button deleteButton = (Button) view.findViewById(R.id.edit_service_delete);
        // Nothing is deleted here; deletion waits for the dialog's positive answer to reach
        // DeleteHandler.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showConfirmDialog(getActivity(),
                        new DeleteHandler(ServiceEditFragment.this),
                        getResources().getString(R.string.alert_dialog_delete_service_title),
                        getResources().getString(R.string.alert_dialog_delete_service_msg),
                        getResources().getString(R.string.alert_dialog_yes),
                        getResources().getString(R.string.alert_dialog_no));
            }
        });

        // The action bar is replaced by a custom view whose OK and cancel buttons both route to
        // this fragment's onClick.
        final ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        final View customNav = inflater.inflate(R.layout.action_bar_edit_layout, null);
        actionBar.setCustomView(customNav);
        actionBar.setDisplayShowCustomEnabled(true);
        ((Button) customNav.findViewById(R.id.action_bar_button_ok)).setOnClickListener(this);
        ((Button) customNav.findViewById(R.id.action_bar_button_cancel)).setOnClickListener(this);

        // An event service cannot be renamed: the name field and its divider are hidden and a hint
        // is shown in their place.
        if (serviceHolder.getEntity() != null && EventService.class.isInstance(serviceHolder.getEntity())) {
            nameInput.setVisibility(View.GONE);
            view.findViewById(R.id.edit_service_name_divider).setVisibility(View.GONE);
            view.findViewById(R.id.edit_service_hint).setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks before onCreateView has created the holder.
        if (serviceHolder == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.action_bar_button_ok:
                String name = nameInput.getText().toString();
                // The name is written to the entity before the empty check, so an empty name stays
                // on the working copy while saving silently stops.
                serviceHolder.getEntity().setName(name);

                if (name.isEmpty()) {
                    return;
                }

                // Blocks saving when another of the master's services, including those from
                // ImagePicker, has exactly this name. The one whose id equals
                // getEntity().getServiceId() is skipped. Matching is case-sensitive.
                IService retrieved = AppUtils.findFirst(
                        AppUtils.filter(ImagePicker.convertList(ServiceIdExtractor.INSTANCE,
                                SalonUtils.getServicesForMaster(GlobalData.getInstance().getMaster()), Service.class),
                                service -> service.id != serviceHolder.getEntity().getServiceId()
                        ),
                        otherService -> otherService.name.equals(name)
                );

                if (retrieved != null) {
                    AppUtils.showAlert(getActivity(),
                            getResources().getString(R.string.new_session_wrong_time_alert_title),
                            getResources().getString(R.string.create_service_alert_used_name));
                } else {
                    String costValue = costInput.getText().toString();
                    // An empty or unparsable cost becomes zero instead of blocking the save. Price
                    // and description are set on the working copy even when a later check stops
                    // the save.
                    serviceHolder.getEntity().setPrice(AppUtils.parseAmount(costValue, BigDecimal.ZERO));
                    serviceHolder.getEntity().setDescription(descriptionInput.getText().toString());

                    // Duration is checked on the displayed text: empty or exactly "0:00" is
                    // rejected, and any other formatted time passes.
                    if (timeView.getText().toString().isEmpty() || timeView.getText().toString().equals("0:00")) {
                        AppUtils.showAlert(getActivity(),
                                getResources().getString(R.string.new_session_wrong_time_alert_title),
                                getResources().getString(R.string.create_service_alert_empty_time));
                    } else {
                        // Specialization is checked last; on failure the method returns without a
                        // result, and any feedback is left to pickerHelper.
                        if (!pickerHelper.validateSpecialization()) {
                            return;
                        }
                        if (Service.class.isInstance(serviceHolder.getEntity())) {
                            // Receives the id, the unedited copy from onCreateView and the edited
                            // copy.
                            ImagePicker.update(serviceHolder.getEntity().getServiceId(), service, serviceHolder.getService());

                            // A detached fragment has already had the update above applied but
                            // gets no result back.
                            if (getActivity() == null) {
                                break;
                            }

                            Intent intent = new Intent();
                            intent.putExtra("service_id", serviceHolder.getService().id);
                            getActivity().setResult(Activity.RESULT_FIRST_USER, intent);
                            getActivity().finish();
                        } else if (EventService.class.isInstance(serviceHolder.getEntity())) {
                            if (getActivity() == null) {
                                break;
                            }
                            Intent intent = new Intent();
                            // An event service is sent back whole as a Parcelable with RESULT_OK,
                            // while a Service is returned by id with RESULT_FIRST_USER.
                            intent.putExtra("event_service", (Parcelable) (EventService) serviceHolder.getEntity());
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    }
                }
                break;
            case R.id.action_bar_button_cancel:
                // Cancelling asks for confirmation first; ExitHandler closes the screen only on
                // the positive answer.
                AppUtils.showConfirmDialog(getActivity(),
                        new ExitHandler(ServiceEditFragment.this),
                        getResources().getString(R.string.alert_dialog_exit_title),
                        getResources().getString(R.string.alert_dialog_exit_msg),
                        getResources().getString(R.string.alert_dialog_yes),
                        getResources().getString(R.string.alert_dialog_no));
                break;
            case R.id.edit_service_speciality_layout:
                // The chooser opens for the entity's current group id, and its result comes back
                // through onActivityResult to pickerHelper.
                pickerHelper.openSpecializationChooser(serviceHolder.getEntity().getGroupId());
                break;
            case R.id.edit_service_online_ordering_layout:
                // onActivityResult matches request code 2 to store the chosen visibility.
                ServiceVisibilitySelectionActivity.startForResult(this, 2);
                break;
            case R.id.edit_service_providing_layout:
                // The current providing params are passed in, and request code 3 brings the chosen
                // ones back to applyProvidingParams.
                ServiceProvidingAtSelectionActivity.start(this, new Service.ProvidingParams(serviceHolder.getService()), 3);
                break;
        }
    }
}
