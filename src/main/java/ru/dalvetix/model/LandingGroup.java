/*
 * LoganSquare maps a landing group's id, parent id, sort weight, priority flag and query onto
 * these fields.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class LandingGroup {
    public int id;
    public int parent_id;
    public int order_weight;
    public boolean is_prior;
    public String query;
}
