/*
 * Turns a Google Calendar event into plain fields, and from those into a salon busy event measured
 * in fractional hour slots. Static helpers go the other way: they build the title and description
 * text for a salon event. They also write a salon id into a Google event's source title, which the
 * constructor later parses back into sourceEventId. Equality and hashing compare the Google id,
 * source id, summary, description, start and end, so two adapters for the same unchanged event are
 * treated as equal.
 */
package app.calendar.sync;

import app.storage.SalonUtils;

import android.text.TextUtils;

import com.google.api.services.calendar.model.Event;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.leeloostore.R;

import app.db.ActiveQuery;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import app.util.AppUtils;
import app.util.CountryData;
import app.log.CrashLogger;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;

public class CalendarEventAdapter {
    /**
     * Stays 0 when the Google event has no source title or the title is not an integer.
     */
    public int sourceEventId;
    public String eventId;
    public String summary = "";
    public String description = "";
    public Date start;
    public Date end;
    public boolean allDay;
    public Event googleEvent;

    public CalendarEventAdapter(Event googleEvent) {
        eventId = googleEvent.getId();
        if(googleEvent.getSource() != null && !TextUtils.isEmpty(googleEvent.getSource().getTitle())) {
            try {
                // A non-numeric title is reported to both crash loggers and leaves sourceEventId
                // at 0, so the adapter is still built.
                sourceEventId = Integer.parseInt(googleEvent.getSource().getTitle());
            } catch (NumberFormatException e) {
                CrashLogger.instance.logException(e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        summary = googleEvent.getSummary();
        description = googleEvent.getDescription();
        // Google gives timed events a dateTime and all-day events only a date, so a null dateTime
        // selects the all-day branch.
        if(googleEvent.getStart().getDateTime() != null) { // timed event
            start = new Date(googleEvent.getStart().getDateTime().getValue());
            end = new Date(googleEvent.getEnd().getDateTime().getValue());
        } else { // all day event!
            allDay = true;
            // All-day dates arrive as UTC midnight, so they are rebuilt as local midnight of the
            // same calendar day. Google's end date is exclusive, so a one-day event ends at the
            // next local midnight and getEndSlot returns 24 for it.
            start = localDate(googleEvent.getStart().getDate().getValue());
            end = localDate(googleEvent.getEnd().getDate().getValue());
        }

        this.googleEvent = googleEvent;
    }

    /**
     * Reads year, month and day in UTC and sets them in the default zone. Without this, a UTC
     * midnight seen in a zone west of UTC would fall on the previous day.
     */
    private static Date localDate(long utcMillis) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(utcMillis);
        Calendar local = Calendar.getInstance();
        // Clearing first zeroes the hour, minute, second and millisecond, so the result is exactly
        // local midnight.
        local.clear();
        local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        return local.getTime();
    }

    /**
     * Busy events use their trimmed comment, or the non-working-time title if the comment is
     * empty. Other events combine the client name, the price in the current master's currency and
     * the comment. Employer accounts also add the master's name looked up by master_id, or an
     * empty string if no master is found.
     */
    public static String buildDescription(ru.dalvetix.model.Event salonEvent){
        String comment = salonEvent.getTrimmedComment().trim();
        if (salonEvent.getKindOrDefault() == ru.dalvetix.model.Event.EventType.busy) {
            return TextUtils.isEmpty(comment) ? SalonApp.instance.getString(R.string.non_working_time_title) : comment;
        }
        String clientName = salonEvent.contact != null ? salonEvent.contact.getName() : "";
        String price = AppUtils.formatPrice(salonEvent.getPrice(), GlobalData.getInstance().getMaster().currency);
        if (ActiveQuery.isEmployer()) {
            Master master = SalonUtils.getMasterById(salonEvent.master_id);
            return SalonApp.instance.getString(R.string.session_sync_salon_description,
                    clientName,
                    master != null ? master.getName() : "",
                    price,
                    comment);
        }
        return SalonApp.instance.getString(R.string.session_sync_description, clientName, price, comment);
    }

    /**
     * Busy events follow the same comment-or-default rule as buildDescription; other events are
     * titled with their formatted service names.
     */
    public static String buildTitle(ru.dalvetix.model.Event salonEvent){
        return salonEvent.getKindOrDefault() == ru.dalvetix.model.Event.EventType.busy?
                (TextUtils.isEmpty(salonEvent.getTrimmedComment().trim()) ?
                        SalonApp.instance.getString(R.string.non_working_time_title) :
                        salonEvent.getTrimmedComment().trim()) :
                AppUtils.formatServiceNames(salonEvent.getServiceNames());
    }

    /**
     * The result is always a busy, not_sync event owned by the current master. Its id is
     * sourceEventId, and its comment is the summary or an empty string.
     */
    public ru.dalvetix.model.Event toSalonEvent(){
        float startSlot = getStartSlot();
        float endSlot = getEndSlot();
        // A zero-length event before midnight is widened by one slot; with a ratio of 0.5, a
        // 10.0–10.0 event becomes 10.0–10.5.
        if(startSlot == endSlot && startSlot < 24f) endSlot += CountryData.ratio;

        StringBuilder sb = new StringBuilder();
        if (summary != null) sb.append(summary);
        ru.dalvetix.model.Event salonEvent = new ru.dalvetix.model.Event();
        salonEvent.start_slot = startSlot;
        salonEvent.end_slot = endSlot;
        salonEvent.duration = endSlot - startSlot;
        salonEvent.date = getStartDay();
        salonEvent.comment = sb.toString();
        salonEvent.kind = ru.dalvetix.model.Event.EventType.busy;
        salonEvent.state = ru.dalvetix.model.Event.EventState.not_sync;
        salonEvent.master_id = GlobalData.getInstance().getMaster().id;
        salonEvent.id = sourceEventId;
        salonEvent.setGoogleCalendarId(eventId);
        return salonEvent;
    }

    /**
     * The id goes into the source title so the constructor can parse it back into sourceEventId.
     */
    public static void setSourceId(Event googleEvent, int salonId){
        Event.Source source = new Event.Source();
        source.setTitle(Integer.toString(salonId));
        source.setUrl("https://app.example");
        googleEvent.setSource(source);
    }

    /**
     * Local midnight of the start's day, used as the salon event's date.
     */
    public Date getStartDay(){
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        return AppUtils.startOfDay(cal).getTime();
    }

    /**
     * An end on a different day of the year than the start is capped at 24. Otherwise the end time
     * becomes hours plus minutes/60, rounded to the nearest multiple of ratio.
     */
    public float getEndSlot(){
        Calendar calendar = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        calendar.setTime(start);
        cal.setTime(end);
        if(cal.get(Calendar.DAY_OF_YEAR) != calendar.get(Calendar.DAY_OF_YEAR)) return 24f;
        // Worked example: 14:40 gives 14.667; with ratio 0.5, round(29.33) is 29, so the slot is
        // 14.5.
        float value = (int)cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) / 60f;
        value = Math.round(value / CountryData.ratio) * CountryData.ratio;
        return value;
    }

    public float getStartSlot(){
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        float value = (int)cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) / 60f;
        value = Math.round(value / CountryData.ratio) * CountryData.ratio;
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || CalendarEventAdapter.class != o.getClass()) return false;

        CalendarEventAdapter that = (CalendarEventAdapter) o;

        // allDay and googleEvent are not compared.
        if (!eventId.equals(that.eventId)) return false;
        if (sourceEventId != that.sourceEventId) return false;
        if (summary != null ? !summary.equals(that.summary) : that.summary != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        if (start != null ? !start.equals(that.start) : that.start != null) return false;
        return end != null ? end.equals(that.end) : that.end == null;
    }

    @Override
    public int hashCode() {
        int result = eventId != null ? eventId.hashCode() : 0;
        result = 31 * result + sourceEventId;
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (start != null ? start.hashCode() : 0);
        result = 31 * result + (end != null ? end.hashCode() : 0);
        return result;
    }
}
