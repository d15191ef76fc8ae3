/*
 * Replays locally stored change records through per-entity handlers, then starts the general sync.
 * The constructor registers one handler per model class and subscribes to connection changes. sync
 * either submits a SyncTransaction or just runs the pending onComplete callback. The running flag
 * blocks a second submission until the transaction's cleanup clears it, and every path that runs
 * onComplete also clears it, so each assigned callback runs at most once.
 */
package l.a.n.reflect.sync;

import android.util.Log;

import com.activeandroid.query.Select;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import app.connection.ConnectionManager;
import app.connection.ConnectionStateListener;
import app.sync.SyncManager;
import app.transaction.Transaction;
import app.transaction.TransactionManager;
import app.util.AppUtils;
import app.util.option.Predicate;

import sync.consume.ConsumeSynchronizer;
import sync.contact.ContactSynchronizer;
import sync.event.EventSynchronizer;
import sync.master.MasterSynchronizer;
import sync.service.ServiceSynchronizer;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.EntityChanges;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.Service;
import ru.dalvetix.model.consumption.Consume;

public class ChangeSynchronizer implements ConnectionStateListener {
    public boolean running = false;
    /**
     * Keyed by model class, but only the values are used; each handler filters changes by its own
     * getEntityClass.
     */
    public HashMap<Class, ChangeHandler> handlers = new HashMap<>();
    public static ChangeSynchronizer instance;
    public Runnable onComplete;

    public ChangeSynchronizer() {
        handlers.put(Consume.class, new ConsumeSynchronizer());
        handlers.put(Master.class, new MasterSynchronizer());
        handlers.put(Contact.class, new ContactSynchronizer());
        handlers.put(Service.class, new ServiceSynchronizer());
        handlers.put(Event.class, new EventSynchronizer());

        // Registered through a WeakReference, so the subscription alone does not keep this object
        // alive; init keeps it reachable in instance.
        ConnectionManager.instance.listeners.add(new WeakReference<ConnectionStateListener> (this));
    }

    public void sync() {
        // Submits only when the app is a master, the connection manager reports not usable, no run
        // is in progress and a master is loaded; in every other case the callback runs at once.
        if (SalonApp.instance.isMaster() && !ConnectionManager.instance .isUsable() && !running && GlobalData.getInstance().getMaster() != null) {
            Log.d("ContactSynchronizer", "start OfflineSyncTransaction");
            running = true;
            TransactionManager.instance.submit(new SyncTransaction());
        } else {
            if (onComplete != null) {
                onComplete.run();
                onComplete = null;
            }
        }
    }

    public static void init() {
        // Replaces any earlier instance, and each construction adds one more connection listener.
        instance = new ChangeSynchronizer();
    }

    @Override
    public void onConnectionStateChanged(ConnectionManager.ConnectionState state) {
        if (state == ConnectionManager.ConnectionState.ONLINE) {
            sync();
        }
    }


    @SuppressWarnings("unchecked")
    public class SyncTransaction extends Transaction {
        @Override
        public void execute() {
            // Loads all change records sorted by ChangeTime, so each handler receives its subset
            // oldest first.
            List<EntityChanges> changes = new Select().from(EntityChanges.class).orderBy("ChangeTime").execute();
            for (ChangeHandler<?> handler : handlers.values()) {
                // Matches on the fully qualified class name stored in className.
                handler.onChanges(AppUtils.filter(changes, (Predicate<EntityChanges>) entityChanges -> entityChanges.className.equals(handler.getEntityClass().getName())));
            }
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess() {
            if (onComplete != null) {
                onComplete.run();
                onComplete = null;
            }
            // Only success starts SyncManager; on error the callback still runs but no further
            // sync starts.
            SyncManager.getInstance().startSync();
        }

        @Override
        public void onError(Throwable e) {
            if (onComplete != null) {
                onComplete.run();
                onComplete = null;
            }
        }

        @Override
        public int getId() {
            return 9387;
        }

        @Override
        public void onCleanup() {
            // Clears the guard so a later sync call can submit again.
            running = false;
        }
    }
}
