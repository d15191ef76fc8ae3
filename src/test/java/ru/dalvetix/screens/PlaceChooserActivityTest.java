package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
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

/** Job 57: outside Brazil the work place is found by name search and saved with the profile. */
@RunWith(AppTestRunner.class)
public class PlaceChooserActivityTest {

    @Test
    public void searchedPlaceIsSavedWhenLeavingProfile() {
        Accounts.master(true);
        AtomicReference<Object> moved = new AtomicReference<>();
        RequestManager.getInstance().putMasterField("country_code", "PT", Accounts.callback(moved));
        Ui.idleUntil(() -> moved.get() != null);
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
        PlaceChooserActivity chooser = Robolectric.buildActivity(PlaceChooserActivity.class, opened).setup().get();
        chooser.searchInput.setText("Lisb");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Ui.idleUntil(() -> chooser.placesAdapter.getItemCount() == 1);
        chooser.placeList.measure(0, 0);
        chooser.placeList.layout(0, 0, 480, 800);
        chooser.placeList.getChildAt(0).performClick();
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("Lisbon", profile.addressView.placeInput.getText().toString());
        Ui.idleUntil(() -> !ChangeSynchronizer.instance.running);
        controller.pause();
        AtomicReference<Object> me = new AtomicReference<>();
        Ui.idleUntil(() -> {
            me.set(null);
            RequestManager.getInstance().getMe(Accounts.<User>callback(me), true);
            Ui.idleUntil(() -> me.get() != null);
            return ((Master) me.get()).place != null;
        });
        assertEquals("Lisbon", ((Master) me.get()).place.name);
    }
}
