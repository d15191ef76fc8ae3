/*
 * Lets the current employee edit the days and fixed times offered for online ordering, using the
 * same WorkSlots data as the work schedule but shown in the adapter's SLOTS mode. The screen
 * closes at once when GlobalData has no master. It then loads the slots, fetching them only when
 * none are cached, and rebuilds the list after each load or edit. A returned result can mark its
 * day off or set its fixed times, and every accepted result is saved locally and then posted to
 * the server. Choosing another employee through EmployeeSelectionHelper swaps the current employee
 * and reloads.
 */
package ru.dalvetix.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.leeloostore.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.ui.adapter.WorkSlotsAdapter;
import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.salon.ui.OrderingMasterSlotsCallback;
import app.salon.ui.OrderingSlotsCallback;
import app.master.EmployeeSelectionHelper;

import app.db.ActiveQuery;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.WeekDay;
import ru.dalvetix.model.WorkSlots;

public class OrderingSlotsActivity extends BaseActivity implements EmployeeSelectionHelper.SelectionListener {

    public WorkSlotsAdapter adapter;
    public ListView timeList;
    public EmployeeSelectionHelper optionsMenuHelper;
    public TextView masterLabel;

    /**
     * Rebuilds the adapter from the current employee each time, without clearing MasterRangeCache.
     */
    public final void refreshAdapter() {
        adapter = new WorkSlotsAdapter(this, GlobalData.getInstance().getCurrentEmployee().workSlots, true, WorkSlotsAdapter.DisplayMode.SLOTS);
        timeList.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The helper's return value is ignored here, so results for any request code reach the day
        // handling below.
        optionsMenuHelper.handleEmployeeResult(requestCode, resultCode, data);

        // A cancelled result, or one without extras, changes nothing. requestCode is the index of
        // the day to edit.
        if (resultCode == RESULT_CANCELED || data == null || data.getExtras() == null)
            return;

        Bundle result = data.getExtras();

        boolean dayOff = result.getBoolean("day_off", false);
        // Only a day off and FixedTime are acted on. Any other type leaves the day as it was, but
        // it is still saved and posted.
        TimeChooseActivity.TimeChooseType type = TimeChooseActivity.TimeChooseType.values()[result.getInt("type_end",TimeChooseActivity.TimeChooseType.FixedTime.ordinal())];

        result.getFloat("time", 0);

        Master master = GlobalData.getInstance().getCurrentEmployee();
        WorkSlots slots = master.workSlots;

        if (slots == null)
            return;

        // A day without a first interval is skipped, but the slots are still saved and posted.
        WeekDay wd = slots.getDayFirst(requestCode);

        if (wd != null){
            // Only the first interval is set to 0 to 0; any other intervals of that day are kept.
            if (dayOff){
                wd.start = 0;
                wd.end = 0;
            } else {
                switch (type) {
                    case FixedTime:
                        // The picked times go to public_work_slots for this day and are dropped
                        // when that field is null.
                        Serializable fixedTimeResult = result.getSerializable("fixed_time_result");

                        if (fixedTimeResult instanceof ArrayList) {
                            try {
                                ArrayList<Float> fixedTimes = (ArrayList<Float>) fixedTimeResult;

                                if (fixedTimes != null)
                                    if (master.public_work_slots != null)
                                        master.public_work_slots.setDaySlots(requestCode,fixedTimes);
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                        break;
                }
            }
        }

        // The day's objects were changed in place, so saving stores them before the list is
        // redrawn.
        master.workSlots = slots;
        master.save();

        refreshAdapter();

        // The current employee is read again, and its slots are posted after every accepted
        // result.
        Master currMaster = GlobalData.getInstance().getCurrentEmployee();

        RequestManager.getInstance().saveCurrentWorkSlots(currMaster.workSlots, new OrderingMasterSlotsCallback(this,currMaster));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a master there is no employee to show, so the screen closes before any view is
        // set up.
        if (GlobalData.getInstance().getMaster() == null) {
            finish();
            return;
        }

        logScreenStart();

        optionsMenuHelper = new EmployeeSelectionHelper(this, this);
        setContentView(R.layout.activity_settings_ordering_slots);
        setActionBarTitle(getResources().getString(R.string.profile_ordering_slots));

        timeList = (ListView) findViewById(R.id.choose_operation_time_list);
        masterLabel = (TextView) findViewById(R.id.selected_master);

        // Here the employee name depends on ActiveQuery.isEmployer(), not on hosted masters.
        if (ActiveQuery.isEmployer())
            masterLabel.setText(getString(R.string.schedule_from,GlobalData.getInstance().getCurrentEmployee().getName()));
        else
            masterLabel.setVisibility(View.GONE);

        loadWorkSlots();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenuHelper.addChooseEmployerItem(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Hides the soft keyboard of the focused view before closing.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                View v = getCurrentFocus();
                if(v!=null) imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
                return true;
            default:
                // Other items go to the employee helper and are then passed to the base class.
                optionsMenuHelper.onChooseEmployerSelected(item);
                return super.onOptionsItemSelected(item);
        }
    }

    public final void loadWorkSlots(){

        final Master requestedMaster = GlobalData.getInstance().getCurrentEmployee();
        // Cached slots are shown at once. Otherwise the list has no adapter until the server
        // replies.
        if (requestedMaster.workSlots == null)
            RequestManager.getInstance().getCurrentWorkSlots(new Callback<WorkSlots>() {
                @Override
                public void success(WorkSlots workSlots, Response response) {
                    // The employee is the one selected when the request was made, so a switch made
                    // during the request does not move the slots to the newly selected one.
                    Master currMaster = requestedMaster;
                    currMaster.workSlots = workSlots;
                    if (!currMaster.isNotCurrentMaster()) GlobalData.getInstance().setMaster(currMaster);
                    currMaster.save();
                    // The redraw reads whoever is current at reply time, which can differ from
                    // requestedMaster if the selection changed meanwhile.
                    refreshSlots(OrderingSlotsActivity.this);
                    // Fixed slots are fetched only after the work slots reply has succeeded.
                    RequestManager.getInstance().getCurrentFixedSlots(new OrderingSlotsCallback(OrderingSlotsActivity.this));
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        else
            refreshAdapter();
    }

    public static void openSettings(Activity activity){
        ActiveQuery.startActivity(activity,OrderingSlotsActivity.class);
    }

    public static void refreshSlots(OrderingSlotsActivity activity) {
        activity.refreshAdapter();
    }

    @Override
    public void onMastersSelected(List<Master> selected) {
        // Only the first selected employee is used, so the list must hold at least one.
        GlobalData.getInstance().setCurrentEmployee(selected.get(0));
        masterLabel.setText(getString(R.string.schedule_from,GlobalData.getInstance().getCurrentEmployee().getName()));
        loadWorkSlots();
    }
}
