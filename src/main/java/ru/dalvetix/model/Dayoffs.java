/*
 * Holds day-off strings and reports whether a date's AppUtils.formatDate text equals any of them;
 * a null list means no day is off.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.Date;

import app.util.AppUtils;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Dayoffs {
    public ArrayList<String> dayoffs;


    public boolean isDayoff(Date day) {
        if (dayoffs == null) {
            return false;
        }
        // The match is exact string equality, so stored entries must be in the form that
        // formatDate produces.
        String format = AppUtils.formatDate(day);
        for (String items : dayoffs) {
            if (items.equals(format)) {
                return true;
            }
        }
        return false;
    }
}
