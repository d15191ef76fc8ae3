/*
 * Sends queued local Contact changes to the server. Each listed change is re-read from the
 * database and handled by its action. A create first tries to reuse a server customer with the
 * same phone, while delete and update go straight to the API. When a server contact comes back,
 * the record is deleted and a ContactChange is posted via the handler; otherwise the record is
 * only deleted. A rethrown RetrofitError escapes onChanges and leaves its record and every later
 * one queued.
 */
package sync.contact;

import app.api.callbacks.RequestManager;
import app.storage.SalonUtils;
import app.util.AppUtils;

import app.db.ActiveQuery;

import android.os.Handler;
import android.util.Log;

import java.util.List;

import l.a.n.reflect.sync.ChangeHandler;

import retrofit.RetrofitError;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.EntityChanges;
import ru.dalvetix.model.Event;

public class ContactSynchronizer implements ChangeHandler<Contact> {
    /**
     * Built with the constructing thread's Looper, so change events are delivered on that thread.
     */
    public Handler handler = new Handler();

    /**
     * Accepts 404 and 422 responses as harmless. Errors without a response, such as network
     * failures, return false and are rethrown by the callers.
     */
    public final boolean isIgnorableError(Exception exception) {
        if (exception instanceof RetrofitError) {
            RetrofitError error = (RetrofitError) exception;

            //do not fail if object not found in the server
            if (error.getResponse() != null) {
                if (error.getResponse().getStatus() == 404 || error.getResponse().getStatus() == 422) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onChanges(List<EntityChanges> changes) {
        for (EntityChanges entityChanges : changes) {
            // Re-reads the record by EntityId and ClassName, and one already deleted is skipped.
            EntityChanges dbEntityChanges = ActiveQuery.from(EntityChanges.class)
                    .where("EntityId=?", entityChanges.entityId)
                    .and("ClassName=?", entityChanges.className)
                    .executeSingle();

            if (dbEntityChanges == null)
                continue;

            Contact serverContact = null;
            switch (dbEntityChanges.action) {
                case EntityChanges.ACTION_CREATE:
                    Log.d("ContactSynchronizer", "ACTION_CREATE");

                    Contact contact = (Contact) dbEntityChanges.getEntityWithChanges();
                    // With a phone number, the server customer with that phone is fetched, given
                    // the local name, phone, country code, avatar and note, and PUT back. A 404
                    // from either call falls back to POSTing the local contact as new, and other
                    // errors propagate.
                    if (!AppUtils.isEmpty(contact.phone)) {
                        try {
                            serverContact = RequestManager.getInstance().getCustomerByPhone(contact.phone);
                            serverContact.name = contact.getName();
                            serverContact.phone = contact.phone;
                            serverContact.country_code = contact.country_code;

                            serverContact.setAvatar(contact.getAvatarUri());
                            serverContact.note = contact.note;

                            serverContact = RequestManager.getInstance().putContact(serverContact);
                        } catch (RetrofitError e) {
                            //contact may not be in the server
                            if (e.getResponse() != null && e.getResponse().getStatus() == 404) {
                                serverContact = RequestManager.getInstance().postContact(contact, false);
                            } else {
                                throw e;
                            }
                        }
                    } else {
                        serverContact = RequestManager.getInstance().postContact(contact, false);
                    }

                    // Unsynced events that hold the local contact's id are switched to the contact
                    // returned by the server and saved.
                    List<Event> events = SalonUtils.getUnsyncedEvents();
                    for (Event event : events) {
                        if (event.contact != null && event.contact.id == contact.id) {
                            event.contact = serverContact;
                            event.save();
                        }
                    }

                    // Only a local row with a negative id is removed, and rows with other ids
                    // stay.
                    if (contact.id < 0)
                        ActiveQuery.delete(Contact.class).where("ContactId = ?", contact.id).execute();

                    break;
                case EntityChanges.ACTION_DELETE:
                    Log.d("ContactSynchronizer", "ACTION_DELETE");

                    // With a local row, the recorded changes are applied onto it; otherwise the
                    // contact is rebuilt from the record alone.
                    Contact localContact = SalonUtils.getContact(dbEntityChanges.entityId);
                    Contact entityToDelete;
                    if (localContact == null) {
                        entityToDelete = (Contact) dbEntityChanges.getEntityWithChanges();
                    } else {
                        dbEntityChanges.applyChanges(localContact);
                        entityToDelete = localContact;
                    }

                    try {
                        // Errors that isIgnorableError accepts, such as a 404 for a contact the
                        // server no longer has, are swallowed.
                        RequestManager.getInstance().deleteContact(entityToDelete);
                    } catch (RetrofitError e) {
                        if (!isIgnorableError(e)) {
                            throw e;
                        }
                    }
                    break;
                case EntityChanges.ACTION_UPDATE:
                    Log.d("ContactSynchronizer", "ACTION_UPDATE");

                    localContact = SalonUtils.getContact(dbEntityChanges.entityId);
                    Contact contactToUpdate;
                    if (localContact == null) {
                        contactToUpdate = (Contact) dbEntityChanges.getEntityWithChanges();
                    } else {
                        dbEntityChanges.applyChanges(localContact);
                        contactToUpdate = localContact;
                    }
                    try {
                        // An ignorable failure leaves serverContact null, so the record is
                        // discarded below without an event.
                        serverContact = RequestManager.getInstance().putContact(contactToUpdate);
                    } catch (RetrofitError e) {
                        if (!isIgnorableError(e)) {
                            throw e;
                        }
                    }
                    break;
            }

            //a null contact means the change could not be applied
            if (serverContact != null) {
                ContactChange changeEvent = new ContactChange(dbEntityChanges, serverContact);
                changeEvent.changes.delete();
                handler.post(new PostContactRunnable(this, changeEvent));

                Log.d("ContactSynchronizer", "success");
            } else {
                dbEntityChanges.delete();
                Log.d("ContactSynchronizer", "ignored");
            }
        }
    }

    @Override
    public Class<Contact> getEntityClass() {
        return Contact.class;
    }
}
