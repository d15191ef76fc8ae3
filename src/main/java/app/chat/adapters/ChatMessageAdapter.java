/*
 * Shows a chat's messages in a RecyclerView from a PagedList whose comparator puts higher ids
 * first. Each row is inflated from the left layout for other people's messages or the right layout
 * for the current user's, chosen through the view type. Binding sets the text and time and, when
 * an image exists, starts a load whose ChatImageLoadListener later sets the image view's
 * visibility and tap action. The list's range callbacks go to the RecyclerView notify methods, so
 * only affected rows are redrawn.
 */
package app.chat.adapters;

import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.leeloostore.R;

import app.util.AppUtils;
import app.util.PagedList;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.User;
import ru.dalvetix.model.chat.ChatMessage;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public PagedList<ChatMessage> messages = new PagedList<>(ChatMessage.class, new PagedList.PagedListObserver() {
        @Override
        public boolean areContentsTheSame(Object old, Object new_)
        {
            return ((ChatMessage) old).equals((ChatMessage) new_);
        }

        @Override
        public boolean areItemsTheSame(Object old, Object new_)
        {
            ChatMessage oldMessage = ((ChatMessage) old);
            ChatMessage newMessage = ((ChatMessage) new_);
            return oldMessage.id.equals(newMessage.id);
        }

        @Override
        public int compare(Object o1, Object o2)
        {
            // Comparing o2 against o1 reverses the natural order: for ids a < b, compare(a, b) is
            // positive, so b is placed before a.
            return ((ChatMessage)o2).id.compareTo(((ChatMessage)o1).id);
        }

        // Each range callback passes straight to the matching notify method, keeping the adapter's
        // positions in step with messages.
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount)
        {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount)
        {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount)
        {
            notifyItemRangeRemoved(positionStart, itemCount);
        }
    });

    @Override
    public int getItemCount()
    {
        return messages.size;
    }

    @Override
    public int getItemViewType(int position)
    {
        ChatMessage message = messages.get(position);
        User user = GlobalData.getInstance().getCurrentUser();
        // Type 2 marks the current user's own message; onCreateViewHolder maps 1 to the left
        // layout and every other value to the right one.
        if (message.author_id.equals(user.getPrefixedId())) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        MessageViewHolder holder = (MessageViewHolder) viewHolder;
        ChatMessage message = messages.get(position);
        // Stored so ChatImageLoadListener can read the message's original image URL when the image
        // is tapped.
        holder.message = message;

        // Holders are recycled, so both branches set visibility; an empty or null body hides the
        // text view.
        if (!TextUtils.isEmpty(message.body)) {
            holder.bodyView.setVisibility(View.VISIBLE);
            holder.bodyView.setText(message.body);
            holder.bodyView.setTextIsSelectable(true);
            Linkify.addLinks(holder.bodyView, Linkify.ALL);
        } else {
            holder.bodyView.setVisibility(View.GONE);
        }

        holder.timeView.setText(AppUtils.formatDate(message.created_at));

        if (message.image_versions == null) {
            holder.imageView.setVisibility(View.GONE);
            // Clearing the listener stops a recycled holder from opening a previous message's
            // image.
            holder.imageView.setOnClickListener(null);
        }

        else {
            // Cancels any load still running for this recycled view, so an earlier message's image
            // cannot land in this row.
            ImageLoader.getInstance().cancelDisplayTask(holder.imageView);

            DisplayImageOptions.Builder imageOptions = new DisplayImageOptions.Builder();
            imageOptions.cacheOnDisk(true);
            imageOptions.cacheInMemory(false);
            // Loads the m version with disk caching only; the listener shows the view on success
            // and hides it on failure.
            ImageLoader.getInstance().displayImage(message.image_versions.m, holder.imageView,
                    imageOptions.build(), new ChatImageLoadListener(holder));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            return new MessageViewHolder(inflater.inflate(R.layout.list_item_chat_left, parent, false));
        } else {
            return new MessageViewHolder(inflater.inflate(R.layout.list_item_chat_right, parent, false));
        }
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder
    {
        public ChatMessage message;
        public TextView bodyView;
        public TextView timeView;
        public ImageView imageView;

        public MessageViewHolder(View itemView)
        {
            super(itemView);
            bodyView = itemView.findViewById(R.id.text);
            timeView = itemView.findViewById(R.id.time);
            imageView = itemView.findViewById(R.id.image);
        }

    }
}
