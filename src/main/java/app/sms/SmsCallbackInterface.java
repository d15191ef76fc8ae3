package app.sms;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder contract through which the external SMS module calls back into the app. The app only
 * registers a callback object with the module; the module sends it no calls that the app handles.
 */
public interface SmsCallbackInterface extends IInterface {

    String DESCRIPTOR = "app.sms.SmsCallbackInterface";

    /**
     * Base of the app's callback object: a local binder the module can hold.
     */
    abstract class SmsCallbackStub extends Binder implements SmsCallbackInterface {
        public SmsCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
