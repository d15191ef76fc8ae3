/*
 * Maps one page of the server's stock balance list from JSON. LoganSquare fills the pagination and
 * stock_balances fields by their names.
 */
package ru.dalvetix.model.stock;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

import ru.dalvetix.api.results.PaginationResult;

/**
 * One page of stock balances.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class StockBalances {
    public PaginationResult.Pagination pagination;
    public List<StockBalance> stock_balances;
}
