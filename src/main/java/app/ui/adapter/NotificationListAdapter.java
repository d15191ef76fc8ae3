/*
 * Renders Notification objects as list rows. Each row shows a formatted date and the message on
 * one line. It also shows an avatar, a disclosure marker when the notification has a kind, and a
 * background that marks the item as read or unread. Rows are recycled through a view holder stored
 * in the view's tag. The sender name and avatar come from SalonUtils: for new-message
 * notifications they come from the conversation's first user, otherwise from the contact. The name
 * is then bolded where it first appears in the message text.
 */
package app.ui.adapter;

import app.storage.SalonUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.leeloostore.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import app.util.AppUtils;
import app.util.ImageLoadScaleListener;
import app.util.ImageUtils;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Notification;
import ru.dalvetix.model.chat.ChatUser;
import ru.dalvetix.model.chat.Conversation;

public class NotificationListAdapter extends ArrayAdapter<Notification> {

    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    public static class NotificationViewHolder {
        public TextView messageView = null;
        public ImageView avatarView = null;
        public TextView dateView = null;
        public View disclosureView = null;
    }

    public LayoutInflater inflater = null;

    public NotificationListAdapter(Context context, List<Notification> objects) {
        super(context, R.layout.list_item_notification, objects);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationViewHolder holder;

        // A recycled view without a tag is inflated anew, because the holder can only be read from
        // the tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.list_item_notification, parent, false);

            holder = new NotificationViewHolder();

            holder.avatarView = (ImageView)convertView.findViewById(R.id.avatar);
            holder.dateView = (TextView)convertView.findViewById(R.id.date);
            holder.messageView = (TextView)convertView.findViewById(R.id.text);
            holder.disclosureView = convertView.findViewById(R.id.disclosure);

            convertView.setTag(holder);
        }
        else {
            holder = (NotificationViewHolder)convertView.getTag();
        }

        Notification item = getItem(position);

        TextView dateView = holder.dateView;
        Date createdAt = item.created_at;
        Calendar calendar = new GregorianCalendar();
        // getRawOffset leaves out daylight saving. The instant is moved forward by the standard
        // offset before formatting, so a raw offset of +3 h turns 09:00 into 12:00.
        int rawOffset = calendar.getTimeZone().getRawOffset();
        calendar.setTime(createdAt);
        // shift by the time zone's raw offset
        calendar.add(Calendar.MILLISECOND, rawOffset);
        String pattern = AppUtils.getString(R.string.getReadableDateTime);
        Locale locale = Locale.getDefault();
        dateView.setText(new SimpleDateFormat(pattern, locale).format(calendar.getTime()));
        // Newlines become spaces so the message reads as one line. item.message must be non-null.
        holder.messageView.setText(item.message.replace("\n", " "));
        if (holder.disclosureView != null) {
            // INVISIBLE keeps the marker's space in the layout, unlike GONE.
            holder.disclosureView.setVisibility(item.kind != null ? View.VISIBLE : View.INVISIBLE);
        }

        // The contact is looked up for every item, even conversation notifications that never use
        // it, so item.data must be non-null.
        Contact customer = SalonUtils.getContact(item.data.contact_id);

        String name = "";
        String avatarUrl = "";

        // The first conversation user supplies the name and avatar. If the conversation is not
        // found, both stay empty, because the else branch keeps the contact from being used.
        if (item.kind == Notification.NotificationKind.conversation_new_msg && !TextUtils.isEmpty(item.data.conversation_id)) {
            Conversation conversation = SalonUtils.getConversationById(item.data.conversation_id);
            if (conversation != null) {
                name = ((ChatUser) conversation.getUsers().get(0)).name;
                avatarUrl = ((ChatUser) conversation.getUsers().get(0)).avatar_url;
            }
        } else if (customer != null) {
            name = customer.getName();
            avatarUrl = customer.getAvatarUrl();
        }

        // Only the first occurrence is bolded. For example, a three-letter name found at index 5
        // gets a span from 5 to 8.
        if (!name.isEmpty()) {
            TextView textView = holder.messageView;
            String text = textView.getText().toString();

            int start = text.indexOf(name);

            if (start != -1) {
                Spannable spans = new SpannableString(text);
                spans.setSpan(new StyleSpan(Typeface.BOLD), start, name.length() + start, 0);

                textView.setText(spans);
            }
        }

        // Without an avatar URL the logo is shown. Otherwise, after the scale listener's own
        // handling, the loaded bitmap is replaced by a circular drawable.
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(avatarUrl, holder.avatarView, ImageUtils.displayOptions, new ImageLoadScaleListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    if (loadedImage != null) {
                        ImageView imageView = (ImageView) view;
                        if (imageView != null) {
                            imageView.setImageDrawable(ImageUtils.circleDrawable(loadedImage));
                        }
                    }
                }
            });
        }
        else {
            holder.avatarView.setImageResource(R.drawable.ic_logo);
        }

        // The background is set on every bind, so a recycled row never keeps the previous item's
        // read colour.
        convertView.setBackgroundResource(item.is_read ? R.color.action_bar_background : R.color.notification_item_not_read);

        return convertView;
    }

}
