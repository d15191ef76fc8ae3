/*
 * Brings the server's date events into line with the marketing templates. It fetches the current
 * events and builds one wanted event per notice of each template that is neither calendar_event
 * nor custom. Wanted and existing events are paired through the notice app_id and sorted into
 * create, update and delete lists. These become a queue of SyncAction items, creates first, then
 * updates, then deletes, which processQueue sends one request at a time, starting each next
 * request from a success callback.
 */
package app.marketing.sync;

import app.storage.SalonUtils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.api.ApiProvider;
import app.api.callbacks.DateEventSaveCallback;
import app.api.callbacks.DateEventTemplateCallback;
import app.api.callbacks.RequestManager;
import app.log.CrashLogger;
import app.util.AppUtils;
import app.util.LocaleHelper;
import app.util.option.Predicate;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.DateEvent;
import ru.dalvetix.model.DateEvents;
import ru.dalvetix.model.MarketingTemplate;

/**
 * Synchronizes the server's date events with the notices of the marketing templates,
 * so that there is one date event per notice of each template.
 */
public class DateEventSynchronizer {
    /**
     * One queued server request: codes 1 and 2 save the event and code 3 deletes it by id. For a
     * save, processQueue chooses POST or PUT from whether the event has an id, not from the code.
     */
    public static class SyncAction {
        public int action; // 1 = create, 2 = update, 3 = delete
        public DateEvent event;

        public SyncAction(int action, DateEvent event) {
            this.action = action;
            this.event = event;
        }
    }

    /**
     * Writes default recurrence start times. The constructor fixes its zone to UTC, so the text
     * matches the literal UTC suffix in the pattern.
     */
    public SimpleDateFormat dateFormat;

