package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.leeloostore.R;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.api.callbacks.RequestManager;
import app.client.ui.MasterProfileFragment;
import de.greenrobot.event.EventBus;
import l.a.n.reflect.sync.ChangeSynchronizer;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.User;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Job 57: set the work address from a Brazilian zip code in the profile. */
@RunWith(AppTestRunner.class)
public class ZipCodeInputActivityTest {

    @Test
    public void zipCodeAddressIsSavedWhenLeavingProfile() {
        Accounts.master(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        EventBus.getDefault().post(new MainActivity.FragmentEvent(MainActivity.FragmentType.FRAGMENT_PROFILE));
        Ui.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("tag_fragment_profile") != null);
        Ui.settle();
        MasterProfileFragment.ProfileViewHolder profile = (MasterProfileFragment.ProfileViewHolder)
                ((MasterProfileFragment) main.getSupportFragmentManager().findFragmentByTag("tag_fragment_profile")).holder;
        profile.firstNameInput.setText("Ana");
        profile.lastNameInput.setText("Lima");
        while (shadowOf(main).getNextStartedActivity() != null) ;
        profile.addressView.placeInput.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        ZipCodeInputActivity zip = Robolectric.buildActivity(ZipCodeInputActivity.class, opened).setup().get();
        zip.zipInput.setText("01310-100");
        Ui.idleUntil(() -> zip.streetView.length() > 0);
        assertEquals("São Paulo", zip.cityView.getText().toString());
        zip.streetNumberView.setText("1000");
        zip.buildingView.setText("Sala 5");
        zip.findViewById(R.id.button_ok).performClick();
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(zip).getResultIntent());
        Ui.idleUntil(() -> !ChangeSynchronizer.instance.running);
        controller.pause();
        AtomicReference<Object> me = new AtomicReference<>();
        Ui.idleUntil(() -> {
            me.set(null);
            RequestManager.getInstance().getMe(Accounts.<User>callback(me), true);
            Ui.idleUntil(() -> me.get() != null);
            return ((Master) me.get()).place != null;
        });
        assertEquals("São Paulo", ((Master) me.get()).place.name);
        assertEquals("Bela Vista, Avenida Paulista, 1000, Sala 5", ((Master) me.get()).address);
    }
}
