/*
 * Turns on SMS notifications based on the fragment's loaded settings. When a matching
 * customer-target setting is found, it is marked to send through Android and sent with
 * putSmsSetting. On success notifications are enabled in SmsServiceManager, the onboarding course
 * continues, the fragment refreshes and ImagePicker is unblocked and refreshed. On failure the
 * error is logged, notifications are disabled and the fragment refreshes. With no matching setting
 * notifications are enabled locally, and with no settings at all only a log line is written.
 */
package app.ui.sms.settings;

import app.api.callbacks.RequestManager;
import app.onboarding.CourseManager;
import app.api.callbacks.ImagePicker;
import app.sms2.SmsServiceManager;
import app.util.AppUtils;
import app.log.CrashLogger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.SmsSetting;

public class SmsActivator implements Runnable {
    public final SmsSettingsFragment fragment;

    public SmsActivator(SmsSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        CrashLogger.instance.log("SmsSettingsFragment",
                "Activating sms settings:" + this.fragment.settings.toString());

        if (!this.fragment.settings.isEmpty()) {
            // принудительно включаем отправку по андроиду
            SmsSetting notification = this.fragment.settings.findSetting(
                    24,
                    SmsSetting.Target.customer);
            if (notification != null) {
                // The setting is changed before the request, and that changed object is what
                // putSmsSetting sends.
                notification.is_send_sms_by_android = true;
                // Progress is shown before the request starts.
                AppUtils.showProgress(false);
                RequestManager.getInstance().putSmsSetting(notification, new Callback<SmsSetting>() {
                    @Override
                    public void failure(RetrofitError error) {
                        CrashLogger.instance.log("SmsSettingsFragment", "Fail to activate sms settings");
                        CrashLogger.instance.logException(error);
                        // Both outcomes end by redrawing the fragment, so its view follows the
                        // local notification state just set.
                        SmsServiceManager.instance.setNotificationsEnabled(false);
                        SmsActivator.this.fragment.refreshSettings();
                    }

                    @Override
                    public void success(SmsSetting smsSetting, Response response) {
                        CrashLogger.instance.log("SmsSettingsFragment", "Activating sms settings activated");
                        SmsServiceManager.instance.setNotificationsEnabled(true);
                        CourseManager.instance.continueCourse(fragment.getActivity());
                        SmsActivator.this.fragment.refreshSettings();
                        // blocked is cleared before refresh() is called, so the refresh runs with
                        // the flag already off.
                        ImagePicker.blocked = false;
                        ImagePicker.refresh();
                    }
                });
            } else {
                // No matching setting means no request: notifications are enabled locally.
                SmsServiceManager.instance.setNotificationsEnabled(true);
                this.fragment.refreshSettings();
                return;
            }
        } else {
            CrashLogger.instance.log("SmsSettingsFragment", "Fail to activate sms settings: settings is empty");
        }
    }
}
