package app.api.callbacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.leeloostore.R;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import app.api.ApiProvider;
import app.availability.NoOpRunnable;
import app.availability.RatingDialogClickListener;
import app.availability.RunOnDismissListener;
import app.availability.UriCallback;
import app.master.sms.MasterReminderScheduler;
import app.net.convert.GsonFactory;
import app.push.TokenSuccessListener;
import app.salon.report.PeriodReport;
import app.sms2.SmsServiceManager;
import app.storage.SalonUtils;
import app.util.AppUtils;
import app.util.EventCache;

import l.a.n.reflect.IndexCallback;
import l.a.n.reflect.ToIntMapper;
import l.a.n.reflect.sync.ChangeSynchronizer;

import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.EntityChanges;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.MPRecommendations;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.User;
import ru.dalvetix.model.WeekDay;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Statics shared by many screens: picking and cropping photos, the push token, local changes
 * kept for offline work (EntityChanges), local copies of calendar events, report loading,
 * marketplace recommendations, phone input and flags, and the SMS module state.
 */
public final class ImagePicker {

    private ImagePicker() {
    }

    // ---------------------------------------------------------------------------------------
    // photo pick and crop

    /**
     * Gets the cropped photo. Each of these is called once for the next crop result and then
     * cleared; the screen that starts a crop sets the one it uses.
     */
    public static UriCallback uriCallback;
    public static UriCallback listener;
    public static UriCallback callback;
    public static UriCallback onCropped;
    public static OnGotResultListener resultCallback;

    public interface OnGotResultListener {
        void onResult(Uri uri);
    }

    /**
     * Opens the crop screen with a fixed aspect ratio; the result comes back to the fragment under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public static void cropImage(Fragment fragment, Uri uri, int aspectX, int aspectY) {
        if (uri == null || fragment.getContext() == null) {
            return;
        }
        CropImage.activity(uri).setAspectRatio(aspectX, aspectY).start(fragment.getContext(), fragment);
    }

    /**
     * Opens the crop screen with a free aspect ratio.
     */
    public static void startCrop(Fragment fragment, Uri uri) {
        if (uri == null || fragment.getContext() == null) {
            return;
        }
        CropImage.activity(uri).start(fragment.getContext(), fragment);
    }

    public static void handlePickedImage(Activity activity, Uri uri) {
        if (uri != null) {
            CropImage.activity(uri).start(activity);
        }
    }

    /**
     * The cropped photo of a crop result, or null for any other result.
     */
    public static Uri getResultUri(int requestCode, int resultCode, Intent data) {
        if (requestCode != CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE || resultCode != Activity.RESULT_OK) {
            return null;
        }
        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        return result != null && result.isSuccessful() ? result.getUri() : null;
    }

    /**
     * Screens pass every activity result here; a crop result goes to the waiting callback.
     */
    public static void handleResult(int requestCode, int resultCode, Intent data) {
        Uri uri = getResultUri(requestCode, resultCode, data);
        if (uri != null) {
            deliver(uri);
        }
    }

    private static void deliver(Uri uri) {
        UriCallback[] callbacks = {uriCallback, listener, callback, onCropped};
        OnGotResultListener result = resultCallback;
        uriCallback = null;
        listener = null;
        callback = null;
        onCropped = null;
        resultCallback = null;
        for (UriCallback c : callbacks) {
            if (c != null) {
                c.handleUri(uri);
            }
        }
        if (result != null) {
            result.onResult(uri);
        }
    }

    // ---------------------------------------------------------------------------------------
    // push token

    private static SharedPreferences tokenPreferences(Context context) {
        return context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
    }

    public static String getDeviceToken(Context context) {
        return tokenPreferences(context).getString("device_token", "");
    }

    public static void saveDeviceToken(Context context, String token) {
        tokenPreferences(context).edit().putString("device_token", token).apply();
    }

    /**
     * Asks Firebase for the push token; it is saved and then action runs.
     */
    public static void init(Context context, Runnable action, OnFailureListener onFailure) {
        Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
        task.addOnSuccessListener(new TokenSuccessListener(context, action));
        if (onFailure != null) {
            task.addOnFailureListener(onFailure);
        }
    }

    // ---------------------------------------------------------------------------------------
    // local changes (offline work)

    /**
     * The pending change of an entity, or null.
     */
    private static EntityChanges findChange(int entityId, Class<?> type) {
        return new Select().from(EntityChanges.class)
                .where("ClassName = ? AND EntityId = ?", type.getName(), entityId)
                .executeSingle();
    }

