/*
 * Lists SMS notifications next to their stored events and lets the user either resend one or
 * dismiss them all. onCreate pairs each SmsNotification with the Event that
 * SalonUtils.getEventById returns for its eventId and hands both lists to SmsEventAdapter, which
 * draws one row per pair. The ignore button asks the SMS service to ignore failures and closes
 * with RESULT_OK. Each row's sms_cancel view sends that row's notification through the service,
 * removes the row, and closes with RESULT_OK once no rows remain. Both service calls go through
 * SmsServiceManager.instance and are skipped when it is not connected.
 */
package ru.dalvetix.screens;

import app.storage.SalonUtils;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Date;

import app.sms2.SmsServiceManager;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;
import app.log.CrashLogger;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.SmsNotification;

public class SmsProblemsActivity extends BaseActivity {

    public SmsEventAdapter adapter;
    public View ignoreButton;
    public ListView listView;

    /**
     * Starts the screen through the fragment, so the RESULT_OK set by the ignore button or by the
     * last resend reaches that fragment's onActivityResult under requestCode.
     */
    public static void startForResult(Fragment f, int requestCode) {
        Intent smsIntent = new Intent(f.getActivity(), SmsProblemsActivity.class);
        f.startActivityForResult(smsIntent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenStart();
        this.setContentView(R.layout.activity_sms_problems);
        this.ignoreButton = this.findViewById(R.id.sms_ignore);
        this.listView = (ListView) this.findView(R.id.list);
        this.setActionBarTitle(this.getString(R.string.profile_sms_problem_title));
        this.ignoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result is RESULT_OK whether or not ignoreFailed reached the service,
                // including when it threw RemoteException.
                SmsServiceManager manager = SmsServiceManager.instance;
                if (manager.isConnected()) {
                    try {
                        manager.service.ignoreFailed();
                    } catch (RemoteException e) {
                        // the service is gone, nothing left to ignore
                    }
                }
                SmsProblemsActivity.this.setResult(RESULT_OK);
                SmsProblemsActivity.this.finish();
            }
        });
        this.adapter = new SmsEventAdapter();
        ArrayList<SmsNotification> failedNotifications = new ArrayList<>();
        ArrayList<Event> eventsFromStorage = new ArrayList();
        ArrayList<SmsNotification> notifications = new ArrayList();
        // Events and notifications are added as pairs, and only when SalonUtils.getEventById returns an Event for the
        // eventId. Index i in both lists must stay the same row, because the adapter relies on
        // that.
        for (SmsNotification sn : failedNotifications) {
            Event event = SalonUtils.getEventById(sn.eventId);
            if (event != null) {
                eventsFromStorage.add(event);
                notifications.add(sn);
            }
        }
        // setItems copies both lists into the adapter's own lists, so later removals inside the
        // adapter leave these local lists untouched.
        this.adapter.setItems(eventsFromStorage, notifications);
        this.listView.setAdapter(this.adapter);
    }

    /**
     * Holds two parallel lists in which index i of events and of notifications describe the same
     * row. getCount and getItem read only events, while getView and the resend handler read both
     * lists at the same index. servicesText is a single StringBuilder that is reused on every row
     * bind to build the services line.
     */
    public class SmsEventAdapter extends BaseAdapter {

        public ArrayList<Event> events;
        public ArrayList<SmsNotification> notifications;
        public StringBuilder servicesText;

        public SmsEventAdapter() {
            this.events = new ArrayList();
            this.notifications = new ArrayList();
            this.servicesText = new StringBuilder();
        }

        /**
         * Clears and refills both lists, so a repeated call replaces the rows instead of appending
         * to them, and then tells the list to redraw.
         */
        public void setItems(ArrayList<Event> events, ArrayList<SmsNotification> notifications) {
            this.events.clear();
            this.events.addAll(events);
            this.notifications.clear();
            this.notifications.addAll(notifications);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.events.size();
        }

        @Override
        public Object getItem(int position) {
            return this.events.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they shift whenever a row above is removed.
            return (long) position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The list recycles row views, so every view touched below is set on each bind;
            // otherwise a reused row would keep text or visibility from the event it showed
            // before.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_event_sms_problem, parent, false);
            }
            Event event = this.events.get(position);
            SmsNotification smsNotification = this.notifications.get(position);
            TextView servicesView = (TextView) convertView.findViewById(R.id.services);
            // Reset to visible on each bind because the busy branch may hide it for an event with
            // an empty comment.
            servicesView.setVisibility(View.VISIBLE);
            if (event.contact == null) {
                // An event without a contact is shown as non-working time when its kind is busy,
                // with its comment as the second line; any other contactless kind blanks both
                // lines.
                if (event.getKindOrDefault() == Event.EventType.busy) {
                    ((TextView) convertView.findViewById(R.id.contact)).setText(R.string.non_working_time_title);
                    servicesView.setText(event.getTrimmedComment().trim());
                    servicesView.setVisibility(TextUtils.isEmpty(event.getTrimmedComment()) ? View.GONE : View.VISIBLE);
                } else {
                    ((TextView) convertView.findViewById(R.id.contact)).setText("");
                    ((TextView) convertView.findViewById(R.id.services)).setText("");
                }
            } else {
                ((TextView) convertView.findViewById(R.id.contact)).setText(event.contact.getName().trim());
                // Clearing the shared builder first keeps the previous row's services out of this
                // one. Example: services "Cut" and "Color" with comment "late" give "Cut, Color
                // (late)".
                this.servicesText.setLength(0);
                for (int i = 0; i < event.event_services.size(); i++) {
                    if (i > 0) {
                        this.servicesText.append(", ");
                    }
                    this.servicesText.append(event.event_services.get(i).name.trim());
                }
                if (!TextUtils.isEmpty(event.getTrimmedComment())) {
                    this.servicesText.append(" (").append(event.getTrimmedComment().trim()).append(")");
                }
                servicesView.setText(this.servicesText.toString());
            }
            ((TextView) convertView.findViewById(R.id.duration)).setText(AppUtils.formatDate(event.date) + ", "
                    + servicesView.getContext().getString(R.string.interval, AppUtils.formatTime(event.start_slot), AppUtils.formatTime(event.getEndSlot())));
            // Busy events show no price, so the cost field is blanked instead of being formatted
            // in the master's currency.
            if (event.getKindOrDefault() != Event.EventType.busy) {
                ((TextView) convertView.findViewById(R.id.cost)).setText(AppUtils.formatPrice(event.getPrice(), GlobalData.getInstance().getMaster().currency));
            } else {
                ((TextView) convertView.findViewById(R.id.cost)).setText("");
            }
            TextView stateTextView = (TextView) convertView.findViewById(R.id.state);
            // mutate gives this row its own drawable state, so setColor below does not recolor
            // other views that share the same background.
            GradientDrawable stateBackground = (GradientDrawable) stateTextView.getBackground().mutate();
            // The badge starts hidden on every bind. Among the states below, only the waiting
            // branch makes it visible; the other branches set only its text and color.
            stateTextView.setVisibility(View.GONE);
            if (event.getKindOrDefault() != Event.EventType.busy) {
                Event.EventState state = event.state;
                if (state == Event.EventState.accepted) {
                    // An accepted event whose end time is already before now gets the past label
                    // in purple; one that ends later gets the green label.
                    if (event.getEndTime().before(new Date())) {
                        stateTextView.setText(R.string.session_state_accepted_past);
                        stateBackground.setColor(SmsProblemsActivity.this.getResources().getColor(R.color.event_bg_purple));
                    } else {
                        stateTextView.setText(R.string.session_state_accepted);
                        stateBackground.setColor(SmsProblemsActivity.this.getResources().getColor(R.color.event_bg_green));
                    }
                } else if (state == Event.EventState.waiting) {
                    // A waiting event is yellow when the current user has approved it, and red
                    // with the accept-required label otherwise.
                    if (event.isApprovedByCurrentUser()) {
                        stateTextView.setText(R.string.session_state_waiting);
                        stateTextView.setVisibility(View.VISIBLE);
                        stateBackground.setColor(SmsProblemsActivity.this.getResources().getColor(R.color.event_bg_yellow));
                    } else {
                        stateTextView.setText(R.string.session_state_accept_required);
                        stateTextView.setVisibility(View.VISIBLE);
                        stateBackground.setColor(SmsProblemsActivity.this.getResources().getColor(R.color.event_bg_red));
                    }
                } else if (state == Event.EventState.rejected) {
                    stateTextView.setText(R.string.session_state_rejected);
                    stateBackground.setColor(SmsProblemsActivity.this.getResources().getColor(R.color.event_bg_red));
                } else if (state == Event.EventState.canceled) {
                    stateTextView.setText(R.string.session_state_canceled);
                    stateBackground.setColor(SmsProblemsActivity.this.getResources().getColor(R.color.event_bg_red));
                } else if (state == Event.EventState.moved) {
                    stateTextView.setText(R.string.session_state_moved);
                    stateBackground.setColor(SmsProblemsActivity.this.getResources().getColor(R.color.event_bg_red));
                } else if (state == Event.EventState.done) {
                    stateTextView.setText(R.string.session_state_done);
                    stateBackground.setColor(SmsProblemsActivity.this.getResources().getColor(R.color.event_bg_blue));
                } else if (state == Event.EventState.not_sync) {
                    stateTextView.setText(R.string.session_state_not_sync);
                    stateBackground.setColor(SmsProblemsActivity.this.getResources().getColor(R.color.event_bg_purple));
                }
                stateTextView.setBackground(stateBackground);
            }
            TextView schedule = (TextView) convertView.findViewById(R.id.sms_period);
            // A positive period selects the plural form and fills in the count, so period 2 uses
            // the quantity string for 2 with 2 as its argument. Zero or a negative period shows
            // the on-session-create text instead.
            if (smsNotification.period > 0) {
                schedule.setText(convertView.getContext().getResources().getQuantityString(R.plurals.sms_notification_title, smsNotification.period, Integer.valueOf(smsNotification.period)));
            } else {
                schedule.setText(convertView.getContext().getText(R.string.profile_sms_on_session_create));
            }
            TextView smsStatus = (TextView) convertView.findViewById(R.id.sms_reason);
            // An empty error hides the reason line. Otherwise the error text is read as an
            // integer: 1 shows the generic failure text, 2 to 4 share the network text, and any
            // other number shows the unknown text.
            if (TextUtils.isEmpty(smsNotification.error)) {
                smsStatus.setVisibility(View.GONE);
            } else {
                smsStatus.setVisibility(View.VISIBLE);
                switch (Integer.parseInt(smsNotification.error)) {
                    case 1:
                        smsStatus.setText(SmsProblemsActivity.this.getString(R.string.sms_error_generic_failure));
                        break;
                    case 2:
                    case 3:
                    case 4:
                        smsStatus.setText(SmsProblemsActivity.this.getString(R.string.sms_error_network));
                        break;
                    default:
                        smsStatus.setText(SmsProblemsActivity.this.getString(R.string.sms_error_unknown));
                        break;
                }
            }
            View smsCancel = convertView.findViewById(R.id.sms_cancel);
            // The tag is rewritten on every bind, so a recycled view always reports the position
            // of the row it currently shows, not the row it was first created for.
            smsCancel.setTag(Integer.valueOf(position));
            smsCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int tappedPosition = ((Integer) v.getTag()).intValue();
                    // A tapped position that is outside the current lists sends nothing and
                    // removes nothing, but the empty check below still runs.
                    if (!SmsEventAdapter.this.notifications.isEmpty() && tappedPosition < SmsEventAdapter.this.notifications.size()) {
                        CrashLogger.instance.log("SmsNotificationsManager", "Manual sent attempt " + SmsEventAdapter.this.notifications.get(tappedPosition).toString());
                        SmsServiceManager manager = SmsServiceManager.instance;
                        SmsNotification notification = SmsEventAdapter.this.notifications.get(tappedPosition);
                        // When the service is not connected, or the call throws RemoteException,
                        // nothing is sent, yet the row is still removed below.
                        if (manager.isConnected()) {
                            try {
                                manager.service.sendNotification(notification);
                            } catch (RemoteException e) {
                                // the service is gone, the attempt is dropped
                            }
                        }
                        // tappedPosition is an int, so these are removals by index. Both lists drop the same
                        // index to keep them aligned.
                        SmsEventAdapter.this.events.remove(tappedPosition);
                        SmsEventAdapter.this.notifications.remove(tappedPosition);
                    }
                    // Removing the last row closes the screen with RESULT_OK. Otherwise the list
                    // redraws, and the remaining rows get new positions and tags when they are
                    // bound again.
                    if (SmsEventAdapter.this.events.isEmpty() || SmsEventAdapter.this.notifications.isEmpty()) {
                        SmsProblemsActivity.this.setResult(RESULT_OK);
                        SmsProblemsActivity.this.finish();
                    } else {
                        SmsEventAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes through onBackPressed, and the item is still passed on to the base
        // class, whose return value is used.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
