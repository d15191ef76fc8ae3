package ru.dalvetix.model;

import java.math.BigDecimal;

/**
 * One month of the general report: planned and actual income, expenses and profit.
 */
public class GeneralReportItem {
    public BigDecimal plan;
    public BigDecimal fact;
    public BigDecimal expenses;
    public BigDecimal profit;

    public GeneralReportItem() {
    }
}
