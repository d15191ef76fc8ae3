/*
 * Runs one sync pass that uploads local contacts first and then unsynced events, one request at a
 * time. startSync runs startTask, which submits a Transaction whose execute blocks on doneLatch
 * while onStart loads both work lists and starts the chain. Each callback removes the finished
 * head item and calls the next step; contacts go first because onContactSynced repoints queued
 * events to the server's contact. A pass ends through finishSync or a failure path, each of which
 * clears running and releases the latch. Only finishSync invalidates the cached dates collected in
 * pendingDates.
 */
package app.sync;

import app.storage.SalonUtils;

import android.os.Handler;

import app.api.ApiProvider;
import app.api.callbacks.CustomerByPhoneCallback;
import app.api.callbacks.RequestManager;
import app.transaction.Transaction;
import app.transaction.TransactionManager;
import app.util.AppUtils;
import app.util.EventCache;
import app.log.EventLogger;

import app.db.ActiveQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.SmsSettings;
import ru.dalvetix.model.User;

/**
 * singleton that provides the events and contacts for synchronization
 * and performs all the sync operations
 */
public class SyncManager {
    /**
     * Created lazily by getInstance without locking.
     */
    public static SyncManager instance = null;

    /**
     * Both lists are work queues consumed from the front and reloaded by each transaction's
     * onStart.
     */
    public List<Event> events;
    public List<Contact> contacts;
    public Set<Date> pendingDates; // dates whose cached events are invalidated when the sync finishes

    /**
     * Count of one; it is counted down when the pass ends, which lets the transaction's execute
     * return.
     */
    public CountDownLatch doneLatch;

    public SyncManager() {
        // Handler() throws on a thread without a Looper, so the first getInstance call must come
        // from such a thread; the Handler is not kept.
        new Handler();
    }

    public static SyncManager getInstance() {
        if(instance == null)
            instance = new SyncManager();
        return instance;
    }

    /**
     * Prevents overlapping passes; it is cleared on every end path and when the transaction is
     * refused.
     */
    public volatile boolean running = false;
    

    /**
     * Synchronized so two callers cannot both see running as false and start two passes.
     */
    public synchronized void startSync(){
        if (!running) {
            running = true;
            startTask.run();
        }
    }

    public Runnable startTask = new Runnable() {
        @Override
        public void run() {

            // With no current user, no latch or transaction is created, and running is cleared.
            if (GlobalData.getInstance().getCurrentUser() == null){
                running = false;
                return;
            }

            // The latch must exist before submission, because execute waits on it.
            doneLatch = new CountDownLatch(1);
            Transaction trans = new Transaction() {
                @Override
                public void onStart() {
                    running = true;
                    // Checked again because the user may have signed out between submission and
                    // start.
                    if(GlobalData.getInstance().getCurrentUser() != null) {
                        User user = GlobalData.getInstance().getCurrentUser();
                        contacts = ActiveQuery.from(Contact.class).where("OwnerId = ? AND IsFromContactList = ? AND ContactId < 0",  user.getUserId(), true).execute();
                        events = SalonUtils.getUnsyncedEvents();
                    } else {
                        contacts = new ArrayList<>();
                        events = new ArrayList<>();
                    }
                    // A fresh set for each pass; finishSync empties it after invalidation.
                    pendingDates = new HashSet<>();
                    syncNextContact();
                }

                @Override
                public void onError(Throwable th) {
                }

                @Override
                public void onSuccess() {

                }

                @Override
                public void onCleanup() {

                }

                @Override
                public void execute() throws InterruptedException {
                    // Blocks until the callback chain reaches an end path; a chain that never ends
                    // keeps the transaction waiting.
                    doneLatch.await();
                }

                @Override
                public int getId() {
                    return 3645;
                }
            };
            // If the manager refuses the transaction, clearing running lets a later startSync try
            // again.
            if(!TransactionManager.instance.submit(trans)) { // not submitted
                running = false;
            }
        }

    };

    /**
     * A contact without a phone is posted directly. A contact with a phone is first looked up by
     * its normalized phone, and the result reaches ContactLookupCallback. When no contacts remain,
     * the event phase begins.
     */
    public final void syncNextContact(){
        if(!contacts.isEmpty()){
            final Contact contact = contacts.get(0);
            EventLogger.instance.log("Contact Sync", "Syncing contact id=" + contact.id);
            boolean noPhone = AppUtils.isEmpty(contact.phone);
            if(noPhone){
                pushContact(contact, false);
            } else { // check whether the contact already exists on the server
                EventLogger.instance.log("Contact Sync", "checkExistedAndAdd id=" + contact.id);
                RequestManager rm = RequestManager.getInstance();
                final String phone = contact.phone;
                final ContactLookupCallback callback = new ContactLookupCallback(SyncManager.this, contact);
                HashMap params = ActiveQuery.newMap(false);
                SalonsAPI api = ApiProvider.getApi();
                params.put("session_key", rm.getSessionKey());
                params.put("phone", AppUtils.normalizePhone(phone));
                EventLogger.instance.log("Contact", "getCustomerByPhone phone=" + phone);
                api.getCustomerByPhone(params, new CustomerByPhoneCallback(rm, callback));
            }
        } else {
            syncNextEvent();
        }
    }

