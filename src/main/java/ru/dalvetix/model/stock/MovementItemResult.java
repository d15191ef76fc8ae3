package ru.dalvetix.model.stock;

/**
 * The reply to a new stock movement: the movement made and the stock item it changed.
 */
public class MovementItemResult {
    public StockItem stock_item;
    public MovementItem stock_movement;
}
