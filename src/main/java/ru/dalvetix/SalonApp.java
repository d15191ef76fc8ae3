/*
 * Sets up the whole app process when Android creates the Application, in a fixed order. It applies
 * the saved locale, starts Firebase only if Play services are present, and sets crash collection.
 * It then checks the SQLite file's schema before ActiveAndroid opens it, starts the shared
 * services, runs role-specific setup chosen by AppConfig.role, and registers a connectivity
 * receiver last. The static instance is assigned first so that anything started later can reach
 * it, and the saved locale is reapplied on every configuration change.
 */
package ru.dalvetix;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Build;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.TableInfo;
import com.activeandroid.util.SQLiteUtils;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.leeloostore.R;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.Locale;

import app.config.AppConfig;
import app.api.ApiProvider;
import app.calendar.sync.GoogleCalendarSync;
import app.transaction.TransactionManager;
import app.master.sms.MasterReminderScheduler;
import app.schedule.reminder.ReminderScheduler;
import app.analytics.Analytics;
import app.connection.ConnectionManager;
import app.connection.ConnectivityReceiver;
import app.onboarding.CourseManager;
import app.sms2.SmsServiceManager;
import app.util.FontManager;
import app.util.LocaleHelper;
import app.log.CrashLogger;
import app.log.EventLogger;

import android.app.Application;

import pro.userx.UserX;

import ru.dalvetix.screens.LanguageActivity;
import ru.dalvetix.screens.onboarding2.OnboardingActivity2;

import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Amplitude;

public class SalonApp extends Application {

    public Activity currentActivity = null;

    /**
     * Compared with AppConfig.role to pick the startup branches; SMS matches neither isMaster nor
     * isCustomer, so neither role-specific block in onCreate runs for it.
     */
    public static enum UserRole {MASTER, CUSTOMER, SMS};

    /**
     * True only when the build's configured role, AppConfig.role, is CUSTOMER. It does not
     * depend on who is signed in.
     */
    public boolean isCustomer() {
        if (AppConfig.role == UserRole.CUSTOMER) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Like isCustomer, this reads the build's configured role; it gates the master-only block in
     * onCreate.
     */
    public boolean isMaster() {
        if (AppConfig.role == UserRole.MASTER) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null until onCreate runs, and then holds the single Application object for the process.
     */
    public static SalonApp instance;

    public static boolean enabled = true;

    /**
     * Returns the onboarding screen whatever the role or build type.
     */
    public static Class<? extends Activity> getStartActivityClass(){
        return OnboardingActivity2.class;
    }

    // Recreates the tables when the EntityChanges table lacks the ChangesId column
    public final void migrateDatabase() {
        SQLiteDatabase db = null;
        try{
            String filePath;
            // Both branches resolve to the app's data directory plus databases/Salon3.db, the file
            // ActiveAndroid opens later in onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                filePath = getDataDir().getPath()+"/databases/Salon3.db";
            } else {
                // below 24, getDataDir() is unavailable
                filePath = getFilesDir().getParent()+"/databases/Salon3.db";
            }

            // Opened without CREATE_IF_NECESSARY, so on a first install with no file this throws,
            // the catch swallows it and the migration is simply skipped.
            db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READWRITE);
            String script = "SELECT name FROM sqlite_master WHERE type='table' AND name='EntityChanges';";
            Cursor cursor = db.rawQuery(script, null);
            cursor.moveToFirst();
            // A match on sqlite_master means the table exists; if it does not, there is no old
            // schema to inspect and nothing is changed.
            boolean hasEntityChangesTable = cursor.getCount() > 0;
            cursor.close();

            if(hasEntityChangesTable){
                script = "PRAGMA table_info(EntityChanges);";
                cursor = db.rawQuery(script, null);
                cursor.moveToFirst();
                boolean shouldDrop = true;
                do {
                    String columnName = cursor.getString(1);
                    if (columnName.equals("ChangesId")) {
                        shouldDrop = false;
                    }
                } while (cursor.moveToNext());
                cursor.close();

                // Only EntityChanges is dropped. The loop then runs the generated CREATE statement
                // for every table ActiveAndroid has registered, which rebuilds EntityChanges with
                // the current model's columns.
                if (shouldDrop) {
                    // drop existing tables
                    db.execSQL("DROP TABLE IF EXISTS " + "EntityChanges");

                    // create tables
                    for (TableInfo tableInfo : Cache.getTableInfos()) {
                        db.execSQL(SQLiteUtils.createTableDefinition(tableInfo));
                    }
                }
            }
        } catch(Exception e){
            // migration is best-effort, failures are ignored
        } finally {
            // Closing this handle here means ActiveAndroid.initialize does not meet a second open
            // connection to the same file.
            if(db != null && db.isOpen()){
                db.close();
            }
        }
    }

