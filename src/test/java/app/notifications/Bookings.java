package app.notifications;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import testing.Accounts;
import testing.Backend;

/** A customer (another app user) signs up and books a visit with a master, through the customers' requests. */
public final class Bookings {

    private Bookings() {
    }

    /** Returns the booked visit as the server answers it (id, contact_id, ...). */
    public static JsonObject book(int masterId, String customerName, String date, float startSlot) {
        String email = Accounts.newEmail();
        JsonObject login = request("POST", "/customers/registration", "email=" + enc(email) + "&password=" + Accounts.PASSWORD
                + "&password_confirmation=" + Accounts.PASSWORD + "&name=" + enc(customerName));
        String key = login.get("session_key").getAsString();
        JsonObject visit = new JsonObject();
        visit.addProperty("master_id", masterId);
        visit.addProperty("date", date);
        visit.addProperty("start_slot", startSlot);
        visit.addProperty("duration", 1);
        return request("POST", "/customers/me/events?session_key=" + enc(key), visit.toString());
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static JsonObject request(String method, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.get().port() + path).openConnection();
            c.setRequestMethod(method);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) {
                throw new AssertionError(method + " " + path + " -> " + c.getResponseCode());
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return JsonParser.parseString(s.next()).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
