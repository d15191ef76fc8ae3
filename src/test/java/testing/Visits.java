package testing;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.MonthDescriptor;

import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.client.ui.CalendarFragment;
import app.sms2.SmsServiceManager;
import app.util.AppUtils;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.EventService;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.Service;
import ru.dalvetix.model.SmsSetting;
import ru.dalvetix.model.WeekDay;
import ru.dalvetix.model.WorkSlots;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.SessionActivity;
import ru.dalvetix.view.DayCalendarView;

/** Clients, services and visits of the signed-in master, made and read back through the app's own requests. */
public final class Visits {

    private Visits() {
    }

    /** Opens the main screen on a calendar view (the app shows the one the user chose last). */
    public static ActivityController<MainActivity> openCalendar(CalendarFragment.CalendarMode mode) {
        CalendarFragment.mode = mode;
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The day view showing the given day, once the calendar has bound it. */
    public static DayCalendarView dayView(View view, Date day) {
        if (view instanceof DayCalendarView && day.equals(((DayCalendarView) view).date)) {
            return (DayCalendarView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DayCalendarView found = dayView(((ViewGroup) view).getChildAt(i), day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The cell of the day on a month calendar (the holidays and schedule screens' picker). */
    public static TextView cellOf(CalendarPickerView calendar, Date day) {
        Calendar c = AppUtils.toCalendar(day);
        String number = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        for (int i = 0; i < calendar.adapter.getCount(); i++) {
            MonthDescriptor month = (MonthDescriptor) calendar.adapter.getItem(i);
            if (month.month == c.get(Calendar.MONTH) && month.year == c.get(Calendar.YEAR)) {
                return Ui.find(calendar.adapter.getView(i, null, calendar), TextView.class,
                        t -> t.isEnabled() && t.getText().toString().split("\n")[0].equals(number));
            }
        }
        throw new AssertionError("no month for " + day);
    }

    /** Lays the screen out on a 1080 x 1920 display, so views know their sizes. */
    public static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    /** A short tap (down and up) at a point of the view. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static Date day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, offset);
        return AppUtils.startOfDay(day.getTime());
    }

    /** Working hours 9:00–18:00 every day of the week, saved as the working-hours screen saves them. */
    public static void nineToSix() {
        WorkSlots week = new WorkSlots();
        for (ArrayList<WeekDay> day : Arrays.asList(week.mon, week.tue, week.wed, week.thu, week.fri, week.sat, week.sun)) {
            day.add(new WeekDay(36, 72));
        }
        Ui.<WorkSlots>call(cb -> RequestManager.getInstance().saveCurrentWorkSlots(week, cb));
    }

    /** The visit's card, opened with the intent the calendar and the notifications open it with. */
    public static SessionActivity card(int eventId) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class).putExtra("view", true).putExtra("event_id", eventId);
        return Robolectric.buildActivity(SessionActivity.class, open).setup().get();
    }

    public static Service service(String name, float hours, int price) {
        Service service = new Service();
        service.name = name;
        service.duration = hours;
        service.price = new BigDecimal(price);
        return Ui.call(cb -> RequestManager.getInstance().postService(service, cb));
    }

    /** A one-hour Haircut (50) with its specialization (catalogue group 11, "Haircuts"), as the app's service form makes it. */
    public static Service groupedHaircut() {
        Service service = new Service();
        service.name = "Haircut";
        service.duration = 1;
        service.price = new BigDecimal(50);
        service.group_id = 11;
        service.gallery_ids = new ArrayList<>();
        return Ui.call(cb -> RequestManager.getInstance().postService(service, cb));
    }

    public static Contact contact(String name, String phone) {
        Contact contact = new Contact();
        contact.name = name;
        contact.phone = phone;
        return Ui.call(cb -> RequestManager.getInstance().postContactWithPhoto(contact, cb, false, false));
    }

    /** A visit of the client for the service at start o'clock of the day, not saved yet. */
    public static Event event(Contact contact, Service service, Date day, float start) {
        Event event = new Event();
        event.date = day;
        event.start_slot = start;
        event.duration = service.duration;
        event.contact = contact;
        EventService booked = new EventService(service);
        booked.price_with_discount = service.price;
        event.event_services.add(booked);
        return event;
    }

    /** Saves the visit as the visit form does. */
    public static Event save(Event event) {
        return Ui.call(cb -> RequestManager.getInstance().postEventToMaster(0, event, null, null, true, cb));
    }

    public static Event visit(Contact contact, Service service, Date day, float start) {
        return save(event(contact, service, day, start));
    }

    /** Maria Silva's one-hour haircut (50) at start o'clock of the day. */
    public static Event haircut(Date day, float start) {
        return visit(contact("Maria Silva", "+5511900000001"), service("Haircut", 1, 50), day, start);
    }

    /** The clients' reminder an hour before a visit, sent from the phone by SMS (or by WhatsApp), with the text; reminders on. */
    public static void clientReminder(String text, boolean whatsapp) {
        SmsServiceManager.instance.setNotificationsEnabled(true);
        SmsSetting setting = new SmsSetting();
        setting.target = SmsSetting.Target.customer;
        setting.period = 1;
        setting.is_send_sms_by_android = !whatsapp;
        setting.is_send_whatsapp_by_android = whatsapp;
        setting.sms_text = text;
        Ui.<SmsSetting>call(cb -> RequestManager.getInstance().putSmsSetting(setting, cb));
    }

    /** Makes the signed-in master a salon owner and adds an employee through the app's requests (the employee form's request). */
    public static Master employee(String firstName) {
        Master owner = GlobalData.getInstance().getMaster();
        owner.is_employer = true;
        Ui.call(cb -> RequestManager.getInstance().putUser(owner, cb));
        JsonObject body = new JsonObject();
        body.add("master", new JsonObject());
        body.getAsJsonObject("master").addProperty("first_name", firstName);
        return Ui.<Master>call(cb -> ApiProvider.getApi().postEmployee(RequestManager.getInstance().getSessionKey(), body, cb));
    }

    /**
     * A waiting marketplace booking by a new client: the customer app's sign-up and booking requests,
     * sent straight to the backend stand-in (the customer role has no screens in this build).
     */
    public static int booking(Master master, Service service, Date day, float start) {
        try {
            JsonObject customer = post("/customers/registration", "email=" + Accounts.newEmail() + "&password=secret12&name=Ana+Costa", null);
            String body = "{\"master_id\":" + master.id + ",\"date\":\"" + AppUtils.formatDate(day) + "\",\"start_slot\":" + start
                    + ",\"duration\":" + service.duration + ",\"event_services_attributes\":[{\"service_id\":" + service.id + "}]}";
            return post("/customers/me/events?session_key=" + customer.get("session_key").getAsString(), null, body).get("id").getAsInt();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static JsonObject post(String path, String form, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.get().port() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", form != null ? "application/x-www-form-urlencoded" : "application/json");
        connection.getOutputStream().write((form != null ? form : json).getBytes(StandardCharsets.UTF_8));
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** The day's visits and busy blocks as the server lists them (the app's getEvents request). */
    public static List<Event> onServer(Date day) {
        return Ui.<ArrayList<Event>>call(cb -> RequestManager.getInstance().getEvents(day, day, false, cb));
    }

    /** The day's visits of one client as the server lists them. */
    public static List<Event> onServer(Date day, Contact contact) {
        List<Event> events = onServer(day);
        events.removeIf(event -> event.contact == null || event.contact.id != contact.id);
        return events;
    }

    /** The visit as the server holds it now (the app's getEvent request). */
    public static Event fetch(int eventId) {
        return Ui.call(cb -> RequestManager.getInstance().getEvent(eventId, cb));
    }
}
