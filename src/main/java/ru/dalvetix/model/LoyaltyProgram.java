package ru.dalvetix.model;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The contact's loyalty discount in percent, given after events_required sessions.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class LoyaltyProgram {
    public int discount;
    public int events_required;
}
