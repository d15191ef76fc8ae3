/*
 * Static helpers shared across the app. Most methods read or write ActiveAndroid tables through
 * Select and Delete queries. Many of them scope the query to the current user, master or employee
 * held in GlobalData, so they return an empty list or null when that state is not set. The other
 * helpers tint drawables, format durations, choose a cache directory, check camera and storage
 * permissions, build a chooser of camera and gallery intents, and verify a purchase signature with
 * RSA. Batch saves and deletes run inside one ActiveAndroid transaction.
 */
package app.storage;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.nostra13.universalimageloader.utils.L;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.theartofdev.edmodo.cropper.CropImage;

import app.billing.BillingManager;
import app.api.callbacks.ImagePicker;
import app.bradavel.switchoff.PaidFeature;
import app.util.AppUtils;
import app.util.LocaleHelper;
import app.util.option.Predicate;
import app.api.callbacks.ContactIdMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.reflect.KClass;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Account;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Country;
import ru.dalvetix.model.Currency;
import ru.dalvetix.model.Customer;
import ru.dalvetix.model.DateEvent;
import ru.dalvetix.model.Discount;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.MarketingTemplate;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.MasterKind;
import com.activeandroid.Model;
import ru.dalvetix.model.BradaVel;
import ru.dalvetix.model.PartnerOffer;
import ru.dalvetix.model.PaymentMethod;
import ru.dalvetix.model.Photo;
import ru.dalvetix.model.ProfGroup;
import ru.dalvetix.model.ScheduleSlots;
import ru.dalvetix.model.Service;
import ru.dalvetix.model.User;
import ru.dalvetix.model.chat.Conversation;
import ru.dalvetix.screens.ServiceSpecializationGroupActivity;

import rx.Observable;
import rx.functions.Action1;

public class SalonUtils {
    public static Method cachedMethod;
    public static boolean sInitialized;
    public static BradaVel bradaVel;

    /**
     * Deletes a stored model. It skips models with a null id, which were never saved, and events
     * still in the not_sync state, so such an event stays in the table. Any failure is reported to
     * Crashlytics and swallowed, so a caller looping over many models, such as deleteMissing,
     * keeps going.
     */
    public static void deleteModel(Model model) {
        try {
            if (model != null && model.getId() != null) {
                if (model instanceof Event && ((Event) model).state == Event.EventState.not_sync) return;

                model.delete();
            }
        } catch (Throwable t) {
            FirebaseCrashlytics.getInstance().recordException(t);
        }
    }


    /**
     * Every method other than GET and HEAD counts as mutating, so POST, PUT and DELETE all return
     * true. The comparison is case-sensitive, so "get" also returns true, and a null argument
     * throws.
     */
    public static boolean isMutatingMethod(String requestMethod) {
        return !requestMethod.equals("GET") &&
                !requestMethod.equals("HEAD");
    }

    /**
     * Collects the countries of every stored currency. The LinkedHashSet drops repeats, judged by
     * Country equality, and keeps first-seen order, so a country listed under two currencies
     * appears once, at the position of the first.
     */
    public static List<Country> getCurrencyCountries() {
        List<Currency> currencies = new Select().from(Currency.class).execute();
        Set<Country> countries = new LinkedHashSet<>();
        for (Currency currency : currencies) {
            addCountries(currency, countries);
        }
        return new ArrayList(countries);
    }

    /**
     * Adds into the given set and returns that same set. A currency whose country list is null
     * leaves the set unchanged.
     */
    public static Set addCountries(Currency currency, Set set) {
        if (currency.countries != null) {
            set.addAll(currency.countries);
        }
        return set;
    }

