/*
 * Form for creating one service from a name, a duration from a time picker, a price, a speciality
 * and a description. Pressing Add validates the inputs, then either saves at once or, when the
 * price is zero, asks for confirmation first; the dialog's answer arrives as a message on handler.
 * saveService copies the fragment's fields into the shared service object and posts it, and
 * CreateServiceCallback then passes the result to listener.
 */
package app.master.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.math.BigDecimal;

import app.api.callbacks.RequestManager;
import app.availability.SpecializationPresenter;
import app.dialog.TimePickerDialogFragment;
import app.ui.adapter.ServicePickListener;
import app.util.AppUtils;
import app.util.CountryData;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.MasterKind;
import ru.dalvetix.model.Service;

public class CreateServiceFragment extends Fragment implements View.OnClickListener {

	/**
	 * Kept for the fragment's whole life. The speciality presenter reaches it through a supplier,
	 * saveService fills and posts it, and openSpecializationChooser reads its group_id.
	 */
	public Service service = new Service();
	/**
	 * Set only by the time picker callback; it stays 0 until a time is picked.
	 */
	public float duration;
	/**
	 * The host may set it before the view is built to prefill the name field; Add overwrites it
	 * with the field's text.
	 */
	public String serviceName;
	public BigDecimal price;
	public ServicePickListener listener;
	public MasterKind masterKind;
	public SpecializationPresenter specialityPicker;
	public TextView specialityView;
	public EditText descriptionInput;
	public TextView currencyView;
	public EditText nameInput;
	public TextView timeView;
	public EditText costInput;

	/**
	 * Receives the answer to the zero-price confirmation: the positive answer saves, and any other
	 * message leaves the service unsaved.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CountryData.DIALOG_POSITIVE) {
				saveService(CreateServiceFragment.this);
			} else if (msg.what == CountryData.DIALOG_NEGATIVE) {
				// declined: nothing is saved
			}
		}
	};

	/**
	 * Copies values that the Add handler gathers, so it must run after that handler has set
	 * serviceName and price. master_kind_id keeps its earlier value when no masterKind is set.
	 */
	public static void saveService(final CreateServiceFragment fragment) {
		fragment.service.name = fragment.serviceName;
		fragment.service.duration = fragment.duration;
		fragment.service.price = fragment.price;
		fragment.service.description = fragment.descriptionInput.getText().toString();
		if (fragment.masterKind != null)
			fragment.service.master_kind_id = fragment.masterKind.id;
		RequestManager.getInstance().postService(fragment.service,
				new CreateServiceCallback(fragment));
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_create_service_registration, null);
		nameInput = (EditText) view.findViewById(R.id.create_service_name);
		if (serviceName != null)
			nameInput.setText(serviceName, TextView.BufferType.EDITABLE);

		View.OnClickListener timeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens with the time text currently shown as its starting value.
				TimePickerDialogFragment timePicker = TimePickerDialogFragment
						.newInstance(timeView.getText().toString());
				timePicker.listener = new TimePickerDialogFragment.TimePickListener() {
					@Override
					public void onPicked(float time) {
						duration = time;
						timeView.setText(AppUtils.formatTime(duration));
					}
				};
				timePicker.show(getFragmentManager(), "1");
			}
		};
		timeView = (TextView) view.findViewById(R.id.create_service_time);
		timeView.setOnClickListener(timeClickListener);
		view.findViewById(R.id.time_label).setOnClickListener(timeClickListener);

		costInput = (EditText) view.findViewById(R.id.create_service_cost);
		// Tapping anywhere on the cost row moves focus to the cost field.
		view.findViewById(R.id.create_service_cost_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				costInput.requestFocus();
			}
		});

		specialityView = (TextView) view.findViewById(R.id.edit_service_speciality);
		view.findViewById(R.id.edit_service_speciality_layout).setOnClickListener(this);

		specialityPicker = new SpecializationPresenter(this, specialityView,
				() -> service);

		descriptionInput = (EditText) view.findViewById(R.id.edit_service_description);
		if (masterKind != null)
			specialityView.setText(masterKind.name);

		Button addService = (Button) view.findViewById(R.id.create_service_add);
		addService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				serviceName = nameInput.getText().toString();
				// An empty name ends the click with no message.
				if (serviceName.isEmpty())
					return;

				String priceText = costInput.getText().toString();
				// ZERO is passed as the fallback amount.
				price = AppUtils.parseAmount(priceText,  BigDecimal.ZERO);

				// The check is on the displayed text, so a time that shows as "0:00" counts as
				// unset, just like an empty one.
				if (timeView.getText().toString().isEmpty() || (timeView.getText().toString().equals("0:00"))){
					AppUtils.showAlert(getActivity(), getResources()
							.getString(R.string.new_session_wrong_time_alert_title), getResources()
							.getString(R.string.create_service_alert_empty_time));
				}
				else {
					if (!specialityPicker.validateSpecialization())
						return;
					// compareTo ignores scale, so "0.00" counts as zero here, while
					// BigDecimal.equals would not match it to ZERO.
					if (!(price.compareTo(BigDecimal.ZERO)==0)) {
						saveService(CreateServiceFragment.this);
					} else {
						AppUtils.showConfirmDialog(getActivity(), handler,
								getResources().getString(R.string.warning_title),
								getResources().getString(R.string.alert_message_go_set_cost),
								getResources().getString(R.string.alert_dialog_yes),
								getResources().getString(R.string.alert_dialog_no));
					}
				}
			}
		});

		currencyView = (TextView) view.findViewById(R.id.create_service_currency);
		currencyView.setHint(GlobalData.getInstance().getMaster().currency.name);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.edit_service_speciality_layout:
				specialityPicker.openSpecializationChooser(service.group_id);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results reach the presenter. The parent fragment forwards results here
		// only while this form is its current step.
		if (resultCode == Activity.RESULT_OK) {
			specialityPicker.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
	}
}
