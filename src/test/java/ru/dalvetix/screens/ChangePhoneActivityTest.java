/*
 * Opens the phone editor from the profile row, enters a Brazilian number and checks that the new
 * phone is held both by the account and by GlobalData's master. The last eight digits come from
 * System.nanoTime, so the number differs from run to run.
 */
package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.leeloostore.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import app.client.ui.MasterProfileFragment;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.view.CountryPhoneView;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Screens;
import testing.Ui;

/** Job 12: change the phone number from the profile. */
@RunWith(AppTestRunner.class)
public class ChangePhoneActivityTest {

    @Test
    public void newPhoneIsSavedOnTheServer() {
        Accounts.master(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.page(main, MainActivity.FragmentType.FRAGMENT_PROFILE, MasterProfileFragment.class);
        main.findViewById(R.id.profile_phone_edit).performClick();
        // The editor is started for a result, so its intent is taken from the for-result queue
        // rather than the plain started-activity queue.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        ChangePhoneActivity activity = Robolectric.buildActivity(ChangePhoneActivity.class, opened.intent).setup().get();
        CountryPhoneView phone = activity.findViewById(R.id.country_phone);
        phone.setCountryLetterCode("BR");
        // The time is taken modulo 10^8 and zero-padded to eight digits. For example, 1234 becomes
        // "00001234".
        String number = String.format("%08d", System.nanoTime() % 100000000L);
        phone.phoneNumberField.setText("11 9" + number);
        // The test waits until the continue button is visible before clicking it.
        Ui.idleUntil(() -> activity.findViewById(R.id.btn_reg_continue).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.btn_reg_continue).performClick();
        Ui.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // With country BR, the typed "11 9" + number is expected back as +55 followed by the
        // digits with the space removed. For example, "11 900001234" becomes "+5511900001234".
        assertEquals("+55119" + number, Accounts.me().getPhone());
        assertEquals("+55119" + number, GlobalData.getInstance().getMaster().getPhone());
    }
}
