/*
 * Image loader listener for the employee avatar. After the base class has handled the loaded
 * bitmap, it sets a drawable rounded on the left or the right, depending on the locale's layout
 * direction. It then shows the avatar view and hides its hint in EmployeeProfileFragment.
 */
package app.employee.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.Locale;

import app.util.ImageLoadScaleListener;
import app.util.ImageUtils;

public class ImageLoadListener extends ImageLoadScaleListener {

    public final EmployeeProfileFragment fragment;

    public ImageLoadListener(EmployeeProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        super.onLoadingComplete(imageUri, view, bitmap);
        // Left-to-right locales get the left-rounded drawable and right-to-left ones the
        // right-rounded one; the loaded view must be an ImageView or the cast fails.
        int layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        ((ImageView)view).setImageDrawable(layoutDirection == View.LAYOUT_DIRECTION_LTR ?
                ImageUtils.roundedLeftDrawable(bitmap) : ImageUtils.roundedRightDrawable(bitmap));
        // Each view is null-checked because the fragment may not hold it at this point.
        if (fragment.avatarView != null) {
            fragment.avatarView.setVisibility(View.VISIBLE);
        }
        if (fragment.avatarHintView != null) {
            fragment.avatarHintView.setVisibility(View.GONE);
        }
    }

}
