/*
 * LoganSquare maps a JSON interval's start and end onto these Date fields.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Date;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class DateInterval {
    public Date start;
    public Date end;
}
