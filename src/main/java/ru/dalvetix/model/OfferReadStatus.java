/*
 * Three int counters filled from JSON by their field names: is_read, total, unread.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class OfferReadStatus {
    public int is_read;
    public int total;
    public int unread;
}
