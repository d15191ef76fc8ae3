/*
 * Binds conversation rows for a BaseListAdapter list. Each row shows the first participant's name
 * and avatar, the trimmed last message, its time and an unread marker. Rows are recycled, so each
 * field is set in both branches, not only when data is present. Avatar loads go through
 * ConversationAvatarListener, and tapping a row opens ChatActivity for the conversation the holder
 * is currently bound to.
 */
package app.chat.conversations;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import java.util.Date;

import app.ui.service.list.BaseListAdapter;
import app.util.AppUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ru.dalvetix.model.chat.ChatUser;
import ru.dalvetix.model.chat.Conversation;
import ru.dalvetix.screens.chat.ChatActivity;

public class ConversationAdapter extends BaseListAdapter<Conversation>
{
    public ConversationAdapter(Context context)
    {
        super(context);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        ConversationViewHolder holder = (ConversationViewHolder) viewHolder;
        Conversation conversation = items.get(position);
        holder.conversation = conversation;

        // Only the first participant is shown; the participants list must be non-empty and its
        // first entry a ChatUser with a non-null name.
        holder.nameView.setText(((ChatUser) conversation.getParticipants().get(0)).name.trim());
        if (!TextUtils.isEmpty(conversation.last_message_body)) {
            holder.lastMessageView.setText(conversation.last_message_body.trim());
        } else {
            // Cleared explicitly so a recycled row does not keep the previous conversation's text.
            holder.lastMessageView.setText("");
        }

        Date timeDate = conversation.last_message_created_at;
        if (timeDate != null) {
            holder.timeView.setText(AppUtils.formatDate(timeDate));
        } else {
            holder.timeView.setText("");
        }

        // a missing read flag counts as read
        holder.statusView.setVisibility(conversation.is_read == null || conversation.is_read ? View.GONE : View.VISIBLE);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Cancelled before either branch, so a late load for the row's previous conversation
        // cannot replace the placeholder or the new avatar.
        imageLoader.cancelDisplayTask(holder.avatarView);
        String avatarUrl = ((ChatUser) conversation.getParticipants().get(0)).avatar_url;
        if (!TextUtils.isEmpty(avatarUrl)) {
            DisplayImageOptions.Builder imageOptions = new DisplayImageOptions.Builder();
            imageOptions.cacheOnDisk(true);
            imageOptions.cacheInMemory(false);
            // Both placeholders keep the row from showing a stale or blank avatar when the URL is
            // empty or the download fails.
            imageOptions.showImageForEmptyUri(R.drawable.ic_profile_placeholder_icon);
            imageOptions.showImageOnFail(R.drawable.ic_profile_placeholder_icon);
            imageLoader.displayImage(avatarUrl, holder.avatarView, imageOptions.build(), new ConversationAvatarListener(holder));
        } else {
            // No URL means no load, so the placeholder is set directly.
            holder.avatarView.setImageResource(R.drawable.ic_profile_placeholder_icon);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_conversation, parent, false);
        return new ConversationViewHolder(view);
    }

    @Override
    public String getHintText()
    {
        return context.getString(R.string.chat_empty_list_hint);
    }

    /**
     * Static, so it holds no adapter reference; the conversation field is filled on each bind.
     */
    public static class ConversationViewHolder extends RecyclerView.ViewHolder {
        public Conversation conversation;
        public TextView nameView;
        public TextView lastMessageView;
        public TextView timeView;
        public View statusView;
        public ImageView avatarView;

        public ConversationViewHolder(View itemView)
        {
            super(itemView);
            nameView = itemView.findViewById(R.id.conversation_name);
            lastMessageView = itemView.findViewById(R.id.conversation_last_message);
            timeView = itemView.findViewById(R.id.conversation_time);
            statusView = itemView.findViewById(R.id.conversation_status);
            avatarView = itemView.findViewById(R.id.avatar);

            itemView.setOnClickListener(v -> {
                // conversation is null until the first bind, so taps before then do nothing;
                // afterwards the tap reads the field at click time.
                if (conversation != null) {
                    ChatActivity.openConversation((Activity) v.getContext(), conversation.id);
                }
            });
        }

    }
}
