/*
 * Shows a banner image loading into a fixed ImageView. A spinner shows while loading and a
 * transparent drawable on failure. The bitmap is set once it arrives.
 */
package app.telletix;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.leeloostore.R;

public class BannerImageListener implements ImageLoadingListener {
    public final ImageView targetView;

    public BannerImageListener(PartnerOfferAdapter.PartnerOfferViewHolder holder, ImageView targetView) {
        this.targetView = targetView;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // The spinner uses CENTER_INSIDE so the animation keeps its size.
        targetView.setImageResource(R.drawable.progress_spinner_animated);
        targetView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // A transparent drawable replaces the spinner, so a failed banner leaves an empty space.
        targetView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
        // post runs the update on the view's UI thread. FIT_CENTER replaces the spinner's scale
        // type.
        targetView.post(() -> {
            targetView.setImageBitmap(loadedImage);
            targetView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        });
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
