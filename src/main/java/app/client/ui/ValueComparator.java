/*
 * Orders string keys by their BigDecimal values in the given map, largest first, because b's value
 * is compared against a's. For example, a key mapped to 7 sorts before a key mapped to 3.
 */
package app.client.ui;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.TreeMap;

public class ValueComparator implements Comparator {

    public final TreeMap base;

    public ValueComparator(OutcomeByServiceFragment outcomeFragment, TreeMap map) {
        this.base = map;
    }

    @Override
    public int compare(Object a, Object b) {
        String a_str = (String)a;
        String b_str = (String)b;

        BigDecimal a_diff = (BigDecimal) base.get(a_str);
        BigDecimal b_diff = (BigDecimal) base.get(b_str);

        return (b_diff.compareTo(a_diff));

    }

}
