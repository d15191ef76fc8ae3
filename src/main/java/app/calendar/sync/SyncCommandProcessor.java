/*
 * Carries out sync instructions one at a time, in list order, against the primary Google calendar
 * and the app's local and server event stores. Google deletes, edits and inserts go through a
 * Calendar client, local deletes, replacements and saves go through ImagePicker, and non-working
 * master events are posted or put through SalonsAPI. After a change on one side, the Google id or
 * the local source id is written to the other side so the pair stays linked. The first exception
 * ends the loop, leaving later instructions undone and earlier ones applied.
 */
package app.calendar.sync;

import app.storage.SalonUtils;

import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;

import app.api.ApiProvider;
import app.api.callbacks.ImagePicker;
import app.sms2.SmsServiceManager;
import app.calendar.sync.SyncInstructionsGenerator.SyncInstruction;
import app.log.EventLogger;
import app.master.sms.MasterReminderScheduler;
import app.util.AppUtils;

import ru.dalvetix.api.SalonsAPI;

import static app.calendar.sync.GoogleCalendarSync.log;

public class SyncCommandProcessor {
    /**
     * Client used by every case except MOVE_MOIPROFI_EVENT, which reads calendarService from
     * GoogleCalendarSync.sharedInstance instead.
     */
    public Calendar calendar;

    public SyncCommandProcessor(Calendar calendar) {
        this.calendar = calendar;
    }

