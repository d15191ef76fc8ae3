/*
 * Login response filled by LoginResult$$JsonObjectMapper. It holds the session key, an id, a
 * customer or master profile, and the leeloo flags, access end date and next payment sum.
 */
package ru.dalvetix.api.results;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.math.BigDecimal;
import java.util.Date;

import ru.dalvetix.model.Customer;
import ru.dalvetix.model.Master;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class LoginResult {

    public Customer customer;

    public int id;

    public Master master;

    public String session_key;

    public boolean leeloo;
    public Date leeloo_access_ends_at;
    public boolean leeloo_access_granted;
    public BigDecimal leeloo_next_payment_sum;
}
