/*
 * Holds app-wide session state: the selected day and its week start, the signed-in user and bonus
 * points as BehaviorSubjects, and the chosen employee. The instance is created on the first
 * getInstance call. getCurrentUser loads the user lazily from the "salon_preferences" store, and
 * getMaster and getCustomer cast it after checking the app mode. The employee choice is saved
 * under a key that includes the current user's id, so each user keeps their own.
 * setCurrentEmployee announces a new choice on the default EventBus.
 */
package ru.dalvetix.model;

import app.storage.SalonUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import app.api.callbacks.ImagePicker;
import app.schedule.MasterListHolder;
import app.util.AppUtils;
import app.util.CountryData;
import app.util.LocaleHelper;

import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import rx.subjects.BehaviorSubject;

import ru.dalvetix.SalonApp;

/**
 * Singleton holder for app-wide state
 */
public final class GlobalData {
    /**
     * Prefix of the per-user key built by getPrefsKey; for user 42 the key is
     * "CURRENT_EMPLOYEE42", and with no user it is this bare value.
     */
    public static final String PREFS_CURRENT_EMPLOYEE = "CURRENT_EMPLOYEE";
    /**
     * Read with a default of true, so chat counts as enabled until it is explicitly stored as
     * false.
     */
    public static final String PREFS_IS_CHAT_ENABLED = "PREFS_IS_CHAT_ENABLED";

    public int mScrollPosition = 0;
    public static GlobalData mInstance;
    public Location mCurrentLocation;
    public Calendar mCalendar;
    public Calendar mWeekStart;

    public boolean isTimeSynced;

    /**
     * Keeps the last emitted user and replays it to new subscribers; setMaster, setCustomer and
     * getCurrentUser push into it.
     */
    public BehaviorSubject<User> currentUser = BehaviorSubject.create();
    /**
     * Only setCustomer emits here: negative balances are clamped to zero, and a null customer
     * gives 100.
     */
    public BehaviorSubject<BigDecimal> currentBonusPoints = BehaviorSubject.create();
    /**
     * Null means not loaded yet, so resolveCurrentEmployee reads it from preferences on demand.
     */
    public Master currentEmployee;
    public Boolean isChatDisabled;

    public GlobalData() {
        initCalendar();
    }

    /**
     * Sets the selected day to the start of today in the locale calendar, and the week start to a
     * copy moved to that week's first day.
     */
    public void initCalendar() {
        mCalendar = AppUtils.startOfDay(LocaleHelper.instance.getLocaleCalendar());
        // forces the calendar fields to be computed
        mCalendar.get(Calendar.DAY_OF_WEEK);
        // Cloned so that moving the week start leaves the selected day unchanged.
        mWeekStart = (Calendar) mCalendar.clone();
        mWeekStart.set(Calendar.DAY_OF_WEEK, mWeekStart.getFirstDayOfWeek());
    }

    public Date getDate() {
        return mCalendar == null ? null : mCalendar.getTime();
    }

    public static GlobalData getInstance() {
        if (mInstance == null) {
            mInstance = new GlobalData();
        }
        return mInstance;
    }

    /**
     * Returns a copy, so callers can change it without shifting the shared selection.
     */
    public Calendar getCalendar() {
        return (Calendar) mCalendar.clone();
    }

    public Calendar getWeekStart() {
        return (Calendar) mWeekStart.clone();
    }

    /**
     * Normalises the given day to its start and recomputes the week start, so both values stay in
     * the same week.
     */
    public void setCalendar(Calendar calendar) {
        mCalendar = AppUtils.startOfDay(calendar);
        mWeekStart = (Calendar) mCalendar.clone();
        mWeekStart.set(Calendar.DAY_OF_WEEK, mWeekStart.getFirstDayOfWeek());
    }


