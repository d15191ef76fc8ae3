/*
 * Loads a master's detailed slots for batches of days and passes them to per-day listeners. Dates
 * waiting to be fetched sit in pendingDates. The reply handler stores the returned lists in
 * slotsByDate and notifies and drops the matching SlotRequest from requestsByDate. It then moves
 * pending dates into requestedDates and sends the next request, trimmed to span at most 30 days.
 * emptyDaySlots builds a day with every slot index and no other data.
 */
package app.availability;

import android.content.Context;
import android.widget.Toast;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import app.api.ApiProvider;
import app.api.callbacks.DetailedSlotsCallback;
import app.api.callbacks.RequestManager;
import app.util.CountryData;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.MasterSlot;

public class MasterSlotsLoader {

    /**
     * Holds one day's slots once they arrive and the listener to notify; the constructor does not
     * store its date.
     */
    public static class SlotRequest{
        public ArrayList<MasterSlot> slots;
        public SlotsListener listener;

        public SlotRequest(Date date) {}
    }

    public interface SlotsListener{
        void onSlotsLoaded(ArrayList<MasterSlot> masterSlots);
    }

    public Context context;

    /**
     * Sorted, so first() and last() give the earliest and latest day of the next range request.
     */
    public TreeSet<Date> pendingDates;
    /**
     * Dates covered by the request in flight; emptied on every reply.
     */
    public TreeSet<Date> requestedDates;

    public TreeMap<Date, ArrayList<MasterSlot>> slotsByDate;
    /**
     * Keyed by Date, so a reply only reaches a request whose key equals the returned date to the
     * millisecond.
     */
    public HashMap<Date, SlotRequest> requestsByDate;

    public int masterId;

    /**
     * True while a request is in flight; every reply sets it false, and it becomes true again when
     * a follow-up is sent.
     */
    public boolean loading = false;

    public MasterSlotsLoader(Context context, int masterId){
        pendingDates = new TreeSet<Date>();
        requestedDates = new TreeSet<Date>();
        slotsByDate = new TreeMap<Date, ArrayList<MasterSlot>>();
        requestsByDate = new HashMap<Date, SlotRequest>();
        this.masterId = masterId;
        this.context = context;
    }

    /**
     * Truncates the date to midnight, then makes one MasterSlot for each index from 0 to
     * slotsCount-1.
     */
    public SlotRequest emptyDaySlots(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        date = calendar.getTime();

        SlotRequest slotRequest = new SlotRequest(date);
        // The int cast truncates: with a ratio of 0.5 this is 48 slots, and 0.7 would give 34,
        // since 24/0.7 is about 34.3.
        int slotsCount = (int)(24/ CountryData.ratio);
        ArrayList<MasterSlot> slots = new ArrayList<MasterSlot>();
        for (int i = 0; i < slotsCount; i++){
            MasterSlot slot = new MasterSlot();
            slot.slot = i;
            slots.add(slot);
        }
        slotRequest.slots = slots;
        if (slotRequest.listener != null){
            slotRequest.listener.onSlotsLoaded(slots);
        }
        return slotRequest;
    }


    public Callback<Map<Date, ArrayList<MasterSlot>>> slotsCallback = new Callback<Map<Date, ArrayList<MasterSlot>>>() {
        public void success(Map<Date, ArrayList<MasterSlot>> dateArrayListMap, Response response) {
            // Every returned day is stored, including days that no request asked for.
            slotsByDate.putAll(dateArrayListMap);
            for (Date masterSlotDate : dateArrayListMap.keySet()) {
                if (requestsByDate.containsKey(masterSlotDate)){
                    SlotRequest request = requestsByDate.get(masterSlotDate);
                    request.slots = dateArrayListMap.get(masterSlotDate);
                    if (request.listener != null){
                        request.listener.onSlotsLoaded(request.slots);
                    }
                    requestsByDate.remove(masterSlotDate);
                }
            }
            // After this clear, whether a follow-up request is sent depends only on pendingDates
            // being non-empty.
            requestedDates.clear();
            loading = false;
            if (!pendingDates.isEmpty() && requestedDates.isEmpty()) {
                loading = true;
                requestedDates.addAll(pendingDates);
                pendingDates.clear();
                // Moves the latest dates back into pendingDates until first to last spans at most
                // 30 days (30 * 86,400,000 ms). With pending days 1, 10 and 45 days ahead, the 45
                // goes back and days 1 to 10 are fetched. The request covers every day between
                // from and to, not only the listed ones.
                while((requestedDates.last().getTime() - requestedDates.first().getTime()) > 30 * 86400000L){
                    Date pendingDate = requestedDates.last();
                    pendingDates.add(pendingDate);
                    requestedDates.remove(pendingDate);
                }

                RequestManager requestManager = RequestManager.getInstance();
                Date from = requestedDates.first();
                Date to = requestedDates.last();
                SalonsAPI api = ApiProvider.getApi();
                // The same handler serves the follow-up, so batches keep chaining until
                // pendingDates is empty.
                DetailedSlotsCallback detailedSlotsCallback = new DetailedSlotsCallback(requestManager, slotsCallback);
                if (GlobalData.getInstance().getCurrentEmployee().isEmployee()) {
                    api.getEmployeeDetailedSlots(
                            GlobalData.getInstance().getCurrentEmployee().id,
                            masterId,
                            AppUtils.formatDate(from),
                            AppUtils.formatDate(to),
                            requestManager.getSessionKey(),
                            detailedSlotsCallback
                    );
                } else {
                    api.getMasterDetailedSlots(
                            masterId,
                            AppUtils.formatDate(from),
                            AppUtils.formatDate(to),
                            requestManager.getSessionKey(),
                            detailedSlotsCallback
                    );
                }
            }
        }

        public void failure(RetrofitError error){
            // The failed dates go back to pending, but no retry is sent here; the toast only tells
            // the user.
            pendingDates.addAll(requestedDates);
            requestedDates.clear();
            loading = false;
            Toast.makeText(context, R.string.toast_error_slots_loading, Toast.LENGTH_SHORT).show();
        }
    };


}
