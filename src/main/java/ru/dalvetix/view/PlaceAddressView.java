/*
 * Combines an address field and a place picker in one layout and passes address and place reads
 * and writes through to them. When the master's country code is "br" in any letter case, one
 * interceptor is given to both children; it starts ZipCodeInputActivity for request 4782 from the
 * set fragment and returns true, which stops PlaceInputView from opening its own chooser.
 */
package ru.dalvetix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import common.callback.BiCallback;
import rx.functions.Func1;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Place;
import ru.dalvetix.screens.ZipCodeInputActivity;

/**
 * Направить в фрагмент результаты ввода адреса
 * ZIP код
 * выбора place
 */
public class PlaceAddressView extends LinearLayout {

	public AddressView addressView;
	public PlaceInputView placeInput;
	public BiCallback<Place, String> addressChangeListener;
	public Fragment fragment;

	public PlaceAddressView(Context context) {
		super(context);
		initViews(context);
	}

	public PlaceAddressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public PlaceAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	public void initViews(Context context) {
		View root = LayoutInflater.from(context).inflate(R.layout.view_place_address, this, false);
		addressView = (AddressView) root.findViewById(R.id.registration_view_address);
		placeInput = (PlaceInputView) root.findViewById(R.id.place_title);
		if (GlobalData.getInstance().getMaster().country_code.toLowerCase().equals("br")) {
			// The lambda reads fragment at tap time, so setFragment must be called before the user
			// can tap either field.
			Func1<View, Boolean> clickInterceptor = (Func1<View, Boolean>) view -> {
				ZipCodeInputActivity.startForResult(fragment.getActivity(), fragment, 4782);
				return true;
			};
			placeInput.setClickInterceptor(clickInterceptor);
			addressView.setEditInterceptor(clickInterceptor);
		}
		// The inflated root joins this layout only after the interceptors are in place.
		addView(root);
	}

	public String getAddressString() {
		return addressView.getAddressString();
	}

	public Place getPlace() {
		return placeInput.getPlace();
	}

	public void setAddressString(String addressString) {
		addressView.setAddressString(addressString);
	}

	public void setPlace(Place place) {
		placeInput.setPlace(place);
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
		// The place picker uses the same fragment when it starts its chooser.
		placeInput.setFragment(fragment);
	}

	public void setOnAddressChanged(BiCallback<Place, String> listener) {
		addressChangeListener = listener;
	}
}
