/*
 * Backs a checkbox list of contacts whose checked state lives in a shared SelectionMap. The
 * constructor copies the map's keys into contacts in the map's iteration order. getView fills a
 * row from one contact and sets its checkbox from the map. User toggles flow back through
 * checkChangeListener into the same map, and a row click is forwarded to the row's checkbox, so
 * both paths update the selection the same way.
 */
package app.customers.ui;

import androidx.core.util.Pair;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.leeloostore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import app.api.callbacks.ImagePicker;
import app.util.AppUtils;
import app.util.CountryData;
import app.util.ImageLoadScaleListener;
import app.util.ImageUtils;

import ru.dalvetix.model.Contact;

public class ContactCheckAdapter extends BaseAdapter {

    /**
     * Per-row view references, stored as the row view's tag so recycled rows skip the findViewById
     * lookups.
     */
    public static class ContactCheckHolder {
        public TextView nameView;
        public TextView phoneView;
        public ImageView avatarView;
        public ImageView badgeView;
        public CheckBox checkBox;
    }

    public Context context;
    public ArrayList<Contact> contacts = new ArrayList<Contact>();
    /**
     * Shared with the caller: the adapter writes user choices into this map and reads each row's
     * checked state from it.
     */
    public SelectionMap<Contact> selection;
    // Set while the adapter itself updates a checkbox, so the change is not stored back
    public boolean suppressListener = false;

    public ContactCheckAdapter(Context context, SelectionMap<Contact> selection) {
        this.context = context;
        this.selection = selection;
        // Rows appear in the map's key order; later changes to the map's key set are not copied
        // into contacts.
        this.contacts.addAll(selection.keySet());
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return contacts.get(position).id;
    }

    /**
     * performClick toggles the checkbox, which fires checkChangeListener, so a row tap and a
     * checkbox tap are handled by the same code.
     */
    public View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ContactCheckHolder contactHolder = (ContactCheckHolder) v.getTag();
            contactHolder.checkBox.performClick();
        }
    };

    public CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // The checkbox tag holds the contact shown in that row, set at the end of getView.
            if (!suppressListener) {
                Contact key = (Contact) buttonView.getTag();
                selection.put(key, isChecked);
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactCheckHolder contactHolder = null;
        // A recycled view without a holder tag is treated like no view and inflated afresh.
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            convertView = mInflater.inflate(R.layout.list_item_contact_checkbox,
                    parent, false);
            contactHolder = new ContactCheckHolder();
            contactHolder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
            contactHolder.phoneView = (TextView) convertView.findViewById(R.id.contact_specialization);
            contactHolder.avatarView = (ImageView) convertView.findViewById(R.id.contact_icon);
            contactHolder.badgeView = (ImageView) convertView.findViewById(R.id.contact_badge);

            contactHolder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.contact_checkbox);
            contactHolder.checkBox.setOnCheckedChangeListener(checkChangeListener);
            convertView.setTag(contactHolder);
            convertView.setOnClickListener(rowClickListener);
        } else {
            contactHolder = (ContactCheckHolder) convertView.getTag();
        }


        Contact contact = contacts.get(position);

        contactHolder.nameView.setText(contact.getName());

        // Rows without a phone hide the phone line; since views are recycled, both branches must
        // set visibility.
        if (!TextUtils.isEmpty(contact.phone)) {
            String number = contact.phone;
            contactHolder.phoneView.setVisibility(View.VISIBLE);

            // The pair's first element is the lookup key for the dialling code and the region
            // passed to format; the second is the number that gets formatted.
            Pair<String,String> phoneNumberData =
                    AppUtils.parsePhone(context, ImagePicker.normalizePhone(number), contact.country_code);

            String visuallyFormattedPhone = "+" + CountryData.countryCodes.get(phoneNumberData.first) + " " +
                    ImagePicker.format(phoneNumberData.second, phoneNumberData.first, false);
            contactHolder.phoneView.setText(visuallyFormattedPhone);

            contactHolder.phoneView.setTextColor(context.getResources().getColor(R.color.new_session_subtext_color));
        }
        else {
            contactHolder.phoneView.setVisibility(View.GONE);
        }

        String imageUrl = contact.getAvatarUrl();

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Avatars are cached on disk only, and a placeholder is shown for an empty URL or a failed
        // load.
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.cacheOnDisk(true);
        options.cacheInMemory(false);
        options.showImageForEmptyUri(R.drawable.ic_profile_placeholder_icon);
        options.showImageOnFail(R.drawable.ic_profile_placeholder_icon);
        imageLoader.displayImage(
                imageUrl,
                contactHolder.avatarView,
                options.build(),
                new ImageLoadScaleListener() {
                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        super.onLoadingComplete(s, view, bitmap);
                        // Failures while rounding the loaded bitmap are reported to Crashlytics
                        // instead of propagating.
                        try {
                            ((ImageView) view).setImageDrawable(
                                    ImageUtils.roundedLeftDrawable(bitmap));
                        }catch (Exception ex) {
                            FirebaseCrashlytics.getInstance().recordException(ex);
                        }
                    }
                });

        // The badge is shown only for contacts where isReal() is true.
        if (!contact.isReal()) {
            contactHolder.badgeView.setVisibility(View.GONE);
        } else {
            contactHolder.badgeView.setVisibility(View.VISIBLE);
        }

        // Without the flag, setChecked on a recycled row would fire the listener while the tag
        // still names the row's previous contact, overwriting that contact's entry. The map value
        // is unboxed here, so every listed contact needs a non-null entry.
        this.suppressListener = true;
        contactHolder.checkBox.setChecked(this.selection.get(this.contacts.get(position)));
        this.suppressListener = false;
        // The tag is updated only after setChecked, so later user toggles are stored under this
        // row's contact.
        contactHolder.checkBox.setTag(this.contacts.get(position));

        return (convertView);
    }
}
