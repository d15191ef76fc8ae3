// Stand-in for Subsampling Scale Image View (AAR only, not served as a jar): shows the image scaled to fit,
// decoded at a size that suits the view.
package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Unlike the library, which extends View and decodes tiles for pinch zoom and panning, this stub
 * shows a single bitmap with no zoom.
 */
public class SubsamplingScaleImageView extends ImageView {
    private ImageSource source;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }

    public final void setImage(ImageSource imageSource) {
        source = imageSource;
        setImageBitmap(decode(imageSource));
    }

    private Bitmap decode(ImageSource imageSource) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(imageSource.getUri());
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                if (in != null) in.close();
            }
            int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (maxSide > 0 && Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSide) {
                options.inSampleSize *= 2;
            }
            in = getContext().getContentResolver().openInputStream(imageSource.getUri());
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                if (in != null) in.close();
            }
        } catch (Exception e) {
            // Failures are only logged here; the library reports them through
            // OnImageEventListener.onImageLoadError.
            Log.w("SubsamplingScaleImageView", "Can't load " + imageSource.getUri(), e);
            return null;
        }
    }
}
