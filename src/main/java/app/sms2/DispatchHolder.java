package app.sms2;

import ru.dalvetix.model.smsdispatch.SmsDispatchInProgress;

/**
 * Holds the SMS dispatch in progress
 */
public class DispatchHolder {
    public SmsDispatchInProgress dispatch;

    public DispatchHolder(SmsDispatchInProgress dispatch) {
        this.dispatch = dispatch;
    }
}
