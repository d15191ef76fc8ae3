/*
 * Holds time slot numbers for each day of the week, one list per day, and lets callers reach a day
 * by a java.util.Calendar day constant. getDaySlots and setDaySlots map Calendar.MONDAY to mon and
 * so on through Calendar.SUNDAY to sun. JSON parsing can set a day to null, which getDaySlots then
 * returns as is.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class FixedSlots {
    /**
     * Each day starts as an empty list so getDaySlots returns a usable list before any data is
     * loaded.
     */
    public List<Float> mon = new ArrayList<>();
    public List<Float> tue = new ArrayList<>();
    public List<Float> wed = new ArrayList<>();
    public List<Float> thu = new ArrayList<>();
    public List<Float> fri = new ArrayList<>();
    public List<Float> sat = new ArrayList<>();
    public List<Float> sun = new ArrayList<>();

    /**
     * Returns the stored list itself, so adding to it changes this object.
     */
    public List<Float> getDaySlots(int day) {
        switch (day) {
            case Calendar.MONDAY:
                return mon;
            case Calendar.TUESDAY:
                return tue;
            case Calendar.WEDNESDAY:
                return wed;
            case Calendar.THURSDAY:
                return thu;
            case Calendar.FRIDAY:
                return fri;
            case Calendar.SATURDAY:
                return sat;
            case Calendar.SUNDAY:
                return sun;
        }
        // A value outside the Calendar weekday constants gets a new empty list that is not stored,
        // so items added to it are lost.
        return new ArrayList<>();
    }

    /**
     * A day value outside the weekday constants changes nothing, and null data is stored as given.
     */
    public void setDaySlots(int day, List<Float> data) {
        switch (day) {
            case Calendar.MONDAY:
                mon = data;
                break;
            case Calendar.TUESDAY:
                tue = data;
                break;
            case Calendar.WEDNESDAY:
                wed = data;
                break;
            case Calendar.THURSDAY:
                thu = data;
                break;
            case Calendar.FRIDAY:
                fri = data;
                break;
            case Calendar.SATURDAY:
                sat = data;
                break;
            case Calendar.SUNDAY:
                sun = data;
                break;
        }
    }
}
