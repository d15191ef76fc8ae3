/*
 * Holds one master's slot schedule for one day, both as an ActiveAndroid table row and as a
 * LoganSquare JSON object. Slots are integer indexes. CountryData.ratio converts an index to a
 * time of day, and 24 divided by ratio is the number of slots in a day. The add_ and remove_ lists
 * have no column, so they exist only in memory and in JSON. The static formatters and the
 * work-range getters all turn slot lists into start and end bounds using that same ratio.
 */
package ru.dalvetix.model;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonIgnore;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Date;

import app.util.AppUtils;
import app.util.CountryData;

@Table(name = "ScheduleSlots")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ScheduleSlots extends Model {

    /**
     * masterId and day share unique group "group1" with REPLACE, so saving a second row for the
     * same master and date replaces the stored one instead of adding a duplicate.
     */
    @Column(index = true, onUniqueConflict = Column.ConflictAction.REPLACE, uniqueGroups ="group1", name = "MasterId")
    @JsonIgnore
    public int masterId;

    @Column(index = true, onUniqueConflict = Column.ConflictAction.REPLACE, uniqueGroups ="group1", name = "Date")
    public Date day;

    @Column(name = "Slots")
    public ArrayList<Integer> work_slots;

    public ArrayList<Integer> add_force_free_slots;

    public ArrayList<Integer> remove_force_free_slots;

    @Column(name = "ForcedFreeSlots")
    public ArrayList<Integer> force_free_slots;

    public ArrayList<Integer> add_closed_slots;

    public ArrayList<Integer> remove_closed_slots;

    @Column(name = "ForcedClosedSlots")
    public ArrayList<Integer> closed_slots;

    public ScheduleSlots() {
    }

    public ScheduleSlots(Date day, ArrayList<Integer> slots) {
        this.day = day;
        this.work_slots = slots;
    }

    /**
     * @param closed_slots массив с номерами слотов
     * @return интервал времени от первого до последнего слота по шаблону schedule_time_pattern
     */
    public static String formatSlotRange(Context context, ArrayList<Integer> closed_slots) {
        if (closed_slots == null) return "";
        // Starting at 1000 and 0 means any real slot index lowers first and raises last. A null
        // element in the list would fail when unboxed.
        int first = 1000;
        int last = 0;
        for (Integer slot : closed_slots) {
            if (slot < first) first = slot;
            if (slot > last) last = slot;
        }
        float last24h = 24f / CountryData.ratio;
        // Caps the end at slots per day: with ratio 0.5 the cap is 48, so a last slot of 50 is
        // shown as 48 × 0.5 = 24.
        last = Math.min(last, (int) last24h);
        return context.getString(R.string.schedule_time_pattern,
                AppUtils.formatTime(first * CountryData.ratio), AppUtils.formatTime(last * CountryData.ratio));
    }

    public static String formatSlotRangeInclusive(Context context, ArrayList<Integer> closed_slots) {
        if (closed_slots == null) return "";
        int first = 1000;
        int last = 0;
        for (Integer slot : closed_slots) {
            if (slot < first) first = slot;
            if (slot > last) last = slot;
        }
        float last24h = 24f / CountryData.ratio;
        // Adding one shows the end of the last slot rather than its start: with ratio 0.5 and
        // slots 16 to 19, the range runs from 8 to 10.
        last = Math.min(last + 1, (int) last24h);
        return context.getString(R.string.schedule_time_pattern,
                AppUtils.formatTime(first * CountryData.ratio), AppUtils.formatTime(last * CountryData.ratio));
    }

    public void addClosedSlot(int slot) {
        if (add_closed_slots == null) add_closed_slots = new ArrayList<Integer>();
        // contains keeps the pending list free of duplicates, so adding the same slot twice has no
        // further effect.
        if (!add_closed_slots.contains(slot)) {
            add_closed_slots.add(slot);
        }
    }

    public void addForceFreeSlot(int slot) {
        if (add_force_free_slots == null) add_force_free_slots = new ArrayList<Integer>();
        if (!add_force_free_slots.contains(slot)) {
            add_force_free_slots.add(slot);
        }
    }

    public int getWorkEndSlot() {
        int max = 0;
        if (work_slots != null && !work_slots.isEmpty()) {
            for (int i : work_slots) {
                if (i > max) max = i;
            }
            // Returns an exclusive end, one past the highest work slot: work slots 16, 17 and 18
            // give 19. With no work slots, the whole day counts as working.
            max++;
        } else
            max = (int) (24f / CountryData.ratio);
        // The cap is slots per day plus one, for example 49 with ratio 0.5, so this bound never
        // clips a normal end value.
        float last24h = (24f + CountryData.ratio) / CountryData.ratio;
        return Math.min(max, (int) last24h);
    }

    public int getWorkStartSlot() {
        int min = 10000;
        if (work_slots != null && !work_slots.isEmpty()) {
            for (int i : work_slots) {
                if (i < min) min = i;
            }
        } else
            min = 0;
        return min;
    }

    public boolean isWorkSlotsEmpty(){
        return work_slots == null || work_slots.isEmpty();
    }
}
