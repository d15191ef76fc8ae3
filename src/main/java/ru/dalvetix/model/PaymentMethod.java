package ru.dalvetix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A saved card or account to pay with; number_mask is what is shown of its number.
 */
@Table(name = "PaymentMethods")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class PaymentMethod extends Model {

    @Column(name = "MethodId", index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    @Column(name = "NumberMask")
    public String number_mask;

    @Column(name = "PaymentMethod")
    public String payment_method;

    @Column(name = "Service")
    public String service;

    public PaymentMethod() {
    }
}
