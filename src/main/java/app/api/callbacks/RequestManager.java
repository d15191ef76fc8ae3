/*
 * Wraps the app's calls to the salon API server behind one lazily created singleton. It picks
 * master, employee or customer endpoints from SalonApp's role flags and from GlobalData's
 * signed-in master and current employee. Most methods build a form map or a Gson JSON body that
 * carries the session key from the salon_preferences SharedPreferences and send it through the
 * Retrofit SalonsAPI from ApiProvider. On success they store the reply through ActiveAndroid
 * models or SalonUtils and then pass it to the caller's Callback. A few methods call the server
 * synchronously or return RxJava Observables, so they must run off the main thread or be
 * subscribed. Failures go through ErrorCallback or SilentCallback into handleError, which turns
 * HTTP statuses and server error types into one shared dialog and logs a master out after a 401.
 */
package app.api.callbacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import app.db.ActiveQuery;
import com.facebook.internal.Utility;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.leeloostore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import app.connection.ConnectionManager;
import app.connection.ConnectionStabilityMonitor;
import app.sms2.SmsServiceManager;
import app.api.ApiProvider;
import app.net.convert.GsonFactory;
import app.calendar.sync.GoogleCalendarSync;
import app.salon.ui.BaseActivity;
import app.salon.ui.OnDismissRemovalListener;
import app.api.ui.availability.EventAvailability;
import app.chat.cache.ConversationCache;
import app.payments.PaymentLauncher;
import app.master.sms.MasterReminderScheduler;
import app.util.AppUtils;
import app.util.CountryData;
import app.util.DayValueCache;
import app.util.EventCache;
import app.util.ImageUtils;
import app.log.EventLogger;
import app.util.option.Option;
import app.util.option.Predicate;
import app.storage.SalonUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.mime.TypedFile;

import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.api.results.ContactsResult;
import ru.dalvetix.api.results.EventsResult;
import ru.dalvetix.api.results.LoginResult;
import ru.dalvetix.model.Account;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Currency;
import ru.dalvetix.model.Customer;
import ru.dalvetix.model.DateEvent;
import ru.dalvetix.model.DateEvents;
import ru.dalvetix.model.Dayoffs;
import ru.dalvetix.model.DayoffsModel;
import ru.dalvetix.model.Discount;
import ru.dalvetix.model.EmployeePaginationResult;
import ru.dalvetix.model.EntityChanges;
import ru.dalvetix.model.ErrorRetrofit;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.EventService;
import ru.dalvetix.model.FixedSlots;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Leeloo;
import ru.dalvetix.model.MPRecommendations;
import ru.dalvetix.model.MarketingTemplate;
import ru.dalvetix.model.MarketingTemplatePagination;
import ru.dalvetix.model.MarketingTemplates;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.MasterKind;
import ru.dalvetix.model.MasterSettings;
import ru.dalvetix.model.Notification;
import ru.dalvetix.model.PartnerOffer;
import ru.dalvetix.model.Payment;
import ru.dalvetix.model.PaymentMethod;
import ru.dalvetix.model.PaymentPaginationResult;
import ru.dalvetix.model.Photo;
import ru.dalvetix.model.Place;
import ru.dalvetix.model.ProfGroup;
import ru.dalvetix.model.ReviewPaginationResult;
import ru.dalvetix.model.ScheduleSlots;
import ru.dalvetix.model.Service;
import ru.dalvetix.model.ServiceToEmployee;
import ru.dalvetix.model.SmsSetting;
import ru.dalvetix.model.SmsSettings;
import ru.dalvetix.model.User;
import ru.dalvetix.model.WorkSlots;
import ru.dalvetix.model.chat.ChatMessage;
import ru.dalvetix.model.chat.Conversation;
import ru.dalvetix.model.consumption.Category;
import ru.dalvetix.model.consumption.Consume;
import ru.dalvetix.model.consumption.ConsumeSpec;
import ru.dalvetix.model.marketplace.Review;
import ru.dalvetix.model.smsdispatch.SmsDispatch;
import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.model.stock.MovementItemResult;
import ru.dalvetix.model.stock.MovementsItemResult;
import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockBalances;
import ru.dalvetix.model.stock.StockBrand;
import ru.dalvetix.model.stock.StockBrands;
import ru.dalvetix.model.stock.StockItem;
import ru.dalvetix.model.stock.StockItemResult;
import ru.dalvetix.model.stock.Stocks;
import ru.dalvetix.model.stock.StocksReports;
import ru.dalvetix.referrer.ReferrerReceiver;
import ru.dalvetix.screens.onboarding2.OnboardingActivity2;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Singleton helper class for requests to the API server.
 */
public class RequestManager {
    /**
     * Published by getInstance with double-checked locking; being volatile makes a thread that
     * sees a non-null reference also see the fully constructed object. ErrorCallback and
     * SilentCallback read this field directly and skip error handling while it is still null.
     */
    public static volatile RequestManager instance;
    public static List<String> allDateEventTypes = Arrays.asList("custom", "calendar_event", "womens_day", "birthday",
            "defender_day", "valentines_day", "new_year");
    /**
     * getMarketingTemplates requests templates with this list, then loads the "custom" type on its
     * own through getMarketingEvents.
     */
    public static List<String> dateEventTypesNoCustom = Arrays.asList("calendar_event", "womens_day", "birthday",
            "defender_day", "valentines_day", "new_year");
    public static List<String> dateEventTypesNoCalendar = Arrays.asList("custom", "womens_day", "birthday",
            "defender_day", "valentines_day", "new_year");
    /**
     * The one error dialog handleError keeps on screen, or null when none is shown. Its dismiss
     * listener sets it back to null. While it is set, handleError drops new errors, except a first
     * 401, which replaces it.
     */
    public AlertDialog errorDialog = null;
    /**
     * HTTP status of the last error dialog shown, or 0 for a failure with no response. The dismiss
     * listener reads it to decide whether to log the master out.
     */
    public int lastErrorStatus = 0;
    /**
     * Per-day stamps of the last successful event sync. getEvents and syncEvents send the smallest
     * stamp in a range as updated_at_from; clearSession empties it.
     */
    public DayValueCache syncTimes = new DayValueCache();

    public RequestManager() {
        new Random(System.currentTimeMillis());
    }

    /**
     * Log tag used by ErrorCallback and SilentCallback when they log a failure message.
     */
    public static String getTag() {
        return "b0";
    }

    /**
     * The first null check avoids taking the lock on every call. The second check, made inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * Static form of getCurrentActivity for code that holds only a RequestManager reference.
     */
    public static Option<Activity> activityOf(RequestManager requestManager) {
        return requestManager.getCurrentActivity();
    }

    /**
     * Applies a login or /me result. A customer, or a master result without a master object, is
     * passed to the callback at once; in the second case it is passed as null. A master is
     * delivered only after its work slots load through MasterWorkSlotsCallback, so callers never
     * see a master without slots from this path.
     */
    public static void onLoginResult(RequestManager requestManager, LoginResult result, Response response, Callback<User> callback) {
        Customer customer = null;
        // The key is stored only when the reply carries one, so a /me reply from getMe without a
        // key keeps the key already saved.
        String sessionKey = result.session_key;
        if (sessionKey != null) {
            requestManager.saveSessionKey(sessionKey);
        }
        if (SalonApp.instance.isCustomer()) {
            customer = result.customer;
            requestManager.saveUser(customer);
            // The customer is published to GlobalData even when saveUser returned early because
            // the name was blank.
            GlobalData.getInstance().setCustomer(customer);
        } else {
            Master master = result.master;
            if (master != null) {
                // A Leeloo row is built from the reply's leeloo fields, keyed by the master id,
                // and saved on every login or /me result.
                new Leeloo(master.id, result.leeloo, result.leeloo_access_ends_at, result.leeloo_next_payment_sum,
                        result.leeloo_access_granted).save();
                // A reply without smsSettings is treated as a partial master. Its SMS settings,
                // work slots, public work slots and master settings are copied from the master
                // GlobalData already holds, so they survive the replacement below. With no master
                // held yet, they stay null.
                if (master.smsSettings == null && GlobalData.getInstance().getMaster() != null) {
                    master.smsSettings = GlobalData.getInstance().getMaster().smsSettings;
                    master.workSlots = GlobalData.getInstance().getMaster().workSlots;
                    master.public_work_slots = GlobalData.getInstance().getMaster().public_work_slots;
                    master.masterSettings = GlobalData.getInstance().getMaster().masterSettings;
                }
                if (GlobalData.getInstance().getMaster() != null
                        && master.getMarketplaceStatus() == Master.MarketplaceStatus.approved) {
                    GlobalData.getInstance().getMaster().getMarketplaceStatus();
                    Master.MarketplaceStatus inReview = Master.MarketplaceStatus.in_review;
                }
                // saveUser stores the master, its services, links and photos before setMaster
                // publishes it to GlobalData.
                requestManager.saveUser(master);
                GlobalData.getInstance().setMaster(master);
                // The signed-in account is kept on the device, so the account picker can switch
                // back to it later without a new sign-in.
                Account account = new Account();
                account.id = master.id;
                account.master = master;
                // This is the key saved a few lines up, or the earlier stored key when the reply
                // had none.
                account.session_key = requestManager.getSessionKey();
                account.save();
                // the login result is delivered once the work slots are loaded
                requestManager.getWorkSlots(master, new MasterWorkSlotsCallback(requestManager, master, callback));
                return;
            }
        }
        callback.success(customer, response);
    }

    /**
     * Gives an empty Option when the app object is missing, when no activity is current, or when
     * the current one is finishing. Callers that build dialogs through it therefore skip a dying
     * activity.
     */
    public final Option<Activity> getCurrentActivity() {
        SalonApp app = SalonApp.instance;
        if (app != null) {
            Activity activity = app.currentActivity;
            if (activity != null && !activity.isFinishing()) {
                return new Option<>(app.currentActivity);
            }
        }
        return new Option<>(null);
    }

    /**
     * Prefers the current activity, even a finishing one, and falls back to the application
     * object. It returns null only when SalonApp.instance is null. Every SharedPreferences access
     * in this class goes through this method.
     */
    public final Context getContext() {
        SalonApp app = SalonApp.instance;
        if (app != null) {
            Activity activity = app.currentActivity;
            if (activity != null) {
                return activity;
            }
        }
        return app;
    }

    /**
     * commit() writes synchronously, so a request sent right after this call already reads the new
     * key through getSessionKey.
     */
    public void saveSessionKey(String sessionKey) {
        SharedPreferences prefs = getContext().getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("session_key", sessionKey);
        editor.commit();
    }

    /**
     * Stores a user locally and marks it current; a null user only removes current_user_id. A
     * customer with a blank name returns before anything is written, so current_user_id keeps its
     * old value. For a master it also rebuilds the stored services, service-to-employee links and
     * gallery photos from the master object. The id is put into the editor last and committed
     * synchronously after all model writes.
     */
    public void saveUser(User user) {
        SharedPreferences.Editor prefs = getContext().getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).edit();

