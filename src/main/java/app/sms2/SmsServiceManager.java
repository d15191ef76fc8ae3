/*
 * Binds to a service in the separately installed SMS module app and forwards master data,
 * notification state and call settings to it over a Binder interface. Callers hand work to
 * runWhenConnected, which queues it and starts a single bind. When the connection arrives, the
 * manager registers a callback, pushes the master and settings, deletes the cached installer APK,
 * runs the three sync calls and then the queued actions. The connected, connecting and service
 * fields are shared by these callbacks and by the forwarding methods, and most forwarding methods
 * do nothing unless connected.
 */
package app.sms2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;

import app.sms.SmsModuleInterface;
import app.api.callbacks.RequestManager;
import app.api.callbacks.ImagePicker;
import app.util.AppUtils;
import app.log.CrashLogger;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;

/**
 * Manages the binding to the service of the SMS module app
 */
public class SmsServiceManager {

    public static SmsServiceManager instance;

    public Context context;

    /**
     * Holds actions queued while no binding is up; a null entry only asks for the bind to start
     * and is skipped when the queue is drained.
     */
    public ArrayList<Runnable> pendingActions = new ArrayList<>();
    public ServiceConnection connection;
    public boolean connected = false;
    public boolean connecting = false;
    public SmsModuleInterface service;

    private static final String SMS_NOTIFICATIONS_KEY_PREFIX = "sms_notifications_new";

