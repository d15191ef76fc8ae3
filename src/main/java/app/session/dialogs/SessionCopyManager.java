/*
 * Drives the menus on schedule events: copying an event, pasting it into a nearby slot, cancelling
 * it and toggling open slots. The copy lives in the static copiedEvent, so a copy taken from one
 * menu is read later by showInsertSlotsMenu. Pasting a client session checks it with validateEvent
 * through ConflictResponseCallback before SessionSaveRunnable posts it, while non-working blocks
 * are posted directly. Cancelling uses the Google Calendar transaction queue when sync is on and
 * the server cancel action otherwise. A reject-reason screen can sit in between, and
 * onActivityResult resumes after it.
 */
package app.session.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.api.callbacks.RequestManager;
import app.calendar.sync.GoogleCalendarSync;
import app.master.sms.MasterReminderScheduler;
import app.schedule.DateHolder;
import app.sms2.SmsServiceManager;
import app.storage.SalonUtils;
import app.transaction.TransactionManager;
import app.transaction.googlesync.CancelEventTransaction;
import app.util.AppUtils;
import app.util.CountryData;
import app.util.EventCache;

import com.leeloostore.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.EventService;
import ru.dalvetix.model.Master;
import com.activeandroid.Model;

public class SessionCopyManager {

    /**
     * Resumes a deletion that went through EventRejectReasonActivity. Only request code 3823, the
     * one DeleteSessionListener opens it with, is handled, and only with RESULT_OK and non-null
     * data.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode != 3823) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        // The id comes back as the event_id extra. A missing id defaults to -1, and any value not
        // above zero is skipped, as is an id with no stored event.
        final int eventId = data.getIntExtra("event_id", -1);
        if (eventId > 0) {
            final Event event = SalonUtils.getEventById(eventId);
            if (event != null) {
                saveEvent(event);
            }
        }
    }

    /**
     * Static, so a copy made from one menu survives until a later paste. Pasting does not clear
     * it, so one copy can be inserted several times.
     */
    public static Event copiedEvent;

    /**
     * The most recently shown menu dialog. Item clicks dismiss it through this field, so opening a
     * new menu replaces the reference.
     */
    public Dialog dialog;

    /**
     * Single shared instance; DeleteSessionListener and the callbacks receive it as owner.
     */
    public static SessionCopyManager instance = new SessionCopyManager();

    public boolean hasCopiedEvent() {
        return copiedEvent != null;
    }

    /**
     * Plain text list for the menu actions, with one row per string.
     */
    public class SessionActionAdapter extends BaseAdapter {
        public String[] items;

        public SessionActionAdapter(String[] items) {
            this.items = items;
        }

        @Override public int getCount() {
            return items.length;
        }

        @Override public Object getItem(int position) {
            return items[position];
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as it is. Otherwise simple_list_item_1 is inflated, whose
            // root is a TextView, which the cast below relies on.
            if (convertView == null && parent.getContext() != null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            }

            TextView label = (TextView) convertView;
            label.setText(items[position]);

            return convertView;
        }
    }

    /**
     * Created with the looper of the thread that builds the singleton, and used to defer the local
     * clean-up after a cancel.
     */
    public Handler handler = new Handler();

