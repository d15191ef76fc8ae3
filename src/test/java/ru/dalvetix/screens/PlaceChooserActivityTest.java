/*
 * Sets the master's country to Portugal, then chooses a work place in the place chooser opened
 * from the profile by typing part of its name. The chosen name must show in the profile's place
 * field and, once the profile is left, be stored on the server.
 */
package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.api.callbacks.RequestManager;
import app.client.ui.MasterProfileFragment;
import ru.dalvetix.model.Master;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Screens;
import testing.Ui;

/** Job 57: outside Brazil the work place is found by name search and saved with the profile. */
@RunWith(AppTestRunner.class)
public class PlaceChooserActivityTest {

    @Test
    public void searchedPlaceIsSavedWhenLeavingProfile() {
        Accounts.master(true);
        // The country code is set on the server before the profile opens, so the chooser is
        // reached with that country.
        Ui.<Master>call(cb -> RequestManager.getInstance().putMasterField("country_code", "PT", cb));
        MasterProfileFragment.ProfileViewHolder profile = Screens.choosePlace(PlaceChooserActivity.class, chooser -> {
            chooser.searchInput.setText("Lisb");
            // Moves the main looper clock 400 ms, so any delayed work started by the text change
            // runs before the results are polled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            Ui.idleUntil(() -> chooser.placesAdapter.getItemCount() == 1);
            // The list has to be measured and laid out by hand before it has a child at index 0 to
            // click.
            chooser.placeList.measure(0, 0);
            chooser.placeList.layout(0, 0, 480, 800);
            chooser.placeList.getChildAt(0).performClick();
        });
        assertEquals("Lisbon", profile.addressView.placeInput.getText().toString());
        // The place reaches the server only later, so it is polled.
        Ui.idleUntil(() -> Accounts.me().place != null);
        assertEquals("Lisbon", Accounts.me().place.name);
    }
}
