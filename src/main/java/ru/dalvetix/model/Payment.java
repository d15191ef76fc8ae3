/*
 * Payment row stored locally with ActiveAndroid and filled from JSON by its public fields, keyed
 * by the server id.
 */
package ru.dalvetix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A payment made through the app's payment service. status is one of "new", "pending", "hold",
 * "success", "error" and "expired".
 */
@Table(name = "Payments")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Payment extends Model {

    /**
     * Unique with REPLACE: saving a payment whose server id is already stored overwrites that row
     * instead of adding another. This id is separate from the row id Model keeps.
     */
    @Column(name = "PaymentId", index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    /**
     * BigDecimal keeps the amount exact.
     */
    @Column(name = "Amount")
    public BigDecimal amount;

    @Column(name = "Currency")
    public String currency;

    @Column(name = "Status")
    public String status;

    @Column(name = "Service")
    public String service;

    @Column(name = "OperationType")
    public String operation_type;

    @Column(name = "PaymentPurposeId")
    public int payment_purpose_id;

    @Column(name = "Authorization")
    public boolean authorization;

    @Column(name = "CreatedAt")
    public Date created_at;

    public Payment() {
    }
}
