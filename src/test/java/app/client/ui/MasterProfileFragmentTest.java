/*
 * Runs the master's profile page through one flow. Storage permission is granted, the name and
 * e-mail fields are filled, an avatar is picked, and two gallery photos are returned in a single
 * multi-item result. One photo is then deleted through its confirmation dialog. Gallery counts are
 * read from the server through the helper, and the name and e-mail are checked on the account only
 * after the screen has been paused.
 */
package app.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.api.callbacks.RequestManager;
import app.ui.widget.PortfolioImageView;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.Photo;
import ru.dalvetix.screens.MainActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Screens;
import testing.Ui;

/** Job 55: the master's profile: name, e-mail, avatar and gallery photos. */
@RunWith(AppTestRunner.class)
public class MasterProfileFragmentTest {

    /**
     * Returns the gallery list that Ui.call receives from the request manager's callback for this
     * master.
     */
    private static ArrayList<Photo> gallery(int masterId) {
        return Ui.call(cb -> RequestManager.getInstance().getMasterGallery(masterId, cb));
    }

    @Test
    public void avatarNameAndTwoGalleryPhotosThenOneDeleted() {
        Master master = Accounts.master(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        MasterProfileFragment profile = Screens.page(activity, MainActivity.FragmentType.FRAGMENT_PROFILE, MasterProfileFragment.class);
        Ui.settle();
        MasterProfileFragment.ProfileViewHolder views = (MasterProfileFragment.ProfileViewHolder) profile.holder;
        views.firstNameInput.setText("Ana");
        views.lastNameInput.setText("Souza");
        views.emailInput.setText("ana.souza@example.com");

        views.avatarHint.performClick();
        Ui.pickPicture(activity);
        // The avatar is polled until it holds an http address rather than a local path.
        Ui.idleUntil(() -> Accounts.me().avatar != null && Accounts.me().avatar.startsWith("http"));

        views.portfolioView.addButton.performClick();
        // The add button starts a picker for a result. The recorded request is taken so the reply
        // below can be sent back to that same request.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        // Both pictures go in the ClipData of one result intent, the way a multi-select picker
        // returns them, so one result should add two photos to the gallery.
        picked.setClipData(new ClipData("photos", new String[]{"image/png"}, new ClipData.Item(Ui.picture(activity))));
        picked.getClipData().addItem(new ClipData.Item(Ui.picture(activity)));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked);
        Ui.idleUntil(() -> gallery(master.id).size() == 2);

        // The first thumbnail must have a positive pictureId before its remove button is pressed,
        // so the delete acts on a picture the server already holds.
        Ui.idleUntil(() -> ((PortfolioImageView) views.portfolioView.container.getChildAt(0)).pictureId > 0);
        ((PortfolioImageView) views.portfolioView.container.getChildAt(0)).removeButton.performClick();
        // Removing a picture asks for confirmation first, and the positive button goes ahead with
        // the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idleUntil(() -> gallery(master.id).size() == 1);
        assertEquals(1, views.portfolioView.getPicturesCount());
        // The name and e-mail typed earlier are checked only after the screen is paused, with a
        // wait for the name to reach the account.
        screen.pause();
        Ui.idleUntil(() -> "Ana".equals(Accounts.me().first_name));
        assertEquals("ana.souza@example.com", Accounts.me().email);
    }
}
