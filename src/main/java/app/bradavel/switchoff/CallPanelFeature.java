package app.bradavel.switchoff;

import app.sms2.SmsServiceManager;

import m.a_2;
import m.e_2;

public final class CallPanelFeature extends PaidFeature {
    @Override public String getFeatureKey() {
        return "call_panel";
    }

    @Override public a_2<Boolean> isEnabled() {
        // Read when isEnabled() is called, not later.
        return a_2.b(SmsServiceManager.instance.isRemoteSmsEnabled());
    }

    @Override public a_2<?> disableAction() {
        return a_2.a(new a_2.a_3() {
            @Override
            public void call(Object o) {
                e_2 subscriber = (e_2) o;
                // Disabling is local and synchronous: a null result and completion are pushed
                // straight away, and no error is reported here.
                SmsServiceManager.instance.setCallPanelEnabled(false);
                subscriber.a((Object) null);
                subscriber.onCompleted();
            }
        }).b(m.g.b.a_2.a());
    }
}
