/*
 * Runs the SDK's recording core: it holds the shared session state, turns activity lifecycle
 * callbacks into sessions, screen records and touch interception, and routes logged events to
 * FileStore, to a pending list, or nowhere. The SdkCore behind getInstance is built in
 * InstanceHolder's static initializer, which also sets the static instance that the static helpers
 * read, so getInstance must run before them. A session exists while currentRequest is non-null:
 * onActivityResumed creates it, drains pendingParams into it and re-arms the window-check timer,
 * and onActivityPaused removes the touch wrappers and stops that timer. Map setters only store
 * references in CaptureSettings and flag whether they are usable.
 */
package app.userx.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import app.db.ActiveQuery;
import pro.userx.ActivityEvent;
import pro.userx.GestureType;
import pro.userx.RecordingGate;
import pro.userx.SdkConfig;
import pro.userx.server.DownloadService;
import pro.userx.server.UploadScheduler;
import pro.userx.server.model.request.ActivityRequest;
import pro.userx.server.model.request.ClientParamsRequest;
import pro.userx.server.model.request.DeviceScreenType;
import pro.userx.server.model.request.ThirdPartyId;

public class SdkCore extends RecordingGate implements SdkApi {

    /**
     * Click events from enqueueClick; bounded to 1000 entries, so put waits when the queue is
     * full.
     */
    public ArrayBlockingQueue activityEvents = new ArrayBlockingQueue<>(1000);
    /**
     * Redraw events; queueRedraw keeps free slots in reserve instead of waiting for space.
     */
    public ArrayBlockingQueue redrawEvents = new ArrayBlockingQueue<>(1000);
    public SessionConfig config;
    public Thread.UncaughtExceptionHandler defaultExceptionHandler;
    public SaveImageTask eventSink;
    /**
     * Generated once when the class loads, so it stays the same for the life of the process.
     */
    public static String sessionId = UUID.randomUUID().toString();
    /**
     * The active session; null means no session, and the event paths check this through
     * isSessionActive.
     */
    public static ActivityRequest currentRequest;
    public static AtomicBoolean recordingActive = new AtomicBoolean(false);
    public static String advertisingId;
    public static AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Events logged while no session could take them; onActivityResumed stores the recent ones and
     * then replaces the whole list.
     */
    public static Vector<ClientParamsRequest> pendingParams = new Vector<>();
    public static WeakReference<Application> applicationRef;
    /**
     * Held weakly so registering views does not keep them alive; cleared entries are pruned by
     * removeView.
     */
    public static Vector<WeakReference<View>> trackedViews = new Vector<>();
    /**
     * Assigned only by InstanceHolder, so the static accessors that read it need getInstance to
     * have run first.
     */
    public static SdkCore instance;
    public static int requestCounter = 0;
    public static HashMap<ThirdPartyId, String> thirdPartyIds;
    /**
     * Set by setManualRecording; onActivityResumed checks it when it opens a new session and
     * queues a stop event there.
     */
    public AtomicBoolean manualStopRequested = new AtomicBoolean(false);
    public ActivityLifecycleTracker lifecycleCallbacks = new ActivityLifecycleTracker();

