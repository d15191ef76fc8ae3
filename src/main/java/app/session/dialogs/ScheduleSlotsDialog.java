/*
 * Holds the state of the dialog that opens or closes schedule slots for one master on one day.
 * SessionCopyManager.showScheduleSlotsMenu builds it and then attaches the SlotCheckboxAdapter and
 * the AlertDialog. Both must be set before a row is clicked or Save is pressed: the adapter
 * enables the dialog's positive button, and ScheduleSlotsSaveListener reads the adapter's checked
 * state. Slots in unavailableSlots are drawn grey and cannot be toggled.
 */
package app.session.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.CountryData;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import ru.dalvetix.model.Master;

public class ScheduleSlotsDialog {

    public Date day;

    /**
     * Slots that were open when the dialog opened. ScheduleSlotsSaveListener compares the final
     * checks against this list.
     */
    public ArrayList<Integer> selectedSlots;
    /**
     * Slots that are shown but locked: their checkbox is disabled and clicks on their row are
     * ignored.
     */
    public ArrayList<Integer> unavailableSlots;

    public Activity activity;

    public AlertDialog dialog;

    /**
     * Typed as the empty marker interface, but ScheduleSlotsSaveListener casts it to
     * MasterRowListener, so any other implementation fails there.
     */
    public ScheduleSlotsListener listener;

    public SlotCheckboxAdapter adapter;

    public Master master;

    public int slotDuration;

    public ScheduleSlotsDialog(Activity context, Date day, Master master, ArrayList<Integer> selectedSlots, ArrayList<Integer> unavailableSlots, int duration, ScheduleSlotsListener callback) {
        slotDuration = duration;
        activity = context;
        this.master = master;
        this.selectedSlots = selectedSlots;
        this.unavailableSlots = unavailableSlots;
        this.day = day;
        this.listener = callback;
    }

    public interface ScheduleSlotsListener {
    }

    /**
     * List adapter with one checkbox row per slot id. It tracks both the current check and the
     * opening check of each slot, so the dialog can tell whether anything changed.
     */
    public class SlotCheckboxAdapter extends BaseAdapter {

        public HashMap<Integer, Boolean> checkedState;
        public HashMap<Integer, Boolean> initialState;

        public ArrayList<Integer> slotIds;

        /**
         * Both maps start identical, holding true for every id that is also in the selected list.
         * An id listed twice collapses into one key.
         */
        public SlotCheckboxAdapter(ArrayList<Integer> slotIds, ArrayList<Integer> selectedSlotIs) {
            this.slotIds = slotIds;
            this.checkedState = new HashMap<>();
            this.initialState = new HashMap<>();
            for (Integer id : slotIds) {
                checkedState.put(id, selectedSlotIs.contains(id));
                initialState.put(id, selectedSlotIs.contains(id));

            }
        }

        @Override public int getCount() {
            return slotIds.size();
        }

        @Override public Object getItem(int position) {
            return slotIds.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        /**
         * One listener is shared by every row and attached only when a row is first inflated. It
         * finds the slot through the view tag, so it stays correct when a row is recycled for
         * another slot.
         */
        public View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                CheckBox item = (CheckBox) v.findViewById(R.id.checkBox);

                // A disabled checkbox marks an unavailable slot, so the click is ignored.
                if (item.isEnabled()) {
                    final Integer tag = (Integer) v.getTag();
                    checkedState.put(tag, !checkedState.get(tag));

                    item.setChecked(checkedState.get(tag));
                    // Save is enabled only while the checks differ from the opening state. For
                    // example, with slot 3 open, unchecking it enables Save, and checking it again
                    // disables Save because the two maps are equal once more.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!initialState.equals(checkedState));
                }
            }
        };

        @Override public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_simple_text_checkbox, parent, false);
                convertView.setOnClickListener(itemClickListener);
            }

            ((TextView) convertView.findViewById(R.id.name)).setText(AppUtils.formatTime(slotIds.get(position) * CountryData.ratio));

            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

            checkBox.setChecked(checkedState.get(slotIds.get(position)));
            checkBox.setEnabled(!unavailableSlots.contains(slotIds.get(position)));

            // Unavailable slots are drawn grey and others use the primary text colour. The colour
            // is set on every bind so that a recycled row does not keep the previous colour.
            final int textColor = unavailableSlots.contains(slotIds.get(position)) ? activity.getResources().getColor(R.color.gray) : activity.getResources().getColor(R.color.session_list_primary_text_color);
            ((TextView) convertView.findViewById(R.id.name)).setTextColor(textColor);

            // The checkbox itself ignores touches, so every toggle goes through the row listener,
            // which keeps checkedState in step.
            checkBox.setClickable(false);

            // The tag is reset on each bind so that the row click finds the slot now shown.
            convertView.setTag(slotIds.get(position));

            return convertView;
        }
    }
}
