/*
 * Offline change queue tests. Each test turns on offline mode and cuts the network. It then makes
 * changes that are stored as EntityChanges rows, brings the network back or calls sync, and waits
 * for the table to empty. Finally it checks the server. The phone test also swaps in an
 * unreachable API while the network returns, so the first replay fails and the change stays
 * queued.
 */
package l.a.n.reflect.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.activeandroid.query.Select;
import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import retrofit.RestAdapter;

import app.api.ApiProvider;
import app.api.callbacks.ImagePicker;
import app.api.callbacks.RequestManager;
import app.connection.ConnectionManager;
import app.net.convert.GsonFactory;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.EntityChanges;
import ru.dalvetix.model.Service;
import ru.dalvetix.screens.ContactActivity;
import ru.dalvetix.view.CountryPhoneView;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 101: clients added while offline reach the server once the network is back. */
@RunWith(AppTestRunner.class)
public class ChangeSynchronizerTest {

    /**
     * Builds a fresh contact screen for each client, fills in the name and taps add. Idling the
     * main looper runs the posted save before the next step.
     */
    private static void addClient(String name) {
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.create_client_name)).setText(name);
        activity.findViewById(R.id.create_client_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clientsAddedOfflineReachTheServerWhenOnlineAgain() {
        Accounts.master(true);
        Accounts.subscribe();
        ConnectionManager.instance.setOfflineModeEnabled(true);
        Ui.network(false);
        addClient("Ana Offline");
        addClient("Bia Offline");
        // Each client added offline leaves exactly one queued change.
        assertEquals(2, new Select().from(EntityChanges.class).count());
        Ui.network(true);
        // Bringing the network back is enough to replay the queue. No explicit sync call is needed
        // here.
        Ui.idleUntil(() -> new Select().from(EntityChanges.class).count() == 0);
        List<String> names = new ArrayList<>();
        for (Contact contact : Ui.<List<Contact>>call(cb -> RequestManager.getInstance().getContacts(false, cb))) names.add(contact.getName());
        assertTrue(names.toString(), names.contains("Ana Offline") && names.contains("Bia Offline"));
    }

    @Test
    public void clientWithPhoneStaysQueuedWhileTheServerCannotBeReached() {
        Accounts.master(true);
        Accounts.subscribe();
        ConnectionManager.instance.setOfflineModeEnabled(true);
        Ui.network(false);
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.create_client_name)).setText("Carla Phone");
        ((CountryPhoneView) activity.findViewById(R.id.create_client_phone)).setPhone("+5511900000003", null);
        activity.findViewById(R.id.create_client_add).performClick();
        SalonsAPI server = ApiProvider.api;
        // The unreachable API is installed before the network comes back, so the replay triggered
        // by reconnecting fails. The real API is restored in finally.
        ApiProvider.api = new RestAdapter.Builder().setEndpoint("http://127.0.0.1:1").build().create(SalonsAPI.class);
        try {
            Ui.network(true);
            Ui.settle();
        } finally {
            ApiProvider.api = server;
        }
        // After the failed replay the change is still queued, exactly once.
        assertEquals(1, new Select().from(EntityChanges.class).count());
        // With the real API back, an explicit sync drains the queue.
        ChangeSynchronizer.instance.sync();
        Ui.idleUntil(() -> new Select().from(EntityChanges.class).count() == 0);
        List<Contact> contacts = Ui.call(cb -> RequestManager.getInstance().getContacts(false, cb));
        assertTrue(contacts.stream().anyMatch(c -> "Carla Phone".equals(c.getName())));
    }

    private static Service renamed(Service service, String name) {
        // A Gson round trip makes a separate copy, so renaming it leaves the original service,
        // passed as the old value, unchanged.
        Service copy = GsonFactory.getGson().fromJson(GsonFactory.getGson().toJson(service), Service.class);
        copy.name = name;
        return copy;
    }

    /**
     * A bare contact with only an id and a name, enough to describe a change.
     */
    private static Contact client(int id, String name) {
        Contact contact = new Contact();
        contact.id = id;
        contact.name = name;
        return contact;
    }

    @Test
    public void servicesEditedOfflineReachTheServerBesideClientChangesWithTheSameIds() {
        Accounts.master(true);
        Accounts.subscribe();
        Service cut = Visits.service("Cut", 1, 50);
        Service color = Visits.service("Color", 1, 80);
        ConnectionManager.instance.setOfflineModeEnabled(true);
        Ui.network(false);
        // a server that numbers each kind of record on its own gives a client and a service the same id
        ImagePicker.update(cut.id, cut, renamed(cut, "Cut Long"));
        ImagePicker.update(cut.id, client(cut.id, "Dora"), client(cut.id, "Dora Reis"));
        ImagePicker.update(color.id, client(color.id, "Eva"), client(color.id, "Eva Reis"));
        ImagePicker.update(color.id, color, renamed(color, "Color Plus"));
        Ui.network(true);
        Ui.idleUntil(() -> new Select().from(EntityChanges.class).count() == 0);
        List<String> names = new ArrayList<>();
        // Accounts.me() reloads the master, and its services come back with the names the server
        // now holds.
        for (Service service : Accounts.me().services) names.add(service.name);
        assertTrue(names.toString(), names.contains("Cut Long") && names.contains("Color Plus"));
    }
}
