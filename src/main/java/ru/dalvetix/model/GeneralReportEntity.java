/*
 * Stores one month's general report figures as a row in the ActiveAndroid GeneralReport table. The
 * constructor copies the figures from a GeneralReportItem and pairs them with the month's date.
 */
package ru.dalvetix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A month of the general report kept for offline viewing; date is the start of the month.
 */
@Table(name = "GeneralReport")
public class GeneralReportEntity extends Model {

    /**
     * Indexed so that rows can be looked up by their month date.
     */
    @Column(name = "Date", index = true)
    public Date date;

    @Column(name = "Plan")
    public BigDecimal plan;

    @Column(name = "Fact")
    public BigDecimal fact;

    @Column(name = "Expenses")
    public BigDecimal expenses;

    @Column(name = "Profit")
    public BigDecimal profit;

    public GeneralReportEntity() {
    }

    /**
     * Reads all four figures from item, so a null item throws. The BigDecimal values are shared
     * with the item rather than copied.
     */
    public GeneralReportEntity(Date date, GeneralReportItem item) {
        this.date = date;
        this.plan = item.plan;
        this.fact = item.fact;
        this.expenses = item.expenses;
        this.profit = item.profit;
    }
}
