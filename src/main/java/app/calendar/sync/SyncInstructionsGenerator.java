/*
 * Works out how app events and calendar entries differ and turns each difference into a typed
 * instruction for one side. generate first tags each calendar entry with the id of the app event
 * that holds its Google id. It then pairs events and entries by that tag. Unpaired app events and
 * unpaired calendar entries are judged separately, and each pair is checked for changes in title,
 * description, slots and day. Tags are written into the caller's adapter objects, while the input
 * lists are copied before anything is removed.
 */
package app.calendar.sync;

import android.text.TextUtils;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.util.AppUtils;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Event;

public class SyncInstructionsGenerator {
    /**
     * generate emits every constant from its own branch.
     */
    static public enum SyncType {
        CREATE_CALENDAR_EVENT,
        CREATE_MOIPROFI_EVENT,
        EDIT_MOIPROFI_EVENT,
        EDIT_CALENDAR_EVENT,
        MOVE_MOIPROFI_EVENT,
        DELETE_CALENDAR_EVENT,
        DELETE_MOIPROFI_EVENT
    }

    /**
     * Create-calendar and delete-moiprofi instructions carry only event, create-moiprofi and
     * delete-calendar only calendarEvent, and move and edit instructions carry both.
     */
    public static class SyncInstruction {
        public SyncType type;
        public Event event;
        public CalendarEventAdapter calendarEvent;

        public SyncInstruction(SyncType type, Event event, CalendarEventAdapter calendarEvent) {
            this.type  = type;
            this.event = event;
            this.calendarEvent = calendarEvent;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("type: ").append(type.toString());

            if(event != null)
                sb.append(" eventId: ").append(event.id).append(" syncId:").append(event.getGoogleCalendarId());

            if(calendarEvent != null)
                sb.append(" calendarEventId: ").append(calendarEvent.eventId).append(" event_id: ").append(calendarEvent.sourceEventId);

            return sb.toString();
        }
    }



    public SyncInstructionsGenerator() {

    }

