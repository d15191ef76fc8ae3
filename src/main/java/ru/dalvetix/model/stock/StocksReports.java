package ru.dalvetix.model.stock;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The stock report for a period: per stock item and in total, the income, write-offs, sales and
 * write-offs in sessions. Amounts are in minor units.
 */
public class StocksReports {
    public Report report;

    public static class Report {
        public Stats stats;
    }

    public static class Stats {
        @SerializedName("stock_items")
        public List<StockItem> stockItems;
        public Summary summary;
    }

    public static class Summary {
        @SerializedName("stock_movements")
        public StockMovements stockMovements;
    }

    public static class StockItem {
        public int id;
        public String name;
        @SerializedName("stock_movements")
        public StockMovements stockMovements;
    }

    /**
     * A kind with no movement in the period is null.
     */
    public static class StockMovements {
        public ReportMovement income;
        public ReportMovement outcome;
        @SerializedName("outcome_sell")
        public ReportMovement outcomeSell;
        @SerializedName("outcome_calendar_event")
        public ReportMovement outcomeCalendarEvent;
    }

    public static class ReportMovement {
        @SerializedName("total_price")
        public long totalPrice;
        public long quantity;
    }
}