        if (user == null) {
            prefs.remove("current_user_id");
        } else {
            SharedPreferences p = getContext().getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
            if (SalonApp.instance.isCustomer()) {
                Customer customer = (Customer) user;
                // A nameless customer leaves here, so the email, the model reload and the id write
                // are all skipped.
                if (AppUtils.isBlank(customer.name)) {
                    return;
                }
                // last_user_email goes through its own editor with apply(), apart from the editor
                // committed at the end.
                p.edit().putString("last_user_email", customer.email).apply();
                SalonUtils.reloadModel(customer);
            } else {
                Master master = (Master) user;
                p.edit().putString("last_user_email", master.email).apply();
                master.save();

                // Links are built only for services taken from the employer; the master's own
                // services get no ServiceToEmployee row.
                ArrayList<ServiceToEmployee> serviceToEmployees = new ArrayList<ServiceToEmployee>();

                // contains relies on Service.equals to skip repeats among employer services. The
                // master's own services are appended below without that check.
                final ArrayList<Service> services = new ArrayList<Service>();
                for (final Service service : master.getServicesFromEmployer()) {
                    if (!services.contains(service))
                        services.add(service);
                    ServiceToEmployee serviceToEmployee = new ServiceToEmployee(master.id, service.id);
                    serviceToEmployees.add(serviceToEmployee);
                }
                services.addAll(master.getServices());

                // Stored services of this master whose id is missing from master.getServices() are
                // deleted one by one. Example: stored ids 1, 2 and 3 with reply ids 2 and 3 leave
                // only 1 to delete. These deletes run before, and outside, the transaction that
                // follows.
                List<Service> allServices = SalonUtils.getServicesByMaster(master.id);
                for (final Service service : master.getServices()) {
                    Service deleteService = AppUtils.findFirst(allServices, new Predicate<Service>() {
                        @Override
                        public boolean apply(Service existingService) {
                            return existingService.id == service.id;
                        }
                    });
                    if (deleteService != null)
                        allServices.remove(deleteService);
                }
                if (!allServices.isEmpty()) {
                    for (Service service : allServices) {
                        ActiveQuery.delete(Service.class).where("MasterId=? AND ServiceId=?", master.id, service.id).execute();
                    }
                }

                // In one transaction, every link row of this master is dropped, then the merged
                // services and the new links are saved. Readers therefore see either the old or
                // the new set of links.
                ActiveAndroid.beginTransaction();
                new Delete().from(ServiceToEmployee.class).where("MasterId=?", master.id).execute();
                for (final Service service : services) {
                    service.save();
                }
                for (final ServiceToEmployee serviceToEmployee : serviceToEmployees) {
                    serviceToEmployee.save();
                }
                ActiveAndroid.setTransactionSuccessful();
                ActiveAndroid.endTransaction();

                // Photo merge: a gallery photo whose id matches a stored one keeps that row's
                // event, master and contact ids. An unmatched gallery photo is tied to this
                // master. Stored photos absent from the gallery are deleted. Example: stored ids
                // 1, 2, 3 with gallery ids 2, 4 keep 2's links, give 4 this master's id, and
                // delete 1 and 3.
                List<Photo> allPhoto = SalonUtils.getMasterPhotos(master);

                ActiveAndroid.beginTransaction();

                for (final Photo photo : master.getGalleries()) {
                    Photo swap = AppUtils.findFirst(allPhoto, new Predicate<Photo>() {
                        @Override
                        public boolean apply(Photo existingPhoto) {
                            return existingPhoto.id == photo.id;
                        }
                    });
                    if (swap != null) {
                        photo.event_id = swap.event_id;
                        photo.master_id = swap.master_id;
                        photo.contact_id = swap.contact_id;
                        allPhoto.remove(swap);
                        photo.save();
                    } else {
                        photo.master_id = master.id;
                        photo.save();
                    }
                }

                for (Photo photo : allPhoto) {
                    photo.delete();
                }

                ActiveAndroid.setTransactionSuccessful();
                ActiveAndroid.endTransaction();

                // The photos of each service in the merged list are gathered and handed to
                // SalonUtils.saveAll.
                final ArrayList<Photo> galleries = new ArrayList<Photo>();
                for (Service service : services) {
                    if (SalonUtils.getServicePhotos(service) != null && !SalonUtils.getServicePhotos(service).isEmpty())
                        galleries.addAll(SalonUtils.getServicePhotos(service));
                    SalonUtils.saveAll(galleries);
                }
            }

            // Put last so the current id changes only after the models above are stored; the
            // commit below writes it synchronously.
            prefs.putInt("current_user_id", user.getUserId());
        }
        prefs.commit();
    }

    /**
     * Stores the enum constant's name under auth_type, for example "facebook".
     */
    public void saveAuthType(AuthType authType) {
        getContext().getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).edit()
                .putString("auth_type", authType.toString()).commit();
    }

    /**
     * commit() removes the key synchronously, so isLoggedIn returns false right after this call.
     */
    public void clearSessionKey() {
        SharedPreferences sharedPref = getContext().getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("session_key");
        editor.commit();
    }

    /**
     * Wipes everything tied to the signed-in account, but only when a session key is stored. With
     * no key it does nothing, so a second call is harmless. Caches and stored rows are cleared
     * before the key itself. The null user is pushed to GlobalData.currentUser last, so observers
     * react to state that is already empty.
     */
    public void clearSession() {
        if (!TextUtils.isEmpty(getSessionKey())) {
            ConversationCache.getInstance().sessions.clear();
            GlobalData.getInstance().setCurrentEmployee(null);
            syncTimes.clear();
            EventCache eventCache = EventCache.getInstance();
            eventCache.dayEvents.clear();
            eventCache.loadedEvents.clear();
            eventCache.loadRequests.clear();
            eventCache.pendingRequests.clear();
            eventCache.cachedTimes.clear();
            // Day-off, schedule and notification rows are deleted for every master, not only the
            // current one.
            new Delete().from(DayoffsModel.class).execute();
            new Delete().from(ScheduleSlots.class).execute();
            new Delete().from(Notification.class).execute();
            SmsServiceManager smsServiceManager = SmsServiceManager.instance;
            // The SMS service is touched only while it is bound. A RemoteException from it is
            // ignored so the rest of the cleanup still runs.
            if (smsServiceManager != null && smsServiceManager.connected) {
                try {
                    smsServiceManager.service.clearMessages();
                } catch (RemoteException e) {
                }
            }
            SalonUtils.bradaVel = null;

            clearSessionKey();
            SharedPreferences prefs = getContext().getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // -1 is the same value getMasterId returns when the key is absent.
            editor.putInt("current_user_id", -1);
            editor.commit();
            GlobalData.getInstance().currentUser.onNext(null);
        }
    }

    /**
     * getString throws ClassCastException when the stored value is not a String. Any exception
     * here is printed and null is returned, as when no key is stored.
     */
    public String getSessionKey() {
        SharedPreferences prefs = getContext().getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
        String key = null;
        try {
            key = prefs.getString("session_key", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return key;
    }

    /**
     * True for any non-empty stored key; the key is not checked with the server.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getSessionKey());
    }

    /**
     * The session key under the name the request code passes it as.
     */
    public String getToken() {
        return getSessionKey();
    }

    /**
     * Id of the logged-in user as saveUser stored it; -1 when there is none.
     */
    public int getMasterId() {
        return getContext().getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).getInt("current_user_id", -1);
    }

    /**
     * The device time zone id, e.g. "Europe/Moscow", sent with slot requests.
     */
    public String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Reports a tracking event to the Adjust SDK under the given event token.
     */
    public void trackEvent(String eventToken) {
        Adjust.trackEvent(new AdjustEvent(eventToken));
    }

    /**
     * Synchronous contact update that blocks on the network, so it must run off the main thread. A
     * blank avatar, or an avatar file that does not exist, sends a JSON body under "contact". An
     * existing avatar file switches to a multipart form of contact[...] fields plus the file.
     * legal_name is sent as the display name here, while putContactWithCallback sends
     * contact.legal_name. The reply is marked as a contact-list entry and stored through
     * SalonUtils.reloadModel.
     */
    public Contact putContact(Contact contact) {
        final SalonsAPI api = ApiProvider.getApi();
        TypedFile avatarFile = null;
        if (!AppUtils.isBlank(contact.avatar)) {
            // AppUtils.getFilePath turns the avatar Uri into a file path; only an existing file is
            // uploaded.
            File file = new File(AppUtils.getFilePath(getContext(), contact.getAvatarUri()));
            if (file.exists()) {
                // The part is typed application/octet-stream whatever the image format.
                avatarFile = new TypedFile("application/octet-stream", file);
            }
        }
        EventLogger.instance.log("Contact", "putContact");
        Contact contactResult;
        Map<String, String> params = new HashMap<String, String>();
        params.put("session_key", getSessionKey());

        // Form fields are strings, so the booleans go through Boolean.toString. The JSON path
        // below adds is_blocked as a JSON boolean but sends the loyalty flag as a string.
        if (avatarFile != null) {
            params.put("contact[name]", contact.getName());
            params.put("contact[legal_name]", contact.getName());
            params.put("contact[phone]", AppUtils.orEmpty(contact.phone));
            params.put("contact[country_code]", contact.country_code);
            params.put("contact[note]", contact.note);
            params.put("contact[is_blocked]", Boolean.toString(contact.isBlocked()));
            params.put("contact[email]", !AppUtils.isBlank(contact.email) ? contact.email : "");
            // Without a birthday, the map holds a null value for contact[birthday].
            params.put("contact[birthday]", contact.birthday != null ? AppUtils.formatDate(contact.birthday) : null);
            params.put("contact[is_excluded_from_loyalty_program]", Boolean.toString(contact.is_excluded_from_loyalty_program));
            contactResult = api.putContact(contact.id, params, avatarFile);
        } else {
            JsonObject root = new JsonObject();
            JsonObject c = new JsonObject();
            c.addProperty("name", contact.getName());
            c.addProperty("legal_name", contact.getName());
            c.addProperty("phone", AppUtils.orEmpty(contact.phone));
            c.addProperty("country_code", contact.country_code);
            c.addProperty("note", contact.note);
            c.addProperty("is_blocked", contact.isBlocked());
            c.addProperty("email", !AppUtils.isBlank(contact.email) ? contact.email : "");
            c.addProperty("birthday", contact.birthday != null ? AppUtils.formatDate(contact.birthday) : null);
            c.addProperty("is_excluded_from_loyalty_program", Boolean.toString(contact.is_excluded_from_loyalty_program));
            c.addProperty("note", contact.note);
            root.add("contact", c);
            contactResult = api.putContact(contact.id, params, root);
        }
        // Set before storing so the saved row counts as a contact-list entry.
        contactResult.isFromContactList = true;
        SalonUtils.reloadModel(contactResult);
        return contactResult;
    }

    /**
     * Sends the device token to the master or customer endpoint with device_type "android". On
     * failure the stored token is reset to an empty string before the usual error handling.
     * Success is ignored; the override does not call ErrorCallback.success.
     */
    public void registerDeviceToken() {
        SalonsAPI api = ApiProvider.getApi();

        Map<String, String> params = new HashMap<String, String>();
        params.put("device_type", "android");
        String deviceToken = ImagePicker.getDeviceToken(getContext());
        params.put("device_token", deviceToken);
        params.put("session_key", getSessionKey());

        ErrorCallback<JsonElement> callback = new ErrorCallback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
                ImagePicker.saveDeviceToken(getContext(), "");
                super.failure(error);
            }
        };

        if (SalonApp.instance.isMaster()) {
            api.putDeviceTokenMaster(params, callback);
        } else {
            api.putDeviceTokenCustomer(params, callback);
        }
    }

    /**
     * Adds session_key to the caller's map, so that map is changed. Verification goes to the
     * customer or master endpoint by role. Success passes the server's string on when a callback
     * is given. Failure shows the error dialog first, then forwards the error.
     */
    public void verifyPhone(Map<String, String> params, final Callback<String> callback) {
        AppUtils.showProgress(false);
        final SalonsAPI api = ApiProvider.getApi();
        params.put("session_key", getSessionKey());
        ErrorCallback<String> cb = new ErrorCallback<String>() {
            @Override
            public void success(String result, final Response response) {
                AppUtils.hideProgress(false);
                if (callback != null)
                    callback.success(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                AppUtils.hideProgress(false);
                super.failure(error);
                callback.failure(error);
            }
        };

        if (SalonApp.instance.isCustomer()) {
            api.customerVerificationPhone(params, cb);
        } else {
            api.masterVerificationPhone(params, cb);
        }
    }

    /**
     * Works like verifyPhone, but callback hears only about failures; a successful resend just
     * hides the progress indicator.
     */
    public void resendVerificationPhone(Map<String, String> params, final Callback<Object> callback) {
        AppUtils.showProgress(false);
        final SalonsAPI api = ApiProvider.getApi();
        params.put("session_key", getSessionKey());
        ErrorCallback<Object> cb = new ErrorCallback<Object>() {
            @Override
            public void success(Object o, final Response response) {
                AppUtils.hideProgress(false);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };

        if (SalonApp.instance.isCustomer()) {
            api.customerResendVerificationPhone(params, cb);
        } else {
            api.masterResendVerificationPhone(params, cb);
        }
    }

    /**
     * Marks a date as a day off for GlobalData's current employee, which must be set before the
     * call. An employee goes to the employee endpoint with its id; anyone else goes to the
     * signed-in master's own endpoint.
     */
    public void createHoliday(String date, final Callback<String> callback) {
        AppUtils.showProgress(false);
        final SalonsAPI api = ApiProvider.getApi();
        ErrorCallback<String> cb = new ErrorCallback<String>() {
            @Override
            public void success(String result, final Response response) {
                AppUtils.hideProgress(false);
                callback.success(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };
        Master master = GlobalData.getInstance().getCurrentEmployee();
        if (master.isEmployee()) {
            api.createHolidayEmployee(master.id, date, getSessionKey(), cb);
        } else {
            api.createHoliday(date, getSessionKey(), cb);
        }
    }

    /**
     * Removes a day off for the same date, choosing the endpoint the same way as createHoliday.
     */
    public void deleteHoliday(String date, final Callback<String> callback) {
        AppUtils.showProgress(false);
        final SalonsAPI api = ApiProvider.getApi();
        ErrorCallback<String> cb = new ErrorCallback<String>() {
            @Override
            public void success(String result, final Response response) {
                AppUtils.hideProgress(false);
                callback.success(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };
        Master master = GlobalData.getInstance().getCurrentEmployee();
        if (master.isEmployee()) {
            api.deleteHolidayEmployee(master.id, date, getSessionKey(), cb);
        } else {
            api.deleteHoliday(date, getSessionKey(), cb);
        }
    }

    /**
     * Loads day-offs between from and to. An employer, when a master is signed in, looks at the
     * current employee; everyone else looks at their own master. An employee is queried by id,
     * anyone else through the own endpoint.
     */
    public void getHolidays(String from, String to, final Callback<Dayoffs> callback) {
        final SalonsAPI api = ApiProvider.getApi();
        ErrorCallback<Dayoffs> cb = new ErrorCallback<Dayoffs>() {
            @Override
            public void success(Dayoffs dayoffs, final Response response) {
                callback.success(dayoffs, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };
        Master master;
        if (GlobalData.getInstance().getMaster() != null && ActiveQuery.isEmployer()) {
            master = GlobalData.getInstance().getCurrentEmployee();
        } else {
            master = GlobalData.getInstance().getMaster();
        }
        if (master.isEmployee()) {
            api.getHolidaysEmployee(master.id, from, to, getSessionKey(), cb);
        } else {
            api.getHolidays(from, to, getSessionKey(), cb);
        }
    }

    /**
     * Same as the overload above, for a master the caller chooses.
     */
    public void getHolidays(Master master, String from, String to, final Callback<Dayoffs> callback) {
        final SalonsAPI api = ApiProvider.getApi();
        ErrorCallback<Dayoffs> cb = new ErrorCallback<Dayoffs>() {
            @Override
            public void success(Dayoffs dayoffs, final Response response) {
                callback.success(dayoffs, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };
        if (master.isEmployee()) {
            api.getHolidaysEmployee(master.id, from, to, getSessionKey(), cb);
        } else {
            api.getHolidays(from, to, getSessionKey(), cb);
        }
    }

    /**
     * Fetches one conversation from the master or customer endpoint. Before callback gets it, the
     * conversation is stored with masterId set to the current user's id, which ties stored
     * conversations to the signed-in account.
     */
    public void getConversation(String conversationId, final Callback<Conversation> callback) {
        final SalonsAPI api = ApiProvider.getApi();
        Callback<Conversation> c = new SilentCallback<Conversation>(null) {

            @Override
            public void success(final Conversation conversation, final Response response) {
                AppUtils.hideProgress(false);
                // GlobalData must hold a current user when the reply arrives.
                conversation.masterId = GlobalData.getInstance().getCurrentUser().getUserId();
                conversation.save();
                callback.success(conversation, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };

        if (SalonApp.instance.isMaster()) {
            api.getConversation(getSessionKey(), conversationId, c);
        } else {
            api.getConversationCustomer(getSessionKey(), conversationId, c);
        }
    }

    /**
     * Loads the conversation with the given user. A non-null reply is stored under the current
     * user's id; a null reply is passed on unsaved.
     */
    public void getChatWithUser(String userId, final Callback<Conversation> callback) {
        final SalonsAPI api = ApiProvider.getApi();
        Callback<Conversation> c = new SilentCallback<Conversation>(null) {

            @Override
            public void success(final Conversation conversation, final Response response) {
                AppUtils.hideProgress(false);
                if (conversation != null) {
                    conversation.masterId = GlobalData.getInstance().getCurrentUser().getUserId();
                    conversation.save();
                }
                callback.success(conversation, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };

        if (SalonApp.instance.isMaster()) {
            api.getChatWithUser(getSessionKey(), userId, c);
        } else {
            api.getChatWithUserCustomer(getSessionKey(), userId, c);
        }
    }

    /**
     * Picks the customer or master contact endpoint. Storing and delivery are left to
     * ContactCallback, created here with true as its third argument.
     */
    public void getContact(int contactId, Callback<Contact> callback) {
        final SalonsAPI api = ApiProvider.getApi();
        ContactCallback cb = new ContactCallback(this, callback, true);
        if (SalonApp.instance.isCustomer()) {
            api.getContactCustomer(contactId, getSessionKey(), cb);
        } else {
            api.getContactMaster(contactId, getSessionKey(), cb);
        }
    }

    /**
     * Loads all contacts, or only the favourites. A failure always reaches callback, but the error
     * dialog appears only for favourite-only loads.
     */
    public void getContacts(final boolean onlyFavorite, final Callback<List<Contact>> callback) {
        Map<String, String> params = new HashMap<String, String>();
        final SalonsAPI api = ApiProvider.getApi();

        params.put("session_key", getSessionKey());
        if (onlyFavorite) {
            params.put("only_favorite", "true");
        }

        ContactsCallbackOwner cb = new ContactsCallbackOwner(callback) {
            @Override
            public void success(ContactsResult contactsResult, final Response response) {
                AppUtils.hideProgress(false);
                // The task runs on the shared thread pool, so storing many contacts does not block
                // the main thread that delivers this callback.
                new ContactsSyncTask(this, response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contactsResult);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
                // Full loads fail without a dialog; only favourite-only loads call super to show
                // one.
                if (onlyFavorite) {
                    super.failure(error);
                }
            }
        };

        if (SalonApp.instance.isCustomer()) {
            api.getContactsCustomer(params, cb);
        } else {
            api.getContactsMaster(params, cb);
        }
    }

    /**
     * Loads events between from and to, 100 per page. Employers use the employee endpoint with the
     * list of master ids; everyone else uses the master endpoint. The same params map and callback
     * are reused for every page, with page raised by one each time. Each page goes to
     * availability, image preparation and reminder scheduling as it arrives and is appended to
     * collected. Example: total_pages 3 sends requests for pages 1, 2 and 3, then merges after
     * page 3.
     */
    public void getEvents(Date from, Date to, boolean descending, final Callback<ArrayList<Event>> callback) {
        final Map<String, String> params = new HashMap<String, String>();
        final SalonsAPI api = ApiProvider.getApi();

        params.put("start_at", AppUtils.formatDate(from));
        params.put("end_at", AppUtils.formatDate(to));
        params.put("session_key", getSessionKey());
        params.put("order", descending ? "desc" : "asc");
        params.put("paginate", "true");
        params.put("per_page", "100");
        params.put("page", "1");

        // 0 means no stamp covers the range, so the whole range is requested. Otherwise the oldest
        // stamp in the range is formatted in UTC and sent as updated_at_from, so only events
        // changed since then come back.
        long lastSync = syncTimes.getMinValue(from, to);
        if (lastSync != 0) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS zzz", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            String fromDateStr = f.format(new Date(lastSync));
            params.put("updated_at_from", fromDateStr);
        }
        final long now = System.currentTimeMillis();
        final ArrayList<Event> collected = new ArrayList<>();
        final ArrayList<Integer> masterIds = new ArrayList<>();
        // Host masters plus the signed-in master make up the id list; only the employee endpoint
        // uses it.
        List<Master> masters = SalonUtils.getHostMasters();
        if (GlobalData.getInstance().getMaster() != null)
            masters.add(GlobalData.getInstance().getMaster());
        for (Master master : masters) {
            masterIds.add(master.id);
        }

        EventSyncParams cb = new EventSyncParams(this, from, to, collected, now, callback) {

            @Override
            public void success(EventsResult eventsResult, final Response response) {
                AppUtils.hideProgress(false);
                EventAvailability.instance.updateAvailability(eventsResult.events);
                ImagePicker.prepare(eventsResult.events);
                MasterReminderScheduler.instance.scheduleEvents(eventsResult.events);
                collected.addAll(eventsResult.events);

                // current_page at or past total_pages ends paging, so a reply with total_pages 0
                // also stops after its first page.
                if (eventsResult.pagination.current_page >= eventsResult.pagination.total_pages) {
                    ArrayList<Event> validEvents = new ArrayList<>();
                    // EventMergeTask gets a new empty list and this callback, which carries the
                    // range, the collected events and syncTime.
                    new EventMergeTask(this, validEvents, response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // request the next page with this same callback
                    params.put("page", Integer.toString(eventsResult.pagination.current_page + 1));
                    // The endpoint is chosen again for each page, with the same test as the first
                    // request.
                    if (GlobalData.getInstance().getMaster() != null && ActiveQuery.isEmployer()) {
                        api.getEventsEmployeePagination(masterIds, params, this);
                    } else {
                        api.getEventsMasterPagination(params, this);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };

        if (GlobalData.getInstance().getMaster() != null && ActiveQuery.isEmployer()) {
            api.getEventsEmployeePagination(masterIds, params, cb);
        } else {
            api.getEventsMasterPagination(params, cb);
        }
    }

    /**
     * Blocking version of getEvents; it must run off the main thread. It returns the merged
     * events, or null on any exception. The current user's local events in the range are merged
     * with every fetched page by id, and a fetched event replaces a local event with the same id.
     * Sync stamps are filled only on success, so a failed run is retried from the older stamp next
     * time.
     */
    public ArrayList<Event> syncEvents(Date from, Date to, boolean descending) {
        Map<String, String> params = new HashMap<String, String>();
        final SalonsAPI api = ApiProvider.getApi();

        params.put("start_at", AppUtils.formatDate(from));
        params.put("end_at", AppUtils.formatDate(to));
        params.put("session_key", getSessionKey());
        params.put("order", descending ? "desc" : "asc");
        params.put("paginate", "true");
        params.put("per_page", "100");

        // collect pages
        params.put("page", "1");

        long lastSync = syncTimes.getMinValue(from, to);
        if (lastSync != 0) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS zzz", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            String fromDateStr = f.format(new Date(lastSync));
            params.put("updated_at_from", fromDateStr);
        }
        // Taken before the first request and stored as the new stamp, so an event changed while
        // pages are loading is newer than the stamp and comes back on the next sync.
        long now = System.currentTimeMillis();
        ArrayList<Event>  collected = new ArrayList<>();
        final ArrayList<Integer> masterIds = new ArrayList<>();
        List<Master> masters = SalonUtils.getHostMasters();
        if (GlobalData.getInstance().getMaster() != null)
            masters.add(GlobalData.getInstance().getMaster());
        for (Master master : masters) {
            masterIds.add(master.id);
        }

        try {
            while (true) {
                EventsResult eventsResult;
                // This path picks the employee endpoint by hasHostedMasters(). getEvents chooses
                // by ActiveQuery.isEmployer(), so the two can call different endpoints for the
                // same user.
                if (GlobalData.getInstance().getMaster() != null && GlobalData.getInstance().getMaster().hasHostedMasters()) {
                    eventsResult = api.getEventsEmployeePagination(masterIds, params);
                } else {
                    eventsResult = api.getEventsMasterPagination(params);
                }

                EventAvailability.instance.updateAvailability(eventsResult.events);
                ImagePicker.prepare(eventsResult.events);
                MasterReminderScheduler.instance.scheduleEvents(eventsResult.events);
                collected.addAll(eventsResult.events);
                // page is raised before the end test; the raised value is read only when another
                // page follows.
                params.put("page", Integer.toString(eventsResult.pagination.current_page + 1));
                if (eventsResult.pagination.current_page >= eventsResult.pagination.total_pages) {
                    break;
                }
            }

            // SparseArray keeps its keys sorted, so the list comes out in ascending event id, not
            // by date and not in the order asked for. Example: local ids 5 and 9 with fetched ids
            // 9 and 12 give 5 (local), 9 (fetched) and 12.
            SparseArray<Event> allEvents = new SparseArray<Event>();
            List<Event> dayEvents = SalonUtils.getEventsInRange(GlobalData.getInstance().getCurrentUser(), from, to);
            for (Event event : dayEvents) {
                allEvents.put(event.id, event);
            }
            for (Event event : collected) {
                allEvents.put(event.id, event);
            }

            ArrayList<Event> validEvents = new ArrayList<>();
            for (int i = 0; i < allEvents.size(); ++i) {
                validEvents.add(allEvents.valueAt(i));
            }
            syncTimes.fillValues(from, to, now);
            return validEvents;

        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Loads one event from the customer or master endpoint and stores it. If a pending
     * EntityChanges row exists for the event, it is applied to the returned object after the
     * server copy is stored. Reminders are rescheduled before callback gets the event. failure is
     * overridden without calling super, so it neither hides progress nor shows an error dialog,
     * not even for a 401.
     */
    public void getEvent(int eventId, final Callback<Event> callback) {
        final SalonsAPI api = ApiProvider.getApi();
        EventLogger.instance.log("Event", "getEvent id=" + eventId);
        SilentCallback<Event> cb = new SilentCallback<Event>(null) {

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
                EventLogger.instance.log("Event", "getEvent failed");
            }

            @Override
            public void success(Event event, final Response response) {
                AppUtils.hideProgress(false);
                EventLogger.instance.log("Event", "getEvent success");
                SalonUtils.reloadModel(event);
                int eventId = event.id;
                // ClassName holds the model class's full name. LIKE without wildcards matches that
                // exact text, ignoring ASCII case.
                EntityChanges changes = (EntityChanges) ActiveQuery.from(EntityChanges.class)
                        .where("ClassName LIKE ? AND EntityId = ?", Event.class.getName(), eventId).executeSingle();
                if (changes != null) {
                    changes.applyChanges(event);
                }
                MasterReminderScheduler.instance.scheduleEvent(event);
                callback.success(event, response);
            }
        };

        if (SalonApp.instance.isCustomer()) {
            api.getEventCustomer(eventId, getSessionKey(), cb);
        } else {
            api.getEventMaster(eventId, getSessionKey(), cb);
        }
    }

    /**
     * Runs one state change on an event; a null event returns at once without calling callback.
     * The date is read before the request so the cache of the day the event was on gets
     * invalidated, even if the reply moves the event. When the server answers event_invalid_state,
     * the event is reloaded with getEvent and the fresh copy goes to callback.success. The caller
     * then gets the current state instead of a failure.
     */
    public final void postEventAction(final Event event, final Callback<Event> callback, EventAction action) {
        if (event == null)
            return;

        EventLogger.instance.log("Event", "postActionEvent id=" + event.id + " action=" + action.name());

        AppUtils.showProgress(false);

        final SalonsAPI api = ApiProvider.getApi();
        final Date eventDate = event.date;
        Callback<Event> cb = new ErrorCallback<Event>() {
            @Override
            public void success(final Event result, final Response response) {
                EventLogger.instance.log("Event", "postActionEvent success");
                AppUtils.hideProgress(false);
                SalonUtils.reloadModel(result);
                MasterReminderScheduler.instance.scheduleEvent(result);
                EventCache.getInstance().invalidateCache(eventDate);
                callback.success(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorRetrofit err = null;
                if (error != null && error.getResponse() != null) {
                    try {
                        err = (ErrorRetrofit) error.getBodyAs(ErrorRetrofit.class);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
                if (err != null && err.error == ErrorRetrofit.ErrorType.event_invalid_state) {
                    // the event was changed on the server, reload it
                    getEvent(event.id, new Callback<Event>() {
                        @Override
                        public void success(Event newEvent, Response response) {
                            callback.success(newEvent, response);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            callback.failure(error);
                        }
                    });
                } else {
                    super.failure(error);
                    EventLogger.instance.log("Event", "postActionEvent fail");
                    callback.failure(error);
                }
            }
        };

        if (action == EventAction.ACCEPT) {
            if (SalonApp.instance.isCustomer()) {
                api.postAcceptEventCustomer(event.id, getSessionKey(), cb);
            } else {
                api.postAcceptEventMaster(event.id, getSessionKey(), cb);
            }
        } else if (action == EventAction.REJECT) {
            if (SalonApp.instance.isCustomer()) {
                api.postRejectEventCustomer(event.id, getSessionKey(), cb);
            } else {
                // For a master, reject and cancel first delete the matching entry through
                // GoogleCalendarSync. An IOException there sends nothing to the server and calls
                // failure(null). That hides progress and reaches callback with a null error, with
                // no dialog, because ErrorCallback handles only non-null errors.
                try {
                    GoogleCalendarSync.sharedInstance.deleteCalendarEvent(event);
                    api.postRejectEventMaster(event.id, getSessionKey(), cb);
                } catch (IOException e) {
                    cb.failure(null);
                    e.printStackTrace();
                }
            }
        } else if (action == EventAction.CANCEL) {
            // Busy entries are cancelled through the master endpoint whatever the app role.
            if (event.getKindOrDefault() == Event.EventType.busy) {
                api.postCancelBusyEventMaster(event.id, getSessionKey(), cb);
            } else {
                if (SalonApp.instance.isCustomer()) {
                    api.postCancelEventCustomer(event.id, getSessionKey(), cb);
                } else {
                    try {
                        GoogleCalendarSync.sharedInstance.deleteCalendarEvent(event);
                        api.postCancelEventMaster(event.id, getSessionKey(), cb);
                    } catch (IOException e) {
                        e.printStackTrace();
                        cb.failure(null);
                    }
                }
            }
        } else if (action == EventAction.DO) {
            if (SalonApp.instance.isCustomer()) {
                api.postDoEventCustomer(event.id, getSessionKey(), cb);
            } else {
                api.postDoEventMaster(event.id, getSessionKey(), cb);
            }
        }
    }

    /**
     * Progress is shown only when asked, but it is hidden on every success and failure.
     */
    public void getEventReviews(int eventId, final Callback<List<Review>> callback, boolean showProgress) {
        if (showProgress)
            AppUtils.showProgress(false);
        final SalonsAPI api = ApiProvider.getApi();

        SilentCallback<List<Review>> cb = new SilentCallback<List<Review>>(null) {
            @Override
            public void success(List<Review> reviews, final Response response) {
                AppUtils.hideProgress(false);
                callback.success(reviews, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };

        if (SalonApp.instance.isCustomer()) {
            api.getEventReviewsCustomer(eventId, getSessionKey(), cb);
        } else {
            api.getEventReviewsMaster(eventId, getSessionKey(), cb);
        }
    }

    /**
     * Reads the signed-in master's reviews one page at a time; GlobalData must hold a master.
     */
    public void getMasterReviews(int page, int perPage, final Callback<ReviewPaginationResult> callback) {
        final SalonsAPI api = ApiProvider.getApi();
        SilentCallback<ReviewPaginationResult> cb = new SilentCallback<ReviewPaginationResult>(null) {
            @Override
            public void success(ReviewPaginationResult result, final Response response) {
                AppUtils.hideProgress(false);
                callback.success(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };
        api.getMasterReviews(GlobalData.getInstance().getMaster().id, page, perPage, true, getSessionKey(), cb);
    }

    /**
     * Updates an existing event. The body carries date, due_at, slot, duration, comment, colour,
     * received money and images, plus contact and services when present. silent_update is added
     * only when true. While the device time is not synced, latlong is sent as "latitude,longitude"
     * from the last known location, for example "12.5,-3.25", or as "unknown" without one.
     */
    public void putEvent(Event event, boolean silentUpdate, boolean exists, JsonArray customerConfig, JsonArray masterConfig, final Callback<Event> callback) {
        EventLogger.instance.log("Event", "putEvent");
        AppUtils.showProgress(false);
        final SalonsAPI api = ApiProvider.getApi();
        Gson gson = GsonFactory.getGson();
        JsonObject root = new JsonObject();
        root.addProperty("date", AppUtils.formatDate(event.date));
        root.addProperty("due_at", AppUtils.getDueAt(event));
        if (silentUpdate)
            root.addProperty("silent_update", true);
        if (!GlobalData.getInstance().isTimeSynced) {
            Location loc = GlobalData.getInstance().mCurrentLocation;
            root.addProperty("latlong", loc != null ? Double.toString(loc.getLatitude()) + "," + Double.toString(loc.getLongitude()) : "unknown");
        }
        // Slots and durations are sent as float strings; 18 becomes "18.0".
        root.addProperty("start_slot", Float.toString(event.start_slot));
        root.addProperty("duration", Float.toString(event.duration));
        root.addProperty("comment", event.getTrimmedComment());
        root.addProperty("color", event.color);
        root.addProperty("received_money", AppUtils.orEmpty(event.getReceivedMoney()));
        // contact_id is left out when the event has no contact.
        if (event.contact != null)
            root.addProperty("contact_id", Integer.toString(event.contact.id));
        if (event.event_services != null) {
            root.add("event_services_attributes", gson.toJsonTree(event.event_services));
        }
        root.add("images", gson.toJsonTree(event.images));

        // Reminder overrides are sent only by masters, and each array only when it is supplied.
        if (SalonApp.instance.isMaster() && customerConfig != null) {
            root.add("remind_start_settings_for_customer_modifications", customerConfig);
        }

        if (SalonApp.instance.isMaster() && masterConfig != null) {
            root.add("remind_start_settings_for_master_modifications", masterConfig);
        }

        // master_id is added only for an event that does not exist yet, when an employer is signed
        // in; it then names the current employee.
        if (GlobalData.getInstance().getCurrentUser() != null && !exists && ActiveQuery.isEmployer()) {
            root.addProperty("master_id", GlobalData.getInstance().getCurrentEmployee().id);
        }

        ErrorCallback<Event> cb = new ErrorCallback<Event>() {
            @Override
            public void success(final Event result, final Response response) {
                AppUtils.hideProgress(false);
                EventLogger.instance.log("Event", "putEvent success");
                SalonUtils.reloadModel(result);
                MasterReminderScheduler.instance.scheduleEvent(result);
                EventCache.getInstance().invalidateCache(result.date);
                callback.success(result, response);
            }

            @Override
            public void failure(final RetrofitError error) {
                EventLogger.instance.log("Event", "putEvent fail");
                super.failure(error);
                callback.failure(error);
            }
        };

        if (SalonApp.instance.isCustomer()) {
            api.putEventCustomer(event.id, getSessionKey(), root, cb);
        } else {
            api.putEventMaster(event.id, getSessionKey(), root, cb);
        }
    }

    /**
     * Refreshes the signed-in user from the /me endpoint and applies the result through
     * onLoginResult. With silent set, a failure skips the error dialog and also the progress
     * hiding that ErrorCallback.failure would do. callback hears of the failure either way.
     */
    public void getMe(final Callback<User> callback, final boolean silent) {
        final SalonsAPI api = ApiProvider.getApi();
        ErrorCallback<LoginResult> cb = new ErrorCallback<LoginResult>() {
            @Override
            public void success(final LoginResult result, final Response response) {
                onLoginResult(RequestManager.this, result, response, callback);
                // Progress is hidden once onLoginResult returns; for a master, callback may still
                // be waiting on the work-slot request.
                AppUtils.hideProgress(false);
            }

            @Override
            public void failure(RetrofitError error) {
                if (!silent)
                    super.failure(error);
                callback.failure(error);
            }
        };

        if (SalonApp.instance.isCustomer()) {
            api.getMeCustomer(getSessionKey(), cb);
        } else {
            api.getMeMaster(getSessionKey(), cb);
        }
    }

    /**
     * Requests the first page of employees, 100 per page. MasterSyncRunnable stores them: on the
     * thread pool through RunnableTask when onlyActive is set, or inline in this callback
     * otherwise. callback gets a copy of the employee list right away, so with onlyActive the
     * storing may still be running when callback is called.
     */
    public void getEmployees(final boolean onlyActive, final Callback<List<Master>> callback) {
        final SalonsAPI api = ApiProvider.getApi();

        SilentCallback<EmployeePaginationResult> cb = new SilentCallback<EmployeePaginationResult>(null) {

            @Override
            public void success(final EmployeePaginationResult result, final Response response) {
                AppUtils.hideProgress(false);
                Runnable action = new MasterSyncRunnable(this, result);
                if (onlyActive) {
                    new RunnableTask(this, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    action.run();
                }
                List<Master> currentEmployees = new ArrayList<Master>(result.employees);
                callback.success(currentEmployees, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };

        api.getEmployees(getSessionKey(), true, 1, 100, cb);
    }

    /**
     * Deletes one day's schedule on the server. Then it deletes the local ScheduleSlots row for
     * that master whose Date equals day.getTime() in milliseconds. day must be the same instant
     * the row was stored with, or the local row stays.
     */
    public void deleteSchedule(final Date day, final Master master, final Callback<String> callback) {
        AppUtils.showProgress(false);
        final SalonsAPI api = ApiProvider.getApi();

        List<String> dates = new ArrayList<>();
        dates.add(AppUtils.formatDate(day));

        ErrorCallback<String> cb = new ErrorCallback<String>() {
            @Override
            public void success(final String result, final Response response) {
                AppUtils.hideProgress(false);
                new Delete().from(ScheduleSlots.class).where("MasterId=? AND Date=?", master.id, day.getTime()).execute();
                callback.success(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };

        if (!master.isEmployee()) {
            api.deleteSchedule(getSessionKey(), dates, cb);
        } else {
            api.deleteScheduleEmployee(getSessionKey(), master.id, dates, cb);
        }

    }

    /**
     * Targets the current employee when the signed-in master is an employer, and the signed-in
     * master otherwise.
     */
    public void postSchedule(ArrayList<ScheduleSlots> days, Callback<Object> callback) {
        postSchedule(days, ActiveQuery.isEmployer() ? GlobalData.getInstance().getCurrentEmployee() : GlobalData.getInstance().getMaster(), callback);
    }

    /**
     * Sends day schedules under "day_schedules". After success, it tags each day with the master's
     * id and saves it locally. A day that fails to serialise is reported to Crashlytics and left
     * out of the request, but it is still saved locally on success.
     */
    public void postSchedule(final List<ScheduleSlots> days, final Master master, final Callback<Object> callback) {
        AppUtils.showProgress(false);
        final SalonsAPI api = ApiProvider.getApi();

        ErrorCallback<Object> cb = new ErrorCallback<Object>() {

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }

            @Override
            public void success(Object o, Response response) {
                AppUtils.hideProgress(false);
                for (ScheduleSlots day : days) {
                    day.masterId = master.id;
                    ActiveQuery.from(ScheduleSlots.class).where("Date=? AND MasterId=?", day.day.getTime(), master.id).execute();
                    day.save();
                }
                callback.success(o, response);
            }
        };

        JsonObject root = new JsonObject();
        JsonArray daySchedules = new JsonArray();
        root.add("day_schedules", daySchedules);
        Gson gson = GsonFactory.getGson();
        for (ScheduleSlots d : days) {
            try {
                JsonElement day = gson.toJsonTree(d);
                // mId is the ActiveAndroid row id kept in each model. It is local to the device,
                // so it is dropped from the JSON.
                day.getAsJsonObject().remove("mId");
                daySchedules.add(day);
            } catch (Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
            }

        }

        if (!master.isEmployee()) {
            api.postSchedule(getSessionKey(), root, cb);
        } else {
            api.postScheduleEmployee(getSessionKey(), master.id, root, cb);
        }
    }

    /**
     * Creates a non-working block. master_id comes from the event when it is positive. Otherwise
     * an employer master, or a customer who has chosen an employee, sends the current employee's
     * id; anyone else sends no master_id. The cache of the reply's day is invalidated only when
     * updateCache is set.
     */
    public void postEventNonWorking(Event event, final boolean updateCache, final Callback<Event> callback) {
        EventLogger.instance.log("Event", "postEventNonWorking");
        AppUtils.showProgress(false);
        final SalonsAPI api = ApiProvider.getApi();
        JsonObject root = new JsonObject();
        root.addProperty("date", AppUtils.formatDate(event.date));
        root.addProperty("start_slot", Float.toString(event.start_slot));
        root.addProperty("duration", Float.toString(event.duration));
        root.addProperty("comment", event.getTrimmedComment());
        root.addProperty("google_calendar_event_id", event.google_calendar_event_id);
        int masterId = event.master_id;
        if (masterId > 0) {
            root.addProperty("master_id", masterId);
        } else if (GlobalData.getInstance().getCurrentUser() != null && (
                (SalonApp.instance.isMaster() && ActiveQuery.isEmployer()) ||
                        !SalonApp.instance.isMaster() && GlobalData.getInstance().getCurrentEmployee() != null)) {
            root.addProperty("master_id", GlobalData.getInstance().getCurrentEmployee().id);
        }

        api.postEventNonWorkingMaster(getSessionKey(), root, new ErrorCallback<Event>() {
            @Override
            public void success(Event event, Response response) {
                EventLogger.instance.log("Event", "postEventNonWorking success");
                AppUtils.hideProgress(false);
                SalonUtils.reloadModel(event);
                if (updateCache) {
                    EventCache.getInstance().invalidateCache(event.date);
                }
                callback.success(event, response);
            }

            @Override
            public void failure(RetrofitError error) {
                EventLogger.instance.log("Event", "postEventNonWorking fail");
                super.failure(error);
                callback.failure(error);
            }
        });
    }

    /**
     * Builds the JSON body for a new event. event.contact must be set, because its id is always
     * sent. Each service's discount_id is written into the event's own EventService objects before
     * they are serialised, so the event passed in is changed. originalEventId is sent only when
     * positive.
     */
    public  JsonObject buildEventJson(Event event, int spotId, int originalEventId, JsonArray customerConfig, JsonArray masterConfig) {
        Gson gson = GsonFactory.getGson();
        JsonObject root = new JsonObject();
        root.addProperty("date", AppUtils.formatDate(event.date));
        root.addProperty("due_at", AppUtils.getDueAt(event));
        if (!GlobalData.getInstance().isTimeSynced) {
            Location loc = GlobalData.getInstance().mCurrentLocation;
            root.addProperty("latlong", loc != null ? Double.toString(loc.getLatitude()) + "," + Double.toString(loc.getLongitude()) : "unknown");
        }
        root.addProperty("start_slot", Float.toString(event.start_slot));
        root.addProperty("duration", Float.toString(event.duration));
        root.addProperty("comment", event.getTrimmedComment());
        root.addProperty("received_money", AppUtils.orEmpty(event.getReceivedMoney()));
        root.addProperty("contact_id", Integer.toString(event.contact.id));
        root.addProperty("color", event.color);
        root.add("images", gson.toJsonTree(event.images));
        if (originalEventId > 0) {
            root.addProperty("original_event_id", Integer.toString(originalEventId));
        }
        List<EventService> services = event.event_services;
        for (EventService s : services) {
            // The slot index is start_slot / CountryData.ratio truncated to int. Example: a quotient of
            // 9.75 looks up the discount for slot 9. A service with no active discount gets
            // discount_id 0.
            Discount discount = SalonUtils.findActiveDiscount(s.service_id, event.date, (int) (event.start_slot / CountryData.ratio));
            s.discount_id = (discount != null) ? discount.id : 0;
        }
        root.add("event_services_attributes", gson.toJsonTree(event.event_services));
        if (SalonApp.instance.isMaster() && customerConfig != null) {
            root.add("remind_start_settings_for_customer_modifications", customerConfig);
        }

        if (SalonApp.instance.isMaster() && masterConfig != null) {
            root.add("remind_start_settings_for_master_modifications", masterConfig);
        }
        // A non-zero spotId is sent as master_id as given. With spotId 0 and a signed-in user, a
        // master who is not an employer, or a customer with no employee chosen, gets no master_id;
        // otherwise the current employee's id is sent. With spotId 0 and no current user,
        // master_id 0 is sent.
        if (spotId == 0 && GlobalData.getInstance().getCurrentUser() != null) {
            if (SalonApp.instance.isMaster() ? !ActiveQuery.isEmployer() : GlobalData.getInstance().getCurrentEmployee() == null) {
                return root;
            }
            spotId = GlobalData.getInstance().getCurrentEmployee().id;
        }
        root.addProperty("master_id", spotId);
        return root;
    }

    /**
     * Creates an event from buildEventJson with no original event. On failure, the local copy of
     * the event passed in is stored again, and with updateCache its day's cache is invalidated
     * before callback hears of the error.
     */
    public void postEventToMaster(int spotId, final Event event, JsonArray customerConfig, JsonArray masterConfig, final boolean updateCache, final Callback<Event> callback) {
        AppUtils.showProgress(false);

        EventLogger.instance.log("Event", "postEventToMaster");
        final SalonsAPI api = ApiProvider.getApi();

        // With spotId 0, buildEventJson's rules decide whether and which master_id is sent.
        JsonObject root = buildEventJson(event, spotId, 0, customerConfig, masterConfig);
        ErrorCallback<Event> cb = new ErrorCallback<Event>() {
            @Override
            public void success(final Event result, final Response response) {
                AppUtils.hideProgress(false);
                EventLogger.instance.log("Event", "postEventToMaster success");
                SalonUtils.reloadModel(result);
                MasterReminderScheduler.instance.scheduleEvent(result);
                if (updateCache)
                    EventCache.getInstance().invalidateCache(result.date);
                callback.success(result, response);
            }

            @Override
            public void failure(final RetrofitError error) {
                super.failure(error);
                EventLogger.instance.log("Event", "postEventToMaster fail");
                SalonUtils.reloadModel(event);
                if (updateCache) {
                    EventCache.getInstance().invalidateCache(event.date);
                }
                callback.failure(error);
            }
        };
        if (SalonApp.instance.isCustomer()) {
            api.postEventCustomer(getSessionKey(), root, cb);
        } else {
            api.postEventMaster(getSessionKey(), root, cb);
        }
    }

    /**
     * Sends the event body to the validation endpoint and passes the raw JSON reply on. contact_id
     * is left out for a contact with NO_ID. original_event_id is sent only for an id that is
     * neither NO_ID nor 0. master_id is added only when an employer is acting for a current
     * employee who is an employee.
     */
    public void validateEvent(Event event, final Callback<JsonElement> callback) {
        AppUtils.showProgress(false);
        final SalonsAPI api = ApiProvider.getApi();
        Gson gson = GsonFactory.getGson();

        JsonObject root = new JsonObject();
        root.addProperty("date", AppUtils.formatDate(event.date));
        root.addProperty("due_at", AppUtils.getDueAt(event));
        if (!GlobalData.getInstance().isTimeSynced) {
            Location loc = GlobalData.getInstance().mCurrentLocation;
            root.addProperty("latlong", loc != null ? Double.toString(loc.getLatitude()) + "," + Double.toString(loc.getLongitude()) : "unknown");
        }

        root.addProperty("start_slot", Float.toString(event.start_slot));
        root.addProperty("duration", Float.toString(event.duration));
        root.addProperty("comment", event.getTrimmedComment());
        root.addProperty("received_money", AppUtils.orEmpty(event.getReceivedMoney()));
        if (event.contact != null && event.contact.id != CountryData.NO_ID)
            root.addProperty("contact_id", Integer.toString(event.contact.id));
        root.add("event_services_attributes", gson.toJsonTree(event.event_services));

        root.add("images", gson.toJsonTree(event.images));
        if (event.id != CountryData.NO_ID && event.id != 0)
            root.addProperty("original_event_id", event.id);

        if (GlobalData.getInstance().getMaster() != null && ActiveQuery.isEmployer()
                && GlobalData.getInstance().getCurrentEmployee().isEmployee()) {
            root.addProperty("master_id", GlobalData.getInstance().getCurrentEmployee().id);
        }
        ErrorCallback<JsonElement> cb = new ErrorCallback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, final Response response) {
                AppUtils.hideProgress(false);
                callback.success(jsonElement, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };

        EventLogger.instance.log("Event", "validateEvent");
        api.validateEvent(getSessionKey(), root, cb);
    }

    /**
     * Reads the session key before clearSession removes it, because the server logout needs it.
     * For masters, the stored Account of the signed-in master is deleted first. Local state is
     * cleared before the request is sent, so the user is logged out locally even if the request
     * fails. Any failure is swallowed without a dialog.
     */
    public void logout() {
        final SalonsAPI api = ApiProvider.getApi();
        String sessionKey = getSessionKey();

        if (!SalonApp.instance.isCustomer()) {
            Master m = GlobalData.getInstance().getMaster();
            if (m != null) {
                ActiveQuery.delete(Account.class).where("AccountMaster = " + m.getId()).execute();
            }
        }
        clearSession();

        Callback callback = new SilentCallback<Object>(null) {
            @Override
            public void failure(RetrofitError error) {
            }
        };

        if (SalonApp.instance.isMaster()) {
            api.logoutMaster(sessionKey, callback);
        } else if (SalonApp.instance.isCustomer()) {
            api.logoutCustomer(sessionKey, callback);
        }
    }

    /**
     * Updates a customer's phone, country code and name. Only the customer app sends anything; in
     * the master app nothing is sent and callback is never called.
     */
    public void putCustomer(Map<String, String> params, final Callback<Customer> callback) {
        final SalonsAPI api = ApiProvider.getApi();

        String name = params.get("name");
        if (SalonApp.instance.isCustomer()) {
            JsonObject customerObject = new JsonObject();
            customerObject.addProperty("phone", AppUtils.orEmpty(params.get("phone")));
            customerObject.addProperty("country_code", params.get("country_code"));
            customerObject.addProperty("name", name);
            JsonObject root = new JsonObject();
            root.add("customer", customerObject);

            AppUtils.showProgress(false);
            api.putCustomer(getSessionKey(), root, new ErrorCallback<Customer>() {
                @Override
                public void success(Customer customer, final Response response) {
                    AppUtils.hideProgress(false);
                    SalonUtils.reloadModel(customer);
                    User currentUser = GlobalData.getInstance().getCurrentUser();
                    // Only the signed-in user is republished; an update of anyone else is stored
                    // but not pushed.
                    if (currentUser != null && currentUser.getUserId() == customer.id) {
                        GlobalData.getInstance().currentUser.onNext(customer);
                    }
                    if (callback != null)
                        callback.success(customer, response);
                }

                @Override
                public void failure(RetrofitError error) {
                    super.failure(error);
                    if (callback != null)
                        callback.failure(error);
                }
            });
        }
    }

    /**
     * Stores the user locally through saveUser(User), then sends it to the server. A null user
     * stops after the local step without calling callback. A customer with a blank name fails at
     * once with failure(null). On success the reply is stored and pushed to GlobalData.currentUser
     * when its id is the signed-in user's.
     */
    public void saveUser(User user, final Callback<Object> callback) {
        saveUser(user);

        if (user == null)
            return;

        final SalonsAPI api = ApiProvider.getApi();

        if (SalonApp.instance.isCustomer()) {
            Customer customer = (Customer) user;
            JsonObject customerObject = new JsonObject();

            String name = customer.name;
            if (AppUtils.isBlank(name)) {
                if (callback != null)
                    callback.failure(null);
                AppUtils.hideProgress(false);
                return;
            }

            customerObject.addProperty("name", name);
            customerObject.addProperty("phone", AppUtils.orEmpty(customer.phone));
            customerObject.addProperty("country_code", customer.country_code);
            if (!TextUtils.isEmpty(customer.email))
                customerObject.addProperty("email", customer.email);
            customerObject.addProperty("is_receive_sms", customer.is_receive_sms);
            customerObject.addProperty("registration_status", customer.registration_status);

            JsonObject root = new JsonObject();
            root.add("customer", customerObject);

            api.putCustomer(getSessionKey(), root, new ErrorCallback<Customer>() {
                @Override
                public void success(Customer customer, final Response response) {
                    SalonUtils.reloadModel(customer);
                    User currentUser = GlobalData.getInstance().getCurrentUser();
                    if (currentUser != null && currentUser.getUserId() == customer.id) {
                        GlobalData.getInstance().currentUser.onNext(customer);
                    }
                    if (callback != null)
                        callback.success(customer, response);
                    AppUtils.hideProgress(false);
                }

                @Override
                public void failure(RetrofitError error) {
                    if (callback != null)
                        callback.failure(error);
                    super.failure(error);
                }
            });
        } else {
            Master master = (Master) user;
            JsonObject masterObject = new JsonObject();

            // Phone is sent only when non-empty, and first and last names only when non-blank; the
            // other fields are sent as they are.
            String strMasterPhone = AppUtils.orEmpty(master.getPhone());
            if (!TextUtils.isEmpty(strMasterPhone))
                masterObject.addProperty("phone", strMasterPhone);

            masterObject.addProperty("country_code", master.country_code);

            masterObject.addProperty("website", master.website);
            String firstName = master.first_name;
            String lastName = master.last_name;
            if (!AppUtils.isBlank(firstName))
                masterObject.addProperty("first_name", firstName);
            if (!AppUtils.isBlank(lastName))
                masterObject.addProperty("last_name", lastName);

            masterObject.addProperty("moiprofi_nickname", AppUtils.orEmpty(master.moiprofi_nickname));
            masterObject.addProperty("address", master.address);
            masterObject.addProperty("registration_status", master.registration_status);
            masterObject.addProperty("email", master.email);
            masterObject.addProperty("is_receive_sms", master.is_receive_sms);
            if (getContext() != null) {
                String id = ReferrerReceiver.getAdvertisingId(getContext());
                if (!TextUtils.isEmpty(id))
                    masterObject.addProperty("advertising_id", id);
            }

            if (master.place != null)
                masterObject.addProperty("place_id", String.valueOf(master.place.id));
            if (master.isEmployer() != null)
                masterObject.addProperty("is_employer", master.isEmployer());

            // This is a reference comparison: about is sent only when user is the very object
            // GlobalData holds, not a copy with the same id.
            if (master == GlobalData.getInstance().getMaster()) {
                masterObject.addProperty("about", master.about);
            }

            // This nullable Boolean is sent as a string only when set, while is_employer above is
            // sent as a JSON boolean.
            if (master.isServiceOutsideAllowed() != null) {
                masterObject.addProperty("is_service_outside_allowed", Boolean.toString(master.isServiceOutsideAllowed()));
            }

            masterObject.addProperty("loyalty_program_enabled", master.loyalty_program_enabled);

            Gson gson = GsonFactory.getGson();

            ArrayList<Integer> master_kind_ids = new ArrayList<>();
            // The master_kinds field is used when set, and getMasterKinds() otherwise. The ids go
            // out as a JSON array, which is empty when there are none.
            List<MasterKind> masterKinds = master.master_kinds;
            if (masterKinds == null)
                masterKinds = master.getMasterKinds();

            // The loop relies on ActiveQuery.addAndAdvance returning the next index; i is never
            // incremented here.
            if (masterKinds.size() != 0) {
                for (int i = 0; i < masterKinds.size(); ) {
                    i = ActiveQuery.addAndAdvance(masterKinds.get(i).id, master_kind_ids, i, 1);
                }
            }
            masterObject.add("master_kind_ids", gson.toJsonTree(master_kind_ids));

            JsonObject root = new JsonObject();
            root.add("master", masterObject);

            api.putMaster(getSessionKey(), root, new ErrorCallback<Master>() {
                @Override
                public void success(Master updatedMaster, final Response response) {
                    // A reply without SMS settings takes the SMS and master settings of the master
                    // in GlobalData before it is stored.
                    if (updatedMaster != null && updatedMaster.smsSettings == null && GlobalData.getInstance().getMaster() != null) {
                        updatedMaster.smsSettings = GlobalData.getInstance().getMaster().smsSettings;
                        updatedMaster.masterSettings = GlobalData.getInstance().getMaster().masterSettings;
                    }
                    SalonUtils.reloadModel(updatedMaster);
                    User currentUser = GlobalData.getInstance().getCurrentUser();
                    if (currentUser != null && currentUser.getUserId() == updatedMaster.id) {
                        GlobalData.getInstance().currentUser.onNext(updatedMaster);
                    }
                    if (callback != null)
                        callback.success(updatedMaster, response);
                    AppUtils.hideProgress(false);
                }

                @Override
                public void failure(RetrofitError error) {
                    if (callback != null)
                        callback.failure(error);
                    super.failure(error);
                }
            });
        }
    }

    /**
     * Same as saveUser(User, Callback): stores the user locally, then sends it to the server.
     */
    public void putUser(User user, Callback<Object> callback) {
        saveUser(user, callback);
    }

    /**
     * Changes one profile field of the current employee, or of the own profile. The form key is
     * "master[" + field + "]", so field "about" gives "master[about]". An employee goes to
     * putEmployee with its id; anyone else goes to putMaster. A non-employee reply without SMS
     * settings takes the settings and slots of the master in GlobalData. The reply always becomes
     * the current employee.
     */
    public void putCurrentMasterField(String field, String value, final Callback<Master> callback) {
        Map<String, String> params = ActiveQuery.newMap(false);
        params.put("master[" + field + "]", value);
        final SalonsAPI api = ApiProvider.getApi();
        ErrorCallback<Master> cb = new ErrorCallback<Master>() {
            @Override
            public void success(Master master, final Response response) {
                AppUtils.hideProgress(false);
                if (master != null && master.smsSettings == null && GlobalData.getInstance().getMaster() != null && !master.isEmployee()) {
                    master.smsSettings = GlobalData.getInstance().getMaster().smsSettings;
                    master.masterSettings = GlobalData.getInstance().getMaster().masterSettings;
                    master.workSlots = GlobalData.getInstance().getMaster().workSlots;
                    master.public_work_slots = GlobalData.getInstance().getMaster().public_work_slots;
                }
                SalonUtils.reloadModel(master);
                User currentUser = GlobalData.getInstance().getCurrentUser();
                if (currentUser != null && currentUser.getUserId() == master.id) {
                    GlobalData.getInstance().currentUser.onNext(master);
                }
                GlobalData.getInstance().setCurrentEmployee(master);
                if (callback != null)
                    callback.success(master, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                if (callback != null)
                    callback.failure(error);
            }
        };
        if (GlobalData.getInstance().getCurrentEmployee().isEmployee()) {
            api.putEmployee(GlobalData.getInstance().getCurrentEmployee().id, getSessionKey(), params, cb);
        } else {
            api.putMaster(getSessionKey(), params, cb);
        }
    }

    /**
     * Same single-field form update, always sent to the signed-in master's own profile; the
     * current employee is left as it is.
     */
    public void putMasterField(String field, String value, final Callback<Master> callback) {
        Map<String, String> params = ActiveQuery.newMap(false);
        params.put("master[" + field + "]", value);
        ApiProvider.getApi().putMaster(getSessionKey(), params, new ErrorCallback<Master>() {
            @Override
            public void success(Master master, final Response response) {
                AppUtils.hideProgress(false);
                if (master != null && master.smsSettings == null && GlobalData.getInstance().getMaster() != null) {
                    master.smsSettings = GlobalData.getInstance().getMaster().smsSettings;
                    master.masterSettings = GlobalData.getInstance().getMaster().masterSettings;
                    master.workSlots = GlobalData.getInstance().getMaster().workSlots;
                    master.public_work_slots = GlobalData.getInstance().getMaster().public_work_slots;
                }
                SalonUtils.reloadModel(master);
                User currentUser = GlobalData.getInstance().getCurrentUser();
                if (currentUser != null && currentUser.getUserId() == master.id) {
                    GlobalData.getInstance().currentUser.onNext(master);
                }
                if (callback != null)
                    callback.success(master, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                if (callback != null)
                    callback.failure(error);
            }
        });
    }

    /**
     * Sends the profile from a plain map. Phone and country code go only with a non-empty phone.
     * name_en, registration_status and is_employer go only when their keys exist. The other listed
     * keys are always added, as JSON null when missing from params. MasterProfileCallback handles
     * the reply.
     */
    public void putMasterProfile(Map<String, String> params, Callback<Master> callback) {
        final SalonsAPI api = ApiProvider.getApi();
        String phone;
        if (params.containsKey("phone")) {
            phone = AppUtils.orEmpty(params.get("phone"));
        } else {
            phone = null;
        }
        JsonObject masterObject = new JsonObject();
        if (!TextUtils.isEmpty(phone)) {
            masterObject.addProperty("phone", phone);
            masterObject.addProperty("country_code", params.get("country_code"));
        }
        masterObject.addProperty("website", params.get("website"));
        masterObject.addProperty("first_name", params.get("first_name"));
        masterObject.addProperty("last_name", params.get("last_name"));
        masterObject.addProperty("moiprofi_nickname", AppUtils.orEmpty(params.get("moiprofi_nickname")));
        masterObject.addProperty("address", params.get("address"));
        masterObject.addProperty("place_id", params.get("place_id"));
        if (params.containsKey("name_en")) {
            masterObject.addProperty("name_en", params.get("name_en"));
        }
        if (params.containsKey("registration_status")) {
            masterObject.addProperty("registration_status", params.get("registration_status"));
        }
        if (getContext() != null) {
            String id = ReferrerReceiver.getAdvertisingId(getContext());
            if (!TextUtils.isEmpty(id)) {
                masterObject.addProperty("advertising_id", id);
            }
        }
        if (params.containsKey("is_employer")) {
            masterObject.addProperty("is_employer", params.get("is_employer"));
        }
        JsonObject root = new JsonObject();
        root.add("master", masterObject);
        AppUtils.showProgress(false);
        api.putMaster(getSessionKey(), root, new MasterProfileCallback(this, callback, params));
    }

    /**
     * Stores the master locally, then uploads the cover with profile fields as multipart parts. A
     * Uri with no file path calls failure(null) and sends nothing. The reply is stored and made
     * GlobalData's master.
     */
    public void putMasterCover(Master master, Uri imageUri, final Callback<Master> callback) {
        saveUser(master);
        final SalonsAPI api = ApiProvider.getApi();
        Map<String, String> params = new HashMap<String, String>();
        params.put("master[phone]", AppUtils.orEmpty(master.getPhone()));
        params.put("master[website]", master.website);
        params.put("master[first_name]", master.first_name);
        params.put("master[last_name]", master.last_name);
        params.put("master[moiprofi_nickname]", AppUtils.orEmpty(master.moiprofi_nickname));
        params.put("master[address]", master.address);
        params.put("master[registration_status]", master.registration_status);
        params.put("master[email]", master.email);
        params.put("master[is_receive_sms]", master.is_receive_sms ? "true" : "false");
        params.put("master[about]", master.about);
        if (getContext() != null) {
            String id = ReferrerReceiver.getAdvertisingId(getContext());
            if (!TextUtils.isEmpty(id)) {
                params.put("master[advertising_id]", id);
            }
        }
        String path = AppUtils.getFilePath(getContext(), imageUri);
        if (path == null) {
            if (callback != null)
                callback.failure(null);
            return;
        }
        File file = new File(path);
        TypedFile cover = new TypedFile("application/octet-stream", file);
        api.putMasterCover(getSessionKey(), cover, params, new ErrorCallback<Master>() {
            @Override
            public void success(Master updatedMaster, final Response response) {
                SalonUtils.reloadModel(updatedMaster);
                GlobalData.getInstance().setMaster(updatedMaster);
                callback.success(updatedMaster, response);
                AppUtils.hideProgress(false);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
                super.failure(error);
            }
        });
    }

    /**
     * Works like putMasterCover for the avatar, without about. A path that points to a missing
     * file only logs and returns, so callback is not called.
     */
    public void putMasterAvatar(Master master, Uri imageUri, final Callback<Master> callback) {
        saveUser(master);
        final SalonsAPI api = ApiProvider.getApi();
        Map<String, String> params = new HashMap<String, String>();
        params.put("master[phone]", AppUtils.orEmpty(master.getPhone()));
        params.put("master[website]", master.website);
        params.put("master[first_name]", master.first_name);
        params.put("master[last_name]", master.last_name);
        params.put("master[moiprofi_nickname]", AppUtils.orEmpty(master.moiprofi_nickname));
        params.put("master[address]", master.address);
        params.put("master[registration_status]", master.registration_status);
        params.put("master[email]", master.email);
        params.put("master[is_receive_sms]", master.is_receive_sms ? "true" : "false");
        if (getContext() != null) {
            String id = ReferrerReceiver.getAdvertisingId(getContext());
            if (!TextUtils.isEmpty(id)) {
                params.put("master[advertising_id]", id);
            }
        }
        String path = AppUtils.getFilePath(getContext(), imageUri);
        if (path == null) {
            if (callback != null)
                callback.failure(null);
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            Log.d("RequestManager", "Cannot open avatar: " + imageUri.toString());
            return;
        }
        TypedFile avatar = new TypedFile("application/octet-stream", file);
        api.putMasterAvatar(getSessionKey(), avatar, params, new ErrorCallback<Master>() {
            @Override
            public void success(Master updatedMaster, final Response response) {
                AppUtils.hideProgress(false);
                SalonUtils.reloadModel(updatedMaster);
                GlobalData.getInstance().setMaster(updatedMaster);
                callback.success(updatedMaster, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        });
    }

    /**
     * Uploads the avatar file at avatarPath for the salon's employee masterId and stores the
     * employee the server returns.
     */
    public void putAvatar(int masterId, String avatarPath, final Callback<Master> callback) {
        TypedFile avatar = new TypedFile("application/octet-stream", new File(avatarPath));
        ApiProvider.getApi().putEmployeeAvatar(masterId, getSessionKey(), avatar, new ErrorCallback<Master>() {
            @Override
            public void success(Master master, final Response response) {
                AppUtils.hideProgress(false);
                SalonUtils.reloadModel(master);
                callback.success(master, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        });
    }

    /**
     * Blocking profile update that can also carry avatar and cover files. Each file is sent only
     * when its Uri resolves to an existing file. The reply takes the masterSettings object master
     * held before the call, is stored and made GlobalData's master. about is sent only when
     * master.id equals the signed-in master's id.
     */
    public void putMasterWithImages(Master master, Uri avatarUri, Uri coverUri) {
        final SalonsAPI api = ApiProvider.getApi();
        Map<String, String> params = new HashMap<String, String>();
        params.put("master[country_code]", master.country_code);
        params.put("master[website]", master.website);
        params.put("master[first_name]", master.first_name);
        params.put("master[last_name]", master.last_name);
        params.put("master[address]", master.address);
        params.put("master[registration_status]", master.registration_status);
        params.put("master[email]", master.email);
        params.put("master[is_receive_sms]", master.is_receive_sms ? "true" : "false");
        if (getContext() != null) {
            String id = ReferrerReceiver.getAdvertisingId(getContext());
            if (!TextUtils.isEmpty(id)) {
                params.put("master[advertising_id]", id);
            }
        }
        Place place = master.place;
        if (place != null) {
            params.put("master[place_id]", String.valueOf(place.id));
        }
        if (master.isEmployer() != null) {
            params.put("master[is_employer]", Boolean.toString(master.isEmployer()));
        }
        if (master.id == GlobalData.getInstance().getMaster().id) {
            params.put("master[about]", master.about);
        }
        if (master.isServiceOutsideAllowed() != null) {
            params.put("master[is_service_outside_allowed]", Boolean.toString(master.isServiceOutsideAllowed()));
        }
        params.put("master[loyalty_program_enabled]", Boolean.toString(master.loyalty_program_enabled));
        TypedFile avatarFile = null;
        if (avatarUri != null) {
            String avatarPath = AppUtils.getFilePath(getContext(), avatarUri);
            if (avatarPath != null) {
                File file = new File(avatarPath);
                if (file.exists()) {
                    avatarFile = new TypedFile("application/octet-stream", file);
                }
            }
        }
        TypedFile coverFile = null;
        if (coverUri != null) {
            String coverPath = AppUtils.getFilePath(getContext(), coverUri);
            if (coverPath != null) {
                File file = new File(coverPath);
                if (file.exists()) {
                    coverFile = new TypedFile("application/octet-stream", file);
                }
            }
        }
        MasterSettings masterSettings = master.masterSettings;
        Master result = api.putMaster(getSessionKey(), avatarFile, coverFile, params);
        result.masterSettings = masterSettings;
        SalonUtils.reloadModel(result);
        GlobalData.getInstance().setMaster(result);
    }

    /**
     * Updates one reminder setting. For the master target, push_text is sent and
     * enable_notification mirrors enable_push; other targets send sms_text. On success the setting
     * is replaced in the signed-in master's SmsSettings and the master is saved.
     */
    public void putSmsSetting(final SmsSetting setting, final Callback<SmsSetting> callback) {
        AppUtils.showProgress(false);
        final SalonsAPI api = ApiProvider.getApi();

        Map<String, String> params = new HashMap<>();
        params.put("remind_start_setting[target]", setting.target.name());
        params.put("remind_start_setting[period]", Integer.toString(setting.period));
        params.put("remind_start_setting[is_send_sms_by_android]", Boolean.toString(setting.is_send_sms_by_android));
        params.put("remind_start_setting[is_send_push_by_android]", Boolean.toString(setting.is_send_push_by_android));
        params.put("remind_start_setting[enable_push]", Boolean.toString(setting.enable_push));
        params.put("remind_start_setting[is_send_whatsapp_by_android]", Boolean.toString(setting.is_send_whatsapp_by_android));
        if (setting.target == SmsSetting.Target.master) {
            params.put("remind_start_setting[enable_notification]", Boolean.toString(setting.enable_push));
        }

        String text = setting.target == SmsSetting.Target.master ? setting.push_text : setting.sms_text;
        String name = setting.target == SmsSetting.Target.master ? "remind_start_setting[push_text]" : "remind_start_setting[sms_text]";
        params.put(name, text);

        api.putSmsNotificationSettings(getSessionKey(), params, new ErrorCallback<SmsSetting>() {
            @Override
            public void success(SmsSetting result, final Response response) {
                AppUtils.hideProgress(false);
                SmsSettings smsSettings = GlobalData.getInstance().getMaster() != null ? GlobalData.getInstance().getMaster().getSmsSettings() : null;
                if (smsSettings != null) {
                    smsSettings.replaceSetting(result);
                    GlobalData.getInstance().getMaster().save();
                }
                callback.success(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        });
    }

    /**
     * The reminder setting the server keeps for this period, or its default for a period not set
     * up yet.
     */
    public void getSmsSetting(int period, final Callback<SmsSetting> callback) {
        AppUtils.showProgress(false);
        ApiProvider.getApi().getSmsSetting(period, getSessionKey(), new ErrorCallback<SmsSetting>() {
            @Override
            public void success(SmsSetting result, final Response response) {
                AppUtils.hideProgress(false);
                callback.success(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        });
    }

    /**
     * Sends only the period of the global reminder settings.
     */
    public void updatePeriod(int period, final Callback<Object> callback) {
        AppUtils.showProgress(false);
        ApiProvider.getApi().putSmsPeriod(getSessionKey(), period, new ObjectRelayCallback(this, callback));
    }

    /**
     * Adds or updates the customer reminder for one period, sending only target and period. On
     * success it replaces the matching setting in the signed-in master's SmsSettings.
     */
    public void putCustomerSmsSetting(final int hoursOrDays, final Callback<SmsSetting> callback) {
        AppUtils.showProgress(false);
        final SalonsAPI api = ApiProvider.getApi();

        Map<String, String> params = new HashMap<String, String>();
        params.put("remind_start_setting[target]", SmsSetting.Target.customer.name());
        params.put("remind_start_setting[period]", Integer.toString(hoursOrDays));

        api.putSmsNotificationSettings(getSessionKey(), params, new ErrorCallback<SmsSetting>() {
            @Override
            public void success(SmsSetting result, final Response response) {
                AppUtils.hideProgress(false);
                SmsSettings smsSettings = GlobalData.getInstance().getMaster() != null ? GlobalData.getInstance().getMaster().getSmsSettings() : null;
                if (smsSettings != null) {
                    smsSettings.replaceSetting(result);
                    GlobalData.getInstance().getMaster().save();
                }
                callback.success(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        });
    }

    public void deleteCustomerSmsSetting(final int hoursOrDays, final Callback<SmsSetting> callback) {
        AppUtils.showProgress(false);
        final SalonsAPI api = ApiProvider.getApi();

        Map<String, String> params = new HashMap<String, String>();
        params.put("remind_start_setting[target]", SmsSetting.Target.customer.name());
        params.put("remind_start_setting[period]", Integer.toString(hoursOrDays));

        api.deleteSmsNotificationSettings(getSessionKey(), params, new ErrorCallback<SmsSetting>() {
            @Override
            public void success(SmsSetting result, final Response response) {
                AppUtils.hideProgress(false);
                SmsSettings smsSettings = GlobalData.getInstance().getMaster() != null ? GlobalData.getInstance().getMaster().getSmsSettings() : null;
                if (smsSettings != null) {
                    // Keys are the target name followed by the period, so hoursOrDays 24 gives
                    // "customer24". The setting is removed and the master saved only when that key
                    // exists.
                    String key = SmsSetting.Target.customer.name() + Integer.toString(hoursOrDays);
                    if (smsSettings.containsKey(key)) {
                        smsSettings.remove(smsSettings.findByKey(key));
                        GlobalData.getInstance().getMaster().save();
                    }
                }
                callback.success(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        });
    }

    /**
     * Reads all reminder settings. callback hears of a failure before SilentCallback's handling,
     * which shows a dialog only for a 401.
     */
    public void getMasterSmsSettings(final Callback<SmsSettings> callback) {
        final SalonsAPI api = ApiProvider.getApi();
        SilentCallback<SmsSettings> cb = new SilentCallback<SmsSettings>(null) {
            @Override
            public void success(SmsSettings smsSettings, final Response response) {
                AppUtils.hideProgress(false);
                callback.success(smsSettings, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
                super.failure(error);
            }
        };
        api.getMasterSmsSettings(getSessionKey(), cb);
    }

    /**
     * Creates the dispatch when its id is 0 and updates it otherwise. For a new one, the "id" and
     * "masterdId" keys are removed from the JSON. The reply is tied to the signed-in master and
     * saved.
     */
    public void saveSmsDispatch(SmsDispatch dispatch, final Callback<SmsDispatch> callback) {
        AppUtils.showProgress(false);
        JsonElement element = GsonFactory.getGson().toJsonTree(dispatch);
        JsonObject root = new JsonObject();
        if (dispatch.id == 0) {
            element.getAsJsonObject().remove("id");
            element.getAsJsonObject().remove("masterdId");
        }
        root.add("sms_distribution_template", element);
        final SalonsAPI api = ApiProvider.getApi();
        ErrorCallback<SmsDispatch> cb = new ErrorCallback<SmsDispatch>() {
            @Override
            public void success(SmsDispatch result, final Response response) {
                AppUtils.hideProgress(false);
                // GlobalData must hold a master when the reply arrives.
                result.masterId = GlobalData.getInstance().getMaster().id;
                result.save();
                callback.success(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };
        int id = dispatch.id;
        if (id == 0) {
            api.postSmsDispatch(getSessionKey(), root, cb);
        } else {
            api.putSmsDispatch(id, getSessionKey(), root, cb);
        }
    }

    /**
     * Makes the stored payment methods match the reply. Each received method is saved, and stored
     * methods whose id was not received are deleted. Example: stored ids 1 and 2 with received ids
     * 2 and 3 save 2 and 3 and delete 1. silent suppresses both the progress indicator and the
     * error dialog.
     */
    public void getPaymentMethods(final Callback<List<PaymentMethod>> callback, final boolean silent) {
        final SalonsAPI api = ApiProvider.getApi();

        if (!silent) {
            AppUtils.showProgress(false);
        }

        ErrorCallback<List<PaymentMethod>> cb = new ErrorCallback<List<PaymentMethod>>() {
            @Override
            public void success(List<PaymentMethod> paymentMethods, final Response response) {
                List<PaymentMethod> cachedPaymentMethods = SalonUtils.getPaymentMethods();
                for (final PaymentMethod paymentMethod : paymentMethods) {
                    paymentMethod.save();

                    PaymentMethod deletePaymentMethod = AppUtils.findFirst(cachedPaymentMethods, new Predicate<PaymentMethod>() {
                        @Override
                        public boolean apply(PaymentMethod cachedPaymentMethod) {
                            return cachedPaymentMethod.id == paymentMethod.id;
                        }
                    });
                    if (deletePaymentMethod != null)
                        cachedPaymentMethods.remove(deletePaymentMethod);
                }

                for (PaymentMethod paymentMethod : cachedPaymentMethods) {
                    paymentMethod.delete();
                }

                AppUtils.hideProgress(false);
                callback.success(paymentMethods, response);
            }

            @Override
            public void failure(RetrofitError error) {
                if (!silent) {
                    super.failure(error);
                }
                callback.failure(error);
            }
        };

        if (SalonApp.instance.isMaster()) {
            api.getPaymentMethods(getSessionKey(), cb);
        } else {
            api.getPaymentMethodsCustomer(getSessionKey(), cb);
        }
    }

    /**
     * Loads a page of payments. A payment whose status is neither "new" nor "pending" is saved and
     * returned. A new or pending payment is saved and returned only when
     * PaymentLauncher.isSamePayment matches it to a stored new or pending payment; the rest are
     * dropped without saving. Example: "paid" is kept, while an unmatched "new" is dropped.
     */
    public void getPayments(int page, int perPage, final Callback<List<Payment>> callback) {
        final SalonsAPI api = ApiProvider.getApi();
        AppUtils.showProgress(false);

        ErrorCallback<PaymentPaginationResult> cb = new ErrorCallback<PaymentPaginationResult>() {
            @Override
            public void success(PaymentPaginationResult paymentPaginationResult, final Response response) {
                AppUtils.hideProgress(false);
                // LIKE without wildcards matches the exact status, ignoring ASCII case.
                final List<Payment> knownPayments = ActiveQuery.from(Payment.class).where("Status LIKE ? OR Status LIKE ?", "new", "pending").execute();
                ArrayList<Payment> result = new ArrayList<>();
                for (final Payment receivedPayment : paymentPaginationResult.service_payments) {
                    // pending payments are kept only when they are already known locally
                    if (!receivedPayment.status.equals("new") &&
                            !receivedPayment.status.equals("pending") ||
                            AppUtils.findFirst(knownPayments, new Predicate<Payment>() {
                                @Override
                                public boolean apply(Payment payment) {
                                    return PaymentLauncher.isSamePayment(receivedPayment, payment);
                                }
                            }) != null) {

                        receivedPayment.save();
                        result.add(receivedPayment);
                    }
                }
                callback.success(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };

        if (SalonApp.instance.isMaster()) {
            api.getPaymentsPagination(getSessionKey(), true, page, perPage, null, null, cb);
        } else {
            api.getPaymentsPaginationCustomer(getSessionKey(), true, page, perPage, null, null, cb);
        }
    }

    /**
     * Fetches the whole TelleTix offer list without paging and makes the stored list match it.
     * Stored offers missing from the reply are deleted and every received offer is saved, both in
     * one transaction.
     */
    public void getTelleTix(final Callback<ArrayList<PartnerOffer>> callback) {
        final SalonsAPI api = ApiProvider.getApi();

        Map<String, String> map = new HashMap<>();
        map.put("session_key", getSessionKey());
        map.put("paginate", "false");

        api.getTelleTix(map, new ErrorCallback<ArrayList<PartnerOffer>>() {
            @Override
            public void success(ArrayList<PartnerOffer> telleTix, Response response) {
                AppUtils.hideProgress(false);

                final List<PartnerOffer> storedTelleTix = SalonUtils.getTelleTix();
                for (final PartnerOffer partnerOffer : telleTix) {
                    PartnerOffer deleteOffer = AppUtils.findFirst(storedTelleTix, new Predicate<PartnerOffer>() {
                        @Override
                        public boolean apply(PartnerOffer storedOffer) {
                            return storedOffer.id == partnerOffer.id;
                        }
                    });
                    if (deleteOffer != null)
                        storedTelleTix.remove(deleteOffer);
                }

                ActiveAndroid.beginTransaction();
                for (PartnerOffer offer : storedTelleTix) {
                    offer.delete();
                }

                SalonUtils.saveAll(telleTix);
                ActiveAndroid.setTransactionSuccessful();
                ActiveAndroid.endTransaction();

                callback.success(telleTix, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        });
    }

    /**
     * Loads free slots for one day. In the customer app it returns at once and callback is never
     * called. masterId -1 asks for the current employee's or the own slots through the day
     * endpoints. Any other masterId sends a map with the date and, unless ignoreSlotId is NO_ID,
     * ignore_event_ids[].
     */
    public void getFreeSlots(final int masterId, final int ignoreSlotId, final Date day, final Callback<ArrayList<Integer>> callback) {
        if (SalonApp.instance.isCustomer()) {
            return;
        }

        final SalonsAPI api = ApiProvider.getApi();

        SilentCallback<ArrayList<Integer>> cb = new SilentCallback<ArrayList<Integer>>(null) {
            @Override
            public void success(ArrayList<Integer> freeSlots, final Response response) {
                AppUtils.hideProgress(false);
                callback.success(freeSlots, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };

        if (masterId == -1) {
            if (GlobalData.getInstance().getCurrentEmployee().isEmployee()) {
                api.getFreeSlotsEmployee(GlobalData.getInstance().getCurrentEmployee().id, AppUtils.formatDate(day), getSessionKey(), cb);
            } else {
                api.getFreeSlotsMaster(AppUtils.formatDate(day), getSessionKey(), cb);
            }
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("date", AppUtils.formatDate(day));
            params.put("session_key", getSessionKey());
            if (ignoreSlotId != CountryData.NO_ID)
                params.put("ignore_event_ids[]", Integer.toString(ignoreSlotId));

            if (GlobalData.getInstance().getCurrentEmployee().isEmployee()) {
                api.getFreeSlotsEmployee(GlobalData.getInstance().getCurrentEmployee().id, masterId, params, cb);

            } else {
                api.getFreeSlotsMaster(masterId, params, cb);
            }
        }
    }

    /**
     * Loads free slots by duration over a period. In the customer app with no employee chosen, a
     * positive masterId asks that master and otherwise serviceId is used; with an employee chosen,
     * that employee is asked. The customer app sends ignoreSlotId only when it is positive. The
     * master app sends it unless it is NO_ID and picks the endpoint from a positive masterId and
     * whether the current employee is an employee.
     */
    public void getFreeSlotsByDuration(final int masterId, final int serviceId, final int ignoreSlotId, final Date from, final Date to, final float duration,
                                       final ArrayList<Integer> sids, final Callback<Map<Date, ArrayList<Integer>>> callback) {
        final SalonsAPI api = ApiProvider.getApi();
        SilentCallback<Map<Date, ArrayList<Integer>>> cb = new SilentCallback<Map<Date, ArrayList<Integer>>>(null) {
            @Override
            public void success(Map<Date, ArrayList<Integer>> freeSlots, final Response response) {
                AppUtils.hideProgress(false);
                callback.success(freeSlots, response);
                AppUtils.hideProgress(true);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };

        if (SalonApp.instance.isCustomer()) {
            ArrayList<Integer> ignoreSlotIds = null;
            if (ignoreSlotId > 0) {
                ignoreSlotIds = new ArrayList<>();
                ignoreSlotIds.add(ignoreSlotId);
            }
            if (GlobalData.getInstance().getCurrentEmployee() == null) {

                String fromStr = AppUtils.formatDate(from);
                String toStr = AppUtils.formatDate(to);

                String sessionKey = getSessionKey();

                if (masterId > 0) {
                    api.getFreeSlotsCustomerByDurationForPeriod(masterId, fromStr, toStr, duration, sessionKey, ignoreSlotIds, sids, cb);
                } else {
                    api.getFreeSlotsCustomerMasterByDurationForPeriod(serviceId, fromStr, toStr, duration, sessionKey, ignoreSlotIds, sids, cb);
                }
            } else {
                api.getFreeSlotsCustomerEmployeeByDurationForPeriod(GlobalData.getInstance().getCurrentEmployee().id,
                        AppUtils.formatDate(from), AppUtils.formatDate(to), duration, getSessionKey(), ignoreSlotIds, sids, cb);
            }
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("session_key", getSessionKey());
            params.put("from", AppUtils.formatDate(from));
            params.put("to", AppUtils.formatDate(to));
            params.put("duration", Float.toString(duration));
            if (ignoreSlotId != CountryData.NO_ID) {
                params.put("ignore_event_ids[]", Integer.toString(ignoreSlotId));
            }
            boolean employee = GlobalData.getInstance().getCurrentEmployee().isEmployee();
            if (masterId > 0) {
                if (employee) {
                    api.getFreeSlotsEmployeeByDurationForPeriod(GlobalData.getInstance().getCurrentEmployee().id, masterId,
                            params, cb);
                } else {
                    api.getFreeSlotsMasterByDurationForPeriod(masterId, params, cb);
                }
            } else {
                if (employee) {
                    api.getFreeSlotsEmployeeByDurationForPeriod(GlobalData.getInstance().getCurrentEmployee().id,
                            params, cb);
                } else {
                    api.getFreeSlotsMasterByDurationForPeriod(params, cb);
                }
            }
        }
    }

    /**
     * Loads public slots by duration. The employee endpoint is used only when masterId is positive
     * and a stored master with that id is an employee. Otherwise the signed-in master's endpoint
     * is used and masterId is not sent.
     */
    public void getPublicSlotsByDuration(final int masterId, final int ignoreSlotId, final Date from, final Date to,
                                         final float duration, final Callback callback) {
        final SalonsAPI api = ApiProvider.getApi();

        MapLoadingCallback cb = new MapLoadingCallback(this, callback);

        Map<String, String> params = new HashMap<String, String>();
        params.put("session_key", getSessionKey());
        params.put("from", AppUtils.formatDate(from));
        params.put("to", AppUtils.formatDate(to));
        params.put("duration", Float.toString(duration));

        if (ignoreSlotId != CountryData.NO_ID) {
            params.put("ignore_event_ids[]", Integer.toString(ignoreSlotId));
        }
        Master localMaster = null;
        if (masterId > 0) {
            localMaster = SalonUtils.getMasterById(masterId);
        }
        if (masterId >= 0 && localMaster != null && localMaster.isEmployee()) {
            api.getPublicSlotsEmployeeByDurationForPeriod(masterId, params, cb);
        } else {
            api.getPublicSlotsMasterByDurationForPeriod(params, cb);
        }
    }

    /**
     * The target master is fixed when the call starts, so switching employee while the request
     * runs does not change how the reply is tagged. Each returned day is tagged with that master's
     * id and saved.
     */
    public void getSchedule(final Date from, final Date to, boolean showProgress, final Callback<ArrayList<ScheduleSlots>> callback) {
        if (showProgress)
            AppUtils.showProgress(false);
        final Master master = ActiveQuery.isEmployer() ? GlobalData.getInstance().getCurrentEmployee() : GlobalData.getInstance().getMaster();
        final SalonsAPI api = ApiProvider.getApi();

        Callback<ArrayList<ScheduleSlots>> cb = new ErrorCallback<ArrayList<ScheduleSlots>>() {
            @Override
            public void success(final ArrayList<ScheduleSlots> daySchedules, final Response response) {
                AppUtils.hideProgress(false);
                for (ScheduleSlots daySchedule : daySchedules) {
                    daySchedule.masterId = master.id;
                    ActiveQuery.from(ScheduleSlots.class).where("Date=? AND MasterId=?", daySchedule.day.getTime(), master.id).execute();
                    daySchedule.save();
                }
                callback.success(daySchedules, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };
        if (!master.isEmployee()) {
            api.getSchedule(getSessionKey(), AppUtils.formatDate(from), AppUtils.formatDate(to), cb);
        } else {
            api.getScheduleEmployee(getSessionKey(), master.id, AppUtils.formatDate(from), AppUtils.formatDate(to), cb);
        }
    }

    /**
     * Uses the own schedule endpoint when no master is signed in or masterId is the signed-in
     * master's, and the employee endpoint otherwise. Returned days are tagged with masterId.
     */
    public void getScheduleForMaster(final Date from, final Date to, final int masterId, boolean showProgress, final Callback<ArrayList<ScheduleSlots>> callback) {
        if (showProgress)
            AppUtils.showProgress(false);
        final SalonsAPI api = ApiProvider.getApi();

        ErrorCallback<ArrayList<ScheduleSlots>> cb = new ErrorCallback<ArrayList<ScheduleSlots>>() {
            @Override
            public void success(final ArrayList<ScheduleSlots> daySchedules, final Response response) {
                AppUtils.hideProgress(false);
                for (ScheduleSlots daySchedule : daySchedules) {
                    daySchedule.masterId = masterId;
                    ActiveQuery.from(ScheduleSlots.class).where("Date=? AND MasterId=?", daySchedule.day.getTime(), masterId).execute();
                    daySchedule.save();
                }
                callback.success(daySchedules, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };
        if (GlobalData.getInstance().getMaster() == null || GlobalData.getInstance().getMaster().id == masterId) {
            api.getSchedule(getSessionKey(), AppUtils.formatDate(from), AppUtils.formatDate(to), cb);
        } else {
            api.getScheduleEmployee(getSessionKey(), masterId, AppUtils.formatDate(from), AppUtils.formatDate(to), cb);
        }
    }

    /**
     * Asynchronous form of putContact. Unlike it, legal_name comes from contact.legal_name and
     * is_blocked is not sent. The reply is marked as a contact-list entry and stored before
     * callback gets it.
     */
    public void putContactWithCallback(final Contact contact, final Callback<Contact> callback) {
        AppUtils.showProgress(false);
        final SalonsAPI api = ApiProvider.getApi();
        TypedFile avatarFile = null;
        if (!AppUtils.isBlank(contact.avatar)) {
            File file = new File(AppUtils.getFilePath(getContext(), contact.getAvatarUri()));
            if (file.exists()) {
                avatarFile = new TypedFile("application/octet-stream", file);
            }
        }
        EventLogger.instance.log("Contact", "putContact");
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put("session_key", getSessionKey());

            if (avatarFile != null) {
                params.put("contact[name]", contact.getName());
                params.put("contact[legal_name]", contact.legal_name);
                params.put("contact[phone]", AppUtils.orEmpty(contact.phone));
                params.put("contact[country_code]", contact.country_code);
                params.put("contact[note]", contact.note);
                params.put("contact[email]", !AppUtils.isBlank(contact.email) ? contact.email : "");
                params.put("contact[birthday]", contact.birthday != null ? AppUtils.formatDate(contact.birthday) : null);
                params.put("contact[is_excluded_from_loyalty_program]", Boolean.toString(contact.is_excluded_from_loyalty_program));

                api.putContact(contact.id, params, avatarFile, new ErrorCallback<Contact>() {

                    @Override
                    public void failure(RetrofitError error) {
                        super.failure(error);
                        EventLogger.instance.log("Contact", "putContact fail");
                        callback.failure(error);
                    }

                    @Override
                    public void success(Contact updatedContact, final Response response) {
                        AppUtils.hideProgress(false);
                        EventLogger.instance.log("Contact", "putContact success id=" + updatedContact.id);
                        updatedContact.isFromContactList = true;
                        SalonUtils.reloadModel(updatedContact);
                        callback.success(updatedContact, response);
                    }
                });
            } else {
                JsonObject root = new JsonObject();
                JsonObject c = new JsonObject();
                c.addProperty("name", contact.getName());
                c.addProperty("legal_name", contact.legal_name);
                c.addProperty("phone", AppUtils.orEmpty(contact.phone));
                c.addProperty("country_code", contact.country_code);
                c.addProperty("note", contact.note);
                c.addProperty("email", !AppUtils.isBlank(contact.email) ? contact.email : "");
                c.addProperty("birthday", contact.birthday != null ? AppUtils.formatDate(contact.birthday) : null);
                c.addProperty("is_excluded_from_loyalty_program", Boolean.toString(contact.is_excluded_from_loyalty_program));
                c.addProperty("note", contact.note);
                root.add("contact", c);

                api.putContact(contact.id, params, root, new ErrorCallback<Contact>() {

                    @Override
                    public void failure(RetrofitError error) {
                        super.failure(error);
                        EventLogger.instance.log("Contact", "putContact fail");
                        callback.failure(error);
                    }

                    @Override
                    public void success(Contact result, final Response response) {
                        AppUtils.hideProgress(false);
                        EventLogger.instance.log("Contact", "putContact success id=" + result.id);
                        result.isFromContactList = true;
                        SalonUtils.reloadModel(result);
                        callback.success(result, response);
                    }
                });
            }
        }
    }

    /**
     * Blocking delete on the server, followed by a soft delete here: the local row stays, marked
     * inactive and outside the contact list. The method always returns null.
     */
    public Object deleteContact(Contact contact) {
        final SalonsAPI api = ApiProvider.getApi();
        EventLogger.instance.log("Contact", "deleteContact id=" + contact.id);
        api.deleteContact(contact.id, getSessionKey());
        contact.isFromContactList = false;
        contact.active = false;
        contact.save();
        return null;
    }

    /**
     * Saves work slots for GlobalData's current employee.
     */
    public void saveCurrentWorkSlots(WorkSlots workSlots, final Callback<WorkSlots> callback) {
        saveCurrentWorkSlots(GlobalData.getInstance().getCurrentEmployee(), workSlots, callback);
    }

    /**
     * Sends work slots under "work_slots" to the own or the employee endpoint. The reply is put on
     * master, which is then saved.
     */
    public void saveCurrentWorkSlots(final Master master, final WorkSlots workSlots, final Callback<WorkSlots> callback) {
        AppUtils.showProgress(false);

        final SalonsAPI api = ApiProvider.getApi();
        Gson gson = GsonFactory.getGson();
        JsonObject root = new JsonObject();
        root.add("work_slots", gson.toJsonTree(workSlots));

        Callback<WorkSlots> cb = new ErrorCallback<WorkSlots>() {
            @Override
            public void success(WorkSlots savedWorkSlots, final Response response) {
                AppUtils.hideProgress(false);
                if (master != null) {
                    master.workSlots = savedWorkSlots;
                    master.save();
                }
                if (callback != null)
                    callback.success(savedWorkSlots, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                if (callback != null)
                    callback.failure(error);
            }
        };

        if (!master.isEmployee()) {
            api.postWorkSlots(getSessionKey(), root, cb);
        } else {
            api.postWorkSlotsEmployee(master.id, getSessionKey(), root, cb);
        }
    }

    public void getCurrentWorkSlots(final Callback<WorkSlots> callback) {
        getWorkSlots(GlobalData.getInstance().getCurrentEmployee(), callback);
    }

    /**
     * Loads work slots and puts them on master, which is then stored through
     * SalonUtils.reloadModel. onLoginResult depends on this call to deliver a master only after
     * its slots have arrived.
     */
    public void getWorkSlots(final Master master, final Callback<WorkSlots> callback) {
        final SalonsAPI api = ApiProvider.getApi();

        SilentCallback<WorkSlots> cb = new SilentCallback<WorkSlots>(null) {

            @Override
            public void success(WorkSlots workSlots, final Response response) {
                AppUtils.hideProgress(false);
                if (master != null) {
                    master.workSlots = workSlots;
                    SalonUtils.reloadModel(master);
                }
                if (callback != null)
                    callback.success(workSlots, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                if (callback != null)
                    callback.failure(error);
            }
        };

        if (!master.isEmployee()) {
            api.getWorkSlots(getSessionKey(), cb);
        } else {
            api.getWorkSlotsEmployee(master.id, getSessionKey(), cb);
        }
    }

    public void getCurrentFixedSlots(final Callback<FixedSlots> callback) {
        getFixedSlots(GlobalData.getInstance().getCurrentEmployee(), callback);
    }

    public void saveCurrentFixedSlots(FixedSlots fixedSlots, final Callback<FixedSlots> callback) {
        putFixedSlots(GlobalData.getInstance().getCurrentEmployee(), fixedSlots, callback);
    }

    /**
     * Fixed slots live in the master's public_work_slots field, which is saved after a successful
     * load.
     */
    public void getFixedSlots(final Master master, final Callback<FixedSlots> callback) {
        final SalonsAPI api = ApiProvider.getApi();

        SilentCallback<FixedSlots> cb = new SilentCallback<FixedSlots>(null) {

            @Override
            public void success(FixedSlots fixedSlots, final Response response) {
                AppUtils.hideProgress(false);
                if (master != null) {
                    master.public_work_slots = fixedSlots;
                    master.save();
                }
                if (callback != null)
                    callback.success(fixedSlots, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                if (callback != null)
                    callback.failure(error);
            }
        };

        if (!master.isEmployee()) {
            api.getFixedSlots(getSessionKey(), cb);
        } else {
            api.getFixedSlotsEmployee(master.id, getSessionKey(), cb);
        }
    }

    /**
     * A null fixedSlots is sent as an empty FixedSlots object.
     */
    public void putFixedSlots(final Master master, FixedSlots fixedSlots, final Callback<FixedSlots> callback) {
        AppUtils.showProgress(false);

        final SalonsAPI api = ApiProvider.getApi();
        Gson gson = GsonFactory.getGson();
        JsonObject root = new JsonObject();
        root.add("public_work_slots", gson.toJsonTree(fixedSlots == null ? new FixedSlots() : fixedSlots));

        Callback<FixedSlots> cb = new ErrorCallback<FixedSlots>() {
            @Override
            public void success(FixedSlots savedFixedSlots, final Response response) {
                AppUtils.hideProgress(false);
                if (master != null) {
                    master.public_work_slots = savedFixedSlots;
                    master.save();
                }
                if (callback != null)
                    callback.success(savedFixedSlots, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                if (callback != null)
                    callback.failure(error);
            }
        };

        if (!master.isEmployee()) {
            api.putFixedSlots(getSessionKey(), root, cb);
        } else {
            api.putFixedSlotsEmployee(master.id, getSessionKey(), root, cb);
        }
    }

    /**
     * With no session key, the overload without a key is used.
     */
    public void getMasterKinds(final Callback<List<MasterKind>> callback) {
        final SalonsAPI api = ApiProvider.getApi();
        SilentCallback<List<MasterKind>> cb = new SilentCallback<List<MasterKind>>(null) {
            @Override
            public void success(List<MasterKind> masterKinds, final Response response) {
                AppUtils.hideProgress(false);
                callback.success(masterKinds, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
                super.failure(error);
            }
        };
        if (TextUtils.isEmpty(getSessionKey())) {
            api.getMasterKinds(cb);
        } else {
            api.getMasterKinds(getSessionKey(), cb);
        }
    }

    /**
     * Saves every received group and deletes stored groups whose id was not received.
     */
    public void getMasterKindsGroups(final Callback<List<ProfGroup>> callback) {
        final SalonsAPI api = ApiProvider.getApi();
        SilentCallback<List<ProfGroup>> cb = new SilentCallback<List<ProfGroup>>(null) {
            @Override
            public void success(List<ProfGroup> prof_groups, final Response response) {
                AppUtils.hideProgress(false);
                final List<ProfGroup> existingGroups = SalonUtils.getProfGroups();
                for (final ProfGroup group : prof_groups) {
                    ProfGroup markedForDelete = AppUtils.findFirst(existingGroups, new Predicate<ProfGroup>() {
                        @Override
                        public boolean apply(ProfGroup profGroup) {
                            return profGroup.id == group.id;
                        }
                    });
                    if (markedForDelete != null)
                        existingGroups.remove(markedForDelete);
                    group.save();
                }
                for (final ProfGroup group : existingGroups) {
                    group.delete();
                }
                callback.success(prof_groups, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
                super.failure(error);
            }
        };
        api.getMasterKindsGroups(getSessionKey(), cb);
    }

    /**
     * session_key is added to the caller's map, so that map is changed.
     */
    public void getInviteText(Map<String, String> params, final Callback<Object> callback) {
        AppUtils.showProgress(false);
        final SalonsAPI api = ApiProvider.getApi();
        params.put("session_key", getSessionKey());
        ErrorCallback<Object> cb = new ErrorCallback<Object>() {
            @Override
            public void success(Object o, final Response response) {
                AppUtils.hideProgress(false);
                if (callback != null)
                    callback.success(o, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };

        if (SalonApp.instance.isCustomer()) {
            api.getCustomerInviteText(params, cb);
        } else {
            api.getMasterInviteText(params, cb);
        }
    }

    /**
     * Both flags are sent as true. The recommendations are passed to
     * ImagePicker.setRecommendations before callback gets them.
     */
    public void getMarketplaceStatus(final Callback<MPRecommendations> callback) {
        ApiProvider.getApi().getMarketplaceStatus(getSessionKey(), true, true, new ErrorCallback<MPRecommendations>() {
            @Override
            public void success(MPRecommendations recommendations, final Response response) {
                AppUtils.hideProgress(false);
                ImagePicker.setRecommendations(recommendations);
                callback.success(recommendations, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        });
    }

    /**
     * Loads one page of marketplace contacts. name must not be null; an empty name sends no name
     * filter. The contacts in the reply are replaced in place with the output of
     * ImagePicker.convertList using ContactIdMapper, so callback receives them inside the same
     * result object.
     */
    public void getMarketplaceContactsPage(int page, String name, final Callback<ContactsResult> callback) {
        SalonsAPI api = ApiProvider.getApi();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("paginate", String.valueOf(true));
        params.put("page", String.valueOf(page));
        params.put("session_key", getSessionKey());
        if (!name.isEmpty())
            params.put("name", name);
        api.getFromMPContactsMasterWithPagination(params, new SilentCallback<ContactsResult>(null) {
            @Override
            public void success(ContactsResult result, final Response response) {
                AppUtils.hideProgress(false);
                ArrayList<Contact> receivedContacts = new ArrayList<Contact>(result.contacts);
                result.contacts.clear();
                result.contacts.addAll(ImagePicker.convertList(ContactIdMapper.INSTANCE, receivedContacts, Contact.class));
                callback.success(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        });
    }

    /**
     * Same paging and in-place conversion as getMarketplaceContactsPage, for passive contacts.
     */
    public void getPassiveContactsPage(int page, String name, final Callback<ContactsResult> callback) {
        SalonsAPI api = ApiProvider.getApi();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("paginate", String.valueOf(true));
        params.put("page", String.valueOf(page));
        params.put("session_key", getSessionKey());
        if (!name.isEmpty())
            params.put("name", name);
        api.getPassiveContactsMasterWithPagination(params, new SilentCallback<ContactsResult>(null) {
            @Override
            public void success(ContactsResult result, final Response response) {
                AppUtils.hideProgress(false);
                ArrayList<Contact> receivedContacts = new ArrayList<Contact>(result.contacts);
                result.contacts.clear();
                result.contacts.addAll(ImagePicker.convertList(ContactIdMapper.INSTANCE, receivedContacts, Contact.class));
                callback.success(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        });
    }

    /**
     * Creates a contact with an optional photo. The avatar is loaded with
     * ImageLoader.loadImageSync, which blocks the calling thread, then scaled to fit 300 by 300
     * and written to the shared "sent" file. A photo that cannot be loaded or written is logged,
     * and the contact is sent without it. silent skips the error dialog.
     */
    public void postContactWithPhoto(final Contact contact, final Callback<Contact> callback, final boolean silent, final boolean is_need_sms) {

        final Map<String, String> params = ActiveQuery.newMap(false);
        params.put("contact[name]", contact.getName());
        params.put("contact[phone]", AppUtils.orEmpty(contact.phone));
        params.put("session_key", getSessionKey());
        params.put("is_need_sms", String.valueOf(is_need_sms));

        if (contact.birthday != null) {
            params.put("contact[birthday]", AppUtils.formatDate(contact.birthday));
        }
        params.put("contact[email]", contact.email);
        final SalonsAPI api = ApiProvider.getApi();

        TypedFile photo = null;
        if (!AppUtils.isBlank(contact.avatar)) {
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(contact.avatar, (ImageSize) null, (DisplayImageOptions) null);
            if (bitmap != null) {
                try {
                    // scaleBitmap returns null only for a null or zero-sized bitmap, so a loaded
                    // bitmap always yields a scaled one.
                    Bitmap scaled = scaleBitmap(bitmap, 300.0F, true);
                    if (scaled != null) {
                        photo = new TypedFile("application/octet-stream", saveBitmapToFile(scaled));
                    }
                } catch (Exception exc) {
                    // Errors here, such as those from saveBitmapToFile, are logged and recorded,
                    // and the contact is still sent without a photo.
                    Log.e("RequestManager", "Cannot open avatar: " + contact.avatar);
                    FirebaseCrashlytics.getInstance().recordException(exc);
                }
            }
        }
        EventLogger.instance.log("Contact", "postContact");
        api.postContact(params, photo, new ErrorCallback<Contact>() {

            @Override
            public void failure(RetrofitError error) {
                EventLogger.instance.log("Contact", "postContact fail");
                if (!silent) {
                    super.failure(error);
                }
                if (callback != null) {
                    callback.failure(error);
                }
            }

            @Override
            public void success(Contact result, Response response) {
                AppUtils.hideProgress(false);
                EventLogger.instance.log("Contact", "postContact success id=" + result.getId());
                result.isFromContactList = true;
                SalonUtils.reloadModel(result);
                if (callback != null) {
                    callback.success(result, response);
                }
            }
        });
    }

    /**
     * Blocking contact creation with the same photo handling as postContactWithPhoto. It also
     * sends the note, the loyalty flag, and country_code when non-empty. The reply is marked as a
     * contact-list entry and stored.
     */
    public Contact postContact(Contact contact, boolean isNeedSms) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("contact[name]", contact.getName());
        params.put("contact[phone]", AppUtils.orEmpty(contact.phone));
        if (!TextUtils.isEmpty(contact.country_code)) {
            params.put("contact[country_code]", contact.country_code);
        }
        params.put("contact[note]", contact.note);
        params.put("session_key", getSessionKey());
        params.put("is_need_sms", String.valueOf(isNeedSms));
        params.put("contact[is_excluded_from_loyalty_program]", Boolean.toString(contact.is_excluded_from_loyalty_program));
        if (contact.birthday != null) {
            params.put("contact[birthday]", AppUtils.formatDate(contact.birthday));
        }
        params.put("contact[email]", contact.email);
        final SalonsAPI api = ApiProvider.getApi();

        TypedFile photo = null;
        if (!AppUtils.isBlank(contact.avatar)) {
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(contact.avatar, (ImageSize) null, (DisplayImageOptions) null);
            if (bitmap != null) {
                try {
                    Bitmap scaled = scaleBitmap(bitmap, 300.0F, true);
                    if (scaled != null) {
                        photo = new TypedFile("application/octet-stream", saveBitmapToFile(scaled));
                    }
                } catch (Exception exc) {
                    Log.e("RequestManager", "Cannot open avatar: " + contact.avatar);
                    FirebaseCrashlytics.getInstance().recordException(exc);
                }
            }
        }
        EventLogger.instance.log("Contact", "postContact");
        Contact result = api.postContact(params, photo);
        result.isFromContactList = true;
        SalonUtils.reloadModel(result);
        return result;
    }

    /**
     * Scales the image to fit a coeff by coeff box and keeps its aspect ratio; smaller images are
     * scaled up. Example with coeff 300: 1200 by 800 gives factor min(0.25, 0.375) = 0.25 and a
     * result of 300 by 200. 150 by 100 gives factor 2 and also 300 by 200. Null or zero-sized
     * input returns null.
     */
    public static Bitmap scaleBitmap(Bitmap bm, float coeff, boolean filter) {
        if (bm == null || bm.getWidth() == 0 || bm.getHeight() == 0)
            return null;

        int width = bm.getWidth();
        int height = bm.getHeight();

        float value = Math.min(coeff / width, coeff / height);

        int newWidth = Math.round(value * width);
        int newHeight = Math.round(value * height);

        bm = Bitmap.createScaledBitmap(bm, newWidth, newHeight, filter);

        return bm;
    }

    /**
     * Writes the bitmap as PNG to one fixed file named "sent" in the app's external files
     * directory, so each call overwrites the last. PNG is lossless and ignores the quality
     * argument of 0. A null bitmap leaves an empty file. Write errors are only printed, and the
     * file is still returned.
     */
    public final File saveBitmapToFile(Bitmap bitmap) {
        File file = new File(getContext().getExternalFilesDir(null), "sent");
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] bytes = new byte[0];
        if (bitmap != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            bytes = bos.toByteArray();
        }
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            stream.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null)
                    stream.close();
            } catch (Exception ignored) {
            }
        }
        return file;
    }

    /**
     * Blocking lookup of a customer by phone. A found customer is stored as a contact-list entry,
     * then created as a contact through postContact without SMS. The looked-up object is returned,
     * not postContact's reply.
     */
    public Contact getCustomerByPhone(String phone) {
        final Map<String, String> params = new HashMap<String, String>();

        final SalonsAPI api = ApiProvider.getApi();

        params.put("session_key", getSessionKey());
        params.put("phone", AppUtils.orEmpty(phone));
        EventLogger.instance.log("Contact", "getCustomerByPhone phone=" + phone);
        Contact customer = api.getCustomerByPhone(params);
        if (customer != null) {
            customer.isFromContactList = true;
            SalonUtils.reloadModel(customer);
            getInstance().postContact(customer, false);
        }
        return customer;
    }

    /**
     * params hold old_password, new_password and new_password_confirmation. The server answers
     * with the new session_key.
     */
    public void changePassword(Map<String, String> params, final Callback<Object> callback) {
        AppUtils.showProgress(false);
        final SalonsAPI api = ApiProvider.getApi();
        ErrorCallback<Object> cb = new ObjectRelayCallback(this, callback);

        if (SalonApp.instance.isCustomer()) {
            api.changePasswordCustomer(getSessionKey(), params, cb);
        } else {
            api.changePasswordMaster(getSessionKey(), params, cb);
        }
    }

    /**
     * Asks the server for password recovery by phone. A 404 shows its own dialog, with the server
     * message or a phone-not-found text, instead of the standard handling; any other failure goes
     * to ErrorCallback. callback.failure is called in both cases.
     */
    public void recoverPassword(final String phone, final Callback<Object> callback) {
        AppUtils.showProgress(false);
        final SalonsAPI api = ApiProvider.getApi();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        api.recoverPasswordByPhone(params, new ErrorCallback<Object>() {
            @Override
            public void failure(RetrofitError error) {
                if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 404) {
                    final ErrorRetrofit err = (ErrorRetrofit) error.getBodyAs(ErrorRetrofit.class);
                    // The dialog is built only while a live activity exists; progress is hidden
                    // either way.
                    getCurrentActivity().ifPresent(activity -> {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                                .setMessage(!TextUtils.isEmpty(err.message) ? err.message : getContext().getString(R.string.error_message_phone_not_found))
                                .setPositiveButton(android.R.string.ok, new DismissClickListener2(this));
                        dialog.setTitle(getContext().getResources().getText(R.string.error_title));
                        dialog.show();
                    });
                    AppUtils.hideProgress(false);
                } else {
                    super.failure(error);
                }
                callback.failure(error);
            }

            @Override
            public void success(Object o, Response response) {
                AppUtils.hideProgress(false);
                callback.success(o, response);
            }
        });
    }

    /**
     * Replaces the whole stored currency table with the reply in one transaction.
     */
    public void getCurrencies(final Callback callback) {
        final SalonsAPI api = ApiProvider.getApi();
        api.getCurrencies(getSessionKey(), new ErrorCallback<ArrayList<Currency>>() {
            @Override
            public void success(final ArrayList<Currency> currencies, final Response response) {
                ActiveAndroid.beginTransaction();
                new Delete().from(Currency.class).execute();
                for (final Currency currency : currencies)
                    currency.save();
                ActiveAndroid.setTransactionSuccessful();
                ActiveAndroid.endTransaction();
                AppUtils.hideProgress(false);
                callback.success(currencies, response);
            }

            @Override
            public void failure(final RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        });
    }

    /**
     * Each received message is saved before the page is passed on.
     */
    public void getConversationMessages(String conversationId, String page, String perPage, final Callback<ArrayList<ChatMessage>> callback) {
        SalonsAPI api = ApiProvider.getApi();

        Callback<ArrayList<ChatMessage>> cb = new SilentCallback<ArrayList<ChatMessage>>(null) {
            @Override
            public void success(ArrayList<ChatMessage> chatMessages, Response response) {
                AppUtils.hideProgress(false);
                for (ChatMessage chatMessage : chatMessages) {
                    chatMessage.save();
                }

                callback.success(chatMessages, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };

        if (SalonApp.instance.isMaster()) {
            api.getConversationMessages(getSessionKey(), conversationId, page, perPage, cb);
        } else {
            api.getConversationMessagesCustomer(getSessionKey(), conversationId, page, perPage, cb);
        }
    }

    /**
     * Uploads a gallery photo; a Uri with no file path fails at once with failure(null). The reply
     * is tied to the signed-in master, when there is one, and stored.
     */
    public void postMasterGallery(final Uri imageUri, final Callback<Photo> callback) {
        AppUtils.showProgress(false);
        final SalonsAPI api = ApiProvider.getApi();

        final Map<String, String> params = new HashMap<String, String>();
        params.put("session_key", getSessionKey());

        String path = AppUtils.getFilePath(getContext(), imageUri);
        if (path == null) {
            if (callback != null)
                callback.failure(null);
            return;
        }
        File file = new File(path);

        TypedFile gallery = new TypedFile("application/octet-stream", file);
        api.postMasterGallery(params, gallery, new ErrorCallback<Photo>() {

            @Override
            public void success(Photo photo, final Response response) {
                AppUtils.hideProgress(false);
                final Master master = GlobalData.getInstance().getMaster();
                if (master != null)
                    photo.master_id = master.id;
                SalonUtils.reloadModel(photo);
                callback.success(photo, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        });
    }

    /**
     * Received photos are tagged with masterId before they are saved.
     */
    public void getMasterGallery(final int masterId, final Callback<ArrayList<Photo>> callback) {
        final SalonsAPI api = ApiProvider.getApi();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("session_key", getSessionKey());
        api.getMasterGallery(masterId, params, new SilentCallback<ArrayList<Photo>>(null) {
            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }

            @Override
            public void success(ArrayList<Photo> photos, final Response response) {
                AppUtils.hideProgress(false);
                for (Photo photo : photos) {
                    photo.master_id = masterId;
                }
                SalonUtils.saveAll(photos);
                callback.success(photos, response);
            }
        });
    }

    public void deleteMasterGallery(int photoId, final Callback<Object> callback) {
        AppUtils.showProgress(false);
        final SalonsAPI api = ApiProvider.getApi();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("session_key", getSessionKey());
        api.deleteMasterGallery(photoId, params, new ErrorCallback<Object>() {
            @Override
            public void success(Object o, final Response response) {
                AppUtils.hideProgress(false);
                callback.success(o, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        });
    }

    /**
     * Uploads one image. It needs a current, non-finishing activity for its progress dialog.
     * Without one, or when the photo Uri has no file path, callback.failure(null) is called and
     * nothing is sent. The image is decoded with its rotation applied. Bitmaps wider than 1920 px
     * first go through ImageUtils.scaleBitmap with 3840.
     */
    public void postImage(Photo photo, final Callback<Photo> callback) {
        final SalonsAPI api = ApiProvider.getApi();
        Map<String, String> params = new HashMap<String, String>();
        params.put("session_key", getSessionKey());
        Uri uri = Uri.parse(photo.photo);
        String path = AppUtils.getFilePath(getContext(), uri);
        if (path != null) {
            Activity activity = SalonApp.instance.currentActivity;
            if (activity != null && !activity.isFinishing()) {
                File file = new File(path);
                // A nanoTime-based name in the cache directory gives each upload its own file,
                // unlike the shared "sent" file.
                File tempFile = new File(SalonApp.instance.getCacheDir(), "tmp_" + System.nanoTime() + ".jpg");
                // the image is re-encoded as JPEG, large images are scaled down
                OutputStream stream = null;
                try {
                    stream = new FileOutputStream(tempFile);
                    Bitmap bitmap = ImageUtils.decodeRotatedBitmap(getContext(), Uri.fromFile(file));
                    if (bitmap.getWidth() > 1920) {
                        bitmap = ImageUtils.scaleBitmap(bitmap, 3840);
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    bitmap.recycle();
                } catch (IOException e) {
                    callback.failure(null);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                        }
                    }
                }
                TypedFile image = new TypedFile("application/octet-stream", tempFile);
                final ProgressDialog progressDialog = new ProgressDialog(SalonApp.instance.currentActivity);
                progressDialog.setMessage(getContext().getString(R.string.image_loading_message));
                progressDialog.setCancelable(false);
                progressDialog.setOwnerActivity(SalonApp.instance.currentActivity);
                progressDialog.show();
                api.postImage(params, image, new ErrorCallback<Photo>() {
                    @Override
                    public void success(Photo result, final Response response) {
                        // The dialog is dismissed only while its activity is alive; dismissing a
                        // dialog whose window is gone can throw.
                        if (progressDialog.getOwnerActivity() != null && !progressDialog.getOwnerActivity().isFinishing()) {
                            progressDialog.dismiss();
                        }
                        AppUtils.hideProgress(false);
                        SalonUtils.reloadModel(result);
                        callback.success(result, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (progressDialog.getOwnerActivity() != null && !progressDialog.getOwnerActivity().isFinishing()) {
                            progressDialog.dismiss();
                        }
                        super.failure(error);
                        callback.failure(error);
                    }
                });
                return;
            }
        }
        if (callback != null) {
            callback.failure(null);
        }
    }

    /**
     * Updates a service. id, mId, master_id and currency_name are removed from the JSON, and the
     * id travels in the path. The reply replaces the service with the same id in the signed-in
     * master's in-memory list at the same index, or is appended. Example: list ids [1, 2, 3] with
     * reply id 2 put the reply at index 1; reply id 7 goes to index 3.
     */
    public void putService(Service service, final Callback<Service> callback) {
        Map<String, String> params = ActiveQuery.newMap(false);
        params.put("session_key", getSessionKey());
        final SalonsAPI api = ApiProvider.getApi();
        // The service is serialised with the app's Gson settings, so every serialised field is
        // sent except the ones removed below.
        JsonObject serviceObject = GsonFactory.getGson().toJsonTree(service).getAsJsonObject();
        serviceObject.remove("id");
        serviceObject.remove("mId");
        serviceObject.remove("master_id");
        serviceObject.remove("currency_name");
        JsonObject root = new JsonObject();
        root.add("service", serviceObject);
        api.putService(service.id, params, root, new ErrorCallback<Service>() {
            @Override
            public void success(final Service result, final Response response) {
                AppUtils.hideProgress(false);
                Master master = GlobalData.getInstance().getMaster();
                if (master != null) {
                    result.master_id = master.id;
                    Service oldService = AppUtils.findFirst(master.getServices(), new Predicate<Service>() {
                        @Override
                        public boolean apply(Service existingService) {
                            return existingService.id == result.id;
                        }
                    });
                    int position = master.getServices().size();
                    if (oldService != null) {
                        position = master.getServices().indexOf(oldService);
                        master.getServices().remove(oldService);
                    }
                    master.getServices().add(position, result);
                }
                SalonUtils.reloadModel(result);
                callback.success(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        });
    }

    /**
     * Blocking form of putService. The old entry is looked up by the id that was sent, not by the
     * reply's id.
     */
    public Service putService(final Service service) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("session_key", getSessionKey());
        final SalonsAPI api = ApiProvider.getApi();
        JsonObject serviceObject = GsonFactory.getGson().toJsonTree(service).getAsJsonObject();
        serviceObject.remove("id");
        serviceObject.remove("mId");
        serviceObject.remove("master_id");
        serviceObject.remove("currency_name");
        JsonObject root = new JsonObject();
        root.add("service", serviceObject);
        Service result = api.putService(service.id, params, root);
        Master master = GlobalData.getInstance().getMaster();
        if (master != null) {
            Service oldService = AppUtils.findFirst(master.getServices(), new Predicate<Service>() {
                @Override
                public boolean apply(Service existingService) {
                    return existingService.id == service.id;
                }
            });
            int position = master.getServices().size();
            if (oldService != null) {
                position = master.getServices().indexOf(oldService);
                master.getServices().remove(oldService);
            }
            master.getServices().add(position, result);
        }
        SalonUtils.reloadModel(result);
        return result;
    }

    /**
     * Creates a service. is_included_to_loyalty_program is always removed, then sent as "false"
     * only when the signed-in master has the loyalty program enabled. GlobalData must hold a
     * master.
     */
    public void postService(Service service, final Callback<Service> callback) {
        Map<String, String> params = ActiveQuery.newMap(false);
        params.put("session_key", getSessionKey());
        JsonObject serviceObject = GsonFactory.getGson().toJsonTree(service).getAsJsonObject();
        serviceObject.remove("id");
        serviceObject.remove("master_id");
        serviceObject.remove("currency_name");
        serviceObject.remove("is_included_to_loyalty_program");
        if (GlobalData.getInstance().getMaster().loyalty_program_enabled) {
            serviceObject.addProperty("is_included_to_loyalty_program", "false");
        }
        JsonObject root = new JsonObject();
        root.add("service", serviceObject);
        ApiProvider.getApi().postService(params, root, new ErrorCallback<Service>() {
            @Override
            public void success(Service result, final Response response) {
                AppUtils.hideProgress(false);
                if (GlobalData.getInstance().getMaster() != null) {
                    result.master_id = GlobalData.getInstance().getMaster().id;
                }
                SalonUtils.reloadModel(result);
                callback.success(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        });
    }

    /**
     * Loads templates for every type but "custom", 99 per page. Each template keeps the contact
     * choices stored locally for its notices, and templates absent from the reply are deleted.
     * Custom date events are loaded next and the result is completed in DateEventsCallback.
     */
    public void getMarketingTemplates(int page, boolean showProgress, final Callback<MarketingTemplatePagination> callback) {
        final SalonsAPI api = ApiProvider.getApi();
        Map<String, String> params = new HashMap<String, String>();
        params.put("session_key", getSessionKey());
        params.put("page", Integer.toString(page));
        params.put("per_page", "99");
        if (showProgress) {
            AppUtils.showProgress(false);
        }
        api.getMarketingTemplates(params, dateEventTypesNoCustom, new PaginationHolder(callback) {
            @Override
            public void success(MarketingTemplatePagination pagination, final Response response) {
                AppUtils.hideProgress(false);
                // Stored templates are matched by string id, and each match is removed from this
                // list. Whatever is left at the end was not in the reply and is deleted.
                List<MarketingTemplate> cachedTemplates = SalonUtils.getMarketingTemplates();
                for (final MarketingTemplate template : pagination.extractTemplates()) {
                    MarketingTemplate cachedTemplate = AppUtils.findFirst(cachedTemplates, new Predicate<MarketingTemplate>() {
                        @Override
                        public boolean apply(MarketingTemplate storedTemplate) {
                            return storedTemplate.id.equals(template.id);
                        }
                    });
                    if (cachedTemplate != null) {
                        cachedTemplates.remove(cachedTemplate);
                        // keep the locally chosen contacts of every notice
                        for (MarketingTemplate.Notice notice : cachedTemplate.notices) {
                            MarketingTemplate.Notice newNotice = template.findNoticeByAppId(notice.app_id);
                            if (newNotice != null) {
                                newNotice.contact_ids = notice.contact_ids;
                            }
                        }
                    }
                    template.save();
                }
                for (MarketingTemplate template : cachedTemplates) {
                    template.delete();
                }
                // Custom date events load next through the singleton from page 1.
                // DateEventsCallback receives this callback and the pagination.
                ArrayList<String> types = new ArrayList<>();
                types.add("custom");
                RequestManager.getInstance().getMarketingEvents(RequestManager.getInstance().getSessionKey(), types, 1,
                        new DateEventsCallback(this, pagination));
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        });
    }

    /**
     * Loads date events of the given types. Each received event is saved. Only stored events of
     * those types are reconciled, and the ones not received are deleted, so loading "custom"
     * leaves other types untouched. A failure reaches callback without a dialog or progress
     * hiding.
     */
    public void getMarketingEvents(String sessionKey, final List<String> types, int page, final Callback<DateEvents> callback) {
        final SalonsAPI api = ApiProvider.getApi();
        Map<String, String> params = new HashMap<String, String>();
        params.put("session_key", sessionKey);
        params.put("page", Integer.toString(page));
        params.put("per_page", "99");
        api.getMarketingEvents(params, types, null, new ErrorCallback<DateEvents>() {
            @Override
            public void success(DateEvents events, final Response response) {
                AppUtils.hideProgress(false);
                // A stored event is a candidate for deletion only when its type is one of types.
                ArrayList<DateEvent> cachedEvents = AppUtils.filter(new Select().from(DateEvent.class).execute(),
                        (Predicate<DateEvent>) cachedEvent -> AppUtils.findFirst(types, type -> type.equals(cachedEvent.type)) != null);
                for (final DateEvent event : events.date_events) {
                    event.save();
                    DateEvent cachedEvent = AppUtils.findFirst(cachedEvents, new Predicate<DateEvent>() {
                        @Override
                        public boolean apply(DateEvent storedEvent) {
                            return storedEvent.id.equals(event.id);
                        }
                    });
                    if (cachedEvent != null) {
                        cachedEvents.remove(cachedEvent);
                    }
                }
                for (DateEvent event : cachedEvents) {
                    event.delete();
                }
                callback.success(events, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public void getMarketingDefaultTemplates(final Callback<MarketingTemplates> callback) {
        final SalonsAPI api = ApiProvider.getApi();
        Map<String, String> params = new HashMap<String, String>();
        params.put("session_key", getSessionKey());
        AppUtils.showProgress(false);
        api.getMarketingDefaultTemplates(params, new ErrorCallback<MarketingTemplates>() {
            @Override
            public void success(MarketingTemplates templates, final Response response) {
                AppUtils.hideProgress(false);
                callback.success(templates, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        });
    }

    /**
     * Creates the template when its date_event id is empty and updates it otherwise. The reply's
     * notices take the contact_ids of local notices with the same app_id, and its date_event is
     * saved under the reply's id.
     */
    public void saveMarketingTemplate(final MarketingTemplates.TemplateSet templateSet, final Callback<MarketingTemplates.TemplateSet> callback) {
        final SalonsAPI api = ApiProvider.getApi();
        AppUtils.showProgress(false);
        ErrorCallback<MarketingTemplates.TemplateSet> cb = new ErrorCallback<MarketingTemplates.TemplateSet>() {
            @Override
            public void success(MarketingTemplates.TemplateSet result, final Response response) {
                for (MarketingTemplate.Notice notice : result.date_event.notices) {
                    MarketingTemplate.Notice localNotice = templateSet.date_event.findNoticeByAppId(notice.app_id);
                    if (localNotice != null) {
                        notice.contact_ids = localNotice.contact_ids;
                    }
                }
                MarketingTemplate dateEvent = result.date_event;
                dateEvent.id = result.id;
                dateEvent.save();
                AppUtils.hideProgress(false);
                callback.success(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };
        if (TextUtils.isEmpty(templateSet.date_event.id)) {
            api.postMarketingTemplate(templateSet, getSessionKey(), cb);
        } else {
            api.putMarketingTemplate(templateSet.date_event.id, templateSet, getSessionKey(), cb);
        }
    }

    /**
     * Synchronous. Without a photo path, remove_photo is sent as true unless the original photo
     * is kept. A positive id updates the expense; anything else creates it. Content observers of
     * ConsumeSpec are notified after the save.
     */
    public Consume saveConsume(Consume consume, String photoString) {
        SalonsAPI api = ApiProvider.getApi();
        Map<String, String> params = new HashMap<>();
        params.put("session_key", getSessionKey());
        params.put("expense[amount]", AppUtils.orEmpty(consume.amount));
        params.put("expense[date]", AppUtils.formatDate(consume.date));
        Category consumeCategory = consume.expense_category;
        // An expense with no category sends an empty expense_category_id.
        params.put("expense[expense_category_id]", consumeCategory != null ? Integer.toString(consumeCategory.id) : "");
        params.put("expense[description]", consume.description);
        TypedFile photo = null;

        if (!TextUtils.isEmpty(photoString)) {
            photo = new TypedFile("multipart/form-data", new File(photoString));
        } else if (consume.photo_versions == null || TextUtils.isEmpty(consume.photo_versions.original)) {
            params.put("expense[remove_photo]", "true");
        }

        // A positive id updates and anything else creates. Each case uses a multipart form when a
        // photo file is given and a plain form otherwise.
        Consume spawnConsume = null;
        if (consume.id > 0) {
            if (photo != null) {
                spawnConsume = api.putExpense(consume.id, params, photo);
            } else {
                spawnConsume = api.putExpense(consume.id, params);
            }
        } else {
            if (photo != null) {
                spawnConsume = api.postExpanse(params, photo);
            } else {
                spawnConsume = api.postExpanse(params);
            }
        }

        // The reply is saved before observers of ConsumeSpec.CONTENT_URI are notified, so a
        // re-query already sees it.
        spawnConsume.save();
        getContext().getContentResolver().notifyChange(ConsumeSpec.CONTENT_URI, null);
        return spawnConsume;
    }

    /**
     * A cold Observable: nothing is sent until it is subscribed. Because of subscribeOn, the
     * request and the saving in flatMap run on the io scheduler, and the list is delivered on the
     * main thread.
     */
    public Observable<List<Stock>> getStocks(Boolean active, Boolean withItems, String search) {
        return ApiProvider.getApi().getStocks(getSessionKey(), false, null, null, active, withItems, null, search)
                .flatMap((Func1<Stocks, Observable<List<Stock>>>) stocks -> {
                    for (Stock stock : stocks.stocks) {
                        stock.save();
                    }
                    return Observable.just(stocks.stocks);
                }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    /**
     * Same scheduling as getStocks; every item of the page is saved before the page is emitted.
     */
    public Observable<StockItemResult> getStockItems(int page, int perPage) {
        return ApiProvider.getApi().getStockItems(getSessionKey(), true, page, perPage, null, null, true, null, null)
                .flatMap((Func1<StockItemResult, Observable<StockItemResult>>) result -> {
                    for (StockItem item : result.stock_items) {
                        item.save();
                    }
                    return Observable.just(result);
                }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    /**
     * Same scheduling as getStocks; every brand is saved before the list is emitted.
     */
    public Observable<List<StockBrand>> getStockBrands(Boolean active, Boolean withItems) {
        return ApiProvider.getApi().getStockBrands(getSessionKey(), false, active, withItems, null)
                .flatMap((Func1<StockBrands, Observable<List<StockBrand>>>) brands -> {
                    for (StockBrand brand : brands.stock_item_brands) {
                        brand.save();
                    }
                    return Observable.just(brands.stock_item_brands);
                }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    /**
     * Saves each movement, then re-emits the page as a one-item Observable.
     */
    public static Observable<MovementsItemResult> saveMovements(MovementsItemResult result) {
        for (MovementItem item : result.stock_movements) {
            item.save();
        }
        return Observable.just(result);
    }

    public static Observable<StockBalances> wrapBalances(StockBalances balances) {
        return Observable.just(balances);
    }

    /**
     * Saves each item, then re-emits the page as a one-item Observable.
     */
    public static Observable<StockItemResult> saveStockItems(StockItemResult result) {
        for (StockItem item : result.stock_items) {
            item.save();
        }
        return Observable.just(result);
    }

    public static Observable<StocksReports> wrapReports(StocksReports reports) {
        return Observable.just(reports);
    }

    public void getStockItem(int itemId, final Callback<StockItem> callback) {
        final SalonsAPI api = ApiProvider.getApi();
        Map<String, String> params = new HashMap<String, String>();
        params.put("session_key", getSessionKey());
        api.getStockItem(itemId, params, new ErrorCallback<StockItem>() {
            @Override
            public void success(StockItem item, final Response response) {
                AppUtils.hideProgress(false);
                item.save();
                callback.success(item, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        });
    }

    /**
     * Creates the item when its id is 0 or less and updates it otherwise, sending every field in a
     * form map.
     */
    public void saveStockItem(StockItem item, final Callback<StockItem> callback) {
        final SalonsAPI api = ApiProvider.getApi();
        Map<String, String> params = new HashMap<String, String>();
        params.put("session_key", getSessionKey());
        params.put("name", item.name);
        params.put("stock_item_category_id", Integer.toString(item.stock_item_category_id));
        params.put("stock_item_brand_id", Integer.toString(item.stock_item_brand_id));
        params.put("stock_id", Integer.toString(item.stock_id));
        params.put("vendor_code", item.vendor_code);
        params.put("description", item.description);
        params.put("unit", item.unit.toString());
        params.put("price", AppUtils.orEmpty(item.price));
        params.put("active", Boolean.toString(item.active));
        params.put("quantity", Integer.toString(item.quantity));
        ErrorCallback<StockItem> cb = new ErrorCallback<StockItem>() {
            @Override
            public void success(StockItem result, final Response response) {
                AppUtils.hideProgress(false);
                result.save();
                callback.success(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };
        int id = item.id;
        if (id > 0) {
            api.putStockItem(id, params, cb);
        } else {
            api.postStockItem(params, cb);
        }
    }

    /**
     * total_price is sent only when it is set.
     */
    public void putMovement(MovementItem item, final Callback<MovementItem> callback) {
        final SalonsAPI api = ApiProvider.getApi();
        Map<String, String> params = new HashMap<String, String>();
        params.put("session_key", getSessionKey());
        params.put("quantity", Integer.toString(item.quantity));
        BigDecimal totalPrice = item.total_price;
        if (totalPrice != null) {
            params.put("total_price", totalPrice.toString());
        }
        params.put("description", item.description);
        params.put("datetime", AppUtils.formatDate(item.date));
        AppUtils.showProgress(false);
        ErrorCallback<MovementItem> cb = new ErrorCallback<MovementItem>() {
            @Override
            public void success(MovementItem result, final Response response) {
                AppUtils.hideProgress(false);
                result.save();
                callback.success(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };
        api.putMovement(item.id, params, cb);
    }

    /**
     * Posts one stock movement. calendar_event_id and customer_id are sent only when non-null and
     * non-zero, and an outcome that has a calendar event uses the event endpoint. Both the reply's
     * item and its movement are saved, and callback gets the movement.
     */
    public void postStockMovement(MovementItem.OperationType type, int stockItemId, int quantity, BigDecimal totalPrice,
                                  String description, Date date, Integer customerId, Integer calendarEventId,
                                  final Callback<MovementItem> callback) {
        final SalonsAPI api = ApiProvider.getApi();
        Map<String, String> params = new HashMap<String, String>();
        params.put("session_key", getSessionKey());
        params.put("quantity", Integer.toString(quantity));
        if (totalPrice != null) {
            params.put("total_price", totalPrice.toString());
        }
        params.put("description", description);
        if (date != null) {
            params.put("datetime", AppUtils.formatDate(date));
        }
        if (calendarEventId != null && calendarEventId.intValue() != 0) {
            params.put("calendar_event_id", Integer.toString(calendarEventId.intValue()));
        }
        if (customerId != null && customerId.intValue() != 0) {
            params.put("customer_id", Integer.toString(customerId.intValue()));
        }
        AppUtils.showProgress(false);
        ErrorCallback<MovementItemResult> cb = new ErrorCallback<MovementItemResult>() {
            @Override
            public void success(MovementItemResult result, final Response response) {
                AppUtils.hideProgress(false);
                result.stock_item.save();
                result.stock_movement.save();
                callback.success(result.stock_movement, response);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                callback.failure(error);
            }
        };
        // operation types in declaration order: income, outcome, sell
        int ordinal = type.ordinal();
        if (ordinal == 0) {
            api.stockIncome(stockItemId, params, cb);
        } else if (ordinal == 1) {
            if (calendarEventId == null || calendarEventId.intValue() == 0) {
                api.stockOutcome(stockItemId, params, cb);
            } else {
                api.stockOutcomeEvent(stockItemId, params, cb);
            }
        } else if (ordinal == 2) {
            api.stockSell(stockItemId, params, cb);
        }
    }

    /**
     * Turns a Retrofit failure into at most one dialog. A cause of SocketTimeoutException, or a
     * message equal to "timeout" or containing "timed out" such as "Read timed out", skips
     * everything except a ping-timeout report for masters. A null or empty message does not count
     * as a timeout. Otherwise the message is chosen in this order: offline, no response, the
     * server's own message, then per-status texts.
     */
    public void handleError(RetrofitError error, boolean showDialog) {
        String message = error.getMessage();
        // timeouts are not reported to the user
        if (!(error.getCause() instanceof SocketTimeoutException)
                && (TextUtils.isEmpty(message) || !message.equals("timeout") && !message.contains("timed out"))) {
            int status;
            ErrorRetrofit err;
            if (error.getResponse() != null) {
                status = error.getResponse().getStatus();
                try {
                    err = (ErrorRetrofit) error.getBodyAs(ErrorRetrofit.class);
                } catch (Exception exc) {
                    exc.printStackTrace();
                    err = null;
                }
            } else {
                status = 0;
                err = null;
            }
            SalonApp app = SalonApp.instance;
            Context activity = app.currentActivity;
            if (activity == null) {
                // With no activity, only a master's 401 acts. NEW_TASK is required to start an
                // activity from a non-activity context, and CLEAR_TASK drops the old task.
                if (status == 401 && app.isMaster()) {
                    logout();
                    Context context = getContext();
                    Intent intent = new Intent(context, OnboardingActivity2.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
                return;
            }
            // Being offline wins over anything the server said.
            if (!ConnectionManager.instance.isOnline()) {
                message = activity.getString(R.string.not_available_offline);
            } else if (status == 0) {
                if (ConnectionManager.instance.isReconnecting()) {
                    if (SalonApp.instance.isMaster()) {
                        ConnectionStabilityMonitor.instance.onPingTimeout();
                    }
                    return;
                }
                message = activity.getResources().getString(R.string.error_message_error_no_internet);
            } else if (err != null && !TextUtils.isEmpty(err.message)) {
                message = err.message;
            } else if (status == 400) {
                message = activity.getResources().getString(R.string.error_message_error_400);
            } else if (status == 401) {
                message = activity.getResources().getString(R.string.error_message_error_401);
            } else if (status == 404) {
                message = activity.getResources().getString(R.string.error_message_error_404);
            } else if (status == 410) {
                message = activity.getResources().getString(R.string.error_message_error_410);
            } else if (status == 403 || error.getCause() instanceof ConversionException) {
                final String text = activity.getResources().getString(R.string.error_message_error_403);
                getCurrentActivity().ifPresent(currentActivity -> {
                    new AlertDialog.Builder(currentActivity).setMessage(text)
                            .setPositiveButton(android.R.string.ok, new DismissOnClickListener(this))
                            .setNegativeButton(R.string.more_details, new OpenWebViewDialogListener(this, currentActivity)).show();
                });
                if (SalonApp.instance.isMaster()) {
                    ConnectionStabilityMonitor.instance.onPingTimeout();
                }
                return;
            } else if (status == 422) {
                if (err != null && !TextUtils.isEmpty(err.message)) {
                    message = err.message;
                } else {
                    message = activity.getResources().getString(R.string.error_message_error_422);
                }
                // With no error type, the raw body is read and checked for "invalid phone".
                // Otherwise the type, and for taken errors also the field, picks a specific text.
                // An unlisted type with the new_phone field gets the wrong-phone text.
                if (err != null) {
                    if (err.error == null) {
                        try {
                            String body = Utility.readStreamToString(error.getResponse().getBody().in());
                            if (!TextUtils.isEmpty(body) && body.contains("invalid phone")) {
                                message = activity.getResources().getString(R.string.error_message_error_422_wrong_phone);
                            }
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                    ErrorRetrofit.ErrorType type = err.error;
                    if (type == ErrorRetrofit.ErrorType.taken) {
                        ErrorRetrofit.FieldType field = err.field;
                        if (field == ErrorRetrofit.FieldType.email) {
                            message = activity.getResources().getString(R.string.error_message_error_422_taken_email);
                        } else if (field == ErrorRetrofit.FieldType.phone || field == ErrorRetrofit.FieldType.new_phone) {
                            message = activity.getResources().getString(R.string.error_message_error_422_taken_phone);
                        } else if (field == ErrorRetrofit.FieldType.name) {
                            message = activity.getResources().getString(R.string.error_message_error_422_taken_name);
                        } else if (field == ErrorRetrofit.FieldType.moiprofi_nickname) {
                            message = activity.getResources().getString(R.string.error_message_error_422_taken_nickname);
                        } else if (AppUtils.textEquals(err.message, activity.getResources().getString(R.string.error_message_error_422_phone_busy))
                                || AppUtils.textEquals(err.message, activity.getResources().getString(R.string.error_message_error_422_phone_busy_prod))) {
                            message = activity.getResources().getString(R.string.error_message_error_422_phone_busy_answer);
                        }
                    } else if (type == ErrorRetrofit.ErrorType.confirmation) {
                        message = activity.getResources().getString(R.string.error_message_error_422_confirmation);
                    } else if (type == ErrorRetrofit.ErrorType.improbable_phone) {
                        message = activity.getResources().getString(R.string.error_message_error_422_improbable_phone);
                    } else if (type == ErrorRetrofit.ErrorType.wrong_password) {
                        message = activity.getResources().getString(R.string.error_message_error_422_wrong_password);
                    } else if (type == ErrorRetrofit.ErrorType.event_in_future) {
                        message = activity.getResources().getString(R.string.error_message_error_422_event_in_future);
                    } else if (type == ErrorRetrofit.ErrorType.devides_by_time_interval) {
                        message = activity.getResources().getString(R.string.error_message_error_422_devides_by_time_interval);
                    } else if (type == ErrorRetrofit.ErrorType.start_and_end_dates_invalid) {
                        message = activity.getResources().getString(R.string.error_message_error_422_start_and_end_dates_invalid);
                    } else if (type == ErrorRetrofit.ErrorType.occupied_dates_for_service_provider) {
                        message = activity.getResources().getString(R.string.error_message_error_422_occupied_dates_for_service_provider);
                    } else if (type == ErrorRetrofit.ErrorType.occupied_dates_for_consumer) {
                        message = activity.getResources().getString(R.string.error_message_error_422_occupied_dates_for_consumer);
                    } else if (type == ErrorRetrofit.ErrorType.occupied_with_work_time) {
                        message = activity.getResources().getString(R.string.error_message_error_422_occupied_with_work_time);
                    } else if (type == ErrorRetrofit.ErrorType.state_invalid || type == ErrorRetrofit.ErrorType.event_invalid_state) {
                        message = activity.getResources().getString(R.string.error_message_error_422_state_invalid);
                    } else if (AppUtils.textEquals(err.message, activity.getResources().getString(R.string.occupied_dates_for_consumer))) {
                        message = activity.getResources().getString(R.string.error_message_error_422_occupied_dates_for_consumer);
                    } else {
                        ErrorRetrofit.FieldType field = err.field;
                        if (field != null && field.equals(ErrorRetrofit.FieldType.new_phone)) {
                            message = activity.getResources().getString(R.string.error_message_error_422_wrong_phone);
                        }
                    }
                }
            } else if (status == 500) {
                message = activity.getResources().getString(R.string.error_message_error_500);
            }

            // Non-401 errors from SilentCallback, which passes showDialog as false, end here
            // without a dialog.
            if (status == 401 || showDialog) {
                AlertDialog dialog = this.errorDialog;
                if (dialog != null) {
                    // only a new 401 replaces a dialog that is already shown
                    if (status != 401 || lastErrorStatus == 401) {
                        return;
                    }
                    dialog.dismiss();
                    this.errorDialog = null;
                }
                lastErrorStatus = status;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                di.dismiss();
                            }
                        });
                // The offline text is shown without a title.
                if (!AppUtils.textEquals(message, activity.getString(R.string.not_available_offline))) {
                    builder.setTitle(activity.getResources().getText(R.string.error_title));
                }
                this.errorDialog = builder.create();
                DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface di) {
                        // Clearing errorDialog lets the next error show. Closing a 401 dialog logs
                        // a master out and restarts onboarding in a fresh task.
                        RequestManager.this.errorDialog = null;
                        if (RequestManager.this.lastErrorStatus == 401 && SalonApp.instance.isMaster()) {
                            logout();
                            Context context = getContext();
                            Intent intent = new Intent(context, OnboardingActivity2.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        }
                    }
                };
                // In a BaseActivity, the dismiss listener goes into its dismissListeners map keyed
                // by the dialog, and the dialog itself gets an OnDismissRemovalListener.
                if (BaseActivity.class.isInstance(activity)) {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    Dialog shownDialog = this.errorDialog;
                    baseActivity.dismissListeners.put(shownDialog, dismissListener);
                    shownDialog.setOnDismissListener(new OnDismissRemovalListener(baseActivity));
                    shownDialog.show();
                } else {
                    this.errorDialog.setOnDismissListener(dismissListener);
                    this.errorDialog.show();
                }
            }
            return;
        }
        // Reached only for timeouts.
        if (SalonApp.instance.isMaster()) {
            ConnectionStabilityMonitor.instance.onPingTimeout();
        }
    }

    /**
     * Default callback. It hides progress on success and on failure. A failure with a non-null
     * error is logged and passed to handleError with a dialog. Subclasses that override failure
     * call super to keep this behaviour, or leave it out to stay quiet.
     */
    public static class ErrorCallback<T> implements Callback<T> {
        @Override
        public void success(T t, final Response response) {
            AppUtils.hideProgress(false);
        }

        @Override
        public void failure(RetrofitError error) {
            AppUtils.hideProgress(false);
            if (error != null && !AppUtils.isBlank(error.getMessage())) {
                Log.e(getTag(), error.getMessage());
            }
            if (instance != null && error != null) {
                instance.handleError(error, true);
            }
        }
    }

    /**
     * Works like ErrorCallback, but asks handleError for no dialog, so only a 401 still shows one
     * and can log a master out. The constructor argument is ignored.
     */
    public static class SilentCallback<T> implements Callback<T> {
        public SilentCallback(OpenWebViewDialogListener detailsListener) {
        }

        @Override
        public void failure(RetrofitError error) {
            AppUtils.hideProgress(false);
            if (error != null && !AppUtils.isBlank(error.getMessage())) {
                Log.e(getTag(), error.getMessage());
            }
            if (instance != null) {
                instance.handleError(error, false);
            }
        }

        @Override
        public void success(T t, Response response) {
            AppUtils.hideProgress(false);
        }
    }

    /**
     * The callback of getContacts. ContactsSyncTask hands the stored contacts to callback.
     */
    public static class ContactsCallbackOwner extends ErrorCallback<ContactsResult> {
        /**
         * Held for ContactsSyncTask, which receives this owner from getContacts.
         */
        public final Callback<List<Contact>> callback;

        public ContactsCallbackOwner(Callback<List<Contact>> callback) {
            this.callback = callback;
        }
    }

    /**
     * The page callback of getEvents. It carries the range, the events collected from all pages
     * and the time taken before the first page to EventMergeTask.
     */
    public static class EventSyncParams extends SilentCallback<EventsResult> {
        public final RequestManager host;
        public final Date from;
        public final Date to;
        /**
         * The same list that getEvents' success fills page by page.
         */
        public final List<Event> events;
        /**
         * System time taken before the first page was requested.
         */
        public final long syncTime;
        public final Callback<ArrayList<Event>> callback;

        public EventSyncParams(RequestManager host, Date from, Date to, List<Event> events, long syncTime,
                               Callback<ArrayList<Event>> callback) {
            super(null);
            this.host = host;
            this.from = from;
            this.to = to;
            this.events = events;
            this.syncTime = syncTime;
            this.callback = callback;
        }
    }

    /**
     * Stored by saveAuthType under its constant name.
     */
    public enum AuthType {
        email,
        facebook,
        vkontakte
    }

    /**
     * postEventAction maps each action to a customer or master endpoint; CANCEL of a busy event
     * uses the master endpoint in both apps.
     */
    public enum EventAction {
        ACCEPT,
        REJECT,
        CANCEL,
        DO
    }
}
