/*
 * Checks that a failed sync keeps a local contact for the next attempt. A local contact with a
 * negative id is stored whose phone matches a client the server already knows. Only putContact is
 * routed to an endpoint that cannot be reached, a sync is run, and the test checks that the local
 * record with id -2 is still there.
 */
package app.sync;

import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;

import retrofit.RestAdapter;

import app.api.ApiProvider;
import app.storage.SalonUtils;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.GlobalData;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** A client added on the phone whose number the server already knows is sent again by the next sync when its update fails. */
@RunWith(AppTestRunner.class)
public class SyncManagerTest {

    @Test
    public void clientStaysForTheNextSyncWhenItsUpdateFails() {
        Accounts.master(true);
        // The server-side client with the same phone number is what makes the sync try putContact
        // for the new local contact.
        Visits.contact("Ana Lima", "+5511911110001");
        Contact added = new Contact();
        // The negative id marks a record that exists only on the phone, and the final lookup uses
        // this same id.
        added.id = -2;
        added.name = "Ana Lima Souza";
        added.phone = "+5511911110001";
        added.isFromContactList = true;
        added.owner_id = GlobalData.getInstance().getCurrentUser().getUserId();
        added.save();
        SalonsAPI server = ApiProvider.api;
        // A client aimed at port 1 on the loopback address, where the put call is meant to fail.
        SalonsAPI down = new RestAdapter.Builder().setEndpoint("http://127.0.0.1:1").build().create(SalonsAPI.class);
        ApiProvider.api = (SalonsAPI) Proxy.newProxyInstance(SalonsAPI.class.getClassLoader(), new Class<?>[]{SalonsAPI.class},
                (proxy, method, args) -> method.invoke(method.getName().equals("putContact") ? down : server, args));
        try {
            SyncManager.getInstance().startSync();
            Ui.idleUntil(() -> !SyncManager.getInstance().running);
        } finally {
            // The real API is restored in finally, even if the wait fails, so later tests talk to
            // the backend again.
            ApiProvider.api = server;
        }
        assertNotNull(SalonUtils.getContact(-2));
    }
}
