/*
 * Sends an install-referrer broadcast with a URL-encoded value and checks that the receiver stores
 * the source and campaign, read back through getAdvertisingId as a slash-joined string.
 * lastReferrerTime is a static field, so it is reset first to keep earlier runs from affecting
 * this one.
 */
package ru.dalvetix.referrer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import testing.AppTestRunner;

/** Job 107: the install referrer's UTM fields are kept for the sign-up request. */
@RunWith(AppTestRunner.class)
public class ReferrerReceiverTest {

    @Test
    public void installReferrerStoresSourceAndCampaign() {
        Context context = RuntimeEnvironment.getApplication();
        ReferrerReceiver.lastReferrerTime = 0;
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName())
                .putExtra("referrer", "utm_source%3Dgoogle%26utm_campaign%3Dspring"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("google/spring//", ReferrerReceiver.getAdvertisingId(context));
    }
}
