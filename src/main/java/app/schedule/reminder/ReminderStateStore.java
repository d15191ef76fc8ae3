/*
 * Stores the schedule-reminder state in the "salon_preferences" SharedPreferences as two strings:
 * a type name and the state's Gson JSON. Both keys get the current master's id appended when a
 * master exists. readState returns a new DisabledState whenever isEligible is true; otherwise it
 * restores the stored state by its type. When nothing is stored, it creates and saves a
 * WaitingForTimeoutState stamped with today's start. ReminderScheduler uses each state's isActive
 * to decide whether to set an alarm.
 */
package app.schedule.reminder;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Calendar;

import app.net.convert.GsonFactory;
import app.util.AppUtils;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;

public class ReminderStateStore {

    private static final String KEY_SCHEDULE_REMINDER_STATE = "ScheduleReminderState.KEY_SCHEDULE_REMINDER_STATE";
    private static final String KEY_SCHEDULE_REMINDER_STATE_TYPE = "ScheduleReminderState.KEY_SCHEDULE_REMINDER_STATE_TYPE";
    private static final String REMINDER_DISABLED = "Disabled";
    private static final String REMINDER_WAITING = "WaitingForTimeoutToPush";
    private static final String REMINDER_SENDING = "SendingPushes";

    /**
     * True when there is no master, or when the master's marketplace status is neither approved
     * nor approved_restricted.
     */
    public final boolean isEligible() {

        return
                GlobalData.getInstance().getMaster() == null
                        || GlobalData.getInstance().getMaster().getMarketplaceStatus() != Master.MarketplaceStatus.approved
                        && GlobalData.getInstance().getMaster().getMarketplaceStatus() != Master.MarketplaceStatus.approved_restricted;
    }

    /**
     * Example: a master with id 42 reads and writes under the base key with "42" appended; with no
     * master the bare key is used.
     */
    public final String getStateKey() {
        if (GlobalData.getInstance().getMaster()!=null) {
            return KEY_SCHEDULE_REMINDER_STATE + GlobalData.getInstance().getMaster().id;
        } else {
            return KEY_SCHEDULE_REMINDER_STATE ;
        }
    }

    public final String getStateTypeKey() {
        if (GlobalData.getInstance().getMaster()!=null) {
            return KEY_SCHEDULE_REMINDER_STATE_TYPE + GlobalData.getInstance().getMaster().id;
        } else {
            return KEY_SCHEDULE_REMINDER_STATE_TYPE ;
        }
    }

    public ReminderState readState(Context context) {


        // This check comes before any preference read, so an eligible account always gets a fresh
        // DisabledState and stored data is ignored.
        if (isEligible()) {
            return new DisabledState();
        }


        SharedPreferences prefs = context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
        if (prefs.contains(getStateKey())) {
            // If a value exists without a stored type, the state is read as Disabled.
            String stateType = prefs.getString(getStateTypeKey(), REMINDER_DISABLED);
            String value = prefs.getString(getStateKey(), null);
            Gson gson = GsonFactory.getGson();
            // A stored type matching none of the three names falls through to the null return at
            // the end.
            switch (stateType) {
                case REMINDER_DISABLED:
                    return gson.fromJson(value, DisabledState.class);
                case REMINDER_WAITING:
                    return gson.fromJson(value, WaitingForTimeoutState.class);
                case REMINDER_SENDING:
                    return gson.fromJson(value, SendingPushesState.class);
            }
        } else {
            // The first read with nothing stored starts the waiting period from the start of today
            // and persists it, so later reads return the same timestamp.
            WaitingForTimeoutState state = new WaitingForTimeoutState(AppUtils.startOfDay(Calendar.getInstance()).getTimeInMillis());
            saveState(context, state);
            return state;
        }
        return null;
    }

    /**
     * commit writes synchronously, so a readState right after sees the new type and JSON together.
     */
    public final void saveState(Context context, ReminderState state) {
        SharedPreferences prefs = context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
        prefs.edit()
                .putString(getStateTypeKey(), state.getName())
                .putString(getStateKey(), GsonFactory.getGson().toJson(state))
                .commit();
    }

    /**
     * Base defaults: not active and no push; subclasses override what they need.
     */
    public static abstract class ReminderState {
        public boolean isActive() {
            return false;
        }

        public boolean needsPush() {
            return false;
        }

        public abstract String getName();
    }

    public static class DisabledState extends ReminderState {

        @Override
        public String getName() {
            return REMINDER_DISABLED;
        }
    }

    public static class WaitingForTimeoutState extends ReminderState {
        public long timestamp;

        public WaitingForTimeoutState(long timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * Example: a timestamp at the start of 5 March gives 8 March at 10:00; minutes and seconds
         * are not reset, so they stay at zero only because the timestamp comes from the start of a
         * day.
         */
        public long getPushTime() {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            calendar.add(Calendar.DAY_OF_YEAR, 3);
            calendar.set(Calendar.HOUR_OF_DAY, 10);
            return calendar.getTimeInMillis();
        }

        @Override
        public String getName() {
            return REMINDER_WAITING;
        }

        @Override
        public boolean isActive() {
            return true;
        }
    }

    public static class SendingPushesState extends ReminderState {
        public int orderCount;

        public SendingPushesState(int orderCount) {
            this.orderCount = orderCount;
        }

        @Override
        public String getName() {
            return REMINDER_SENDING;
        }

        @Override
        public boolean isActive() {
            // orderCount values 0 to 13 keep the state active; from 14 on, ReminderScheduler stops
            // setting alarms for it.
            return orderCount < 14;
        }

        @Override
        public boolean needsPush() {
            return true;
        }
    }
}
