/*
 * Sends queued local Service changes to the server and keeps the results locally. onChanges
 * re-reads each listed record, then creates the service through createService, deletes it or
 * updates it according to its action. Returned services are saved, the record is deleted, and a
 * ServiceChange is posted through the handler. createService also repoints unsynced events from
 * the local service id to the server id. A RetrofitError that is not tolerated stops processing
 * and keeps that record and every later one queued.
 */
package sync.service;

import android.os.Handler;
import android.util.Log;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.net.convert.GsonFactory;
import app.storage.SalonUtils;
import app.util.AppUtils;

import app.db.ActiveQuery;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;

import l.a.n.reflect.sync.ChangeHandler;

import retrofit.RetrofitError;

import ru.dalvetix.model.EntityChanges;
import ru.dalvetix.model.ErrorRetrofit;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.EventService;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Service;

public class ServiceSynchronizer implements ChangeHandler<Service> {
    /**
     * Built with the constructing thread's Looper, so change events run on that thread.
     */
    public Handler handler = new Handler();

    /**
     * Counts 404 and 422 responses as handled, and returns false for errors with no response.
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

    /**
     * Builds the service from its change record, POSTs it without the server-assigned fields, and
     * returns the server copy, which the caller saves. A RetrofitError from postService propagates
     * before any event or local row is changed.
     */
    public final Service createService(EntityChanges serviceChanges) {
        Service service = (Service) serviceChanges.getEntityWithChanges();
        HashMap<String, String> params = new HashMap<>();
        params.put("session_key", RequestManager.getInstance().getSessionKey());

        // server assigns these fields itself
        JsonObject serviceJson = GsonFactory.getGson().toJsonTree(service).getAsJsonObject();
        serviceJson.remove("id");
        serviceJson.remove("master_id");
        serviceJson.remove("currency_name");
        serviceJson.remove("is_included_to_loyalty_program");
        // The loyalty flag is always removed, then added back as the string "false" only when a
        // master is loaded and has loyalty_program_enabled.
        if (GlobalData.getInstance().getMaster() != null && GlobalData.getInstance().getMaster().loyalty_program_enabled) {
            serviceJson.addProperty("is_included_to_loyalty_program", "false");
        }
        // The request body wraps the object as a "service" member, and session_key travels
        // separately as a parameter.
        JsonObject body = new JsonObject();
        body.add("service", serviceJson);

        Service syncedService;
        syncedService = ApiProvider.getInstance().postService(params, body);

        // The master_id left out of the request is filled in on the response from the current
        // master, when one is loaded.
        if (GlobalData.getInstance().getMaster() != null) {
            syncedService.master_id = GlobalData.getInstance().getMaster().id;
        }

        SalonUtils.reloadModel(syncedService);

        //replace local id with server generated one
        List<Event> events = SalonUtils.getUnsyncedEvents();
        for (Event event : events) {
            // For each unsynced event, the EventService that findFirst selects by a service_id
            // equal to the local id is pointed at the server id, and the event is saved.
            EventService eventService = AppUtils.findFirst(event.event_services, candidate -> candidate.service_id == service.id);
            if (eventService != null) {
                eventService.service_id = syncedService.id;
                event.save();
            }
        }

        // Only a local row with a negative id is deleted, and onChanges saves the server copy
        // right after this returns.
        if (service.id < 0)
            ActiveQuery.delete(Service.class).where("ServiceId = ?", service.id).execute();

        return syncedService;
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

            Service serverService = null;
            switch (dbEntityChanges.action) {
                case EntityChanges.ACTION_CREATE:
                    Log.d("ServiceSynchronizer", "ACTION_CREATE");

                    try {
                        serverService = createService(dbEntityChanges);
                        serverService.save();
                    } catch (RetrofitError e) {
                        //service name already exists
                        if (e.getResponse() != null && e.getResponse().getStatus() == 422) {
                            ErrorRetrofit errorRetrofit = (ErrorRetrofit) e.getBodyAs(ErrorRetrofit.class);
                            if (errorRetrofit.field != ErrorRetrofit.FieldType.name) {
                                throw e;
                            }
                        } else {
                            throw e;
                        }
                    }

                    break;
                case EntityChanges.ACTION_DELETE:
                    Log.d("ServiceSynchronizer", "ACTION_DELETE");

                    // With a local row, the recorded changes are applied onto it; otherwise the
                    // entity is rebuilt from the record alone. Its id is the one deleteService
                    // receives.
                    Service localService = SalonUtils.getServiceById(dbEntityChanges.entityId);
                    Service entityToDelete;
                    if (localService == null) {
                        entityToDelete = (Service) dbEntityChanges.getEntityWithChanges();
                    } else {
                        dbEntityChanges.applyChanges(localService);
                        entityToDelete = localService;
                    }

                    try {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("session_key", RequestManager.getInstance().getSessionKey());
                        ApiProvider.getInstance().deleteService(entityToDelete.id, params);
                        // The local row is removed only after the server call returns, so an
                        // ignored 404 or 422 keeps it.
                        if (localService != null) {
                            localService.delete();
                        }
                    } catch (RetrofitError e) {
                        if (!isIgnorableError(e)) {
                            throw e;
                        }
                    }

                    break;
                case EntityChanges.ACTION_UPDATE:
                    Log.d("ServiceSynchronizer", "ACTION_UPDATE");

                    localService = SalonUtils.getServiceById(dbEntityChanges.entityId);
                    Service serviceToUpdate;
                    if (localService == null) {
                        serviceToUpdate = (Service) dbEntityChanges.getEntityWithChanges();
                    } else {
                        dbEntityChanges.applyChanges(localService);
                        serviceToUpdate = localService;
                    }

                    try {
                        // The service that putService returns is saved locally. An ignored error
                        // skips the save and leaves serverService null.
                        serverService = RequestManager.getInstance().putService(serviceToUpdate);
                        serverService.save();
                    } catch (RetrofitError e) {
                        if (!isIgnorableError(e)) {
                            throw e;
                        }
                    }

                    break;
            }

            // Runs for every action, so deletes and ignored failures post an event whose entity is
            // null. The record is deleted either way, so those cases are not retried.
            ServiceChange changeEvent = new ServiceChange(dbEntityChanges, serverService);
            changeEvent.changes.delete();
            handler.post(new PostServiceRunnable(this, changeEvent));

            Log.d("ServiceSynchronizer", "success");
        }
    }

    @Override
    public Class<Service> getEntityClass() {
        return Service.class;
    }
}