    /**
     * Tries the external cache under Android/data/<package>/cache only when preferExternal is
     * true, storage is mounted and write permission is held. Otherwise it falls back to the
     * internal cache dir, and if that is null, to a fixed path under /data/data.
     */
    public static File getCacheDirectory(Context context, boolean preferExternal) {
        File appCacheDir = null;
        String externalStorageState;
        try {
            // The catch turns a NullPointerException into an empty state, which then fails the
            // MEDIA_MOUNTED check and leads to the internal cache.
            externalStorageState = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            externalStorageState = "";
        }
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(externalStorageState)
                && context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
            File externalCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
            // A newly made directory gets an empty .nomedia file, so media scanners skip the
            // cached files. If mkdirs fails, appCacheDir stays null and the internal cache is
            // used.
            if (!externalCacheDir.exists()) {
                if (!externalCacheDir.mkdirs()) {
                    L.w("Unable to create external cache directory");
                } else {
                    try {
                        new File(externalCacheDir, ".nomedia").createNewFile();
                    } catch (IOException e) {
                        L.i("Can't create \".nomedia\" file in application external cache directory");
                    }
                    appCacheDir = externalCacheDir;
                }
            } else {
                appCacheDir = externalCacheDir;
            }
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            L.w("Can't define system cache directory! '%s' will be used.", cacheDirPath);
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    /**
     * Returns the user's contacts whose IsFromContactList flag is set. In customer mode the rows
     * are returned as loaded. Otherwise they pass through ImagePicker.convertList with
     * ContactIdMapper, and that method's result is what callers get.
     */
    public static List<Contact> getContactList(User curUser) {
        if (curUser == null) return new ArrayList<>();
        List<Contact> contactList = new Select().from(Contact.class).where("OwnerId = ? AND IsFromContactList = ?", curUser.getUserId(), true).execute();
        if (SalonApp.instance.isCustomer()) return contactList;

        return ImagePicker.convertList(ContactIdMapper.INSTANCE, contactList, Contact.class);
    }

    /**
     * Matches names case-insensitively against the raw query, and phones after stripping dashes,
     * plus signs, parentheses and spaces from both sides. For example, query "(912) 34" becomes
     * "91234" and matches phone "+7 912-345", which becomes "7912345"; that same query can't match
     * a name. An empty query matches every contact.
     */
    public static List<Contact> searchContacts(User curUser, String query) {
        query = query.toLowerCase();

        List<Contact> contactList = getContactList(curUser);

        List<Contact> res = new ArrayList<>(contactList.size());

        for (Contact c : contactList) {
            if (c.getName().toLowerCase().contains(query) ||
                    (!TextUtils.isEmpty(c.phone) && c.phone.toLowerCase().replaceAll("[-+() ]", "").contains(query.replaceAll("[-+() ]", "")))
            ) {
                res.add(c);
            }
        }

        return res;
    }

    /**
     * Reads disableFeaturesWithoutPurchase once and hands the value to the callback synchronously,
     * on the calling thread.
     */
    public static void checkSubscription(Action1<Boolean> resultCallback) {
        final BillingManager billingManager = BillingManager.instance;
        boolean result = billingManager.disableFeaturesWithoutPurchase();

        resultCallback.call(result);
    }

    /**
     * Same check as checkSubscription, returned directly instead of through a callback.
     */
    public static boolean isFeatureAvailable() {
        final BillingManager billingManager = BillingManager.instance;
        boolean result = billingManager.disableFeaturesWithoutPurchase();

        return result;
    }

    /**
     * Turns a Kotlin class into the Java class used for boxed values. Primitive classes map to
     * their wrappers (int to Integer, void to Void), and any other class is returned unchanged.
     * The cast throws ClassCastException unless kClass is class-based.
     */
    public static final <T> Class<T> javaObjectType(KClass<T> kClass) {
        Class javaClass = ((ClassBasedDeclarationContainer) kClass).getJClass();
        if (javaClass.isPrimitive()) {
            switch (javaClass.getName()) {
                case "boolean":
                    return (Class<T>) Boolean.class;
                case "char":
                    return (Class<T>) Character.class;
                case "byte":
                    return (Class<T>) Byte.class;
                case "short":
                    return (Class<T>) Short.class;
                case "int":
                    return (Class<T>) Integer.class;
                case "float":
                    return (Class<T>) Float.class;
                case "long":
                    return (Class<T>) Long.class;
                case "double":
                    return (Class<T>) Double.class;
                case "void":
                    return (Class<T>) Void.class;
                default:
                    return javaClass;
            }
        } else {
            return javaClass;
        }
    }

    /**
     * Lists the stored conversations that include the current user among their members. Membership
     * is a contains test on the id's decimal text: user 12 matches a member whose chat_user_id
     * text includes "12".
     */
    public static List<Conversation> getChatConversations() {
        User curUser = GlobalData.getInstance().getCurrentUser();
        if (curUser == null) return new ArrayList<>();

        List<Conversation> conversations = new Select().from(Conversation.class).execute();

        return AppUtils.filter(conversations, (Predicate<Conversation>) conversation -> {
            return AppUtils.findFirst(conversation.members, user -> user.chat_user_id.contains(Integer.toString(curUser.getUserId()))) != null;
        });
    }

    /**
     * Matches on the conversation id together with the current user's id as MasterId. It throws
     * when no current user is set and returns null when no row matches.
     */
    public static Conversation getConversationById(String conversation_id) {
        return new Select().from(Conversation.class).where("ConversationId=? AND MasterId=?", conversation_id, GlobalData.getInstance().getCurrentUser().getUserId()).executeSingle();
    }

    /**
     * Uses the same text-contains membership test as getChatConversations, for any user and
     * conversation.
     */
    public static boolean hasUserInConversation(User user, Conversation conv) {
        return AppUtils.findFirst(conv.members, u -> u.chat_user_id.contains(Integer.toString(user.getUserId()))) != null;
    }

    /**
     * Performs the same test as hasUserInConversation.
     */
    public static boolean isUserInConversation(User user, Conversation conv) {
        return AppUtils.findFirst(conv.members, u -> u.chat_user_id.contains(Integer.toString(user.getUserId()))) != null;
    }

    // true when the camera permission is declared in the manifest but not granted yet
    public static boolean isExplicitCameraPermissionRequired(Context context) {
        // Before Android 6.0, permissions are granted at install time, so no request is ever
        // needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PackageInfo info;
            try {
                // If the app's own package can't be found, the method reports that no request is
                // needed.
                info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }

            String[] requestedPermissions = info.requestedPermissions;
            boolean found = false;
            if (requestedPermissions != null && requestedPermissions.length > 0) {
                for (String p : requestedPermissions) {
                    if (p.equalsIgnoreCase("android.permission.CAMERA")) {
                        found = true;
                        break;
                    }
                }
            }

            // An undeclared camera permission never needs a runtime request here, so the result is
            // false.
            if (!found) return false;

            int permissionCheck = context.checkSelfPermission("android.permission.CAMERA");
            return permissionCheck != PackageManager.PERMISSION_GRANTED;
        }

        return false;

    }

