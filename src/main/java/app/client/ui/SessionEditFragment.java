/*
 * Builds one visit or busy block from screen arguments and a form, then sends it. onCreate picks
 * or makes event from sessionType and the arguments, and copies its start, duration and contact
 * into fields. onCreateView binds the views, the services and colour adapters, the stock section
 * and the photo list, and fills them from event. Picker screens answer in onActivityResult, which
 * updates contactHolder, servicesAdapter, addedItems or stockController. While the form is edited
 * only the fields and adapters change, never event itself. saveSession checks the form, has
 * buildEvent make a patch, and sends it through RequestManager or TransactionManager; the
 * callbacks it hands over receive the result.
 */
package app.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.leeloostore.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import app.analytics.Analytics;
import app.api.callbacks.RequestManager;
import app.calendar.sync.GoogleCalendarSync;
import app.stock.session.movement.SessionMovementsSection;
import app.storage.SalonUtils;
import app.transaction.TransactionManager;
import app.util.AppUtils;
import app.util.EventCache;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.EventService;
import ru.dalvetix.model.IService;
import ru.dalvetix.model.Photo;
import ru.dalvetix.model.Service;
import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.model.stock.StockItem;
import ru.dalvetix.screens.SessionActivity;
import ru.dalvetix.screens.customergroups.ContactSelectionActivity;
import ru.dalvetix.screens.discount.ServiceChooserActivity;
import ru.dalvetix.screens.stock.session.SessionMovementListActivity;
import ru.dalvetix.screens.stock.session.StockSelectionActivity;
import ru.dalvetix.screens.stock.session.StockSessionOperationActivity;
import ru.dalvetix.sync.offline.sync.contacts.ContactsHolder;
import ru.dalvetix.view.PortfolioView;

/**
 * Form that creates and edits a visit (client, services, date and time, price, colour, comment,
 * stock used and photos) or a busy block (the no-client box ticked). SessionActivity sets
 * sessionType: 1 new, 2 new from a contact, 3 edit, 4 busy-block edit, 5 new from a given event
 * (repeat). The form starts from a copy of event, so SessionActivity.confirmExit can compare the
 * two on exit.
 */
