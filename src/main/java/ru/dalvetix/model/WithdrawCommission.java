package ru.dalvetix.model;

import java.math.BigDecimal;

/**
 * The service fee the server takes for a withdrawal of the given amount.
 */
public class WithdrawCommission {
    public BigDecimal service_fee_amount;
}
