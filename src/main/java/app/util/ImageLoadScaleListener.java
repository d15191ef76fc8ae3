/*
 * Image-loader listener that shows an animated spinner centered in an ImageView while the image
 * loads, then puts back the view's earlier scale type. onLoadingStarted saves the scale type in
 * savedScaleType, and the complete, failed and cancelled callbacks restore it; views that are null
 * or not ImageViews are ignored. A single field holds the saved type, so a listener shared by
 * overlapping loads restores whichever type was saved last.
 */
package app.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.leeloostore.R;

public class ImageLoadScaleListener extends SimpleImageLoadingListener {

    // loading started: remember the scale type and show a centered spinner
    @Override
    public void onLoadingStarted(String imageUri, View view) {
        if ((view != null) && ImageView.class.isAssignableFrom(view.getClass())) {
            ImageView imageView = (ImageView) view;
            // Saved before switching to CENTER, which shows the spinner drawable at its own size
            // instead of scaling it.
            savedScaleType = imageView.getScaleType();
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(R.drawable.progress_spinner_animated);
        }
    }

    // loading complete: restore the scale type
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if ((view != null) && ImageView.class.isAssignableFrom(view.getClass())) {
            ImageView imageView = (ImageView) view;
            imageView.setScaleType(savedScaleType);
        }
    }

    // loading failed: restore the scale type
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if ((view != null) && ImageView.class.isAssignableFrom(view.getClass())) {
            ImageView imageView = (ImageView) view;
            imageView.setScaleType(savedScaleType);
        }
    }

    // loading cancelled: restore the scale type
    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        if ((view != null) && ImageView.class.isAssignableFrom(view.getClass())) {
            ImageView imageView = (ImageView) view;
            imageView.setScaleType(savedScaleType);
        }
    }

    public ImageView.ScaleType savedScaleType;
}
