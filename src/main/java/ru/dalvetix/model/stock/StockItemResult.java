package ru.dalvetix.model.stock;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

import ru.dalvetix.api.results.PaginationResult;

/**
 * One page of stock items.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class StockItemResult {
    public PaginationResult.Pagination pagination;
    public ArrayList<StockItem> stock_items;
}
