/*
 * Adds to PaginationResult the list service_payments, filled from the JSON key of the same name.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

import ru.dalvetix.api.results.PaginationResult;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class PaymentPaginationResult extends PaginationResult {
    public List<Payment> service_payments;
}
