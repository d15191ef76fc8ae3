/*
 * Binds each Contact to a list row with a checkbox, name, subtitle, round avatar and a badge.
 * Checked state is not kept in the rows but in the checkedIds set handed in by the caller.
 * checkListener adds or removes the contact id stored as the checkbox tag, and a tap anywhere on a
 * row flips the checkbox so the same listener runs. getView restores each checkbox from that set
 * whenever a row is bound. It picks the subtitle by app mode, showing specializations for a
 * customer and a formatted phone otherwise, and starts an asynchronous avatar load.
 */
package app.contacts.select;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.leeloostore.R;

import java.util.List;
import java.util.Set;

import app.api.callbacks.ImagePicker;
import app.util.AppUtils;
import app.util.CountryData;
import app.util.ImageLoadScaleListener;
import app.util.ImageUtils;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.MasterKind;

/**
 * Адаптер списка контактов
 * 
 */
public class ContactCheckboxAdapter extends ArrayAdapter<Contact> {

	/**
	 * Класс, инкапсулирующий вьюхи элемента списка клиентов
	 * 
	 */
	public static class ViewHolder {
		/**
		 * View-компонент для отображения имени контакта
		 */
		public TextView nameView;

		/**
		 * View-компонент для отображения специализации контакта
		 */
		public TextView specializationView;

		/**
		 * View-компонент для отображения флажка выбора элемента
		 */
		public CheckBox checkBox;

		/**
		 * Вью для иконки
		 */
		public ImageView iconView;
		
		/**
		 * Значок зарегистрированности контакта
		 */
		public ImageView badgeView;
	}

	/**
	 * Идентификаторы контактов, помеченных флагами
	 */
	public Set<Integer> checkedIds;

	/**
	 * Reads the contact id from the checkbox tag, so the tag must be set before the box can fire;
	 * the set is shared with the caller, which sees each change at once.
	 */
	public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int clientId = (Integer) buttonView.getTag();
			if (isChecked) {
				checkedIds.add(clientId);
			} else {
				checkedIds.remove(clientId);
			}
		}
	};

	/**
	 * @param context
	 *            Активность, содержащая адаптер
	 * @param contacts
	 *            Список контактов
	 * @param checkedIds
	 *            Выбранные элементы
	 */
	public ContactCheckboxAdapter(Context context, List<Contact> contacts, Set<Integer> checkedIds) {
		// ArrayAdapter inflates this layout and writes each item's string form into the name view;
		// getView later overwrites that text with getName().
		super(context, R.layout.list_item_contact_checkbox, R.id.contact_name, contacts);
		this.checkedIds = checkedIds;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		View row = convertView;
		ViewHolder holder = null;

		//
		// Если холдер уже создан, то не создаём его повторно, берём из convertView
		//
		if (row != null && row.getTag() != null) {
			holder = (ViewHolder) row.getTag();
		} else { // если нужно создать холдер
			// Only a row built here gets a new holder, the checkbox listener and a row click
			// handler; the click flips the checkbox, which then goes through checkListener.
			row = super.getView(position, convertView, parent);
			holder = new ViewHolder();
			holder.nameView = (TextView) row.findViewById(R.id.contact_name);
			holder.specializationView = (TextView) row.findViewById(R.id.contact_specialization);
			holder.checkBox = (CheckBox) row.findViewById(R.id.contact_checkbox);
			holder.iconView = (ImageView) row.findViewById(R.id.contact_icon);
			holder.badgeView = (ImageView) row.findViewById(R.id.contact_badge);
			holder.checkBox.setOnCheckedChangeListener(checkListener);
			final ViewHolder holder2 = holder;
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder2.checkBox.setChecked(!holder2.checkBox.isChecked());
				}
			});
		}

		//
		// Теперь получаем из адаптера объект для текущей позиции
		//
		Contact contact = getItem(position);
		if (contact != null) {
			// The listener is detached while state is restored, because setChecked would otherwise
			// fire it with the tag of the contact previously bound to this row and add or remove
			// the wrong id.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(checkedIds.contains(contact.id));
			holder.checkBox.setTag(contact.id);
			holder.checkBox.setOnCheckedChangeListener(checkListener);
		}
		holder.nameView.setText(contact.getName());
		// Blocked contacts are drawn in the red event colour, all others in a fixed ARGB colour
		// literal.
		holder.nameView.setTextColor(contact.isBlocked() ?
				getContext().getResources().getColor(R.color.event_bg_red) : 0xFF404040);

		//
		// У контактов выводим массив специализаций
		//
		if (SalonApp.instance.isCustomer()) {
			String specialization = "";
			List<MasterKind> specializations = contact.getMasterKinds();
			if (specializations != null && specializations.size() > 0) {
				// List.toString wraps the elements in brackets joined by comma and space, so
				// dropping the first and last character turns "[A, B]" into "A, B"; a null or
				// empty list leaves an empty subtitle that is still visible.
				specialization = specializations.toString();
				specialization = specialization.substring(1, specialization.length() - 1);
			}
			holder.specializationView.setVisibility(View.VISIBLE);
			holder.specializationView.setText(specialization);
		} else {
			if (!TextUtils.isEmpty(contact.phone)) {
				holder.specializationView.setVisibility(View.VISIBLE);
				Pair phone = AppUtils.parsePhone(getContext(), ImagePicker.normalizePhone(contact.phone), contact.country_code);
				// The first element of the parsed pair keys CountryData.countryCodes and is passed
				// to format, and the second is the number to format, giving text of the form
				// "+<code> <formatted number>".
				String text = "+" + String.valueOf(CountryData.countryCodes.get(phone.first)) + " " + ImagePicker.format((String) phone.second, (String) phone.first, false);
				holder.specializationView.setText(text);
				holder.specializationView.setTextColor(getContext().getResources().getColor(R.color.new_session_subtext_color));
			} else {
				holder.specializationView.setVisibility(View.GONE);
			}
		}

		//
		// Загружаем аватарку
		//
		String url = contact.getAvatarUrl();
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
		// Avatars are cached on disk but not in memory; an empty URL or a failed load shows the
		// profile placeholder.
		options.cacheOnDisk(true);
		options.cacheInMemory(false);
		options.showImageForEmptyUri(R.drawable.ic_profile_placeholder_icon);
		options.showImageOnFail(R.drawable.ic_profile_placeholder_icon);
		imageLoader.displayImage(url, holder.iconView, options.build(),
				new ImageLoadScaleListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The base listener's handling runs first, then a circular drawable is
                        // swapped in; any error from that is reported to Crashlytics instead of
                        // breaking the list.
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        try {
                            ((ImageView) view).setImageDrawable(ImageUtils.circleDrawable(loadedImage));
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                });

		//
		// Если это мастер, то бейдж
		//
		if (SalonApp.instance.isMaster()) {
			// The badge is shown only in master mode for contacts where isReal() holds; in other
			// modes its visibility is left as it was.
			if (contact.isReal()) {
				holder.badgeView.setVisibility(View.VISIBLE);
			} else {
				holder.badgeView.setVisibility(View.GONE);
			}
		}
		
		//
		// Возвращаем готовую вьюху
		//
		return row;
	}
}
