/*
 * Shows contacts in a RecyclerView list through BaseListAdapter, which supplies items and the
 * optional header. Each bound row carries its Contact as the view tag, and a tap reads that tag
 * and passes the contact to the ContactClickListener. The second text line depends on the app
 * mode: customers see the contact's master kinds, while other users see the formatted phone
 * number. Avatars load asynchronously and are rounded when loading completes.
 */
package app.customers.ui;

import androidx.core.util.Pair;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.leeloostore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import app.api.callbacks.ImagePicker;
import app.ui.service.list.BaseListAdapter;
import app.util.AppUtils;
import app.util.CountryData;
import app.util.ImageLoadScaleListener;
import app.util.ImageUtils;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.MasterKind;

public class ContactListAdapter extends BaseListAdapter<Contact> {

    /**
     * Inner class, so it can attach the adapter's itemClickListener to every row it wraps.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public View rowView;
        public TextView nameView;
        public TextView specializationView;
        public ImageView iconView;
        public ImageView badgeView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(itemClickListener);
            this.rowView = itemView;
            this.nameView = (TextView) itemView.findViewById(R.id.contact_name);
            this.specializationView = (TextView) itemView.findViewById(R.id.contact_specialization);
            itemView.findViewById(R.id.contact_stupid_arrow);
            this.iconView = (ImageView) itemView.findViewById(R.id.contact_icon);
            this.badgeView = (ImageView) itemView.findViewById(R.id.contact_badge);
        }
    }

    /**
     * Receives the Contact of each tapped row.
     */
    public ContactClickListener listener;

    public ContactListAdapter(Context context, ContactClickListener clickListener) {
        super(context);
        this.listener = clickListener;
    }

    public interface ContactClickListener {
        public void onContactClick(Contact contact);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ContactViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_contact, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Adapter positions count the header row, so they are shifted back to item indexes; e.g.
        // with a header, position 1 binds items[0].
        int shift = (hasHeader()?1:0);
        ContactViewHolder h = (ContactViewHolder)holder;
        Contact contact = items.get(position - shift);
        // The tag is what itemClickListener reads to find the tapped contact.
        h.rowView.setTag(contact);
        h.nameView.setText(contact.getName());
        if (SalonApp.instance.isCustomer()) {
            String masterKinds = "";
            // This local list shadows the adapter's items field for the rest of this block.
            List<MasterKind> items = contact.getMasterKinds();
            if (items != null && items.size() > 0) {
                // Strip the surrounding brackets of the list's string form
                String kindsText = items.toString();
                masterKinds = kindsText.substring(1, kindsText.length()-1);
            }
            h.specializationView.setVisibility(View.VISIBLE);
            h.specializationView.setText(masterKinds);
        } else {
            // Same phone formatting as the checkbox adapter: the pair's first element gives the
            // dialling code and region, and the second element is formatted.
            if (!TextUtils.isEmpty(contact.phone)) {
                String number = contact.phone;
                h.specializationView.setVisibility(View.VISIBLE);

                Pair<String,String> phoneNumberData =
                        AppUtils.parsePhone(h.nameView.getContext(), ImagePicker.normalizePhone(number), contact.country_code);

                String visuallyFormattedPhone = "+" + CountryData.countryCodes.get(phoneNumberData.first) + " " +
                        ImagePicker.format(phoneNumberData.second, phoneNumberData.first, false);
                h.specializationView.setText(visuallyFormattedPhone);

                h.specializationView.setTextColor(h.nameView.getResources().getColor(R.color.new_session_subtext_color));
            }
            else {
                h.specializationView.setVisibility(View.GONE);
            }
        }
        String imageUrl = contact.getAvatarUrl();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Disk cache only; the placeholder covers an empty URL or a failed load, and rounding
        // errors go to Crashlytics.
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.cacheOnDisk(true);
        options.cacheInMemory(false);
        options.showImageForEmptyUri(R.drawable.ic_profile_placeholder_icon);
        options.showImageOnFail(R.drawable.ic_profile_placeholder_icon);
        imageLoader.displayImage(imageUrl, h.iconView, options.build(), new ImageLoadScaleListener() {
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                super.onLoadingComplete(s, view, bitmap);
                try {
                    ((ImageView) view).setImageDrawable(
                            ImageUtils.roundedLeftDrawable(bitmap));
                }catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        });
        // The badge is set in both branches because holders are reused across contacts.
        if (!contact.isReal()) {
            h.badgeView.setVisibility(View.GONE);
        } else {
            h.badgeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Built with the adapter, before any holder can reference it.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Contact contact = (Contact)v.getTag();
            listener.onContactClick(contact);
        }
    };
}
