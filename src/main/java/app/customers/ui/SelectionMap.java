/*
 * Insertion-ordered map from items to a selected flag, filled through a subclass rule, with diffs
 * against another map.
 */
package app.customers.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class SelectionMap<Key> extends LinkedHashMap<Key,Boolean> {
    public int limit;
    public abstract boolean computeValue(Key key);

    /**
     * computeValue runs inside this superclass constructor, so an override sees only state set
     * before the subclass constructor body.
     */
    public SelectionMap(List<Key> list, int limit) {
        this.limit = limit;
        for (Key key : list) {
            this.put(key, computeValue(key));
        }
    }

    // Keys unselected here but selected in the other map.
    public List<Key> findRemoved(SelectionMap<Key> other) {
        ArrayList<Key> result = new ArrayList<Key>();
        for (Key id : this.keySet()) {
            // Unboxing means the other map must hold every key of this map, or a
            // NullPointerException is thrown.
            if (this.get(id) == false) {
                if (other.get(id) == true) {
                    result.add(id);
                }
            }
        }
        return result;
    }

    // Keys selected here but unselected in the other map.
    public List<Key> findAdded(SelectionMap<Key> other) {
        ArrayList<Key> result = new ArrayList<Key>();
        for (Key id : this.keySet()) {
            if (this.get(id) == true) {
                if (other.get(id) == false) {
                    result.add(id);
                }
            }
        }
        return result;
    }
}
