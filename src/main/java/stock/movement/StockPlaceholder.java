/*
 * An empty class with no fields, methods or behaviour.
 */
package stock.movement;

public class StockPlaceholder {
}
