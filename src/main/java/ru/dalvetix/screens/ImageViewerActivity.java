/*
 * Full-screen image pager: open puts a list of image strings and a start index into the intent,
 * and onCreate reads them back, builds the pager adapter and shows the page at that index.
 */
package ru.dalvetix.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.leeloostore.R;

import java.util.ArrayList;

import app.ui.adapter.FullscreenImagePagerAdapter;
import app.salon.ui.BaseActivity;

public class ImageViewerActivity extends BaseActivity {
    public ViewPager pager;
    public FullscreenImagePagerAdapter adapter;

    public static void open(Activity context, ArrayList<String> images, int position) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("uri", images);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window features and the fullscreen flag are set before setContentView, because a
        // window feature must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fullscreen_view);
        pager = (ViewPager) findViewById(R.id.image_viewer_pager);
        Intent i = getIntent();
        // Defaults to the first page when no position was passed.
        final int position = i.getIntExtra("position", 0);

        ArrayList<String> images = new ArrayList<>();
        // If the list is missing or null, the adapter gets an empty list instead of failing.
        if (i.getExtras() != null && i.getExtras().containsKey("uri")) {
            ArrayList<String> uris = (ArrayList<String>) i.getExtras().get("uri");
            if (uris != null) {
                images.addAll(uris);
            }
        }
        adapter = new FullscreenImagePagerAdapter(this, images);

        pager.setAdapter(adapter);
        // The start page is set after the adapter, so the index refers to the adapter's pages.
        pager.setCurrentItem(position);

        logScreenStart();
    }
}