    public final void registerConnectivityReceiver() {
        // Listens for the platform connectivity-change broadcast. The receiver is registered on
        // the Application, so it lives as long as the process.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        ConnectivityReceiver cr = new ConnectivityReceiver();
        registerReceiver(cr, intentFilter);
    }

    public final void applyLocale() {
        // The JVM default locale governs Locale-dependent formatting. The same saved locale is
        // then passed to LanguageActivity.applyLocale, and it is read twice.
        Locale.setDefault(LanguageActivity.getSavedLocale(this));
        LanguageActivity.applyLocale(this, LanguageActivity.getSavedLocale(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change, such as a new system language, brings in the device's settings,
        // so the user's saved choice is applied again after the superclass handles it.
        applyLocale();
    }

    @Override
    public void onCreate() {

        super.onCreate();
        boolean googleAvailable = false;
        // Assigned before any initializer runs, so code started below can already use
        // SalonApp.instance.
        instance = this;

        // Apply the saved app language
        applyLocale();

        try {

            // Throwable is caught so that a missing or broken Play services library cannot stop
            // startup. googleAvailable then stays false, which later turns off crash collection
            // and is passed to Analytics.
            googleAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;

            if (googleAvailable) {
                FirebaseApp.initializeApp(this);
            }

        } catch (Throwable ignored) {
        }
        CrashLogger.init(this);

        // Crash collection is on only for PRODUCTION builds on devices where Play services
        // reported SUCCESS.
        if (AppConfig.buildType == Environment.PRODUCTION && googleAvailable) {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        } else {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        }
        LocaleHelper.initialize(this);

        // Must run before ActiveAndroid.initialize, because it opens the same file directly and
        // has to finish and close before the ORM takes over.
        migrateDatabase();

        try {
            ActiveAndroid.initialize(this);
        } catch (SQLiteDatabaseLockedException e) {
            ActiveAndroid.dispose();
            ActiveAndroid.initialize(this);
        }

        ConnectionManager.install(this);

        l.a.n.reflect.sync.ChangeSynchronizer.init();
        // Initialized for every role; refreshReminders on it is called only in the master block
        // below.
        MasterReminderScheduler.initialize(this);

        EventLogger.init(this);

        ApiProvider.init();
        GoogleCalendarSync.initialize(this);
        TransactionManager.init();
        Analytics.init(this, googleAvailable);

        // Facebook starts for masters in any build, while UserX starts only for masters in
        // PRODUCTION builds.
        if (AppConfig.role == UserRole.MASTER) {
            FacebookSdk.sdkInitialize(this);
        }

        if(AppConfig.role == UserRole.MASTER && AppConfig.buildType == Environment.PRODUCTION){
            UserX.init("YOUR_USERX_API_KEY");
        }

        // Uses the default configuration. This must happen before any image load, and onLowMemory
        // later clears the cache it creates.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);

        // Master-only setup: courses, fonts, SMS service, reminder refresh, Amplitude with
        // foreground tracking, and billing.
        if (isMaster()){

            CourseManager.install(this);
            FontManager.loadFonts(this);

            SmsServiceManager.init(this);
            MasterReminderScheduler.getInstance().refreshReminders();

            ReminderScheduler.init(this);

            AmplitudeClient amplitudeClient = Amplitude.getInstance();
            amplitudeClient.initialize(this, "YOUR_ANALYTICS_API_KEY");
            amplitudeClient.enableForegroundTracking(this);

            app.billing.BillingManager.init(this);

            FontManager.loadFonts(this);
        }

        if (isCustomer()) {
            // Set up default font with Calligraphy Library
            ViewPump.Builder calligraphyBuilder = ViewPump.builder();
            // The interceptor takes the font from the R.attr.fontPath view attribute when a view
            // sets it, and falls back to the default path otherwise.
            calligraphyBuilder.addInterceptor(new CalligraphyInterceptor(
                    new CalligraphyConfig.Builder()
                            .setDefaultFontPath("/")
                            .setFontAttrId(R.attr.fontPath)
                            .build()
            ));
            ViewPump.init(calligraphyBuilder.build());
        }

        // Registered last, once the connection and API layers above exist.
        registerConnectivityReceiver();
    }

    @Override
    public void onLowMemory() {
        // Only the in-memory image cache is cleared; this happens before the framework's own
        // low-memory handling.
        ImageLoader.getInstance().clearMemoryCache();
        super.onLowMemory();
    }

    /**
     * Compared with AppConfig.buildType; only PRODUCTION turns on crash collection and UserX.
     */
    public enum Environment { STAGE, PRODUCTION }
}
