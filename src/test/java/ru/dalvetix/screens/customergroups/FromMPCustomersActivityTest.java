package ru.dalvetix.screens.customergroups;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import ru.dalvetix.model.Master;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Backend;
import testing.Ui;

/** Job 51: the clients who came from the catalogue, page by page. */
@RunWith(AppTestRunner.class)
public class FromMPCustomersActivityTest {

    @Test
    public void catalogueClientsPageInAsTheListScrolls() throws Exception {
        Master master = Accounts.master(true);
        for (int i = 1; i <= 21; i++) {
            bookFromCatalogue(master.id, "Client " + i, i);
        }
        FromMPCustomersActivity activity = Robolectric.buildActivity(FromMPCustomersActivity.class).setup().get();
        Ui.idleUntil(() -> activity.adapter.getItemCount() == 20);
        activity.recyclerView.scrollBy(0, 100000);
        Ui.idleUntil(() -> activity.adapter.getItemCount() == 21);
        assertEquals(false, activity.pager.hasMorePages());
    }

    /** A customer signs up in the catalogue and books a visit with the master (another person's app). */
    private static void bookFromCatalogue(int masterId, String name, int day) throws Exception {
        String email = "customer" + System.nanoTime() + "@example.com";
        String key = post("/customers/registration", "email=" + email + "&password=secret12&name=" + URLEncoder.encode(name, "UTF-8"))
                .get("session_key").getAsString();
        post("/customers/me/events", "session_key=" + key + "&master_id=" + masterId + "&date=" + LocalDate.now().plusDays(day)
                + "&start_slot=10&duration=1");
    }

    private static JsonObject post(String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.get().port() + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());
        return JsonParser.parseReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
