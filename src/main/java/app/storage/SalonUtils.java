package app.storage;

import a.a0.a.a.e_2;
import a.b.k.s;
import a.d0.d_2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.InflateException;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import c.i.a.b.i_2;
import c.i.a.b.j_2;
import c.i.a.c.c_2;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.billing.BillingManager;
import core.client.feature.images.ImagePicker;
import app.bradavel.switchoff.PaidFeature;
import core.client.util.CommonUtils;
import app.util.LocaleHelper;
import core.client.util.function.Filter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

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
import ru.dalvetix.model.Model;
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

public class SalonUtils {
    public static Method cachedMethod;
    public static boolean sInitialized;
    public static BradaVel bradaVel;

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


    public static boolean isMutatingMethod(String requestMethod) {
        return !requestMethod.equals("GET") &&
                !requestMethod.equals("HEAD");
    }

    public static int workStateToInt(a.d0.s.a_2 workState) {
        switch (workState) {
            case ENQUEUED:
                return 0;
            case RUNNING:
                return 1;
            case SUCCEEDED:
                return 2;
            case FAILED:
                return 3;
            case BLOCKED:
                return 4;
            case CANCELLED:
                return 5;
            default:
                throw new IllegalArgumentException("Could not convert " + workState + " to int");
        }
    }

    public static a.d0.s.a_2 workState(int state) {
        switch (state) {
            case 0: {
                return a.d0.s.a_2.ENQUEUED;
            }
            case 1: {
                return a.d0.s.a_2.RUNNING;
            }
            case 2: {
                return a.d0.s.a_2.SUCCEEDED;
            }
            case 3: {
                return a.d0.s.a_2.FAILED;
            }
            case 4: {
                return a.d0.s.a_2.BLOCKED;
            }
            case 5: {
                return a.d0.s.a_2.CANCELLED;
            }
            default: {
                throw new IllegalArgumentException("Could not convert " + state + " to State");
            }
        }
    }

    public static a.d0.m_2 networkType(int value) {
        switch(value) {
            case 0: {
                return a.d0.m_2.NOT_REQUIRED;
            }
            case 1: {
                return a.d0.m_2.CONNECTED;
            }
            case 2: {
                return a.d0.m_2.UNMETERED;
            }
            case 3: {
                return a.d0.m_2.NOT_ROAMING;
            }
            case 4: {
                return a.d0.m_2.METERED;
            }
            default: {
                throw new IllegalArgumentException("Could not convert " + value + " to NetworkType");
            }
        }
    }

    public static a.d0.a_2 backoffPolicy(int value) {
        switch(value) {
            case 0: {
                return a.d0.a_2.EXPONENTIAL;
            }
            case 1: {
                return a.d0.a_2.LINEAR;
            }
            default: {
                throw new IllegalArgumentException("Could not convert " + value + " to BackoffPolicy");
            }
        }
    }


