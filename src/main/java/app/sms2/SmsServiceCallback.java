package app.sms2;

import app.sms.SmsCallbackInterface;

/**
 * Remote SMS engine callbacks
 */
public class SmsServiceCallback extends SmsCallbackInterface.SmsCallbackStub {
}
