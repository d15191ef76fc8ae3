/*
 * Replaces a loaded avatar with a circular drawable for a conversation row after calling the base
 * listener; conversion errors are reported to Crashlytics and not rethrown.
 */
package app.chat.conversations;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.ImageLoadScaleListener;
import app.util.ImageUtils;

public class ConversationAvatarListener extends ImageLoadScaleListener
{
    public ConversationAvatarListener(ConversationAdapter.ConversationViewHolder holder)
    { }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
    {
        super.onLoadingComplete(imageUri, view, loadedImage);

        try {
            ((ImageView) view).setImageDrawable(ImageUtils.circleDrawable(loadedImage));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
