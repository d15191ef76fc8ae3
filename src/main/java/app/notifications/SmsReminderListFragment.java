/*
 * Shows today's and tomorrow's SMS reminders from the local ActiveAndroid store and lets the user
 * send one by tapping it. reloadReminders queries that two-day window, sorts it by event time and
 * refills ReminderAdapter, which draws each row with its event, schedule and a coloured state
 * badge. It runs on every resume and whenever a ConversationWrapper is posted on the EventBus. A
 * tap builds the message text, opens an SMS intent for the event, then marks the reminder sent and
 * used. countUnsentReminders counts, over the same window, the reminders marked sent but not used.
 */
package app.notifications;

import app.storage.SalonUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.leeloostore.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import app.connection.OnlineAwareFragment;
import app.sms2.SmsTemplateRenderer;
import app.util.AppUtils;

import app.chat.cache.ConversationWrapper;
import app.master.sms.MasterReminderScheduler;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.ReminderNotification;
import ru.dalvetix.screens.master_sms.ReminderReceiver;
import ru.dalvetix.screens.master_sms.WhatsappFloatingService;

public class SmsReminderListFragment extends OnlineAwareFragment {
    public ListView listView;
    public ReminderAdapter customAdapter;

    /**
     * The window runs from the start of today to the start of the day after tomorrow: at 15:00 on
     * a Tuesday it covers Tuesday 00:00 up to but not including Thursday 00:00. The channel
     * pattern has no wildcards, so LIKE compares it against the whole value.
     */
    public static int countUnsentReminders() {
        Calendar beforeTwoDays = Calendar.getInstance();
        Calendar nextTwoDays = Calendar.getInstance();
        Calendar beforeTime = AppUtils.startOfDay(beforeTwoDays);
        Calendar endTime = AppUtils.startOfDay(nextTwoDays);
        beforeTime.add(Calendar.DAY_OF_YEAR, 0);
        endTime.add(Calendar.DAY_OF_YEAR, 2);

        List<ReminderNotification> reminders = new Select().from(ReminderNotification.class)
                .where("EventDate >= ? AND EventDate < ? AND Channel LIKE ?",
                        beforeTime.getTimeInMillis(),
                        endTime.getTimeInMillis(),
                        "sms").execute();
        Integer unsent = 0;
        for (ReminderNotification reminder : reminders) {
            unsent = countIfUnsent(reminder, unsent);
        }
        return unsent;
    }

    /**
     * Returns the count unchanged or one higher. Because Integer is immutable, the increment makes
     * a new object, so callers must keep the return value, as the loop above does. A reminder
     * counts when it is sent but not used, which the list shows as a red not-sent badge.
     */
    public static Integer countIfUnsent(ReminderNotification reminder, Integer unsent) {
        if (reminder.sent && !reminder.used) {
            unsent++;
        }
        return unsent;
    }

    @Override
    public String getScreenName() {
        return "SmsListFragment";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reminder_list, container, false);

        listView = view.findViewById(R.id.list);
        customAdapter = new ReminderAdapter();

        listView.setAdapter(customAdapter);