    private static Map<Integer, EntityChanges> findChanges(Class<?> type) {
        Map<Integer, EntityChanges> changes = new LinkedHashMap<>();
        List<EntityChanges> list = new Select().from(EntityChanges.class)
                .where("ClassName = ?", type.getName())
                .orderBy("ChangeTime")
                .execute();
        for (EntityChanges change : list) {
            changes.put(change.entityId, change);
        }
        return changes;
    }

    /**
     * The entity as the user last saw it: its pending local changes applied. Without an entity,
     * the one kept in the change is returned.
     */
    @SuppressWarnings("unchecked")
    public static <T> T cache(int id, T entity) {
        if (entity == null) {
            return null;
        }
        EntityChanges change = findChange(id, entity.getClass());
        if (change == null || change.action == EntityChanges.ACTION_DELETE) {
            return entity;
        }
        return change.applyChanges(entity);
    }

    /**
     * The list as the user sees it offline: pending changes applied, entities deleted locally left
     * out, entities created locally added.
     */
    public static <T> List<T> convertList(ToIntMapper<?> idOf, Collection<T> items, Class<T> type) {
        return merge(idOf, items, type);
    }

    /**
     * idOf reads the entity id; it is raw so that both typed lambdas and the app's untyped
     * mappers fit.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> List<T> merge(ToIntMapper idOf, Collection<T> items, Class<T> type) {
        Map<Integer, EntityChanges> changes = findChanges(type);
        List<T> result = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                EntityChanges change = changes.remove(idOf.map(item));
                if (change == null) {
                    result.add(item);
                } else if (change.action != EntityChanges.ACTION_DELETE) {
                    result.add(change.applyChanges(item));
                }
            }
        }
        for (EntityChanges change : changes.values()) {
            if (change.action == EntityChanges.ACTION_CREATE) {
                T created = change.getEntityWithChanges();
                if (created != null) {
                    result.add(created);
                }
            }
        }
        return result;
    }

    public static <T> List<T> filter(ToIntMapper<? super T> idOf, Collection<T> items, Class<T> type) {
        return merge(idOf, items, type);
    }

    public static <T> List<T> mergeLocal(ToIntMapper<? super T> idOf, Collection<T> items, Class<T> type) {
        return merge(idOf, items, type);
    }

    public static <T> List<T> mergeServer(ToIntMapper<? super T> idOf, Collection<T> items, Class<T> type) {
        return merge(idOf, items, type);
    }

    /**
     * Like convertList, with only the first item of each id kept.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> List<T> distinctBy(ToIntMapper<?> idOf, Collection<T> items, Class<T> type) {
        LinkedHashMap<Integer, T> distinct = new LinkedHashMap<>();
        for (T item : merge(idOf, items, type)) {
            int id = ((ToIntMapper) idOf).map(item);
            if (!distinct.containsKey(id)) {
                distinct.put(id, item);
            }
        }
        return new ArrayList<>(distinct.values());
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] loadAll(ToIntMapper<?> idOf, Collection<T> items, Class<T> type) {
        List<T> list = merge(idOf, items, type);
        return list.toArray((T[]) java.lang.reflect.Array.newInstance(type, list.size()));
    }

    /**
     * The rows matching the where clause, with the pending changes applied.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Model> List<T> queryModels(String where, Object[] args, Class<T> type) {
        List<T> rows = new Select().from(type).where(where, args).execute();
        return merge((ToIntMapper<Object>) ImagePicker::entityId, rows, type);
    }

    /**
     * The entity's own id (its public id field), which is what changes are kept under.
     */
    private static int entityId(Object entity) {
        try {
            return entity.getClass().getField("id").getInt(entity);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    /**
     * How many rows of the table belong to the current user (column = user id).
     */
    public static int countByField(Class<? extends Model> type, String column) {
        User user = GlobalData.getInstance().getCurrentUser();
        if (user == null) {
            return 0;
        }
        return new Select().from(type).where(column + " = ?", user.getUserId()).count();
    }

    /**
     * Keeps a new entity created offline: it gets a local (negative) id through idSetter and its
     * creation is queued for the server.
     */
    public static <T> void start(IndexCallback idSetter, T entity) {
        int id = nextLocalId();
        idSetter.onIndex(id);
        EntityChanges change = EntityChanges.buildChange(EntityChanges.ACTION_CREATE, id, entity, entity);
        change.save();
        saveLocally(entity);
        syncChanges();
    }

    /**
     * Keeps an edit: the fields that differ between before and after are queued for the server.
     * An entity whose creation is still queued is queued with the new values instead.
     */
    public static <T> void update(int id, T before, T after) {
        EntityChanges pending = findChange(id, after.getClass());
        EntityChanges change;
        if (pending != null && pending.action == EntityChanges.ACTION_CREATE) {
            change = EntityChanges.buildChange(EntityChanges.ACTION_CREATE, id, after, after);
        } else if (pending != null && pending.action == EntityChanges.ACTION_UPDATE) {
            // the first state stays the base, so earlier edits are kept
            Object base = pending.getEntity();
            change = EntityChanges.buildChange(EntityChanges.ACTION_UPDATE, id, base != null ? base : before, after);
        } else {
            change = EntityChanges.buildChange(EntityChanges.ACTION_UPDATE, id, before, after);
        }
        change.save();
        saveLocally(after);
        syncChanges();
    }

    /**
     * Deletes the entity locally and queues the deletion for the server. An entity that only
     * exists locally is just dropped.
     */
    public static <T> void put(int id, T entity) {
        EntityChanges pending = findChange(id, entity.getClass());
        if (pending != null && pending.action == EntityChanges.ACTION_CREATE) {
            pending.delete();
        } else {
            EntityChanges.buildChange(EntityChanges.ACTION_DELETE, id, entity, entity).save();
        }
        if (entity instanceof Model && ((Model) entity).getId() != null) {
            ((Model) entity).delete();
        }
        syncChanges();
    }

    /**
     * Applies the pending local changes to the events, in place: an event cancelled (11) or
     * rejected (12) offline shows that state.
     */
    public static void prepare(List<Event> events) {
        if (events == null || events.isEmpty()) {
            return;
        }
        Map<Integer, EntityChanges> changes = findChanges(Event.class);
        for (Event event : events) {
            EntityChanges change = changes.get(event.id);
            if (change == null) {
                continue;
            }
            change.applyChanges(event);
            if (change.action == 11) {
                event.state = Event.EventState.canceled;
            } else if (change.action == 12) {
                event.state = Event.EventState.rejected;
            }
        }
    }

    private static void saveLocally(Object entity) {
        if (entity instanceof Model) {
            ((Model) entity).save();
        }
    }

    private static void syncChanges() {
        if (ChangeSynchronizer.instance != null) {
            ChangeSynchronizer.instance.sync();
        }
    }

    /**
     * Local ids are negative and start at -2, so they never meet server ids (0 and -1 mean "no
     * id").
     */
    private static synchronized int nextLocalId() {
        SharedPreferences preferences = SalonApp.instance.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
        int id = preferences.getInt("ImagePicker.LAST_LOCAL_ID", -1) - 1;
        preferences.edit().putInt("ImagePicker.LAST_LOCAL_ID", id).apply();
        return id;
    }

    // ---------------------------------------------------------------------------------------
    // calendar events (Google Calendar sync, run on a background thread)

    public static String getSessionKey() {
        return RequestManager.getInstance().getSessionKey();
    }

    /**
     * Saves the session on the server (a new one when it has no server id yet) and locally, and
     * returns the server's copy.
     */
    public static Event saveEvent(Event event, boolean silentUpdate, JsonArray remindSettings) {
        SalonsAPI api = ApiProvider.getApi();
        JsonObject body = eventJson(event);
        if (silentUpdate) {
            body.addProperty("silent_update", true);
        }
        if (remindSettings != null) {
            body.add("remind_start_settings_for_master_modifications", remindSettings);
        }
        Event result = event.id > 0
                ? api.putEventMaster(event.id, getSessionKey(), body)
                : api.postEventMaster(getSessionKey(), body);
        return stored(result);
    }

    /**
     * Saves a busy (non-working) block on the server and locally.
     */
    public static Event saveBusyEvent(Event event) {
        SalonsAPI api = ApiProvider.getApi();
        Event result;
        if (event.id > 0) {
            HashMap<String, String> params = new HashMap<>();
            params.put("session_key", getSessionKey());
            params.put("date", AppUtils.formatDate(event.date));
            params.put("start_slot", Float.toString(event.start_slot));
            params.put("duration", Float.toString(event.duration));
            params.put("comment", event.getTrimmedComment());
            if (event.google_calendar_event_id != null) {
                params.put("google_calendar_event_id", event.google_calendar_event_id);
            }
            if (event.master_id > 0) {
                params.put("master_id", Integer.toString(event.master_id));
            }
            result = api.putEventNonWorkingMaster(event.id, params);
        } else {
            JsonObject body = new JsonObject();
            body.addProperty("date", AppUtils.formatDate(event.date));
            body.addProperty("start_slot", Float.toString(event.start_slot));
            body.addProperty("duration", Float.toString(event.duration));
            body.addProperty("comment", event.getTrimmedComment());
            body.addProperty("google_calendar_event_id", event.google_calendar_event_id);
            if (event.master_id > 0) {
                body.addProperty("master_id", event.master_id);
            }
            result = api.postEventNonWorkingMaster(getSessionKey(), body);
        }
        return stored(result);
    }

    /**
     * Cancels the session (or busy block) on the server and keeps the cancelled copy.
     */
    public static Event deleteLocalEvent(Event event) {
        SalonsAPI api = ApiProvider.getApi();
        Event result = event.getKindOrDefault() == Event.EventType.busy
                ? api.postCancelBusyEventMaster(event.id, getSessionKey())
                : api.postCancelEventMaster(event.id, getSessionKey());
        return stored(result);
    }

    public static Event rejectEvent(Event event) {
        return stored(ApiProvider.getApi().postRejectEventMaster(event.id, getSessionKey()));
    }

    /**
     * Puts the new session in place of the original: the new one is created and the original is
     * cancelled.
     */
    public static Event replaceEvent(Event newEvent, Event original, JsonArray remindSettings) {
        newEvent.id = 0;
        Event result = saveEvent(newEvent, true, remindSettings);
        deleteLocalEvent(original);
        return result;
    }

    public static Event replaceBusyEvent(Event original, Event newEvent) {
        newEvent.id = 0;
        Event result = saveBusyEvent(newEvent);
        deleteLocalEvent(original);
        return result;
    }

    private static Event stored(Event result) {
        if (result != null) {
            SalonUtils.reloadModel(result);
            if (MasterReminderScheduler.instance != null) {
                MasterReminderScheduler.instance.scheduleEvent(result);
            }
            EventCache.getInstance().invalidateCache(result.date);
        }
        return result;
    }

    private static JsonObject eventJson(Event event) {
        Gson gson = GsonFactory.getGson();
        JsonObject root = new JsonObject();
        root.addProperty("date", AppUtils.formatDate(event.date));
        root.addProperty("due_at", AppUtils.getDueAt(event));
        root.addProperty("start_slot", Float.toString(event.start_slot));
        root.addProperty("duration", Float.toString(event.duration));
        root.addProperty("comment", event.getTrimmedComment());
        root.addProperty("color", event.color);
        root.addProperty("received_money", AppUtils.orEmpty(event.getReceivedMoney()));
        root.addProperty("google_calendar_event_id", event.google_calendar_event_id);
        if (event.contact != null) {
            root.addProperty("contact_id", Integer.toString(event.contact.id));
        }
        if (event.event_services != null) {
            root.add("event_services_attributes", gson.toJsonTree(event.event_services));
        }
        root.add("images", gson.toJsonTree(event.images));
        if (event.master_id > 0) {
            root.addProperty("master_id", event.master_id);
        }
        return root;
    }

    /**
     * The master's working slots for each day from..to, from the weekly work schedule. A null
     * master means the current employee.
     */
    public static TreeMap<Date, ArrayList<Integer>> loadSlotMap(Master master, Date from, Date to) {
        if (master == null) {
            master = GlobalData.getInstance().getCurrentEmployee();
        }
        TreeMap<Date, ArrayList<Integer>> result = new TreeMap<>();
        Calendar day = AppUtils.startOfDay(AppUtils.toCalendar(from));
        Date last = AppUtils.startOfDay(to);
        while (!day.getTime().after(last)) {
            ArrayList<Integer> slots = new ArrayList<>();
            if (master != null && master.workSlots != null) {
                for (WeekDay interval : master.workSlots.getDayList(day.get(Calendar.DAY_OF_WEEK))) {
                    for (int slot = interval.start; slot < interval.end; slot++) {
                        slots.add(slot);
                    }
                }
            }
            result.put(day.getTime(), slots);
            day.add(Calendar.DATE, 1);
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------
    // reports

    /**
     * Computes the report on a background thread and delivers it on the main thread.
     */
    public static <T> Observable<T> wrap(final PeriodReport<T> report) {
        return Observable.fromCallable(report::compute)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @SuppressWarnings("rawtypes")
    public static Observable create(PeriodReport report) {
        return wrap(report);
    }

    // ---------------------------------------------------------------------------------------
    // marketplace recommendations

    private static MPRecommendations recommendations;

    /**
     * The last recommendations from the server; an empty set before the first answer.
     */
    public static MPRecommendations getRecommendations() {
        if (recommendations == null) {
            recommendations = new MPRecommendations();
        }
        if (recommendations.marketplace_recommendations == null) {
            recommendations.marketplace_recommendations = new LinkedHashMap<>();
        }
        return recommendations;
    }

    public static void setRecommendations(MPRecommendations value) {
        recommendations = value;
    }

    public static String dismissPreferenceKey() {
        return "MPRecommendations.standardize_service_name";
    }

    public static String optOutPreferenceKey() {
        return "MPRecommendations.at_least_10_photo";
    }

    public static boolean isServiceNameStandardizationEnabled() {
        return recommendationPreferences().getBoolean(dismissPreferenceKey(), true);
    }

    public static boolean isMorePhotosRecommendationEnabled() {
        return recommendationPreferences().getBoolean(optOutPreferenceKey(), true);
    }

    private static SharedPreferences recommendationPreferences() {
        return SalonApp.instance.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------------------------------
    // phone input and flags

    public static String normalizePhone(String phone) {
        return AppUtils.normalizePhone(phone);
    }

    /**
     * Formats the national digits of a phone number as the user types: "(916) 123-45-67", or
     * "(201) 555-0123" for the US and Canada. While typing forward, the separators that follow
     * the last digit are added too.
     */
    public static String format(String text, String countryCode, boolean deleting) {
        String digits = AppUtils.normalizePhone(text);
        String pattern = "US".equals(countryCode) || "CA".equals(countryCode) ? "(###) ###-####" : "(###) ###-##-##";
        if (digits.isEmpty()) {
            return !deleting && text != null && text.startsWith("(") ? "(" : "";
        }
        StringBuilder out = new StringBuilder();
        int d = 0;
        int p = 0;
        for (; p < pattern.length() && d < digits.length(); p++) {
            char c = pattern.charAt(p);
            out.append(c == '#' ? digits.charAt(d++) : c);
        }
        if (d < digits.length()) {
            out.append(digits.substring(d));
        } else if (!deleting) {
            for (; p < pattern.length() && pattern.charAt(p) != '#'; p++) {
                out.append(pattern.charAt(p));
            }
        }
        return out.toString();
    }

    /**
     * The flag drawable of a country (drawable "flag_xx" for code "XX"), or 0 when there is none.
     */
    public static int getFlagResource(String countryCode) {
        if (countryCode == null || countryCode.isEmpty()) {
            return 0;
        }
        Context context = SalonApp.instance;
        return context.getResources().getIdentifier("flag_" + countryCode.toLowerCase(Locale.US), "drawable", context.getPackageName());
    }

    // ---------------------------------------------------------------------------------------
    // SMS module

    /**
     * Set while the SMS settings may not be pushed to the SMS module.
     */
    public static boolean blocked;
    /**
     * False once the SMS settings changed and the module holds an old copy.
     */
    public static boolean cacheValid;
    /**
     * True once the call settings reached the SMS module.
     */
    public static boolean uploaded;

    /**
     * Pushes the master and the SMS settings to the SMS module again.
     */
    public static void refresh() {
        if (blocked || SmsServiceManager.instance == null) {
            return;
        }
        SmsServiceManager.instance.runWhenConnected(() -> {
            SmsServiceManager.instance.syncMaster();
            SmsServiceManager.instance.syncSettings();
            cacheValid = true;
        });
    }

    /**
     * Sends the call panel settings to the SMS module once per connection.
     */
    public static void upload() {
        if (SmsServiceManager.instance != null) {
            SmsServiceManager.instance.pushCallSettings();
            uploaded = true;
        }
    }

    /**
     * Asks the master to rate the app with stars; RatingDialogClickListener sends four or more stars
     * to the store page and fewer to a mail to support. onAnswer runs when the dialog closes.
     */
    public static void showPrompt(final Activity activity, final Runnable onAnswer) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FrameLayout frame = new FrameLayout(activity);
        RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        frame.addView(ratingBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_app_email_theme)
                .setView(frame)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(new RunOnDismissListener(onAnswer != null ? onAnswer : new NoOpRunnable()));
        dialog.show();
        // Set after show, so a zero rating leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new RatingDialogClickListener(ratingBar, activity, dialog));
    }
}
