/*
 * Fills a service row from an IService with its name, formatted duration and price. The price is
 * either the plain price or, when withDiscountPrice is set, the discounted price of an
 * EventService wrapped in the action_service_price string. The currency is the current master's
 * when the app runs as master, otherwise the service's own. Edits reach the OnEditListener through
 * onClick, which is wired either to the whole row or to the edit icon.
 */
package app.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leeloostore.R;

import app.util.AppUtils;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.EventService;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.IService;

/**
 * Row with a service's name, duration and price, plus an optional edit action.
 */
public class ServiceView extends RelativeLayout implements OnClickListener {
	public TextView cost;
	public TextView title;
	public TextView subtitle;
	public ImageView editButton;

	public static interface OnEditListener {
		public void onEdit(View service_view, IService service);
	}

	public IService service;
	public OnEditListener editListener;

	/**
	 * This shorter constructor always shows the plain price.
	 */
	public ServiceView(Context context, IService service, OnEditListener listener, int edit_icon) {
		this(context, service, false, listener, edit_icon);
	}

	public final String getCurrencyLabel(IService service) {
		if (((SalonApp)getContext().getApplicationContext()).isMaster()) {
			return GlobalData.getInstance().getMaster().currency.name;
		} else {
			return service.getCurrencyName();
		}
	}

	public ServiceView(Context context, IService service, boolean withDiscountPrice, OnEditListener listener, int edit_icon) {
		super(context, null);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_service, this, true);

		this.service = service;
		this.editListener = listener;

		this.title = (TextView) view.findViewById(R.id.service_view_title);
		this.title.setText(service.getName());
		
		this.subtitle = ((TextView) view.findViewById(R.id.service_view_subtitle_time));
		String duration = AppUtils.formatTime(service.getDuration());
    	this.subtitle.setText(duration + " ");
		
		this.cost = (TextView) view.findViewById(R.id.service_view_subtitle_cost);
		// withDiscountPrice needs service to be an EventService, or the cast throws
		// ClassCastException.
		this.cost.setText(withDiscountPrice ?
				context.getString(R.string.action_service_price, AppUtils.formatPrice(context, ((EventService)service).price_with_discount, getCurrencyLabel(service))) :
					AppUtils.formatPrice(context, service.getPrice(), getCurrencyLabel(service)));

		this.editButton = (ImageView) view.findViewById(R.id.service_view_edit);
		// An edit_icon of 0 means no icon, so the button is hidden.
		if (edit_icon != 0) {
			this.editButton.setImageResource(edit_icon);
		}  else {
			this.editButton.setVisibility(View.GONE);
		}

		if (this.editListener != null) {
			// A customer with no icon edits by tapping the whole row; otherwise only the icon is
			// clickable.
			if (SalonApp.instance.isCustomer() && edit_icon == 0) {
				view.setOnClickListener(this);
			} else {
				this.editButton.setOnClickListener(this);
			}
		} else {
			// With no listener the icon becomes INVISIBLE and keeps its layout space, which
			// replaces the GONE set above.
			this.editButton.setVisibility(View.INVISIBLE);
		}

		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v) {
		// Reached only when editListener is non-null, since clicks are wired only in that case.
		editListener.onEdit(this, this.service);
	}

}
