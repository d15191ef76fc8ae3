/*
 * Shows countries in a spinner or list, using one view builder for both the closed and the
 * dropdown state. Each row shows the country name, its dialing code with a plus sign looked up by
 * ISO code, and a flag. The dialing code text is also stored as the view's tag.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.leeloostore.R;

import app.api.callbacks.ImagePicker;
import app.util.CountryData;

import ru.dalvetix.model.Country;

public class CountryAdapter extends ArrayAdapter<Country> {
	public Country[] countries;

	public CountryAdapter(Context context, Country[] countries) {
		super(context, R.layout.list_item_country_phone_code, R.id.country_name, countries);
		this.countries = countries;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCountryView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCountryView(position, convertView, parent);
	}

	public View getCountryView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		String countryCode = "";
		// Without an array, only the base adapter's default text is shown.
		if ( null == countries ) {
			return view;
		}
		countryCode = countries[position].iso2;
		TextView text = (TextView)view.findViewById(R.id.country_name);
		text.setText(countries[position].name);
		TextView phoneCode = (TextView)view.findViewById(R.id.country_code);
		String phoneCodeStr = "";
		// Countries with no known dialing code get an empty code label and an empty tag.
		if ( CountryData.countryCodes.containsKey(countryCode)) {
			phoneCodeStr = "+" + String.valueOf(CountryData.countryCodes.get(countryCode));
		}
		phoneCode.setText( phoneCodeStr );

		final ImageView flag = (ImageView)view.findViewById(R.id.flag);
		int drawResId = ImagePicker.getFlagResource(countryCode);
		// A zero resource id means no flag is known, so the image is left as it was.
		if ( drawResId != 0 )
			flag.setImageResource(drawResId);
		view.setTag(phoneCodeStr);
		return view;
	}
}
