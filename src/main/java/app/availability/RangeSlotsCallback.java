/*
 * Delivers a range reply of slot numbers to the SlotFetcher.DaySlots entries that the owner
 * registered in requestedMonths, keyed by date. It then clears the owner's loading flag and asks
 * it to load again from the lowest key of the map. A failure clears the flag and retries from that
 * same key only when the device is online.
 */
package app.availability;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import app.connection.ConnectionManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RangeSlotsCallback implements Callback<Map<Date, ArrayList<Integer>>> {

    public final TreeMap requestedMonths;

    public final SlotFetcher owner;

    public RangeSlotsCallback(SlotFetcher owner, TreeMap aRequestedMonths){
        super();
        this.owner = owner;
        requestedMonths = aRequestedMonths;
    }

    @Override
    public void success(Map<Date, ArrayList<Integer>> dateSlotsMap, Response response) {
        for (Date masterSlotDate : dateSlotsMap.keySet()) {
            // The raw TreeMap needs a cast, and a returned date with no equal key is skipped.
            SlotFetcher.DaySlots dayInRequest = ((SlotFetcher.DaySlots)requestedMonths.get(masterSlotDate));
            if (dayInRequest != null){
                dayInRequest.slots = dateSlotsMap.get(masterSlotDate);
                if (dayInRequest.listener != null){
                    dayInRequest.listener.onLoaded(dayInRequest.slots);
                }
            }
        }

        owner.loading = false;
        // iterator().next() needs at least one entry in requestedMonths; on an empty map it
        // throws.
        owner.loadDay((Date)requestedMonths.keySet().iterator().next());
    }

    @Override
    public void failure(RetrofitError error) {
        owner.loading = false;
        if (ConnectionManager.instance.isOnline()) {
            owner.loadDay((Date)requestedMonths.keySet().iterator().next());
        }
    }
}
