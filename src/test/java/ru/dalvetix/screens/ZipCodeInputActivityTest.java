/*
 * Drives the zip-code screen inside the place chooser, then checks the master's saved profile. The
 * city becomes the place name. The address joins the looked-up parts with the typed number and
 * building.
 */
package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.dalvetix.model.Master;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Screens;
import testing.Ui;

/** Job 57: set the work address from a Brazilian zip code in the profile. */
@RunWith(AppTestRunner.class)
public class ZipCodeInputActivityTest {

    @Test
    public void zipCodeAddressIsSavedWhenLeavingProfile() {
        Accounts.master(true);
        Screens.choosePlace(ZipCodeInputActivity.class, zip -> {
            zip.zipInput.setText("01310-100");
            // The street field filling in shows that the lookup for this zip has answered, so the
            // city can be checked after it.
            Ui.idleUntil(() -> zip.streetView.length() > 0);
            assertEquals("São Paulo", zip.cityView.getText().toString());
            zip.streetNumberView.setText("1000");
            zip.buildingView.setText("Sala 5");
            zip.findViewById(R.id.button_ok).performClick();
        });
        // The place is written only after the chooser is left, so the test polls the account until
        // it appears.
        Ui.idleUntil(() -> Accounts.me().place != null);
        Master saved = Accounts.me();
        assertEquals("São Paulo", saved.place.name);
        // The looked-up parts come first, then the typed number and building, all comma-separated.
        assertEquals("Bela Vista, Avenida Paulista, 1000, Sala 5", saved.address);
    }
}