    /**
     * allEvents is searched only to recognise calendar entries already known by Google id. Output
     * order is unmatched app events, then unmatched calendar entries, then pairs; one pair can
     * yield both a move and an edit.
     */
    public ArrayList<SyncInstruction> generate(ArrayList<Event> moiprofiEvents,ArrayList<CalendarEventAdapter> calendarEvents, ArrayList<Event> allEvents) {
        ArrayList<SyncInstruction> output = new ArrayList<SyncInstruction>();

        // Copies, so the removals below leave the caller's lists intact; the elements themselves
        // are shared.
        ArrayList<Event> db = new ArrayList<Event>(moiprofiEvents);
        final ArrayList<CalendarEventAdapter> cal = new ArrayList<CalendarEventAdapter>(calendarEvents);
        
        ArrayList<Event> intersectDb = new ArrayList<Event>();
        ArrayList<CalendarEventAdapter> intersectCal = new ArrayList<CalendarEventAdapter>();

        // устанавливаем для каждого события в календаре метку id на основе поля google_calendar_id;
        for(Event event : moiprofiEvents) {
            if(!TextUtils.isEmpty(event.getGoogleCalendarId())) {
                // Only untagged adapters (sourceEventId 0) qualify, so an adapter is tagged at
                // most once per call.
                CalendarEventAdapter eventAdapter = AppUtils.findFirst(calendarEvents, item -> event.getGoogleCalendarId().equals(item.eventId)  && item.sourceEventId == 0);

                if(eventAdapter != null) {
                    // This tag is what the intersection loop pairs on.
                    eventAdapter.sourceEventId = event.id;
                    CalendarEventAdapter.setSourceId(eventAdapter.googleEvent, event.id);
                }
            }
        }
        
        // находим пересечение двух списков;
        for(Event e : moiprofiEvents) {
            for (CalendarEventAdapter  a : calendarEvents) {
                // Adapters tagged before this call also match; an event with several such adapters
                // is added once per adapter, which keeps both lists index-aligned.
                if (e.id == a.sourceEventId) {
                    intersectDb.add(e);
                    intersectCal.add(a);
                }
            }
        }

        // убираем из множеств событий, для которых мы определили типы синхронизации, то чего там точно не должно быть;
        db.removeAll(intersectDb);
        // Both lists now hold only unpaired items, since removeAll drops every element equal to a
        // paired one.
        cal.removeAll(intersectCal);

        // все события, которые есть в приложении, но нет в Гугле;
        for(Event event : db) {

            // событие подвержено синхронизации;
            if(
                TextUtils.isEmpty(event.getGoogleCalendarId())       // новое событие, добавленное в приложении
            ) {
                // добавить в коллекцию типов синхронизации событие;
                GoogleCalendarSync.log("SyncInstructionsGenerator added CREATE_CALENDAR_EVENT");
                SyncInstruction si = new SyncInstruction(SyncType.CREATE_CALENDAR_EVENT, event, null);
                output.add(si);
            } else {
                // The event has a Google id but no entry; only busy events not from moiprofi
                // produce a deletion, and others get no instruction.
                if (!event.isFromMoiprofi()) {
                    if (event.getKindOrDefault() == Event.EventType.busy) {
                        GoogleCalendarSync.log("SyncInstructionsGenerator added DELETE_MOIPROFI_EVENT");
                        SyncInstruction si = new SyncInstruction(SyncType.DELETE_MOIPROFI_EVENT, event, null);
                        output.add(si);
                    }
                }

            }

        }

        for(CalendarEventAdapter event : cal) {

            // если неизвестно событие
            Event eventSynced = AppUtils.findFirst(allEvents, item -> item.getGoogleCalendarId().equals(event.googleEvent.getId()));

            // есть несколько вариантов;
            if(
                event.sourceEventId == 0
                && eventSynced == null
            ) {
                // Equal start and end slots mean a zero-length entry, which gets no create
                // instruction.
                if(event.getStartSlot() == event.getEndSlot()) {

                    // это событие, которое только создал,  просто не успело отправиться;
                    continue;
                }

                // добавить в коллекцию типов синхронизации событие;
                GoogleCalendarSync.log("SyncInstructionsGenerator added CREATE_MOIPROFI_EVENT");
                SyncInstruction si = new SyncInstruction(SyncType.CREATE_MOIPROFI_EVENT, null, event);
                output.add(si);

            } else {

                    // A tagged or known entry without a pair gets DELETE_CALENDAR_EVENT only if
                    // its source has exactly the URL checked here; a missing source or another URL
                    // gives no instruction.
                    if(event.googleEvent.getSource() != null
                            && event.googleEvent.getSource().getUrl().equals("https://calendar-app.example")) {

                        // это событие, ранее сгенерированное приложением;
                        GoogleCalendarSync.log("SyncInstructionsGenerator added DELETE_CALENDAR_EVENT");
                        SyncInstruction si = new SyncInstruction(SyncType.DELETE_CALENDAR_EVENT, null, event);
                        output.add(si);
                    }

            }

        }

        // Обработаем пересечения;
        GoogleCalendarSync.log("SyncInstructionsGenerator matched events: " + intersectDb.size());
        for(int i = 0; i < intersectDb.size(); i++) {
            Event event = intersectDb.get(i);
            CalendarEventAdapter calendarEvent = intersectCal.get(i);
            // Expected Google title: a busy event uses its trimmed comment or, when that is empty,
            // the non-working-time string; other events join their service names.
            String eventCalendarEventSummary = (event.getKindOrDefault() == Event.EventType.busy) ?
                    (TextUtils.isEmpty(event.getTrimmedComment()) ? SalonApp.instance.getString(R.string.non_working_time_title) : event.getTrimmedComment()) :
                    AppUtils.join(event.getServiceNames());
            if (eventCalendarEventSummary == null) {
                eventCalendarEventSummary = "";
            }
            // The pair is in sync only when title, description, start and end slots and the exact
            // start Date all match. A null Google title or description passes when the expected
            // value is the non-working-time string. With start_slot 10 and duration 4, the Google
            // end slot must be 14.
            if (!(calendarEvent.sourceEventId == event.id
                    && (eventCalendarEventSummary.equals(calendarEvent.summary)   // сравниваем с названием события в гугле
                    || (calendarEvent.summary == null && eventCalendarEventSummary.equals(SalonApp.instance.getString(R.string.non_working_time_title)))
                    )
                    && (CalendarEventAdapter.buildDescription(event).equals(calendarEvent.description)
                    || (calendarEvent.description == null && CalendarEventAdapter.buildDescription(event).equals(SalonApp.instance.getString(R.string.non_working_time_title)))
                    )
                    && (calendarEvent.getStartSlot() == event.start_slot
                    && calendarEvent.getEndSlot() == event.start_slot + event.duration
                    && calendarEvent.getStartDay().equals(event.date)
            )
            )) {
                // eventMoved stays true while the slots and, below, the calendar day still match;
                // only a false value emits MOVE_MOIPROFI_EVENT.
                boolean eventMoved = (calendarEvent.getStartSlot() == event.start_slot
                        && calendarEvent.getEndSlot() == event.start_slot + event.duration);
                if (eventMoved) {
                    Date calEventDate = calendarEvent.getStartDay();
                    Calendar calEventCal = Calendar.getInstance();
                    calEventCal.setTime(calEventDate);
                    Calendar eventCal = Calendar.getInstance();
                    eventCal.setTime(event.date);
                    // Comparing year, month and day instead of Date.equals means a different time
                    // on the same day is not a move.
                    eventMoved = (eventCal.get(Calendar.YEAR) == calEventCal.get(Calendar.YEAR)
                            && eventCal.get(Calendar.MONTH) == calEventCal.get(Calendar.MONTH)
                            && eventCal.get(Calendar.DAY_OF_MONTH) == calEventCal.get(Calendar.DAY_OF_MONTH));
                }
                if (!eventMoved) {
                    GoogleCalendarSync.log("SyncInstructionsGenerator added MOVE_MOIPROFI_EVENT");
                    SyncInstruction si = new SyncInstruction(SyncType.MOVE_MOIPROFI_EVENT, event, calendarEvent);
                    output.add(si);
                }
                // Recomputes the title without the empty-string fallback. Any mismatch, including
                // a null Google title, yields an edit, so a pair that differs only in description
                // gets no instruction.
                if (!(event.getKindOrDefault() == Event.EventType.busy ? (TextUtils.isEmpty(event.getTrimmedComment())?SalonApp.instance.getString(R.string.non_working_time_title):event.getTrimmedComment()) : AppUtils.join(event.getServiceNames())).equals(calendarEvent.summary)) { // summary не совпадает
                    SyncInstruction si;
                    // Busy events whose Google entry spans slots get EDIT_MOIPROFI_EVENT; every
                    // other mismatch, including all non-busy events, gets EDIT_CALENDAR_EVENT.
                    if (event.getKindOrDefault() == Event.EventType.busy && calendarEvent.getStartSlot() != calendarEvent.getEndSlot()) {
                        GoogleCalendarSync.log("SyncInstructionsGenerator added EDIT_MOIPROFI_EVENT");
                        si = new SyncInstruction(SyncType.EDIT_MOIPROFI_EVENT, event, calendarEvent);
                    } else {
                        GoogleCalendarSync.log("SyncInstructionsGenerator added EDIT_CALENDAR_EVENT");
                        si = new SyncInstruction(SyncType.EDIT_CALENDAR_EVENT, event, calendarEvent);
                    }
                    output.add(si);
                }
            }
        }
        return output;
    }
}
