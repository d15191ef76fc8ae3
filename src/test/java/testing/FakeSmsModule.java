/*
 * Plays the external SMS module's service inside the test process. absent() marks its component
 * unbindable. install() adds the package, registers this Binder as the service for SERVICE and
 * takes SERVICE off Robolectric's unbindable list. connect() also has SmsServiceManager bind and
 * waits for it. The interface methods record what the app calls into public fields, and the state
 * getters answer from fields a test can set.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import app.sms.SmsCallbackInterface;
import app.sms.SmsModuleInterface;
import app.sms2.SmsModuleInstaller;
import app.sms2.SmsServiceManager;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.SmsNotification;
import ru.dalvetix.model.smsdispatch.SmsDispatch;
import ru.dalvetix.model.smsdispatch.SmsDispatchInProgress;

/**
 * The external SMS module app as the device holds it: absent (each test starts so, see AppRestart), or
 * installed with its service recording what the app asks of it.
 */
public class FakeSmsModule extends Binder implements SmsModuleInterface {

    /**
     * The module's service component; its package is SmsModuleInstaller.getSmsAppId(), so it
     * follows whatever id the app looks for.
     */
    public static final ComponentName SERVICE = new ComponentName(SmsModuleInstaller.getSmsAppId(), "ru.dalvetix.sms.service.SmsService");

    /**
     * Switches set through the interface or by a test; all start false except enabled.
     */
    public boolean active;
    public boolean autoSend;
    public boolean enabled = true;
    public boolean problems;
    public boolean ignoredFailed;
    public Bundle config;
    public String sessionKey;
    public final List<String> sms = new ArrayList<>();
    public final List<SmsNotification> notifications = new ArrayList<>();
    /** The dispatches handed over: the dispatch, its clients and the time. */
    public final List<Object[]> dispatches = new ArrayList<>();

    private FakeSmsModule() {
        // attachInterface makes queryLocalInterface(DESCRIPTOR) return this object, so the app's
        // side gets this instance rather than a proxy.
        attachInterface(this, DESCRIPTOR);
    }

    /** No module on the device: binding to it fails, as it does on a device without the package. */
    public static void absent() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).declareComponentUnbindable(SERVICE);
    }

    /** Installs the module package (the version the app needs) and makes its service bindable. */
    public static FakeSmsModule install() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = SERVICE.getPackageName();
        info.versionCode = 13;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        FakeSmsModule module = new FakeSmsModule();
        // bindService for SERVICE now hands back this module, but only once SERVICE leaves the
        // unbindable list that absent() filled at test start; that list is reached through the
        // shadow's private field.
        shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, module);
        ReflectionHelpers.<List<ComponentName>>getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "unbindableComponents")
                .removeIf(SERVICE::equals);
        return module;
    }

    /** Installs the module and lets the app bind to it now, as it does when a screen first needs it. */
    public static FakeSmsModule connect() {
        FakeSmsModule module = install();
        // Asks the manager to connect with no work attached, then idles until its connected flag
        // is true.
        SmsServiceManager.instance.runWhenConnected(null);
        Ui.idleUntil(() -> SmsServiceManager.instance.connected);
        return module;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void registerCallback(SmsCallbackInterface callback) {
    }

    @Override
    public void bindMaster(String sessionKey, Master master) {
        this.sessionKey = sessionKey;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void setAutoSend(boolean autoSend) {
        this.autoSend = autoSend;
    }

    @Override
    public void applyConfig(Bundle config) {
        this.config = config;
    }

    /**
     * Reports busy exactly while auto-send is on.
     */
    @Override
    public boolean isBusy() {
        return autoSend;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isSmsActive() {
        return active;
    }

    @Override
    public boolean hasProblems() {
        return problems;
    }

    @Override
    public void stop() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void startDispatch() {
    }

    @Override
    public void clearMessages() {
    }

    /**
     * Each message is kept as "phones: message", in order of sending.
     */
    @Override
    public void sendSms(String phones, String message) {
        sms.add(phones + ": " + message);
    }

    @Override
    public void sendDispatch(SmsDispatch dispatch, ArrayList<Contact> contacts, long time) {
        // The time is boxed to a Long in the array; entries stay in call order.
        dispatches.add(new Object[]{dispatch, contacts, time});
    }

    @Override
    public List<SmsDispatchInProgress> getDispatchesInProgress() {
        // A fresh empty list each call, so no dispatch is ever in progress.
        return new ArrayList<>();
    }

    @Override
    public void setDispatchState(SmsDispatchInProgress dispatch, int state) {
    }

    /**
     * Clearing problems here makes hasProblems() answer false after the app ignores failures,
     * while ignoredFailed records that it did.
     */
    @Override
    public void ignoreFailed() {
        ignoredFailed = true;
        problems = false;
    }

    @Override
    public void sendNotification(SmsNotification notification) {
        notifications.add(notification);
    }
}
