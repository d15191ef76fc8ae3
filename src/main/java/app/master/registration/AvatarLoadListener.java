/*
 * Completes an asynchronous avatar image load for the step-1 registration screen: after the base
 * listener's handling, it draws the bitmap with rounded left corners into the target view and
 * swaps the choose-avatar hint for the avatar.
 */
package app.master.registration;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.util.ImageLoadScaleListener;
import app.util.ImageUtils;

public class AvatarLoadListener extends ImageLoadScaleListener {
	
	public final MasterRegistrationStep1Fragment parent;

	public AvatarLoadListener(MasterRegistrationStep1Fragment parent){
		this.parent = parent;
	}
	
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		super.onLoadingComplete(imageUri, view, loadedImage);
		// Skipped once onDestroyView has set avatarView to null.
		if (parent.avatarView!=null) {
			ImageView imageView = (ImageView)view;
			imageView.setImageDrawable(ImageUtils.roundedLeftDrawable(loadedImage));
			parent.avatarView.setVisibility(View.VISIBLE);
			parent.avatarHintView.setVisibility(View.GONE);
		}
	}
}
