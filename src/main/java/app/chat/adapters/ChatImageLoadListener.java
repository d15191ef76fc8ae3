/*
 * Reacts to a chat image load. On success it shows the row's image view, sets the bitmap and makes
 * a tap open the full-screen viewer on the message's original image. On failure it hides the view.
 * ChatMessageAdapter creates one on each bind, passing that row's holder.
 */
package app.chat.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import app.util.ImageLoadScaleListener;

import ru.dalvetix.screens.ImageViewerActivity;

public class ChatImageLoadListener extends ImageLoadScaleListener
{
    public final ChatMessageAdapter.MessageViewHolder holder;

    public ChatImageLoadListener(final ChatMessageAdapter.MessageViewHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
    {
        super.onLoadingComplete(imageUri, view, loadedImage);

        try {
            holder.imageView.setVisibility(View.VISIBLE);
            ((ImageView) view).setImageBitmap(loadedImage);
            holder.imageView.setOnClickListener(v -> {
                ArrayList<String> urls = new ArrayList<>();
                // holder.message is read at tap time, so a tap follows the message the holder is
                // bound to at that moment.
                urls.add(holder.message.image_versions.original);
                ImageViewerActivity.open((Activity) holder.imageView.getContext(), urls, 0);
            });
        } catch (Exception e) {
            // Cast failures, such as a context that is not an Activity, are reported and
            // swallowed.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
    {
        holder.imageView.setVisibility(View.GONE);
        super.onLoadingFailed(imageUri, view, failReason);
    }
}