        return view;
    }

    /**
     * EventBus calls this on the main thread for each posted ConversationWrapper because of the
     * onEventMainThread name; it needs the list and adapter created in onCreateView.
     */
    public void onEventMainThread(ConversationWrapper conversationWrapper) {
        reloadReminders();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadReminders();
    }

    public final void reloadReminders() {
        Calendar beforeTwoDays = Calendar.getInstance();
        Calendar nextTwoDays = Calendar.getInstance();

        Calendar beforeTime = AppUtils.startOfDay(beforeTwoDays);
        Calendar endTime = AppUtils.startOfDay(nextTwoDays);
        beforeTime.add(Calendar.DAY_OF_YEAR, 0);
        endTime.add(Calendar.DAY_OF_YEAR, 2);
        // Uses the same two-day window and sms filter as countUnsentReminders.
        List<ReminderNotification> reminders = new Select().from(ReminderNotification.class)
                .where("EventDate >= ? AND EventDate < ? AND Channel LIKE ?",
                        beforeTime.getTimeInMillis(),
                        endTime.getTimeInMillis(),
                        "sms").execute();

        // The adapter's own list is cleared and refilled rather than replaced, because the adapter
        // reads from that list; rows come out sorted by event time, earliest first.
        this.customAdapter.reminders.clear();
        Collections.sort(reminders, new ReminderComparator(this.customAdapter));
        this.customAdapter.reminders.addAll(reminders);
        customAdapter.notifyDataSetChanged();

        // The listener is set again on every reload, replacing the previous one; the tapped row's
        // reminder comes from the tag that getView stores.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            ReminderNotification reminder = (ReminderNotification) view.getTag();
            if (reminder != null) {
                Event eventById = SalonUtils.getEventById(reminder.eventId);
                if (eventById != null) {
                    try {
                        // If the template cannot be rendered, the exception is only logged and
                        // nothing is opened or saved, since the SMS screen starts only after the
                        // text is built.
                        String smsText = MasterReminderScheduler.buildMessageText(getContext(), reminder);
                        startActivity(ReminderReceiver.createSmsIntent(eventById, smsText));

                        // Once the SMS screen is opened, the reminder is stored as sent and used,
                        // which turns its badge green and takes it out of countUnsentReminders; a
                        // PanelStateEvent is then posted.
                        reminder.closed = false;
                        reminder.sent = true;
                        reminder.used = true;
                        reminder.save();
                        EventBus.getDefault().post(new WhatsappFloatingService.PanelStateEvent());
                    } catch (SmsTemplateRenderer.TemplateException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public class ReminderAdapter extends BaseAdapter {
        public ArrayList<ReminderNotification> reminders = new ArrayList<>();
        /**
         * One builder serves all rows and is cleared with setLength(0) before each use, so no new
         * builder is made per row.
         */
        public StringBuilder textBuilder = new StringBuilder();

        @Override
        public int getCount() {
            return reminders.size();
        }

        @Override
        public Object getItem(int position) {
            return reminders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View toReturn;
            // Recycled rows come back with their old contents, so each field below must be set on
            // every call.
            if (convertView != null) {
                toReturn = convertView;
            } else {
                toReturn = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_whatsapp_message, parent, false);
            }

            ReminderNotification reminder = reminders.get(position);
            Event eventById = SalonUtils.getEventById(reminder.eventId);
            toReturn.setTag(reminder);
            if (eventById != null) {
                TextView rerviceTv = (TextView) toReturn.findViewById(R.id.services);
                rerviceTv.setVisibility(View.VISIBLE);
                if (eventById.contact != null) {
                    ((TextView) toReturn.findViewById(R.id.contact)).setText(eventById.contact.getName().trim());
                    // For the services Cut and Color with the comment late, this yields Cut, Color
                    // (late), then a comma and the formatted event time.
                    textBuilder.setLength(0);
                    for (int j = 0; j < eventById.event_services.size(); j++) {
                        if (j > 0) textBuilder.append(", ");
                        textBuilder.append(eventById.event_services.get(j).name.trim());
                    }
                    if (!TextUtils.isEmpty(eventById.getTrimmedComment())) {
                        textBuilder.append(" (").append(eventById.getTrimmedComment().trim()).append(")");
                    }
                    textBuilder.append(", ").append(AppUtils.formatTime(reminder.getEventCalendar().getTime()));
                    rerviceTv.setText(textBuilder.toString());
                } else if (eventById.getKindOrDefault() == Event.EventType.busy) {
                    ((TextView) toReturn.findViewById(R.id.contact)).setText(R.string.non_working_time_title);
                    rerviceTv.setText(eventById.getTrimmedComment().trim());
                    rerviceTv.setVisibility(TextUtils.isEmpty(eventById.getTrimmedComment()) ? View.GONE : View.VISIBLE);
                } else {
                    ((TextView) toReturn.findViewById(R.id.contact)).setText("");
                    ((TextView) toReturn.findViewById(R.id.services)).setText("");
                }
            }

            TextView duration = (TextView) toReturn.findViewById(R.id.duration);
            // A positive period shows when the reminder fires and a plural title that uses period
            // as both quantity and argument; zero or less hides the firing time and shows the
            // on-session-create text.
            if (reminder.period > 0) {
                duration.setVisibility(View.VISIBLE);
                duration.setText((toReturn.getContext().getString(R.string.whatsapp_notifications_sent_at,
                        AppUtils.formatTime(reminder.getFiringTime()))));
            } else {
                duration.setVisibility(View.GONE);
            }
            TextView costView = (TextView) toReturn.findViewById(R.id.cost);
            if (reminder.period > 0) {
                costView.setText(toReturn.getContext().getResources()
                        .getQuantityString(R.plurals.sms_notification_title, reminder.period, reminder.period));
            } else {
                costView.setText(toReturn.getContext().getString(R.string.profile_sms_on_session_create));
            }

            TextView stateView = (TextView) toReturn.findViewById(R.id.state);
            // mutate() gives this row's background its own state, so setting its colour does not
            // recolour other rows that share the drawable.
            GradientDrawable mDrawable = (GradientDrawable) stateView.getBackground().mutate();

            stateView.setVisibility(View.VISIBLE);

            int color;
            // Sent but not used is red not-sent, and sent and used is green sent. An unsent
            // reminder is red once its firing time has been reached, including exactly now, and
            // yellow while it is still waiting.
            if (reminder.sent) {
                if (!reminder.used) {
                    stateView.setText(R.string.whatsapp_notification_state_not_sent);
                    color = getResources().getColor(R.color.event_bg_red);
                } else {
                    stateView.setText(R.string.whatsapp_notification_state_sent);
                    color = getResources().getColor(R.color.event_bg_green);
                }
            } else {
                long currentTime = System.currentTimeMillis();
                if (reminder.getFiringTime().getTime() <= currentTime) {
                    stateView.setText(R.string.whatsapp_notification_state_not_sent);
                    color = getResources().getColor(R.color.event_bg_red);
                } else {
                    stateView.setText(R.string.whatsapp_notification_state_waiting);
                    color = getResources().getColor(R.color.event_bg_yellow);
                }
            }
            mDrawable.setColor(color);
            stateView.setBackground(mDrawable);

            return toReturn;
        }
    }
}
