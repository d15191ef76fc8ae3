/*
 * LoganSquare maps a report's income total and session count onto these public fields.
 */
package ru.dalvetix.api.results;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ReportIncomesResult {
    public double income;
    public int sessions;
}
