/*
 * Shares the coming week's schedule from the working-hours screen: its share button starts the
 * share screen, which renders an image and sets imageUri. The share menu action then starts a
 * chooser wrapping an ACTION_SEND intent for a JPEG served by the app's file provider, and the
 * test checks the file's bytes.
 */
package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.leeloostore.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Job 42: share next week's schedule as a JPEG through the file provider. */
@RunWith(AppTestRunner.class)
public class ShareScheduleActivityTest {

    @Test
    public void nextWeekIsSharedAsJpeg() throws Exception {
        Accounts.master(true);
        OperationTimeChooseActivity hours = Robolectric.buildActivity(OperationTimeChooseActivity.class).setup().get();
        hours.shareButton.performClick();
        ShareScheduleActivity share = Robolectric.buildActivity(ShareScheduleActivity.class, shadowOf(hours).getNextStartedActivity()).setup().get();
        // The image is prepared asynchronously, so the menu action is only triggered once imageUri
        // is set.
        Ui.idleUntil(() -> share.imageUri != null);
        // Calls the menu handler directly with a fake item, as no real menu is inflated in the
        // test.
        share.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The started intent is the chooser; the actual send intent sits inside it under
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI's authority is the package name plus the file provider's suffix, so the
        // image goes out through that provider.
        assertEquals(share.getPackageName() + ".managers.file.AppFileProvider", image.getAuthority());
        // Reads the file through imageUri's path, the local file behind the shared URI, rather
        // than through the content URI.
        byte[] jpeg = Files.readAllBytes(new File(share.imageUri.getPath()).toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the first two bytes prove the format.
        assertEquals((byte) 0xD8, jpeg[1]);
        // A positive decoded width shows the bytes form a complete image, not just a valid header.
        assertTrue(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth() > 0);
    }
}
