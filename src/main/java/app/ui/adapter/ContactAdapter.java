/*
 * Fills a ListView with contacts, dropping null entries before they reach the underlying
 * ArrayAdapter. Each row shows the name, colored red when the contact is blocked, and a subtitle
 * that depends on the app role. Customers see the contact's master kinds, other roles see the
 * formatted phone number, and the subtitle is hidden when neither applies. Avatars load
 * asynchronously with corners rounded toward the layout direction, and in master role a badge
 * marks contacts that are real.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.leeloostore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.api.callbacks.ImagePicker;
import app.util.AppUtils;
import app.util.CountryData;
import app.util.ImageLoadScaleListener;
import app.util.ImageUtils;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.MasterKind;

public class ContactAdapter extends ArrayAdapter<Contact> {
	/**
	 * Display mode; the value 1 hides the row's arrow.
	 */
	public int mode;

	public ContactAdapter(Context context, List<Contact> contacts, int m) {
		super(context, R.layout.list_item_contact, R.id.contact_name, filterValidContacts(contacts));
		mode = m;
	}

	/**
	 * Returns a new list holding only contacts that pass isValidContact, and an empty list for
	 * null input, so the base adapter holds no nulls.
	 */
	private static ArrayList filterValidContacts(List<Contact> contacts) {
		ArrayList<Contact> result = new ArrayList<Contact>();
		if (contacts != null) {
			for (Contact contact : contacts) {
				if (isValidContact(contact)) {
					result.add(contact);
				}
			}
		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
        ContactViewHolder holder; 
        if (convertView != null && convertView.getTag() != null) {
            holder = (ContactViewHolder) convertView.getTag(); 
        } else { 
            // The base ArrayAdapter supplies a list_item_contact view and fills contact_name; the
            // holder then caches the child views for the steps below.
            final View view = super.getView(position, convertView, parent); 
            holder = new ContactViewHolder(); 
        	holder.nameView = (TextView)view.findViewById(R.id.contact_name);
			// Client contacts view:
			holder.specializationView = (TextView)view.findViewById(R.id.contact_specialization);

			holder.arrowView = view.findViewById(R.id.contact_stupid_arrow);
			holder.iconView = (ImageView) view
					.findViewById(R.id.contact_icon);

			holder.badgeView = (ImageView)view.findViewById(R.id.contact_badge);
            convertView = view; 
        } 
        final Contact contact = getItem(position); 
        if (contact == null) { 
            return convertView; 
        }

        holder.nameView.setText(contact.getName());

		if (contact.isBlocked()) {
			holder.nameView.setTextColor(getContext().getResources().getColor(R.color.event_bg_red));
		} else {
			// Opaque dark gray for contacts that are not blocked; it is set explicitly because a
			// reused view may still carry the red color.
			holder.nameView.setTextColor(0xFF404040);
		}

        // master_kinds view for client view contact list:
		if (SalonApp.instance.isCustomer()) {
			String kindsStr = "";
			List<MasterKind> masterKinds = contact.getMasterKinds();
			if (masterKinds != null && masterKinds.size() > 0) {
				kindsStr = masterKinds.toString();
				// List.toString gives text such as [Hair, Nails]; cutting the first and last
				// characters leaves Hair, Nails.
				kindsStr = kindsStr.substring(1, kindsStr.length() - 1);
			}
			holder.specializationView.setVisibility(View.VISIBLE);
			holder.specializationView.setText(kindsStr);
		} else if (!TextUtils.isEmpty(contact.phone)) {
			holder.specializationView.setVisibility(View.VISIBLE);
			// The phone is normalized, then split into a country key and a national number. The
			// subtitle becomes a plus sign, the dialing code looked up for that key, a space and
			// the formatted national number.
			Pair p = AppUtils.parsePhone(getContext(), ImagePicker.normalizePhone(contact.phone), contact.country_code);
			String phoneStr = "+" + CountryData.countryCodes.get(p.first) + " " + ImagePicker.format((String) p.second, (String) p.first, false);

			holder.specializationView.setText(phoneStr);
			holder.specializationView.setTextColor(getContext().getResources().getColor(R.color.new_session_subtext_color));
		} else {
			holder.specializationView.setVisibility(View.GONE);
		}

		// Hide the arrow in mode 1:
		if (mode == 1) {
			holder.arrowView.setVisibility(View.INVISIBLE);
		}

		String url = contact.getAvatarUrl();
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
		options.cacheOnDisk(true);
		options.cacheInMemory(false);
		options.showImageForEmptyUri(R.drawable.ic_profile_placeholder_icon); // resource or drawable
		options.showImageOnFail(R.drawable.ic_profile_placeholder_icon); // resource or drawable

		ImageLoader.getInstance().displayImage(url, holder.iconView, options.build(), new ImageLoadScaleListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				try {
					// Rounded corners follow the default locale's layout direction: the
					// left-rounded drawable for left-to-right, the right-rounded one otherwise.
					// Any exception here is reported to Crashlytics instead of breaking the list.
					final int nLayoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
					ImageView imageView = (ImageView) view;
					if (nLayoutDirection == View.LAYOUT_DIRECTION_LTR) {
						imageView.setImageDrawable(ImageUtils.roundedLeftDrawable(loadedImage));
					} else {
						imageView.setImageDrawable(ImageUtils.roundedRightDrawable(loadedImage));
					}
				} catch (Exception ex) {
					FirebaseCrashlytics.getInstance().recordException(ex);
				}
			}
		});

        // The badge is changed only in master role; other roles keep whatever visibility the
        // layout or a reused view already has.
        if (SalonApp.instance.isMaster()) {
			if (contact.isReal()) {
				holder.badgeView.setVisibility(View.VISIBLE);
			} else {
				holder.badgeView.setVisibility(View.GONE);
			}
		}

        return convertView;
    } 

    /**
     * True exactly when the contact is non-null; this is the only test the constructor's filter
     * applies.
     */
    public static boolean isValidContact(Contact contact) {
    	if (contact != null)
    		return true;
    	else
    		return false;
	}


    public static class ContactViewHolder {
        public TextView nameView;
        public TextView specializationView;

		public View arrowView;
		public ImageView iconView;
		public ImageView badgeView;
	}
}