    public final void syncNextEvent(){
        if(!events.isEmpty()) {
            Event event = events.get(0);
            // skip events whose client has no server id
            while(event.contact != null && event.contact.id < 0 && !events.isEmpty()) {
                events.remove(event);
                if(!events.isEmpty())
                    event = events.get(0);
            }
            // True only when the loop emptied the list, so no request is made.
            if(event.contact != null && event.contact.id < 0 && events.isEmpty()) {
                // only events of such clients were left
                finishSync();
                return;
            }
            // Busy events need no contact. Other events are posted to their master with reminder
            // settings diffed against the master's customer and master defaults.
            if(event.getKindOrDefault() == Event.EventType.busy){
                EventLogger.instance.log("Event Sync", "syncEvent non working id=" + event.id);
                RequestManager.getInstance().postEventNonWorking(event, true, new NonWorkingEventCallback(this, event));
            } else if(event.contact != null) {
                EventLogger.instance.log("Event Sync", "syncEvent id=" + event.id);
                RequestManager.getInstance().postEventToMaster(event.master_id,
                        event,
                        Event.diffSmsSettings(event.getRemindSettings(),
                                new SmsSettings(GlobalData.getInstance().getMaster().getSmsSettings().getCustomerSettings())),
                        Event.diffSmsSettings(event.getRemindSettings(),
                                new SmsSettings(GlobalData.getInstance().getMaster().getSmsSettings().getMasterSettings())),
                        true, // sync mode enabled
                        new SyncEventCallback(this, event));
            } else { // error - no contact
                // An event without a contact is only dropped from the queue; its database row is
                // kept.
                events.remove(event);
                if(events.isEmpty())
                    finishSync();
                else
                    syncNextEvent();
            }
        } else { // events empty - finish sync
            finishSync();
        }
    }

    /**
     * Releases the transaction first, then invalidates the cache for every date whose events were
     * synced this pass.
     */
    public final void finishSync(){
        running = false;
        doneLatch.countDown();
        if(!pendingDates.isEmpty()) {
            for (Date date : pendingDates) {
                EventCache.getInstance().invalidateCache(date);
            }
            pendingDates.clear();
        }
    }

    /**
     * Removes the event from the queue, deletes its row and records its date for invalidation,
     * then continues or finishes.
     */
    public static void onEventSynced(SyncManager syncManager, Event event){
        syncManager.events.remove(event);
        event.delete();
        syncManager.pendingDates.add(event.date);
        if(syncManager.events.isEmpty())
            syncManager.finishSync();
        else
            syncManager.syncNextEvent();
    }

    /**
     * Stops the pass; items still queued stay in the database for the next pass, and dates already
     * collected in pendingDates are not invalidated here.
     */
    public static void onEventSyncFailed(SyncManager syncManager, Event event) {
        syncManager.running = false;
        syncManager.doneLatch.countDown();
        if(event != null)
            EventCache.getInstance().invalidateCache(event.date);
    }

    /**
     * A null contact on either side ends the pass. Otherwise, queued events that point to the old
     * contact are repointed to the server's contact and saved, the old contact is deleted, and the
     * chain continues with contacts and then events.
     */
    public static void onContactSynced(SyncManager syncManager, Contact oldContact, Contact newContact) {
        if(oldContact == null || newContact == null) {
            syncManager.running = false;
            syncManager.doneLatch.countDown();
            return;
        }
        for (Event event : syncManager.events) {
            if(event.contact != null && event.contact.id == oldContact.id){
                event.contact = newContact;
                event.save();
            }
        }
        syncManager.contacts.remove(oldContact);
        SalonUtils.deleteModel(oldContact);
        if(!syncManager.contacts.isEmpty())
            syncManager.syncNextContact();
        else
            syncManager.syncNextEvent();
    }

    /**
     * Posts the contact with its photo; the async flag is passed through. A success is handled the
     * same way as an update of an existing contact.
     */
    public final void pushContact(final Contact contact, boolean async) {
        EventLogger.instance.log("Contact Sync", "sendClient id=" + contact.id);
        RequestManager.getInstance().postContactWithPhoto(contact, new Callback<Contact>() {
            @Override
            public void success(Contact serverContact, Response response) {
                onContactSynced(SyncManager.this, contact, serverContact);
            }

            @Override
            public void failure(RetrofitError error) {
                onEventSyncFailed(SyncManager.this, null);
            }
        } , false, async);
    }
}
