/*
 * Fragment that hosts the schedule step: it resolves the bus, builds the step, registers it in
 * hooks and returns the step's root view. Any activity result, whatever its request or result
 * code, just redraws the weekday rows.
 */
package registration.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ui.registration.fragment.RegistrationFragmentBase;

public class ScheduleFragment extends RegistrationFragmentBase {
    public RegistrationScheduleStep scheduleStep;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resolveBus();
        scheduleStep = new RegistrationScheduleStep(this, container);
        hooks.add(scheduleStep);
        return scheduleStep.rootView;
    }
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        scheduleStep.refreshDayRows();
    }

}
