/*
 * Step-4 registration screen, where the master edits a weekly work schedule held on the global
 * master. On creation it shows the stored slots, or fetches them from the server and stores them.
 * It also marks registration at "step4" on the server. Edits come back from the time chooser
 * through onActivityResult, which changes one day, saves the master and rebuilds the list. The
 * continue button posts the whole schedule; WorkSlotsCallback then saves the fixed slots.
 */
package app.master.registration;

import app.analytics.Analytics;
import app.api.callbacks.RequestManager;
import app.client.ui.BaseFragment;
import app.ui.adapter.Dismissable;
import app.ui.adapter.WorkSlotsAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.leeloostore.R;

import java.io.Serializable;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.FixedSlots;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import com.activeandroid.Model;
import ru.dalvetix.model.WeekDay;
import ru.dalvetix.model.WorkSlots;
import ru.dalvetix.screens.TimeChooseActivity;
import ru.dalvetix.view.TransparentButton;

import app.util.CountryData;

public class MasterRegistrationStep4Fragment extends BaseFragment implements View.OnClickListener {

    public ListView slotsList;
    /**
     * Dismissed by WorkSlotsCallback once the schedule save succeeds.
     */
    public Dismissable workSlotsView;

    /**
     * Builds a new adapter over the global master's current workSlots on each call, so edits made
     * to that object show up after any refresh.
     */
    public final void refreshAdapter() {
        WorkSlotsAdapter adapter = new WorkSlotsAdapter(getActivity(), GlobalData.getInstance().getMaster().workSlots, true, WorkSlotsAdapter.DisplayMode.FULL);
        slotsList.setAdapter(adapter);
    }

    /**
     * Static entry point used by the anonymous fetch callback in onCreateView to redraw the list.
     */
    public static void reloadSlots(MasterRegistrationStep4Fragment fragment) {
        fragment.refreshAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or missing extras returns before anything is saved or redrawn.
        if (resultCode == Activity.RESULT_CANCELED || data == null || data.getExtras() == null) return;

        Bundle extras = data.getExtras();
        boolean dayOff = extras.getBoolean("day_off", false);
        TimeChooseActivity.TimeChooseType[] types = TimeChooseActivity.TimeChooseType.values();
        TimeChooseActivity.TimeChooseType fixedTime = TimeChooseActivity.TimeChooseType.FixedTime;
        // The int extra is an index into the enum values, defaulting to 2; an index outside the
        // array throws.
        TimeChooseActivity.TimeChooseType endType = types[extras.getInt("type_end", 2)];
        float time = extras.getFloat("time", 0);

        Master master = GlobalData.getInstance().getMaster();
        WorkSlots workSlots = master.workSlots;
        // Without a schedule the method returns early, skipping the save and refresh below.
        if (workSlots == null) {
            return;
        }

        // requestCode serves as the day key for both getDayFirst and setDaySlots.
        WeekDay day = workSlots.getDayFirst(requestCode);

        if (day != null) {
            // A day off is stored as start and end both 0, and 0 also means "unset" to the cases
            // below.
            if (dayOff) {
                day.start = 0;
                day.end = 0;
            } else {
                // Ordinal 0 sets the start, 1 sets the end, and 2 stores fixed time slots. Times
                // are divided by CountryData.timeStep and rounded to whole steps; for example,
                // with a step of 0.5, a time of 9.5 is stored as 19.
                switch (endType.ordinal()) {
                    case 0: {
                        // After setting the start, an unset end gets the default day end, and an
                        // end earlier than the new start is raised to equal it.
                        day.start = Math.round(time / CountryData.timeStep);
                        if (day.end == 0) {
                            day.end = Math.round(CountryData.defaultDayEnd / CountryData.timeStep);
                        } else if (day.end < day.start) {
                            day.end = day.start;
                        }
                        break;
                    }
                    case 1: {
                        // Sets the end, and fills in the default start only when the start is
                        // still 0.
                        day.end = Math.round(time / CountryData.timeStep);
                        if (day.start == 0) {
                            day.start = Math.round(CountryData.defaultDayStart / CountryData.timeStep);
                        }
                        break;
                    }
                    case 2: {
                        // Fixed times are written to public_work_slots, not to workSlots. Any
                        // exception from the raw list is printed and skipped, and the save below
                        // still runs.
                        Serializable result = extras.getSerializable("fixed_time_result");
                        if (result instanceof ArrayList) {
                            try {
                                ArrayList times = (ArrayList) result;
                                if (times != null) {
                                    FixedSlots fixedSlots = master.public_work_slots;
                                    if (fixedSlots != null) {
                                        fixedSlots.setDaySlots(requestCode, times);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
            }
        }

        // Runs even when no day matched, so the master is saved and the list rebuilt either way.
        master.workSlots = workSlots;
        master.save();
        refreshAdapter();
    }

    @Override
    public void onClick(View view) {
        // Only the continue button is handled. It posts the full schedule, and the callback then
        // saves the fixed slots.
        switch (view.getId()) {
            case R.id.btn_reg_continue:
                RequestManager.getInstance().saveCurrentWorkSlots(GlobalData.getInstance().getMaster(), GlobalData.getInstance().getMaster().workSlots, new WorkSlotsCallback(this));
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_master_registration_step_4, container, false);

        slotsList = (ListView) view.findViewById(R.id.choose_operation_time_list);

        TransparentButton saveButton = (TransparentButton) view.findViewById(R.id.btn_reg_continue);
        saveButton.setOnClickListener(this);

                // Stored slots are shown at once. Otherwise they are fetched, and a failed fetch
                // leaves the list without an adapter.
                if (GlobalData.getInstance().getMaster() != null && GlobalData.getInstance().getMaster().workSlots != null) {
                    refreshAdapter();
                } else {
                    RequestManager.getInstance().getCurrentWorkSlots(new Callback<WorkSlots>() {
                        @Override
                        public void success(WorkSlots workSlots, Response response) {
                            // The master can be missing by the time the response arrives; then the
                            // result is dropped.
                            Master current = GlobalData.getInstance().getMaster();
                            if (current == null) {
                                return;
                            }
                            current.workSlots = workSlots;
                            current.save();
                            MasterRegistrationStep4Fragment.reloadSlots(MasterRegistrationStep4Fragment.this);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                }
                // Marks registration progress at step 4 and pushes it to the server; ErrorCallback
                // deals with a failed push.
                Master master = GlobalData.getInstance().getMaster();
                if(master != null){
                    master.registration_status = "step4";
                    RequestManager.getInstance().putUser(master, new RequestManager.ErrorCallback());
                }

        Analytics.instance.trackEvent("FragmentMasterRegistrationStep4.start");
        return view;
    }

    @Override
    public String getScreenName() {
        return "FragmentMasterRegistrationStep4";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
