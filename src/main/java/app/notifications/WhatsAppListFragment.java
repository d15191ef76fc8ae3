/*
 * Lists WhatsApp-channel reminder notifications whose events fall in a two-day window starting at
 * today's midnight, sorted by event time. Each row shows the client, services, timing and a
 * colored send-state badge. Tapping a row builds the reminder text and opens a WhatsApp intent for
 * the event, then marks the notification sent and used, saves it and posts a PanelStateEvent. The
 * list reloads on every resume and on every ConversationWrapper posted to the EventBus, for which
 * the fragment is registered only between attach and detach. A static helper counts sent but
 * unused reminders in the same window.
 */
package app.notifications;

import app.db.ActiveQuery;
import app.connection.OnlineAwareFragment;
import app.sms2.SmsTemplateRenderer;
import app.chat.cache.ConversationWrapper;
import app.master.sms.MasterReminderScheduler;
import app.storage.SalonUtils;
import app.util.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.leeloostore.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.ReminderNotification;
import ru.dalvetix.screens.master_sms.ReminderReceiver;
import ru.dalvetix.screens.master_sms.WhatsappFloatingService;

public class WhatsAppListFragment extends OnlineAwareFragment {
    /**
     * Created in onCreateView together with reminderList; reloadList dereferences both, so it can
     * only run once the view exists.
     */
    public ReminderAdapter adapter;
    public ListView reminderList;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_reminder_list, container, false);
        reminderList = root.findViewById(R.id.list);
        adapter = new ReminderAdapter();
        reminderList.setAdapter(adapter);
        return root;
    }

    /**
     * EventBus finds this method by its name and calls it on the main thread for every posted
     * ConversationWrapper.
     */
    public void onEventMainThread(ConversationWrapper wrapper) {
        reloadList();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with the unregister in onDetach, so events reach the fragment only while it is
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    public final void reloadList() {

        // WhatsApp reminders for events from the start of today up to the start of the day after tomorrow
        Calendar start = AppUtils.startOfDay(Calendar.getInstance());
        Calendar finish = AppUtils.startOfDay(Calendar.getInstance());
        // Adding zero days leaves start at midnight. Example: at 14:30 on day D, start is D 00:00
        // and finish is D+2 00:00, so events on D and D+1 match, and one at D+2 00:00 fails the
        // strict less-than.
        start.add(Calendar.DAY_OF_YEAR, 0);
        finish.add(Calendar.DAY_OF_YEAR, 2);
        // EventDate is compared against epoch milliseconds; the pattern has no wildcards, so LIKE
        // matches only the whole channel value.
        List<ReminderNotification> notifications = ActiveQuery.from(ReminderNotification.class)
                .where("EventDate >= ? AND EventDate < ? AND Channel LIKE ?",
                        start.getTimeInMillis(), finish.getTimeInMillis(), "whatsapp").execute();
        adapter.reset(notifications);
        // Replaced on every reload; it reads the row's data from the clicked view rather than from
        // the position.
        reminderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getView stores each row's notification as its tag; a null tag or a missing event
                // makes the click do nothing.
                ReminderNotification notification = (ReminderNotification) view.getTag();
                if(notification != null) {
                    Event event = SalonUtils.getEventById(notification.eventId);
                    if(event != null) {
                        try {
                            // If rendering throws, the catch below only prints the trace: no
                            // intent starts and the notification keeps its flags.
                            String message = MasterReminderScheduler.buildMessageText(getContext(), notification);
                            startActivity(ReminderReceiver.createWhatsappIntent(getContext(), event, message));
                            // Sent plus used turns the row's badge green and removes it from the
                            // countSentUnused total. Returning to this fragment runs onResume,
                            // which reloads the list with the saved flags.
                            notification.closed = false;
                            notification.sent = true;
                            notification.used = true;
                            notification.save();
                            EventBus.getDefault().post(new WhatsappFloatingService.PanelStateEvent());
                        } catch (SmsTemplateRenderer.TemplateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        reloadList();
    }

    @Override
    public String getScreenName() {
        return "WhatsAppListFragment";
    }

    /**
     * Accumulator step that adds one only for a notification that was sent but not used. Example:
     * sent=true, used=false, old=2 gives 3; sent=true, used=true leaves 2.
     */
    public static Integer countSentUnused(ReminderNotification n, Integer old) {
        return n.sent && !n.used ? Integer.valueOf(1 + old) : old;
    }

    /**
     * Uses the same two-day window and channel filter as reloadList, so it counts today and
     * tomorrow, not only today; an empty query returns 0.
     */
    public static int countPendingToday() {
        Calendar start = AppUtils.startOfDay(Calendar.getInstance());
        Calendar finish = AppUtils.startOfDay(Calendar.getInstance());
        start.add(Calendar.DAY_OF_YEAR, 0);
        finish.add(Calendar.DAY_OF_YEAR, 2);
        List<ReminderNotification> notifications = ActiveQuery.from(ReminderNotification.class)
                .where("EventDate >= ? AND EventDate < ? AND Channel LIKE ?",
                        start.getTimeInMillis(), finish.getTimeInMillis(), "whatsapp").execute();

        Integer count = 0;
        for (ReminderNotification notification : notifications) {
            count = countSentUnused(notification, count);
        }
        return count;

    }

    /**
     * Inner class, because getView reads colors through the fragment's getResources.
     */
    public  class ReminderAdapter extends BaseAdapter {

        public ArrayList<ReminderNotification> notifications = new ArrayList<>();
        /**
         * One builder is reused for every row and cleared before each use, so only one getView
         * call may use it at a time.
         */
        public StringBuilder serviceNameBuilder = new StringBuilder();

        public void reset(List<ReminderNotification> notifications) {
            // Sorts the caller's list in place, then copies its entries, so later changes to the
            // caller's list do not reach the adapter.
            Collections.sort(notifications, new ReminderTimeComparator());
            this.notifications.clear();
            this.notifications.addAll(notifications);
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return notifications.size();
        }
        @Override
        public Object getItem(int position) {
            return notifications.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift whenever reset reorders or replaces the
            // list.
            return position;
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled view keeps the texts and visibilities of the row it showed before;
                // only a null convertView is inflated fresh.
                convertView = ActiveQuery.inflate(parent, R.layout.list_item_whatsapp_message, parent, false);
            }

            ReminderNotification notification = notifications.get(position);
            Event event = SalonUtils.getEventById(notification.eventId);
            convertView.setTag( notification );

            if (event != null) {
                TextView services = convertView.findViewById(R.id.services);
                // Reset to visible because a recycled busy row may have hidden it.
                services.setVisibility(View.VISIBLE);
                if (event.contact != null) {
                    ((TextView) convertView.findViewById(R.id.contact)).setText(event.contact.getName().trim());
                    // Clears the previous row's text. Example: services "Cut" and "Color" with the
                    // comment "late" give "Cut, Color (late), " followed by the formatted event
                    // time.
                    serviceNameBuilder.setLength(0);
                    for(int i=0; i < event.event_services.size(); i ++) {
                        if(i > 0) serviceNameBuilder.append(", ");
                        serviceNameBuilder.append(event.event_services.get(i).name.trim());
                    }
                    if(!TextUtils.isEmpty(event.getTrimmedComment())){
                        serviceNameBuilder.append(" (").append(event.getTrimmedComment().trim()).append(")");
                    }
                    serviceNameBuilder.append(", ").append(AppUtils.formatDateTime(notification.getEventCalendar().getTime()));
                    services.setText(serviceNameBuilder.toString());

                } else {
                    // Without a contact, busy events show the non-working title and their comment,
                    // and the services line is hidden when the comment is empty; other kinds show
                    // blank texts.
                    if (event.getKindOrDefault() == Event.EventType.busy) {
                        ((TextView) convertView.findViewById(R.id.contact)).setText(R.string.non_working_time_title);
                        services.setText(event.getTrimmedComment().trim());
                        services.setVisibility(TextUtils.isEmpty(event.getTrimmedComment()) ? View.GONE : View.VISIBLE);
                    } else {
                        ((TextView) convertView.findViewById(R.id.contact)).setText("");
                        ((TextView) convertView.findViewById(R.id.services)).setText("");
                    }
                }

            }
            // A positive period shows the firing time, and the title comes from a plural resource
            // with period as both quantity and argument, so period 3 picks the form for 3 and
            // formats 3 into it. Otherwise the firing-time line is hidden and the title uses a
            // fixed string.
            if(notification.period > 0) {
                TextView duration = convertView.findViewById(R.id.duration);
                duration.setVisibility(View.VISIBLE);
                duration.setText(convertView.getContext().getString(R.string.whatsapp_notifications_sent_at, AppUtils.formatDateTime(notification.getFiringTime())));
                TextView titleView = convertView.findViewById(R.id.cost);
                titleView.setText(convertView.getContext().getResources().getQuantityString(R.plurals.sms_notification_title, notification.period, notification.period));
            } else {
                TextView duration = convertView.findViewById(R.id.duration);
                duration.setVisibility(View.GONE);
                TextView titleView = convertView.findViewById(R.id.cost);
                titleView.setText(convertView.getContext().getString(R.string.profile_sms_on_session_create));
            }
            TextView state = convertView.findViewById(R.id.state);
            // mutate gives this badge its own drawable state, so setting the color does not
            // recolor other rows that share the background resource.
            GradientDrawable gradientDrawable = (GradientDrawable) state.getBackground().mutate();
            int color;
            state.setVisibility(View.VISIBLE);
            // Not sent: red once the firing time has passed, yellow while it is still ahead. Sent
            // but not used: red, the case countSentUnused counts. Sent and used: green.
            if (!notification.sent) {
                if(notification.getFiringTime().getTime() <= System.currentTimeMillis()) {
                    state.setText(R.string.whatsapp_notification_state_not_sent);
                    color = getResources().getColor(R.color.event_bg_red);
                } else {
                    state.setText(R.string.whatsapp_notification_state_waiting);
                    color = getResources().getColor(R.color.event_bg_yellow);
                }
            } else if(!notification.used) {
                state.setText(R.string.whatsapp_notification_state_not_sent);
                color = getResources().getColor(R.color.event_bg_red);
            } else {
                state.setText(R.string.whatsapp_notification_state_sent);
                color = getResources().getColor(R.color.event_bg_green);
            }
            gradientDrawable.setColor(color);
            state.setBackground(gradientDrawable);
            return convertView;
        }

    }

}
