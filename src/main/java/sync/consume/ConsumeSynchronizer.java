/*
 * Pushes queued local changes to Consume records to the server, one EntityChanges record at a
 * time. Each listed change is re-read from the database and sent as a save or a delete request
 * according to its action. Its record is then deleted, and a ConsumeChange is posted to the event
 * bus through the handler. Errors that isIgnorableError accepts are swallowed. Any other
 * RetrofitError escapes onChanges, and that record and every later one in the list stay queued.
 */
package sync.consume;

import android.os.Handler;
import android.util.Log;

import app.db.ActiveQuery;

import com.activeandroid.query.Select;

import java.io.FileNotFoundException;
import java.util.List;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;

import l.a.n.reflect.sync.ChangeHandler;

import retrofit.RetrofitError;

import ru.dalvetix.model.EntityChanges;
import ru.dalvetix.model.consumption.Consume;

public class ConsumeSynchronizer implements ChangeHandler<Consume> {
    /**
     * Built with the Looper of the thread that constructs the synchronizer, so posted events run
     * on that thread.
     */
    public Handler handler = new Handler();

    @Override
    public void onChanges(List<EntityChanges> changes) {
        for (EntityChanges entityChanges : changes) {
            // Looks the record up again by EntityId and ClassName, so a record that is already
            // deleted is skipped, for example one removed by an earlier entry in the same list.
            EntityChanges dbEntityChanges = ActiveQuery.from(EntityChanges.class)
                    .where("EntityId=?", entityChanges.entityId)
                    .and("ClassName=?", entityChanges.className)
                    .executeSingle();

            if (dbEntityChanges == null)
                continue;

            // Stays null for DELETE, for any other action value and when an error is ignored, and
            // the posted event then carries a null entity.
            Consume serverConsume = null;
            switch (dbEntityChanges.action) {
                case EntityChanges.ACTION_CREATE:
                    Log.d("ConsumptionSynchronizer", "ACTION_CREATE");

                    Consume consume = (Consume) dbEntityChanges.getEntityWithChanges();
                    try {
                        // The photo_versions.m value goes as the second argument only when
                        // photo_versions exists, original is null and m is set, and null is passed
                        // in every other case.
                        if (consume.photo_versions != null && consume.photo_versions.original == null && consume.photo_versions.m != null) {
                            serverConsume = RequestManager.getInstance().saveConsume(consume, consume.photo_versions.m);
                        } else {
                            serverConsume = RequestManager.getInstance().saveConsume(consume, null);
                        }
                    } catch (RetrofitError e) {
                        if (!isIgnorableError(e)) {
                            throw e;
                        }
                    }
                    break;
                case EntityChanges.ACTION_DELETE:
                    Log.d("ConsumptionSynchronizer", "ACTION_DELETE");
                    // Read before the server call, and deleted only after deleteExpense returns,
                    // so an ignored 404 leaves the local row in place.
                    Consume localConsume = new Select().from(Consume.class).where("ConsumeId=?", dbEntityChanges.entityId).executeSingle();
                    try {
                        ApiProvider.getInstance().deleteExpense(dbEntityChanges.entityId, RequestManager.getInstance().getSessionKey());
                        if (localConsume != null) {
                            localConsume.delete();
                        }
                    } catch (RetrofitError e) {
                        if (!isIgnorableError(e)) {
                            throw e;
                        }
                    }

                    break;
                case EntityChanges.ACTION_UPDATE:
                    Log.d("ConsumptionSynchronizer", "ACTION_UPDATE");

                    // With a local row, the recorded field changes are applied onto it and that
                    // row is sent. Without one, the entity is rebuilt from the change record
                    // alone. The merged row is not saved locally here.
                    Consume localConsumption = new Select().from(Consume.class).where("ConsumeId=?", dbEntityChanges.entityId).executeSingle();
                    Consume consumption;
                    if (localConsumption == null) {
                        consumption = (Consume) dbEntityChanges.getEntityWithChanges();
                    } else {
                        dbEntityChanges.applyChanges(localConsumption);
                        consumption = localConsumption;
                    }
                    try {
                        if (consumption.photo_versions != null && consumption.photo_versions.original == null && consumption.photo_versions.m != null) {
                            serverConsume = RequestManager.getInstance().saveConsume(consumption, consumption.photo_versions.m);
                        } else {
                            serverConsume = RequestManager.getInstance().saveConsume(consumption, null);
                        }
                    } catch (RetrofitError e) {
                        if (!isIgnorableError(e)) {
                            throw e;
                        }
                    }
                    break;
            }


            ConsumeChange changeEvent = new ConsumeChange(dbEntityChanges, serverConsume);
            // The record is removed even when serverConsume is null, so an ignored failure is
            // never retried.
            changeEvent.changes.delete();
            handler.post(new PostConsumeRunnable(this, changeEvent));

            Log.d("ConsumptionSynchronizer", "success");
        }
    }

    @Override
    public Class<Consume> getEntityClass() {
        return Consume.class;
    }

    /**
     * Treats a 404 response, or a failure caused by FileNotFoundException, as done, and returns
     * false for everything else.
     */
    public final boolean isIgnorableError(Exception exception) {
        if (exception instanceof RetrofitError) {
            RetrofitError error = (RetrofitError) exception;

            //do not fail if object not found in the server
            if (error.getResponse() != null && error.getResponse().getStatus() == 404) {
                return true;
            }

            if (error.getCause() != null && error.getCause() instanceof FileNotFoundException) {
                return true;
            }
        }

        return false;
    }
}