    /**
     * Cancels an event, and a null event does nothing. With Google Calendar sync on, a
     * CancelEventTransaction is queued and the local model is deleted only after it succeeds.
     * Otherwise the server cancel action is posted.
     */
    public final void saveEvent(final Event event) {
        if (event != null) {

            if (GoogleCalendarSync.sharedInstance.isSyncEnabled()) {
                TransactionManager.instance.submit(new CancelEventTransaction(event) {
                    @Override public void onSuccess() {
                        super.onSuccess();
                        SalonUtils.deleteModel((Model) event);
                    }
                });
            } else {
                RequestManager.getInstance().postEventAction(event, new Callback() {
                    @Override
                    public void success(Object result, Response response) {
                        final Event updatedEvent = (Event) result;
                        // The local clean-up runs 50 ms later on the handler. It deletes the
                        // model, resyncs the SMS dispatch schedule, invalidates the cached day,
                        // notifies listeners of that date through EventBus and hands the updated
                        // event to the reminder scheduler.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (updatedEvent != null) {
                                    SalonUtils.deleteModel((Model) updatedEvent);
                                    SmsServiceManager.instance.syncDispatchSchedule();
                                    EventCache.getInstance().invalidateCache(updatedEvent.date);
                                    EventBus.getDefault().post(new DateHolder(updatedEvent.date));
                                    MasterReminderScheduler.instance.scheduleEvent(updatedEvent);
                                }
                            }
                        }, 50);

                    }

                    // Failures are ignored, and the event stays as it was locally.
                    @Override
                    public void failure(RetrofitError error) {
                    }
                }, RequestManager.EventAction.CANCEL);
            }

        }
    }

    /**
     * Fills the event summary view. A non-working block shows its trimmed comment, or a default
     * title when the comment is blank. A session shows the contact name when set, its services and
     * their total price, and makes last_session_layout visible. For blocks, the subtitle and cost
     * views are left untouched.
     */
    public final void bindEventInfo(Event event, View view) {
        // session title
        TextView tvSessionTitle = (TextView) view.findViewById(R.id.client_session_title);
        if (event.getKindOrDefault() == Event.EventType.busy) {
            if (TextUtils.isEmpty(event.getTrimmedComment().trim())) {
                tvSessionTitle.setText(R.string.non_working_time_title);
            } else {
                tvSessionTitle.setText(event.getTrimmedComment().trim());
            }
        } else {
            if (event.contact != null) {
                tvSessionTitle.setText(event.contact.getName().trim());
            }
            // session subtitle
            String serviceNames = "";
            // Each name gets a leading separator, which substring(2) then removes: services Cut
            // and Color give ", Cut, Color" and then "Cut, Color". With no services, the literal
            // "empty" is shown.
            for (EventService service : event.event_services) {
                serviceNames += ", " + service.name;
            }
            serviceNames = serviceNames.isEmpty() ? "empty" : serviceNames.substring(2);
            TextView tvSessionSubtitle = (TextView) view.findViewById(R.id.client_session_subtitle);
            tvSessionSubtitle.setText(serviceNames);
            // cost
            TextView tvSessionCost = (TextView) view.findViewById(R.id.client_session_subtitle_cost);
            // Prices are summed as BigDecimal starting from zero, so an event with no services
            // shows a zero amount in the event's currency.
            BigDecimal fullCost = BigDecimal.ZERO;
            for (EventService service : event.event_services) {
                fullCost = fullCost.add(service.price);
            }
            String cost = AppUtils.formatPrice(view.getContext(), fullCost, event.getCurrencyName());
            tvSessionCost.setText(cost);
            view.findViewById(R.id.last_session_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offers to paste the copied event into the clicked slot or one of its neighbours. Nothing
     * happens without an activity or a copied event.
     */
    public void showInsertSlotsMenu(final Activity activity, final Master master, final Date date, final int clickedSlot) {
        if (activity != null && copiedEvent != null) {

            final ArrayList<String> items = new ArrayList<>();
            final ArrayList<Integer> slots = new ArrayList<>();
            // Candidates run from one slot before to one slot after the clicked slot, clipped to
            // zero and to 24 / CountryData.ratio. Clicking slot 5 gives 4, 5 and 6, and clicking
            // slot 0 gives 0 and 1. Labels show each slot multiplied by the ratio.
            for (float i = Math.max(0, clickedSlot - 1); i < Math.min(24f / CountryData.ratio, clickedSlot + 2); i++) {
                items.add(activity.getString(R.string.insert_into, AppUtils.formatTime(i * CountryData.ratio)));
                slots.add((int) i);
            }
            // One extra entry holds Cancel at index items.size(), and the click handler recognises
            // it by that position.
            String[] itemsArray = new String[items.size() + 1];

            for (int i = 0; i < items.size(); i++) {
                itemsArray[i] = items.get(i);
            }
            itemsArray[items.size()] = activity.getString(R.string.cancel);

            dialog = new AlertDialog.Builder(activity)
                    .setTitle(copiedEvent.getKindOrDefault() == Event.EventType.busy ? R.string.insert_busy : R.string.insert_session)
                    .setView(initView(activity, copiedEvent, itemsArray, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Any row other than Cancel pastes into the matching slot, and every
                            // choice then dismisses the menu.
                            if (position != items.size()) {
                                saveEvent(copiedEvent, master, date, slots.get(position));
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }))
                    .show();
        }
    }

    /**
     * Lets the master open or close the slots around the pressed one: open slots start checked,
     * slots in unavailableSlots cannot be toggled, and Save sends the changes through
     * ScheduleSlotsSaveListener.
     */
    public void showScheduleSlotsMenu(Activity activity, Master master, Date date, ArrayList<Integer> openSlots,
                                      ArrayList<Integer> unavailableSlots, int pressedSlot, ScheduleSlotsDialog.ScheduleSlotsListener listener) {
        // Lists up to five slots, two on each side of the pressed one, clipped to the day:
        // pressing slot 1 shows slots 0 to 3. Only listed slots that are also in openSlots start
        // checked, and a null openSlots checks none.
        ArrayList<Integer> slotIds = new ArrayList<>();
        ArrayList<Integer> selected = new ArrayList<>();
        for (int i = Math.max(0, pressedSlot - 2); i < Math.min(24f / CountryData.ratio, pressedSlot + 3); i++) {
            slotIds.add(i);
            if (openSlots != null && openSlots.contains(i)) {
                selected.add(i);
            }
        }
        ScheduleSlotsDialog slotsDialog = new ScheduleSlotsDialog(activity, date, master, selected, unavailableSlots, 1, listener);
        // The adapter is an inner class, so it is created through the dialog instance and reads
        // that dialog's unavailableSlots and activity.
        slotsDialog.adapter = slotsDialog.new SlotCheckboxAdapter(slotIds, selected);
        ListView list = new ListView(activity);
        list.setAdapter(slotsDialog.adapter);
        slotsDialog.dialog = new AlertDialog.Builder(activity)
                .setTitle(AppUtils.formatDate(date))
                .setView(list)
                .setPositiveButton(R.string.alert_dialog_ok, new ScheduleSlotsSaveListener(slotsDialog))
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Save is enabled once a slot differs from how the dialog opened.
        slotsDialog.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Pastes a copy of event at newStartingSlot for the given master and date. Fields are taken
     * from the source, and then date, master and start slot are overwritten. The start is stored
     * as newStartingSlot times CountryData.ratio, the same product the menu uses for its labels.
     */
    private void saveEvent(final Event event, final Master master, final Date date, final int newStartingSlot) {
        if (event != null) {
            final Event newEvent = new Event();
            newEvent.start_slot = event.start_slot;
            newEvent.duration = event.duration;
            newEvent.date = event.date;

            newEvent.comment = event.getTrimmedComment();
            if (event.getKindOrDefault() != Event.EventType.busy) {
                // Client details are copied only for sessions. The contact is looked up again by
                // profile id and may come back null, and the services list is shared with the
                // source, not copied.
                newEvent.contact = event.contact == null ? null : SalonUtils.getContactByProfile(event.contact.profile_id);
                newEvent.received_money = event.getReceivedMoney();
                newEvent.event_services = event.event_services;

                newEvent.setRemindSettings(event.getRemindSettings());
            }

            newEvent.kind = newEvent.getKindOrDefault();
            newEvent.date = date;
            newEvent.master_id = master.id;
            newEvent.start_slot = newStartingSlot * CountryData.ratio;

            // Sessions are validated first and saved only through ConflictResponseCallback and
            // SessionSaveRunnable. Non-working blocks are posted directly with the flag true, and
            // their result is ignored.
            if (event.getKindOrDefault() != Event.EventType.busy) {
                SessionSaveRunnable runnable = new SessionSaveRunnable(this, master, newEvent);
                RequestManager.getInstance().validateEvent(newEvent, new ConflictResponseCallback(this, runnable));

            } else {
                RequestManager.getInstance().postEventNonWorking(newEvent, true, new NoopEventCallback(this));
            }
        }
    }

    /**
     * Shows the action menu for one event: copy, delete and, only when onFreeTime is given, a
     * third free-time entry. Each item's position matches a case of the switch below, and the
     * wording differs for non-working blocks.
     */
    public void showSessionMenu(final Fragment fragment, final Event event, final Runnable onFreeTime) {
        final Activity activity = fragment.getActivity();


        if (activity != null && event != null) {

            String[] items;
            if (onFreeTime != null) {
                items = event.getKindOrDefault() != Event.EventType.busy ?
                        new String[]{
                                activity.getString(R.string.session_copy),
                                activity.getString(R.string.session_delete),
                                activity.getString(R.string.available_time)
                        } : new String[]{
                        activity.getString(R.string.busy_copy),
                        activity.getString(R.string.busy_delete),
                        activity.getString(R.string.available_time)
                };
            } else {
                items = event.getKindOrDefault() != Event.EventType.busy ?
                        new String[]{
                                activity.getString(R.string.session_copy),
                                activity.getString(R.string.session_delete)
                        } : new String[]{
                        activity.getString(R.string.busy_copy),
                        activity.getString(R.string.busy_delete)
                };
            }
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(event.getKindOrDefault() == Event.EventType.busy ? R.string.non_working_menu : R.string.session_menu)
                    .setView(initView(activity, event, items, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            switch (position) {
                                // Copying only stores the event and confirms with a toast; the
                                // paste happens later through showInsertSlotsMenu.
                                case 0:
                                    copiedEvent = event;
                                    Toast.makeText(activity, copiedEvent.getKindOrDefault() == Event.EventType.busy ?
                                            R.string.busy_copy_toast : R.string.session_copy_toast, Toast.LENGTH_LONG).show();
                                    break;
                                case 1:
                                    showDeleteDialog(fragment, event);
                                    break;
                                // Position 2 exists only when onFreeTime was given, so onFreeTime
                                // is not null here.
                                case 2:
                                    onFreeTime.run();
                                    break;
                            }

                            // dismiss dialog
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }))
                    .show();
        }
    }

    /**
     * Inflates the summary layout without a parent, fills it with bindEventInfo and attaches the
     * action list with its click listener.
     */
    private View initView(Context context, Event event, String[] items, AdapterView.OnItemClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_session_copy_info, null, false);
        bindEventInfo(event, view);

        ListView lv = view.findViewById(R.id.list_view);
        ListAdapter adapter = new SessionActionAdapter(items);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(listener);

        return view;
    }

    /**
     * Asks for confirmation, and nothing is shown if the fragment has no activity. The positive
     * button hands over to DeleteSessionListener, which may detour through the reject-reason
     * screen.
     */
    private void showDeleteDialog(final Fragment fragment, final Event event) {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null || event == null) {
            return;
        }

        // confirm dialog
        new AlertDialog.Builder(activity)
                .setMessage(R.string.session_delete_question)
                .setPositiveButton(R.string.delete, new DeleteSessionListener(this, event, fragment))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
