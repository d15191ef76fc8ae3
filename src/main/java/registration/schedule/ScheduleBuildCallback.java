/*
 * Final stage of the schedule step's two-request load: it finds the schedule container, wires the
 * continue button, inflates one row per weekday with dividers between them, and fills the rows
 * through refreshDayRows.
 */
package registration.schedule;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.leeloostore.R;

import app.api.callbacks.RequestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.FixedSlots;

/**
 * Builds the seven weekday rows once fixed slots arrive. On failure the error is shown and the rows
 * are built from the master's slots at hand, so the step stays usable.
 */
public class ScheduleBuildCallback implements Callback<FixedSlots> {
    public final RegistrationScheduleStep owner;

    @Override public void success(final FixedSlots fixedSlots, final Response response) {
        // When the fragment is already detached there is no activity to read strings from, so
        // nothing is built.
        if (owner.fragment.getActivity() == null) return;
        owner.scheduleContainer = (LinearLayout) owner.rootView.findViewById(R.id.schedule_container);

        owner.setClickListener(R.id.btn_reg_continue, view -> {owner.onContinueClick(view);});

        LayoutInflater layoutInflater = LayoutInflater.from(owner.fragment.getContext());
        // Each row follows its own divider and one more closes the list, giving eight dividers
        // around seven rows.
        for (int i = 0; i < 7; i++) {
            View itemView = layoutInflater.inflate(R.layout.item_reg_schedule_weekday, owner.scheduleContainer, false);
            // Row i gets the name WEEKDAY_NAMES[i], matching weekDayCodes[i] used later in
            // refreshDayRows.
            owner.dayRows.add(owner.new DayRow(itemView, owner.fragment.getActivity().getString(RegistrationScheduleStep.WEEKDAY_NAMES[i])));
            owner.scheduleContainer.addView(owner.createDivider());
            owner.scheduleContainer.addView(itemView);
        }
        owner.scheduleContainer.addView(owner.createDivider());

        owner.refreshDayRows();
    }

    @Override public void failure(RetrofitError error){
        RequestManager.getInstance().handleError(error, true);
        // Passing nulls works because success reads neither argument; the rows come from data
        // already held by the master.
        success(null, null);
    }

    public ScheduleBuildCallback(final RegistrationScheduleStep owner) {
        this.owner = owner;
    }
}