    /**
     * The switch has no default branch, so a type without a matching case is only logged and
     * skipped.
     */
    public void processCommands(ArrayList<SyncInstruction> instructions) throws Exception {
        log("SyncCommandProcessor processing...");
        for (SyncInstruction instruction : instructions) {

            log("SyncCommandProcessor executing: " + instruction.toString());

            switch (instruction.type) {
                // Deletes the Google event by the adapter's eventId; the local event is left as it
                // is.
                case DELETE_CALENDAR_EVENT:
                {
                    calendar.events().delete("primary", instruction.calendarEvent.eventId).execute();
                    log("SyncCommandProcessor deleteCalendarEvent end");
                }
                break;
                // Removes the local event only; Google is not called.
                case DELETE_MOIPROFI_EVENT:
                {
                    log("SyncCommandProcessor deleteSalonixEvent begin");
                    EventLogger.instance.log("Google Sync", "deleteSalonixEvent evend_id=" + instruction.event.id);

                    ImagePicker.deleteLocalEvent(instruction.event);

                    log("SyncCommandProcessor deleteSalonixEvent end");
                }
                break;
                // Rebuilds the local event at the time the Google event now has, then relinks both
                // sides through the new local id.
                case MOVE_MOIPROFI_EVENT:
                {
                    log("SyncCommandProcessor moveSalonixEvent begin");
                    EventLogger.instance.log("Google Sync", "moveSalonixEvent for calendar_id=" + instruction.calendarEvent.eventId + " evend_id=" + instruction.event.id);

                    ru.dalvetix.model.Event ev = null;

                    // Busy events are built from the Google event's own fields and swapped in
                    // through replaceBusyEvent; the Google id is blanked first and set again
                    // further down.
                    if (instruction.event.getKindOrDefault() == ru.dalvetix.model.Event.EventType.busy) {
                        ev = instruction.calendarEvent.toSalonEvent();
                        ev.setGoogleCalendarId("");
                        ev.master_id = instruction.event.master_id;
                        ev = ImagePicker.replaceBusyEvent(instruction.event, ev);

                        // Duration is set after replaceBusyEvent, from the Google slots: start
                        // slot 10 and end slot 12 give 2.
                        ev.duration = instruction.calendarEvent.getEndSlot() - instruction.calendarEvent.getStartSlot();
                    } else {
                        // Other kinds keep contact, money, services, comment, images, master and
                        // color from the original and take only start slot, length and day from
                        // Google.
                        ru.dalvetix.model.Event original = instruction.event;
                        ev = new ru.dalvetix.model.Event();
                        ev.contact = original.contact;
                        ev.start_slot = instruction.calendarEvent.getStartSlot();
                        ev.duration = instruction.calendarEvent.getEndSlot() - instruction.calendarEvent.getStartSlot();
                        ev.date = instruction.calendarEvent.getStartDay();
                        ev.received_money = original.getReceivedMoney();
                        ev.comment = original.getTrimmedComment();
                        ev.event_services = original.event_services;
                        // Reminder settings carry over only while SMS notifications are enabled;
                        // otherwise the new event gets none.
                        ev.setRemindSettings(SmsServiceManager.instance.isNotificationsEnabled() ? original.getRemindSettings() : null);
                        ev.images = original.images;
                        ev.master_id = instruction.event.master_id;
                        ev.color = instruction.event.color;
                        ev = ImagePicker.replaceEvent(ev, original, null);
                    }

                    // This local variable shadows the field with the shared instance's client.
                    Calendar calendar = GoogleCalendarSync.sharedInstance.calendarService;

                    // The event is fetched again instead of using the adapter's copy, so the
                    // update below starts from the server's current version.
                    Event googleEvent = calendar.events().get("primary", instruction.calendarEvent.googleEvent.getId()).execute();

                    // Only an event that carries a source gets its stored local id rewritten to
                    // the new event's id; others are left unchanged on Google.
                    if (googleEvent.getSource() != null) {
                        //edit local id to match the new event
                        CalendarEventAdapter.setSourceId(googleEvent, ev.id);
                        calendar.events().update("primary", googleEvent.getId(), googleEvent).execute();
                    }

                    // The new local event inherits the Google id and the fromMoiprofi flag of the
                    // event it replaced, then is saved according to its kind.
                    ev.setGoogleCalendarId(googleEvent.getId());
                    ev.setFromMoiprofi(instruction.event.isFromMoiprofi());

                    if (instruction.event.getKindOrDefault() == ru.dalvetix.model.Event.EventType.busy) {
                        ImagePicker.saveBusyEvent(ev);
                    } else {
                        ImagePicker.saveEvent(ev, true, null);
                    }

                    log("SyncCommandProcessor moveSalonixEvent end");
                }
                break;
                case EDIT_CALENDAR_EVENT:
                {
                    log("SyncCommandProcessor editCalendarEvent begin");
                    // Overwrites title and description, built from the local event, on the
                    // adapter's copy of the Google event; the Google start and end times are kept.
                    Event googleEvent = instruction.calendarEvent.googleEvent;
                    googleEvent.setSummary(CalendarEventAdapter.buildTitle(instruction.event));
                    googleEvent.setDescription(CalendarEventAdapter.buildDescription(instruction.event));
                    calendar.events().update("primary", googleEvent.getId(), googleEvent).execute();
                    log("SyncCommandProcessor editCalendarEvent end");
                }
                break;
                case EDIT_MOIPROFI_EVENT:
                {
                    // Pushes the Google event's date, time and comment onto the existing
                    // non-working server event as form parameters, then saves the returned event
                    // locally and schedules its reminder.
                    log("SyncCommandProcessor ");

                    EventLogger.instance.log("Google Sync", "editSalonixEvent for calendar_id=" + instruction.calendarEvent.eventId + " evend_id=" + instruction.event.id);

                    ru.dalvetix.model.Event ev = instruction.calendarEvent.toSalonEvent();

                    EventLogger.instance.log("Google sync", "editEventNonWorking id=" + ev.id + " for google_id=" + ev.getGoogleCalendarId());

                    SalonsAPI api = ApiProvider.getApi();

                    HashMap<String, String> params = new HashMap<>();
                    params.put("session_key", ImagePicker.getSessionKey());
                    params.put("date", AppUtils.formatDate(ev.date));
                    // Float.toString sends slot 9 as "9.0" and slot 9.5 as "9.5".
                    params.put("start_slot", Float.toString(ev.start_slot));
                    params.put("duration", Float.toString(ev.duration));
                    params.put("comment", ev.getTrimmedComment());
                    params.put("google_calendar_event_id", ev.google_calendar_event_id);

                    // master_id is sent only for positive ids, so an id of 0 or less leaves the
                    // field out.
                    if (ev.master_id > 0)
                        params.put("master_id", Integer.toString(ev.master_id));

                    ru.dalvetix.model.Event result = api.putEventNonWorkingMaster(ev.id, params);

                    result.save();
                    MasterReminderScheduler.instance.scheduleEvent(result);

                    EventLogger.instance.log("Google sync", "completed editEventNonWorking id=" + ev.id + " for google_id=" + ev.getGoogleCalendarId());

                    log("SyncCommandProcessor createSalonixEvent end");
                }
                break;
                // Creates the Google copy of a local event, then stores the new Google id on the
                // local event.
                case CREATE_CALENDAR_EVENT: //create
                {
                    log("SyncCommandProcessor createCalendarEvent begin");
                    Event googleEvent = new Event();
                    googleEvent.setSummary(CalendarEventAdapter.buildTitle(instruction.event));
                    googleEvent.setDescription(CalendarEventAdapter.buildDescription(instruction.event));

                    // Start and end are absolute instants taken from the event's calendars,
                    // labelled with the device's current default time zone id.
                    EventDateTime start = new EventDateTime()
                            .setDateTime(new DateTime(instruction.event.getStartCalendar().getTimeInMillis()))
                            .setTimeZone(TimeZone.getDefault().getID());
                    googleEvent.setStart(start);

                    EventDateTime end = new EventDateTime()
                            .setDateTime(new DateTime(instruction.event.getEndCalendar().getTimeInMillis()))
                            .setTimeZone(TimeZone.getDefault().getID());

                    googleEvent.setEnd(end);

                    // Each insert gets a fresh random iCalUID, so inserting the same local event
                    // twice produces two separate Google events.
                    googleEvent.setICalUID("UID:" + UUID.randomUUID().toString() + "@calendar-sync.example");

                    // The local id is written into the Google event through
                    // CalendarEventAdapter.setSourceId before insert, so it travels with the
                    // created event.
                    CalendarEventAdapter.setSourceId(googleEvent, instruction.event.id);

                    Event newGoogleEvent = calendar.events().insert("primary", googleEvent).execute();

                    instruction.event.setGoogleCalendarId(newGoogleEvent.getId());
                    // Marked as coming from the app, then saved by kind: busy events through
                    // saveBusyEvent, others through saveEvent.
                    instruction.event.setFromMoiprofi(true);

                    ru.dalvetix.model.Event.EventType kind = instruction.event.getKindOrDefault();
                    if (kind == ru.dalvetix.model.Event.EventType.busy)
                        ImagePicker.saveBusyEvent(instruction.event);
                    else
                        ImagePicker.saveEvent(instruction.event, true, null);

                    log("SyncCommandProcessor createCalendarEvent end");
                }
                break;
                case CREATE_MOIPROFI_EVENT:
                {
                    // Creates a new non-working server event from the Google event with a JSON
                    // body, passing the session key as a separate argument, then saves and
                    // schedules the result like the edit case.
                    log("SyncCommandProcessor createSalonixEvent begin");
                    ru.dalvetix.model.Event ev = instruction.calendarEvent.toSalonEvent();

                    EventLogger.instance.log("Google Sync", "createSalonixEvent for calendar_id=" + instruction.calendarEvent.eventId);
                    EventLogger.instance.log("Google sync", "postEventNonWorking for google_id=" + ev.getGoogleCalendarId());

                    SalonsAPI api = ApiProvider.getApi();

                    JsonObject params = new JsonObject();
                    params.addProperty("date", AppUtils.formatDate(ev.date));
                    params.addProperty("start_slot", Float.toString(ev.start_slot));
                    params.addProperty("duration", Float.toString(ev.duration));
                    params.addProperty("comment", ev.getTrimmedComment());
                    params.addProperty("google_calendar_event_id", ev.google_calendar_event_id);

                    // Unlike the edit case, master_id goes into the JSON body as a number rather
                    // than a string.
                    if (ev.master_id > 0)
                        params.addProperty("master_id", ev.master_id);

                    ru.dalvetix.model.Event result = api.postEventNonWorkingMaster(ImagePicker.getSessionKey(), params);

                    result.save();
                    MasterReminderScheduler.instance.scheduleEvent(result);

                    EventLogger.instance.log("Google sync", "completed postEventNonWorking for google_id=" + ev.getGoogleCalendarId() + " event_id=" + result.id);
                }
                break;
            }
        }
    }
}