    public DateEventSynchronizer() {
        Locale locale = LocaleHelper.instance.getLocale();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss 'UTC'", locale);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public void syncTemplates(final List<MarketingTemplate> templates, final List<Contact> contacts) {
        // Null templates or an unavailable feature end the sync before any request. An empty list
        // still fetches the events and then deletes every one that is neither calendar_event nor
        // custom.
        if(templates == null || !SalonUtils.isFeatureAvailable())
            return;

        RequestManager.getInstance().getMarketingEvents(
                RequestManager.getInstance().getSessionKey(),
                RequestManager.dateEventTypesNoCalendar,
                1,
                new Callback<DateEvents>() {

            @Override
            public void success(DateEvents result, Response response) {
                // Filter out non-syncable templates
                ArrayList<MarketingTemplate> syncTemplates = AppUtils.filter(templates, new Predicate<MarketingTemplate>() {
                    @Override
                    public boolean apply(MarketingTemplate item) {
                        // These two types are skipped here and also spared by the delete pass
                        // below, so this sync never touches their server events.
                        return !(item.type.equals("calendar_event")
                                || item.type.equals("custom"));
                    }
                });

                // Determine the date events we need to create, update, and delete
                final ArrayList<DateEvent> keepEvents = new ArrayList<>(); // Already synced
                final ArrayList<DateEvent> createEvents = new ArrayList<>();
                final ArrayList<DateEvent> updateEvents = new ArrayList<>();
                final ArrayList<DateEvent> deleteEvents = new ArrayList<>();
                final ArrayList<SyncAction> queue = new ArrayList<>();

                for(final MarketingTemplate template : syncTemplates) {
                    // Filter by corresponding template type
                    List<DateEvent> existingEvents = AppUtils.filter(result.date_events,
                            new Predicate<DateEvent>() {
                        @Override
                        public boolean apply(DateEvent item) {
                            // Only events of the template's own type are candidates, so notices of
                            // the same app_id under another type never pair.
                            return item.type.equals(template.type);
                        }
                    });

                    // Generate, from the template, the date events we would like to have
                    ArrayList<DateEvent> targetEvents = generateEvents(template);

                    // Determine which events already exist, which need to be created, and which
                    // may need to be updated.

                    HashMap<DateEvent, DateEvent> updateMap = new HashMap<>();

                    // generateEvents gives each wanted event exactly one notice. That event pairs
                    // with the first existing event holding a notice of the same app_id, and the
                    // labeled continue ends the search there, so each wanted event maps to at most
                    // one existing event.
                    targetLoop:
                    for(DateEvent tEvent : targetEvents) {
                        MarketingTemplate.Notice tNotice = tEvent.notices.get(0);
                        for(DateEvent eEvent : existingEvents) {
                            for(MarketingTemplate.Notice eNotice : eEvent.notices) {
                                if(eNotice.app_id.equals(tNotice.app_id)) {
                                    updateMap.put(tEvent, eEvent);
                                    continue targetLoop;
                                }
                            }
                        }
                    }

                    // Wanted events left without a pair do not exist on the server yet and are
                    // queued for creation.
                    for(DateEvent removeEvent : targetEvents) {
                        if(!updateMap.keySet().contains(removeEvent))
                            createEvents.add(removeEvent);
                    }

                    // Start times are compared only when the template fixes one. Otherwise
                    // generateEvents stamps today's noon, which would differ from the stored start
                    // each new day and force an update.
                    for(DateEvent newEvent : updateMap.keySet()) {
                        DateEvent existingEvent = updateMap.get(newEvent);
                        MarketingTemplate.Notice existingNotice = null;
                        // Try to find a matching notice by id
                        MarketingTemplate.Notice newNotice = newEvent.notices.get(0);
                        // This search always finds a notice, because the event was paired through
                        // a notice with this same app_id, so existingNotice is non-null below.
                        for(MarketingTemplate.Notice notice : existingEvent.notices) {
                            if(notice.app_id.equals(newNotice.app_id)) {
                                existingNotice = notice;
                                break;
                            }
                        }

                        // Only a changed notice or recurrence causes an update. An equal one leaves
                        // the existing event as it is.
                        if(!areNoticesEqual(existingNotice, newNotice)
                                || !areDurationsEqual(existingNotice.durations, newNotice.durations)
                                || existingEvent.recurrence == null
                                || !isEqual(existingEvent.recurrence.every, newEvent.recurrence.every)
                                || (template.recurrence.starts != null
                                    && !isEqual(existingEvent.recurrence.starts, newEvent.recurrence.starts))) {
                            // The server's own event object is changed in place, so it keeps the
                            // id it was fetched with and processQueue sends it with PUT.
                            updateEvents.add(existingEvent);
                            existingEvent.active = true;
                            // Clear out all together and replace
                            existingEvent.datetimes = newEvent.datetimes;
                            existingEvent.birthdays = newEvent.birthdays;
                            // Without a fixed template start, an existing recurrence keeps the
                            // server's start and takes only the new interval. A missing
                            // recurrence, or a fixed start, takes the whole generated recurrence.
                            if(existingEvent.recurrence == null || template.recurrence.starts != null)
                                existingEvent.recurrence = newEvent.recurrence;
                            else
                                existingEvent.recurrence.every = newEvent.recurrence.every;
                            // Copy newNotice into existingNotice
                            existingNotice.app_id = newNotice.app_id;
                            existingNotice.name = newNotice.name;
                            existingNotice.datetimes_mapping = newNotice.datetimes_mapping;
                            existingNotice.datetimes = newNotice.datetimes;
                            existingNotice.durations = newNotice.durations;
                            existingNotice.active = newNotice.active;
                            existingNotice.contact_ids = newNotice.contact_ids;
                            existingNotice.channels = newNotice.channels;
                            existingNotice.template = newNotice.template;
                        }
                    }

                    // Every paired existing event is kept, whether it was updated or left
                    // unchanged. Unpaired events of this type fall through to the delete pass.
                    for(DateEvent eEvent : existingEvents) {
                        if(updateMap.values().contains(eEvent))
                            keepEvents.add(eEvent);
                    }
                }

                // Deletion scans all fetched events, not only those of synced types. Any event
                // that is neither calendar_event nor custom and was paired for no template is
                // therefore deleted, including events whose type has no syncable template.
                for(DateEvent dEvent : result.date_events) {
                    if(!(dEvent.type.equals("calendar_event")
                            || dEvent.type.equals("custom"))
                            && !keepEvents.contains(dEvent)) {
                        deleteEvents.add(dEvent);
                    }
                }

                // processQueue takes actions from the front, so all creates are sent before
                // updates and all updates before deletes.
                for(DateEvent pEvent : createEvents)
                    queue.add(new SyncAction(1, pEvent));

                for(DateEvent pEvent : updateEvents)
                    queue.add(new SyncAction(2, pEvent));

                for(DateEvent pEvent : deleteEvents)
                    queue.add(new SyncAction(3, pEvent));

                // Only the counts are logged, for example "create: 2, update: 0, delete: 1".
                CrashLogger.instance.log("DateEventSynchronization", "create: " + createEvents.size()
                        + ", update: " + updateEvents.size() + ", delete: " + deleteEvents.size());

                processQueue(queue);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    // Sends one action at a time; each successful request continues with the rest of the queue
    public void processQueue(final ArrayList<SyncAction> queue) {
        if(queue.isEmpty())
            return;

        // remove(0) consumes the shared list, so each action is sent once and the chain of calls
        // ends when the list is empty.
        final SyncAction action = queue.remove(0);

        RequestManager req = RequestManager.getInstance();
        String session = RequestManager.getInstance().getSessionKey();
        DateEvent event = action.event;
        SalonsAPI api = ApiProvider.getApi();

        // Codes 1 and 2 share one branch and differ only in the log message.
        switch (action.action) {
            case 1:
            case 2:
                DateEventSaveCallback saveCallback = new DateEventSaveCallback(req,
                        new Callback<DateEvent>() {

                    @Override
                    public void success(DateEvent result, Response response) {
                        CrashLogger.instance.log("DateEventSynchronization",
                                action.action == 1 ? "date event created" : "date event updated");
                        // The next request starts only after this one succeeds, so requests never
                        // overlap and keep the queue's order.
                        processQueue(queue);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
                // An event without an id does not exist on the server yet
                if(TextUtils.isEmpty(event.id))
                    api.postDateEvent(event, session, saveCallback);
                else
                    api.putDateEvent(event.id, event, session, saveCallback);
                break;
            case 3:
                api.deleteDateEvent(event.id, session,
                        new DateEventTemplateCallback(req, false, event, new Callback<String>() {

                    @Override
                    public void success(String response, Response response2) {
                        CrashLogger.instance.log("DateEventSynchronization", "date event deleted");
                        // Deletes continue the chain the same way saves do, one request after
                        // another.
                        processQueue(queue);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                }));
                break;
        }
    }

    private boolean areNoticesEqual(MarketingTemplate.Notice notice1, MarketingTemplate.Notice notice2) {
        // Contact ids must match with order ignored: [a, b] equals [b, a], while [a, b] against
        // [a, c] fails because b is missing from the second list.
        if(!(notice1.contact_ids.size() == notice2.contact_ids.size()))
            return false;
        for(String id : notice1.contact_ids) {
            if(!notice2.contact_ids.contains(id))
                return false;
        }
        if(!notice1.name.equals(notice2.name)) return false;
        if(!notice1.template.equals(notice2.template)) return false;

        // Channels must hold the same entries in the same order
        Iterator iterator1 = notice1.channels.entrySet().iterator();
        Iterator iterator2 = notice2.channels.entrySet().iterator();
        while(iterator1.hasNext() && iterator2.hasNext()) {
            if(!iterator1.next().equals(iterator2.next()))
                return false;
        }
        // After the lockstep walk, a leftover entry on either side means one map has more
        // channels, for example two entries against three.
        if(iterator1.hasNext() || iterator2.hasNext())
            return false;

        return true;
    }

    private static boolean isEqual(Object a, Object b) {
        // Null-safe equality: two nulls are equal, and one null against a value is not.
        return a == null ? b == null : a.equals(b);
    }

    // Dispatch times: same count, and each interval and at equal in order.
    private static boolean areDurationsEqual(List<MarketingTemplate.Duration> d1, List<MarketingTemplate.Duration> d2) {
        // With a null list or unequal sizes, only the identical reference passes: null with null
        // gives true, null with an empty list gives false, and sizes 1 and 2 give false.
        if (d1 == null || d2 == null || d1.size() != d2.size())
            return d1 == d2;
        for (int i = 0; i < d1.size(); i++) {
            if (!isEqual(d1.get(i).interval, d2.get(i).interval) || !isEqual(d1.get(i).at, d2.get(i).at))
                return false;
        }
        return true;
    }

    /**
     * Builds one active event per template notice. Each event copies the template's type, name and
     * recurrence interval and holds a single Notice constructed from that notice. A template
     * without notices yields an empty list.
     */
    private ArrayList<DateEvent> generateEvents(MarketingTemplate template) {
        ArrayList<DateEvent> events = new ArrayList<>();

        for(MarketingTemplate.Notice note : template.notices) {
            DateEvent event = new DateEvent();
            event.type = template.type;
            event.active = true;
            event.name = template.name;

            event.recurrence = new MarketingTemplate.Recurrence();
            event.recurrence.every = template.recurrence.every;
            event.recurrence.starts = template.recurrence.starts;
            // A template without its own start gets noon of the day that AppUtils.startOfDay
            // returns, formatted in UTC. If the calendar is in a UTC+3 zone, that noon is written
            // as 09:00:00 UTC.
            if(event.recurrence.starts == null) {
                Calendar now = Calendar.getInstance();
                now = AppUtils.startOfDay(now);
                now.set(Calendar.HOUR_OF_DAY, 12);
                event.recurrence.starts = dateFormat.format(now.getTime());
            }

            // Each generated event holds exactly one notice, which the pairing loop in
            // syncTemplates relies on when it reads notices.get(0).
            MarketingTemplate.Notice notice = new MarketingTemplate.Notice(note);
            event.notices = new ArrayList<>();
            event.notices.add(notice);
            events.add(event);
        }

        return events;
    }
}