    // true when reading the uri fails without the read storage permission
    public static boolean isReadExternalStoragePermissionRequired(Context context, Uri uri) {
        // Only on Android 6.0 and later, and only without the grant, does the method try to open
        // the uri. A successful open, with the stream closed at once, proves that no permission is
        // needed; any exception leaves required true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            boolean required = true;
            try {
                InputStream stream = context.getContentResolver().openInputStream(uri);
                if (stream != null) {
                    stream.close();
                }
                required = false;
            } catch (Exception e) {
                // the uri can't be opened without the permission
            }
            if (required) {
                return true;
            }
        }
        return false;
    }

    /**
     * When level is within 0..1, each RGB channel is multiplied by level and alpha is kept; for
     * example, red 200 at level 0.5 becomes 100. A level outside that range leaves the color as
     * given. The drawable is copied from its constant state and mutated, so the color filter
     * doesn't change other drawables that share that state.
     */
    public static Drawable tintDrawable(Drawable drawable, int color, float level) {
        if (!(level < 0.0f) && !(level > 1.0f)) {
            int alpha = Color.alpha(color);
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            color = Color.argb(alpha, Math.max((int) (red * level), 0), Math.max((int) (green * level), 0), Math.max((int) (blue * level), 0));
        }
        drawable = drawable.getConstantState().newDrawable().mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public static List<Event> getUnsyncedEvents() {
        return new Select().from(Event.class).where("(State = ?)", Event.EventState.not_sync).execute();
    }

    /**
     * Returns slots for masterId whose Date lies between from and to inclusive, compared as epoch
     * milliseconds. The result is empty whenever GlobalData has no master, whatever masterId is
     * passed.
     */
    public static List<ScheduleSlots> getScheduleSlotsForMaster(Date from, Date to, int masterId) {
        if (GlobalData.getInstance().getMaster() == null) {
            return new ArrayList<>();
        }
        return new Select().from(ScheduleSlots.class)
                .where("Date >= ? AND Date <= ? AND MasterId = ?", from.getTime(), to.getTime(), masterId)
                .execute();
    }

    /**
     * Runs the same range query for the current employee's id. It also needs a master in
     * GlobalData, and it throws if there is no current employee.
     */
    public static List<ScheduleSlots> getScheduleSlots(Date from, Date to) {
        if (GlobalData.getInstance().getMaster() == null) {
            return new ArrayList<>();
        }
        return new Select().from(ScheduleSlots.class)
                .where("Date >= ? AND Date <= ? AND MasterId = ?", from.getTime(), to.getTime(), GlobalData.getInstance().getCurrentEmployee().id)
                .execute();
    }

    public static List<MarketingTemplate> getMarketingTemplates() {
        return new Select().from(MarketingTemplate.class).execute();
    }

    /**
     * LIKE without wildcards compares the type case-insensitively for ASCII letters in SQLite.
     * executeSingle returns the first match or null.
     */
    public static MarketingTemplate getMarketingTemplateByType(String type) {
        return new Select().from(MarketingTemplate.class)
                .where("Type LIKE ?", type)
                .executeSingle();
    }

    /**
     * Returns every stored template first, then one template built from each DateEvent whose Type
     * is custom, in query order.
     */
    public static List<MarketingTemplate> getAllMarketingTemplates() {
        List<DateEvent> dateEvents = new Select().from(DateEvent.class).where("Type like ?", "custom").execute();
        List<MarketingTemplate> all = new Select().from(MarketingTemplate.class).execute();

        List<MarketingTemplate> res = new ArrayList<>();
        res.addAll(all);
        AppUtils.forEach(dateEvents, dateEvent -> {
            res.add(new MarketingTemplate(dateEvent));
        });

        return res;
    }



    /**
     * Writes the model back to its table with save; nothing is read. Failures are printed and sent
     * to Crashlytics instead of being thrown.
     */
    public static void reloadModel(Model model) {
        if (model != null) {
            try {
                model.save();
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Returns the event with this EventId, or null.
     */
    public static Event getEventById(int id) {
        return new Select().from(Event.class).where("EventId = " + id).executeSingle();
    }

    /**
     * Collects the user's own id, plus the ids of the masters hosted by the current master when
     * the app runs as a master or SalonApp.instance is null. For a Customer the filter is
     * CustomerId, otherwise MasterId.
     */
    public static List<Event> getEventsBetween(User curUser, Calendar from, Calendar to) {
        List<Integer> hostMasterIds = new ArrayList<>();
        hostMasterIds.add(curUser.getUserId());
        SalonApp app = SalonApp.instance;
        if (app == null || app.isMaster()) {
            for (Master master : getHostMasters()) {
                hostMasterIds.add(master.id);
            }
        }

        // Both ends move to midnight, so the query keeps events from the start of from's day up to
        // exactly the start of to's day.
        from = AppUtils.startOfDay(from);
        to = AppUtils.startOfDay(to);

        // The ids are joined into an IN list. Only accepted, done, waiting and not_sync events are
        // kept, ordered by Date, earliest first.
        List<Event> events = new Select().from(Event.class)
                .where(((Customer.class.isInstance(curUser)) ? "CustomerId IN (" : "MasterId IN (") + AppUtils.join(hostMasterIds) + ")")
                .and("(Date >= ? AND Date <= ?)", from.getTimeInMillis(), to.getTimeInMillis())
                .and("(State = ? OR State = ? OR State = ? OR State = ?)", Event.EventState.accepted, Event.EventState.done, Event.EventState.waiting, Event.EventState.not_sync)
                .orderBy("Date ASC")
                .execute();

        ImagePicker.prepare(events);

        return events;
    }

    /**
     * Turns the dates into calendars from LocaleHelper and delegates to getEventsBetween, which
     * applies the same midnight truncation.
     */
    public static List<Event> getEventsInRange(User curUser, Date from, Date to) {
        Calendar fromCal = LocaleHelper.instance.getLocaleCalendar();
        Calendar toCal = LocaleHelper.instance.getLocaleCalendar();
        fromCal.setTime(from);
        toCal.setTime(to);

        List<Event> events = getEventsBetween(curUser, fromCal, toCal);
        ImagePicker.prepare(events);

        return events;
    }

    /**
     * Returns the masters whose HostMasterId is the current master's id, or an empty list when
     * GlobalData has no master.
     */
    public static List<Master> getHostMasters() {
        if (GlobalData.getInstance().getMaster() == null) {
            return new ArrayList<>();
        }
        return new Select().from(Master.class)
                .where("HostMasterId=?", GlobalData.getInstance().getMaster().id)
                .execute();
    }

    public static Service getServiceById(int id) {
        return new Select().from(Service.class)
                .where("ServiceId = ?", id)
                .executeSingle();
    }

    public static List<Service> getServicesForMaster(Master curMaster) {
        if (curMaster == null) return new ArrayList<>();
        return new Select().from(Service.class)
                .where("MasterId = ?", curMaster.id)
                .execute();
    }

    public static List<Service> getServicesByMaster(int id) {
        return new Select().from(Service.class)
                .where("MasterId = ?", id)
                .execute();
    }

    /**
     * Looks up service.id, so the set must hold service ids, not Service objects.
     */
    public static boolean containsService(HashSet set, Service service) {
        return set.contains(service.id);
    }

    /**
     * Unlike getProfileContact, this throws when there is no current user instead of returning
     * null.
     */
    public static Contact getContactByProfile(int profileId) {
        return new Select().from(Contact.class)
                .where("ProfileId=? AND OwnerId=?", profileId, GlobalData.getInstance().getCurrentUser().getUserId())
                .executeSingle();
    }

    /**
     * Scans for the lowest price among the current master's active discounts for this service.
     * Ties keep the earliest row: prices 500, 300, 300 return the first 300. No master or no
     * discounts gives null.
     */
    public static Discount getCheapestDiscount(int serviceId) {
        if (GlobalData.getInstance().getMaster() == null) {
            return null;
        }

        List<Discount> discounts = getActiveDiscounts(serviceId);

        if (discounts.isEmpty()) {
            return null;
        }

        Discount minDiscount = discounts.get(0);
        for (Discount d : discounts) {
            if (d.price.compareTo(minDiscount.price) < 0) {
                minDiscount = d;
            }
        }

        return minDiscount;
    }

    /**
     * Works like getCheapestDiscount, but first keeps only the discounts that DiscountAvailable
     * accepts for the given day and slot. Null is returned when none pass.
     */
    public static Discount findActiveDiscount(int serviceId, Date day, int daySlot) {
        if (GlobalData.getInstance().getMaster() == null) {
            return null;
        }

        List<Discount> discounts = getActiveDiscounts(serviceId);

        if (discounts.isEmpty()) {
            return null;
        }

        // The day comes from the default Calendar, not LocaleHelper's, and is moved to midnight
        // before filtering.
        Calendar date = Calendar.getInstance();
        date.setTime(day);
        date = AppUtils.startOfDay(date);

        ArrayList<Discount> availDiscounts = AppUtils.filter(discounts, new DiscountAvailable(date.getTime(), daySlot));
        if (availDiscounts.isEmpty()) return null;

        Discount minDiscount = availDiscounts.get(0);
        for (Discount d : availDiscounts) {
            if (d.price.compareTo(minDiscount.price) < 0) {
                minDiscount = d;
            }
        }

        return minDiscount;
    }

    /**
     * Returns the current master's discounts that are marked active for the service, or an empty
     * list when GlobalData has no master.
     */
    public static List<Discount> getActiveDiscounts(int serviceId) {
        Master curMaster = GlobalData.getInstance().getMaster();
        if (curMaster == null) {
            return new ArrayList<>();
        }
        return new Select().from(Discount.class)
                .where("MasterId = ? AND IsActive=? AND ServiceId=?", curMaster.id, true, serviceId)
                .execute();
    }

    public static Master getMasterById(int id) {
        return new Select().from(Master.class)
                .where("MasterId = ?", id)
                .executeSingle();
    }

    /**
     * Returns null when there is no current user. Otherwise it returns the current user's contact
     * for this profile, or null when there is none.
     */
    public static Contact getProfileContact(int profileId) {
        if (GlobalData.getInstance().getCurrentUser() == null) return null;

        return new Select().from(Contact.class).where("ProfileId=? AND OwnerId=?", profileId, GlobalData.getInstance().getCurrentUser().getUserId()).executeSingle();
    }

    /**
     * Customers get the row as loaded. Otherwise the row goes through ImagePicker.cache keyed by
     * contactId, and that call's return value is used, which may differ from the row.
     */
    public static Contact getContact(int contactId) {
        Contact c = new Select().from(Contact.class).where("ContactId = ?", contactId).executeSingle();

        if (SalonApp.instance.isCustomer()) {
            return c;
        } else {
            return (Contact) ImagePicker.cache(contactId, c);
        }
    }

    /**
     * Returns the contact itself when the current user owns it. Otherwise it returns the current
     * user's own contact for the same profile_id, or null. It throws when no current user is set.
     */
    public static Contact getOwnedContact(int contactId) {
        Contact c = new Select().from(Contact.class).where("ContactId = ?", contactId).executeSingle();
        if (c == null) {
            return null;
        }
        if (c.owner_id == GlobalData.getInstance().getCurrentUser().getUserId()) return c;

        return new Select().from(Contact.class)
                .where("ProfileId = ? AND OwnerId = ?", c.profile_id, GlobalData.getInstance().getCurrentUser().getUserId())
                .executeSingle();
    }

    public static List< Photo > getMasterPhotos( Master mst ) {
        if ( mst == null )  return new ArrayList<>();

        return new Select().from( Photo.class )
                .where( "MasterId = ?", mst.id )
                .execute();
    }

    /**
     * Builds an IN list from the service's gallery_ids using AppUtils.join.
     */
    public static List<Photo> getServicePhotos(Service service) {
        return new Select().from(Photo.class)
                .where("PhotoId IN (" + AppUtils.join(service.gallery_ids) + ")")
                .execute();
    }

    public static List<Photo> getEventPhotos(Event event) {
        return new Select().from(Photo.class)
                .where("EventId = ?", event.id)
                .execute();
    }

    /**
     * Compares AccountMaster with the master's local row id from getId, not with its id field.
     */
    public static List<Account> getAccountsForMaster(Master curMaster) {
        return new Select().from(Account.class)
                .where("AccountMaster != " + curMaster.getId())
                .execute();
    }

    public static List<PaymentMethod> getPaymentMethods() {
        return new Select().from(PaymentMethod.class).execute();
    }

    public static List<PartnerOffer> getTelleTix() {
        return new Select().from(PartnerOffer.class).execute();
    }

    /**
     * Deletes the row directly by PhotoId, without loading it first.
     */
    public static void deletePhoto(int photoId) {
        new Delete().from(Photo.class)
                .where("PhotoId = ?", photoId)
                .execute();
    }


    /**
     * Saves every non-null model in one transaction. If any save throws, the transaction is never
     * marked successful, so endTransaction rolls back all saves from this call and the error is
     * only logged.
     */
    public static <T extends Model> void saveAll(List<T> models) {
        if (models == null) return;

        try {
            ActiveAndroid.beginTransaction();
            for (T m: models) {
                if (m == null) continue;
                
                m.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    // deletes the stored models that are not in the actual list
    public static <T extends Model> void deleteMissing(List<T> storedModels, List<T> actualModels) {
        // The ids come from getId, the local row id. Stored models with a null id are skipped, so
        // they never match a null that an unsaved actual model adds to the set.
        HashSet<Long> actualIds = new HashSet<>(actualModels.size());
        for (T model : actualModels) {
            actualIds.add(model.getId());
        }
        ActiveAndroid.beginTransaction();
        for (T model : storedModels) {
            if (model.getId() != null && !actualIds.contains(model.getId())) {
                // deleteModel skips not_sync events and swallows errors, so the loop finishes and
                // the transaction is still marked successful.
                deleteModel(model);
            }
        }
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
    }

    public static List<ProfGroup> getProfGroups() {
        return new Select().from(ProfGroup.class).execute();
    }
    /**
     * Builds the group tree from all ProfGroups and the services_group_id of each of the current
     * master's kinds. For each top-level node, it returns the node's group with its templates
     * field replaced by what collectTemplates gathers. This needs a current master, and it changes
     * the groups in memory only; nothing is saved.
     */
    public static List<ProfGroup> getProfGroupsWithTemplates() {
        ServiceSpecializationGroupActivity.GroupNode root = ServiceSpecializationGroupActivity.GroupNode.buildTree(
                new Select().from(ProfGroup.class).execute(),
                new HashSet<Integer>(AppUtils.map(GlobalData.getInstance().getMaster().getMasterKinds(), kind -> kind.services_group_id)));
        List<ProfGroup> res = new ArrayList<ProfGroup>();
        for (ServiceSpecializationGroupActivity.GroupNode node: root.children) {
            ProfGroup group = node.group;
            ArrayList<MasterKind.TemplateService> tmpls = new ArrayList<>();
            node.collectTemplates(tmpls);

            group.templates = tmpls;
            res.add(group);
        }

        return res;
    }


    public static ProfGroup getProfGroupById(int id) {
        return new Select().from(ProfGroup.class)
                .where("GroupId=?", id)
                .executeSingle();
    }

    // locally created events get negative ids below the smallest stored one
    public static long getNextLocalEventId() {
        // MIN with no GROUP BY always yields one row, so the count check passes. An empty table
        // gives NULL, which getLong reads as 0.
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery("SELECT MIN(EventId) FROM Events", null);
        cursor.moveToFirst();

        long res = -2;
        if (cursor.getCount() > 0) {
            res = cursor.getLong(0) - 1;
        }

        cursor.close();

        // Worked examples: a smallest id of -5 gives -6; with only positive ids, say a minimum of
        // 10, res is 9 and is clamped to -2; an empty table gives -1, which is also clamped to -2.
        return Math.min(res, -2);
    }

    /**
     * Appends the current master's id, so the key differs per master: master 42 gets the base key
     * followed by 42. With no master, the bare key is used.
     */
    public static String getBradaVelKey() {
        final Master curMaster = GlobalData.getInstance().getMaster();
        if (curMaster != null) {
            return "BradaVelManager.KEY_PAID_FEATURES" + GlobalData.getInstance().getMaster().id;
        } else {
            return "BradaVelManager.KEY_PAID_FEATURES";
        }
    }

    /**
     * Runs the feature's disableAction when the flag is true. Otherwise it returns an Observable
     * that completes at once without emitting. A null flag throws on unboxing.
     */
    public static Observable disableFeature(PaidFeature f, Boolean aBoolean) {
        if (aBoolean) {
            Log.d("PaidSwitchOffManager", "Disabling feature: " + f.getFeatureKey());
            return f.disableAction();
        } else {
            return Observable.empty();
        }
    }

    /**
     * Formats the time as [h:]mm:ss, with hours unpadded and omitted when zero. Any value below
     * one second, negatives included, gives 00:00. For example, 3725000 ms is 3725 s, so hours 1,
     * minutes 62 % 60 = 2 and seconds 5 give "1:02:05".
     */
    public static String formatDuration(int millis) {
        if (millis < 1000) {
            return "00:00";
        }
        int totalSeconds = millis / 1000;
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds / 60 % 60;
        int seconds = totalSeconds % 60;
        String hoursPart = hours > 0 ? hours + ":" : "";
        StringBuilder builder = new StringBuilder();
        builder.append(hoursPart);
        if (minutes < 10) {
            builder.append("0");
        }
        String res = builder.append(minutes).append(":").toString();
        return seconds >= 10 ? res + seconds : res + "0" + seconds;
    }

    /**
     * Uses the encoded forms, so percent escapes stay as they arrived: /a%20b with query x=1 gives
     * "/a%20b?x=1". With no query, only the path is returned.
     */
    public static String requestPath(Uri url) {
        String path = url.getEncodedPath();
        String query = url.getEncodedQuery();
        return query != null ? path + "?" + query : path;
    }

    public static CropImage.ActivityBuilder cropActivity(Uri uri) {
        return CropImage.activity(uri);
    }

    /**
     * Verifies signedData against the Base64 signature with SHA1withRSA, using the Base64 X.509
     * public key passed as IABSignature. When any of the three strings is empty, only the four
     * static android.test product ids pass; every other product fails.
     */
    public static boolean verifyPurchase (String productId, String IABSignature, String signedData, String signature) {
        String TAG = "IABUtil/Security";
        PublicKey key = null;
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(IABSignature) || TextUtils.isEmpty(signature)) {
            if (productId.equals("android.test.purchased") || productId.equals("android.test.canceled") ||
                    productId.equals("android.test.refunded") || productId.equals("android.test.item_unavailable")) {
                return true;
            }
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }

        try {
            // A key that fails to decode or parse throws IllegalArgumentException to the caller
            // instead of returning false. A missing RSA provider throws RuntimeException.
            byte[] decodedKey = Base64.decode(IABSignature, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Base64 decoding failed.");
            throw e;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // getBytes uses the platform default charset, which on Android is UTF-8.
            sig.update(signedData.getBytes());
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                Log.e(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e(TAG, "Signature exception.");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Base64 decoding failed.");
        }
        return false;
    }

    /**
     * Builds a chooser that lists the camera apps, only when no runtime camera request is needed,
     * followed by the image pickers. It starts the chooser for result with request code 200, so
     * the caller's onActivityResult must check that code.
     */
    public static void startImagePicker(Activity act) {
        String title = act.getString(com.leeloostore.R.string.pick_image_intent_chooser_title);

        List<Intent> allIntents = new ArrayList();
        PackageManager packageManager = act.getPackageManager();
        if (!isExplicitCameraPermissionRequired(act)) {
            List<Intent> cameraIntents = new ArrayList();
            // Every camera intent gets the same output uri, when one exists, as the standard
            // output extra, so the capture is written to that file.
            Uri outputFileUri = getPickImageUri(act);
            Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
            Iterator iterator = listCam.iterator();

            while(iterator.hasNext()) {
                ResolveInfo res = (ResolveInfo)iterator.next();
                Intent intent = new Intent(captureIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.setPackage(res.activityInfo.packageName);
                if (outputFileUri != null) {
                    intent.putExtra("output", outputFileUri);
                }

                cameraIntents.add(intent);
            }

            allIntents.addAll(cameraIntents);
        }

        // GET_CONTENT handlers are preferred. PICK on the media store is queried only when no
        // GET_CONTENT handler exists.
        List<Intent> galleryIntents = queryImageIntents(packageManager, "android.intent.action.GET_CONTENT", false);
        if (galleryIntents.size() == 0) {
            galleryIntents = queryImageIntents(packageManager, "android.intent.action.PICK", false);
        }

        allIntents.addAll(galleryIntents);
        Intent target;
        Intent chooserIntent;
        // createChooser needs one target intent, so the last collected intent becomes the target
        // and the rest go in as initial intents. When nothing was found, an empty intent is used.
        if (allIntents.isEmpty()) {
            target = new Intent();
        } else {
            target = allIntents.get(allIntents.size() - 1);
            allIntents.remove(allIntents.size() - 1);
        }

        chooserIntent = Intent.createChooser(target, title);
        chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", allIntents.toArray(new Parcelable[allIntents.size()]));
        act.startActivityForResult(chooserIntent, 200);
    }



    /**
     * Points to a fixed file, pickImageResult.jpeg, in the external cache dir, so each capture
     * overwrites the previous one. It returns null when the external cache dir is unavailable.
     */
    public static Uri getPickImageUri(Context context) {
        Uri outputFileUri = null;
        File getImage = context.getExternalCacheDir();
        if (getImage != null) {
            outputFileUri = Uri.fromFile(new File(getImage.getPath(), "pickImageResult.jpeg"));
        }

        return outputFileUri;
    }

    public static List<Intent> queryImageIntents(PackageManager packageManager, String action, boolean includeDocs) {
        List<Intent> allIntents = new ArrayList();
        Intent filter;
        if (action == "android.intent.action.GET_CONTENT") {
            filter = new Intent(action);
        } else {
            filter = new Intent(action, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        filter.setType("image/*");
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(filter, 0);
        Iterator iterator = listCam.iterator();

        while(iterator.hasNext()) {
            ResolveInfo res = (ResolveInfo)iterator.next();
            Intent intent = new Intent(filter);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            allIntents.add(intent);
        }

        // Unless includeDocs is true, the first intent aimed at the system DocumentsActivity is
        // removed. The loop stops right after the removal.
        if (!includeDocs) {
            iterator = allIntents.iterator();

            while(iterator.hasNext()) {
                Intent intent = (Intent)iterator.next();
                if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                    allIntents.remove(intent);
                    break;
                }
            }
        }

        return allIntents;
    }

    /**
     * Returns the reference unchanged, so a caller can check and assign in one expression. A null
     * reference throws NullPointerException with the given message.
     */
    public static <T> T checkNotNull(final T reference, final String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
