/*
 * Stores one master's free slots for one day as an ActiveAndroid table row that LoganSquare can
 * also map to JSON. findSlots reads the rows that match a master and day. replaceSlots deletes
 * those rows and then saves this one.
 */
package ru.dalvetix.model;

import app.db.ActiveQuery;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Table(name = "AvailableSlots")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class AvailableSlots extends Model {

    @Column(name = "MasterId")
    public int masterId;

    @Column(name = "Date")
    public Date day;

    @Column(name = "Slots")
    public ArrayList<Integer> slots;

    public AvailableSlots() {
    }

    public AvailableSlots(int masterId, Date day, ArrayList<Integer> slots) {
        this.masterId = masterId;
        this.day = day;
        this.slots = slots;
    }

    public static List<AvailableSlots> findSlots(int masterId, Date day) {
        // Date is matched by its millisecond value, so day must be non-null and equal the stored
        // instant to the millisecond.
        return ActiveQuery.from(AvailableSlots.class).where("MasterId=? AND Date=?", masterId, day.getTime()).execute();
    }

    // Deletes the stored slots of the same master and day before saving this one.
    public Long replaceSlots() {
        ActiveQuery.delete(AvailableSlots.class).where("MasterId=? AND Date=?", masterId, day.getTime()).execute();
        // Returns the row id that ActiveAndroid's save gives back.
        return save();
    }
}
