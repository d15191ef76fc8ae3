/*
 * Receives the slot map for TimeChooseMasterActivity and stores one slot list on the activity. It
 * then calls loadSlots, attaches the end-slot adapter and hides the progress bar. A failure only
 * hides the progress bar and leaves the activity's slots as they were.
 */
package app.booking.callbacks;

import android.view.View;

import com.facebook.R;

import java.util.ArrayList;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.screens.timechoosermaster.TimeChooseMasterActivity;

public class MasterListCallback implements Callback<Map<String, ArrayList<Integer>>> {

    public final TimeChooseMasterActivity activity;

    public MasterListCallback(TimeChooseMasterActivity activity){
        super();
        this.activity = activity;
    }

    @Override
    public void success(Map<String, ArrayList<Integer>> stringListMap, Response response) {
        // Only the first value of the map is used and its keys are ignored; an empty map gives
        // an empty slot list.
        activity.slots = stringListMap.isEmpty() ? new ArrayList<Integer>() : stringListMap.values().iterator().next();
        // Runs before the adapter is attached, after slots has been replaced.
        activity.loadSlots();
        activity.timeList.setAdapter(activity.endSlotsAdapter);
        activity.findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    @Override
    public void failure(RetrofitError error) {
        // The activity keeps its previous slots on failure.
        activity.findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }
}
