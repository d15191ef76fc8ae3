/*
 * Dialog for choosing who can see a service. A wheel picker lists four availability labels, and
 * their positions map one to one onto the four Service.Visibility values. The current state is
 * selected when the dialog opens, and Save writes the chosen value back to service and hands it to
 * the editor through returnResult.
 */
package app.registration.service.edit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.Arrays;
import java.util.List;

import ru.dalvetix.model.Service;
import ru.dalvetix.screens.registration.view.WheelPicker;

public class AvailabilityEditFragment extends ServiceFieldEditFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_reg_edit_service_availability;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final WheelPicker picker = (WheelPicker) view.findViewById(R.id.master_kind_picker);
        final List<String> kinds = Arrays.asList(getString(R.string.reg_srv_availability_1), getString(R.string.reg_srv_availability_2),
                getString(R.string.reg_srv_availability_3), getString(R.string.reg_srv_availability_4));
        // These indexes must match both the order of kinds and the save switch below: hidden is 0,
        // visible is 1, only_for_contacts is 2 and only_for_guests is 3.
        int position = 0;
        switch (service.visibility_state) {
            case hidden:
                position = 0;
                break;
            case visible:
                position = 1;
                break;
            case only_for_contacts:
                position = 2;
                break;
            case only_for_guests:
                position = 3;
                break;
            // Any other state opens on visible, at position 1.
            default:
                position = 1;
                break;
        }
        // The item source only exposes the kinds list. handleItem casts each list_item_simple_text
        // row to TextView to set its label.
        picker.setData(new WheelPicker.ItemSource<String>() {
            @Override
            public String getItem(int i) {
                return kinds.get(i);
            }

            @Override
            public int getItemCount() {
                return kinds.size();
            }

            @Override
            public void handleItem(String item, View container) {
                ((TextView) container).setText(item);
            }

            @Override
            public int getItemLayout() {
                return R.layout.list_item_simple_text;
            }
        });
        picker.setSelection(position);
        // listener
        view.findViewById(R.id.save).setOnClickListener(v -> {
            int p = picker.getSelectionIndex();
            // An index outside 0 to 3 leaves visibility_state unchanged, but the result is still
            // returned.
            switch (p) {
                case 0:
                    service.visibility_state = Service.Visibility.hidden;
                    break;
                case 1:
                    service.visibility_state = Service.Visibility.visible;
                    break;
                case 2:
                    service.visibility_state = Service.Visibility.only_for_contacts;
                    break;
                case 3:
                    service.visibility_state = Service.Visibility.only_for_guests;
                    break;
            }
            returnResult();
        });
    }
}
