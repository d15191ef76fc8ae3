/*
 * Shows the load state of a partner image in the ImageView it was given. While loading, the view
 * shows an animated spinner. On success, the bitmap is posted to the view's UI queue, and it is
 * shown only if the activity is not finishing. On failure, the view is cleared to transparent.
 */
package app.salon.partner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.leeloostore.R;

import ru.dalvetix.screens.partner.PartnerDetailsActivity;

public class PartnerImageListener implements ImageLoadingListener {

    public final PartnerDetailsActivity activity;
    public final ImageView imageView;

    public PartnerImageListener(PartnerDetailsActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // CENTER_INSIDE keeps the spinner at its own size rather than stretching it to the view's
        // bounds.
        imageView.setImageResource(R.drawable.progress_spinner_animated);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
        // Posting sets the bitmap through the view's message queue on the UI thread, and
        // FIT_CENTER replaces the spinner's scale type. By the time it runs, the activity may be
        // finishing, and the check then skips the update.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    imageView.setImageBitmap(loadedImage);

                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
        });
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Replaces the spinner so a failed load leaves an empty area. A cancelled load has no
        // handler, so the spinner stays.
        imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
