/*
 * Stores one master's access state as a row in the "Leeloo" table: the flag, whether access is
 * granted, when access ends and the next payment sum. MasterId is unique and conflicts are
 * replaced, so saving another row for the same master overwrites the old one.
 */
package ru.dalvetix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.math.BigDecimal;
import java.util.Date;

@Table(name = "Leeloo")
public class Leeloo extends Model {
    @Column(name = "LeelooAccessEndsAt")
    public Date leeloo_access_ends_at;

    @Column(name = "LeelooAccessGranted")
    public boolean leeloo_access_granted;

    @Column(name = "Leeloo")
    public boolean leeloo;

    @Column(name = "LeelooNextPaymentSum")
    public BigDecimal leeloo_next_payment_sum;

    @Column(name = "MasterId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE, index = true)
    public int masterId;

    public Leeloo() {

    }

    /**
     * The first argument becomes masterId.
     */
    public Leeloo(int parseInt, boolean leeloo, Date leeloo_access_ends_at, BigDecimal leeloo_next_payment_sum, boolean leeloo_access_granted) {
        this.masterId = parseInt;
        this.leeloo = leeloo;
        this.leeloo_access_ends_at = leeloo_access_ends_at;
        this.leeloo_next_payment_sum = leeloo_next_payment_sum;
        this.leeloo_access_granted = leeloo_access_granted;

    }
}