    static {
        // Runs at class load, before any instance exists and before applicationRef can be set, so
        // getApplicationContext falls back to the reflective ActivityThread lookup here. Any
        // failure is only printed, leaving thirdPartyIds null.
        try {
            Prefs.init(getApplicationContext());
            SdkConfig.getInstance(getApplicationContext());
            thirdPartyIds = Prefs.loadThirdPartyIds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SdkCore() {
        // Every SdkCore shares one SessionConfig, created on the first construction.
        if (SessionConfig.instance == null) {
            SessionConfig.instance = new SessionConfig();
        }
        this.config = SessionConfig.instance;
    }

    /**
     * Reads instance, so this throws if getInstance has not been called yet.
     */
    public static boolean isTrackingEnabled() {
        return instance.config.trackingEnabled;
    }

    public static boolean isRecordingActive() {
        return instance.config.recordingEnabled;
    }

    public static boolean isStatusCaptureEnabled() {
        return instance.config.statusCaptureEnabled;
    }

    public static void queueRedraw() {
        try {
            SdkCore core = instance;
            // With capacity 1000 the event is dropped once 900 are waiting (remaining capacity
            // 100), leaving headroom so this put does not normally wait.
            if (core.redrawEvents.remainingCapacity() > 100) {
                core.redrawEvents.put(new ActivityEvent(currentRequest, GestureType.REDRAW, SystemClock.elapsedRealtime(), instance.lifecycleCallbacks.isReady()));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static int getContainerId() {
        // The settings object must exist; the value itself is the static field written by
        // setGoogleMap.
        if (CaptureSettings.getInstance() == null) {
            throw new NullPointerException();
        }
        return CaptureSettings.containerId;
    }

    public static View getGoogleMapView() {
        CaptureSettings settings = CaptureSettings.getInstance();
        View view = null;
        if (settings == null) {
            throw new NullPointerException();
        }
        // A MapView registered with setGoogleMapView takes precedence; if its reference was
        // cleared, null is returned without trying the fragment.
        WeakReference<Object> mapViewRef = CaptureSettings.googleMapViewRef;
        if (mapViewRef != null) {
            view = (View) mapViewRef.get();
        } else {
            WeakReference<Object> fragmentRef = CaptureSettings.supportMapFragmentRef;
            if (fragmentRef != null) {
                Object fragment = fragmentRef.get();
                if (fragment != null) {
                    try {
                        Class<?> fragmentClass = Class.forName("com.google.android.gms.maps.SupportMapFragment");
                        // The fragment's view is used only while the fragment is resumed, and both
                        // calls go through reflection, so no Maps types are referenced at compile
                        // time here.
                        if ((Boolean) fragmentClass.getMethod("isResumed").invoke(fragment)) {
                            view = (View) fragmentClass.getMethod("getView").invoke(fragment);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return view;
    }

    public static Object getGoogleMap() {
        if (CaptureSettings.getInstance() == null) {
            throw new NullPointerException();
        }
        return CaptureSettings.googleMap;
    }

    public static View getYandexMapView() {
        if (CaptureSettings.getInstance() == null) {
            throw new NullPointerException();
        }
        return (View) CaptureSettings.yandexMapView;
    }

    @Override
    public void setGoogleMap(int containerId, Object googleMap, long timestamp) {
        if (!initialized.get()) {
            return;
        }
        String message = null;
        // The values are stored before validation, so even a rejected call replaces the previous
        // map and container; only googleMapReady tells whether they are usable.
        CaptureSettings.containerId = containerId;
        CaptureSettings.googleMap = googleMap;
        CaptureSettings.googleMapTimestamp = timestamp;
        CaptureSettings.googleMapReady = false;

        // For example containerId -1 or a null map logs the first message, while a non-GoogleMap
        // object with containerId 3 logs the type message.
        if (containerId <= -1 || googleMap == null) {
            message = "containerId is not valid or googleMap is null";
        } else if (!googleMap.getClass().getName().equals("com.google.android.gms.maps.GoogleMap")) {
            message = "googleMap must be of type GoogleMap";
        } else {
            CaptureSettings.googleMapReady = true;
        }
        if (message != null) {
            Logger.logFatal(message);
        }
    }

    @Override
    public void setYandexMapView(Object yandexMapView, long timestamp) {
        if (!initialized.get()) {
            return;
        }
        CaptureSettings.yandexMapTimestamp = timestamp;
        // The ready flag is cleared first, so a rejected view leaves the map unusable while the
        // earlier view reference stays stored.
        CaptureSettings.yandexMapReady = false;
        Class yandexMapClass = ReflectionUtils.loadClass("com.yandex.mapkit.mapview.MapView");
        if (yandexMapClass != null && yandexMapClass.isInstance(yandexMapView)) {
            CaptureSettings.yandexMapView = yandexMapView;
            CaptureSettings.yandexMapReady = true;
        } else {
            Logger.logFatal("yandexMapView must be of type MapView");
        }
    }

    @Override
    public void setGoogleMapView(Object googleMapView, long timestamp) {
        if (!initialized.get()) {
            return;
        }
        CaptureSettings.googleMapTimestamp = timestamp;
        CaptureSettings.googleMapReady = false;
        Class googleMapViewClass = ReflectionUtils.loadClass("com.google.android.gms.maps.MapView");
        if (googleMapViewClass != null && googleMapViewClass.isInstance(googleMapView)) {
            // Reads MapView's private map field; the view is marked ready and kept only when that
            // field is non-null.
            CaptureSettings.googleMap = ReflectionUtils.getFieldValue("map", googleMapView);
            if (CaptureSettings.googleMap != null) {
                CaptureSettings.googleMapReady = true;
                CaptureSettings.googleMapViewRef = new WeakReference<>(googleMapView);
            }
        } else {
            Logger.logFatal("googleMapView must be of type MapView");
        }
    }

    @Override
    public void setSupportMapFragment(Object supportMapFragment, Object googleMap, long timestamp) {
        if (!initialized.get()) {
            return;
        }
        String message = null;
        CaptureSettings.googleMap = googleMap;
        CaptureSettings.googleMapTimestamp = timestamp;
        CaptureSettings.googleMapReady = false;

        // As in setGoogleMap, the map and timestamp are stored even when validation below fails.
        if (supportMapFragment == null || googleMap == null) {
            message = "supportMapFragment is null or googleMap is null";
        } else {
            String googleMapClassName = googleMap.getClass().getName();
            Class supportMapFragmentClass = ReflectionUtils.loadClass("com.google.android.gms.maps.SupportMapFragment");
            if (!googleMapClassName.equals("com.google.android.gms.maps.GoogleMap")
                    || supportMapFragmentClass == null
                    || !supportMapFragmentClass.isInstance(supportMapFragment)) {
                message = "googleMap must be of type GoogleMap or supportMapFragment must be of type SupportMapFragment";
            } else {
                CaptureSettings.googleMapReady = true;
                // Held weakly so getGoogleMapView can read the fragment's view later without
                // keeping the fragment alive.
                CaptureSettings.supportMapFragmentRef = new WeakReference<>(supportMapFragment);
            }
        }
        if (message != null) {
            Logger.logFatal(message);
        }
    }

    @Override
    public void logEvent(String parameterKey, String parameterValue, String eventName) {
        // Each logging method builds a request with no activity id and persist false, and
        // sendOrQueue decides from the session and activity state whether it is stored, queued or
        // dropped.
        sendOrQueue(new ClientParamsRequest(SdkUtils.fromContext(getApplicationContext()), requestCounter, null, parameterKey, parameterValue, eventName), false);
    }

    @Override
    public void logEventName(String parameterKey) {
        ClientParamsRequest params = new ClientParamsRequest(SdkUtils.fromContext(getApplicationContext()), requestCounter, null, parameterKey);
        sendOrQueue(params, false);
    }

    @Override
    public void logEventWithParams(String eventName, HashMap<String, String> parameters) {
        ClientParamsRequest params = new ClientParamsRequest(SdkUtils.fromContext(getApplicationContext()), requestCounter, null, eventName, parameters);
        sendOrQueue(params, false);
    }

    @Override
    public void logEventWithEntries(String eventName, Map.Entry<String, String>... entries) {
        ClientParamsRequest params = new ClientParamsRequest(SdkUtils.fromContext(getApplicationContext()), requestCounter, null, eventName, entries);
        sendOrQueue(params, false);
    }

    @Override
    public void startCustomScreen(String screenName) {
        if (!initialized.get() || !isSessionActive()) {
            Logger.logFatal("You must initialize UserX!");
            return;
        }
        if (RecordingGate.isRecordingAllowed()) {
            if (RecordingGate.isRecordingAllowed()) {
                // An empty or null name hashes to 0, so all unnamed custom screens share one key.
                int hash = TextUtils.isEmpty(screenName) ? 0 : screenName.hashCode();
                ScreenInfo screen;
                // With no current screen, the key serves as both stack and window; otherwise an
                // underscore-prefixed key is appended to the previous screen's stack and window,
                // and its type and container are inherited, building a chain. onActivityResumed
                // resets currentScreen to the activity's own screen, so the chain restarts from
                // there on each recorded resume.
                if (CustomScreenTracker.currentScreen == null) {
                    String key = ActiveQuery.buildKey("UserXCustomScreen-", hash);
                    screen = new ScreenInfo(key, screenName, key, DeviceScreenType.ACTIVITY,
                            SystemClock.elapsedRealtime());
                } else {
                    String key = ActiveQuery.buildKey("_UserXCustomScreen-", hash);
                    ScreenInfo prev = CustomScreenTracker.currentScreen;
                    String prevStack = ActiveQuery.appendParts(new StringBuilder(), prev.stack, key);
                    String prevWin = ActiveQuery.appendParts(new StringBuilder(), prev.window, key);
                    screen = new ScreenInfo(prevStack, screenName, prevWin, prev.screenType, prev.container, SystemClock.elapsedRealtime());
                }
                screen.customScreen = true;
                screen.parentScreen = CustomScreenTracker.resolveParent(CustomScreenTracker.currentScreen, screen);
                CustomScreenTracker.currentScreen = screen;
                CustomScreenTracker.track(screen);
            }
        }
    }

    @Override
    public void setManualRecording(boolean reset) {
        if (!initialized.get()) {
            return;
        }
        // Nothing changes unless Prefs reports the SDK enabled.
        if (Prefs.isEnabled()) {
            this.manualStopRequested.set(true);
            recordingActive.set(false);
            // The reset flag only controls whether the stop event is logged; onActivityResumed
            // passes false because it queues its own stop event tied to the new session.
            if (reset) {
                instance.logEventName("USERX_MANUAL_VIDEO_RECORD_STOP");
            }
            // Only the running session is flagged here; a new session copies recordingActive,
            // which is now false.
            if (isSessionActive()) {
                currentRequest.setManualScreenRecording(true);
            }
        }

    }

    public static Application findCurrentApplication() {
        Application currentApplication = null;
        try {
            Class<?> activityThreadClass = ReflectionUtils.loadClass("android.app.ActivityThread");
            // currentApplication is a hidden static method; any reflective failure yields null.
            currentApplication = (Application) activityThreadClass.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
        }
        return currentApplication;
    }

    public static void fetchAdvertisingId() {
        try {
            Class ad = ReflectionUtils.loadClass("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method method = ad.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
            method.setAccessible(true);
            // The static lookup is invoked with the application context, and getId is read from
            // its result reflectively. On failure the error is logged and advertisingId keeps its
            // previous value; String.valueOf turns a null id into the text "null".
            Object invoke = method.invoke(null, getApplicationContext());

            Class info = ReflectionUtils.loadClass("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
            method = info.getDeclaredMethod("getId");
            advertisingId = String.valueOf(method.invoke(invoke));
        } catch (Exception e) {
            Logger.logThrowable("initGoogleAid", e);
        }
    }

    public static boolean isSessionActive() {
        return currentRequest != null;
    }

    // Stored right away while an activity is visible or was seen in the last two seconds;
    // otherwise kept until the next resume picks it up.
    public static void sendOrQueue(ClientParamsRequest params, boolean persist) {
        Activity activity = ActivityFinder.findResumedActivity();
        if (isSessionActive()) {
            if (RecordingGate.isRecordingAllowed() && activity == null && persist) {
                // Marked persistent and, since this branch does not return, added to pendingParams
                // below, so onActivityResumed stores it even outside its 5000-tick window.
                params.setPersistent(true);
            } else {
                // With an activity resumed now, or one seen within 2000 ms (e.g. 1500 ms ago), the
                // event is tied to the session and written with the session record. Otherwise,
                // including whenever recording is not allowed, the return drops it.
                if (RecordingGate.isRecordingAllowed() && activity != null
                        || RecordingGate.isRecordingAllowed()
                        && (SystemClock.elapsedRealtime() - ActivityFinder.lastActivityTime) < 2000L) {
                    params.setActivityId(currentRequest.getUniqueId());
                    FileStore.saveClientParams(currentRequest.getUniqueId(), params);
                    FileStore.saveActivity(currentRequest);
                }
                return;
            }
        }
        // Reached when there is no session, or for persistent events while no activity is resumed.
        pendingParams.add(params);
    }

    public static SdkApi getInstance() {
        return InstanceHolder.instance;
    }

    public static Application getApplicationContext() {
        // The weakly held application is preferred; otherwise the reflective lookup is repeated on
        // each call.
        if (applicationRef != null && applicationRef.get() != null) {
            return applicationRef.get();
        }
        return findCurrentApplication();
    }

    public void enqueueClick(EventBatch batch, TouchState state) throws InterruptedException {
        // Unlike queueRedraw, this put waits when 1000 events are already queued, hence the
        // InterruptedException.
        this.activityEvents.put(new ActivityEvent(currentRequest, GestureType.CLICK, batch, state, lifecycleCallbacks.isReady()));
    }

    @Override
    public void addViews(View... views) {
        if (!initialized.get()) {
            return;
        }
        for (View view : views) {
            addView(view);
        }
    }

    @Override
    public void addView(View view) {
        if (!initialized.get()) {
            return;
        }
        // Removing first keeps the same view from being listed twice and also prunes cleared
        // references; a null view only prunes.
        removeView(view);
        if (view != null) {
            trackedViews.add(new WeakReference<>(view));
        }
    }

    @Override
    public void removeView(View v) {
        if (!initialized.get()) {
            return;
        }
        Iterator<WeakReference<View>> it = trackedViews.iterator();
        while (it.hasNext()) {
            WeakReference<View> ref = it.next();
            View view = ref.get();
            // Cleared references are removed along with the matching view, so each call also
            // cleans out dead entries.
            if (view == null || view == v) {
                it.remove();
            }
        }
    }

    /**
     * Lifecycle callbacks that open sessions on resume, wrap window callbacks with TouchTracker
     * shortly afterwards, and unwrap them and stop the window-check timer on pause. A screenshot
     * observer is created per created activity, registered on resume and unregistered on pause.
     */
    public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * Elapsed realtime of the last pause; starting at 0 lets the first resume open a session,
         * because elapsed realtime is normally well past 3000 ms by then.
         */
        public long lastPausedTime = 0L;
        public boolean resumed;
        public boolean started;
        public Handler mainHandler;
        public Runnable deferredResume;
        public ScreenshotObserver screenshotWatcher;

        public ActivityLifecycleTracker() {
            // Requires findCurrentApplication to return an application, because the handler is
            // bound to its main looper.
            this.mainHandler = new Handler(SdkCore.findCurrentApplication().getMainLooper());
            this.started = false;

            // Retries every 700 ms until a resumed activity is found, then installs the touch
            // wrappers.
            this.deferredResume = new Runnable() {
                @Override
                public void run() {
                    Activity currentActivity = ActivityFinder.findResumedActivity();
                    if (currentActivity == null) {
                        mainHandler.postDelayed(deferredResume, 700);
                    } else {
                        installWrappers(ActivityLifecycleTracker.this);
                    }
                }
            };
        }

        public boolean isReady() {
            // True only when started is set and capture is enabled in the shared config; click and
            // redraw events capture this value when they are created.
            return this.started && instance.config.captureEnabled;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Logger.logErrorMessage("UserX:ApplogActivityLifecycleCallbacks", "onActivityCreated " + activity.getClass());
            try {
                // A new observer replaces the previous one for each created activity; the pause
                // and resume handlers use whichever one is current.
                this.screenshotWatcher = new ScreenshotObserver(activity.getContentResolver(), new ScreenshotObserver.Listener() {
                });
            } catch (Exception e) {
                Logger.logErrorMessage("UserX:ApplogActivityLifecycleCallbacks", ActiveQuery.builder("Unable to instantiate screenshot watcher! ").append(e.getMessage()).toString());
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Logger.logErrorMessage("UserX:ApplogActivityLifecycleCallbacks", "onActivityDestroyed " + activity.getClass());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            String resolver = "UserX:ApplogActivityLifecycleCallbacks";
            Logger.logErrorMessage(resolver, "onActivityPaused " + activity.getClass());
            try {
                // A missing observer or a failed unregister is only logged and does not stop the
                // rest of the pause handling.
                screenshotWatcher.resolver.unregisterContentObserver(screenshotWatcher.observer);
            } catch (Throwable t) {
                Logger.logErrorMessage(resolver, ActiveQuery.builder("Unable to unregister screenshot watcher! ").append(t.getMessage()).toString());
            }
            this.lastPausedTime = SystemClock.elapsedRealtime();

            Activity topActivity = ActivityFinder.findResumedActivity();
            if (topActivity != null) {
                Window win = topActivity.getWindow();
                if (win != null) {
                    try {
                        for (WindowInfo info : ViewUtils.getVisibleRoots(topActivity)) {
                            Object mWindow = ReflectionUtils.getFieldValue("mWindow", info.rootView);
                            if (mWindow == null) {
                                // Falls back to the this$0 field, which holds the enclosing
                                // instance when the root view's class is an inner class.
                                mWindow = ReflectionUtils.getFieldValue("this$0", info.rootView);
                            }
                            if (mWindow instanceof Window) {
                                Window window = (Window) mWindow;
                                Window.Callback callback = window.getCallback();
                                if (callback instanceof TouchTracker) {
                                    // Restoring the wrapped delegate undoes installWrappers, so
                                    // the tracker stops receiving this window's touches and the
                                    // next resume can wrap it afresh.
                                    window.setCallback(((TouchTracker) callback).delegate);
                                    TouchTracker.current = null;
                                }
                            }
                        }
                    } catch (Throwable e) {
                        Logger.logThrowable(resolver, e);
                    }
                }
            }

            // Stops the window-check timer so no redraws are queued while paused; a cancelled
            // Timer cannot be restarted, so resume creates a new one.
            TaskScheduler scheduler = TaskScheduler.getInstance();
            TimerTask task = scheduler.timerTask;
            if (task != null) {
                task.cancel();
            }
            Timer timer = scheduler.timer;
            if (timer != null) {
                timer.cancel();
            }
            // The session record is saved on every pause that recording allows.
            if (isRecordingAllowed()) {
                FileStore.saveActivity(currentRequest);
            }
            FragmentTracker.reset();
        }

        @Override
        public void onActivityResumed(final Activity activity) {
            final String resolver = "UserX:ApplogActivityLifecycleCallbacks";
            UploadScheduler.setShouldContinue(false);
            Logger.logErrorMessage(resolver, "onActivityResumed " + activity.getClass());
            try {
                screenshotWatcher.resolver.registerContentObserver(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, screenshotWatcher.observer);
            } catch (Throwable t) {
                Logger.logErrorMessage(resolver, ActiveQuery.builder("Unable to register screenshot watcher! ").append(t.getMessage()).toString());
            }
            FragmentTracker.reset();

            // get support fm
            boolean supportFmNotFound = false;
            // Called reflectively, so an activity without getSupportFragmentManager yields null
            // and leaves the tracker reset.
            Object supportFragmentManager = ReflectionUtils.invokeMethod(activity, "getSupportFragmentManager");
            if (supportFragmentManager == null) {
                supportFmNotFound = true;
            } else {
                FragmentTracker.fragmentManager = supportFragmentManager;
            }

            if (supportFmNotFound) {
                FragmentTracker.reset();
            }

            this.resumed = true;
            if (isRecordingAllowed()) {
                // A new session starts only when the pause lasted over 3000 ms: paused at 10000
                // and resumed at 12000 keeps the session, while resumed at 14000 opens a new one.
                // A quick switch between activities therefore stays in one session.
                if (((SystemClock.elapsedRealtime()) - this.lastPausedTime) > 3000L) {
                    currentRequest = ActivityRequest.generate();
                    if (recordingActive != null) {
                        currentRequest.setManualScreenRecording(recordingActive.get());
                    }
                    if (instance.manualStopRequested != null && instance.manualStopRequested.get()) {
                        Logger.logDebug("UserX", "force manual stop");
                        instance.setManualRecording(false);
                        // Added to pendingParams so the loop below can store it under the new
                        // session.
                        ClientParamsRequest stopRequest = new ClientParamsRequest(SdkUtils.fromContext(getApplicationContext()), requestCounter, currentRequest.getUniqueId(), "USERX_MANUAL_VIDEO_RECORD_STOP");
                        pendingParams.add(stopRequest);
                    }
                }
                if (isSessionActive()) {
                    try {
                        for (ClientParamsRequest p : pendingParams) {
                            // Only events logged less than 5000 ticks before the session start, or
                            // marked persistent, are stored: with start tick 20000, an event at
                            // 16000 is kept and one at 14000 is not. The list is replaced
                            // afterwards, so skipped events are discarded.
                            if (((currentRequest.getStartTimes().getTick() - p.tick) < 5000) || p.persistent) {
                                p.setActivityId(currentRequest.getUniqueId());
                                FileStore.saveClientParams(currentRequest.getUniqueId(), p);
                            }
                        }
                        if (pendingParams.size() > 0) {
                            FileStore.saveActivity(currentRequest);
                        }
                        pendingParams = new Vector<>();
                    } catch (Exception e) {
                    }
                }

                // Schedules deferredResume to run 700 ms after the resume to install the touch
                // wrappers.
                this.mainHandler.postDelayed(this.deferredResume, 700);
                if (RecordingGate.isRecordingAllowed()) {
                    ScreenInfo screen;
                    // The activity's toString serves as the stack and its class name as the window
                    // of the recorded screen.
                    String stack = activity.toString();
                    String activityName = activity.getTitle() == null ? null : activity.getTitle().toString();
                    String window = activity.getClass().getName();
                    screen = new ScreenInfo(stack, activityName, window, DeviceScreenType.ACTIVITY,
                            SystemClock.elapsedRealtime());
                    CustomScreenTracker.currentScreen = screen;
                    CustomScreenTracker.track(screen);
                }
            }

            TaskScheduler scheduler = TaskScheduler.getInstance();
            TaskScheduler.SchedulerCallback schedulerCallback = new TaskScheduler.SchedulerCallback() {
                @Override
                public void onFinished() {
                    // The visible windows changed, so the screen is captured again.
                    queueRedraw();
                }
            };
            TimerTask task = scheduler.timerTask;
            if (task != null) {
                task.cancel();
            }
            Timer timer = scheduler.timer;
            if (timer != null) {
                timer.cancel();
            }
            // The previous timer is cancelled first so only one runs; the new one checks after 700
            // ms and then every 300 ms.
            scheduler.timerTask = new TimeCheckTask(scheduler, schedulerCallback);
            (scheduler.timer = new Timer()).schedule(scheduler.timerTask, 700L, 300L);

            // The config download, upload scan and time sync run only when the stored config
            // timestamp is more than 60000 ms old. A timestamp saved 30 seconds ago skips all
            // three, and with no stored value the default 0 makes them run.
            if ((System.currentTimeMillis() - Prefs.store.preferences.getLong("LAST_CONFIG_TIMESTAMP", 0L)) > (1000 * 60)) {
                try {
                    // The download is handed to WorkManager with a connected-network constraint,
                    // so it waits until a network is available.
                    Constraints config = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
                    OneTimeWorkRequest.Builder worker = new OneTimeWorkRequest.Builder(DownloadService.class);
                    worker.setConstraints(config);
                    OneTimeWorkRequest request = worker.build();
                    WorkManager.getInstance(activity).enqueue(Collections.singletonList(request));
                } catch (Exception e) {
                    Logger.logThrowable(">>>download", e);
                }
                try {
                    new UploadScheduler.UploadBuilder(activity).withAppEvent(true).build().enqueueUploads();
                } catch (Exception e) {
                    Logger.logThrowable(">>>upload", e);
                }
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new TimeSyncTask(false));
            }
        }

        /**
         * Wraps the window callbacks of the top activity's visible windows in TouchTracker,
         * attaches a touch listener to popup windows instead, then queues a redraw.
         */
        public static void installWrappers(ActivityLifecycleTracker where) {
            try {
                Activity topActivity = ActivityFinder.findResumedActivity();
                if (topActivity != null) {
                    for (WindowInfo info : ViewUtils.getVisibleRoots(topActivity)) {
                        View view = info.rootView;
                        if (ViewUtils.isPopupWindow(view)) {
                            Logger.logDebug("UserX:ApplogActivityLifecycleCallbacks", "PopupMenuTouchListener installed");
                            PopupTouchListener.attachTouchListener(view, info.frame);
                            continue;
                        }
                        Object mWindow = ReflectionUtils.getFieldValue("mWindow", view);
                        if (mWindow == null) {
                            mWindow = ReflectionUtils.getFieldValue("this$0", view);
                        }
                        if (mWindow instanceof Window) {
                            Window window = (Window) mWindow;
                            Window.Callback callback = window.getCallback();
                            Object appName = ReflectionUtils.getFieldValue("mAppName", window);
                            // Skips windows that are already wrapped and windows whose mAppName
                            // names another activity, so each matching window gets a single
                            // tracker.
                            if (!(callback instanceof TouchTracker)
                                    && (appName == null || appName.toString().endsWith(topActivity.getClass().getName()))) {
                                window.setCallback(new TouchTracker(topActivity, callback));
                                Logger.logDebug("UserX:ApplogActivityLifecycleCallbacks", "WindowCallback installed");
                            }
                        }
                    }
                    queueRedraw();
                }
            } catch (Throwable e) {
                Logger.logThrowable("UserX:ApplogActivityLifecycleCallbacks", e);
            }
        }


        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Logger.logErrorMessage("UserX:ApplogActivityLifecycleCallbacks", "onActivityStarted " + activity.getClass());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            String resolver = "UserX:ApplogActivityLifecycleCallbacks";
            Logger.logErrorMessage(resolver, "onActivityStopped " + activity.getClass());
            ActivityManager am = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE));
            // Only the top task is requested. If its top activity belongs to another package, the
            // stop is treated as leaving the app; an empty list counts as staying in it.
            List<ActivityManager.RunningTaskInfo> rs = am.getRunningTasks(1);
            boolean isOurApp = false;
            if (!rs.isEmpty()) {
                ActivityManager.RunningTaskInfo info = rs.get(0);
                isOurApp = info.topActivity.getPackageName().equals(activity.getPackageName());
            } else {
                isOurApp = true;
            }
            if (!isOurApp) {
                SystemEvents.onHomeKeyPressed();
            }
        }
    }

    /**
     * The JVM runs this static initializer once, the first time InstanceHolder is used (as by
     * getInstance), so this core is created once without explicit locking.
     */
    public static class InstanceHolder {
        public static final SdkApi instance;

        static {
            SdkCore.findCurrentApplication();
            SdkCore core = new SdkCore();
            SdkCore.instance = core;
            // The previous default handler is kept on the core before ExceptionReporter replaces
            // it.
            core.defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(core));
            instance = SdkCore.instance;
        }
    }
}
