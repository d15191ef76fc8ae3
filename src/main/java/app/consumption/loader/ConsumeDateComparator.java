/*
 * Orders Consume objects newest first: compare() swaps its operands, so a later date sorts before
 * an earlier one.
 */
package app.consumption.loader;

import java.util.Comparator;

import ru.dalvetix.model.consumption.Consume;

public class ConsumeDateComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return ((Consume) rhs).date.compareTo(((Consume) lhs).date);
    }

    public ConsumeDateComparator(ConsumeLoader loader) {}
}
