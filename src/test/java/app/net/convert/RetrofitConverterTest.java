/*
 * A test checks that each model keeps its fields through the app's Retrofit converter. `roundTrip`
 * reads a JSON sample into the given model class with the app's Gson, writes the model back, and
 * compares the two JSON trees with `assertSame`. That comparison treats the sample as the
 * reference: it checks only the sample's fields, so the written JSON may contain extra ones.
 * Numbers are compared by value and all other values as strings.
 */
package app.net.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

import retrofit.mime.TypedByteArray;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Discount;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.Notification;
import ru.dalvetix.model.Service;
import ru.dalvetix.model.stock.StockItem;
import testing.AppTestRunner;

/** Jobs 18, 25, 45, 52, 63, 72 and 88 (the models they load and save): each model is read through the app's mappers and written back with the same fields. */
@RunWith(AppTestRunner.class)
public class RetrofitConverterTest {

    /**
     * The contact sample is also nested inside the event sample, so the contact mapping is checked
     * once on its own and once inside an event.
     */
    private static final String CONTACT = "{\"id\":7,\"name\":\"Maria Silva\",\"phone\":\"+55 11 90000-0001\",\"email\":\"maria@example.com\","
            + "\"note\":\"VIP\",\"birthday\":\"1990-05-17T00:00:00\",\"is_favorite\":true,\"owner_id\":1001}";

    @Test
    public void modelsKeepTheirFieldsThroughReadAndWrite() throws Exception {
        roundTrip(Master.class, "{\"id\":1001,\"email\":\"ana@example.com\",\"first_name\":\"Ana\",\"last_name\":\"Lima\","
                + "\"phone\":\"+5511900000001\",\"country\":\"BR\",\"is_pro\":false,\"registration_status\":\"finished\",\"marketplace_status\":\"in_review\",\"reviews_count\":3,\"lat\":-23.5}");
        roundTrip(Contact.class, CONTACT);
        roundTrip(Event.class, "{\"id\":42,\"date\":\"2025-03-10T00:00:00\",\"start_slot\":10.0,\"duration\":1.5,\"state\":\"accepted\","
                + "\"kind\":\"event\",\"comment\":\"first visit\",\"master_id\":1001,\"received_money\":\"55\",\"total_price\":\"50\","
                + "\"contact\":" + CONTACT + ",\"approved_by\":[\"service_provider\"],\"images\":[5],"
                + "\"event_services\":[{\"service_id\":3,\"name\":\"Haircut\",\"price\":\"50\",\"duration\":60}],"
                + "\"price_buff_kind\":\"none\",\"remind_start_settings_for_customer\":[],"
                + "\"remind_start_settings_for_master\":[{\"target\":\"master\",\"period\":1,\"is_send_push_by_android\":true,\"push_text\":\"Visit\"}]}");
        roundTrip(Service.class, "{\"id\":3,\"name\":\"Haircut\",\"price\":\"50\",\"duration\":60,\"group_id\":2,\"description\":\"Short cut\"}");
        roundTrip(Discount.class, "{\"id\":9,\"service_id\":3,\"price\":\"40\",\"begins_at\":\"2025-03-01T00:00:00\",\"ends_at\":\"2025-03-31T00:00:00\","
                + "\"is_active\":true,\"description\":\"Spring\"}");
        roundTrip(StockItem.class, "{\"id\":5,\"name\":\"Shampoo\",\"price\":\"12.5\",\"quantity\":\"3\",\"unit\":\"pc\",\"stock_id\":1,\"vendor_code\":\"SH-1\"}");
        roundTrip(Notification.class, "{\"id\":11,\"kind\":\"event_created\",\"message\":\"New visit\",\"is_read\":false,\"created_at\":\"2025-03-10T09:00:00\"}");
    }

    private static void roundTrip(Class<?> type, String json) throws Exception {
        RetrofitConverter converter = new RetrofitConverter(GsonFactory.getGson());
        // The sample is fed in as UTF-8 bytes with a JSON content type, the same form a response
        // body would take.
        Object model = converter.fromBody(new TypedByteArray("application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8)), type);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        converter.toBody(model).writeTo(out);
        // The simple class name starts the path used in failure messages.
        assertSame(type.getSimpleName(), JsonParser.parseString(json), JsonParser.parseString(out.toString("UTF-8")));
    }

    /**
     * Walks the expected tree recursively, building paths such as "Event.contact.name" or
     * "Event.event_services[0].price" so a failure names the field.
     */
    private static void assertSame(String path, JsonElement expected, JsonElement actual) {
        // A field that is absent or written as JSON null fails as missing, and so does an empty
        // value in the sample.
        assertTrue(path + " missing", actual != null && !actual.isJsonNull());
        if (expected.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : expected.getAsJsonObject().entrySet()) {
                assertSame(path + "." + field.getKey(), field.getValue(), actual.getAsJsonObject().get(field.getKey()));
            }
        } else if (expected.isJsonArray()) {
            // Arrays must match in length, so an empty sample array such as
            // `remind_start_settings_for_customer` requires an empty array in the output, not an
            // absent one.
            assertEquals(path, expected.getAsJsonArray().size(), actual.getAsJsonArray().size());
            for (int i = 0; i < expected.getAsJsonArray().size(); i++) {
                assertSame(path + "[" + i + "]", expected.getAsJsonArray().get(i), actual.getAsJsonArray().get(i));
            }
        } else if (expected.getAsJsonPrimitive().isBoolean() || !expected.getAsString().matches("-?[0-9.]+")) {
            assertEquals(path, expected.getAsString(), actual.getAsString());
        } else {
            // Numbers are compared by value with `BigDecimal`, so a written 10 equals a sample
            // 10.0, and a quoted "50" equals an unquoted 50.
            assertEquals(path, 0, new BigDecimal(expected.getAsString()).compareTo(new BigDecimal(actual.getAsString())));
        }
    }
}
