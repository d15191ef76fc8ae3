/*
 * Image-load callback that first runs the base ImageLoadScaleListener handling, then replaces the
 * loaded bitmap in the target ImageView with a circular drawable. Failures such as a non-ImageView
 * target are reported to Crashlytics instead of thrown.
 */
package app.ui.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.ImageLoadScaleListener;
import app.util.ImageUtils;

public class BitmapLoadListener extends ImageLoadScaleListener {

	public BitmapLoadListener(AccountAdapter adapter) {}

	@Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		super.onLoadingComplete(imageUri, view, loadedImage);
		try {
			ImageView imageView = (ImageView)view;
			imageView.setImageDrawable(ImageUtils.circleDrawable(loadedImage));
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
	}
}