    public boolean isChatEnabled(Context context) {
        return context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).getBoolean(PREFS_IS_CHAT_ENABLED, true);
    }

    public void setChatEnabled(Context context, boolean enabled) {
        context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).edit().putBoolean(PREFS_IS_CHAT_ENABLED, enabled).apply();
    }

    /**
     * A master without forceAdmin, when the feature is unavailable, always gets themselves.
     * Otherwise the stored employee is used. If that employee is the signed-in master, the current
     * user object is returned instead. If none is set, a master app falls back to the signed-in
     * master, and a customer app may get null.
     */
    public Master resolveCurrentEmployee(boolean forceAdmin) {
        if (SalonApp.instance.isMaster() && !forceAdmin && !SalonUtils.isFeatureAvailable()) {
            return getMaster();
        } else {
            if (currentEmployee == null) loadCurrentEmployee();
            if (SalonApp.instance.isMaster() && currentEmployee != null && currentEmployee.id == getMaster().id) {
                return getMaster();
            } else return currentEmployee == null && SalonApp.instance.isMaster() ? getInstance().getMaster()
                    : currentEmployee;
        }
    }

    /**
     * The master is emitted as the current user; the customer app rejects the call.
     */
    public synchronized void setMaster(Master master) {
        if (SalonApp.instance.isCustomer()) throw new IllegalArgumentException("Should not set master in client's app");
        currentUser.onNext(master);
    }

    /**
     * If nothing is cached, the user id is read from "current_user_id", with -1 when absent.
     * Customers come from the local Customer table and others from ImagePicker.cache. Only a
     * non-null result is cached, so a failed lookup is retried on the next call.
     */
    public User getCurrentUser() {
        // no value has been emitted yet, or the held value is null
        if (!currentUser.hasValue() || currentUser.getValue() == null) {
            SharedPreferences p = SalonApp.instance.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
            int userid = p.getInt("current_user_id", -1);
            User user = null;
            if (SalonApp.instance.isCustomer()) {
                user = new Select().from(Customer.class).where("CustomerId = ?", userid).executeSingle();
            } else {
                user = ImagePicker.cache(userid, SalonUtils.getMasterById(userid));
            }
            if (user != null) {
                currentUser.onNext(user);
            }
        }
        // Can be null when no user is stored or the lookup found nothing.
        return currentUser.getValue();
    }

    /**
     * Casts the current user, which may be null; the master app throws.
     */
    public Customer getCustomer() {
        if (SalonApp.instance.isMaster()) {
            throw new IllegalArgumentException("Should not get customer in master's app");
        }
        return (Customer) getCurrentUser();
    }

    public Master getMaster() {

        // The guard is skipped while the app instance is unset, so the cast still runs.
        if (SalonApp.instance != null && SalonApp.instance.isCustomer())
            throw new IllegalArgumentException("Should not get master in client's app");

        return (Master) getCurrentUser();
    }

    /**
     * Reads the employee id stored under the user's key. A stored id that differs from the user's
     * own id loads that master; otherwise a master app gets itself and a customer app gets null.
     * Example: user 7 with 12 stored loads master 12, and with 7 stored gets getMaster().
     */
    public Master loadCurrentEmployee() {
        String prefsKey = getPrefsKey();
        Context context = SalonApp.instance;
        SharedPreferences sharedPreferences = context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
        int employeeId = sharedPreferences.getInt(prefsKey, CountryData.NO_ID);

        currentEmployee = (employeeId != CountryData.NO_ID && getCurrentUser() != null &&
                employeeId != getCurrentUser().getUserId())
                ? SalonUtils.getMasterById(employeeId)
                : SalonApp.instance.isMaster() ? getMaster() : null;
        return currentEmployee;
    }

    public Master getCurrentEmployee() {
        return resolveCurrentEmployee(false);
    }

    /**
     * Does nothing without a current user, because the key depends on the user id. Null removes
     * the stored choice. A different object is stored and posted as a one-element
     * MasterListHolder. The check compares references, so a new object with the same id is still
     * stored and posted.
     */
    public void setCurrentEmployee(Master employee) {
        User user = getCurrentUser();
        if (user == null) {
            return;
        }

        if (employee == null) {
            currentEmployee = null;
            String prefsKey = getPrefsKey();
            SharedPreferences sharedPreferences = SalonApp.instance.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
            sharedPreferences.edit().remove(prefsKey).apply();
        } else if (currentEmployee != employee) {
            currentEmployee = employee;
            String prefsKey = getPrefsKey();
            SharedPreferences sharedPreferences = SalonApp.instance
                    .getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
            sharedPreferences.edit().putInt(prefsKey, employee.id).apply();

            ArrayList<Master> employees = new ArrayList<Master>();
            employees.add(employee);
            EventBus.getDefault().post(new MasterListHolder(employees));
        }
    }

    public final String getPrefsKey() {
        User currentUser = getCurrentUser();
        return currentUser == null
                ? PREFS_CURRENT_EMPLOYEE
                : PREFS_CURRENT_EMPLOYEE + currentUser.getUserId();
    }

    /**
     * The master app throws. The points are taken from the customer and cannot fall below zero, so
     * -5 gives 0.
     */
    public void setCustomer(Customer customer) {
        if (SalonApp.instance.isMaster()) throw new IllegalArgumentException("Should not set customer in master's app");
        currentUser.onNext(customer);
        currentBonusPoints.onNext(customer != null ? BigDecimal.valueOf(customer.bonus_points).max(BigDecimal.ZERO) : BigDecimal.valueOf(100));
    }

    /**
     * Both callbacks are empty, so results and errors are discarded; the globalData field is not
     * read here.
     */
    public static class IgnoredUserCallback implements Callback<User> {
        public GlobalData globalData;

        @Override
        public void success(User user, Response response) {

        }

        @Override
        public void failure(RetrofitError error) {

        }
    }
}