    /**
     * When already connected, the runnable runs at once on the caller's thread; otherwise it runs
     * later from onServiceConnected.
     */
    public void runWhenConnected(Runnable runnable) {
        if (connected) {
            runnable.run();
        } else {
            pendingActions.add(runnable);

            // The connecting flag keeps repeated requests from starting a second bind; it is reset
            // on success, disconnect, binding death or a failed bindService, so a later call can
            // try again.
            if (!connecting) {
                connecting = true;

                connection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder binder) {
                        // Ignores a repeat connection while the current one is still marked
                        // connected.
                        if (connected) return;

                        CrashLogger.instance.log("SmsServiceConnection", " service connection successful");

                        connected = true;
                        service = SmsModuleInterface.SmsModuleStub.wrapBinder(binder);
                        try {
                            // The callback is registered before anything else is sent; the master
                            // is bound only when one is logged in, because getMasterCopy
                            // dereferences it.
                            service.registerCallback(new SmsServiceCallback());

                            CrashLogger.instance.log("SmsServiceConnection", " setting master...");
                            if (GlobalData.getInstance().getMaster() != null) {
                                service.bindMaster(RequestManager.getInstance().getSessionKey(), getMasterCopy());
                            }
                            service.setActive(isNotificationsEnabled());
                            pushCallSettings();
                        } catch (RemoteException e) {
                            CrashLogger.instance.log("SmsServiceConnection", " setting master failed:");
                            CrashLogger.instance.logException(e);
                        }

                        // delete old apk on connection
                        Context context = SmsServiceManager.this.context;
                        // Once the module app is connected, its installer APK in the cache is no
                        // longer needed.
                        SmsModuleInstaller installer = SmsModuleInstaller.getInstance(context);
                        File file = new File(installer.getApkPath());
                        if (file.exists()) {
                            file.delete();
                        }

                        // connected and service are already set at this point, so each sync call
                        // takes its asynchronous branch instead of queueing another bind.
                        syncMaster();
                        syncSettings();
                        syncDispatchSchedule();

                        for (Runnable action : pendingActions) {
                            // null is queued when only the connection is requested
                            if (action != null) {
                                action.run();
                            }
                        }

                        // The upload is repeated on each connection until
                        // SmsInstallCallback.success sets the flag.
                        if (!ImagePicker.uploaded) {
                            ImagePicker.upload();
                        }

                        // The queue is cleared only after the loop, so queued actions run in the
                        // order they were added.
                        pendingActions.clear();
                        connecting = false;
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        CrashLogger.instance.log("SmsServiceConnection", "service disconnected");
                        // Resetting all three fields lets the next runWhenConnected create a new
                        // connection and bind again.
                        connected = false;
                        service = null;
                        connecting = false;
                    }

                    @Override
                    public void onBindingDied(ComponentName name) {
                        CrashLogger.instance.log("SmsServiceConnection", "binding died");
                        connected = false;
                        service = null;
                        connecting = false;
                    }
                };

                // in case of failure, ensure reconnect can run
                CrashLogger.instance.log("SmsServiceConnection", "Sms service connection start 2.60/1.0.12");
                try {
                    Context context = this.context;
                    Intent i = new Intent();
                    i.setComponent(new ComponentName(SmsModuleInstaller.getSmsAppId(), "ru.dalvetix.sms.service.SmsService"));
                    boolean result = context.bindService(i, connection, Context.BIND_AUTO_CREATE);

                    CrashLogger.instance.log("SmsServiceConnection", "Sms service connection start executed with result: "
                            + Boolean.toString(result));

                    // A false result means no connection callback will arrive; queued actions stay
                    // in pendingActions until a later bind succeeds.
                    if (!result) {
                        connecting = false;
                    }
                } catch (Throwable e) {
                    connecting = false;
                    CrashLogger.instance.log("SmsServiceConnection", "Sms service connection start failed: " + e.toString());
                    CrashLogger.instance.logException(e);
                }
            }
        }
    }

    /**
     * Returns copy of master for remote use, without services and galleries
     */
    public final Master getMasterCopy() {
        // Requires a logged-in master, because getMaster() is dereferenced directly; the three
        // collections are cleared on the copy before it is sent to the remote service.
        Master master = GlobalData.getInstance().getMaster().copy();
        master.services_from_employer = null;
        master.services = null;
        master.galleries = null;
        return master;
    }

    /**
     * Keys are per master, so each master keeps its own switch; for example, master id 42 gives
     * sms_notifications_new42.
     */
    public final String getNotificationsKey() {
        return SMS_NOTIFICATIONS_KEY_PREFIX + GlobalData.getInstance().getMaster().id;
    }

    /**
     * Sync SMS service settings config with engine module
     */
    public void pushCallSettings() {
        // Settings are reread from preferences on each call. When not connected nothing is sent
        // and a remote failure is ignored, so the values reach the service on the push made in
        // onServiceConnected.
        SmsAppSettings settings = new SmsAppSettings(context);

        if (connected) {
            try {
                Bundle bundle = new Bundle();
                bundle.putBoolean(SmsAppSettings.KEY_IS_CALL_PANEL_ENABLED, settings.callPanelEnabled);
                bundle.putBoolean(SmsAppSettings.KEY_IS_CALL_NOTIFICATION_ENABLED, settings.callNotificationEnabled);
                service.applyConfig(bundle);
            } catch (RemoteException e) {

            }
        }
    }

    public SmsServiceManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new SmsServiceManager(context);
    }

    public boolean isConnected() {
        // Unlike the connected flag alone, this also requires a live service proxy.
        return connected && service != null;
    }

    public void openSmsScreenFromActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(SmsModuleInstaller.getSmsAppId(), "ru.dalvetix.screens.SmsMainActivity"));
        activity.startActivity(intent);
    }

    public void openSmsScreenFromFragment(Fragment fragment) {

        // ensure activity exists
        if (fragment.getActivity() == null) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("SmsServiceConnection.EXTRA_FINISH_IF_PERMISSION_ALLOWED", true);
        intent.setComponent(new ComponentName(SmsModuleInstaller.getSmsAppId(), "ru.dalvetix.screens.SmsMainActivity"));
        fragment.startActivity(intent);

        // The empty runnable only makes sure a bind is started after the module screen is opened;
        // it goes through the static instance.
        instance.runWhenConnected(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Gets version of the SMS app and determines its compatibility
     */
    public boolean isSmsAppCompatible() {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(SmsModuleInstaller.getSmsAppId(), 0);
            // Compatibility means the installed versionCode equals SMS_REQUIRED_VERSION exactly,
            // so an older build, a newer build or a missing app all give false.
            return pi.versionCode == SMS_REQUIRED_VERSION;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }

    private static final int SMS_REQUIRED_VERSION = 13;

    public boolean isNotificationsEnabled() {
        // Without a master there is no per-master key, so notifications count as off.
        if (GlobalData.getInstance().getMaster() == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
        return sp.getBoolean(getNotificationsKey(), false);
    }

    public void setNotificationsEnabled(boolean enabled) {
        // The choice is saved before any remote call, so it is kept even when no service is bound.
        // If a proxy exists, the master is rebound before the active state is changed.
        context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean(getNotificationsKey(), enabled).commit();
        try {
            if (service != null) {
                service.bindMaster(RequestManager.getInstance().getSessionKey(), getMasterCopy());
                service.setActive(enabled);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setCallPanelEnabled(boolean enabled) {
        // The value goes only to the service's setAutoSend and is not saved here; while
        // disconnected the call has no effect.
        if (connected) {
            try {
                CrashLogger.instance.log("SmsServiceConnection", "setCallPanelEnabled: " + Boolean.toString(enabled));
                service.bindMaster(RequestManager.getInstance().getSessionKey(), getMasterCopy());
                service.setAutoSend(enabled);
                CrashLogger.instance.log("SmsServiceConnection", "setCallPanelEnabled completed");
            } catch (RemoteException e) {

            }
        }
    }

    public boolean isRemoteSmsEnabled() {
        if (connected) {
            try {
                // Returns the service's isBusy result; a missing connection or a remote failure
                // reads as false.
                return service.isBusy();
            } catch (RemoteException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Checks status of sms engine configuration
     */
    public boolean isServiceNotificationsEnabled() {
        if (connected) {
            try {
                // Reports the remote engine's own enabled state, which comes from the service
                // rather than from the local switch read by isNotificationsEnabled.
                return service.isEnabled();
            } catch (RemoteException e) {
                return false;
            }
        }
        return false;
    }

    public void syncMaster() {
        // When connected, the remote stop call runs through AppUtils.runAsync instead of on the
        // caller's thread. Otherwise, if a compatible module app is installed, a null action is
        // queued to start binding, and onServiceConnected then calls this method again.
        if (isConnected()) {
            AppUtils.runAsync(() -> {
                try {
                    if (service != null) {
                        service.stop();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            });
        } else if (isSmsAppCompatible()) {
            runWhenConnected(null);
        }
    }

    public void syncDispatchSchedule() {
        // Follows the same pattern as syncMaster, but the remote call is startDispatch.
        if (isConnected()) {
            AppUtils.runAsync(() -> {
                try {
                    if (service != null) {
                        service.startDispatch();
                    }
                } catch (RemoteException e) {

                }
            });
        } else if (isSmsAppCompatible()) {
            runWhenConnected(null);
        }
    }

    public void syncSettings() {
        // Follows the same pattern as syncMaster, but the remote call is pause.
        if (isConnected()) {
            AppUtils.runAsync(() -> {
                try {
                    if (service != null) {
                        service.pause();
                    }
                } catch (RemoteException e) {
                }
            });
        } else if (isSmsAppCompatible()) {
            runWhenConnected(null);
        }
    }
}
