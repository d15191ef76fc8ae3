/*
 * LoganSquare fills these public fields with a profit report's total income, total expenses and
 * profit.
 */
package ru.dalvetix.api.results;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ReportProfitResult {
    public float total_income;
    public float total_expences;
    public float profit;
}