public class SessionEditFragment extends BaseFragment implements View.OnClickListener,
        PortfolioView.OnAddPictureListener, PortfolioView.OnPictureRemovedListener {

    /**
     * Request codes that onActivityResult switches on; each must differ from the others, or a
     * result would reach the wrong case.
     */
    public static final int REQUEST_CONTACT = 7301;
    public static final int REQUEST_SERVICES = 7302;
    public static final int REQUEST_PHOTO = 5;
    public static final int REQUEST_STOCK_SELECT = 3389;
    public static final int REQUEST_STOCK_OPERATION = 9350;
    public static final int REQUEST_MOVEMENT_EDIT = 1040;
    public static final int REQUEST_MOVEMENT_LIST = 1041;

    /**
     * Spinner items: 0 is "no colour", the last one opens the custom colour picker
     * (ColorSpinnerListener), the ones between are colour strings.
     */
    public static final String[] COLORS = {"", "#FFCDD2", "#FFF59D", "#C8E6C9", "#BBDEFB", "#E1BEE7", "#FFCC80", ""};

    public SessionActivity activity;
    /**
     * Read in onCreate, so it must be set before the fragment is created.
     */
    public int sessionType;
    /**
     * Set in saveSession before the time check, so a second tap on save returns at once while a
     * request is outstanding.
     */
    public boolean transactionPending;
    /**
     * The session as loaded (or as the new one starts). The form is written into a copy on save.
     */
    public Event event;
    /**
     * The inflated root; saveSession uses it to hide the keyboard.
     */
    public View contentView;

    /**
     * Hours as floats: 9.5 is 9:30, and the end is startSlot + duration. The pickers and
     * onServicesChanged change these, buildEvent copies them into the patch, and event keeps the
     * originals so updateSession can tell whether the session moved.
     */
    public float startSlot;
    public float duration;
    /**
     * Stays null until the user picks a date, so an untouched date counts as unchanged.
     */
    public Date selectedDate;

    /**
     * The current client; ContactPicker reads it on each call, and null means no client.
     */
    public ContactsHolder contactHolder;
    public ContactPicker contactPicker;
    public CheckBox noContactCheckBox;
    public EditText priceEdit;
    public EditText commentEdit;
    public View commentField;
    public View datePickerButton;
    public TextView dateText;
    public TextView startTimeView;
    public TextView endTimeView;
    public View addServiceButton;
    public ViewGroup servicesLayout;
    /**
     * Holds its own list, so removing rows leaves event.event_services as it was until save.
     */
    public EventServicesAdapter servicesAdapter;
    public Spinner colorSpinner;
    public ColorAdapter colorAdapter;
    public SessionMovementsSection stockController;
    /**
     * Photos picked in this form; they are uploaded at once and linked to the session by id.
     */
    public ArrayList<Photo> addedItems = new ArrayList<>();
    /**
     * Set to null in onDestroyView, so code that runs later must check it.
     */
    public PortfolioView itemList;
    /**
     * Set when the session may only be edited in Google Calendar (CalendarEventSubscriber).
     */
    public boolean menuHidden;

    @Override
    public String getScreenName() {
        return "SessionEditFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.instance.trackEvent("SessionEditFragment.start");

        // Busy-block edit without a found event is started with no arguments at all.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // Event.INVALID_ID when no id was passed, and then the lookups below find nothing.
        int eventId = args.getInt("event_id", Event.INVALID_ID);

        // An edit loads the stored event. If none is found a blank event is used, marked busy for
        // type 4 so the form opens in busy mode.
        if (sessionType == 3 || sessionType == 4) {
            event = SalonUtils.getEventById(eventId);
            if (event == null) {
                event = new Event();
                if (sessionType == 4) {
                    event.kind = Event.EventType.busy;
                }
            }
        } else {
            event = new Event();
            // Milliseconds of the wanted day; a missing or zero value means today, and startOfDay
            // drops the time of day.
            long dateTime = args.getLong("date", 0);
            event.date = AppUtils.startOfDay(dateTime > 0 ? new Date(dateTime) : new Date());
            float startTime = args.getFloat("start_time", Event.INVALID_TIME);

            // Only type 5 copies another event; for other types source stays null.
            Event source = sessionType == 5 ? SalonUtils.getEventById(eventId) : null;
            if (source != null) {
                // A repeated session takes over everything but the day.
                event.contact = source.contact;
                event.customer_id = source.customer_id;
                event.duration = source.duration;
                event.color = source.color;
                event.comment = source.comment;
                // Each service is cloned so that editing this session leaves the source's services
                // alone.
                for (EventService service : source.event_services) {
                    event.event_services.add((EventService) service.clone());
                }
                // A start_time argument wins over the source's own start.
                if (startTime == Event.INVALID_TIME) {
                    startTime = source.start_slot;
                }
            }

            // At 14:20 HOUR_OF_DAY is 14, giving 15; at 23:10 it would be 24 and is capped at 23.
            if (startTime == Event.INVALID_TIME) {
                // Without a given time the next full hour is offered.
                startTime = Math.min(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1, 23);
            }
            event.start_slot = startTime;

            // A contact_id argument replaces any contact taken from a source event.
            if (args.containsKey("contact_id")) {
                event.contact = SalonUtils.getContact(args.getInt("contact_id"));
            }
            if (args.containsKey("event_service")) {
                event.event_services.add((EventService) args.getSerializable("event_service"));
            }
            if (args.getSerializable("event_service_list") != null) {
                // The wizard hands over its picked Service items under this key.
                for (Object item : (List<?>) args.getSerializable("event_service_list")) {
                    // Items that are not EventService yet are wrapped through the IService
                    // constructor.
                    event.event_services.add(item instanceof EventService ? (EventService) item : new EventService((IService) item));
                }
            }
            if (args.containsKey("new_non_working")) {
                event.kind = Event.EventType.busy;
            }
            // With no duration the services set it: 0.5 and 1 hour give 1.5, and no services give
            // the fallback of 1.
            if (event.duration <= 0) {
                event.duration = servicesDuration(event.event_services);
            }
        }

        // The form edits these copies, while event keeps the loaded values.
        startSlot = event.start_slot;
        duration = event.duration;
        // Without a contact on the event, contactHolder stays null and the client row starts
        // empty.
        if (event.contact != null) {
            contactHolder = new ContactsHolder(this, event.contact);
            // The stored contact is shown at once and refreshed from the server.
            if (event.contact.id > 0) {
                RequestManager.getInstance().getContact(event.contact.id, new ContactLoadCallback(this));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_edit_session, container, false);

        noContactCheckBox = (CheckBox) contentView.findViewById(R.id.edit_session_no_contact);
        contactPicker = new ContactPicker((TextView) contentView.findViewById(R.id.edit_session_contact));
        servicesLayout = (ViewGroup) contentView.findViewById(R.id.edit_session_services);
        addServiceButton = contentView.findViewById(R.id.edit_session_add_service);
        datePickerButton = contentView.findViewById(R.id.edit_session_date);
        // The date button is itself the text view that shows the date.
        dateText = (TextView) datePickerButton;
        startTimeView = (TextView) contentView.findViewById(R.id.edit_session_start_time);
        endTimeView = (TextView) contentView.findViewById(R.id.edit_session_end_time);
        priceEdit = (EditText) contentView.findViewById(R.id.edit_session_price);
        commentEdit = (EditText) contentView.findViewById(R.id.edit_session_comment);
        commentField = commentEdit;
        colorSpinner = (Spinner) contentView.findViewById(R.id.edit_session_color);
        itemList = (PortfolioView) contentView.findViewById(R.id.edit_session_portfolio);

        // Given a copy, so the adapter's adds and removals stay out of event.
        servicesAdapter = new EventServicesAdapter(new ArrayList<>(event.event_services));
        // Every notifyDataSetChanged from the adapter rebuilds the service rows.
        servicesAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                showServices();
            }
        });
        showServices();

        colorAdapter = new ColorAdapter(event.getParsedColor());
        colorSpinner.setAdapter(colorAdapter);
        // Shows the stored colour; without animation, since the list is only being filled.
        colorSpinner.setSelection(colorAdapter.positionOf(event.color), false);
        // Set after the first layout, so showing the stored colour does not reach the listener
        // (on the custom item that would open the colour picker).
        colorSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout fires again on each layout pass, so the listener removes itself
                // and the spinner listener is set only once.
                colorSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                colorSpinner.setOnItemSelectedListener(new ColorSpinnerListener(SessionEditFragment.this));
            }
        });

        commentEdit.setText(event.getTrimmedComment());
        BigDecimal price = event.getPrice();
        // A zero price leaves the field empty; toPlainString avoids forms such as 1E+3.
        priceEdit.setText(price.signum() == 0 ? "" : price.toPlainString());

        // onClick tells these views apart by id.
        contactPicker.nameView.setOnClickListener(this);
        addServiceButton.setOnClickListener(this);
        datePickerButton.setOnClickListener(this);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);

        // The box starts from the event's kind, before the listener is attached, so this
        // setChecked does not call updateMode; updateMode is called directly below.
        noContactCheckBox.setChecked(event.getKindOrDefault() == Event.EventType.busy);
        // Only a new entry can switch between a visit and a busy block.
        noContactCheckBox.setEnabled(sessionType != 3 && sessionType != 4);
        noContactCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateMode();
            }
        });

        // The stock section gets its views and event here, before updateMode below calls
        // updateSection on it.
        stockController = new SessionMovementsSection();
        stockController.fragment = this;
        // A session not saved yet collects its movements until it is (no event in the section).
        stockController.event = (sessionType == 3 || sessionType == 4) ? event : null;
        stockController.sectionLayout = (ViewGroup) contentView.findViewById(R.id.edit_session_stock_section);
        stockController.movementsLayout = (ViewGroup) contentView.findViewById(R.id.edit_session_stock_movements);
        stockController.newEventView = contentView.findViewById(R.id.edit_session_stock_new);
        stockController.footerView = contentView.findViewById(R.id.edit_session_stock_footer);
        stockController.actionText = (TextView) contentView.findViewById(R.id.edit_session_stock_action);

        itemList.setOnAddPortfolioListener(this);
        itemList.setOnRemoveFromPortfolioListener(this);
        // A busy block ignores its photo list: buildEvent sends images only for visits.
        itemList.setType(2);
        itemList.emptyView.setText(R.string.portfolio_empty);
        // Photos already on the server appear first; new ones are appended by REQUEST_PHOTO.
        if (event.images_links != null) {
            itemList.setPicturesList(event.images_links);
        }

        // These run last because they read the views, adapters and stockController set above.
        updateContact();
        updateTime();
        updateMode();

        // Sessions linked to Google Calendar are fetched there; ones made elsewhere become
        // read-only (CalendarEventSubscriber).
        if ((sessionType == 3 || sessionType == 4) && !TextUtils.isEmpty(event.getGoogleCalendarId())
                && GoogleCalendarSync.sharedInstance != null && GoogleCalendarSync.sharedInstance.isSyncEnabled()) {
            // EventsSubscribe runs on the io scheduler and CalendarEventSubscriber gets its result
            // on the main thread.
            Observable.create(new EventsSubscribe(this, event))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CalendarEventSubscriber(this));
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Upload callbacks check itemList for null once the views are gone.
        itemList = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Cleared first so earlier items do not remain; with menuHidden set the screen has no save
        // action.
        menu.clear();
        if (!menuHidden) {
            inflater.inflate(R.menu.edit_session, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            saveSession();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // The ids are those of the views registered in onCreateView; each picker's answer arrives
        // in onActivityResult.
        switch (view.getId()) {
            case R.id.edit_session_contact:
                ContactSelectionActivity.start(this, REQUEST_CONTACT);
                break;
            case R.id.edit_session_add_service:
                startActivityForResult(new Intent(getActivity(), ServiceChooserActivity.class), REQUEST_SERVICES);
                break;
            case R.id.edit_session_date:
                showDatePicker();
                break;
            case R.id.edit_session_start_time:
                showTimePicker(true);
                break;
            case R.id.edit_session_end_time:
                showTimePicker(false);
                break;
        }
    }

    @Override
    public void onAddClicked() {
        // The chosen image comes back to onActivityResult as REQUEST_PHOTO.
        AppUtils.pickImage(this, REQUEST_PHOTO);
    }

    @Override
    public void onRemoved(int offset, int id, String photo) {
        // Photos without a server id live only in addedItems, matched by their photo string.
        if (id <= 0) {
            for (int i = 0; i < addedItems.size(); ++i) {
                if (addedItems.get(i).photo.equals(photo)) {
                    addedItems.remove(i);
                    return;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing intent changes nothing, whatever the request code.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CONTACT: {
                // The contact is shown from local storage when found there, and a fresh copy is
                // requested from the server either way.
                int contactId = data.getIntExtra("contact_id", 0);
                Contact contact = SalonUtils.getContact(contactId);
                if (contact != null) {
                    contactHolder = new ContactsHolder(this, contact);
                    updateContact();
                }
                RequestManager.getInstance().getContact(contactId, new ContactLoadCallback(this));
                break;
            }
            case REQUEST_SERVICES: {
                ArrayList<EventService> picked = new ArrayList<>();
                if (data.hasExtra("event_service_list")) {
                    picked.addAll((List<EventService>) data.getSerializableExtra("event_service_list"));
                } else if (data.hasExtra("services")) {
                    // A service created from the chooser comes back on its own.
                    picked.add(new EventService((Service) data.getParcelableExtra("services")));
                }
                // addServices rebuilds the rows through the observer, then onServicesChanged
                // resets the duration and price.
                servicesAdapter.addServices(picked);
                onServicesChanged();
                break;
            }
            case REQUEST_PHOTO: {
                Uri uri = data.getData();
                // A picker answer without a uri adds no photo and starts no upload.
                if (uri == null) {
                    AppUtils.showToast(getActivity(), R.string.choose_image_error);
                    return;
                }
                Photo photo = new Photo();
                photo.setPhoto(uri.toString());
                // TEMPORARY_ID marks a photo not yet uploaded; saveSession leaves it out of images.
                photo.id = Photo.TEMPORARY_ID;
                // Shown and tracked at once, before the upload finishes;
                // SessionPhotoUploadCallback handles the outcome.
                itemList.addPicture(photo, -1);
                addedItems.add(photo);
                RequestManager.getInstance().postImage(photo, new SessionPhotoUploadCallback(this, photo));
                break;
            }
            case REQUEST_STOCK_SELECT: {
                // The chosen item opens the operation screen, whose result returns as
                // REQUEST_STOCK_OPERATION.
                StockItem stockItem = data.getParcelableExtra(StockSelectionActivity.EXTRA_STOCK_ITEM);
                StockSessionOperationActivity.start(this, stockItem, StockSelectionActivity.getOperationType(data), null, REQUEST_STOCK_OPERATION);
                break;
            }
            case REQUEST_STOCK_OPERATION: {
                // Kept until the session is saved (SessionMovementsSection.saveMovements).
                stockController.pendingMovements.add(StockSessionOperationActivity.getMovement(data));
                stockController.showMovements();
                break;
            }
            case REQUEST_MOVEMENT_EDIT: {
                MovementItem movement = StockSessionOperationActivity.getMovement(data);
                // The first pending movement with the same stock item and operation type is
                // replaced, or removed when the result carries the removed extra. Without a match
                // the list stays as it is.
                ListIterator<MovementItem> iterator = stockController.pendingMovements.listIterator();
                while (iterator.hasNext()) {
                    MovementItem pending = iterator.next();
                    if (pending.stock_item_id == movement.stock_item_id && pending.operation_type == movement.operation_type) {
                        if (data.hasExtra("StockOperationActivity.EXTRA_REMOVED")) {
                            iterator.remove();
                        } else {
                            iterator.set(movement);
                        }
                        break;
                    }
                }
                stockController.showMovements();
                break;
            }
            case REQUEST_MOVEMENT_LIST: {
                // updateSection reads the saved session's movements back into eventMovements.
                stockController.event.stock_movements = new ArrayList<>(SessionMovementListActivity.getMovements(data));
                stockController.eventMovements.clear();
                stockController.updateSection(true);
                break;
            }
        }
    }

    /**
     * Shows the picked contact; also called by ContactLoadCallback when the server copy arrives.
     */
    public void updateContact() {
        // The contact request starts in onCreate, so its answer can arrive before onCreateView has
        // built the picker.
        if (contactPicker == null) {
            return;
        }
        Contact contact = contactPicker.getContact();
        contactPicker.nameView.setText(contact != null ? contact.getDisplayName() : "");
    }

    /**
     * Switches the form between a visit and a busy block: a busy block has no client, services,
     * price, colour, stock or photos.
     */
    public final void updateMode() {
        // The comment, date and times stay visible in both modes.
        boolean busy = noContactCheckBox.isChecked();
        int visibility = busy ? View.GONE : View.VISIBLE;
        contactPicker.nameView.setVisibility(visibility);
        servicesLayout.setVisibility(visibility);
        addServiceButton.setVisibility(visibility);
        priceEdit.setVisibility(visibility);
        colorSpinner.setVisibility(visibility);
        itemList.setVisibility(visibility);
        // The stock section is told to hide for busy blocks and show for visits.
        stockController.updateSection(!busy);
    }

    /**
     * The end shown is startSlot + duration: a start of 10 and a duration of 1.5 give 11.5,
     * formatted by AppUtils.formatTime.
     */
    public final void updateTime() {
        dateText.setText(AppUtils.formatDate(getSelectedDay()));
        startTimeView.setText(AppUtils.formatTime(startSlot));
        endTimeView.setText(AppUtils.formatTime(startSlot + duration));
    }

    /**
     * The picked day if there is one, otherwise the event's own day.
     */
    public final Date getSelectedDay() {
        return selectedDate != null ? selectedDate : event.date;
    }

    /**
     * Rebuilds every row from scratch, passing no view to reuse, so each row is inflated again. A
     * tap on a row asks before it removes that service.
     */
    public final void showServices() {
        servicesLayout.removeAllViews();
        for (int i = 0; i < servicesAdapter.getCount(); i++) {
            View row = servicesAdapter.getView(i, null, servicesLayout);
            final EventService service = servicesAdapter.getItem(i);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.alert_dialog_delete_service_title)
                            .setMessage(R.string.alert_dialog_delete_service_msg)
                            .setNegativeButton(R.string.alert_dialog_no, null)
                            .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removing notifies the observer, which rebuilds the rows;
                                    // onServicesChanged then fixes the duration and price.
                                    servicesAdapter.removeService(service);
                                    onServicesChanged();
                                }
                            })
                            .show();
                }
            });
            servicesLayout.addView(row);
        }
    }

    /**
     * The duration and price follow the picked services while they add up to something.
     */
    public final void onServicesChanged() {
        // servicesDuration never returns zero, so any non-empty list replaces the duration: 0.5
        // and 1 hour give 1.5, and services of zero hours give 1.
        ArrayList<EventService> services = servicesAdapter.getServices();
        float servicesDuration = servicesDuration(services);
        if (!services.isEmpty() && servicesDuration > 0) {
            duration = servicesDuration;
            updateTime();
        }
        // Services with no price count as zero: prices of 500 and none give 500.
        BigDecimal price = BigDecimal.ZERO;
        for (EventService service : services) {
            price = price.add(service.price != null ? service.price : BigDecimal.ZERO);
        }
        // Overwrites anything typed in the price field; with no services the sum is 0 and the
        // field is cleared.
        priceEdit.setText(price.signum() == 0 ? "" : price.toPlainString());
    }

    /**
     * Sums the durations in hours: [0.5, 1.0] gives 1.5; an empty list or a zero sum gives 1.
     */
    public static float servicesDuration(List<EventService> services) {
        float sum = 0;
        for (EventService service : services) {
            sum += service.duration;
        }
        return sum > 0 ? sum : 1f;
    }

    public final void showDatePicker() {
        // Opens on the day now chosen; Calendar and DatePickerDialog both count months from 0, so
        // the values pass straight through.
        Calendar calendar = AppUtils.toCalendar(getSelectedDay());
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // getInstance carries the current time of day, which startOfDay then removes.
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, dayOfMonth);
                selectedDate = AppUtils.startOfDay(picked.getTime());
                updateTime();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * The start keeps the duration; the end changes the duration and must lie after the start.
     */
    public final void showTimePicker(final boolean start) {
        // Whole minutes for the dialog: start 9.5 and duration 1.25 give an end of 10.75, so 645
        // minutes and 10:45. An end of 24.5 gives 1470 minutes and opens at 00:30 through the %
        // 24.
        float hours = start ? startSlot : startSlot + duration;
        int minutes = Math.round(hours * 60);
        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // 14:45 becomes 14.75. A new start keeps the duration, so the end moves with it.
                float picked = hourOfDay + minute / 60f;
                if (start) {
                    startSlot = picked;
                } else if (picked > startSlot) {
                    duration = picked - startSlot;
                } else {
                    AppUtils.showToast(getActivity(), R.string.error_message_error_422_start_and_end_dates_invalid);
                    return;
                }
                updateTime();
            }
        }, (minutes / 60) % 24, minutes % 60, true).show();
    }

    /**
     * "#RRGGBB" of the chosen colour, "#000000" when none is chosen.
     */
    public String getColorHex() {
        // The mask drops alpha and %06X pads to six digits: 0xFFFFCDD2 gives "#FFCDD2", and 0
        // gives "#000000".
        return String.format("#%06X", 0xFFFFFF & colorAdapter.selectedColor);
    }

    /**
     * Checks the form, writes it into a copy of event and sends it: new entries are created on the
     * server, edits go through a Google Calendar transaction while sync is on. Visits are checked
     * for a free time first (WrongTimeCallback).
     */
    public final void saveSession() {
        // Returns while a send is outstanding or once the fragment is detached.
        if (transactionPending || getActivity() == null) {
            return;
        }
        AppUtils.hideKeyboard(getActivity(), contentView);

        final boolean busy = noContactCheckBox.isChecked();
        // A visit needs a client and at least one service; a busy block skips both checks.
        if (!busy) {
            if (contactPicker.getContact() == null) {
                AppUtils.showToast(getActivity(), R.string.choose_customer_title);
                return;
            }
            if (servicesAdapter.getServices().isEmpty()) {
                AppUtils.showToast(getActivity(), R.string.new_session_wrong_time_empty_services);
                return;
            }
        }

        // Built before validation, so changes made to the form while the check runs do not reach
        // what is sent.
        final Event patch = buildEvent(busy);
        final boolean exists = sessionType == 3 || sessionType == 4;
        transactionPending = true;

        // Runs at once for busy blocks, or later from WrongTimeCallback after the time check;
        // either way it sets the flag again when it runs.
        Runnable send = new Runnable() {
            @Override
            public void run() {
                transactionPending = true;
                // Saved sessions go to updateSession, new busy blocks to postEventNonWorking, and
                // new visits to postEventToMaster, each with its own callback.
                if (exists) {
                    updateSession(patch);
                } else if (busy) {
                    RequestManager.getInstance().postEventNonWorking(patch, true, new EventCreateCallback(SessionEditFragment.this));
                } else {
                    RequestManager.getInstance().postEventToMaster(0, patch, null, null, true, new SessionCreateCallback(SessionEditFragment.this));
                }
            }
        };

        if (busy) {
            send.run();
        } else {
            // WrongTimeCallback gets send and decides when it runs.
            RequestManager.getInstance().validateEvent(patch, new WrongTimeCallback(this, send));
        }
    }

    public final void updateSession(Event patch) {
        // With calendar sync on, edits go through TransactionManager; otherwise putEvent is called
        // directly.
        if (GoogleCalendarSync.sharedInstance != null && GoogleCalendarSync.sharedInstance.isSyncEnabled()) {
            // A session moves when its day, start or duration changes: the same day with the start
            // going from 10 to 11 counts as moved, so SessionSaveTask gets the old event as well
            // as the patch.
            boolean moved = !AppUtils.isSameDay(patch.date, event.date) || patch.start_slot != event.start_slot
                    || patch.duration != event.duration;
            TransactionManager.instance.submit(moved ? new SessionSaveTask(this, event, patch, null) : new SessionEditSaveTask(this, patch, null));
        } else {
            // A type 4 edit is answered by EventCreateCallback, other edits by
            // SessionUpdateCallback.
            RequestManager.getInstance().putEvent(patch, false, true, null, null, sessionType == 4 ? new EventCreateCallback(this) : new SessionUpdateCallback(this));
        }
    }

    /**
     * A copy of event carrying the form's values.
     */
    public final Event buildEvent(boolean busy) {
        // The patch starts fresh; the fields the form does not edit are copied from event so the
        // server gets them as they were.
        Event patch = new Event();
        patch.id = event.id;
        patch.master_id = event.master_id;
        patch.state = event.state;
        patch.google_calendar_event_id = event.google_calendar_event_id;
        patch.remind_start_settings_for_customer = event.remind_start_settings_for_customer;
        patch.remind_start_settings_for_master = event.remind_start_settings_for_master;
        patch.received_money = event.received_money;
        patch.stock_movements = event.stock_movements;
        // The kind follows the checkbox; a busy patch leaves contact, services, colour and images
        // as a new Event has them.
        patch.kind = busy ? Event.EventType.busy : Event.EventType.event;
        patch.date = getSelectedDay();
        patch.start_slot = startSlot;
        patch.duration = duration;
        patch.comment = commentEdit.getText().toString();

        if (!busy) {
            patch.contact = contactPicker.getContact();
            patch.customer_id = event.customer_id;
            patch.event_services = servicesAdapter.getServices();
            // A selected colour of 0 sends no colour rather than "#000000".
            patch.color = colorAdapter.selectedColor == 0 ? null : getColorHex();
            // A price other than the one the session shows is kept as the received money.
            BigDecimal price = AppUtils.parseAmount(priceEdit.getText().toString(), BigDecimal.ZERO);
            if (price.compareTo(event.getPrice()) != 0) {
                patch.received_money = price;
            }

            // Ids in the photo list's current order, including server photos left after removals.
            ArrayList<Integer> ids = itemList.getIds();
            ListIterator<Integer> iterator = ids.listIterator();
            while (iterator.hasNext()) {
                // Uploads still in flight have no server id yet.
                if (iterator.next() == Photo.TEMPORARY_ID) {
                    iterator.remove();
                }
            }
            // Only ids of finished uploads link photos to the session.
            patch.images = ids;
        }
        return patch;
    }

    /**
     * Runs once the session is stored, before the screen moves on: the day is reloaded in the
     * calendar and a new visit is counted for analytics.
     */
    public static void requireSession(SessionEditFragment fragment) {
        // Clears the cached calendar day of fragment.event's date, so that day is loaded again.
        if (fragment.event != null) {
            EventCache.getInstance().invalidateCache(fragment.event.date);
        }
        // Every type other than 3 and 4 counts as a created appointment.
        if (fragment.sessionType != 3 && fragment.sessionType != 4) {
            Analytics.AnalyticsEvent.BrowseCreateAppointment.sendEventWithValue("true");
        }
    }

    /**
     * A new session is shown in the session screen; a busy block closes it.
     */
    public void onSaveSuccess() {
        // A detached fragment has no activity to update, so nothing happens.
        if (getActivity() == null) {
            return;
        }
        // The caller of the session screen receives RESULT_OK.
        getActivity().setResult(Activity.RESULT_OK);
        // A visit shown in a SessionActivity is handed over and opened by id; a busy block or any
        // other host finishes.
        if (event.getKindOrDefault() != Event.EventType.busy && getActivity() instanceof SessionActivity) {
            SessionActivity sessionActivity = (SessionActivity) getActivity();
            sessionActivity.event = event;
            sessionActivity.startViewSession(event.id);
        } else {
            getActivity().finish();
        }
    }

    /**
     * The client row: shows the held contact and opens the contact list on click.
     */
    public class ContactPicker {
        /**
         * Its id is edit_session_contact, which onClick uses to open the contact list.
         */
        public final TextView nameView;

        public ContactPicker(TextView nameView) {
            this.nameView = nameView;
        }

        public Contact getContact() {
            // Reads the fragment's contactHolder on each call, so replacing the holder changes the
            // result without touching the picker.
            return contactHolder != null ? contactHolder.getContact() : null;
        }
    }

    /**
     * The session's services, one row each (name, duration and price).
     */
    public class EventServicesAdapter extends BaseAdapter {
        /**
         * The list passed in is used as is; onCreateView passes it a copy of the event's services.
         */
        public final ArrayList<EventService> services;

        public EventServicesAdapter(ArrayList<EventService> services) {
            this.services = services;
        }

        public ArrayList<EventService> getServices() {
            // A copy each time, so a patch built from it leaves the rows as they are.
            return new ArrayList<>(services);
        }

        public void addServices(List<EventService> added) {
            // Duplicates are kept; picking the same service twice shows it twice.
            services.addAll(added);
            notifyDataSetChanged();
        }

        public void removeService(EventService service) {
            // List.remove drops the first element equal to the service.
            services.remove(service);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return services.size();
        }

        @Override
        public EventService getItem(int position) {
            return services.get(position);
        }

        @Override
        public long getItemId(int position) {
            return services.get(position).service_id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given; showServices always passes null.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            EventService service = getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(service.name);
            ((TextView) view.findViewById(android.R.id.text2)).setText(AppUtils.formatTime(service.duration)
                    + "  " + AppUtils.formatPrice(service.price, service.currency_name));
            return view;
        }
    }

    /**
     * Colour swatches for colorSpinner; selectedColor is the colour the session gets (0 = none).
     */
    public class ColorAdapter extends BaseAdapter {
        /**
         * An ARGB int; 0 means no colour. getColorHex and buildEvent read it at save.
         */
        public int selectedColor;

        public ColorAdapter(int selectedColor) {
            this.selectedColor = selectedColor;
        }

        /**
         * A colour that is not one of the presets is shown on the last (custom) item.
         */
        public int positionOf(String color) {
            // No colour string, or a colour whose RGB part is zero, selects "no colour" at
            // position 0.
            if (TextUtils.isEmpty(color) || (selectedColor & 0x00FFFFFF) == 0) {
                return 0;
            }
            // The loop skips the two empty entries at the ends: "#FFF59D" gives 2, while "#123456"
            // matches none and gives the last, custom position.
            for (int i = 1; i < COLORS.length - 1; i++) {
                if (COLORS[i].equalsIgnoreCase(color)) {
                    return i;
                }
            }
            return COLORS.length - 1;
        }

        @Override
        public int getCount() {
            return COLORS.length;
        }

        @Override
        public String getItem(int position) {
            return COLORS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            int color;
            // Position 0 is transparent with "—", the last shows the selected colour (light grey
            // if none) with "…", and the others parse their preset string.
            if (position == 0) {
                color = Color.TRANSPARENT;
            } else if (position == COLORS.length - 1) {
                color = selectedColor != 0 ? selectedColor : Color.LTGRAY;
            } else {
                color = Color.parseColor(COLORS[position]);
            }
            view.setBackgroundColor(color);
            view.setText(position == 0 ? "—" : position == COLORS.length - 1 ? "…" : "");
            return view;
        }
    }
}
