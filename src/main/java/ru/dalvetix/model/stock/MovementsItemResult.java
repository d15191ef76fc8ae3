/*
 * Pairs the movements of one page with the pagination data that places that page in the full list.
 */
package ru.dalvetix.model.stock;

import java.util.ArrayList;

import ru.dalvetix.api.results.PaginationResult;

/**
 * One page of stock movements.
 */
public class MovementsItemResult {
    public PaginationResult.Pagination pagination;
    public ArrayList<MovementItem> stock_movements;
}
