/*
 * Shows a floating overlay bubble with the count of WhatsApp reminders still pending today, plus a
 * hidden second overlay layout, while running as a started service. onCreate posts the foreground
 * notification on Android O+ and stops the service at once if nothing is pending or overlay
 * drawing is not possible. Each onStartCommand clears old views and posts showWidgetRunnable,
 * which calls showWidget to add both views to the WindowManager. PanelStateEvent deliveries
 * refresh the count or stop the service. windowManager, floatingView, removeLayout and screenSize
 * are public state that the touch listener and slide timers receive through the service reference,
 * and restarts are armed through AlarmManager.
 */
package ru.dalvetix.screens.master_sms;

import androidx.core.app.NotificationCompat;
import app.storage.SalonUtils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.leeloostore.R;

import app.master.sms.FloatingTouchListener;
import app.master.sms.SlideLeftTimer;
import app.master.sms.SlideRightTimer;
import app.notifications.WhatsAppListFragment;
import app.util.AppUtils;
import app.log.CrashLogger;

import de.greenrobot.event.EventBus;

import ru.dalvetix.SalonApp;
import ru.dalvetix.screens.MainActivity;

public class WhatsappFloatingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    /**
     * Screen size in pixels (x is width, y is height), filled by showWidget and refreshed on every
     * configuration change; snapToEdge and the rotation checks read it.
     */
    public Point screenSize = new Point();
    /**
     * Set in showWidget; clearViews only touches it when a view is attached, so it may still be
     * null before the first show.
     */
    public WindowManager windowManager;
    public RelativeLayout removeLayout;
    public RelativeLayout floatingView;

    public static void start(Context context)
    {
        context.startService(new Intent(context, WhatsappFloatingService.class));
    }

    public static void stopService(Context context)
    {
        context.stopService(new Intent(context, WhatsappFloatingService.class));
    }

    public ImageView removeIcon;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("onStartCommand()");
        // Removing any existing overlay first keeps repeated start commands from stacking a second
        // bubble; the widget is then added 200 ms later, and START_STICKY asks the system to
        // recreate the service if it is killed.
        clearViews();
        handler.postDelayed(showWidgetRunnable, 200);
        return START_STICKY;
    }

    public Runnable showWidgetRunnable = new Runnable() {
        @Override
        public void run() {
            logMessage(WhatsappFloatingService.this, "showFloatingWidgetRunnable, run");
            // Cancels a queued hide so it cannot remove the widget that is about to be shown.
            handler.removeCallbacks(hideWidgetRunnable);
            try {
                clearViews();
                showWidget(WhatsappFloatingService.this);
            } catch (Exception ex) {
                log("showFloatingWidgetRunnable, exception: " + ex.toString());
                clearViews();
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    };

    public final void clearViews() {
        log("clearViews()");
        // getWindowToken is non-null only while the view is attached, so removeView is never
        // called for a view that was not added or was already removed; a detached view keeps its
        // field.
        if (floatingView != null && floatingView.getWindowToken() != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
        }
        if (removeLayout != null && removeLayout.getWindowToken() != null) {
            windowManager.removeView(removeLayout);
            removeLayout = null;
        }
    }

    /**
     * Chooses the slide direction from the given x. Example with width 1080: rightEdge 300 is not
     * past 540, so SlideLeftTimer gets destX 1080 - 300 = 780; rightEdge 700 goes to
     * SlideRightTimer with 700.
     */
    public final void snapToEdge(int rightEdge) {
        int destX;
        if (rightEdge > (screenSize.x / 2)) {
            new SlideRightTimer(this, 500, 5, rightEdge).start();
        } else {
            destX = screenSize.x - rightEdge;
            new SlideLeftTimer(this, 500, 5, destX).start();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (floatingView == null)
            return;

        // Rotation swaps width and height, so the size is read again before any bounds check.
        windowManager.getDefaultDisplay().getSize(screenSize);
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatingView.getLayoutParams();
        if (layoutParams != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int currentVertical = layoutParams.y;
                // Keeps the bubble's bottom one offset above the new bottom edge. Example: height
                // 1080, view height 200, offset 75, y 900 gives 900 + 275 = 1175 > 1080, so y
                // becomes 1080 - 275 = 805.
                if ((currentVertical + (floatingView.getHeight() + getOffsetPx())) > screenSize.y) {
                    layoutParams.y = screenSize.y - (getOffsetPx() + floatingView.getHeight());
                    windowManager.updateViewLayout(floatingView, layoutParams);
                }

                int currentHorizontal = layoutParams.x;
                // A bubble at the left edge (x 0) or already at or past the width stays put;
                // anything else slides right, because screenSize.x is always past half the width.
                if (currentHorizontal == 0 || currentHorizontal >= screenSize.x) {
                    return;
                }
                snapToEdge(screenSize.x);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                int currentHorizontal = layoutParams.x;
                // In portrait only a bubble left beyond the new, narrower width is pulled back.
                if (currentHorizontal > screenSize.x) {
                    snapToEdge(screenSize.x);
                }
            }
        }
    }

    public final int getOffsetPx() {
        // 25 dp in pixels, rounded up: density 2.75 gives 68.75, returned as 69.
        float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (Math.ceil(scale * 25));
    }

    @Override
    public void onDestroy() {
        log("onDestroy()");
        // Pairs with the register call in onCreate; both runnables are cancelled so neither can
        // add or remove views after the service is gone.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(showWidgetRunnable);
        handler.removeCallbacks(hideWidgetRunnable);
        clearViews();
        super.onDestroy();
    }

    /**
     * Created while the service object is built on the main thread, so the posted runnables run
     * there, as WindowManager calls need.
     */
    public Handler handler = new Handler();

    public static void scheduleDelayedRestart(Context context) {
        // Does nothing on Android M+ without overlay permission, since the restarted service could
        // not draw anyway.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(SalonApp.instance, WhatsappFloatingService.class);
            intent.setPackage(context.getPackageName());

            PendingIntent pendingIntent;
            boolean scheduleRestart = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // FLAG_NO_CREATE only looks up an existing matching PendingIntent with request
                // code 1, which onTaskRemoved also uses; a new one-shot intent is made only if
                // none exists, so repeated calls do not arm a second alarm.
                pendingIntent = PendingIntent.getForegroundService(SalonApp.instance, 1, intent, PendingIntent.FLAG_NO_CREATE);
                if (pendingIntent == null) {
                    pendingIntent = PendingIntent.getForegroundService(SalonApp.instance, 1, intent, PendingIntent.FLAG_ONE_SHOT);
                    scheduleRestart = true;
                }
            } else {
                pendingIntent = PendingIntent.getService(SalonApp.instance, 1, intent, PendingIntent.FLAG_NO_CREATE);
                if (pendingIntent == null) {
                    pendingIntent = PendingIntent.getService(SalonApp.instance, 1, intent, PendingIntent.FLAG_ONE_SHOT);
                    scheduleRestart = true;
                }
            }

            if (scheduleRestart) {
                AlarmManager alarm = (AlarmManager) SalonApp.instance.getSystemService(Context.ALARM_SERVICE);
                // ELAPSED_REALTIME fires 300 s (5 minutes) later by uptime and does not wake a
                // sleeping device.
                alarm.set(
                        AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() +
                                300 * 1000,
                        pendingIntent);
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // The service is restarted 1 s after its task is swiped away, but only while reminders are
        // still pending today.
        if (WhatsAppListFragment.countPendingToday() > 0) {
            log("Scheduling restart");
            Intent restartServiceIntent = new Intent(SalonApp.instance, WhatsappFloatingService.class);
            restartServiceIntent.setPackage(getPackageName());

            PendingIntent restartServicePendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? PendingIntent.getForegroundService(SalonApp.instance, 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT)
                    : PendingIntent.getService(SalonApp.instance, 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) SalonApp.instance.getSystemService(ALARM_SERVICE);
            alarmService.set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 1000,
                    restartServicePendingIntent);
        }
        else {
            log("Scheduling restart, no scheduling, disabled");
        }
    }

    public final void log(String message) {
        CrashLogger.instance.log("WhatsappFloatingService", message);
    }

    public int dragStartX;
    public int dragStartY;
    public int lastTouchX;
    public int lastTouchY;

    @Override
    public void onCreate() {
        super.onCreate();
        log("onCreate() enter");

        // greenrobot EventBus delivers PanelStateEvent to onEventMainThread on the main thread.
        EventBus.getDefault().register(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel uses IMPORTANCE_LOW, so the required foreground notification makes no
            // sound.
            String NOTIFICATION_CHANNEL_ID = "ru.dalvetix.call_widget_channel_silent";

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);

            // Tapping the notification opens MainActivity through createMainActivityIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    createMainActivityIntent(),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            builder.setSmallIcon(R.drawable.ic_logo);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(getString(R.string.notification_whatsapp_reminder));
            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();
            startForeground(1, notification);
        }

        // Stops right after startForeground if nothing is pending today, overlay drawing is not
        // allowed on Android O+, required permissions are missing, or SalonUtils.isFeatureAvailable() is false. The
        // notification is still posted first, which the foreground-service start requires.
        if (WhatsAppListFragment.countPendingToday() == 0 || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Settings.canDrawOverlays(this)) || !AppUtils.hasRequiredPermissions(this) || !SalonUtils.isFeatureAvailable()) {
            log("onCreate, service stopped, panel disabled");
            stopSelf();
            return;
        }
        log("onCreate() exit");
    }

    /**
     * Posted events carry no data; the handler reads the pending count itself, stopping the
     * service at zero and otherwise rewriting the bubble text.
     */
    public void onEventMainThread(PanelStateEvent panelStateEvent) {
        if (WhatsAppListFragment.countPendingToday() == 0) {
            stopSelf();
        }
        else {
            if (floatingView != null) {
                TextView tv = floatingView.findViewById(R.id.text);
                TextView subtext = floatingView.findViewById(R.id.subtext);
                subtext.setVisibility(View.GONE);
                tv.setText(getString(R.string.whatsapp_notification_not_sent, WhatsAppListFragment.countPendingToday()));
            }
        }
    }

    public static void logMessage(WhatsappFloatingService whatsappFloatingService, String message) {
        whatsappFloatingService.log(message);
    }

    public static class ServiceEvent {

    }

    /**
     * Marker event with no fields; posting it makes the service re-read today's pending count.
     */
    public static class PanelStateEvent {

    }

    /**
     * Removes both overlays without stopping the service; showWidgetRunnable and onDestroy cancel
     * it.
     */
    public Runnable hideWidgetRunnable = new Runnable() {
        @Override
        public void run() {
            clearViewsFor(WhatsappFloatingService.this);
        }
    };

    public static void clearViewsFor(WhatsappFloatingService whatsappFloatingService) {
        whatsappFloatingService.clearViews();
    }

    /**
     * Returns a·e^(−0.055·tick)·cos(0.08·tick). tick = 0 gives barHeight. barHeight 100 with tick = 10 gives
     * about 100 · 0.577 · 0.697 ≈ 40.2.
     */
    public static double dampedOscillation(WhatsappFloatingService service, long tick, long barHeight) {
        double a = barHeight;
        double x = tick;
        double p = .055;
        double f = .08;
        return a * Math.exp(-p * x) * Math.cos(f * x);
    }

    /**
     * Builds two overlays with their own LayoutParams: removeLayout, added hidden, and
     * floatingView with the pending count. O+ needs TYPE_APPLICATION_OVERLAY, while older versions
     * use TYPE_PHONE.
     */
    public static void showWidget(WhatsappFloatingService service) {
        service.log("handleStart() enter");

        service.windowManager = (WindowManager) service.getSystemService(WINDOW_SERVICE);

        LayoutInflater layoutInflater = (LayoutInflater) service.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final WindowManager.LayoutParams params;

        service.removeLayout = (RelativeLayout) layoutInflater.inflate(R.layout.view_call_floating_layout_remove, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int params_type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    params_type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

            // With TOP|LEFT gravity, x and y are pixel offsets from the top-left corner, which the
            // edge calculations assume.
            params.gravity = Gravity.TOP | Gravity.LEFT;
        } else {
            int params_type = WindowManager.LayoutParams.TYPE_PHONE;
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    params_type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

            params.gravity = Gravity.TOP | Gravity.LEFT;
        }

        service.removeLayout.setVisibility(View.GONE);
        service.removeIcon = service.removeLayout.findViewById(R.id.remove_icon);

        // Added before floatingView, so the bubble added later is stacked above it.
        service.windowManager.addView(service.removeLayout, params);

        service.floatingView = (RelativeLayout) layoutInflater.inflate(R.layout.view_watsapp_floating_layout, null);

        ImageView icon = service.floatingView.findViewById(R.id.contact_icon);

        TextView tv = service.floatingView.findViewById(R.id.text);
        TextView subtext = service.floatingView.findViewById(R.id.subtext);
        subtext.setVisibility(View.GONE);
        // The format string receives today's pending count, the same text onEventMainThread writes
        // later.
        tv.setText(service.getString(R.string.whatsapp_notification_not_sent, WhatsAppListFragment.countPendingToday()));

        // The screen size must be read before the start y is computed.
        service.windowManager.getDefaultDisplay().getSize(service.screenSize);

        WindowManager.LayoutParams paramsF;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int params_type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            paramsF = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    params_type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

            paramsF.gravity = Gravity.TOP | Gravity.LEFT;
        } else {
            int params_type = WindowManager.LayoutParams.TYPE_PHONE;
            paramsF = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    params_type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

            paramsF.gravity = Gravity.TOP | Gravity.LEFT;
        }
        paramsF.x = 0;
        // Starts at the left edge, 96 dp above centre: height 2000 px at density 3 gives 1000 -
        // 288 = 712.
        paramsF.y = (service.screenSize.y / 2) - (int) AppUtils.dpToPx(96, service);
        service.windowManager.addView(service.floatingView, paramsF);

        // The listener gets the service itself, which gives it the window manager, views and
        // screen size.
        service.floatingView.setOnTouchListener(new FloatingTouchListener(service));

        service.log("handleStart() exit");
    }

    public final Intent createMainActivityIntent() {
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.putExtra(MainActivity.EXTRA_NOTIFICATIONS, "true");
        resultIntent.putExtra(MainActivity.EXTRA_SKIP_CONTACT_REQUEST, true);
        // The intent is fired from a notification, outside any activity; CLEAR_TOP brings an
        // existing MainActivity forward instead of stacking another.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return resultIntent;
    }
}
