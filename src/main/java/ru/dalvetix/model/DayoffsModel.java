package ru.dalvetix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One master's days off in one month; dayoffs is the JSON list of the dates.
 */
@Table(name = "Dayoffs")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class DayoffsModel extends Model {

    @Column(name = "MasterId", index = true)
    public int masterId;

    @Column(name = "Month", index = true)
    public String month;

    @Column(name = "Dayoffs")
    public String dayoffs;

    public DayoffsModel() {
    }
}
