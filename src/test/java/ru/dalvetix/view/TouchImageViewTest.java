package ru.dalvetix.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import testing.AppTestRunner;

/** Full-screen photo: the picture arrives after the square view was first laid out, and is still fitted to it. */
@RunWith(AppTestRunner.class)
public class TouchImageViewTest {

    @Test
    public void pictureLoadedAfterLayoutIsFitted() {
        TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication());
        int size = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        view.measure(size, size);
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        view.measure(size, size);
        assertEquals(300F, view.origWidth, 0F);
        assertEquals(150F, view.origHeight, 0F);
    }
}