    public static d_2 deserializeUriList(byte[] packedList) {
        final d_2 out = new d_2();
        if (packedList == null) return out;

        final ByteArrayInputStream baris = new ByteArrayInputStream(packedList);
        ObjectInputStream ois = null;

        try {
            ois = new ObjectInputStream(baris);
            final int count = ois.readInt();
            for (int i = 0; i < count; i++) {
                final Uri uri = Uri.parse(ois.readUTF());
                final boolean wantLocal = ois.readBoolean();
                final d_2.a_2 entry = new d_2.a_2(uri, wantLocal);
                out.a.add(entry);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                baris.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return out;
    }

    public static List<Country> getCurrencyCountries() {
        List<Currency> currencies = new Select().from(Currency.class).execute();
        Set<Country> countries = new LinkedHashSet<>();
        for (Currency currency : currencies) {
            addCountries(currency, countries);
        }
        return new ArrayList(countries);
    }

    public static Set addCountries(Currency currency, Set set) {
        if (currency.countries != null) {
            set.addAll(currency.countries);
        }
        return set;
    }

    public static File getCacheDirectory(Context context, boolean preferExternal) {
        File appCacheDir = null;
        String externalStorageState;
        try {
            externalStorageState = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            externalStorageState = "";
        }
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(externalStorageState)
                && context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
            File externalCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
            if (!externalCacheDir.exists()) {
                if (!externalCacheDir.mkdirs()) {
                    c_2.c("Unable to create external cache directory");
                } else {
                    try {
                        new File(externalCacheDir, ".nomedia").createNewFile();
                    } catch (IOException e) {
                        c_2.a(4, null, "Can't create \".nomedia\" file in application external cache directory", new Object[0]);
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
            c_2.c("Can't define system cache directory! '%s' will be used.", cacheDirPath);
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    public static List<Contact> getContactList(User curUser) {
        if (curUser == null) return new ArrayList<>();
        List<Contact> contactList = new Select().from(Contact.class).where("OwnerId = ? AND IsFromContactList = ?", curUser.getUserId(), true).execute();
        if (SalonApp.instance.isCustomer()) return contactList;

        return ImagePicker.prepareItems(ContactTransform.INSTANCE, contactList, Contact.class);
    }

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

    public static void notifyFeatureAvailability(m.i.b_2 resultCallback) {
        final BillingManager billingManager = BillingManager.instance;
        boolean result = billingManager.disableFeaturesWithoutPurchase();

        resultCallback.call(result);
    }

    public static boolean isFeatureAvailable() {
        final BillingManager billingManager = BillingManager.instance;
        boolean result = billingManager.disableFeaturesWithoutPurchase();

        return result;
    }

    public static final <T> Class<T> javaObjectType(h.h.b_2<T> kClass) {
        Class javaClass = ((h.g.b.b_2) kClass).a();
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

    public static List<Conversation> getChatConversations() {
        User curUser = GlobalData.getInstance().getCurrentUser();
        if (curUser == null) return new ArrayList<>();

        List<Conversation> conversations = new Select().from(Conversation.class).execute();

        return CommonUtils.filter(conversations, (Filter<Conversation>) conversation -> {
            return CommonUtils.find(conversation.members, user -> user.chat_user_id.contains(Integer.toString(curUser.getUserId()))) != null;
        });
    }

    public static Conversation getConversationById(String conversation_id) {
        return new Select().from(Conversation.class).where("ConversationId=? AND MasterId=?", conversation_id, GlobalData.getInstance().getCurrentUser().getUserId()).executeSingle();
    }

    public static boolean hasUserInConversation(User user, Conversation conv) {
        return CommonUtils.find(conv.members, u -> u.chat_user_id.contains(Integer.toString(user.getUserId()))) != null;
    }

    public static boolean isUserInConversation(User user, Conversation conv) {
        return CommonUtils.find(conv.members, u -> u.chat_user_id.contains(Integer.toString(user.getUserId()))) != null;
    }

    // true when the camera permission is declared in the manifest but not granted yet
    public static boolean hasCameraPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            PackageInfo info;
            try {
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

            if (!found) return false;

            int permissionCheck = context.checkSelfPermission("android.permission.CAMERA");
            return permissionCheck != PackageManager.PERMISSION_GRANTED;
        }

        return false;

    }

    // true when reading the uri fails without the read storage permission
    public static boolean isReadExternalStoragePermissionRequired(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= 23 && context.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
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

    public static Executor createImageLoaderExecutor(int threadPoolSize, int threadPriority, c.i.a.b.m.g_2 tasksProcessingType) {
        boolean lifo = tasksProcessingType == c.i.a.b.m.g_2.LIFO;
        ThreadFactory threadFactory = new c.i.a.b.a_2(threadPriority, "uil-pool-");
        BlockingQueue taskQueue;
        if (lifo) {
            taskQueue = new c.i.a.b.m.i.b_2();
        } else {
            taskQueue = new LinkedBlockingQueue();
        }

        return new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS, taskQueue, threadFactory);
    }

    public static boolean copyStream(InputStream is, OutputStream os, c.i.a.c.b_2 taskProgressListener, int bufferSize)
            throws IOException {
        int current = 0;
        int total = is.available();
        if (total <= 0) {
            total = 512000; // default presume 500 Kb
        }

        byte[] bytes = new byte[bufferSize];
        int count;
        if (shouldCancelLoad(taskProgressListener, current, total)) return false;
        while ((count = is.read(bytes, 0, bufferSize)) != -1) {
            os.write(bytes, 0, count);
            current += count;
            if (shouldCancelLoad(taskProgressListener, current, total)) return false;
        }
        os.flush();
        return true;
    }

    public static boolean shouldCancelLoad(c.i.a.c.b_2 progressListener, int current, int total) {
        if (progressListener != null) {
            j_2 task = (j_2) progressListener;

            boolean continueLoading = task.p;
            if (!continueLoading) {
                if (!task.c() && !task.d()) {
                    if (task.o != null) {
                        i_2 progressUpdate = new i_2(task, current, total);
                        j_2.a(progressUpdate, false, task.c_4, task.a);
                    }
                    continueLoading = true;
                }
            }

            if (!continueLoading && ((current * 100) / total) < 75) {
                return true;
            }
        }

        return false;

    }

    public static List<Event> getUnsyncedEvents() {
        return new Select().from(Event.class).where("(State = ?)", Event.EventState.not_sync).execute();
    }

    public static List<ScheduleSlots> getScheduleSlotsForMaster(Date from, Date to, int masterId) {
        if (GlobalData.getInstance().getMaster() == null) {
            return new ArrayList<>();
        }
        return new Select().from(ScheduleSlots.class)
                .where("Date >= ? AND Date <= ? AND MasterId = ?", from.getTime(), to.getTime(), masterId)
                .execute();
    }

    public static List<ScheduleSlots> getScheduleSlots(Date from, Date to) {
        if (GlobalData.getInstance().getMaster() == null) {
            return new ArrayList<>();
        }
        return new Select().from(ScheduleSlots.class)
                .where("Date >= ? AND Date <= ? AND MasterId = ?", from.getTime(), to.getTime(), GlobalData.getInstance().getActiveMaster().id)
                .execute();
    }

    public static List<MarketingTemplate> getMarketingTemplates() {
        return new Select().from(MarketingTemplate.class).execute();
    }

    public static MarketingTemplate getMarketingTemplateByType(String type) {
        return new Select().from(MarketingTemplate.class)
                .where("Type LIKE ?", type)
                .executeSingle();
    }

    public static List<MarketingTemplate> getAllMarketingTemplates() {
        List<DateEvent> dateEvents = new Select().from(DateEvent.class).where("Type like ?", "custom").execute();
        List<MarketingTemplate> all = new Select().from(MarketingTemplate.class).execute();

        List<MarketingTemplate> res = new ArrayList<>();
        res.addAll(all);
        CommonUtils.forEach(dateEvents, dateEvent -> {
            res.add(new MarketingTemplate(dateEvent));
        });

        return res;
    }



    public static void reloadModel(Model model) {
        if (model != null) {
            try {
                model.reload();
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public static Event getEventById(int id) {
        return new Select().from(Event.class).where("EventId = " + id).executeSingle();
    }

    public static List<Event> getEventsBetween(User curUser, Calendar from, Calendar to) {
        List<Integer> hostMasterIds = new ArrayList<>();
        hostMasterIds.add(curUser.getUserId());
        SalonApp app = SalonApp.instance;
        if (app == null || app.isMaster()) {
            for (Master master : getHostMasters()) {
                hostMasterIds.add(master.id);
            }
        }

        from = CommonUtils.startOfDay(from);
        to = CommonUtils.startOfDay(to);

        List<Event> events = new Select().from(Event.class)
                .where(((Customer.class.isInstance(curUser)) ? "CustomerId IN (" : "MasterId IN (") + CommonUtils.join(hostMasterIds) + ")")
                .and("(Date >= ? AND Date <= ?)", from.getTimeInMillis(), to.getTimeInMillis())
                .and("(State = ? OR State = ? OR State = ? OR State = ?)", Event.EventState.accepted, Event.EventState.done, Event.EventState.waiting, Event.EventState.not_sync)
                .orderBy("Date ASC")
                .execute();

        ImagePicker.prepareEvents(events);

        return events;
    }

    public static List<Event> getEventsInRange(User curUser, Date from, Date to) {
        Calendar fromCal = LocaleHelper.instance.getLocaleCalendar();
        Calendar toCal = LocaleHelper.instance.getLocaleCalendar();
        fromCal.setTime(from);
        toCal.setTime(to);

        List<Event> events = getEventsBetween(curUser, fromCal, toCal);
        ImagePicker.prepareEvents(events);

        return events;
    }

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

    public static boolean containsService(HashSet set, Service service) {
        return set.contains(service.id);
    }

    public static Contact getContactByProfile(int profileId) {
        return new Select().from(Contact.class)
                .where("ProfileId=? AND OwnerId=?", profileId, GlobalData.getInstance().getCurrentUser().getUserId())
                .executeSingle();
    }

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

    public static Discount findActiveDiscount(int serviceId, Date day, int daySlot) {
        if (GlobalData.getInstance().getMaster() == null) {
            return null;
        }

        List<Discount> discounts = getActiveDiscounts(serviceId);

        if (discounts.isEmpty()) {
            return null;
        }

        Calendar date = Calendar.getInstance();
        date.setTime(day);
        date = CommonUtils.startOfDay(date);

        ArrayList<Discount> availDiscounts = CommonUtils.filter(discounts, new DiscountAvailable(date.getTime(), daySlot));
        if (availDiscounts.isEmpty()) return null;

        Discount minDiscount = availDiscounts.get(0);
        for (Discount d : availDiscounts) {
            if (d.price.compareTo(minDiscount.price) < 0) {
                minDiscount = d;
            }
        }

        return minDiscount;
    }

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

    public static Contact getProfileContact(int profileId) {
        if (GlobalData.getInstance().getCurrentUser() == null) return null;

        return new Select().from(Contact.class).where("ProfileId=? AND OwnerId=?", profileId, GlobalData.getInstance().getCurrentUser().getUserId()).executeSingle();
    }

    public static Contact getContact(int contactId) {
        Contact c = new Select().from(Contact.class).where("ContactId = ?", contactId).executeSingle();

        if (SalonApp.instance.isCustomer()) {
            return c;
        } else {
            return (Contact) ImagePicker.prepareItem(contactId, c);
        }
    }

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

    public static List<Photo> getServicePhotos(Service service) {
        return new Select().from(Photo.class)
                .where("PhotoId IN (" + CommonUtils.join(service.gallery_ids) + ")")
                .execute();
    }

    public static List<Photo> getEventPhotos(Event event) {
        return new Select().from(Photo.class)
                .where("EventId = ?", event.id)
                .execute();
    }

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

    public static void deletePhoto(int photoId) {
        new Delete().from(Photo.class)
                .where("PhotoId = ?", photoId)
                .execute();
    }


    public static <T extends Model> void saveAll(List<T> models) {
        if (models == null) return;

        try {
            ActiveAndroid.beginTransaction();
            for (T m: models) {
                if (m == null) continue;
                
                m.save();
            }
            ActiveAndroid.setTransactionSuccessful();
            ActiveAndroid.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // deletes the stored models that are not in the actual list
    public static <T extends Model> void deleteMissing(List<T> storedModels, List<T> actualModels) {
        HashSet<Long> actualIds = new HashSet<>(actualModels.size());
        for (T model : actualModels) {
            actualIds.add(model.getId());
        }
        ActiveAndroid.beginTransaction();
        for (T model : storedModels) {
            if (model.getId() != null && !actualIds.contains(model.getId())) {
                deleteModel(model);
            }
        }
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
    }

    public static List<ProfGroup> getProfGroups() {
        List<ProfGroup> groups = new Select().from(ProfGroup.class).execute();
        return groups;
    }
    public static List<ProfGroup> getProfGroupsWithTemplates() {
        ServiceSpecializationGroupActivity.GroupNode root = ServiceSpecializationGroupActivity.GroupNode.build(
                new Select().from(ProfGroup.class).execute(),
                new HashSet<Integer>(CommonUtils.map(GlobalData.getInstance().getMaster().getGroupIds(), id -> id)));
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
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery("SELECT MIN(EventId) FROM Events", null);
        cursor.moveToFirst();

        long res = -2;
        if (cursor.getCount() > 0) {
            res = cursor.getLong(0) - 1;
        }

        cursor.close();

        return Math.min(res, -2);
    }

    public static String getBradaVelKey() {
        final Master curMaster = GlobalData.getInstance().getMaster();
        if (curMaster != null) {
            return "BradaVelManager.KEY_PAID_FEATURES" + GlobalData.getInstance().getMaster().id;
        } else {
            return "BradaVelManager.KEY_PAID_FEATURES";
        }
    }

    public static m.a_2 disableFeature(PaidFeature f, Boolean aBoolean) {
        if (aBoolean) {
            Log.d("PaidSwitchOffManager", "Disabling feature: " + f.getFeatureKey());
            return f.disableAction();
        } else {
            return m.a_2.a();
        }
    }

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

    public static String requestPath(j.s url) {
        String path = url.b();
        String query = url.d();
        return query != null ? path + "?" + query : path;
    }

    public static c.k.a.a.e_2 cropActivity(Uri uri) {
        return new c.k.a.a.e_2(uri, null);
    }

    public static Animator parseAnimators(Context context, Resources res, Resources.Theme theme, XmlPullParser parser, AttributeSet attrs, AnimatorSet parent, int sequenceOrdering, float pixelSize) throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        Animator anim = null;
        ArrayList childAnims = null;

        while(true) {
            int type = parser.next();
            boolean gotValues = false;

            if (type == XmlPullParser.END_TAG && parser.getDepth() <= depth || type == XmlPullParser.END_DOCUMENT) {
                if (parent != null && childAnims != null) {
                    Animator[] animsArray = new Animator[childAnims.size()];
                    int index = 0;

                    for(Iterator iterator = childAnims.iterator(); iterator.hasNext(); ++index) {
                        animsArray[index] = (Animator) iterator.next();
                    }

                    if (sequenceOrdering == 0) {
                        parent.playTogether(animsArray);
                    } else {
                        parent.playSequentially(animsArray);
                    }
                }

                return anim;
            }

            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("objectAnimator")) {
                anim = parseValueAnimator(context, res, theme, attrs, new ObjectAnimator(), pixelSize, parser);
            } else if (name.equals("animator")) {
                anim = parseValueAnimator(context, res, theme, attrs, null, pixelSize, parser);
            } else if (name.equals("set")) {
                anim = new AnimatorSet();
                TypedArray array = s.a(res, theme, attrs, a.a0.a.a.a_2.h);
                int ordering = s.b(array, parser, "ordering", 0, 0);
                parseAnimators(context, res, theme, parser, attrs, (AnimatorSet) anim, ordering, pixelSize);
                array.recycle();
            } else {
                if (!name.equals("propertyValuesHolder")) {
                    throw new RuntimeException("Unknown animator name: " + parser.getName());
                }

                AttributeSet animAttrs = Xml.asAttributeSet(parser);
                ArrayList values = null;
                while (true) {
                    int eventType = parser.getEventType();
                    if (eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                    if (eventType != XmlPullParser.START_TAG) {
                        parser.next();
                        continue;
                    }

                    if (parser.getName().equals("propertyValuesHolder")) {
                        TypedArray array = s.a(res, theme, animAttrs, a.a0.a.a.a_2.i);
                        String propertyName = s.a(array, parser, "propertyName", 3);
                        int valueType = s.b(array, parser, "valueType", 2, 4);
                        ArrayList keyframes = null;
                        int keyframeValueType = valueType;
                        while (true) {
                            int keyframeEvent = parser.next();
                            if (keyframeEvent == XmlPullParser.END_TAG || keyframeEvent == XmlPullParser.END_DOCUMENT) {
                                break;
                            }
                            if (parser.getName().equals("keyframe")) {
                                if (keyframeValueType == 4) {
                                    // the first keyframe's value decides between color and float
                                    TypedArray typeArray = s.a(res, theme, Xml.asAttributeSet(parser), a.a0.a.a.a_2.j);
                                    TypedValue typeValue = s.a(parser, "value") ? typeArray.peekValue(0) : null;
                                    keyframeValueType = typeValue != null && isColorType(typeValue.type) ? 3 : 0;
                                    typeArray.recycle();
                                }

                                TypedArray keyframeArray = s.a(res, theme, Xml.asAttributeSet(parser), a.a0.a.a.a_2.j);
                                float fraction = s.a(keyframeArray, parser, "fraction", 3, -1.0F);
                                TypedValue keyframeValue = s.a(parser, "value") ? keyframeArray.peekValue(0) : null;
                                boolean hasValue = keyframeValue != null;
                                int keyframeType;
                                if (keyframeValueType == 4) {
                                    keyframeType = hasValue && isColorType(keyframeValue.type) ? 3 : 0;
                                } else {
                                    keyframeType = keyframeValueType;
                                }

                                Keyframe keyframe;
                                if (hasValue) {
                                    if (keyframeType == 0) {
                                        keyframe = Keyframe.ofFloat(fraction, s.a(keyframeArray, parser, "value", 0, 0.0F));
                                    } else if (keyframeType == 1 || keyframeType == 3) {
                                        keyframe = Keyframe.ofInt(fraction, s.b(keyframeArray, parser, "value", 0, 0));
                                    } else {
                                        keyframe = null;
                                    }
                                } else {
                                    keyframe = keyframeType == 0 ? Keyframe.ofFloat(fraction) : Keyframe.ofInt(fraction);
                                }

                                int resID = s.c(keyframeArray, parser, "interpolator", 1, 0);
                                if (resID > 0) {
                                    keyframe.setInterpolator(loadInterpolator(context, resID));
                                }
                                keyframeArray.recycle();

                                if (keyframe != null) {
                                    if (keyframes == null) {
                                        keyframes = new ArrayList();
                                    }

                                    keyframes.add(keyframe);
                                }

                                parser.next();
                            }
                        }

                        PropertyValuesHolder pvh;
                        int listSize;
                        if (keyframes != null && (listSize = keyframes.size()) > 0) {
                            Keyframe firstKeyframe = (Keyframe) keyframes.get(0);
                            Keyframe lastKeyframe = (Keyframe) keyframes.get(listSize - 1);
                            float endFraction = lastKeyframe.getFraction();
                            if (endFraction < 1.0F) {
                                if (endFraction < 0.0F) {
                                    lastKeyframe.setFraction(1.0F);
                                } else {
                                    keyframes.add(keyframes.size(), createNewKeyframe(lastKeyframe, 1.0F));
                                    ++listSize;
                                }
                            }

                            float startFraction = firstKeyframe.getFraction();
                            if (startFraction != 0.0F) {
                                if (startFraction < 0.0F) {
                                    firstKeyframe.setFraction(0.0F);
                                } else {
                                    keyframes.add(0, createNewKeyframe(firstKeyframe, 0.0F));
                                    ++listSize;
                                }
                            }

                            Keyframe[] keyframesArray = new Keyframe[listSize];
                            keyframes.toArray(keyframesArray);

                            // keyframes without a fraction are spread evenly between their neighbours
                            for (int i = 0; i < listSize; ++i) {
                                Keyframe keyframe = keyframesArray[i];
                                if (keyframe.getFraction() < 0.0F) {
                                    if (i == 0) {
                                        keyframe.setFraction(0.0F);
                                    } else if (i == listSize - 1) {
                                        keyframe.setFraction(1.0F);
                                    } else {
                                        int endIndex = i;
                                        for (int k = i + 1; k < listSize - 1; ++k) {
                                            if (keyframesArray[k].getFraction() >= 0.0F) {
                                                break;
                                            }
                                            endIndex = k;
                                        }

                                        float gap = keyframesArray[endIndex + 1].getFraction() - keyframesArray[i - 1].getFraction();
                                        float distance = gap / (endIndex - i + 2);
                                        for (int k = i; k <= endIndex; ++k) {
                                            keyframesArray[k].setFraction(keyframesArray[k - 1].getFraction() + distance);
                                        }
                                    }
                                }
                            }

                            pvh = PropertyValuesHolder.ofKeyframe(propertyName, keyframesArray);
                            if (keyframeValueType == 3) {
                                pvh.setEvaluator(e_2.a);
                            }
                        } else {
                            pvh = null;
                        }

                        if (pvh == null) {
                            pvh = createPropertyValuesHolder(array, valueType, 0, 1, propertyName);
                        }

                        if (pvh != null) {
                            if (values == null) {
                                values = new ArrayList();
                            }

                            values.add(pvh);
                        }

                        array.recycle();
                    }

                    parser.next();
                }

                PropertyValuesHolder[] valuesArray = null;
                if (values != null) {
                    int valueCount = values.size();
                    valuesArray = new PropertyValuesHolder[valueCount];

                    for(int i = 0; i < valueCount; ++i) {
                        valuesArray[i] = (PropertyValuesHolder) values.get(i);
                    }
                }

                if (valuesArray != null && anim instanceof ValueAnimator) {
                    ((ValueAnimator) anim).setValues(valuesArray);
                }

                gotValues = true;
            }

            if (parent != null && !gotValues) {
                if (childAnims == null) {
                    childAnims = new ArrayList();
                }

                childAnims.add(anim);
            }
        }
    }

    public static Keyframe createNewKeyframe(Keyframe sampleKeyframe, float fraction) {
        return sampleKeyframe.getType() == Float.TYPE ? Keyframe.ofFloat(fraction) : (sampleKeyframe.getType() == Integer.TYPE ? Keyframe.ofInt(fraction) : Keyframe.ofObject(fraction));
    }

    public static ValueAnimator parseValueAnimator(Context context, Resources res, Resources.Theme theme, AttributeSet attrs, ValueAnimator anim, float pixelSize, XmlPullParser parser) {
        TypedArray arrayAnimator = s.a(res, theme, attrs, a.a0.a.a.a_2.g);
        TypedArray arrayObjectAnimator = s.a(res, theme, attrs, a.a0.a.a.a_2.k);
        ValueAnimator valueAnimator = anim != null ? anim : new ValueAnimator();
        long duration = s.b(arrayAnimator, parser, "duration", 1, 300);
        long startDelay = s.b(arrayAnimator, parser, "startOffset", 2, 0);
        int valueType = s.b(arrayAnimator, parser, "valueType", 7, 4);
        if (s.a(parser, "valueFrom") && s.a(parser, "valueTo")) {
            PropertyValuesHolder pvh;
            if (valueType == 4) {
                TypedValue tvFrom = arrayAnimator.peekValue(5);
                boolean hasFrom = tvFrom != null;
                int fromType = hasFrom ? tvFrom.type : 0;
                TypedValue tvTo = arrayAnimator.peekValue(6);
                boolean hasTo = tvTo != null;
                int toType = hasTo ? tvTo.type : 0;
                valueType = hasFrom && isColorType(fromType) || hasTo && isColorType(toType) ? 3 : 0;
            }

            pvh = createPropertyValuesHolder(arrayAnimator, valueType, 5, 6, "");
            if (pvh != null) {
                valueAnimator.setValues(pvh);
            }
        }

        valueAnimator.setDuration(duration);
        valueAnimator.setStartDelay(startDelay);
        valueAnimator.setRepeatCount(s.b(arrayAnimator, parser, "repeatCount", 3, 0));
        valueAnimator.setRepeatMode(s.b(arrayAnimator, parser, "repeatMode", 4, 1));
        if (arrayObjectAnimator != null) {
            ObjectAnimator oa = (ObjectAnimator)valueAnimator;
            String pathData = s.a(arrayObjectAnimator, parser, "pathData", 1);
            if (pathData != null) {
                String propertyXName = s.a(arrayObjectAnimator, parser, "propertyXName", 2);
                String propertyYName = s.a(arrayObjectAnimator, parser, "propertyYName", 3);
                if (propertyXName == null && propertyYName == null) {
                    throw new InflateException(arrayObjectAnimator.getPositionDescription() + " propertyXName or propertyYName is needed for PathData");
                }

                Path path = s.b(pathData);
                float error = 0.5F * pixelSize;
                PathMeasure pathMeasure = new PathMeasure(path, false);
                ArrayList contourLengths = new ArrayList();
                contourLengths.add(0.0F);

                float totalLength = 0.0F;
                do {
                    totalLength += pathMeasure.getLength();
                    contourLengths.add(totalLength);
                } while (pathMeasure.nextContour());

                pathMeasure = new PathMeasure(path, false);
                int numPoints = Math.min(100, (int)(totalLength / error) + 1);
                float[] x = new float[numPoints];
                float[] y = new float[numPoints];
                float[] position = new float[2];
                float step = totalLength / (float)(numPoints - 1);
                float currentDistance = 0.0F;
                int contourIndex = 0;

                for(int i = 0; i < numPoints; ++i) {
                    pathMeasure.getPosTan(currentDistance - (Float) contourLengths.get(contourIndex), position, (float[])null);
                    x[i] = position[0];
                    y[i] = position[1];
                    currentDistance += step;
                    if (contourIndex + 1 < contourLengths.size() && currentDistance > (Float) contourLengths.get(contourIndex + 1)) {
                        pathMeasure.nextContour();
                        ++contourIndex;
                    }
                }

                PropertyValuesHolder xHolder = null;
                PropertyValuesHolder yHolder = null;
                if (propertyXName != null) {
                    xHolder = PropertyValuesHolder.ofFloat(propertyXName, x);
                }

                if (propertyYName != null) {
                    yHolder = PropertyValuesHolder.ofFloat(propertyYName, y);
                }

                if (xHolder == null) {
                    oa.setValues(yHolder);
                } else if (yHolder == null) {
                    oa.setValues(xHolder);
                } else {
                    oa.setValues(xHolder, yHolder);
                }
            } else {
                oa.setPropertyName(s.a(arrayObjectAnimator, parser, "propertyName", 0));
            }
        }

        int resID = s.c(arrayAnimator, parser, "interpolator", 0, 0);
        if (resID > 0) {
            Interpolator interpolator = loadInterpolator(context, resID);
            valueAnimator.setInterpolator(interpolator);
        }

        arrayAnimator.recycle();
        if (arrayObjectAnimator != null) {
            arrayObjectAnimator.recycle();
        }

        return valueAnimator;
    }

    public static boolean isColorType(int type) {
        return type >= 28 && type <= 31;
    }

    public static PropertyValuesHolder createPropertyValuesHolder(TypedArray typedArray, int valueType, int valueFromId, int valueToId, String propertyName) {
        TypedValue tvFrom = typedArray.peekValue(valueFromId);
        boolean hasFrom = tvFrom != null;
        int fromType = hasFrom ? tvFrom.type : 0;
        TypedValue tvTo = typedArray.peekValue(valueToId);
        boolean hasTo = tvTo != null;
        int toType = hasTo ? tvTo.type : 0;
        if (valueType == 4) {
            valueType = hasFrom && isColorType(fromType) || hasTo && isColorType(toType) ? 3 : 0;
        }

        boolean getFloats = valueType == 0;
        e_2 evaluator = null;
        PropertyValuesHolder value = null;
        if (valueType == 2) {
            String fromString = typedArray.getString(valueFromId);
            String toString = typedArray.getString(valueToId);
            a.i.g.b_2[] nodesFrom = s.a(fromString);
            a.i.g.b_2[] nodesTo = s.a(toString);
            if (nodesFrom != null || nodesTo != null) {
                if (nodesFrom != null) {
                    a.a0.a.a.d_2 pathEvaluator = new a.a0.a.a.d_2();
                    if (nodesTo != null) {
                        if (!s.a(nodesFrom, nodesTo)) {
                            throw new InflateException(" Can't morph from " + fromString + " to " + toString);
                        } else {
                            value = PropertyValuesHolder.ofObject(propertyName, pathEvaluator, new Object[]{nodesFrom, nodesTo});
                        }
                    } else {
                        value = PropertyValuesHolder.ofObject(propertyName, pathEvaluator, new Object[]{nodesFrom});
                    }
                } else if (nodesTo != null) {
                    value = PropertyValuesHolder.ofObject(propertyName, new a.a0.a.a.d_2(), new Object[]{nodesTo});
                }
            }
        } else {
            if (valueType == 3) {
                evaluator = e_2.a;
            }

            if (getFloats) {
                float valueTo;
                if (hasFrom) {
                    float valueFrom;
                    if (fromType == 5) {
                        valueFrom = typedArray.getDimension(valueFromId, 0.0F);
                    } else {
                        valueFrom = typedArray.getFloat(valueFromId, 0.0F);
                    }

                    if (hasTo) {
                        if (toType == 5) {
                            valueTo = typedArray.getDimension(valueToId, 0.0F);
                        } else {
                            valueTo = typedArray.getFloat(valueToId, 0.0F);
                        }

                        value = PropertyValuesHolder.ofFloat(propertyName, valueFrom, valueTo);
                    } else {
                        value = PropertyValuesHolder.ofFloat(propertyName, valueFrom);
                    }
                } else {
                    if (toType == 5) {
                        valueTo = typedArray.getDimension(valueToId, 0.0F);
                    } else {
                        valueTo = typedArray.getFloat(valueToId, 0.0F);
                    }

                    value = PropertyValuesHolder.ofFloat(propertyName, valueTo);
                }
            } else if (hasFrom) {
                int valueFrom;
                if (fromType == 5) {
                    valueFrom = (int)typedArray.getDimension(valueFromId, 0.0F);
                } else if (isColorType(fromType)) {
                    valueFrom = typedArray.getColor(valueFromId, 0);
                } else {
                    valueFrom = typedArray.getInt(valueFromId, 0);
                }

                if (hasTo) {
                    int valueTo;
                    if (toType == 5) {
                        valueTo = (int)typedArray.getDimension(valueToId, 0.0F);
                    } else if (isColorType(toType)) {
                        valueTo = typedArray.getColor(valueToId, 0);
                    } else {
                        valueTo = typedArray.getInt(valueToId, 0);
                    }

                    value = PropertyValuesHolder.ofInt(propertyName, valueFrom, valueTo);
                } else {
                    value = PropertyValuesHolder.ofInt(propertyName, valueFrom);
                }
            } else if (hasTo) {
                int valueTo;
                if (toType == 5) {
                    valueTo = (int)typedArray.getDimension(valueToId, 0.0F);
                } else if (isColorType(toType)) {
                    valueTo = typedArray.getColor(valueToId, 0);
                } else {
                    valueTo = typedArray.getInt(valueToId, 0);
                }

                value = PropertyValuesHolder.ofInt(propertyName, valueTo);
            }

            if (value != null && evaluator != null) {
                value.setEvaluator(evaluator);
            }
        }

        return value;
    }

    public static Interpolator loadInterpolator(Context context, int id) {
        if (Build.VERSION.SDK_INT >= 21) {
            return AnimationUtils.loadInterpolator(context, id);
        } else {
            XmlResourceParser parser = null;

            Interpolator interpolator;
            try {
                if (id == android.R.interpolator.fast_out_linear_in) {
                    return new a.n.a.a.a_2();
                }

                if (id == android.R.interpolator.fast_out_slow_in) {
                    return new a.n.a.a.b_2();
                }

                if (id == android.R.interpolator.linear_out_slow_in) {
                    return new a.n.a.a.c_2();
                }

                parser = context.getResources().getAnimation(id);
                context.getResources();
                context.getTheme();
                interpolator = parseInterpolator(context, parser);
            } catch (XmlPullParserException e) {
                Resources.NotFoundException rnf = new Resources.NotFoundException("Can\'t load animation resource ID #0x" + Integer.toHexString(id));
                rnf.initCause(e);
                throw rnf;
            } catch (IOException e) {
                Resources.NotFoundException rnf = new Resources.NotFoundException("Can\'t load animation resource ID #0x" + Integer.toHexString(id));
                rnf.initCause(e);
                throw rnf;
            } finally {
                if (parser != null) {
                    parser.close();
                }

            }

            return interpolator;
        }
    }

    public static Interpolator parseInterpolator(Context context, XmlPullParser parser) throws XmlPullParserException, IOException {
        Interpolator interpolator = null;
        int depth = parser.getDepth();

        while(true) {
            int type = parser.next();
            if (type == XmlPullParser.END_TAG && parser.getDepth() <= depth || type == XmlPullParser.END_DOCUMENT) {
                return interpolator;
            }

            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            AttributeSet attrs = Xml.asAttributeSet(parser);
            String name = parser.getName();
            if (name.equals("linearInterpolator")) {
                interpolator = new LinearInterpolator();
            } else if (name.equals("accelerateInterpolator")) {
                interpolator = new AccelerateInterpolator(context, attrs);
            } else if (name.equals("decelerateInterpolator")) {
                interpolator = new DecelerateInterpolator(context, attrs);
            } else if (name.equals("accelerateDecelerateInterpolator")) {
                interpolator = new AccelerateDecelerateInterpolator();
            } else if (name.equals("cycleInterpolator")) {
                interpolator = new CycleInterpolator(context, attrs);
            } else if (name.equals("anticipateInterpolator")) {
                interpolator = new AnticipateInterpolator(context, attrs);
            } else if (name.equals("overshootInterpolator")) {
                interpolator = new OvershootInterpolator(context, attrs);
            } else if (name.equals("anticipateOvershootInterpolator")) {
                interpolator = new AnticipateOvershootInterpolator(context, attrs);
            } else if (name.equals("bounceInterpolator")) {
                interpolator = new BounceInterpolator();
            } else if (name.equals("pathInterpolator")) {
                interpolator = new a.a0.a.a.f_2(context, attrs, parser);
            } else {
                throw new RuntimeException("Unknown interpolator name: " + parser.getName());
            }
        }
    }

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

    public static void startImagePicker(Activity act) {
        String title = act.getString(c.k.a.a.n_2.pick_image_intent_chooser_title);

        List<Intent> allIntents = new ArrayList();
        PackageManager packageManager = act.getPackageManager();
        if (!hasCameraPermission(act)) {
            List<Intent> cameraIntents = new ArrayList();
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

        List<Intent> galleryIntents = queryImageIntents(packageManager, "android.intent.action.GET_CONTENT", false);
        if (galleryIntents.size() == 0) {
            galleryIntents = queryImageIntents(packageManager, "android.intent.action.PICK", false);
        }

        allIntents.addAll(galleryIntents);
        Intent target;
        Intent chooserIntent;
        if (allIntents.isEmpty()) {
            target = new Intent();
        } else {
            target = (Intent)allIntents.get(allIntents.size() - 1);
            allIntents.remove(allIntents.size() - 1);
        }

        chooserIntent = Intent.createChooser(target, title);
        chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", allIntents.toArray(new Parcelable[allIntents.size()]));
        act.startActivityForResult(chooserIntent, 200);
    }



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

    public static <T> T checkNotNull(final T reference, final String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
