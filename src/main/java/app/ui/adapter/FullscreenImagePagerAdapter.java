/*
 * Supplies a ViewPager with one full-screen page per image URL. Each page is inflated from a
 * layout, its zoomable image view is filled asynchronously by the shared ImageLoader, and its
 * close button finishes the hosting activity. Pages are added to the pager when created and
 * removed when destroyed. The inflated page view is also returned as the page's key object, which
 * isViewFromObject compares by identity.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.leeloostore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import app.util.AppUtils;
import app.util.ImageLoadScaleListener;

import ru.dalvetix.view.TouchImageView;

public class FullscreenImagePagerAdapter extends PagerAdapter {

    public Activity activity;
    /**
     * Indexed by page position, and getCount reports its size, so every entry gets a page,
     * including empty URLs.
     */
    public ArrayList<String> imageUrls;
    public LayoutInflater inflater;

    public FullscreenImagePagerAdapter(Activity activity, ArrayList<String> imageUrls) {
        this.activity = activity;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return this.imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key from instantiateItem is the page view itself, so reference equality is enough.
        // The cast requires the layout root to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater is fetched again on each call and stored in the field.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.layout_fullscreen_image, container,
                false);

        TouchImageView imgDisplay = (TouchImageView) itemView.findViewById(R.id.imgDisplay);
        ImageButton btnClose = (ImageButton) itemView.findViewById(R.id.btnClose);

        ((WindowManager)container.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(new Point());

        // display image
        String url = imageUrls.get(position);
        // Empty URLs are skipped, which leaves that page's image view blank.
        if (!AppUtils.isEmpty(url)) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            // Full-screen bitmaps are cached on disk but not in the memory cache.
            builder.cacheOnDisk(true);
            builder.cacheInMemory(false);
            ImageLoader.getInstance().displayImage(url, imgDisplay, builder.build(), new ImageLoadScaleListener());
        }

        // close button click event
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing from any page finishes the whole activity; it does not move to another
                // page.
                activity.finish();
            }
        });

        ((ViewPager) container).addView(itemView);

        return itemView;
    }

    /**
     * Removes the same view object that instantiateItem returned as the key.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);

    }
}
